/*
 * Replacement for the DownloaderClientMarshaller of Google's expansion downloader library, which no
 * registry serves: only the member that this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED   = 1;

	/** Starts serviceClass unless the main expansion file for the app's versionCode is already in its obb folder */
	public static int startDownloadServiceIfRequired( Context context, Intent notificationIntent, Class<?> serviceClass ) throws PackageManager.NameNotFoundException
	{
		PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
		File obbFolder = new File( Environment.getExternalStorageDirectory(), "Android/obb/" + info.packageName );
		if ( new File( obbFolder, "main." + info.versionCode + "." + info.packageName + ".obb" ).exists() )
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService( new Intent( context, serviceClass ) );
		return LVL_CHECK_REQUIRED;
	}
}
