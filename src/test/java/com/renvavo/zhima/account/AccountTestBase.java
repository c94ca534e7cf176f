package com.renvavo.zhima.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvavo.zhima.ServerTestBase;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the account tests: waiting that also lets the screens' delayed steps run. */
public abstract class AccountTestBase extends ServerTestBase {

	/** Like waitFor, but moves the main looper's clock on, so postDelayed steps run as well. */
	protected static void waitTimed(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** The next activity the screen starts, waiting as waitTimed does. */
	protected static Intent started(final Activity a) {
		final Intent[] found = new Intent[1];
		waitTimed("an activity started by " + a.getClass().getSimpleName(), () -> {
			found[0] = shadowOf(a).getNextStartedActivity();
			return found[0] != null;
		});
		return found[0];
	}
}
