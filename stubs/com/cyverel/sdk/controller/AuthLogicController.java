/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: records the
 * app's first open and reads the user records kept in its preferences.
 */
package com.cyverel.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AuthLogicController {
	private static final AuthLogicController instance = new AuthLogicController();

	public static AuthLogicController getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cyverel_sdk", Context.MODE_PRIVATE);
	}

	public void saveFirstOpenApp(Context context) {
		if (!prefs(context).contains("firstOpenApp")) {
			prefs(context).edit().putLong("firstOpenApp", System.currentTimeMillis()).commit();
		}
	}

	public Set<String> ObtainUsersList(Context context) {
		return prefs(context).getStringSet("users", new HashSet<String>());
	}
}
