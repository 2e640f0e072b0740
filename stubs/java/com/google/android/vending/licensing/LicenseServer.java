/*
 * Stand-in for Google Play's licence server, which is not rebuilt here: it always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseServer
{
	/** Answers whether the app, signed for the given public key, is licensed: never */
	public static boolean isLicensed( Context context, String strPublicKey, byte[] salt )
	{
		return false;
	}
}
