package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.ui.activity.ZoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** People: a user's space, follows and fans, nearby users and talents, who liked me. */
public class PeopleTest extends ServerTestBase {

	@Test
	public void zoneShowsProfilePostsActivitiesAndFollowChangesFans() {
		JSONObject me = newUser(server, "看客");
		final JSONObject other = newUser(server, "小明妈妈");
		call(server, "me/update.do", "rid", rid(other), "signature", "爱玩的一家", "city", "杭州");
		call(server, "talk.do", "rid", rid(other), "content", "周末去公园放风筝");
		call(server, "pyapi/article/add.do", "rid", rid(other), "title", "亲子烘焙课", "startTime", "2026-12-20");
		loginAs(server, me);

		Activity host = host();
		Article article = new Article();
		article.setUid(uid(other));
		UIHelper.startZoneActivity(host, article);
		final ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class, started(host)).setup().get();
		waitFor("profile", () -> "小明妈妈".equals(a.actionbarTitle.getText().toString()) && Views.shows(a, "爱玩的一家"));
		waitFor("post", () -> Views.shows(a, "周末去公园放风筝"));
		waitFor("activity", () -> Views.shows(a, "亲子烘焙课"));

		TextView follow = a.findViewById(R.id.text_attention);
		follow.performClick();
		waitFor("a fan", () -> fans(other) == 1);
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		waitFor("no fan", () -> fans(other) == 0);
	}

	private static int fans(JSONObject u) {
		synchronized (server.state) {
			return server.state.fansCount(uid(u));
		}
	}
}
