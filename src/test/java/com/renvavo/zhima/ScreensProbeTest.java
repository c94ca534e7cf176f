package com.renvavo.zhima;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensProbeTest extends ServerTestBase {
	@Test
	public void probe() throws Exception {
		grantPermissions();
		ActivityInfo[] acts = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.renvavo.zhima", PackageManager.GET_ACTIVITIES).activities;
		StringBuilder sb = new StringBuilder();
		int bad = 0;
		for (ActivityInfo ai : acts) {
			try {
				Class<? extends Activity> c = Class.forName(ai.name).asSubclass(Activity.class);
				Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
			} catch (Throwable t) {
				bad++;
				Throwable r = t; while (r.getCause() != null) r = r.getCause();
				StackTraceElement at = null;
				for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.renvavo")) { at = e; break; }
				sb.append(ai.name.replace("com.renvavo.zhima.", "")).append(": ").append(r).append(" @ ").append(at).append('\n');
			}
		}
		System.out.println("PROBE " + bad + "/" + acts.length + "\n" + sb);
	}
}
