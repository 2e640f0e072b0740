package com.dalranix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.brivilio.cricketcaptain2018.MainTest.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import uk.co.brivilio.cricketcaptain2018.Main;

@RunWith(RobolectricTestRunner.class)
public class GEWebControllerTest
{
	private Main m_main;
	private GEWebController m_web;

	@Before public void launch()
	{
		m_main = Robolectric.buildActivity( Main.class ).setup().get();
		m_web = m_main.m_webController;
	}

	private GEWebView open( String strID, String strUrl )
	{
		m_web.OpenWebView( strID, strUrl, 10, 20, 300, 200, true, false, true, false, 0f );
		return m_web.m_aWebViews.get( strID );
	}

	private String lastLoaded( GEWebView view )
	{
		return shadowOf( view ).getLastLoadedUrl();
	}

	/** Whether the engine heard a page event for the view in the given state (the shadow's getUrl() is the last script run) */
	private boolean engineHeard( String strView, String strState )
	{
		for ( String strLine : engine() )
		{
			if ( strLine.startsWith( "nativeWebViewClient " + strView + " " ) && strLine.endsWith( " " + strState ) ) return true;
		}
		return false;
	}

	@Test public void openPlacesAViewAndReusesItForTheSameId()
	{
		GEWebView view = open( "menu", "http://game.local/menu.html" );
		ViewGroup layout = (ViewGroup) view.getParent();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals( 10, params.leftMargin );
		assertEquals( 20, params.topMargin );
		assertEquals( 300, params.width );
		assertEquals( 200, params.height );
		assertEquals( "http://game.local/menu.html", lastLoaded( view ) );

		int nChildren = layout.getChildCount();
		assertSame( view, open( "menu", "http://game.local/other.html" ) );
		assertEquals( "http://game.local/other.html", lastLoaded( view ) );
		assertEquals( nChildren, layout.getChildCount() );
	}

	@Test public void releaseIsPinnedToThePressOnAnAxisThatMayNotScrollOnOlderPlatforms()
	{
		ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2 );
		GEWebView view;
		try
		{
			view = open( "menu", "http://game.local/menu.html" );
		}
		finally
		{
			ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM );
		}
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 40f, 50f, 0 ) );
		MotionEvent release = MotionEvent.obtain( 0, 10, MotionEvent.ACTION_UP, 90f, 120f, 0 );
		view.dispatchTouchEvent( release );
		assertEquals( 40f, release.getX(), 0f );
		assertEquals( 120f, release.getY(), 0f );
	}

	@Test public void closeRemovesTheViewAndForgetsItsId()
	{
		GEWebView view = open( "menu", "http://game.local/menu.html" );
		m_web.CloseWebView( "unknown" );
		m_web.CloseWebView( "menu" );
		assertNull( view.getParent() );
		assertFalse( m_web.m_aWebViews.containsKey( "menu" ) );
	}

	@Test public void sendEscapesTheValuesAndSkipsAnEmptyName()
	{
		GEWebView view = open( "menu", "http://game.local/menu.html" );
		m_web.SendToWebView( "menu", "say \"hi\"", "a\\b\nc" );
		assertEquals( "javascript:ReceiveData(\"menu\", \"say \\\"hi\\\"\", \"a\\\\b\\u000ac\");", lastLoaded( view ) );

		m_web.SendToWebView( "menu", "", "ignored" );
		assertEquals( "javascript:ReceiveData(\"menu\", \"say \\\"hi\\\"\", \"a\\\\b\\u000ac\");", lastLoaded( view ) );
	}

	@Test public void bridgeHandsItsPairsToTheEngineAndStartsAgainEmpty()
	{
		GEJSBridge bridge = (GEJSBridge) shadowOf( open( "menu", "http://game.local/menu.html" ) ).getJavascriptInterface( "JSBridge" );
		bridge.addObject( "team", "Yorkshire" );
		bridge.addObject( "overs", "20" );
		bridge.sendBridgeObject();
		bridge.sendBridgeObject();
		assertTrue( engine().contains( "nativeJSBridgeObject view=menu team=Yorkshire overs=20" ) );
		assertTrue( engine().contains( "nativeJSBridgeObject view=menu" ) );

		for ( int nRound = 0; nRound < 2; nRound++ )
		{
			for ( int nPair = 0; nPair <= 32; nPair++ ) bridge.addObject( "k" + nPair, "v" + nPair );
			bridge.sendBridgeObject();
			assertTrue( engine().get( engine().size() - 1 ).endsWith( " k31=v31 k32=v32" ) );
		}
	}

	@Test public void pageEventsReachTheEngineWithShortenedAssetUrls()
	{
		GEWebView view = open( "menu", "file:///android_asset/menu.html" );
		GEWebViewClient client = view.getGEWebViewClient();
		client.onPageStarted( view, "file:///android_asset/menu.html", null );
		client.onPageFinished( view, "file:///android_asset/menu.html" );
		client.onReceivedError( view, -2, "host lookup", "http://game.local/missing.html" );
		assertTrue( engine().contains( "nativeWebViewClient view=menu url=file://menu.html state=1" ) );
		assertTrue( engine().contains( "nativeWebViewClient view=menu url=file://menu.html state=2" ) );
		assertTrue( engine().contains( "nativeWebViewClient view=menu url=file://menu.html state=4" ) );
		assertTrue( engine().contains( "nativeWebViewClient view=menu url=http://game.local/missing.html state=3" ) );
	}

	@Test public void linkTheEngineKeepsIsLoadedByThePage()
	{
		GEWebView view = open( "menu", "http://game.local/menu.html" );
		assertFalse( view.getGEWebViewClient().shouldOverrideUrlLoading( view, "http://game.local/next.html" ) );
		assertTrue( engine().contains( "nativeShouldOverrideUrlLoading view=menu url=http://game.local/next.html" ) );
	}

	@Test public void backGoesBackAndHomeClearsTheHistory()
	{
		GEWebView view = open( "menu", "http://game.local/a.html" );
		shadowOf( view ).pushEntryToHistory( "http://game.local/a.html" );
		shadowOf( view ).pushEntryToHistory( "http://game.local/b.html" );
		view.getGEWebViewClient().onPageFinished( view, "http://game.local/b.html" );

		assertTrue( m_web.back( "menu", 1 ) );
		assertEquals( 1, shadowOf( view ).getGoBackInvocations() );
		assertTrue( engineHeard( "view=menu", "state=7" ) );
		assertFalse( m_web.back( "menu", 1 ) );

		m_web.home( "menu", "http://game.local/home.html" );
		assertEquals( "http://game.local/home.html", lastLoaded( view ) );
		view.getGEWebViewClient().onPageFinished( view, "http://game.local/home.html" );
		assertTrue( shadowOf( view ).wasClearHistoryCalled() );
		assertTrue( engineHeard( "view=menu", "state=6" ) );
		assertFalse( m_web.back( "menu", 1 ) );
	}

	@Test public void openWebBrowserStartsAViewIntent()
	{
		m_web.openWebBrowser( "http://example.com/news" );
		Intent intent = shadowOf( m_main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( Uri.parse( "http://example.com/news" ), intent.getData() );
	}

	@Test public void postSendsHeadersAndBodyAndGivesNullOnFailure() throws Exception
	{
		final String[] received = new String[2];
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst( "X-Team" );
			received[1] = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			byte[] response = "saved".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, response.length );
			try ( OutputStream out = exchange.getResponseBody() ) { out.write( response ); }
		} );
		server.start();
		String strUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/save";
		try
		{
			assertEquals( "saved", m_web.PerformHTTPPost( strUrl, new String[] { "X-Team" }, new String[] { "Yorkshire" }, "score=250", 1 ) );
			assertEquals( "Yorkshire", received[0] );
			assertEquals( "score=250", received[1] );
		}
		finally
		{
			server.stop( 0 );
		}
		GEJSBridge bridge = (GEJSBridge) shadowOf( open( "menu", "http://game.local/menu.html" ) ).getJavascriptInterface( "JSBridge" );
		assertNull( bridge.PerformHTTPPost( strUrl, new String[0], new String[0], "", 0 ) );
	}
}
