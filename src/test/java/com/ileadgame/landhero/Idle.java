package com.ileadgame.landhero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background threads work, until the condition holds (10 s at most). */
public class Idle {
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idleMain();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
