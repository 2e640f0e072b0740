/*
 * Gives the expansion downloader service its public key, salt and alarm receiver class. The static
 * getters return the same key and salt arrays without needing a service instance.
 */
package uk.co.brivilio.cricketcaptain2018;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GEDownloaderService extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	@Override public String getPublicKey() {return BASE64_PUBLIC_KEY;}
	public static String getPublicKeyStatic() {return BASE64_PUBLIC_KEY;}
	@Override public byte[] getSALT() {return SALT;}
	public static byte[] getSALTStatic() {return SALT;}
	@Override public String getAlarmReceiverClassName() {return GEAlarmReceiver.class.getName();}
}
