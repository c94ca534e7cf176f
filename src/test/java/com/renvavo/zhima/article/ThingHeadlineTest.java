package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.ui.activity.HeadlineDetailActivity;
import com.renvavo.zhima.ui.activity.ThingDetailActivity;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;

import org.junit.Test;

/** Job 9: a thing with its related activities, and a headline collected as a headline. */
public class ThingHeadlineTest extends ArticleTestBase {

	@Test
	public void thingShowsItsPoemContentAndRelatedActivities() {
		signIn();
		final Thing t = new Thing();
		t.setTid("1");
		t.setTitle("儿童防晒帽");
		final ThingDetailActivity a = open(h -> UIHelper.startThingDetailActivity(h, t));
		waitShows(a, "春风拂面，出游正好。");
		assertTrue(shows(a, "宽檐设计，透气面料。"));
		GridView rec = (GridView) a.findViewById(R.id.recommend);
		assertTrue(shows(rec, "周末亲子陶艺课"));
		rec.performItemClick(null, 0, 0);
		assertEquals(ActNewDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void headlineShowsContentAndIsCollectedAsHeadline() {
		JSONObject u = signIn();
		String key = u.getString("userId") + "|3|2";
		final Headline h = new Headline();
		h.setBid("2");
		h.setTitle("如何为孩子选择合适的兴趣班");
		final HeadlineDetailActivity a = open(x -> UIHelper.startHeadlineActivity(x, h));
		assertTrue(shows(a, "如何为孩子选择合适的兴趣班"));
		waitShows(a, "尊重兴趣、量力而行、坚持陪伴。");
		a.findViewById(R.id.right1).performClick();
		assertEquals("收藏成功", lastToast());
		waitFor("headline collected", () -> server.state.collects.containsKey(key));
		final HeadlineDetailActivity again = open(x -> UIHelper.startHeadlineActivity(x, h));
		final ImageView heart = (ImageView) again.findViewById(R.id.right1);
		waitFor("heart filled", () -> heart.getDrawable() != null
				&& shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect_heart_white);
		again.findViewById(R.id.right1).performClick();
		waitFor("headline uncollected", () -> !server.state.collects.containsKey(key));
	}
}
