/*
 * Runs Main under Robolectric and checks its start-up, its teardown, the renderer's engine calls
 * and the expansion download path. Each test gets a fresh activity from launch(). Engine calls are
 * read back as log lines through engine(), which GEWebControllerTest also uses.
 */
package uk.co.brivilio.cricketcaptain2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	private ActivityController<Main> m_controller;
	private Main m_main;

	/** What the engine stand-in has heard, a line a call */
	public static List<String> engine()
	{
		// A new list on each call, so a test can call engine() again after more calls and see
		// lines added since.
		List<String> lines = new ArrayList<String>();
		// Keeps the entries tagged GEEngine in the order they were logged, so the last element is
		// the most recent call.
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "GEEngine" ) )
		{
			lines.add( item.msg );
		}
		return lines;
	}

	@Before public void launch()
	{
		// setup() takes the activity through create, start and resume, so onCreate has built the
		// renderer, the GL view and the web controller before any test runs.
		m_controller = Robolectric.buildActivity( Main.class ).setup();
		m_main = m_controller.get();
	}

	@Test public void startShowsTheGLSurfaceAndOpensTheWebController()
	{
		ViewGroup content = m_main.findViewById( android.R.id.content );
		// The content frame's first child is the RelativeLayout that onCreate builds, and the GL
		// view is the first view added to it.
		assertSame( m_main.m_glView, ( (ViewGroup) content.getChildAt( 0 ) ).getChildAt( 0 ) );
		assertSame( m_main, Main.App );
		assertTrue( engine().contains( "nativeWebController open" ) );
	}

	@Test public void flaggedExitClosesMainOnTheNextFrame()
	{
		// With m_bExit still false, a frame must not finish the activity; the flag only takes
		// effect on the frame drawn after it is set.
		m_main.m_renderer.onDrawFrame( null );
		assertFalse( m_main.isFinishing() );
		m_main.m_renderer.m_bExit = true;
		m_main.m_renderer.onDrawFrame( null );
		assertTrue( m_main.isFinishing() );
		// Only destroy() runs onDestroy, which closes the web controller and logs the closed line
		// checked next.
		m_controller.pause().stop().destroy();
		assertTrue( engine().contains( "nativeWebController closed" ) );
	}

	@Test public void surfaceCreatedHandsTheObbPathToTheEngine()
	{
		String strPackage = m_main.getPackageName();
		// Robolectric's default versionCode is 1, so for a package p the path ends in
		// /Android/obb/p/main.1.p.obb, the same name the marshaller tests for.
		String strPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + strPackage + "/main.1." + strPackage + ".obb";
		m_main.m_renderer.onSurfaceCreated( null, null );
		String strLine = engine().get( engine().size() - 1 );
		assertTrue( strLine, strLine.startsWith( "nativeSurfaceCreated" ) && strLine.endsWith( " expansion=" + strPath ) );
	}

	@Test public void sendEmailStartsASendIntentAndIsDroppedWithoutAMailApp()
	{
		m_main.m_renderer.sendEmail( "captain@example.com", "Scores", "Won by 3 wickets" );
		Intent intent = shadowOf( m_main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_SEND, intent.getAction() );
		assertArrayEquals( new String[] { "captain@example.com" }, intent.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertEquals( "Scores", intent.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "Won by 3 wickets", intent.getStringExtra( Intent.EXTRA_TEXT ) );

		// With activity checks on, an intent that resolves to no activity makes startActivity
		// throw, so this second call passes only if sendEmail swallows that failure.
		shadowOf( m_main.getApplication() ).checkActivities( true );
		m_main.m_renderer.sendEmail( "captain@example.com", "Scores", "Won by 3 wickets" );
	}

	@Test public void downloadStartsOnlyWhileTheExpansionFileIsMissing() throws Exception
	{
		// Reading the service that this launch started also consumes it, so the null check below
		// sees only services started after it.
		assertEquals( GEDownloaderService.class.getName(), shadowOf( m_main ).getNextStartedService().getComponent().getClassName() );

		File obb = new File( m_main.m_renderer.GetExpansionPath() );
		obb.getParentFile().mkdirs();
		assertTrue( obb.createNewFile() );
		Robolectric.buildActivity( Main.class ).setup();
		assertNull( shadowOf( m_main ).getNextStartedService() );
	}

	@Test public void alarmRestartsTheDownload()
	{
		// Clears the launch's download service, so the service read below can only come from the
		// receiver.
		shadowOf( m_main ).clearStartedServices();
		new GEAlarmReceiver().onReceive( m_main, new Intent() );
		assertEquals( GEDownloaderService.class.getName(), shadowOf( m_main ).getNextStartedService().getComponent().getClassName() );
	}

	@Test public void downloaderServiceIsRefusedByTheLicenceCheckAndStops()
	{
		// LicenseServer.isLicensed always answers false, so onStartCommand logs the refusal and
		// calls stopSelf with start id 1.
		ServiceController<GEDownloaderService> service = Robolectric.buildService( GEDownloaderService.class ).create().startCommand( 0, 1 );
		assertTrue( shadowOf( service.get() ).isStoppedBySelf() );
		assertTrue( ShadowLog.getLogsForTag( "DownloaderService" ).get( 0 ).msg.contains( "not licensed" ) );
	}
}
