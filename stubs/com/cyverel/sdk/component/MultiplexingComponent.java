/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: its shared UI;
 * it shows no waiting dialog, so dismissing one only logs.
 */
package com.cyverel.sdk.component;

import com.cyverel.sdk.util.CyveRelLog;

public class MultiplexingComponent {
	private static final MultiplexingComponent instance = new MultiplexingComponent();

	public static MultiplexingComponent getInstance() {
		return instance;
	}

	public void dismissWaitingDialog() {
		CyveRelLog.i("CyverelSDK", "dismissWaitingDialog");
	}
}
