/*
 * Hands client commands to the Syrira core SDK through a lazily created singleton; getInstance
 * stores the core SDK reference in a static field, so it must be called before setCampaign, which
 * forwards to that reference.
 */
package com.syrira.wizzosdk;

import com.syrira.sdk.agent.SyriraCoreSDK;

/**
 * Provides the public client-facing commands of the SDK.
 */

public class Wizzo {

	static SyriraCoreSDK        sSyrira;
	static Wizzo                 instance;

	/**
	 * Access the Wizzo SDK for commands
	 * @return The singleton instance of Wizzo class to access SDK commands
	 */
	public static Wizzo getInstance() {
		sSyrira = SyriraCoreSDK.getInstance();
		if (instance == null) {
			instance = new Wizzo();

		}
		return instance;
	}

	/**
	 * Sets the campaign parameter.
	 * @param campaign the campaign to pass on to the core SDK
	 */
	public void setCampaign(String campaign) {
		sSyrira.setCampaign(campaign);
	}

}
