/*
 * Stand-in for the game's native engine, which is a whole game engine and is not rebuilt here.
 * It implements every native method of the Java glue and does no game logic: each call writes one
 * line through android.util.Log.d under the tag "GEEngine", naming the call and its arguments.
 * nativeShouldOverrideUrlLoading answers the URL it was given; nativeRender never asks to quit.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_CHARS 8192

static void say( JNIEnv *env, const char *line )
{
	jclass log = (*env)->FindClass( env, "android/util/Log" );
	jmethodID d = (*env)->GetStaticMethodID( env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I" );
	(*env)->CallStaticIntMethod( env, log, d, (*env)->NewStringUTF( env, "GEEngine" ), (*env)->NewStringUTF( env, line ) );
}

/* Appends " name=value" to line, value being the Java string (or null) */
static void append( JNIEnv *env, char *line, const char *name, jstring value )
{
	size_t used = strlen( line );
	const char *chars = value ? (*env)->GetStringUTFChars( env, value, NULL ) : NULL;
	snprintf( line + used, LINE_MAX_CHARS - used, " %s=%s", name, chars ? chars : "null" );
	if ( chars ) (*env)->ReleaseStringUTFChars( env, value, chars );
}

JNIEXPORT void JNICALL Java_com_dalranix_webview_GEWebController_nativeWebController( JNIEnv *env, jobject self, jboolean bOpen )
{
	say( env, bOpen ? "nativeWebController open" : "nativeWebController closed" );
}

JNIEXPORT void JNICALL Java_com_dalranix_webview_GEJSBridge_nativeJSBridgeObject( JNIEnv *env, jobject self, jstring strViewName, jobjectArray astrKeys, jobjectArray astrValues )
{
	char line[LINE_MAX_CHARS] = "nativeJSBridgeObject";
	append( env, line, "view", strViewName );
	jsize n = astrKeys ? (*env)->GetArrayLength( env, astrKeys ) : 0;
	for ( jsize i = 0; i < n; i++ )
	{
		jstring key = (*env)->GetObjectArrayElement( env, astrKeys, i );
		if ( key == NULL ) break;
		const char *chars = (*env)->GetStringUTFChars( env, key, NULL );
		append( env, line, chars, (*env)->GetObjectArrayElement( env, astrValues, i ) );
		(*env)->ReleaseStringUTFChars( env, key, chars );
	}
	say( env, line );
}

JNIEXPORT jstring JNICALL Java_com_dalranix_webview_GEWebViewClient_nativeShouldOverrideUrlLoading( JNIEnv *env, jobject self, jstring strViewName, jstring strUrl )
{
	char line[LINE_MAX_CHARS] = "nativeShouldOverrideUrlLoading";
	append( env, line, "view", strViewName );
	append( env, line, "url", strUrl );
	say( env, line );
	return strUrl;
}

JNIEXPORT void JNICALL Java_com_dalranix_webview_GEWebViewClient_nativeWebViewClient( JNIEnv *env, jobject self, jstring strViewName, jstring strUrl, jint nState )
{
	char line[LINE_MAX_CHARS] = "nativeWebViewClient";
	append( env, line, "view", strViewName );
	append( env, line, "url", strUrl );
	snprintf( line + strlen( line ), LINE_MAX_CHARS - strlen( line ), " state=%d", (int) nState );
	say( env, line );
}

JNIEXPORT void JNICALL Java_com_dalranix_min_GERendererGPGS_nativeSurfaceCreated( JNIEnv *env, jobject self, jint nFrameBufferWidth, jint nFrameBufferHeight, jint nPhysicalWidth, jint nPhysicalHeight, jstring strExpansionPath )
{
	char line[LINE_MAX_CHARS];
	snprintf( line, LINE_MAX_CHARS, "nativeSurfaceCreated %dx%d physical %dx%d", (int) nFrameBufferWidth, (int) nFrameBufferHeight, (int) nPhysicalWidth, (int) nPhysicalHeight );
	append( env, line, "expansion", strExpansionPath );
	say( env, line );
}

JNIEXPORT void JNICALL Java_com_dalranix_min_GERendererGPGS_nativeSurfaceChanged( JNIEnv *env, jobject self, jint nWidth, jint nHeight )
{
	char line[LINE_MAX_CHARS];
	snprintf( line, LINE_MAX_CHARS, "nativeSurfaceChanged %dx%d", (int) nWidth, (int) nHeight );
	say( env, line );
}

JNIEXPORT jboolean JNICALL Java_com_dalranix_min_GERendererGPGS_nativeRender( JNIEnv *env, jobject self )
{
	say( env, "nativeRender" );
	return JNI_FALSE;
}
