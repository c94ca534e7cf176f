package com.renvavo.zhima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.WebGuideActivity;
import com.renvavo.zhima.ui.activity.WebWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: WebWelcomeActivity checks the version, fetches the web address and opens the guide or the main screen. */
public class StartTest extends ServerTestBase {

	private WebWelcomeActivity startWelcome() {
		grantPermissions();
		ActivityController<WebWelcomeActivity> c = Robolectric.buildActivity(WebWelcomeActivity.class).setup();
		return c.get();
	}

	@Test
	public void firstRunChecksVersionKeepsWebAddressAndOpensGuide() {
		WebWelcomeActivity a = startWelcome();
		Intent next = nextStarted(a);
		assertEquals(WebGuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.root + "h5/", AppContext.getInstance().getProperty("web_d_url_"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterRunOpensMainScreen() {
		AppContext.getInstance().setProperty("LASTVERSIONNAME", CommonUtils.getAppVersionName(AppContext.getInstance()));
		WebWelcomeActivity a = startWelcome();
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
