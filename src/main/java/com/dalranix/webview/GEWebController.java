/*
 * Manages GEWebView instances keyed by string ID inside one RelativeLayout and relays calls from
 * native code to them. Each view-changing method posts its work to the activity's UI thread, so
 * the change happens after the call returns; m_aWebViews is read and written there, apart from the
 * final lookup in back. Each view's GEJSBridge and GEWebViewClient point back at this controller,
 * which opens the native side in its constructor and closes it in Close.
 */
package com.dalranix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GEWebController
{
	/**
	 * Must be an Activity, since every UI-thread post casts it to one; GEWebViewClient reads it
	 * for the same purpose.
	 */
	public Context   	  m_context;
	private RelativeLayout m_layout;

	private int m_nHTTPResponseCode;
	
	/** The map of named web view objects */
	Map<String, GEWebView> m_aWebViews = new HashMap<String, GEWebView>();

	public GEWebController( Context context, RelativeLayout layout )
	{
		m_nHTTPResponseCode = -1;
		m_context = context;
		m_layout  = layout;
		nativeWebController( true);
	}

	/** Tells the native side that the controller is closed */
	public void Close()
	{
		nativeWebController( false );
	}

	public native void nativeWebController( boolean bOpen );

	public void OpenWebView( final String c_strID, final String c_strUrlOrData, final int c_nX, final int c_nY, final int c_nWidth, final int c_nHeight, 
			                 final boolean c_bScrollV, final boolean c_bScrollH, final boolean c_bOpaque, boolean c_bKeyboardAllowed, float c_fKeyboardOffset )
	{
		final GEWebController controller = this;
 		((Activity) m_context).runOnUiThread(
				new Runnable() {
					public void run() {
						// An existing ID reuses its view, so a repeat call only loads the new URL;
						// the size, position and scroll flags of that call are not applied to it.
						GEWebView wvCurrent = m_aWebViews . get( c_strID );
						if ( wvCurrent == null )
						{
							wvCurrent = new GEWebView( m_context, new GEJSBridge( controller, c_strID ), c_nX, c_nY, c_nWidth, c_nHeight, c_bScrollV, c_bScrollH, c_bOpaque );
							m_aWebViews.put(c_strID, wvCurrent);
							
							wvCurrent.setWebViewClient(new GEWebViewClient(controller));
						}
						
						wvCurrent.loadUrl( c_strUrlOrData);
						
						// Only a new or detached view is added, with margins placing its top-left
						// corner at c_nX, c_nY, e.g. 0, 100 with size 640 by 480.
						if ( wvCurrent.getParent() == null )
						{
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( c_nWidth, c_nHeight );
							params.leftMargin = c_nX;
							params.topMargin  = c_nY;
							m_layout.addView(wvCurrent, params);
						}
					}
				});	
		return;
	}

	public void CloseWebView( final String c_strID )
	{
 		((Activity) m_context).runOnUiThread(
				new Runnable() {
					public void run() {
						GEWebView wvCurrent = m_aWebViews . get( c_strID );
						if ( wvCurrent != null )
						{
							m_layout.removeView( wvCurrent );
							m_aWebViews.remove( c_strID );
						}
					}
				});
		return;
	}

	public void SendToWebView( final String c_strID, final String c_strName, final String c_strValue )
	{
		// An empty name sends nothing.
		if ( !( c_strName.length() == 0 ) )
		{
	 		((Activity) m_context).runOnUiThread(
					new Runnable() {
						public void run() {
		    				GEWebView wvCurrent = m_aWebViews . get( c_strID );
		    				if ( wvCurrent != null )
		    				{
		    					// Percent signs become # before escaping, so the value 50%"x"
		    					// reaches the page as the literal "50#\"x\"" inside
		    					// ReceiveData(id, name, value).
		    					String strValue = escapeJavaScriptString( c_strValue.replaceAll("%", "#") );
		    					String strID    = escapeJavaScriptString( c_strID );
		    					String strName  = escapeJavaScriptString( c_strName );
		    					Log.d( "GEWebController", "javascript:ReceiveData(\"" + strID + "\", \"" + strName + "\", \"" + strValue + "\");");
		    					wvCurrent.loadUrl( "javascript:ReceiveData(\"" + strID + "\", \"" + strName + "\", \"" + strValue + "\");");
		    				}
						}
					});
		}
		return;
	}
		

	/** Escapes a value for use inside a double quoted JavaScript string literal */
	private static String escapeJavaScriptString( String str )
	{
		// Returns bare null, which the callers wrap in quotes, so the page receives the text null.
		if ( str == null )
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder( str.length() );
		for ( int i = 0; i < str.length(); i++ )
		{
			char c = str.charAt( i );
			switch ( c )
			{
				case '\\': sb.append( "\\\\" ); break;
				case '"':  sb.append( "\\\"" ); break;
				case '\'': sb.append( "\\'" );  break;
				default:
					if ( c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029 )
					{
						sb.append( String.format( java.util.Locale.US, "\\u%04x", (int) c ) );
					}
					else
					{
						sb.append( c );
					}
			}
		}
		return sb.toString();
	}

	public void home( final String c_strID, final String c_strUrlOrData )
	{
		((Activity) m_context).runOnUiThread(
				new Runnable() {
					public void run() {
						GEWebView wvCurrent = m_aWebViews . get( c_strID );
						if ( wvCurrent != null )
						{
							// Reports Home to native code with the URL being left, then flags the
							// client so the next onPageFinished clears the history.
							wvCurrent.getGEWebViewClient().nativeWebViewClient( wvCurrent.getViewName(), wvCurrent.getUrl(), GEWebViewClient.enumGEWEBEVENT_Home);
							wvCurrent.getGEWebViewClient().goHome();
							wvCurrent.loadUrl( c_strUrlOrData );
						}
					}
				});
		return;
	}
	
	public void resume( final String c_strID )
	{
		return;
	}
	
	
	public boolean back( final String c_strID, final int c_nBack )
	{
		((Activity) m_context).runOnUiThread(
				new Runnable() {
					public void run() {
						GEWebView wvCurrent = m_aWebViews . get( c_strID );
						if ( wvCurrent != null )
						{
							// Steps back up to c_nBack times and stops at the first step with no
							// history, marking the client as unable to go back.
							for ( int i = 0; i < c_nBack; i++ )
							{
								if ( wvCurrent.canGoBack() )
								{
									wvCurrent.getGEWebViewClient().nativeWebViewClient( wvCurrent.getViewName(), wvCurrent.getUrl(), GEWebViewClient.enumGEWEBEVENT_Back);
									wvCurrent.goBack();
								}
								else
								{
									wvCurrent.getGEWebViewClient().noGoBack();
									return;
								}
							}
						}
					}
				});
		// Computed at once on the calling thread, before the posted steps may have run; it reads
		// the client flag last set by onPageFinished or noGoBack, and is false for c_nBack 0 or an
		// unknown ID.
		GEWebView wvCurrent = m_aWebViews . get(c_strID);
		return ( c_nBack > 0 ) && ( wvCurrent != null ) && wvCurrent.getGEWebViewClient().canGoBack();
	}

	/** Open the external default web browser on the supplied url */
	public void openWebBrowser( final String c_strUrlOrData )
	{
		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( c_strUrlOrData ) );
				m_context.startActivity( browserIntent );
			}
		} );
	}

	/** Perform http post */
	public String PerformHTTPPost( String strURL,
								   String[] strHeaders, String[] strValues,
			                       String strBody, int nHeaders )
	{
		String strResponse = null;
		// Reset first, so a failed post leaves -1 as the recorded status.
		m_nHTTPResponseCode = -1;

		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost   httppost   = new HttpPost( strURL );
		try
		{
			// strHeaders and strValues are parallel and must each hold at least nHeaders entries.
			for ( int nHeader = 0; nHeader < nHeaders; nHeader++ )
			{
				httppost.addHeader( strHeaders[nHeader], strValues[nHeader] );
			}

			httppost.setEntity(new StringEntity( strBody ));

			HttpResponse response = httpclient.execute(httppost);
			m_nHTTPResponseCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null)
			{
				strResponse = EntityUtils.toString(resEntity);
			}
		}
		catch ( ClientProtocolException e )
		{
		}
		catch ( IOException e )
		{
		}
		finally
		{
			// Shut down in every case, since each call builds its own client.
			httpclient.getConnectionManager().shutdown();
		}

	    // Null when the request throws or the response has no body.
	    return strResponse;
	}
}
