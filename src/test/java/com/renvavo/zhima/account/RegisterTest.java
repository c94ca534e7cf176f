/*
 * Exercises RegisterActivity as the login screen opens it, both for a new phone registration and
 * for a phone password reset, and also the e-mail form fragment on its own. Most tests start from
 * an anonymous user, the state a first launch leaves behind. They ask for an SMS code, read it
 * back from the server's map under "phone|type", and type it in. The asserts then check both the
 * screen and the server's user record, which the app changes in place.
 */
package com.renvavo.zhima.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.LoginActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.activity.RegisterActivity;
import com.renvavo.zhima.ui.fragment.RegEmailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** RegisterActivity: registering by phone (name check, SMS code), resetting a password by phone, and by e-mail. */
public class RegisterTest extends AccountTestBase {

	/** A first-launch user: registered anonymously, no login name. */
	private static JSONObject anonymous() {
		JSONObject u = anonymousOnServer();
		// A null password means no password is kept locally, as for a user who never set one.
		storeLogin(u, null);
		return u;
	}

	private static JSONObject anonymousOnServer() {
		// Creation holds the server state's lock, as the base class does when it builds accounts.
		synchronized (server.state) {
			return server.state.newUser("", "");
		}
	}

	/** The register screen as the login screen's buttons open it. */
	private static RegisterActivity register(boolean reset) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The intent the login screen started is reused, so RegisterActivity gets the same extras
		// it would get in the app.
		if (reset) {
			click(l, R.id.btn_foget_pass);
			PopupWindow w = shadowOf(AppContext.getInstance()).getLatestPopupWindow();
			w.getContentView().findViewById(R.id.bomenu_button1).performClick();
		} else {
			click(l, R.id.register_btn);
		}
		Intent i = started(l);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		// The form's views may appear after setup, so this waits until the login name field
		// exists.
		waitTimed("the form", () -> r.findViewById(R.id.reg_loginname) != null);
		return r;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the phone, asks for a code and returns the code the server keeps for it. */
	private static String sendCode(Activity a, String phone, String type) {
		type(a, R.id.reg_loginname, phone);
		click(a, R.id.send);
		// The key has the server's form, for example phone 13912345678 with type "vcode" gives
		// "13912345678|vcode".
		String key = phone + "|" + type;
		// Sending happens in the background, so the code is read only once the server has kept it.
		waitTimed("code sent", () -> server.state.smsCodes.containsKey(key));
		return server.state.smsCodes.get(key);
	}

	@Test
	public void phoneRegistrationThenLoginWithNewName() {
		JSONObject u = anonymous();
		String phone = newPhone();
		RegisterActivity r = register(false);
		String code = sendCode(r, phone, "vcode");
		type(r, R.id.code, code);
		type(r, R.id.reg_password, "newpass1");
		click(r, R.id.reg_complete);
		assertEquals(MainActivity.class.getName(), started(r).getComponent().getClassName());
		// The server record of the user who started anonymous now has the phone as its login name;
		// no new user was made.
		assertEquals(phone, u.getString("loginName"));
		assertEquals(TokenUtils.FLAG_LOGINED, TokenUtils.getLoginStatus());
		TokenUtils.logoutUser();
		// Logging in again by phone and the new password shows both reached the server.
		LoginTest.login(phone, "newpass1");
		toast("登录成功！");
	}

	@Test
	public void registrationAfterLogoutRegistersAgainFirst() {
		storeLogin(anonymousOnServer(), null);
		// After logout the stored user is marked logged out, so completing the form must end with
		// a local user matching the server user that now has the phone as its login name.
		TokenUtils.logoutUser();
		String phone = newPhone();
		RegisterActivity r = register(false);
		type(r, R.id.code, sendCode(r, phone, "vcode"));
		type(r, R.id.reg_password, "newpass1");
		click(r, R.id.reg_complete);
		assertEquals(MainActivity.class.getName(), started(r).getComponent().getClassName());
		JSONObject u = server.state.byLoginName(phone);
		assertEquals(u.getString("userId"), TokenUtils.getUser().getUserId());
		assertEquals(u.getString("rid"), TokenUtils.getUser().getRid());
	}

	@Test
	public void wrongCodeIsRefused() {
		JSONObject u = anonymous();
		String phone = newPhone();
		RegisterActivity r = register(false);
		String code = sendCode(r, phone, "vcode");
		// Picks a value that cannot be the kept code: if the code equals one fixed value, the
		// other is typed.
		type(r, R.id.code, code.equals("000000") ? "111111" : "000000");
		type(r, R.id.reg_password, "newpass1");
		click(r, R.id.reg_complete);
		EditText codeET = (EditText) r.findViewById(R.id.code);
		// The refusal appears as an error on the code field, not as a toast, and the login name
		// stays empty.
		waitTimed("code refused", () -> "验证码不正确".equals(String.valueOf(codeET.getError())));
		assertEquals("", u.getString("loginName"));
	}

	@Test
	public void takenPhoneIsNamedAndGetsNoCode() {
		anonymous();
		String phone = newPhone();
		// The phone is already the login name of another account, so the screen must flag it on
		// send and the server must keep no code for it.
		serverAccount(phone, "secret1", phone);
		RegisterActivity r = register(false);
		type(r, R.id.reg_loginname, phone);
		click(r, R.id.send);
		EditText name = (EditText) r.findViewById(R.id.reg_loginname);
		waitTimed("name taken", () -> "该手机号已注册过！".equals(String.valueOf(name.getError())));
		assertNull(server.state.smsCodes.get(phone + "|vcode"));
	}

	@Test
	public void resetPasswordByPhoneThenLoginWithIt() {
		String phone = newPhone();
		JSONObject u = serverAccount(phone, "oldpass1", phone);
		RegisterActivity r = register(true);
		// "rcode" is the code type the reset path asks for, unlike "vcode" for registration.
		String code = sendCode(r, phone, "rcode");
		type(r, R.id.code, code);
		type(r, R.id.reg_password, "newpass2");
		click(r, R.id.reg_complete);
		toast("密码已重置，请重新登录");
		assertTrue(r.isFinishing());
		// The server keeps the new password as MD5, the same form in which the app sends it.
		assertEquals(SecurityUtil.getMD5("newpass2"), u.getString("_password"));
		LoginTest.login(phone, "newpass2");
		toast("登录成功！");
	}

	@Test
	public void emailRegistration() {
		JSONObject u = anonymous();
		String mail = unique("m") + "@example.com";
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		RegEmailFragment f = new RegEmailFragment();
		// The e-mail fragment is put straight into the activity's content, skipping the screen's
		// own choice of form.
		r.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
		android.view.View v = f.getView();
		final boolean[] checked = new boolean[1];
		// The listener records whether a checkLoginName.do request has finished; |= keeps the flag
		// true once it has been seen.
		AppContext.getInstance().getRequestQueue().addRequestFinishedListener(
				(com.android.volley.RequestQueue.RequestFinishedListener<Object>) req ->
						checked[0] |= req.getUrl().contains("checkLoginName.do"));
		((EditText) v.findViewById(R.id.reg_loginname)).setText(mail);
		v.findViewById(R.id.reg_loginname).requestFocus();
		// Moving focus away from the name field is what the wait below counts on to start the name
		// check.
		v.findViewById(R.id.code).requestFocus();
		((EditText) v.findViewById(R.id.code)).setText("mailpass1");
		((EditText) v.findViewById(R.id.reg_password)).setText("mailpass1");
		// Waits for the check's answer before clicking, so the click does not race it.
		waitTimed("name checked", () -> checked[0]);
		v.findViewById(R.id.reg_complete).performClick();
		// The local login name changes only after both registration and the automatic login have
		// finished.
		waitTimed("registered and logged in", () -> mail.equals(TokenUtils.getUser().getLoginName()));
		assertEquals(mail, u.getString("loginName"));
		assertEquals(SecurityUtil.getMD5("mailpass1"), u.getString("_password"));
	}
}
