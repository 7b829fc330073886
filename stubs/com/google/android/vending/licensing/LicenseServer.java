/*
 * Stand-in for Google Play's licensing (LVL) server, which can't be had here: it refuses every
 * check, so no expansion file is ever granted for download.
 */
package com.google.android.vending.licensing;

public class LicenseServer {
	public static boolean isLicensed(String packageName, String publicKey, byte[] salt) {
		return false;
	}
}
