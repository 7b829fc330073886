/*
 * Wraps Google Play's In-app Billing v3 service for in-app items. startSetup binds the service and
 * reports whether billing is supported. Every later call reads the bound mService directly, so
 * those calls belong after a successful setup and before dispose. Inventory queries and consumes
 * run on a new thread and post their IabResult back through a main-looper Handler. A purchase runs
 * in two halves: launchPurchaseFlow records the request code and listener, and
 * handleActivityResult, fed the activity's result, matches them, checks the signature with
 * verifyPurchase and reports.
 */
package com.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's billing service (In-app Billing v3) for in-app items: binds it, reads
 * owned purchases, consumes them, and runs the purchase flow. Every purchase's signature is checked
 * against the app's public key before it is reported or put in an Inventory.
 */
public class IabHelper {
	/**
	 * Response codes as Google Play returns them; IabResult counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/**
	 * The helper's own failure codes are negative; getResponseDesc gives each one a label.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	/**
	 * Keys of the Bundle and Intent extras in which the service and the buy screen return their
	 * data.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Item type passed in every service call; no other type is ever requested here.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Billing API version sent with every service call and checked by isBillingSupported.
	 */
	static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Application context taken in the constructor, so the binding and the package name do not
	 * depend on any single activity.
	 */
	Context mContext;
	/**
	 * Base64 X.509 public key, which verifyPurchase decodes on each check.
	 */
	String mSignatureBase64;
	/**
	 * Set when the service connects and cleared on disconnect and by dispose; every remote call
	 * reads it without a check.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mDebugLog = false;
	/**
	 * Pending purchase state: launchPurchaseFlow sets the code and the listener only once a buy
	 * intent is obtained, handleActivityResult matches on them, and dispose clears the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper so that the async calls' listeners run on the main thread, not on
	 * the worker.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	/**
	 * Labels a code as "number:text" for IabResult messages; an unlisted code such as 7 comes out
	 * as "7:Unknown".
	 */
	static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK: return "0:OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
		case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
		case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
		case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
		case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
		case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
		default: return code + ":Unknown";
		}
	}

	/**
	 * Binding is asynchronous. On success the listener runs later from onServiceConnected with the
	 * isBillingSupported answer. If bindService refuses, the listener runs at once with code 3 and
	 * no connection is kept.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// A remote failure here becomes -1001, so the listener is still called with a
					// result.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the binder is dropped; the connection stays registered, so dispose can
				// still unbind it.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the bind intent explicit, which bindService requires.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not try to unbind a connection that never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Unbinds only when a connection is held, so a second call only resets fields. Clearing
	 * mPurchaseListener makes handleActivityResult return false from then on.
	 */
	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Runs getPurchases on a new thread because remote calls block, then posts the result together
	 * with the inventory through mMainHandler.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the first page of owned items; no further
					// page is requested.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
						// The data and signature lists are paired by index. An entry whose
						// signature fails is logged and left out, and the result stays OK.
						// Example: three entries with the second one unverified give an inventory
						// of the first and the third.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(data.get(i), signatures.get(i))) {
								// Malformed JSON throws out of the loop. The result becomes -1002,
								// but the inventory handed on still holds the entries added before
								// it.
								inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							} else {
								logDebug("Purchase signature verification failed: " + data.get(i));
							}
						}
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Copied into a final local so that the posted Runnable can capture it.
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes by the purchase's token on a new thread. The listener gets the same Purchase back
	 * with the result, on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the buy screen for a result on act, so that activity's result must reach
	 * handleActivityResult with the same requestCode. extraData goes to Play as the payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refusal is reported at once with no purchase, and no pending state is recorded.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
			// Stored before the screen starts, so the result can be matched however soon it
			// arrives.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Returns false for results that are not this helper's, so the caller can handle them itself;
	 * true means the listener was called. RESULT_CANCELED gives code 1 whatever the extras say.
	 * Any other non-OK result, or any code other than 0, gives "Problem purchasing item". Only
	 * RESULT_OK with code 0 reaches the signature check.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		// No Intent means code 6, and an Intent without the extra counts as 0. Because code 6
		// always falls into the second branch, data is non-null whenever the extras are read.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
			try {
				// The signature is checked before the JSON is parsed. A bad signature therefore
				// gives -1003 without parsing, and a well-signed but malformed body gives -1002.
				if (verifyPurchase(purchaseData, signature)) {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** True only when the signature is the app key's SHA1withRSA signature of the data. */
	boolean verifyPurchase(String signedData, String signature) {
		// Any failure, such as a null or non-Base64 signature or an unusable key, is caught and
		// counted as not verified.
		try {
			// The key is rebuilt from mSignatureBase64 on every check; nothing is cached.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}
}
