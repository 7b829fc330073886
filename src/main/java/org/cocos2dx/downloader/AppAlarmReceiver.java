/*
 * Receives the download service's retry alarm and has the downloader start AppDownLoaderService
 * again, with a PendingIntent that reopens AppDownloaderActivity from its notification.
 */
package org.cocos2dx.downloader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Target of the download service's alarm. Each broadcast asks the downloader library to start the
 * service again if the download is still required.
 */
public class AppAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent notifierIntent = new Intent(context, AppDownloaderActivity.class);
		// NEW_TASK is needed because the start comes from a receiver, not an activity; CLEAR_TOP
		// reuses an open downloader screen instead of stacking another one.
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// With request code 0 and FLAG_UPDATE_CURRENT, every alarm refreshes the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
					AppDownLoaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppAlarmReceiver", "Cannot find own package!");
			e.printStackTrace();
		}
	}
}
