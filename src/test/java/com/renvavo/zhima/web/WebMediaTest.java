/*
 * Checks the bridge handlers that ask for a picture. Each call returns an id, Bridge.pick answers
 * the device picker, and the reply awaited by that id names the uploaded image URL. The first test
 * logs a new user in and checks the server state against the picked picture: the avatar of the
 * user or of the first child, and the stored upload bytes. The second test cancels the pick.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.ui.activity.MainActivity;

import org.junit.Test;

/** The web tabs' picture handlers: pick a picture on the device and upload it to the server. */
public class WebMediaTest extends ServerTestBase {

	@Test
	public void avatarAndPageUploadSendThePickedPictureToTheServer() throws Exception {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		// Logging in first lets the server tie each upload to uid.
		String login = Bridge.newUserLogin(server, "Pic");
		Bridge.call(wv, "login", login);

		String id = Bridge.call(wv, "getAvatar", "");
		Bridge.pick(a, Bridge.pictureOnDevice());
		JSONObject reply = JSON.parseObject(Bridge.awaitReply(wv, id));
		assertEquals("0", reply.getString("code"));
		String url = reply.getJSONObject("val").getString("imageurl");
		String uid = JSON.parseObject(login).getJSONObject("val").getString("userId");
		assertEquals(url, server.state.byId(uid).getString("avatar"));
		// The upload is looked up by the URL's tail after "upimg/", six characters; element 1 of
		// the stored entry holds the bytes that are compared with Bridge.PICTURE.
		assertArrayEquals(Bridge.PICTURE, (byte[]) server.state.uploads.get(url.substring(url.indexOf("upimg/") + 6))[1]);

		id = Bridge.call(wv, "getChildAvatar", "{\"cardNo\":\"110101201001011234\",\"cardType\":\"1\"}");
		Bridge.pick(a, Bridge.pictureOnDevice());
		url = JSON.parseObject(Bridge.awaitReply(wv, id)).getJSONObject("val").getString("imageurl");
		// The child-avatar call leaves the card number and the new avatar on the first entry of
		// the user's _children on the server.
		JSONObject child = server.state.byId(uid).getJSONArray("_children").getJSONObject(0);
		assertEquals("110101201001011234", child.getString("cardNo"));
		assertEquals(url, child.getString("avatar"));

		id = Bridge.call(wv, "uploadImg", "{\"kind\":\"report\"}");
		Bridge.pick(a, Bridge.pictureOnDevice());
		url = JSON.parseObject(Bridge.awaitReply(wv, id)).getJSONObject("val").getString("imageurl");
		assertTrue(url, url.startsWith(server.root + "upimg/"));
	}

	@Test
	public void cancelledPickAnswersTheError() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		String id = Bridge.call(wv, "getImage", "");
		// Passing null cancels the picker; the awaited reply then has code "1".
		Bridge.pick(a, null);
		assertEquals("1", JSON.parseObject(Bridge.awaitReply(wv, id)).getString("code"));
	}
}
