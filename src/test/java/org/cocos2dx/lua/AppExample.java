package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;
import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.ClientLanguage;
import com.google.android.vending.expansion.downloader.Helpers;
import com.ileadgame.landhero.Idle;
import com.ileadgame.landhero.servers.PaymentServer;
import com.ileadgame.landhero.servers.StartServer;
import com.syrira.wizzosdk.Wizzo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.downloader.AppDownLoaderService;
import org.cocos2dx.downloader.AppDownloaderActivity;
import org.cocos2dx.lib.GoogleInApp;
import org.cocos2dx.lib.LauncherLuaJavaBridge;
import org.cocos2dx.lib.ShadowGoogleInApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: plays the engine's part (Android is Robolectric, the engine's C++ side is
 * ShadowGoogleInApp) and runs each job the way the game starts it, printing what it gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleInApp.class)
public class AppExample {
	@Test
	public void run() throws Exception {
		// 1. The host's part: the game's servers, Google Play, the device's storage with the expansion file.
		StartServer startServer = new StartServer(18080).addServer("Arab", "game-1.example", 9001);
		// Port 0 takes a free port; the purchase URL below reads it back through getPort.
		PaymentServer payment = new PaymentServer(0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"),
				new UnpaidBillingService(Map.of("coc.arab.usd4.99", "$4.99", "coc.arab.usd9.99", "$9.99",
						"coc.arab.usd19.99", "$19.99", "coc.arab.usd49.99", "$49.99", "coc.arab.usd99.99", "$99.99")));
		// The download service is created once here, and its Messenger binder is registered so
		// that a bind with an explicit Intent for AppDownLoaderService reaches that instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppDownLoaderService.class),
				new ComponentName(app, AppDownLoaderService.class),
				Robolectric.buildService(AppDownLoaderService.class).create().get().onBind(null));
		ShadowEnvironment.addExternalDir("sdcard");
		// With the Helpers shown here the path is main.83.<package>.obb under the app's OBB dir;
		// mkdirs is needed because that dir may not exist yet.
		File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 83)));
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String name : new String[] {"scripts/", "scripts/main.lua", "scripts/config.lua"}) {
				zip.putNextEntry(new ZipEntry(name));
				// Directory entries get no data; each file holds one Lua comment naming itself,
				// e.g. scripts/main.lua holds "-- scripts/main.lua".
				zip.write(name.endsWith("/") ? new byte[0] : ("-- " + name).getBytes());
			}
		}

		// 2. The launcher, then the expansion screen that it opens.
		Activity appActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The Intent that AppActivity started for a result is reused, so the expansion screen gets
		// the same extras.
		Intent opened = shadowOf(appActivity).getNextStartedActivityForResult().intent;
		AppDownloaderActivity downloader = Robolectric.buildActivity(AppDownloaderActivity.class, opened).setup().get();
		// Both flags are set by code outside the test, so the test waits until the screen is
		// finishing and GoogleInApp reports billing ready.
		Idle.until(() -> downloader.isFinishing() && GoogleInApp.iap_is_ok);
		try (Stream<java.nio.file.Path> files = Files.walk(app.getFilesDir().toPath())) {
			// Files.walk yields the start dir first, so skip(1) drops the files dir itself; each
			// path prints relative to it, e.g. scripts/main.lua.
			files.skip(1).forEach(f -> System.out.println("extracted: " + app.getFilesDir().toPath().relativize(f)));
		}
		System.out.println("expansion screen finished: " + downloader.isFinishing());

		// 3. As Lua calls.
		System.out.println("getAppVersionCode: " + LauncherLuaJavaBridge.getAppVersionCode());
		Wizzo.getInstance().setCampaign("spring");
		GoogleInApp.getIAPPrice();
		Idle.until(() -> !GoogleInApp.getPriceList().isEmpty());
		System.out.println("getPriceList: " + GoogleInApp.getPriceList());
		GoogleInApp.purchase("coc.arab.usd4.99,player42,http://localhost:" + payment.getPort() + "/pay", 3);
		System.out.println("getGoogleChongzhiEmpty: " + GoogleInApp.getGoogleChongzhiEmpty());
		System.out.println("getAndChongZhitime: " + GoogleInApp.getAndChongZhitime());

		// 4. As the game starts the sign-in SDK.
		WholeVariable.activity = appActivity;
		CyveRelSDK.getInstance().setClientLanguage(ClientLanguage.ar_Language);
		CyveRelSDK.getInstance().setServiceArea(ServiceArea.ArabService);
		CyveRelStartServer lookup = CyveRelStartServer.getInstance();
		lookup.getMainServerInfo(new CyveRelHandler());
		// Stops on a timeout status, or once the host no longer begins with "start-".
		Idle.until(() -> lookup.getServerStatus() == StartServerStatus.RequestTimeout || !lookup.getHost().startsWith("start-"));
		System.out.println("game server: " + lookup.getHost() + ":" + lookup.getPort() + " " + lookup.getServerStatus());
		// Stops both loopback servers so that their ports are freed.
		startServer.stop();
		payment.stop();
	}
}
