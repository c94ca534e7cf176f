package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.GuideActivity;
import com.renvavo.zhima.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The native start: WelcomeActivity registers or logs in, loads the cities and opens the guide or the main screen. */
public class WelcomeTest extends AccountTestBase {

	@Test
	public void firstLaunchRegistersLoadsCitiesAndOpensGuide() {
		grantPermissions();
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = started(a);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		String uid = TokenUtils.getUser().getUserId();
		assertNotNull(server.state.byId(uid));
		AppContext app = AppContext.getInstance();
		assertTrue(app.getPrivatePreference().getString("USER_VOUCHER", "").contains("price"));
		assertEquals(server.state.seed.getString("showValid"), app.getPublicPreference().getString("APP_SHOWVALID", null));
	}
}
