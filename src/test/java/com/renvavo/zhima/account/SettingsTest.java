/*
 * Covers the screens a logged-in user reaches from settings: phone binding, password change,
 * logout, share, cache, identify code, about, usage guide, feedback, and the city picker. Each
 * test that needs a user stores one as storeLogin does, with a server account made under a unique
 * e-mail name. It then drives the screen and checks the server state and the local user from
 * TokenUtils. The app answers in the background, so checks made after a click mostly wait with
 * waitTimed, which also runs the screens' delayed steps.
 */
package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.location.LocationUtil;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.ui.activity.AboutUsActivity;
import com.renvavo.zhima.ui.activity.CityActivity;
import com.renvavo.zhima.ui.activity.FeedbackActivity;
import com.renvavo.zhima.ui.activity.IdentifyCodeActivity;
import com.renvavo.zhima.ui.activity.PasswordActivity;
import com.renvavo.zhima.ui.activity.PhoneBindActivity;
import com.renvavo.zhima.ui.activity.SettingActivity;
import com.renvavo.zhima.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Phone binding, password change, the settings screen, about and feedback, and the city list. */
public class SettingsTest extends AccountTestBase {

	/**
	 * The phone may be null, so the binding tests start from a user whose phone is empty on the
	 * server.
	 */
	private static JSONObject loggedIn(String phone) {
		JSONObject u = serverAccount(unique("s") + "@example.com", "secret1", phone);
		storeLogin(u, "secret1");
		return u;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneBindKeepsPhoneOnServerAndLocally() {
		JSONObject u = loggedIn(null);
		PhoneBindActivity a = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
		String phone = newPhone();
		type(a, R.id.reg_loginname, phone);
		click(a, R.id.send);
		// Binding asks for codes of type "phone", so the server keeps them under "phone|phone".
		waitTimed("code sent", () -> server.state.smsCodes.containsKey(phone + "|phone"));
		type(a, R.id.code, server.state.smsCodes.get(phone + "|phone"));
		click(a, R.id.reg_next);
		// The screen closes itself once the bind answer arrives, so finishing marks success.
		waitTimed("bound", a::isFinishing);
		assertEquals(phone, u.getString("phoneNum"));
		assertEquals(phone, TokenUtils.getUser().getPhoneNum());
	}

	@Test
	public void phoneBindWithWrongCodeIsRefused() {
		JSONObject u = loggedIn(null);
		PhoneBindActivity a = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
		String phone = newPhone();
		type(a, R.id.reg_loginname, phone);
		click(a, R.id.send);
		waitTimed("code sent", () -> server.state.smsCodes.containsKey(phone + "|phone"));
		// Types a value that cannot match the kept code, choosing between two fixed values.
		type(a, R.id.code, server.state.smsCodes.get(phone + "|phone").equals("000000") ? "111111" : "000000");
		click(a, R.id.reg_next);
		toast("验证码不正确");
		assertEquals("验证码不正确", String.valueOf(((EditText) a.findViewById(R.id.code)).getError()));
		assertEquals("", u.getString("phoneNum"));
		// Locally the phone may be null or empty, so both count as unbound.
		assertTrue(TokenUtils.getUser().getPhoneNum() == null || TokenUtils.getUser().getPhoneNum().isEmpty());
	}

	/**
	 * The new password goes into both of the last two fields; this returns without waiting for the
	 * answer.
	 */
	private PasswordActivity changePassword(String old, String now) {
		PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(a, R.id.password0, old);
		type(a, R.id.password1, now);
		type(a, R.id.password2, now);
		click(a, R.id.pass_submit);
		return a;
	}

	@Test
	public void passwordChangeThenLoginWithNewOne() {
		JSONObject u = loggedIn(newPhone());
		PasswordActivity a = changePassword("secret1", "secret2");
		toast("密码修改成功");
		assertTrue(a.isFinishing());
		// The local password is also kept as MD5, in the same form storeLogin writes.
		assertEquals(SecurityUtil.getMD5("secret2"), TokenUtils.getUser().getPassword());
		TokenUtils.logoutUser();
		LoginTest.login(u.getString("loginName"), "secret2");
		toast("登录成功！");
	}

	@Test
	public void wrongOldPasswordFailsAndOldOneStillLogsIn() {
		JSONObject u = loggedIn(newPhone());
		changePassword("nottheone", "secret2");
		toast("输入密码错误，请重新输入");
		TokenUtils.logoutUser();
		// The old password still logs in, which shows the refused change left the server record as
		// it was.
		LoginTest.login(u.getString("loginName"), "secret1");
		toast("登录成功！");
	}

	@Test
	public void logoutClearsUserAndServerDropsRid() {
		JSONObject u = loggedIn(newPhone());
		String rid = u.getString("rid");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.btn_logout);
		// The status changes at once on the click, while the server drops the rid only after its
		// request, hence the wait below.
		assertEquals(TokenUtils.FLAG_UNLOGINED, TokenUtils.getLoginStatus());
		assertTrue(TokenUtils.getUser().isLogout());
		waitTimed("rid dropped", () -> server.state.byRid(rid) == null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareAppGoesThroughShareSdk() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.layou_share);
		Intent i = started(a);
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		// ShareSDK keeps a list of shares; counting it first lets the check pick out the entry
		// this click added, which is the last one.
		int before = ShareSDK.getShares().size();
		click(s, R.id.share_btn_sinaweibo);
		waitTimed("shared", () -> ShareSDK.getShares().size() > before);
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(SinaWeibo.NAME, shares.get(shares.size() - 1).platform);
	}

	@Test
	public void settingsItemsOpenTheirScreens() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.layou_cache);
		// Clearing the cache only shows a toast; it starts no screen, so started below sees the
		// identify-code intent next.
		toast("缓存清理成功！");
		click(a, R.id.identify_code);
		Intent code = started(a);
		assertEquals(IdentifyCodeActivity.class.getName(), code.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from the 0 the screen sends.
		assertEquals(0, code.getIntExtra("count", -1));
		click(a, R.id.layou_about);
		assertEquals(AboutUsActivity.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.layou_use_guide);
		Intent help = started(a);
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("使用指南", help.getStringExtra("title"));
	}

	@Test
	public void passwordItemOpensPasswordScreenButNotForSocialUser() {
		loggedIn(newPhone());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.layou_password);
		assertEquals(PasswordActivity.class.getName(), started(a).getComponent().getClassName());
		// The stored user becomes a social one, with no login name or password but a social uid
		// and platform; the same screen, clicked again, must read the stored user at click time.
		com.renvavo.zhima.bean.User social = TokenUtils.getUser();
		social.setLoginName(null);
		social.setPassword(null);
		social.setSocialUid(unique("qq"));
		social.setSocialPlatform("QZone");
		TokenUtils.saveUser(social);
		click(a, R.id.layou_password);
		toast("第三方登录暂不支持密码修改哦！");
		// The earlier PasswordActivity intent was already taken by started, so null here means the
		// second click started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void feedbackFromAboutIsKeptAndEmptyOneRefused() {
		JSONObject u = loggedIn(newPhone());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		click(about, R.id.about_us_feedback);
		Intent i = started(about);
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
		int before = server.state.feedback.size();
		click(f, R.id.fb_submit);
		// An empty submit only sets an error on the content field, so no feedback is sent for it.
		assertEquals("反馈内容必须填写！", String.valueOf(((EditText) f.findViewById(R.id.fb_content)).getError()));
		String text = unique("建议") + "：希望增加更多周末活动";
		type(f, R.id.fb_content, text);
		click(f, R.id.fb_submit);
		// First the server keeps the entry, then the screen closes on the reply; waitFor, unlike
		// waitTimed, does not move the looper's clock.
		waitTimed("feedback kept", () -> server.state.feedback.size() > before);
		waitFor("closed on the reply", f::isFinishing);
		JSONObject kept = server.state.feedback.get(server.state.feedback.size() - 1);
		assertEquals(text, kept.getString("content"));
		// The server ties the feedback to the id of the logged-in user.
		assertEquals(u.getString("userId"), kept.getString("uid"));
	}

	@Test
	public void cityListFromServerAndPickedCityReturned() {
		CityActivity a = Robolectric.buildActivity(CityActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The list fills in the background; header rows are left out of the count, so the wait
		// ends once at least one city row is listed.
		waitTimed("cities listed", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		int pos = -1;
		boolean hot = false;
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			// Rows may hold no item and are skipped; at least one name starting with "#" must be
			// listed.
			if (item != null && ((com.renvavo.zhima.bean.City) item).getName().startsWith("#")) {
				hot = true;
			}
			if (item != null && "杭州".equals(((com.renvavo.zhima.bean.City) item).getName())) {
				pos = p;
			}
		}
		assertTrue(hot);
		// Clicking the row picks the city; the screen then finishes and hands the city back in its
		// result intent.
		list.performItemClick(null, pos, pos);
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("杭州", LocationUtil.getCity(result));
	}
}
