/*
 * Drives ProfileActivity against the test server and checks that edits to nickname, baby sex, baby
 * birthday, signature and avatar reach the server's record of the user and show again when the
 * screen is reopened. Each test makes a user, logs in as that user and then opens the screen
 * through open(). The other two tests cover refusals: an expired session leads to the login
 * screen, and a blank nickname is stopped on the screen, and both leave the server's nickname
 * unchanged.
 */
package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.LoginActivity;
import com.renvavo.zhima.ui.activity.personal.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: nickname, baby sex and birthday, signature and avatar, saved to the server. */
public class ProfileTest extends ServerTestBase {

	/**
	 * Starts the screen through UIHelper on a host activity, then builds ProfileActivity with the
	 * intent started(host) gives back, so it gets the same extras a real launch would.
	 */
	private ProfileActivity open() {
		Activity host = host();
		UIHelper.startProfileActivity(host);
		return Robolectric.buildActivity(ProfileActivity.class, started(host)).setup().get();
	}

	@Test
	public void profileEditsAndAvatarAreSavedAndSeenOnReopening() {
		grantPermissions();
		final JSONObject me = newUser(server, "旧昵称");
		loginAs(server, me);
		final ProfileActivity a = open();

		a.findViewById(R.id.profile_avatar).performClick();
		// Clicking the avatar first asks for a picture with ACTION_PICK, and the picked content
		// URI then leads to the crop action checked next.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 20 by 20 bitmap under "data". The upload finishes later, so
		// the test polls until the local user's avatar is not empty and keeps that value to
		// compare with the server record.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		waitFor("the uploaded avatar", () -> !TokenUtils.getUser().getAvatar().isEmpty());
		final String avatar = TokenUtils.getUser().getAvatar();

		((EditText) a.findViewById(R.id.reg_nick)).setText("豆豆妈");
		((Spinner) a.findViewById(R.id.reg_baby_sex)).setSelection(1);
		a.findViewById(R.id.reg_baby_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May, and the field then shows
		// "2023-5-6" without padding, the same form the server is expected to store.
		picker.updateDate(2023, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView birth = a.findViewById(R.id.reg_baby_birth);
		waitFor("the picked birthday", () -> "2023-5-6".equals(birth.getText().toString()));
		((EditText) a.findViewById(R.id.profile_intro)).setText("喜欢带娃爬山");
		a.findViewById(R.id.reg_complete).performClick();
		waitFor("the profile saved", () -> a.isFinishing());

		// me is the server's own user record, which the server changes from its threads, so reads
		// lock server.state and see what the save wrote.
		synchronized (server.state) {
			assertEquals("豆豆妈", me.getString("nickname"));
			assertEquals(1, me.getIntValue("babySex"));
			assertEquals("2023-5-6", me.getString("babyBirthday"));
			assertEquals("喜欢带娃爬山", me.getString("signature"));
			assertEquals(avatar, me.getString("avatar"));
		}
		// A fresh ProfileActivity fills its fields from the saved user; spinner position 1 matches
		// the stored babySex 1.
		ProfileActivity again = open();
		assertEquals("豆豆妈", ((TextView) again.findViewById(R.id.reg_nick)).getText().toString());
		assertEquals("2023-5-6", ((TextView) again.findViewById(R.id.reg_baby_birth)).getText().toString());
		assertEquals("喜欢带娃爬山", ((TextView) again.findViewById(R.id.profile_intro)).getText().toString());
		assertEquals(1, ((Spinner) again.findViewById(R.id.reg_baby_sex)).getSelectedItemPosition());
	}

	@Test
	public void expiredSessionOpensLoginInsteadOfSaving() {
		JSONObject me = newUser(server, "过期的人");
		loginAs(server, me);
		synchronized (server.state) {
			// Dropping the user's rid on the server ends the session there while the app still
			// holds its login, so the next save is answered as expired.
			server.state.dropRid(rid(me));
		}
		ProfileActivity a = open();
		((EditText) a.findViewById(R.id.reg_nick)).setText("新名字");
		a.findViewById(R.id.reg_complete).performClick();
		Intent login = nextStarted(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("您的登录已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(TokenUtils.isLogined());
		synchronized (server.state) {
			assertEquals("过期的人", me.getString("nickname"));
		}
	}

	@Test
	public void emptyNicknameIsRefused() {
		JSONObject me = newUser(server, "原来的");
		loginAs(server, me);
		ProfileActivity a = open();
		((EditText) a.findViewById(R.id.reg_nick)).setText("  ");
		a.findViewById(R.id.reg_complete).performClick();
		assertEquals("昵称不能为空或全为空格哟", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		synchronized (server.state) {
			assertEquals("原来的", me.getString("nickname"));
		}
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}
}
