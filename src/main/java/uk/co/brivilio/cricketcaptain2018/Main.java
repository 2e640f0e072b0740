package uk.co.brivilio.cricketcaptain2018;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.dalranix.webview.GEWebController;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/** The activity that starts the game: the engine's GL surface with the web views laid over it */
public class Main extends Activity
{
	/** The running activity, that intents are started from */
	public static Main App;
	/** The expansion file's number: the app's versionCode */
	public static int m_obbNo;

	GLSurfaceView          m_glView;
	CCRenderer             m_renderer;
	public GEWebController m_webController;

	static
	{
		System.loadLibrary( "engine" );
	}

	/** The build's expansion mode: 0 none, 2 the fixed sdcard file, other values the standard obb folder */
	public static int DEBUG_APK_EXPANSION()
	{
		return 1;
	}

	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		App = this;
		try
		{
			m_obbNo = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionCode;
			if ( DEBUG_APK_EXPANSION() != 0 )
			{
				DownloaderClientMarshaller.startDownloadServiceIfRequired( this, getIntent(), GEDownloaderService.class );
			}
		}
		catch ( PackageManager.NameNotFoundException e ) { e.printStackTrace(); }

		DisplayMetrics frameBuffer = getResources().getDisplayMetrics();
		DisplayMetrics physical    = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics( physical );
		m_renderer = new CCRenderer( this, frameBuffer.widthPixels, frameBuffer.heightPixels, physical.widthPixels, physical.heightPixels );

		m_glView = new GLSurfaceView( this );
		m_glView.setRenderer( m_renderer );
		RelativeLayout layout = new RelativeLayout( this );
		layout.addView( m_glView );
		m_webController = new GEWebController( this, layout );
		setContentView( layout );
	}

	@Override protected void onResume()
	{
		super.onResume();
		m_glView.onResume();
	}

	@Override protected void onPause()
	{
		m_glView.onPause();
		super.onPause();
	}

	@Override protected void onDestroy()
	{
		m_webController.Close();
		super.onDestroy();
	}

	/** Ends the game; the renderer calls it from the GL thread */
	public void close()
	{
		finish();
	}
}
