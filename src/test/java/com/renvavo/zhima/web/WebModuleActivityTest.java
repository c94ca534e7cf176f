/*
 * Exercises WebModuleActivity, which loads the web app from the web_d_url_ property and answers
 * bridge calls on one screen. start finishes screens left in the app-wide list, points the
 * property at the test server and builds the screen. The tests call handlers on its web view and
 * check the URL that was loaded, uploads for a user cached by the page, shares and Weixin sign-in
 * through ShareSDK, and the small handlers' replies and started intents.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.location.GaoDeMapActivity;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.webmodule.WebModuleActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/** The older single-screen shell of the web app, webmodule/WebModuleActivity, and its bridge handlers. */
public class WebModuleActivityTest extends ServerTestBase {

	@After
	public void resetStandIns() {
		// Sets the Wechat account back to all nulls after each test, so an account set in one test
		// does not carry into the next.
		ShareSDK.setAccount(Wechat.NAME, null, null, null, null, null);
	}

	private WebModuleActivity start() {
		grantPermissions();
		AppContext.mGlobalActivityManager.finishAll(); // screens an earlier test left in the app-wide list
		// The screen builds its start URL from this property, so it loads the test server's page.
		AppContext.getInstance().setProperty("web_d_url_", server.root + "h5/");
		// as UIHelper.startMainWebActivity builds it
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebModuleActivity.class);
		return Robolectric.buildActivity(WebModuleActivity.class, in).setup().get();
	}

	private static BridgeWebView1 view(WebModuleActivity a) {
		return (BridgeWebView1) a.findViewById(R.id.webViewContent);
	}

	@Test
	public void loadsTheWebAppAndUploadsThePickedPictureForTheCachedUser() throws Exception {
		WebModuleActivity a = start();
		BridgeWebView1 wv = view(a);
		// The loaded URL is the stored base with ?fromandroid=android added.
		assertEquals(server.root + "h5/?fromandroid=android", shadowOf(wv).getLastLoadedUrl());
		String id = Bridge.call(wv, "getImage", "");
		assertEquals("1", JSON.parseObject(Bridge.reply(wv, id)).getString("code")); // no user cached yet

		String login = Bridge.newUserLogin(server, "Old");
		// The login JSON is given to cache as it is, not to login; getImage then uploads for the
		// user it names.
		Bridge.call(wv, "cache", login);
		id = Bridge.call(wv, "getImage", "");
		Bridge.pick(a, Bridge.pictureOnDevice());
		String url = JSON.parseObject(Bridge.awaitReply(wv, id)).getJSONObject("val").getString("imageurl");
		String uid = JSON.parseObject(login).getJSONObject("val").getString("userId");
		assertEquals(url, server.state.byId(uid).getString("avatar"));
		assertArrayEquals(Bridge.PICTURE, (byte[]) server.state.uploads.get(url.substring(url.indexOf("upimg/") + 6))[1]);
	}

	@Test
	public void sharesToAPlatformAndAnswersThePage() {
		BridgeWebView1 wv = view(start());
		// ShareSDK keeps shares across tests, so the count taken before the call is the base and
		// the new share is the last one.
		int before = ShareSDK.getShares().size();
		String id = Bridge.call(wv, "shareToQQ", "{\"title\":\"标题\",\"msg\":\"内容\",\"imageurl\":\"\",\"url\":\"" + server.root + "h5/\"}");
		// The reply comes only after the share's listener completes, which is posted to the main
		// looper, hence awaitReply.
		assertEquals("{\"key\":\"1\"}", Bridge.awaitReply(wv, id));
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(before + 1, shares.size());
		ShareSDK.Share done = shares.get(shares.size() - 1);
		assertEquals(QQ.NAME, done.platform);
		assertEquals("标题", done.params.get("title"));
		assertEquals(server.root + "h5/", done.params.get("titleUrl"));
		// imageurl was sent empty, yet the share carries server.root + img/logo.png as its image.
		assertEquals(server.root + "img/logo.png", done.params.get("imageUrl"));
	}

	@Test
	public void weixinSignInThroughShareSdkCancelledThenCompleted() {
		BridgeWebView1 wv = view(start());
		// No Wechat account is set yet, so showUser cancels and the reply has code "1".
		JSONObject r = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doThirdPartAuthorize", "{\"key\":\"weixin\"}")));
		assertEquals("1", r.getString("code"));

		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("unionid", "un-9");
		// With an account set, sign-in completes: the reply takes userid, nickname and header
		// image from the account, unionId from the unionid in info, and adds platname and the app
		// version.
		ShareSDK.setAccount(Wechat.NAME, "open-9", "token-9", "老用户", server.root + "img/h9.png", info);
		JSONObject val = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doThirdPartAuthorize", "{\"key\":\"weixin\"}")))
				.getJSONObject("val");
		assertEquals("weixin", val.getString("platname"));
		assertEquals("un-9", val.getString("unionId"));
		assertEquals("open-9", val.getString("userid"));
		assertEquals("老用户", val.getString("nickname"));
		assertEquals(server.root + "img/h9.png", val.getString("headerimageurl"));
		assertEquals("1.0.0", val.getString("version"));
	}

	@Test
	public void smallHandlersStoreAnswerAndOpenScreens() throws Exception {
		WebModuleActivity a = start();
		BridgeWebView1 wv = view(a);
		Bridge.call(wv, "cache", "{\"key\":\"k\",\"val\":\"[1]\"}");
		// recache returns the stored text parsed under val, so "[1]" comes back as an array, not a
		// string.
		assertEquals("{\"code\":\"0\",\"val\":[1]}", Bridge.reply(wv, Bridge.call(wv, "recache", "{\"key\":\"k\"}")));
		assertEquals("1.0.0", JSON.parseObject(Bridge.reply(wv, Bridge.call(wv, "getAppInfo", ""))).getJSONObject("val").getString("version"));

		Bridge.call(wv, "callPhone", "{\"key\":\"01012345678\"}");
		assertEquals("tel:01012345678", shadowOf(a).getNextStartedActivity().getDataString());
		Bridge.call(wv, "gotoAppMarket", "");
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
		// showMap starts GaoDeMapActivity with the place's coordinates as double extras, lat among
		// them.
		Bridge.call(wv, "showMap", "{\"lat\":39.99,\"lng\":116.31,\"addr\":\"海淀路1号\",\"title\":\"园\"}");
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(GaoDeMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(39.99, map.getDoubleExtra("lat", 0), 1e-9);
		Bridge.call(wv, "showSharePage", "{\"title\":\"t\",\"msg\":\"m\",\"imageurl\":\"\",\"url\":\"" + server.root + "h5/\"}");
		assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JSONObject pay = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doAlipay", "{\"aid\":\"101\",\"pid\":\"p1011\",\"num\":\"1\"}")));
		assertEquals("请先登录", pay.getString("reason")); // no user in the page's request: the server makes no order
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // this screen checks the card first
		Bridge.call(wv, "showPdfFile", "{\"url\":\"" + server.root + "h5/files/guide.pdf\"}");
		assertEquals("application/pdf", nextStarted(a).getType());
	}
}
