/*
 * Robolectric sends GoogleInApp's static native methods to these @Implementation methods when a
 * test names this shadow in @Config, so results meant for the C++ side land in one shared list and
 * on stdout instead of in a native library.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the engine's C++ side: takes GoogleInApp's native calls, records and prints them. */
@Implements(GoogleInApp.class)
public class ShadowGoogleInApp {
	/**
	 * A thread-safe list, so appends from any thread don't race with the test reading it; it is
	 * static and never cleared here, so entries build up across tests in one JVM.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void record(String call) {
		calls.add(call);
		System.out.println("engine <- " + call);
	}

	@Implementation
	protected static void nativeRechargeSuccess() {
		record("nativeRechargeSuccess");
	}

	@Implementation
	protected static void nativeSendErrMassage(String message) {
		record("nativeSendErrMassage " + message);
	}

	@Implementation
	protected static void nativeRechargeFailed(String errorStr) {
		record("nativeRechargeFailed " + errorStr);
	}
}
