/*
 * Drives LoginActivity through its login button, its Sina Weibo button and its forgotten-password
 * menu, then checks the screen's reaction (toasts, started activities, finishing) and what
 * TokenUtils and the test server keep afterwards. Each test makes its own server account with a
 * unique name, so tests do not depend on each other. The social account set on ShareSDK is cleared
 * after every test, so the next click on the Weibo button cancels again.
 */
package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.LoginActivity;
import com.renvavo.zhima.ui.activity.PhoneBindActivity;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.personal.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** LoginActivity: password login, social login through the ShareSDK stand-in, forgotten password. */
public class LoginTest extends AccountTestBase {

	/**
	 * Runs after each test, so a later test that clicks the Weibo button sees the cancelled case
	 * again, as the first half of the social test expects.
	 */
	@After
	public void noSocialAccount() {
		ShareSDK.setAccount(SinaWeibo.NAME, null, null, null, null, null);
	}

	/**
	 * Also used by RegisterTest and SettingsTest: it builds a fresh screen, fills both fields and
	 * clicks, but returns without waiting, so callers wait for the toast themselves.
	 */
	static LoginActivity login(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_name)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(password);
		click(a, R.id.login_btn);
		return a;
	}

	@Test
	public void passwordLoginKeepsServerUser() {
		String name = unique("l") + "@example.com";
		JSONObject u = serverAccount(name, "secret1", newPhone());
		LoginActivity a = login(name, "secret1");
		toast("登录成功！");
		// The local rid must be the one the server holds for this account, which shows the login
		// replaced the empty user stored before the test.
		assertEquals(u.getString("rid"), TokenUtils.getUser().getRid());
		assertEquals(TokenUtils.FLAG_LOGINED, TokenUtils.getLoginStatus());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongPasswordShowsFailure() {
		String name = unique("l") + "@example.com";
		serverAccount(name, "secret1", newPhone());
		login(name, "secret2");
		toast("用户名或密码不正确");
		// A refused password leaves the status unlogged, so nothing from the failed answer was
		// stored.
		assertEquals(TokenUtils.FLAG_UNLOGINED, TokenUtils.getLoginStatus());
	}

	@Test
	public void socialLoginCancelsByDefaultThenSignsInAndAsksProfileAndPhone() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.btn_login_sina);
		toast("取消授权");
		String suid = unique("weibo");
		ShareSDK.setAccount(SinaWeibo.NAME, suid, "tok", "微博用户", "", new HashMap<String, Object>());
		click(a, R.id.btn_login_sina);
		// The two screens may start in either order, so their class names are compared as sorted
		// sets.
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(PhoneBindActivity.class.getName(),
				ProfileActivity.class.getName())), startedNames(a, 2));
		// The server maps "platform|social uid" to the user id it created for that social account.
		String uid = server.state.socials.get(SinaWeibo.NAME + "|" + suid);
		assertEquals(uid, TokenUtils.getUser().getUserId());
		// A user known only through a social account counts as unactivated, not logged in.
		assertEquals(TokenUtils.FLAG_UNACTIVATED, TokenUtils.getLoginStatus());
	}

	@Test
	public void forgotPasswordOpensMailPage() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.btn_foget_pass);
		PopupWindow w = shadowOf(AppContext.getInstance()).getLatestPopupWindow();
		// On this popup the second button opens the mail page; the first one leads to the phone
		// reset screen that RegisterTest uses.
		w.getContentView().findViewById(R.id.bomenu_button2).performClick();
		Intent i = started(a);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Constants.OPEN_URL + "web/foget_pass.do", i.getStringExtra("url"));
		// open also checks the WebView got the intent's url with the app's headers before fetching
		// the page.
		assertTrue(WebPagesTest.open(i).contains("找回密码"));
	}
}
