/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: a thread that
 * GETs a URL and hands the answer's text, or null when it fails, to the handler (what 0).
 */
package com.cyverel.sdk.thread;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SecretRequestThread extends Thread {
	private final String url;
	private final Handler handler;

	public SecretRequestThread(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		String text = null;
		try (InputStream in = new URL(url).openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.obtainMessage(0, text).sendToTarget();
	}
}
