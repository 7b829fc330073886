/*
 * Reports a fixed app version code to callers and logs each request.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class LauncherLuaJavaBridge {
	static int BASE_VERSION = 13;
	public static int getAppVersionCode() {
        Log.i("baseversion","getAppVersionCode");
		return BASE_VERSION;
	}
}
