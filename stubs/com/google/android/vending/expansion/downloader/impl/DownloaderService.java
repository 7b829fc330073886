/*
 * Stand-in for DownloaderService of Google's APK-expansion Downloader Library, which no registry
 * serves. When started it sets its retry alarm and asks the licence server which files to
 * download; the licence server's stand-in refuses, so nothing downloads. Clients that hand it
 * their Messenger hear its state.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseServer;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
	private static final long RETRY_MS = 60 * 1000;
	private int mState = IDownloaderClient.STATE_IDLE;
	private final List<Messenger> mClients = new ArrayList<Messenger>();
	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mClients.add(msg.replyTo);
			sendState(msg.replyTo);
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + RETRY_MS, PendingIntent.getBroadcast(this, 0, alarm,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (!LicenseServer.isLicensed(getPackageName(), getPublicKey(), getSALT())) {
			mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
			for (Messenger client : mClients) {
				sendState(client);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	private void sendState(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
