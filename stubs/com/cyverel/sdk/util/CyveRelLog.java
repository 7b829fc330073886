/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: its log.
 */
package com.cyverel.sdk.util;

import android.util.Log;

public class CyveRelLog {
	public static void i(String tag, String text) {
		Log.i(tag, text);
	}
}
