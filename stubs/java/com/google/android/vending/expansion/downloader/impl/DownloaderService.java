/*
 * Replacement for the DownloaderService of Google's expansion downloader library, which no registry
 * serves: only the members that this project calls or overrides, written from its callers.
 * Once started it asks the licence server whether the app is licensed; the server's stand-in always
 * refuses, so the service downloads nothing, logs the refusal and stops itself.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseServer;

public abstract class DownloaderService extends Service
{
	public abstract String getPublicKey();
	public abstract byte[] getSALT();
	public abstract String getAlarmReceiverClassName();

	@Override public IBinder onBind( Intent intent )
	{
		return null;
	}

	@Override public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( !LicenseServer.isLicensed( this, getPublicKey(), getSALT() ) )
		{
			Log.w( "DownloaderService", "Licence check refused: not licensed, nothing downloaded" );
			stopSelf( startId );
		}
		return START_NOT_STICKY;
	}
}
