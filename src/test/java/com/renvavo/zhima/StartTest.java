/*
 * Tests the app's start sequence through WebWelcomeActivity and WebGuideActivity against the
 * server that ServerTestBase starts for the class. Each welcome test grants permissions, builds
 * the screen, then waits with nextStarted or waitFor, because the screen's requests answer on
 * other threads. The stored LASTVERSIONNAME picks the next screen: without it the guide opens, and
 * set to the current version name the main screen opens. The forced-update test edits the server's
 * shared version record and restores it in finally, so later tests in the class see the usual
 * version.
 */
package com.renvavo.zhima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.WebGuideActivity;
import com.renvavo.zhima.ui.activity.WebWelcomeActivity;
import com.renvavo.zhima.ui.widget.FlingViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** The start: WebWelcomeActivity checks the version, fetches the web address and opens the guide or the main screen. */
public class StartTest extends ServerTestBase {

	/**
	 * Runs create, start and resume through setup(); callers wait for whatever the screen does
	 * next.
	 */
	private WebWelcomeActivity startWelcome() {
		grantPermissions();
		return Robolectric.buildActivity(WebWelcomeActivity.class).setup().get();
	}

	private static String versionName() {
		return CommonUtils.getAppVersionName(AppContext.getInstance());
	}

	@Test
	public void firstRunChecksVersionKeepsWebAddressAndOpensGuide() {
		WebWelcomeActivity a = startWelcome();
		Intent next = nextStarted(a);
		assertEquals(WebGuideActivity.class.getName(), next.getComponent().getClassName());
		// The kept web address must be exactly the server root followed by h5/.
		assertEquals(server.root + "h5/", AppContext.getInstance().getProperty("web_d_url_"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterRunOpensMainScreen() {
		// Marks the app as already run on this version, which should skip the guide.
		AppContext.getInstance().setProperty("LASTVERSIONNAME", versionName());
		WebWelcomeActivity a = startWelcome();
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void forcedUpdateShowsUpdateDialogInsteadOfGoingOn() {
		// Edits to this record change what the server answers for the rest of the class, so the
		// two force values are saved before they are overwritten.
		JSONObject version = server.state.seedObj("version");
		Object oldForce = version.get("forceUpdateVer");
		Object oldCode = version.get("forceUpdateCode");
		version.put("latestVer", "9.0.0");
		version.put("latestCode", 90);
		version.put("forceUpdateVer", "9.0.0");
		version.put("forceUpdateCode", 90);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			final WebWelcomeActivity a = startWelcome();
			waitFor("the update dialog", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
				}
			});
			// While the dialog shows, no screen has been started and no web address stored, so a
			// forced update halts the start.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertNull(AppContext.getInstance().getProperty("web_d_url_"));
		} finally {
			// latestVer and latestCode were not saved, so they are reset to the app's version name
			// and 10.
			version.put("latestVer", versionName());
			version.put("latestCode", 10);
			version.put("forceUpdateVer", oldForce);
			version.put("forceUpdateCode", oldCode);
		}
	}

	@Test
	public void noNetworkShowsSettingDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the dialog already shows when setup returns, so it is checked
		// without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebWelcomeActivity a = startWelcome();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertEquals("无网络连接，请设置", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void guideTapOnThirdImageOpensMainAndRecordsVersion() {
		WebGuideActivity g = Robolectric.buildActivity(WebGuideActivity.class).setup().get();
		FlingViewPager pager = (FlingViewPager) g.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Child order need not match page order, so the last child is only a default; the loop
		// takes the image that has a click listener.
		View image = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.guide_image);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i).findViewById(R.id.guide_image);
			if (c.hasOnClickListeners()) {
				image = c;
			}
		}
		image.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals(versionName(), AppContext.getInstance().getProperty("LASTVERSIONNAME"));
	}
}
