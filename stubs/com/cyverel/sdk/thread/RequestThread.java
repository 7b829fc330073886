/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: a thread that
 * GETs a sign-in URL and hands the answer's text to the SDK caller's handler.
 */
package com.cyverel.sdk.thread;

import com.cyverel.sdk.component.CyveRelHandler;

public class RequestThread extends SecretRequestThread {
	public RequestThread(String url, CyveRelHandler handler) {
		super(url, handler);
	}
}
