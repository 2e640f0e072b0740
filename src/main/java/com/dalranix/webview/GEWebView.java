/*
 * Wraps WebView for one embedded view: it fixes the settings, exposes a GEJSBridge to the page as
 * JSBridge, and keeps the last loaded URL and its GEWebViewClient for the controller. The
 * constructor sets a starting zoom from the screen width and, before KitKat, adds a touch listener
 * that pins taps on axes that may not scroll. onTouchEvent then reshapes quick repeated releases
 * before WebView handles them.
 */
package com.dalranix.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

class GEWebView extends WebView
{
    GEWebViewClient m_wvClient;
    /**
     * Last string passed to loadUrl, including the javascript: calls sent by the controller and
     * the client.
     */
    String m_strDataOrUrl;
    GEJSBridge m_jsBridge;
    boolean m_bScrollV;
    boolean m_bScrollH;
    /**
     * Press position from the last ACTION_DOWN, recorded only for an axis that may not scroll.
     */
    float m_fLastTouchX;
    float m_fLastTouchY;

    public int m_nX;
    public int m_nY;
    public int m_nWidth;
    public int m_nHeight;

    /**
     * Kept so controller code can reach the client's back and home state without casting.
     */
    public void setWebViewClient(GEWebViewClient client) {
        super.setWebViewClient(client);
        m_wvClient = client;
    }

    public GEWebViewClient getGEWebViewClient() {
        return m_wvClient;
    }

    public String getDataOrUrl() {
        return m_strDataOrUrl;
    }

    public String getViewName() {
        return m_jsBridge.getViewName();
    }

    /**
     * Scales a 640-pixel-wide layout to the display as a percent: a 1080-pixel display gives 1080
     * / 640 * 100 = 168.75, truncated to 168.
     */
    private int getViewportScale()
    {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        double val = width / 640d;
        val *= 100d;
        return (int) val;

    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Stored after the load is started, so getDataOrUrl reports the last string handed in, not
        // necessarily the page shown.
        m_strDataOrUrl = url;
    }

	public GEWebView(final Context context, GEJSBridge jsBridge, int nX, int nY, int nWidth, int nHeight, boolean bScrollV, boolean bScrollH, boolean bOpaque)
	{
		super(context);
		
		m_jsBridge = jsBridge;
		
		m_nX       = nX;
		m_nY       = nY;
		m_nWidth   = nWidth;
		m_nHeight  = nHeight;
		m_bScrollV = bScrollV;
		m_bScrollH = bScrollH;
		m_fLastTouchX = 0f;
		m_fLastTouchY = 0f;
		
		final WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled( true );
		webSettings.setJavaScriptCanOpenWindowsAutomatically ( true );
		webSettings.setDatabaseEnabled(true);
		  
		webSettings.setDatabasePath("/data/data/" + context.getClass().getPackage().getName() + "/databases");
		webSettings.setDomStorageEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
            webSettings.setLoadWithOverviewMode(true);
        }
        if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB){
            webSettings.setUseWideViewPort(true);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);


        //set all paddings; top, right, bottom, left to zero
        this.setPadding(0, 0, 0,0);

        // Initial zoom in percent, so content laid out 640 pixels wide starts at about the
        // screen's width.
        setInitialScale(getViewportScale());

		// Page scripts reach addObject and sendBridgeObject through window.JSBridge; from API 17
		// on only methods marked @JavascriptInterface are callable.
		this.addJavascriptInterface( jsBridge, "JSBridge" );         

        setVerticalScrollBarEnabled(m_bScrollV);
        setHorizontalScrollBarEnabled(m_bScrollH);

        // A see-through view needs a transparent background; from Honeycomb on it is also drawn in
        // software.
        if ( bOpaque == false )
        {
            if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB){
                this.setLayerType( View.LAYER_TYPE_SOFTWARE, null);
            }
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            this.setBackgroundColor(Color.WHITE);
        }

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            this.setOnTouchListener( new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (m_bScrollH == false) {
                                m_fLastTouchX = event.getX();
                            }
                            if (m_bScrollV == false) {
                                m_fLastTouchY = event.getY();
                            }

                            // Before Ice Cream Sandwich the view asks for focus on both press and
                            // release when it has none.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                if (v.hasFocus() == false) {
                                    v.requestFocus();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Pin the release point on any axis that may not scroll
                            if (m_bScrollH == false && m_bScrollV == true) {
                                // Example: with only vertical scrolling, a press at (100, 200) and
                                // a release at (130, 260) is released at (100, 260).
                                event.setLocation(m_fLastTouchX, event.getY());
                            }
                            if (m_bScrollH == true && m_bScrollV == false) {
                                event.setLocation(event.getX(), m_fLastTouchY);
                            }
                            if (m_bScrollH == false && m_bScrollV == false) {
                                event.setLocation(m_fLastTouchX, m_fLastTouchY);
                            }

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                if (v.hasFocus() == false) {
                                    v.requestFocus();
                                }
                            }
                            break;
                    }
                    return false; // passes the event on to the web view
                }
            } );
        }
	}

    /**
     * Time of the last ACTION_UP in milliseconds; -1 makes the first release count as far more
     * than one second later.
     */
    private long m_lastEventTime = -1;

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        boolean bReturn = false;
        switch ( ev.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                bReturn = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                long nTime = System.currentTimeMillis() - m_lastEventTime;
                // A release within a second of the last one is replayed as cancel and fresh press first
                if ( nTime < 1000 )
                {
                    // Example: releases 400 ms apart make the second one reach WebView as CANCEL,
                    // DOWN, then UP, all at the same coordinates.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(ev);
                }
                ev.setAction(MotionEvent.ACTION_UP);
                // Stamped on every release, so in a chain of quick taps each one after the first
                // is replayed.
                m_lastEventTime = System.currentTimeMillis();
                bReturn = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                bReturn = super.onTouchEvent(ev);
                break;
            default:
                bReturn = super.onTouchEvent(ev);
        }
        return bReturn;
    }
}
