/*
 * Stand-in for DownloadProgressInfo of Google's APK-expansion Downloader Library, which no
 * registry serves: the figures of a download's progress.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining; // milliseconds
	public float mCurrentSpeed; // bytes per millisecond
}
