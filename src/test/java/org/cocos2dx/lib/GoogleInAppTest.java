/*
 * Tests the engine's billing bridge GoogleInApp end to end. AppActivity binds a billing service
 * object registered for the Play bind intent, purchases go through IabHelper, and finished orders
 * are posted to a local PaymentServer. ShadowGoogleInApp collects the calls meant for the engine
 * in calls, and setUp clears them together with iap_is_ok. PaymentServer notes each path and then
 * holds its reply on the release latch, so a test can check the saved order before the server
 * clears it. tearDown counts the latch down before stopping, so no request stays blocked.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.util.AsynHttpPost;
import com.android.util.Base64;
import com.android.util.IabResult;
import com.android.util.Purchase;
import com.android.vending.billing.UnpaidBillingService;
import com.ileadgame.landhero.Idle;
import com.ileadgame.landhero.servers.LoopbackServer;
import com.ileadgame.landhero.servers.PaymentServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.downloader.AppDownloaderActivity;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleInApp.class)
public class GoogleInAppTest {
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * Purchase JSON with an order id, a product id and a token; the signatures used with it do not
	 * verify against the app's key.
	 */
	private static final String ORDER = "{\"orderId\":\"GPA.42\",\"productId\":\"coc.arab.usd4.99\",\"purchaseToken\":\"tok\"}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> purchasesQueried = new ArrayList<String>();
	/**
	 * Holds every payment reply until it is counted down, by the test or at the latest in
	 * tearDown; each wait gives up after 10 s.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<String> paths = new ArrayList<String>();
	private PaymentServer payment;

	/** Google Play for the tests: the unpaid stand-in, which notes inventory queries. */
	private class Store extends UnpaidBillingService {
		Store() {
			// Two products with their prices, which getIAPPrice is expected to report.
			super(Map.of("coc.arab.usd4.99", "$4.99", "coc.arab.usd19.99", "$19.99"));
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			purchasesQueried.add(type);
			return super.getPurchases(apiVersion, packageName, type, continuationToken);
		}
	}

	/** Set to paid by the test alone: it opens the buy screen. */
	private class PaidStore extends Store {
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle b = response(0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	@Before
	public void setUp() throws IOException {
		GoogleInApp.iap_is_ok = false;
		ShadowGoogleInApp.calls.clear();
		payment = new PaymentServer(0) {
			@Override
			protected String answer(HttpExchange exchange) throws IOException {
				// Notes the path with its query, then blocks until release opens, so the order
				// stays saved while the test checks it.
				paths.add(exchange.getRequestURI().toString());
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return super.answer(exchange);
			}
		};
	}

	@After
	public void tearDown() {
		release.countDown();
		payment.stop();
	}

	private Activity launch(UnpaidBillingService store) throws InterruptedException {
		// Registers the store as the binder for the same explicit Play intent that
		// IabHelper.startSetup builds.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Setup counts as done once iap_is_ok is set and the startup inventory query has reached
		// the store.
		Idle.until(() -> GoogleInApp.iap_is_ok && !purchasesQueried.isEmpty());
		return activity;
	}

	private String url() {
		return "http://localhost:" + payment.getPort() + "/pay";
	}

	@Test
	public void appActivitySetsUpBillingAndOpensTheExpansionScreen() throws Exception {
		Activity activity = launch(new Store());
		assertEquals(List.of("inapp"), purchasesQueried);
		assertEquals(AppDownloaderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void withoutBillingPurchaseAndQueryFail() {
		// The Play bind is refused, so setup never succeeds, and both purchase and query report
		// errors to the engine.
		shadowOf(app).declareActionUnbindable(BIND);
		Robolectric.buildActivity(AppActivity.class).setup();
		assertFalse(GoogleInApp.iap_is_ok);
		GoogleInApp.purchase("coc.arab.usd4.99,player42," + url(), 3);
		GoogleInApp.query();
		assertEquals(List.of("nativeRechargeFailed Purchase Error!", "nativeRechargeFailed Query Error!"), ShadowGoogleInApp.calls);
	}

	@Test
	public void priceListNamesEachKnownProduct() throws Exception {
		launch(new Store());
		// Cleared first, so the wait sees the fresh answer from getIAPPrice.
		GoogleInApp.responseList = null;
		GoogleInApp.getIAPPrice();
		Idle.until(() -> GoogleInApp.responseList != null);
		// Entries are joined by "@@", and each has the form sku__price__.
		assertEquals("coc.arab.usd4.99__$4.99__@@coc.arab.usd19.99__$19.99__", GoogleInApp.getPriceList());
	}

	@Test
	public void unpaidPurchaseFailsToTheEngine() throws Exception {
		launch(new Store());
		// The plain store gives no buy intent, so the failure comes back at once with code 1 in
		// its message.
		GoogleInApp.purchase("coc.arab.usd4.99,player42," + url(), 3);
		assertEquals(List.of("nativeRechargeFailed Unable to buy item (response: 1:User Canceled)"), ShadowGoogleInApp.calls);
	}

	@Test
	public void unsignedPaidResultIsRejected() throws Exception {
		launch(new PaidStore());
		GoogleInApp.purchase("coc.arab.usd4.99,player42," + url(), 3);
		// A paid result whose signature does not verify against the app key.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", ORDER)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// GoogleInApp passes the result on and reports it as handled.
		assertTrue(GoogleInApp.onActivityResult(GoogleInApp.RC_REQUEST, Activity.RESULT_OK, result));
		assertEquals(List.of("nativeRechargeFailed Signature verification failed. (response: -1003:Purchase signature verification failed)"),
				ShadowGoogleInApp.calls);
		// getGoogleChongzhiEmpty stays false, as it is when no order is held.
		assertFalse(GoogleInApp.getGoogleChongzhiEmpty());
	}

	@Test
	public void finishedPurchaseIsStoredPostedAndClearedByTheServer() throws Exception {
		launch(new Store());
		GoogleInApp.purchase("coc.arab.usd4.99,player42," + url(), 3);
		// Calls the listener as a verified purchase would, without the buy screen.
		GoogleInApp.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(ORDER, "c2ln"));
		// The order id is saved before the post and is still held while the server is blocked.
		assertEquals("GPA.42", app.getSharedPreferences("GoogleChongzhi1", Context.MODE_PRIVATE).getString("GoogleId", ""));
		assertTrue(GoogleInApp.getGoogleChongzhiEmpty());
		// The Base64 output of GoogleInApp.RSA for the order line must decode to 128 bytes.
		assertEquals(128, Base64.decode(GoogleInApp.RSA("3,player42,coc.arab.usd4.99")).length);
		release.countDown();
		// After release the server answers and the stored order is cleared; exactly one post to
		// /pay is expected.
		Idle.until(() -> !GoogleInApp.getGoogleChongzhiEmpty());
		assertEquals(List.of("/pay"), paths);
	}

	@Test
	public void resendFillsInTheCountUntilTheServerClearsIt() throws Exception {
		launch(new Store());
		// Seeds a saved order, as an earlier unfinished purchase would leave it.
		app.getSharedPreferences("GoogleChongzhi1", Context.MODE_PRIVATE).edit().putString("GoogleId", "GPA.42")
				.putString("mOriginalJson", ORDER).commit();
		// The %d takes the resend count. The first resend asks for time=1, and getAndChongZhitime
		// reads 2 while the order is held and 1 after the server clears it.
		GoogleInApp.AgainsendHttp(url() + "?time=%d");
		assertEquals(2, GoogleInApp.getAndChongZhitime());
		Idle.until(() -> paths.size() == 1);
		assertEquals("/pay?time=1", paths.get(0));
		release.countDown();
		Idle.until(() -> !GoogleInApp.getGoogleChongzhiEmpty());
		assertEquals(1, GoogleInApp.getAndChongZhitime());
	}

	@Test
	public void aReplyWithoutAnIdIsLeftAlone() throws Exception {
		// This server always answers with the success text and no order id.
		LoopbackServer bare = new LoopbackServer(0) {
			@Override
			protected String answer(HttpExchange exchange) {
				return "androidpurchasesuccess!";
			}
		};
		try {
			// AsynHttpPost is run directly; with no id in the reply, its result is null.
			assertNull(new AsynHttpPost().execute("http://localhost:" + bare.getPort() + "/pay", "code", ORDER, "c2ln").get(10, TimeUnit.SECONDS));
		} finally {
			bare.stop();
		}
	}
}
