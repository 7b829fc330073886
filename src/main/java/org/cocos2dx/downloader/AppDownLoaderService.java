/*
 * Supplies the fixed values that the Google expansion-file DownloaderService base class asks its
 * subclass for: a public key, a salt byte array, and the class name of AppAlarmReceiver as its
 * alarm receiver.
 */
package org.cocos2dx.downloader;

import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

	public class AppDownLoaderService extends DownloaderService {  
		private static final String BASE64_PUBLIC_KEY ="YOUR_BASE64_PUBLIC_KEY";
		
		private static final byte[] SALT = new byte[] {
	     0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	    };

	    @Override
	    public String getPublicKey() {
	    	Log.d("getPublicKey", "getPublicKey = " + BASE64_PUBLIC_KEY);
	        return BASE64_PUBLIC_KEY;
	    }

	    @Override
	    public byte[] getSALT() {
	    	// Concatenating a byte array logs its type and identity hash, not its contents.
	    	Log.d("getSALT", "getSALT = " + SALT);
	        return SALT;
	    }

	    @Override
	    public String getAlarmReceiverClassName() {
	    	Log.d("getAlarmReceiverClassName", "getAlarmReceiverClassName");
	        return AppAlarmReceiver.class.getName();
	    }

}
