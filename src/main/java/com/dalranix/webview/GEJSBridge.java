/*
 * Collects key/value string pairs from page JavaScript through addObject and hands the whole batch
 * to native code in sendBridgeObject, then resets for the next batch. Keys and values sit in two
 * parallel arrays indexed by m_nObjectsAdded and grow in steps of m_nGrowBy. GEWebController makes
 * one instance per view, GEWebView exposes it to the page as JSBridge, and its ID names the view
 * in native calls.
 */
package com.dalranix.webview;

import android.webkit.JavascriptInterface;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

class GEJSBridge
{
	private final int m_nGrowBy = 32;
	
	private int 		m_nObjectsAdded;
	private int 		m_nWatermark;
	private String[] 	m_strKeys;
	private String[] 	m_strValues;
	private String    	m_strID;
	private GEWebController m_webController       = null;
	private Semaphore m_semaphore = null;
	
	public GEJSBridge(GEWebController webController, String strID)
	{
		m_webController = webController;
		m_strID = strID;
		m_strKeys = null;
		m_strValues = null;
		m_nObjectsAdded = 0;
		m_nWatermark = m_nGrowBy;
		m_semaphore = new Semaphore( 1 );
	}
	
	public String getViewName()
	{
		return m_strID;
	}
	
	/** Call to add key and value pair to the array to send to WebView */
    @JavascriptInterface
	public void addObject( String strKey, String strValue )
	{
		// Grows before writing when full: the 33rd add finds 32 == 32, raises the watermark to 64
		// and copies both arrays to length 64, keeping the old entries.
		if ( m_nObjectsAdded == m_nWatermark )
		{
			m_nWatermark += m_nGrowBy;
			m_strKeys   = Arrays.copyOf( m_strKeys, m_nWatermark );
			m_strValues = Arrays.copyOf( m_strValues, m_nWatermark );
		}
		// After construction or a send the arrays are null and the count is 0, so the growth test
		// above cannot fire first and a fresh 32-slot array is made here.
		if ( m_strKeys == null )
		{
			m_strKeys = new String[ m_nGrowBy ];
		}
		if (m_strValues == null)
		{
			m_strValues = new String[ m_nGrowBy ];
		}
		
		m_strKeys[m_nObjectsAdded]   = strKey;
		m_strValues[m_nObjectsAdded] = strValue;
		m_nObjectsAdded++;
	}

	/** Call to send the key value pair array to the engine */
    @JavascriptInterface
	public void sendBridgeObject()
	{
		//**********************************************************************************************
		//***** Hands the array to the engine and waits for that call to finish before clearing it
		//**********************************************************************************************				
        Thread threadJSBridgeObject=new Thread()
        {
           	@Override public void run()
           	{
           		// Passes the full-capacity arrays, so with 3 pairs added native code gets arrays
           		// of length 32 whose last 29 entries are null; with no pairs added it gets null.
           		nativeJSBridgeObject( m_strID, m_strKeys, m_strValues );
           	}
       	};

       	try
		{
			m_semaphore.acquire();
		}
		catch( InterruptedException e )
		{
		}
		
       	threadJSBridgeObject.start();
	 	while ( threadJSBridgeObject.getState() != Thread.State.TERMINATED);
	 	
	 	m_semaphore.release();
	 	
		// Reset only after the native call has ended, so the arrays it received are not cleared
		// under it.
		m_strKeys       = null;
		m_strValues     = null;
		m_nObjectsAdded = 0;
		m_nWatermark    = m_nGrowBy;
	}

	public String PerformHTTPPost( String strURL,
								   String[] strHeaders, String[] strValues,
			                       String strBody, int nHeaders )
	{
		return m_webController.PerformHTTPPost( strURL, strHeaders, strValues, strBody, nHeaders );
	}
		
	/* container function for calling native library function */
	public native void nativeJSBridgeObject( String strViewName, String[] astrKeys, String[] astrValues );
}
