/*
 * Checks the personal list screens against the test server. Each test first builds server data as
 * other clients would, through Accounts.call with the rid of the user acting, then stores one user
 * as the device's login. It then starts the screen through its UIHelper starter on a plain host
 * activity and waits until the expected text shows. Screens reached by a tap are opened from the
 * intent the previous screen started, so the extras passed between screens are checked too.
 */
package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.MyZoneActivity;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.personal.MyOrderActivity;
import com.renvavo.zhima.ui.activity.WebToInviteActivity;
import com.renvavo.zhima.ui.activity.commu.CommuCommentActivity;
import com.renvavo.zhima.ui.activity.personal.MyConverListActivity;
import com.renvavo.zhima.ui.activity.personal.MyFavoriteActivity;
import com.renvavo.zhima.ui.activity.personal.MyNoticeActivity;
import com.renvavo.zhima.ui.activity.personal.MyPartnerActivity;
import com.renvavo.zhima.ui.activity.personal.MyPublishActivity;
import com.renvavo.zhima.ui.activity.personal.MyStrategyListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The personal lists: favourites, notices, my posts, partner posts, topics and strategies. */
public class ListsTest extends ServerTestBase {

	/**
	 * Builds the screen from the intent and runs setup, taking it through create, start and resume
	 * before the test touches it.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void favouritesListCollectedActivityAndPost() {
		JSONObject me = newUser(server, "收藏者");
		JSONObject author = newUser(server, "作者");
		String tid = call(server, "talk.do", "rid", rid(author), "content", "雨天室内游戏合集").getString("tid");
		// The same collect call stores both kinds: type 0 with id 102 (and flag act) for the
		// activity, type 2 with the new post's tid for the post.
		call(server, "collect.do", "rid", rid(me), "id", "102", "type", "0", "flag", "act");
		call(server, "collect.do", "rid", rid(me), "id", tid, "type", "2");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startCollectActivity(host);
		final MyFavoriteActivity a = open(MyFavoriteActivity.class, started(host));
		// 森林公园自然探索 is expected as the name the server holds for activity 102.
		waitFor("the collected activity and post", () -> Views.shows(a, "森林公园自然探索") && Views.shows(a, "雨天室内游戏合集"));
	}

	@Test
	public void replyToMyPostIsANoticeThatOpensThePost() {
		JSONObject me = newUser(server, "楼主");
		JSONObject replier = newUser(server, "回帖人");
		String tid = call(server, "talk.do", "rid", rid(me), "content", "晒晒宝宝的画").getString("tid");
		// A reply by another user to my post is what produces my notice.
		call(server, "talk/reply.do", "rid", rid(replier), "tid", tid, "content", "画得真好看");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startNoticeActivity(host);
		final MyNoticeActivity a = open(MyNoticeActivity.class, started(host));
		waitFor("the reply notice", () -> Views.shows(a, "画得真好看"));
		Views.clickRow(a, "画得真好看");
		Intent post = nextStarted(a);
		assertEquals(CommuCommentActivity.class.getName(), post.getComponent().getClassName());
		// The notice opens the comment screen for that post; tid comes back as text from talk.do
		// and is compared as a long.
		assertEquals(Long.parseLong(tid), ((Communication) post.getSerializableExtra("communication")).getTid());
	}

	@Test
	public void deviceWithoutAccountGetsOneAndOpensItsNoticesAndOrders() {
		// An empty User as the saved login means the device has no account; opening MyZone must
		// obtain one, so the user id becomes non-empty while isLogined stays false.
		TokenUtils.saveUser(new User());
		Activity host = host();
		UIHelper.startMyZoneActivity(host);
		final MyZoneActivity zone = open(MyZoneActivity.class, started(host));
		waitFor("the device's own account", () -> !TextUtils.isEmpty(TokenUtils.getUser().getUserId()));
		assertFalse(TokenUtils.isLogined());

		zone.findViewById(R.id.notice_rl).performClick();
		final MyNoticeActivity notices = open(MyNoticeActivity.class, nextStarted(zone));
		// Without a login the notice screen shows system notices such as "欢迎使用" but not the "个人通知"
		// section.
		waitFor("the system notice", () -> Views.shows(notices, "欢迎使用"));
		assertFalse(Views.shows(notices, "个人通知"));
		zone.findViewById(R.id.order_rl).performClick();
		// The order row still opens the order list, whose title is checked.
		assertEquals("我的订单", open(MyOrderActivity.class, nextStarted(zone)).actionbarTitle.getText().toString());
	}

	@Test
	public void systemNoticeShowsItsTextOrLoadsItsPage() {
		loginAs(server, newUser(server, "读通知的人"));
		Activity host = host();
		UIHelper.startNoticeActivity(host);
		final MyNoticeActivity a = open(MyNoticeActivity.class, started(host));
		// The two system notices differ: "欢迎使用" carries its own text, which WebActivity loads as
		// data, while "积分规则" carries a page, which WebActivity loads by URL.
		waitFor("the system notices", () -> Views.shows(a, "欢迎使用") && Views.shows(a, "积分规则"));
		Views.clickRow(a, "欢迎使用");
		WebView text = (WebView) open(WebActivity.class, nextStarted(a)).findViewById(R.id.web_content);
		assertEquals("新用户注册即送20元代金券。", shadowOf(text).getLastLoadDataWithBaseURL().data);
		Views.clickRow(a, "积分规则");
		WebView page = (WebView) open(WebActivity.class, nextStarted(a)).findViewById(R.id.web_content);
		assertEquals(server.state.root + "h5/rule.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void noticeOfADeletedPostSaysSoAndOpensNothing() {
		JSONObject me = newUser(server, "删帖楼主");
		JSONObject replier = newUser(server, "晚到的人");
		String tid = call(server, "talk.do", "rid", rid(me), "content", "马上删掉的帖子").getString("tid");
		call(server, "talk/reply.do", "rid", rid(replier), "tid", tid, "content", "来晚了一步");
		// The post is deleted after the reply, so the notice outlives its post.
		call(server, "talkdel.do", "rid", rid(me), "tid", tid);
		loginAs(server, me);

		Activity host = host();
		UIHelper.startNoticeActivity(host);
		final MyNoticeActivity a = open(MyNoticeActivity.class, started(host));
		waitFor("the reply notice", () -> Views.shows(a, "来晚了一步"));
		Views.clickRow(a, "来晚了一步");
		// Tapping such a notice only shows "帖子已删除"; no screen is started.
		assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void myPublishListsMyPostsAndTheShares() {
		JSONObject me = newUser(server, "记录者");
		JSONObject other = newUser(server, "广场用户");
		// Both posts have a title and an image URL; the list is expected to show my post and the
		// other user's as well.
		call(server, "talk.do", "rid", rid(me), "content", "今天学会了骑车", "title", "1", "imageUrls", "full/9/bike.jpg");
		call(server, "talk.do", "rid", rid(other), "content", "广场上的风筝", "title", "1", "imageUrls", "full/9/kite.jpg");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyPublishActivity(host);
		final MyPublishActivity a = open(MyPublishActivity.class, started(host));
		waitFor("my post and the shares", () -> Views.shows(a, "今天学会了骑车") && Views.shows(a, "广场上的风筝"));
	}

	@Test
	public void myPartnerListsMyPartnerPostAndOpensIt() {
		JSONObject me = newUser(server, "约伴人");
		// A partner post by me for activity 105; the list row text joins my nickname with that
		// activity's title.
		call(server, "pyapi/yueban/add.do", "rid", rid(me), "uid", uid(me), "aid", "105", "atype", "1",
				"time", "2026-12-26 9:0", "addr", "东门", "note", "一起摘草莓");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyPartnerActivity(host);
		final MyPartnerActivity a = open(MyPartnerActivity.class, started(host));
		waitFor("my partner post", () -> Views.shows(a, "约伴人约你一起去京郊草莓采摘一日游"));
		Views.clickRow(a, "约伴人约你一起去京郊草莓采摘一日游");
		Intent page = nextStarted(a);
		assertEquals(WebToInviteActivity.class.getName(), page.getComponent().getClassName());
		// The id at the end of the invite URL is whatever the server gave the post, so trailing
		// digits are cut before comparing: ...yueban.html?id=7 becomes ...yueban.html?id=.
		assertEquals(server.root + "h5/yueban.html?id=", page.getStringExtra("url").replaceAll("\\d+$", ""));
	}

	@Test
	public void myConverListListsMyTopics() {
		JSONObject me = newUser(server, "话题主");
		// trips/manage.do with type 1 makes a topic for MyConverListActivity; with type 0, in the
		// next test, it makes a strategy for MyStrategyListActivity.
		call(server, "pyapi/trips/manage.do", "rid", rid(me), "type", "1", "title", "带娃坐火车的清单");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyConverListActivity(host);
		final MyConverListActivity a = open(MyConverListActivity.class, started(host));
		waitFor("my topic", () -> Views.shows(a, "带娃坐火车的清单"));
	}

	@Test
	public void myStrategyListListsMyStrategies() {
		JSONObject me = newUser(server, "攻略作者");
		call(server, "pyapi/trips/manage.do", "rid", rid(me), "type", "0", "title", "三天玩转西湖");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyStrategyListActivity(host);
		final MyStrategyListActivity a = open(MyStrategyListActivity.class, started(host));
		waitFor("my strategy", () -> Views.shows(a, "三天玩转西湖"));
	}
}
