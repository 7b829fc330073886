/*
 * The launcher. The engine's activity is not rebuilt here: this one sets up in-app billing, opens
 * the expansion-file screen and hands activity results and its end to GoogleInApp.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.downloader.AppDownloaderActivity;
import org.cocos2dx.lib.GoogleInApp;

public class AppActivity extends Activity {
	private static final int RC_DOWNLOADER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleInApp.startSetup(this);
		startActivityForResult(new Intent(this, AppDownloaderActivity.class), RC_DOWNLOADER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GoogleInApp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		GoogleInApp.onDestroy();
		super.onDestroy();
	}
}
