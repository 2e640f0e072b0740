package uk.co.brivilio.cricketcaptain2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GEAlarmReceiver extends BroadcastReceiver
{  // Starts the download service if required
	@Override public void onReceive(final Context context, final Intent intent)
	{
		// When the alarm fires, this restarts the expansion download through GEDownloaderService.
		// A missing package is only logged, never rethrown.
		try{		DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GEDownloaderService.class);}
		catch (PackageManager.NameNotFoundException e){e.printStackTrace();} // throws this exception when the package can't be found
	}
}
