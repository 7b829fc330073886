/*
 * Checks two entry points that Lua reaches under Robolectric: the launcher bridge's app version
 * code, and that setting a Wizzo campaign writes "campaign = spring" under the SyriraCoreSDK log
 * tag.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrira.wizzosdk.Wizzo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgesTest {
	@Test
	public void versionAndCampaignReachTheirTargets() {
		assertEquals(13, LauncherLuaJavaBridge.getAppVersionCode());
		Wizzo.getInstance().setCampaign("spring");
		// ShadowLog keeps every android.util.Log call made during the test, so the campaign is
		// checked through its exact log message.
		assertTrue(ShadowLog.getLogsForTag("SyriraCoreSDK").stream().anyMatch(l -> l.msg.equals("campaign = spring")));
	}
}
