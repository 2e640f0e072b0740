/*
 * Extends the GERendererGPGS base with three platform hooks. After each frame it closes the
 * hosting Main activity once the exit flag is set. It builds the expansion archive path from a
 * debug switch and the package name. It also sends a plain-text email through an ACTION_SEND
 * intent.
 */
package uk.co.brivilio.cricketcaptain2018;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dalranix.min.GERendererGPGS;

import javax.microedition.khronos.opengles.GL10;

class CCRenderer extends GERendererGPGS {
    public CCRenderer(Context context, int nFrameBufferWidth, int nFrameBufferHeight, int nPhysicalWidth, int nPhysicalHeight) {
        super( context,  nFrameBufferWidth,  nFrameBufferHeight,  nPhysicalWidth,  nPhysicalHeight );
    }

    // Draws the frame, then closes the activity once the renderer has flagged an exit
    @Override  public void onDrawFrame( GL10 gl ){
        super.onDrawFrame(gl);

        // The cast requires the renderer's context to be the Main activity; with any other context
        // every frame throws ClassCastException here.
        Main mainActivity = (Main)m_context;
        if ( m_bExit) mainActivity.close();

    }
    @Override
    public String GetExpansionPath () {
        String strExpansionFilePath = "";
        // Switch value 0 gives an empty path and 2 a fixed file on /sdcard; any other value uses
        // the obb folder on external storage.
        if ( Main.DEBUG_APK_EXPANSION()==0 ){
            strExpansionFilePath = "";
        } else if ( Main.DEBUG_APK_EXPANSION()==2 ){
            strExpansionFilePath = "/sdcard/main.1." + m_context.getApplicationContext().getPackageName() + ".obb";
        } else {
            // With package name p and m_obbNo 5 the path ends in "/Android/obb/p/main.5.p.obb".
            String strObb = "."+ Main.m_obbNo +"." ;

            strExpansionFilePath = Environment.getExternalStorageDirectory() + "/Android/obb/" + m_context.getApplicationContext().getPackageName() + "/main"+ strObb + m_context.getApplicationContext().getPackageName() + ".obb";
        }
        return strExpansionFilePath;

    }
    public void sendEmail( final String strToAddress, final String strSubject, final String strBody ){
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {strToAddress});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, strBody);
            emailIntent.setType("text/plain");
            // If no installed app handles the intent, the ActivityNotFoundException is caught and
            // ignored, so no email is sent and the caller is not told.
            Main.App.startActivity(emailIntent);
        } catch(ActivityNotFoundException anf) {
        }
    }

}
