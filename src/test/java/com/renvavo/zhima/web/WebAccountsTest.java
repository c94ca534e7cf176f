/*
 * Calls the web tab's bridge handlers as a page would, through Bridge, and checks the JSON replies
 * the page gets. WeChat sign-in is tried cancelled and then completed with account details. Alipay
 * and WeChat pay are tried unpaid, leaving the server order at status "2", and WeChat pay also
 * paid, which moves it to "1". A share page request is checked by the ShareSDK record it leaves.
 * The SDK test fields set here are reset after each test.
 */
package com.renvavo.zhima.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** The web tabs' handlers that reach outside accounts: WeChat sign-in, Alipay/WeChat pay and sharing. */
public class WebAccountsTest extends ServerTestBase {

	/**
	 * Puts the static answers back to no WeChat account, a user-cancelled WeChat pay and no Alipay
	 * result; statics outlive a test and would change the next test's replies.
	 */
	@After
	public void resetStandIns() {
		UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null);
		WXAPIFactory.testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		PayTask.testPayResult = null;
	}

	@Test
	public void weixinSignInCancelledThenCompletedWithTheAccount() {
		grantPermissions();
		BridgeWebView1 wv = Bridge.shownTab(Bridge.startMain(server));
		// With no account set, the reply has code "1" and the cancel reason.
		JSONObject r = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doThirdPartAuthorize", "{\"key\":\"weixin\"}")));
		assertEquals("1", r.getString("code"));
		assertEquals("登录取消", r.getString("reason"));

		Map<String, String> account = new HashMap<String, String>();
		account.put("unionid", "u-77");
		account.put("nickname", "微信用户");
		account.put("headimgurl", server.root + "img/head.png");
		// With the account set, val carries unionid and headimgurl under the names unionId and
		// headerimageurl, plus app version, channel and a location.
		UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account);
		JSONObject val = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doThirdPartAuthorize", "{\"key\":\"weixin\"}")))
				.getJSONObject("val");
		assertEquals("weixin", val.getString("platname"));
		assertEquals("u-77", val.getString("unionId"));
		assertEquals("微信用户", val.getString("nickname"));
		assertEquals(server.root + "img/head.png", val.getString("headerimageurl"));
		assertEquals("1.0.0", val.getString("version"));
		assertEquals("official", val.getString("channel"));
		assertTrue(val.containsKey("lat") && val.containsKey("lng"));
	}

	/**
	 * Builds the page's order JSON from the login's rid and userId for one unit of article 101,
	 * product p1011. Its only "{" is the first character, so replace("{", ...) in the tests puts
	 * orderid ahead of the other fields, giving {"orderid":"<oid>","rid":...}.
	 */
	private static String order(String login) {
		JSONObject u = JSON.parseObject(login).getJSONObject("val");
		return "{\"rid\":\"" + u.getString("rid") + "\",\"uid\":\"" + u.getString("userId")
				+ "\",\"aid\":\"101\",\"pid\":\"p1011\",\"num\":\"1\",\"orderTitle\":\"陶艺课\"}";
	}

	@Test
	public void alipayUnpaidGivesThePageTheFailureWithItsOrder() {
		grantPermissions();
		BridgeWebView1 wv = Bridge.shownTab(Bridge.startMain(server));
		String login = Bridge.newUserLogin(server, "Pay");
		Bridge.call(wv, "login", login);
		// With no Alipay result set, the reply has code "10", the cancel tip and the new order's
		// id in val, and the server order sits at status "2".
		JSONObject r = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doAlipay", order(login))));
		assertEquals("10", r.getString("code"));
		assertEquals(PayUtil.TIP_CANCEL_PAY, r.getString("reason"));
		String oid = r.getJSONObject("val").getString("orderid");
		assertEquals("2", server.state.orders.get(oid).getString("status"));

		// Alipay says paid, but the server's order is not: the check refuses it
		PayTask.testPayResult = "resultStatus={9000};memo={};result={partner=\"stub\"&out_trade_no=\"" + oid
				+ "\"&success=\"true\"&sign_type=\"MD5\"&sign=\"forged\"}";
		// Passing the orderid retries the same order rather than making a new one; the reply keeps
		// that id but switches to the pay-failure tip.
		r = JSON.parseObject(Bridge.awaitReply(wv, Bridge.call(wv, "doAlipay", order(login).replace("{", "{\"orderid\":\"" + oid + "\","))));
		assertEquals("10", r.getString("code"));
		assertEquals(PayUtil.TIP_PAY_FAIL, r.getString("reason"));
		assertEquals(oid, r.getJSONObject("val").getString("orderid"));
		assertEquals("2", server.state.orders.get(oid).getString("status"));
	}

	@Test
	public void wxPayIsDoneOnlyOnceTheServerOrderIsPaid() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		BridgeWebView1 wv = Bridge.shownTab(a);
		String login = Bridge.newUserLogin(server, "Wx");
		Bridge.call(wv, "login", login);
		// Bridge.call returns once the message is sent; the test builds the started
		// WXPayEntryActivity before awaiting the reply, and with testPayErrCode still at user
		// cancel the reply is code "10".
		String id = Bridge.call(wv, "doWXPay", order(login));
		Intent wx = nextStarted(a);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		JSONObject r = JSON.parseObject(Bridge.awaitReply(wv, id));
		assertEquals("10", r.getString("code"));
		String oid = r.getJSONObject("val").getString("orderid");
		assertEquals("2", server.state.orders.get(oid).getString("status"));

		// WeChat answers paid (test code only): the server's check marks the order paid, and the page is told so
		WXAPIFactory.testPayErrCode = BaseResp.ErrCode.ERR_OK;
		// The same order is paid again, now with ERR_OK, so the reply is code "0" and the server
		// order turns to status "1".
		id = Bridge.call(wv, "doWXPay", order(login).replace("{", "{\"orderid\":\"" + oid + "\","));
		wx = nextStarted(a);
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		r = JSON.parseObject(Bridge.awaitReply(wv, id));
		assertEquals("0", r.getString("code"));
		assertEquals(oid, r.getJSONObject("val").getString("orderid"));
		assertEquals("1", server.state.orders.get(oid).getString("status"));
	}

	@Test
	public void showSharePageSharesThroughTheChosenPlatform() {
		grantPermissions();
		MainActivity a = Bridge.startMain(server);
		Bridge.call(Bridge.shownTab(a), "showSharePage", "{\"title\":\"陶艺课\",\"msg\":\"周末去\",\"imageurl\":\""
				+ server.root + "img/a.png\",\"url\":\"" + server.root + "h5/a.html\"}");
		Intent in = nextStarted(a);
		assertEquals(ShareActivity.class.getName(), in.getComponent().getClassName());
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		// Shares are not cleared in this class, so the count is taken before the click and the new
		// share is the last in the list.
		int before = ShareSDK.getShares().size();
		// Bridge.click idles the main looper, so the share is already recorded when the list is
		// read; the success toast may come later and is awaited.
		Bridge.click(s, R.id.share_btn_weixin);
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(before + 1, shares.size());
		ShareSDK.Share done = shares.get(shares.size() - 1);
		assertEquals(Wechat.NAME, done.platform);
		assertEquals("陶艺课", done.params.get("title"));
		assertEquals("周末去", done.params.get("text"));
		assertEquals(server.root + "h5/a.html", done.params.get("url"));
		assertEquals(server.root + "img/a.png", done.params.get("imageUrl"));
		waitFor("the share result shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "分享成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
