/*
 * Checks the people screens: a user's space, my own space, follow lists, nearby users, a talent
 * page and likes. Tests build users and content on the test server through Accounts.call, log one
 * of them in, start the screen from a plain host activity and wait for the expected text. Follows
 * made from the screens are checked on the server through fans, which reads the fan count under
 * the server.state lock.
 */
package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.activity.MyZoneActivity;
import com.renvavo.zhima.ui.activity.WebActivity;
import com.renvavo.zhima.ui.activity.ZoneActivity;
import com.renvavo.zhima.ui.activity.commu.NearUsersActivity;
import com.renvavo.zhima.ui.activity.personal.LikeMeActivity;
import com.renvavo.zhima.ui.activity.personal.MyFollowerActivity;
import com.renvavo.zhima.ui.activity.personal.MyNoticeActivity;
import com.renvavo.zhima.ui.activity.personal.MyPartnerActivity;
import com.renvavo.zhima.ui.activity.personal.TalentIntroAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** People: a user's space, follows and fans, nearby users and talents, who liked me. */
public class PeopleTest extends ServerTestBase {

	@Test
	public void zoneShowsProfilePostsActivitiesAndFollowChangesFans() {
		JSONObject me = newUser(server, "看客");
		final JSONObject other = newUser(server, "小明妈妈");
		// The other user's signature, post and activity exist before the screen opens, so its
		// first load must show all three.
		call(server, "me/update.do", "rid", rid(other), "signature", "爱玩的一家", "city", "杭州");
		call(server, "talk.do", "rid", rid(other), "content", "周末去公园放风筝");
		call(server, "pyapi/article/add.do", "rid", rid(other), "title", "亲子烘焙课", "startTime", "2026-12-20");
		loginAs(server, me);

		Activity host = host();
		Article article = new Article();
		article.setUid(uid(other));
		UIHelper.startZoneActivity(host, article);
		final ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class, started(host)).setup().get();
		// The action bar title is the other user's nickname and the profile shows the signature
		// set above.
		waitFor("profile", () -> "小明妈妈".equals(a.actionbarTitle.getText().toString()) && Views.shows(a, "爱玩的一家"));
		waitFor("post", () -> Views.shows(a, "周末去公园放风筝"));
		waitFor("activity", () -> Views.shows(a, "亲子烘焙课"));

		TextView follow = a.findViewById(R.id.text_attention);
		// One tap follows the user, raising the fan count to 1 and changing the text to "已关注"; a
		// second tap unfollows and the count drops back to 0.
		follow.performClick();
		waitFor("a fan", () -> fans(other) == 1);
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		waitFor("no fan", () -> fans(other) == 0);
	}

	@Test
	public void zoneOfAnUnknownUserSaysSoAndCloses() {
		loginAs(server, newUser(server, "找人的人"));
		Activity host = host();
		Article article = new Article();
		// The uid belongs to no user made in this test, so the screen gets no profile.
		article.setUid("999999999");
		UIHelper.startZoneActivity(host, article);
		final ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class, started(host)).setup().get();
		// The screen closes itself and leaves "用户不存在" as the last toast.
		waitFor("the screen closed", () -> a.isFinishing());
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myZoneShowsCountersAndColumnsAndOpensNotices() {
		JSONObject me = newUser(server, "我自己");
		JSONObject fan = newUser(server, "粉丝甲");
		call(server, "user/follow.do", "rid", rid(fan), "uid", uid(me), "action", "follow");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyZoneActivity(host);
		final MyZoneActivity a = Robolectric.buildActivity(MyZoneActivity.class, started(host)).setup().get();
		final TextView fans = a.findViewById(R.id.fans_tv);
		final TextView notices = a.findViewById(R.id.item_mine_notice);
		// Fans, notice count and the columns all come from the server, so the test waits for all
		// three before checking the title.
		waitFor("counters and columns", () -> "粉丝 1".equals(fans.getText().toString())
				&& "1".equals(notices.getText().toString()) && Views.shows(a, "积分规则"));
		assertEquals("我自己", a.actionbarTitle.getText().toString());

		// Column rows are found by their text; the click goes to the row's rl_item_mine view,
		// which starts the column's screen.
		Views.find(a.getWindow().getDecorView(), "约伴").findViewById(R.id.rl_item_mine).performClick();
		assertEquals(MyPartnerActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.notice_rl).performClick();
		Intent notice = nextStarted(a);
		assertEquals(MyNoticeActivity.class.getName(), notice.getComponent().getClassName());
		// Setting up the notice screen from the started intent checks that it starts from that
		// intent.
		Robolectric.buildActivity(MyNoticeActivity.class, notice).setup();
	}

	@Test
	public void myZoneListsEachColumnOnceAfterComingBackAndEachOpensItsPage() {
		JSONObject me = newUser(server, "常回来的人");
		loginAs(server, me);
		Activity host = host();
		UIHelper.startMyZoneActivity(host);
		ActivityController<MyZoneActivity> zone = Robolectric.buildActivity(MyZoneActivity.class, started(host)).setup();
		final MyZoneActivity a = zone.get();
		final TextView fans = a.findViewById(R.id.fans_tv);
		waitFor("the columns", () -> Views.shows(a, "资料下载"));
		// Each round leaves for the partner screen, adds a follower while my space is stopped,
		// then comes back; the count must read "粉丝 1" after the first return and "粉丝 2" after the
		// second, so my space reloads on return.
		for (int fan = 1; fan <= 2; fan++) {
			Views.find(a.getWindow().getDecorView(), "约伴").findViewById(R.id.rl_item_mine).performClick();
			assertEquals(MyPartnerActivity.class.getName(), nextStarted(a).getComponent().getClassName());
			zone.pause().stop();
			call(server, "user/follow.do", "rid", rid(newUser(server, "新粉丝" + fan)), "uid", uid(me), "action", "follow");
			zone.restart().resume();
			// counted is a final copy for the lambda, since fan changes each round.
			final String counted = "粉丝 " + fan;
			waitFor("the zone's answer after coming back", () -> counted.equals(fans.getText().toString()));
		}
		AdapterView<?> rows = a.findViewById(R.id.lv_zone);
		String[][] columns = { { "积分规则", "h5/rule.html" }, { "资料下载", "h5/page/file.html" } };
		for (String[] column : columns) {
			int listed = 0;
			// getView with a null convertView makes a fresh row for every position, so rows off
			// screen count as well; after two returns each column must still be listed exactly
			// once.
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				listed += Views.find(rows.getAdapter().getView(i, null, rows), column[0]) != null ? 1 : 0;
			}
			assertEquals(column[0], 1, listed);
			Views.find(a.getWindow().getDecorView(), column[0]).findViewById(R.id.rl_item_mine).performClick();
			Intent page = nextStarted(a);
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
			// Each column opens WebActivity with the server root followed by its path, e.g. 积分规则
			// opens root + h5/rule.html.
			assertEquals(server.state.root + column[1], page.getStringExtra("url"));
		}
	}

	@Test
	public void followerListsShowFollowsAndFans() {
		JSONObject me = newUser(server, "关注者");
		JSONObject idol = newUser(server, "我关注的人");
		JSONObject fan = newUser(server, "我的粉丝");
		call(server, "user/follow.do", "rid", rid(me), "uid", uid(idol), "action", "follow");
		call(server, "user/follow.do", "rid", rid(fan), "uid", uid(me), "action", "follow");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startMyFollowerActivity(host, 1);
		final MyFollowerActivity a = Robolectric.buildActivity(MyFollowerActivity.class, started(host)).setup().get();
		waitFor("follows and fans", () -> Views.shows(a, "我关注的人") && Views.shows(a, "我的粉丝"));
		Views.clickRow(a, "我的粉丝");
		Intent zone = nextStarted(a);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		// Tapping the fan opens that user's space, carried as an Article whose uid is the fan's.
		assertEquals(uid(fan), ((Article) zone.getSerializableExtra("article")).getUid());
	}

	@Test
	public void nearUsersListsNearbyUserAndFollows() {
		JSONObject me = newUser(server, "附近的我");
		final JSONObject near = newUser(server, "隔壁妈妈");
		// Positions are set straight on the server's user objects under the lock, 0.001 degrees
		// apart in both directions.
		synchronized (server.state) {
			me.put("lat", 30.0);
			me.put("lng", 100.0);
			near.put("lat", 30.001);
			near.put("lng", 100.001);
		}
		loginAs(server, me);
		// The device's own location is stored to match my position on the server.
		AppContext.getInstance().getLocationPreference().edit().putFloat("USER_LAT", 30.0f)
				.putFloat("USER_LNG", 100.0f).commit();

		Activity host = host();
		UIHelper.startNearUsersActivity(host);
		final NearUsersActivity a = Robolectric.buildActivity(NearUsersActivity.class, started(host)).setup().get();
		waitFor("the nearby user", () -> Views.shows(a, "隔壁妈妈"));
		View row = Views.find(a.getWindow().getDecorView(), "隔壁妈妈");
		TextView follow = row.findViewById(R.id.tv_guanzhu);
		// The nearby row starts with "关注"; tapping it makes me a fan of that user.
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitFor("a follow of the nearby user", () -> fans(near) == 1);
	}

	@Test
	public void talentIntroShowsTheTalent() {
		JSONObject talent = newUser(server, "旅行达人");
		call(server, "me/update.do", "rid", rid(talent), "talentIntro", "带娃走遍江南");
		loginAs(server, newUser(server, "读者"));
		// The user given to the intro screen is parsed from the "user" field of the profile reply,
		// so it carries the intro set above.
		User user = com.alibaba.fastjson.JSON.parseObject(
				call(server, "user/profile/" + uid(talent) + ".do").getString("user"), User.class);

		Activity host = host();
		UIHelper.startTalentIntroActivity(host, user);
		TalentIntroAcitivity a = Robolectric.buildActivity(TalentIntroAcitivity.class, started(host)).setup().get();
		assertEquals("旅行达人", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
		assertEquals("带娃走遍江南", ((TextView) a.findViewById(R.id.text_talentintro)).getText().toString());
	}

	@Test
	public void likeMeListsWhoLikedMyPost() {
		JSONObject me = newUser(server, "发帖人");
		JSONObject liker = newUser(server, "点赞的人");
		String tid = call(server, "talk.do", "rid", rid(me), "content", "宝宝第一次走路").getString("tid");
		// A favour from another user on my post is what the like list is expected to show.
		call(server, "talk/favour.do", "rid", rid(liker), "tid", tid, "touid", uid(me), "action", "favor");
		loginAs(server, me);

		Activity host = host();
		UIHelper.startLikeMeActivity(host);
		final LikeMeActivity a = Robolectric.buildActivity(LikeMeActivity.class, started(host)).setup().get();
		waitFor("the liker", () -> Views.shows(a, "点赞的人"));
	}

	private static int fans(JSONObject u) {
		synchronized (server.state) {
			return server.state.fansCount(uid(u));
		}
	}
}
