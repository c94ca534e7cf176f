package com.renvavo.zhima.personal;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.TokenUtils;

import org.robolectric.Robolectric;

import stubserver.State;
import stubserver.StubServer;

/** Test users made on the stand-in server, and the device's logged-in user. */
final class Accounts {

	static final String PASSWORD_MD5 = State.md5("secret1");

	private Accounts() {
	}

	/** A new server user with a phone login (an activated account), not logged in on the device. */
	static JSONObject newUser(StubServer server, String nickname) {
		synchronized (server.state) {
			JSONObject u = server.state.newUser("test-device", "上海");
			String phone = String.format("139%08d", Long.parseLong(u.getString("userId")) % 100000000L);
			server.state.setLoginName(u, phone);
			server.state.setPhone(u, phone);
			u.put("_password", PASSWORD_MD5);
			u.put("nickname", nickname);
			server.state.ridOf(u);
			return u;
		}
	}

	/** Stores the server user as the device's logged-in user, as a login reply would. */
	static User loginAs(StubServer server, JSONObject u) {
		User user;
		synchronized (server.state) {
			user = JSON.toJavaObject(server.state.selfView(u), User.class);
		}
		user.setPassword(PASSWORD_MD5);
		TokenUtils.saveUser(user);
		return user;
	}

	/** A form POST to the server as another client would send it (for making test data). */
	static JSONObject call(StubServer server, String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				body.append(body.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.root + "api/" + path)
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			java.io.InputStream in = c.getInputStream();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			return JSON.parseObject(out.toString("UTF-8"));
		} catch (java.io.IOException e) {
			throw new AssertionError(path, e);
		}
	}

	static String rid(JSONObject u) {
		return u.getString("rid");
	}

	static String uid(JSONObject u) {
		return u.getString("userId");
	}

	/** A plain activity to call a UIHelper starter from. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The intent a UIHelper starter built on the host. */
	static Intent started(Activity host) {
		return org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
	}
}
