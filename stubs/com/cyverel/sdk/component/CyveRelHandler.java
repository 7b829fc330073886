/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: the Handler
 * that the SDK's caller hands in to hear its messages.
 */
package com.cyverel.sdk.component;

import android.os.Handler;

public class CyveRelHandler extends Handler {
}
