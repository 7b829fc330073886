/*
 * Stand-in for IDownloaderService of Google's APK-expansion Downloader Library, which no registry
 * serves: what a client asks of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
