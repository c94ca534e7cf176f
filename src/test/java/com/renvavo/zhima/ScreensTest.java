package com.renvavo.zhima;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every Activity the manifest declares can be created and shown with the intent its starter gives (ScreenStarters),
 * logged in, against the stand-in server; one that has no starter gets a plain intent.
 */
public class ScreensTest extends ServerTestBase {

	/** What the screens' other threads (request queue, loaders) threw. */
	private static final List<Throwable> backgroundFailures = Collections.synchronizedList(new ArrayList<Throwable>());

	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		grantPermissions();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				backgroundFailures.add(e);
			}
		});
		// Read before the starters' host is built: Robolectric adds every activity it builds to the package.
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		ScreenStarters.login();
		ScreenStarters starters = new ScreenStarters();
		starters.startAll();
		List<String> failures = new ArrayList<String>(starters.failures);
		for (ActivityInfo info : declared) {
			Map<String, Intent> started = starters.intents.remove(info.name);
			if (started == null) {
				started = Collections.singletonMap("plain intent",
						new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name));
			}
			for (Map.Entry<String, Intent> e : started.entrySet()) {
				String failure = open(info.name, e.getValue());
				if (failure != null) {
					failures.add(failure + " [" + e.getKey() + "]");
				}
			}
		}
		for (String undeclared : starters.intents.keySet()) {
			failures.add(undeclared + ": started but not declared in the manifest");
		}
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertTrue(failures.size() + " screens cannot open:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/** Creates and shows the screen, lets its first requests answer, then closes it; null when all went well. */
	@SuppressWarnings("unchecked")
	private static String open(String name, Intent intent) {
		String step = "setup";
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			step = "first replies";
			long end = System.currentTimeMillis() + 400;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			SystemClock.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			if (!backgroundFailures.isEmpty()) {
				throw backgroundFailures.remove(0);
			}
			step = "close";
			controller.pause().stop().destroy();
			return null;
		} catch (Throwable t) {
			return name.replace("com.renvavo.zhima.", "") + " (" + step + "): " + cause(t);
		}
	}

	private static String cause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		String where = "";
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getClassName().startsWith("com.renvavo.zhima")) {
				where = " at " + e.getClassName().replace("com.renvavo.zhima.", "") + "." + e.getMethodName() + ":" + e.getLineNumber();
				break;
			}
		}
		return t + where;
	}
}
