/*
 * Stand-in for part of the CyveRel sign-in SDK, which is not rebuilt here: looks up a
 * resource id by name in an R class.
 */
package com.cyverel.sdk.util;

import android.content.Context;

public class Resource {
	public static int getResId(String name, Context context, Class<?> rClass) {
		try {
			return rClass.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			return 0;
		}
	}
}
