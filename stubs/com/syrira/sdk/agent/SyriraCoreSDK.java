/*
 * Stand-in for the Syrira core SDK, an ad SDK that can't be had here: it keeps the campaign that
 * Wizzo hands on and logs it.
 */
package com.syrira.sdk.agent;

import android.util.Log;

public class SyriraCoreSDK {
	private static final SyriraCoreSDK instance = new SyriraCoreSDK();
	private String campaign;

	public static SyriraCoreSDK getInstance() {
		return instance;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
		Log.i("SyriraCoreSDK", "campaign = " + this.campaign);
	}
}
