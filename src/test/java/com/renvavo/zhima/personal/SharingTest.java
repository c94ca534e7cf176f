/*
 * Opens the share screens through OplatformUtil on a host activity, clicks a platform button, and
 * checks what ShareSDK recorded and what the test server kept. An article share adds one to the
 * server's count under "aid|type", a ticket share is kept under "aid|uid", and an invite share
 * adds no action key. Results that arrive after the click are awaited with waitFor.
 */
package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.oplatform.ShareInviteActivity;
import com.renvavo.zhima.oplatform.ShareTicketActivtiy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Sharing through the platforms; a completed share of an article is reported to the server. */
public class SharingTest extends ServerTestBase {

	@Before
	public void noSharesYet() {
		// Clears shares recorded by earlier tests, so get(0) in each test is the share that test
		// made.
		ShareSDK.clearShares();
	}

	/** The share screen OplatformUtil opened on the host. */
	private static <T extends Activity> T opened(Class<T> screen, Activity host) {
		return Robolectric.buildActivity(screen, started(host)).setup().get();
	}

	@Test
	public void articleShareGoesToWechatAndIsCounted() {
		JSONObject me = newUser(server, "分享者");
		loginAs(server, me);
		// The key "103|3" joins the article id and type passed last to showShareSDKModle; reading
		// it first lets the wait ask for exactly one more.
		final int before = actions("103|3");

		Activity host = host();
		String url = server.root + "open/web/article/103.do";
		OplatformUtil.showShareSDKModle(host, "儿童剧《小王子》", "周末一起看", "", url, "103", 3);
		ShareActivity a = opened(ShareActivity.class, host);
		a.findViewById(R.id.share_btn_weixin).performClick();
		waitFor("the share reported", () -> actions("103|3") == before + 1);

		ShareSDK.Share share = ShareSDK.getShares().get(0);
		assertEquals(Wechat.NAME, share.platform);
		assertEquals("儿童剧《小王子》", share.params.get("title"));
		assertEquals(url, share.params.get("url"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ticketShareOfAnArticleIsRecordedForTheUser() {
		final JSONObject me = newUser(server, "抢票人");
		loginAs(server, me);
		Article article = new Article();
		article.setAid("104");
		article.setTicketCount("5");

		Activity host = host();
		OplatformUtil.showShareSDKModle(host, "科技馆亲子实验日", "抢票啦", "", server.root + "open/web/article/104.do",
				"104", 3, article);
		ShareTicketActivtiy a = opened(ShareTicketActivtiy.class, host);
		a.findViewById(R.id.share_friend_circle).performClick();
		// Ticket shares are keyed "104|" plus the user's id; the read locks server.state like the
		// other server reads.
		waitFor("the ticket share kept", () -> {
			synchronized (server.state) {
				return server.state.grabShares.containsKey("104|" + uid(me));
			}
		});
		assertEquals(WechatMoments.NAME, ShareSDK.getShares().get(0).platform);
	}

	@Test
	public void inviteIsSharedWithoutAnArticleAction() {
		loginAs(server, newUser(server, "邀请人"));
		// Counts keys of the whole action map, so the check fails if the invite adds any new
		// action key.
		final int before = server.state.actions.size();

		Activity host = host();
		OplatformUtil.showInviteShareSDKModle(host, "邀你一起玩", "注册送代金券");
		ShareInviteActivity a = opened(ShareInviteActivity.class, host);
		a.findViewById(R.id.share_btn_weixin).performClick();
		waitFor("the invite shared", () -> ShareSDK.getShares().size() == 1);
		assertEquals("邀你一起玩", ShareSDK.getShares().get(0).params.get("title"));
		// The toast is awaited so the share has completed before the action map is compared.
		waitFor("the share completed", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.state.actions.size());
	}

	/**
	 * Locks server.state while reading; a key never counted reads as 0, so a first share of an
	 * article moves it from 0 to 1.
	 */
	private static int actions(String key) {
		synchronized (server.state) {
			Integer n = server.state.actions.get(key);
			return n == null ? 0 : n;
		}
	}
}
