/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: its sign-in
 * network manager, told when the game servers are known.
 */
package com.cyverel.sdk.net;

import com.cyverel.sdk.util.CyveRelLog;

public class UserAuthNetManager {
	private static final UserAuthNetManager instance = new UserAuthNetManager();

	public static UserAuthNetManager getInstance() {
		return instance;
	}

	public void checkHandle() {
		CyveRelLog.i("CyverelSDK", "checkHandle");
	}
}
