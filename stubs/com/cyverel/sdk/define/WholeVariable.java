/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: the game's
 * activity, which the game sets when it starts the SDK.
 */
package com.cyverel.sdk.define;

import android.app.Activity;

public class WholeVariable {
	public static Activity activity;
}
