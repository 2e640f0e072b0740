/*
 * Forwards page load events from each GEWebView to native code, tagged with the view's ID and an
 * event number, and lets native code redirect navigation. Load callbacks post their native report
 * to the UI thread. onPageFinished also records whether the view can go back and clears the
 * history after a home request from GEWebController.
 */
package com.dalranix.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GEWebViewClient extends WebViewClient
{
	public native String nativeShouldOverrideUrlLoading ( String strViewName, String strUrl );
	public native void   nativeWebViewClient            ( String strViewName,
														  String strUrl,
											              int    nState );

	GEWebController m_webController;

	
	/**
	 * Event numbers passed as nState; the Home and Back reports come from GEWebController.
	 */
	public static int enumGEWEBEVENT_LoadStart    = 0;
	public static int enumGEWEBEVENT_LoadStarted  = 1;
	public static int enumGEWEBEVENT_LoadFinished = 2;
	public static int enumGEWEBEVENT_LoadFailed   = 3;
	public static int enumGEWEBEVENT_Opened       = 4;
	public static int enumGEWEBEVENT_Closed       = 5;
	public static int enumGEWEBEVENT_Home         = 6;
	public static int enumGEWEBEVENT_Back         = 7;
	public static int enumGEWEBEVENT_Max          = 8;
	/**
	 * Cached from the view in onPageFinished and cleared by noGoBack; GEWebController.back returns
	 * it.
	 */
	private boolean m_bCanGoBack;
	/**
	 * Set by goHome and consumed by the next onPageFinished.
	 */
	private boolean m_bGoHome;

	/** constructor */
	public GEWebViewClient( GEWebController webController )
	{
		m_webController = webController;
		m_bCanGoBack = false;
		m_bGoHome = false;
	}

	public boolean canGoBack()
	{
		return m_bCanGoBack;
	}
	public void noGoBack()
	{
		m_bCanGoBack = false;
	}
	public void goHome()
	{
		m_bGoHome = true;
	}

   
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
		final WebView c_view = view;
		final String c_url = url.replace ( "file:///android_asset/", "file://");
		Log.d("GEWebController", "onPageStarted: " + c_url);
	    ((Activity) m_webController.m_context).runOnUiThread(
	    		new Runnable() {
	    			public void run() {
	            		GEWebView wvCurrent = (GEWebView)c_view;
	            		nativeWebViewClient( wvCurrent.getViewName(), c_url, enumGEWEBEVENT_LoadStarted );			            		
	    			}
	    		});	        	
	
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Log.d("GEWebController", "shouldOverrideUrlLoading: " + url);
		boolean rc = true;
		GEWebView wvCurrent = (GEWebView)view;
		String strOverrideUrl = nativeShouldOverrideUrlLoading( wvCurrent.getViewName(), url );		
		// Native code returns the URL unchanged to let it load, and returning false hands the load
		// back to WebView.
		if ( strOverrideUrl.equals( url ) )
		{
			// NOT_INTERCEPT
			Log.d("GEWebController", "No override!");
			super.shouldOverrideUrlLoading(view, url);
		    rc = false;
		}
		else
		{
			// OVERRIDE_TRIGGERED
			Log.d("GEWebController", "Override! " + strOverrideUrl);
			super.shouldOverrideUrlLoading(view, strOverrideUrl);
			// Any other returned URL is loaded instead, and returning true stops the original.
			view.loadUrl( strOverrideUrl);			
		}
		return rc;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        final WebView c_view = view;
        final String c_url = url.replace ( "file:///android_asset/", "file://");
        Log.d("GEWebController", "onPageFinished: " + c_url);

        ((Activity) m_webController.m_context).runOnUiThread(
        		new Runnable() {
	        		public void run() {
		        		// Adds an empty touchstart listener to the page body on each finished
		        		// load.
		        		c_view.loadUrl("javascript:document.getElementsByTagName('body')[0].addEventListener('touchstart', function() {}, false);");
		        		GEWebView wvCurrent = (GEWebView)c_view;
		        		// Each finished load reports LoadFinished and then Opened.
		        		nativeWebViewClient( wvCurrent.getViewName(), c_url, enumGEWEBEVENT_LoadFinished );
		        		nativeWebViewClient( wvCurrent.getViewName(), c_url, enumGEWEBEVENT_Opened );

		        		m_bCanGoBack = wvCurrent.canGoBack();
		        		if ( m_bGoHome )
		        		{
		        	        // Runs after m_bCanGoBack was taken, so a home load ends with no back
		        	        // history and the flag false.
		        	        wvCurrent.clearHistory();
		        			noGoBack();
		        			m_bGoHome = false;
		        		}
	        		}
        		});	        	
    }
   
	   @Override
	    public void onReceivedError(WebView view, int errorCode,
         		String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
			final WebView c_view = view;
			final String c_failingUrl = failingUrl.replace ( "file:///android_asset/", "file://");
			Log.d("GEWebController", "onReceivedError: " + c_failingUrl);
		    ((Activity) m_webController.m_context).runOnUiThread(
		    		new Runnable() {
		    			public void run() {
					        GEWebView wvCurrent = (GEWebView)c_view;
					 		nativeWebViewClient( wvCurrent.getViewName(), c_failingUrl, enumGEWEBEVENT_LoadFailed );			            		
		    			}
		    		});	        	
	   }
	   
	   @Override
	   public void onScaleChanged(WebView view, float oldScale, float newScale) {

		   if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB){
			      // From Honeycomb on, every scale change is answered by zooming back out.
			      view.zoomOut();
		   }
		   else
		   {
		      super.onScaleChanged(view, oldScale, newScale);
		   }
	   }
}
