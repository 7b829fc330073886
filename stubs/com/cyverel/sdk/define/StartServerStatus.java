/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: how the start
 * server lookup ended.
 */
package com.cyverel.sdk.define;

public enum StartServerStatus {
	RequestSuccess, RequestTimeout
}
