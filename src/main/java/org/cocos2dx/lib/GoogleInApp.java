/*
 * Connects Google Play in-app billing to the Cocos2d-x native layer, keeping all of its state in
 * static fields. startSetup must run first. It builds the IabHelper, and on success it sets
 * iap_is_ok and queries owned purchases, which are reported to the game server and then consumed.
 * purchase splits an order string into the shared fields and launches the purchase flow. The
 * finish listener saves the order into one of four SharedPreferences slots, consumes it and posts
 * it to the server, and a Timer resends saved slots. Results reach native code through runnables
 * queued on the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.util.AsynHttpPost;
import com.android.util.Base64;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import org.json.JSONException;

public class GoogleInApp {
	public static final String TAG = "GoogleInApp";
	private static boolean IS_DEBUG = true;  //Print LOG

	//google inapp
	public static final int RC_REQUEST = 10001; // arbitrary
	/**
	 * Set only by startSetup, and every SharedPreferences lookup and alert dereferences it, so
	 * startSetup must run before any of them.
	 */
	public static Activity mActivity = null;
	/**
	 * Becomes true only when setup succeeds and is not reset by onDestroy; purchase and query
	 * refuse to work while it is false.
	 */
	public static boolean iap_is_ok = false;

	/**
	 * The order fields below are shared by purchase, the inventory listener and sendHttp, and the
	 * last writer wins, so sendHttp posts whatever was set most recently.
	 */
	static String mPlayerID;              //游戏玩家ID
	static String mProductID;             //产品ID
	static int mShopid = 0;               //发货相关ID
	static String mHTTP;         
	
	/**
	 * Set in the purchase-finished listener and exposed only through getGoogleOrderId and
	 * getPurchaseToken.
	 */
	static String mGoogleOrderId;         //谷歌订单号
	static String mToken;                 //谷歌订单相关的Token
	/**
	 * Filled by verifyPurchase immediately before sendHttp reads the signature and JSON.
	 */
	private static Purchase mPurchase;
	private static String mSignature;
	private static String mOriginalJson;

	/**
	 * Null after onDestroy; the inventory and purchase listeners return early in that case.
	 */
	public static IabHelper mHelper;
	
	//google inap RSA
	public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3RqUvJ3Ft+yyqrgUnmVsHDy9QSvBE3ZSMqpPEHYEk6MQvXChDyHp5U6qBCBghmDtuefHa8RNni8IEEjycziKj4ZitVhIC4REnphIeNoNpsjFycqDlTmnxaJY9UoUXTA2IJjOndPYnXey0umn/4Aaf+0LwspjG4eb9r2Rf2C/8vT3eAJHfMo5a9rnJ9fHWqyK1j6DMRYQYWEu7n0VkX8aeg2+WdiWsOCLk3XVWpbmDqxHG3gok0b+eJtFNSkIKix7gl0UUJew+qWuw/gfo3n5rLRO05omxarqHLED+yaH8+k8rGoTIO6prZntOFXGAI/QC6+2YjiNB01WoBbXaJSZKQIDAQAB";
	/**
	 * Used only by RSA() to encrypt the order summary sent to the game server; the billing key
	 * above goes to IabHelper instead.
	 */
	public static final String RSA_KEY     = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7VvHivd4dAJ8e6EjD5SNkYrYjRLLggQxXfeZUyuRnrG7w9F8Xq/i+l35zEHwh7H2JwUE/Na8BnUC54kISubM4ItKOhEhO5iFnYSI7eljQFrxK9bw31ugYqVtUCe3ubzRdXdtQcavH3pWeZHmAOxHepqzfpsfJ2AQvT4BOkvm5JQIDAQAB";

	public static void LOG_D(String message) {
		if (IS_DEBUG) {
			Log.d(TAG, "==========" + message);
		}
	}
	
	//init 
	public static void startSetup(Context context) {
		// Cleared before refilling so that repeated setup does not duplicate ids; the list drives
		// both the owned-purchase loop and the price query.
		productList.clear();
		productList.add(ProductID_FOH_5);
		productList.add(ProductID_FOH_10);
		productList.add(ProductID_FOH_20);
		productList.add(ProductID_FOH_50);
		productList.add(ProductID_FOH_60);

		// The context must be an Activity, otherwise the cast throws ClassCastException.
		mActivity = (Activity)context;

		// compute your public key and store it in base64EncodedPublicKey
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		LOG_D("Starting setup.");
		// Setup completes asynchronously, so a purchase attempted before this callback fails
		// because iap_is_ok is still false.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LOG_D("Setup finished.");

				if (!result.isSuccess()) {
					LOG_D("Setup failed.");
					// Oh noes, there was a problem.
					LOG_D("Problem setting up in-app billing: " + result);
				} else {
					iap_is_ok = true;
					LOG_D("Setup successful. Querying inventory.");
					// An IllegalStateException from the query is only logged, and setup stays
					// marked successful.
					try{
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException e){
						LOG_D("queryInventoryAsync failed");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Handles purchases the account still owns, for example ones left unconsumed by an earlier
	 * session.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	= new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
		Inventory inventory) {
			if (mHelper == null)
				return;
			
			if (result.isFailure()) {
				LOG_D("QueryInventoryFinishedListener failed");
				// handle error here
				System.out.println("Failed to query inventory: " + result);
			} else {
				// verify and consume purchases that are still owned
				for (String ProductID : productList) {
					Purchase purchase = inventory.getPurchase(ProductID);
					if (purchase != null){
						System.out.println("purchase" + purchase.getOrderId());
						String[] temp = purchase.getDeveloperPayload().split(",");
						// Only a payload with at least four comma fields is used; "7,p42,skuA,url"
						// sets mShopid 7, mPlayerID p42, mProductID skuA and mHTTP url, then posts
						// it. A non-numeric first field throws NumberFormatException.
						if (temp.length >= 4){
							mShopid = Integer.parseInt(temp[0]);
					    	mPlayerID = temp[1];
					    	mProductID = temp[2];
					    	mHTTP = temp[3];
					    	verifyPurchase(purchase);
						}
						// Consumed whether or not the payload parsed, so the product can be bought
						// again.
						mHelper.consumeAsync(inventory.getPurchase(ProductID), mConsumeFinishedListener);
					}
				}
			}// end else
		}
	};
	
    /**
     * Successful consumes are silent; only failures reach native code.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
            	if (!result.isSuccess()){
    				LOG_D("OnConsumeFinishedListener failed");
    				// Called directly on the billing callback thread, unlike the other failure
    				// paths, which queue onto the GL thread.
    				nativeRechargeFailed(result.getMessage());
            	}
            }
    };
    
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	= new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (mHelper == null)
					return;
				
				if (result.isFailure()) {
					runnnativeRechargeFailed(result.getMessage());
					return;
					
				} else {
					
					
					  System.out.println("---查找UserDefault未使用的key-1--");
					 
					//支付后的错误时记录
					sendErrMassage("谷歌已返回");
					mGoogleOrderId = purchase.getOrderId();
				    // The order is saved only when no slot already holds this order id, so a
				    // repeated callback does not take a second slot.
				    boolean  value =   GetStringRechargeSuccess(mGoogleOrderId);
					if(!value)
					{
						System.out.println("---查找UserDefault未使用的key-2--");
						//存储订单
							String key = GetStringForKey();			 
							System.out.println("---查找UserDefault未使用的key---" + key);
							
							SharedPreferences  sharedPre=mActivity.getSharedPreferences(key, mActivity.MODE_PRIVATE);
						 	SharedPreferences.Editor editor=sharedPre.edit();
						 	editor.putInt("mShopid",mShopid);
						 	editor.putString("GoogleId",mGoogleOrderId);
						 	editor.putString("mProductID",mProductID);
						 	editor.putString("mPlayerID",mPlayerID);
						 	System.out.println("---查找b---" + mHTTP);
						 	editor.putString("mHTTP",mHTTP);
						 	editor.putString("mSignature",purchase.getSignature());
						 	editor.putString("mOriginalJson",purchase.getOriginalJson());
						 	editor.commit();
						 	System.out.println("---查找y---");
					 	
					}

					//定时发送验证
					{
							// Lets jishusendHttp resend until restGuestUsername or the tick limit
							// turns resending off.
							mTimeOpen = true;
							// 定时器回调
							 TimerTask task = new TimerTask() {
							 public void run() {
							 		jishusendHttp();
							 	}
							 };
		
							 // A cancelled java.util.Timer cannot be scheduled again, so a fresh
							 // daemon Timer replaces it; the first tick comes after 1 s and later
							 // ticks every 10 s.
							 mLoginTimer.cancel();
							 mLoginTimer = new Timer(true);
							 // 定时器定时操作
							 mLoginTimer.schedule(task, 1000, 10000);
					}
					
					mToken = purchase.getToken();
					Log.i("mGoogleOrderId","mGoogleOrderId = " + mGoogleOrderId);
					// The purchase is consumed and posted, and success is reported to native code
					// without waiting for the server's answer.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					// Posts using the shared order fields from the last purchase() call together
					// with this purchase's signature and JSON.
					verifyPurchase(purchase);
					runnativeRechargeSuccess();
					
					
					//发送服务端验证
					 sendErrMassage("数据发往服务端验证");
					
				}
			}
	};

	public static ArrayList<String> productList = new ArrayList<String>();
	/**
	 * Replaced by the getIAPPrice thread; getPriceList returns an empty string until that thread
	 * has assigned a result.
	 */
	public static ArrayList<String> responseList = new ArrayList<String>();
	private static String ProductID_FOH_5= "coc.arab.usd4.99";
	private static String ProductID_FOH_10= "coc.arab.usd9.99";
	private static String ProductID_FOH_20= "coc.arab.usd19.99";
	private static String ProductID_FOH_50= "coc.arab.usd49.99";
	private static String ProductID_FOH_60= "coc.arab.usd99.99";
	/**
	 * Queries SKU details through billing API version 3 on a new thread because the service call
	 * blocks. An exception, such as an NPE from a service that is not bound yet, is only logged
	 * and leaves responseList unchanged.
	 */
	public static void getIAPPrice() {
		LOG_D("getIAPPrice");
		
		new Thread (new Runnable() {
		
			public void run() {
				IInAppBillingService billingservice = mHelper.getService();
				Bundle querySkus = new Bundle();

				querySkus.putStringArrayList("ITEM_ID_LIST", productList);
				try {
					LOG_D("getIAPPrice 1");
					responseList = billingservice.getSkuDetails(3,mActivity.getPackageName(), "inapp", querySkus).getStringArrayList("DETAILS_LIST");
				} catch (NullPointerException ne) {
					Log.d("Synch Billing", "Error Null Pointer: " + ne.getMessage());
					ne.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}		
			}
		}).start();
	}

	public static String getPriceList() {
		
		String result = "";
		boolean flag = true;
	
		if (responseList != null) {
			LOG_D("getIAPPrice 2");
			LOG_D(responseList.size() + "");
			for (String thisResponse : responseList) {
				try {
					LOG_D("getIAPPrice 3");
					SkuDetails d = new SkuDetails(thisResponse);

					final int size = productList.size();
					for (int i = 0; i < size; i++) {
						if (productList.get(i).equals(d.getSku())) {
							String productID = d.getSku();
							String price = d.getPrice();

							String symbol = "";

							LOG_D("getIAPPrice 4");
							// flag marks the first entry so no leading separator is written.
							if (!flag) {
								result += "@@";
							}
							result += (productID + "__" + price + "__" + symbol);
							flag = false;
						}
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Re-runs the owned-purchase check; before a successful setup it reports failure instead.
	 */
	public static void query(){
		if (iap_is_ok) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} else {
			nativeRechargeFailed("Query Error!");
		}
	}

    //for test
    public static void alert(final String message){
    	AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);          
        bld.setMessage(message);            
        bld.setNeutralButton("OK", null);   
        bld.create().show();   
    }
	
	/**
	 * mOrderInfo must hold product,player,url. For example "skuA,p42,url" gives mProductID skuA,
	 * mPlayerID p42 and mHTTP url. Fewer than three fields throws ArrayIndexOutOfBoundsException
	 * before the iap_is_ok check.
	 */
	public static void purchase(String mOrderInfo, int _shopid) {
		String[] temp = mOrderInfo.split(",");
		mProductID = temp[0];
    	mPlayerID = temp[1];
    	mHTTP = temp[2];
				
		if (iap_is_ok){
			
		    mShopid = _shopid;
			LOG_D("mOrderInfo = " + mOrderInfo + " mProductID = " + mProductID + " _shopid = " + _shopid);
			try{
				// mPlayerID becomes the developer payload that the inventory listener later
				// splits.
				mHelper.launchPurchaseFlow(mActivity, mProductID, 
						RC_REQUEST, mPurchaseFinishedListener, mPlayerID);
			} catch (IllegalStateException e){
				runnnativeRechargeFailed("Purchase Error!");
			}
		} else {
			LOG_D("init failed");
			runnnativeRechargeFailed("Purchase Error!");
		}
	}

	
	/**
	 * Returns true once the helper is disposed, so the caller treats the result as handled.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null)
			return true;
		
	    return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		// Cleared so the listeners can tell the helper is gone.
		mHelper = null;
	}
	
	
	
	/**
	 * Keeps the purchase's signature and JSON for sendHttp and posts at once.
	 */
	static void verifyPurchase(Purchase inPurchase) {

		mPurchase = inPurchase;
		mSignature = mPurchase.getSignature();
		mOriginalJson = mPurchase.getOriginalJson();
		
		sendHttp();
	}

	//存储KEY
	static String GetStringForKey( ){
		// Scans slots GoogleChongzhi1 to 4 and returns the first one with no GoogleId. If all four
		// are taken it returns the bare base name, which the other slot loops do not scan.
		String key=GoogleChongzhi;
		for(int x = 1; x < 5; x++){
			  String temp = GoogleChongzhi + x;
			  String GoogleId = mActivity.getSharedPreferences(temp, mActivity.MODE_PRIVATE).getString("GoogleId","");		
		       if(GoogleId == ""){
		    	   key = GoogleChongzhi + x;
		    	   break;
		       }
		}

		return key;
	 }
	
	 /**
	  * Called with a confirmed order id. It stops resending, clears the slot holding that id and
	  * resets the stored resend counter.
	  */
	 public static void restGuestUsername(String id ) {
		 sendErrMassage("充值成功回来了" + id);
		 mTimeOpen = false;
		 		 
		 //清除订单
		 System.out.println("---清空订单缓存---");
		 // If no slot matches the id, slot 1 is cleared.
		 String key = GoogleChongzhi + 1; //默认显示
		 mTimenum = 0;
		 mLoginTimer.cancel();
		 
		 for(int x = 1; x < 5; x++){

			  String temp = GoogleChongzhi + x;
			  String GoogleId = mActivity.getSharedPreferences(temp, mActivity.MODE_PRIVATE).getString("GoogleId","");
			  
			  if(GoogleId.equals(id)){
				  System.out.println("---相同订单清空---");
				  key = GoogleChongzhi + x;
				  break;
			  }
		}
		
 
		SharedPreferences  sharedPre=mActivity.getSharedPreferences(key, mActivity.MODE_PRIVATE);
	 	SharedPreferences.Editor editor=sharedPre.edit();

 		editor.clear();
 		editor.commit();

		//清空重发次数
	    System.out.println("---清空重发次数---");
	    // Clearing this store makes getAndChongZhitime return its default of 1 again.
	    SharedPreferences  TimesharedPre=mActivity.getSharedPreferences(Google_andchongzhi_time, mActivity.MODE_PRIVATE);
	 	SharedPreferences.Editor Timeeditor=TimesharedPre.edit();
	 	Timeeditor.clear();
	 	Timeeditor.commit();
	 	
	 	sendErrMassage("清除相关的缓存");
	 }
	 
	 
	 /**
	  * Returns true when any of the four slots stores this receipt as its GoogleId.
	  */
	 static boolean GetStringRechargeSuccess(String receipt){
		 boolean bReceipt = false;	
		 for(int x = 1; x < 5; x++){
			  String temp = GoogleChongzhi + x;
			  String GoogleId = mActivity.getSharedPreferences(temp, mActivity.MODE_PRIVATE).getString("GoogleId","");
			  
			  if(receipt == GoogleId){
			    bReceipt = true;  
			    break;
			  }
		}

		return bReceipt;
	 }
	
	 /**
	  * Runs on each timer tick. Ticks 1 to 5 resend all saved slots while mTimeOpen is true, and
	  * tick 6 resets the count and cancels the timer.
	  */
	 static void jishusendHttp(){
		 
		 mTimenum ++;
		 
		 System.out.println("---计时器开始计数---" + mTimenum);
		 if (mTimenum <= 5 && mTimeOpen){

			 AgainsendHttp("buchuang");
		 }
		 else{
			 
			 mTimenum = 0;
			 mLoginTimer.cancel();
		 }
		
	 }
	 
	//重新发送 没有失败的就一直重试
	 static String GoogleChongzhi     = "GoogleChongzhi";
	 static String Google_andchongzhi_time ="andchong_zhi";
	 /**
	  * Posts every non-empty slot. The timer passes "buchuang", so each slot's stored URL is used.
	  */
	 static void AgainsendHttp(String http){
		 
		 System.out.println("---重新发送订单---");
		 System.out.println("---传入m_HTTP---" + http);
		 
		 for(int x = 1; x < 5; x++){

  			  String temp = GoogleChongzhi + x;
  			  
   			  SharedPreferences  sharedPre=mActivity.getSharedPreferences(temp, mActivity.MODE_PRIVATE);
	 		  String GoogleId = sharedPre.getString("GoogleId","");
			  System.out.println("---已存储的订单号---"  + GoogleId);
			  if(GoogleId != ""){
			  
			  	 String m_PlayerID = sharedPre.getString("mPlayerID","");
			  	 String m_ProductID = sharedPre.getString("mProductID","");
			  
			  	String m_HTTP = sharedPre.getString("mHTTP","");
			  	
			  	
			  	// Any other http value is a format string filled with the stored counter. With
			  	// "u%d" and counter 1 the URL becomes "u1" and 2 is stored. The counter rises once
			  	// per non-empty slot.
			  	if(http != "buchuang"){
			  		
			  		
			  		SharedPreferences  TimesharedPre=mActivity.getSharedPreferences(Google_andchongzhi_time, mActivity.MODE_PRIVATE);
			  		int mtime = TimesharedPre.getInt("mtime", 1);
			  		
				  	http = String.format(http, mtime);
				  	mtime++;
				  	
				  	System.out.println("---变化后传入m_HTTP---"  +http);
				    System.out.println("---次数---"  +mtime);
			  		 

				  	SharedPreferences.Editor Timeeditor=TimesharedPre.edit();
				  	Timeeditor.putInt("mtime",mtime);
				  	Timeeditor.commit();
			  		
			  		
			  		m_HTTP = http;	
			  	}
			  	
			  	
			  	String m_Signature = sharedPre.getString("mSignature","");
			  	String m_OriginalJson = sharedPre.getString("mOriginalJson","");
			  	int m_Shopid = sharedPre.getInt("mShopid", 0);
			  	
			  	// Same summary as sendHttp, built from the slot's values, so 3, p42 and skuA
			  	// encrypt "3,p42,skuA".
			  	String temp1 = m_Shopid + "," + m_PlayerID + "," + m_ProductID;
			  	String orderStr = RSA(temp1);
			  	
			  	AsynHttpPost hp = new AsynHttpPost();
			  	hp.execute(m_HTTP, orderStr, m_OriginalJson, m_Signature);
		  	    
			  }
		}
		 
	 }
	 
	 //是否有未发完的订单
	 public static boolean getGoogleChongzhiEmpty(){
		 // Returns true as soon as any of the four slots holds an order id; false means all of
		 // them are empty.
		 boolean bReceipt = false;	
		 for(int x = 1; x < 5; x++){
			  String temp = GoogleChongzhi + x;
			  String GoogleId = mActivity.getSharedPreferences(temp, mActivity.MODE_PRIVATE).getString("GoogleId","");			  
			  if("" != GoogleId){
			    bReceipt = true;  
			    break;
			  }
		}

		return bReceipt;
	 }
	 
	 
	 //获取本地存储的次数
	 public static int getAndChongZhitime(){
		 // Returns the resend counter, or 1 if it was never written or has been cleared.
		 SharedPreferences  TimesharedPre=mActivity.getSharedPreferences(Google_andchongzhi_time, mActivity.MODE_PRIVATE);
		 int mtime = TimesharedPre.getInt("mtime", 1);
		 System.out.println("---获取次数---"  + mtime);
		 return mtime;
	 }

	 /**
	  * Encrypts "shopid,player,product" from the shared fields and posts it with the original JSON
	  * and signature to mHTTP.
	  */
	 static void sendHttp() {

		 	String temp = mShopid + "," + mPlayerID + "," + mProductID;
		 	String orderStr = RSA(temp);
		 	
	    	AsynHttpPost hp = new AsynHttpPost();
	    	hp.execute(mHTTP, orderStr, mOriginalJson, mSignature);
	    	System.out.println("开始发往服务端2");
	 }
	 
	 static void sendErrMassage(String message) {
		 runnativeSendErrMassage(message);
	 }

	
	static String getProductID(){
		return mProductID;
	}
	
	static int getShopID(){
		return mShopid;
	}
	
	static String getGoogleOrderId(){
		 return mGoogleOrderId;
	}
	
	static String getPurchaseToken(){
		return mToken;
	}
   
	/**
	 * Decodes RSA_KEY as an X.509 public key, encrypts the string's default-charset bytes with
	 * PKCS#1 v1.5 padding and Base64-encodes the result. Any exception, including input too long
	 * for the key, yields an empty string.
	 */
	static String RSA(String str) {
		String ret = "";
		try {
			//获取公钥
			String pubKey = RSA_KEY;
			byte[] keyByte = Base64.decode(pubKey);
			X509EncodedKeySpec x509ek = new X509EncodedKeySpec(keyByte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(x509ek);
			//RSA加密
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
			cipher.init(Cipher.ENCRYPT_MODE, publicKey); 
			byte[] sbt = str.getBytes(); 
			byte[] epByte = cipher.doFinal(sbt); 
			String epStr =  Base64.encode(epByte);
			ret = epStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//function for Cocos2dx
	private static native void nativeRechargeSuccess();
	/**
	 * The native callback is queued to run on the GL thread rather than the calling thread.
	 */
	public static void runnativeRechargeSuccess(){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeRechargeSuccess();
			}
		});
	}
	
	
	private static native void nativeSendErrMassage(String message);
	public static void runnativeSendErrMassage(final String message){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeSendErrMassage(message);
			}
		});
	}
	
	
	
	private static native void nativeRechargeFailed(String errorStr);	
	public static void runnnativeRechargeFailed(final String errorStr){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeRechargeFailed(errorStr);
			}
		});
	}
	
	private static native void nativeRechargePrice(String productId, String price, String symbol);

	/**
	 * Counts timer ticks across purchases; only reaching the limit or restGuestUsername resets it.
	 */
	private static int mTimenum = 0;
	public static boolean mTimeOpen = false;
	/**
	 * The initial Timer is only cancelled; each purchase replaces it with a new daemon Timer.
	 */
	static Timer mLoginTimer = new Timer();

}
