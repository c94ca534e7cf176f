package com.renvavo.zhima.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.ui.activity.ImageSelectorActivity;
import com.renvavo.zhima.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The web tabs' picture handlers: pick a picture on the device and upload it to the server. */
public class WebMediaTest extends ServerTestBase {

	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, 4 };

	/** Plays the user in ImageSelectorActivity started by the tab: picks file, or cancels when it is null. */
	private static void pick(MainActivity a, File file) {
		ShadowActivity.IntentForResult selector = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
		ImageSelectorActivity s = Robolectric.buildActivity(ImageSelectorActivity.class, selector.intent).setup().get();
		Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
		shadowOf(s).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				file == null ? null : new Intent().setData(Uri.fromFile(file)));
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(selector.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private static File pictureOnDevice() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, "p" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(PICTURE);
		out.close();
		return f;
	}

	@Test
	public void avatarAndPageUploadSendThePickedPictureToTheServer() throws Exception {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		String login = Bridge.newUserLogin(server, "Pic");
		Bridge.call(wv, "login", login);

		String id = Bridge.call(wv, "getAvatar", "");
		pick(a, pictureOnDevice());
		JSONObject reply = JSON.parseObject(Bridge.awaitReply(wv, id));
		assertEquals("0", reply.getString("code"));
		String url = reply.getJSONObject("val").getString("imageurl");
		String uid = JSON.parseObject(login).getJSONObject("val").getString("userId");
		assertEquals(url, server.state.byId(uid).getString("avatar"));
		assertArrayEquals(PICTURE, (byte[]) server.state.uploads.get(url.substring(url.indexOf("upimg/") + 6))[1]);

		id = Bridge.call(wv, "uploadImg", "{\"kind\":\"report\"}");
		pick(a, pictureOnDevice());
		url = JSON.parseObject(Bridge.awaitReply(wv, id)).getJSONObject("val").getString("imageurl");
		assertTrue(url, url.startsWith(server.root + "upimg/"));
	}

	@Test
	public void cancelledPickAnswersTheError() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		String id = Bridge.call(wv, "getImage", "");
		pick(a, null);
		assertEquals("1", JSON.parseObject(Bridge.awaitReply(wv, id)).getString("code"));
	}
}
