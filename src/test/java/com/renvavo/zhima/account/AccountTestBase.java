package com.renvavo.zhima.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the account tests: waiting that also lets the screens' delayed steps run. */
public abstract class AccountTestBase extends ServerTestBase {

	private static int seq;

	/** No user is stored at the start of a test (TokenUtils keeps the last one read in a static). */
	@Before
	public void noLocalUser() {
		grantPermissions();
		TokenUtils.saveUser(new User());
	}

	/** Requests still on their way are dropped, so no answer reaches the next test's screens. */
	@After
	public void dropPendingRequests() {
		com.android.volley.RequestQueue q = com.renvavo.zhima.AppContext.getInstance().getRequestQueue();
		q.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
		q.stop();
	}

	/** A name no other test uses. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000000 + (++seq);
	}

	/** A fresh 11-digit mobile number. */
	protected static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + (++seq)) % 100000000);
	}

	/** A server account with a login name and password (kept as MD5, as the app sends it). */
	protected static JSONObject serverAccount(String loginName, String password, String phone) {
		synchronized (server.state) {
			JSONObject u = server.state.newUser("", "");
			server.state.setLoginName(u, loginName);
			if (phone != null) {
				server.state.setPhone(u, phone);
			}
			u.put("_password", SecurityUtil.getMD5(password));
			return u;
		}
	}

	/** Stores the server user as the logged-in local user, as a login does. */
	protected static User storeLogin(JSONObject u, String password) {
		User user = new User();
		synchronized (server.state) {
			user.setUserId(u.getString("userId"));
			user.setRid(server.state.ridOf(u));
		}
		user.setLoginName(u.getString("loginName"));
		user.setPhoneNum(u.getString("phoneNum"));
		user.setNickname(u.getString("nickname"));
		user.setPassword(password == null ? null : SecurityUtil.getMD5(password));
		TokenUtils.saveUser(user);
		return user;
	}

	/** The class names of the next n activities the screen starts (in any order). */
	protected static java.util.Set<String> startedNames(Activity a, int n) {
		java.util.Set<String> names = new java.util.TreeSet<String>();
		for (int i = 0; i < n; i++) {
			names.add(started(a).getComponent().getClassName());
		}
		return names;
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until a toast with this text shows. */
	protected static void toast(final String text) {
		waitTimed("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Like waitFor, but moves the main looper's clock on, so postDelayed steps run as well. */
	protected static void waitTimed(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** The next activity the screen starts, waiting as waitTimed does. */
	protected static Intent started(final Activity a) {
		final Intent[] found = new Intent[1];
		waitTimed("an activity started by " + a.getClass().getSimpleName(), () -> {
			found[0] = shadowOf(a).getNextStartedActivity();
			return found[0] != null;
		});
		return found[0];
	}
}
