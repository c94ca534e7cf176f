/*
 * Runs the app's native start: WelcomeActivity on first and later launches, the guide with its
 * baby info page, and the identify code and voucher screens. A first launch registers an anonymous
 * user on the server and stores what the server answered in the app's preferences and caches. A
 * later launch is simulated by storing a user and the current version name beforehand. The server
 * keeps its user records in place, so tests read the app's effects straight from them.
 */
package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.service.InitService;
import com.renvavo.zhima.ui.activity.GuideActivity;
import com.renvavo.zhima.ui.activity.IdentifyCodeActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.VoucherActivity;
import com.renvavo.zhima.ui.activity.WelcomeActivity;

import android.support.v4.view.ViewPager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The native start: WelcomeActivity, the guide with the baby info page, the identify code and voucher screens. */
public class WelcomeTest extends AccountTestBase {

	private WelcomeActivity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void firstLaunchRegistersLoadsCitiesAndOpensGuide() {
		WelcomeActivity a = welcome();
		Intent next = started(a);
		// With no stored user or version, the first launch opens the guide.
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		String uid = TokenUtils.getUser().getUserId();
		// The user id the launch stored locally must exist on the server, so the anonymous
		// registration really happened.
		assertNotNull(server.state.byId(uid));
		AppContext app = AppContext.getInstance();
		assertTrue(app.getPrivatePreference().getString("USER_VOUCHER", "").contains("price"));
		// The showValid value is kept later than the voucher, so it is waited for before being
		// compared with the server's seed.
		waitTimed("showValid kept", () -> app.getPublicPreference().contains("APP_SHOWVALID"));
		assertEquals(server.state.seed.getString("showValid"), app.getPublicPreference().getString("APP_SHOWVALID", null));
		assertNotNull(app.readObject("SYSTEM_UPDATE"));
		final Object[] cities = new Object[1];
		waitTimed("cities cached", () -> {
			// openObject hands the list to the callback, so this polls until the callback has
			// received a non-null list.
			new CacheHelper<List<String>>().openObject("CityList", list -> cities[0] = list);
			return cities[0] != null;
		});
		assertEquals(server.state.seedList("cities"), cities[0]);
	}

	@Test
	public void laterLaunchOfSocialUserLogsInBySocialAccount() {
		JSONObject u;
		String suid = unique("wx");
		synchronized (server.state) {
			u = server.state.newUser("", "");
			u.put("socialUid", suid);
			u.put("socialPlatform", "Wechat");
			// The server needs the "platform|social uid" mapping to find this user when the app
			// logs in by social account.
			server.state.socials.put("Wechat|" + suid, u.getString("userId"));
		}
		User stored = new User();
		stored.setUserId(u.getString("userId"));
		stored.setSocialUid(suid);
		stored.setSocialPlatform("Wechat");
		TokenUtils.saveUser(stored);
		AppContext.getInstance().getPublicPreference().edit()
				.putString("LASTVERSIONNAME", AppContext.getInstance().getAppVersionName()).commit();
		WelcomeActivity a = welcome();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		waitTimed("social login kept", () -> server.state.ridOf(u).equals(TokenUtils.getUser().getRid()));
		// A user known only through a social account stays unactivated after the login.
		assertEquals(TokenUtils.FLAG_UNACTIVATED, TokenUtils.getLoginStatus());
	}

	@Test
	public void laterLaunchLogsStoredUserInAndOpensMain() {
		String name = unique("w") + "@example.com";
		JSONObject u = serverAccount(name, "secret1", newPhone());
		User stored = storeLogin(u, "secret1");
		// The rid is cleared, so the rid checked below can only come from a login made at launch.
		stored.setRid(null);
		TokenUtils.saveUser(stored);
		AppContext.getInstance().getPublicPreference().edit()
				.putString("LASTVERSIONNAME", AppContext.getInstance().getAppVersionName()).commit();
		WelcomeActivity a = welcome();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		waitTimed("login kept", () -> server.state.ridOf(u).equals(TokenUtils.getUser().getRid()));
	}

	@Test
	public void failedVersionCheckStartsInitServiceAndGoesOn() {
		// With the server stopped, the version check fails; the screen must still start
		// InitService and go on to the guide.
		StubServer.stop();
		try {
			WelcomeActivity a = welcome();
			waitTimed("InitService started", () -> {
				Intent s = shadowOf(AppContext.getInstance()).getNextStartedService();
				return s != null && InitService.class.getName().equals(s.getComponent().getClassName());
			});
			assertEquals(GuideActivity.class.getName(), started(a).getComponent().getClassName());
		} finally {
			// The static server field is set again, so later tests talk to the restarted server.
			server = StubServer.start();
		}
	}

	private GuideActivity guideOnInfoPage() {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) g.findViewById(R.id.pager);
		// Page index 3 holds the info form; its views may appear later, hence the wait.
		pager.setCurrentItem(3, false);
		waitTimed("info page", () -> g.findViewById(R.id.sex_rg) != null);
		assertEquals(android.view.View.VISIBLE, g.findViewById(R.id.button).getVisibility());
		return g;
	}

	@Test
	public void guideSendsBabyInfoThenOpensIdentifyCode() {
		JSONObject u = registeredAnonymously();
		GuideActivity g = guideOnInfoPage();
		((RadioGroup) g.findViewById(R.id.sex_rg)).check(R.id.sex_male);
		((DatePicker) g.findViewById(R.id.birthdayPicker)).updateDate(2021, 4, 6);
		click(g, R.id.button);
		assertEquals(IdentifyCodeActivity.class.getName(), started(g).getComponent().getClassName());
		waitTimed("baby info kept", () -> "2021-5-6".equals(u.getString("babyBirthday")));
		// Checking the male button is kept as babySex 1.
		assertEquals(1, u.getIntValue("babySex"));
	}

	@Test
	public void guideWithoutCodeOpensMainAndVoucherWithItsPrice() {
		registeredAnonymously();
		// With APP_SHOWVALID set to "no", the guide skips the identify code screen and opens the
		// voucher screen, then main.
		AppContext.getInstance().getPublicPreference().edit().putString("APP_SHOWVALID", "no").commit();
		GuideActivity g = guideOnInfoPage();
		click(g, R.id.button);
		Intent v = started(g);
		assertEquals(VoucherActivity.class.getName(), v.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), started(g).getComponent().getClassName());
		VoucherActivity va = Robolectric.buildActivity(VoucherActivity.class, v).setup().get();
		// The expected amount is the sum of the prices of all seeded welcome vouchers, shown after
		// the yuan sign.
		int price = 0;
		for (Object o : server.state.seedList("welcomeVouchers")) {
			price += ((JSONObject) o).getIntValue("price");
		}
		assertEquals("￥" + price, ((TextView) va.findViewById(R.id.text_money)).getText().toString());
	}

	@Test
	public void identifyCodeShowsServerReasonForWrongCodeAndIgnoreGoesOn() {
		registeredAnonymously();
		IdentifyCodeActivity a = identifyCode();
		((TextView) a.findViewById(R.id.code_et)).setText("NOSUCH");
		click(a, R.id.submit_btn);
		toast("邀请码无效");
		// A refused code shows the server's reason and leaves the screen open.
		assertFalse(a.isFinishing());
		IdentifyCodeActivity b = identifyCode();
		click(b, R.id.ignore_btn);
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(MainActivity.class.getName(),
				VoucherActivity.class.getName())), startedNames(b, 2));
		assertTrue(b.isFinishing());
	}

	@Test
	public void identifyCodeOfAnotherUserIsAcceptedAndOpensVoucher() {
		JSONObject me = registeredAnonymously();
		String code = unique("C");
		synchronized (server.state) {
			// The invite code is mapped to "101|10001"; accepting it records an action keyed by
			// that value plus this user's id.
			server.state.grabInvites.put(code, "101|10001");
		}
		IdentifyCodeActivity a = identifyCode();
		((TextView) a.findViewById(R.id.code_et)).setText(code);
		click(a, R.id.submit_btn);
		assertEquals(VoucherActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(server.state.actions.containsKey("invite|101|10001|" + me.getString("userId")));
	}

	private IdentifyCodeActivity identifyCode() {
		GuideActivity host = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The start method builds the intent, which the screen under test is then built from.
		UIHelper.startIdentifyCodeActivity(host, 1);
		Intent i = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(IdentifyCodeActivity.class, i).setup().get();
	}

	/** The state after a first launch: an anonymous user with a voucher kept. */
	private JSONObject registeredAnonymously() {
		WelcomeActivity a = welcome();
		started(a);
		// APP_SHOWVALID is written after the first launch's requests have answered, so waiting for
		// it means the launch is done.
		waitTimed("city list answered", () -> AppContext.getInstance().getPublicPreference().contains("APP_SHOWVALID"));
		// Returns the server's record of the user the launch stored, which the tests then read for
		// changes.
		return server.state.byId(TokenUtils.getUser().getUserId());
	}
}
