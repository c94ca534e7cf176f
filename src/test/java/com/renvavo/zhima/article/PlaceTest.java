/*
 * Drives the place screens through their UIHelper starters as a freshly signed-in user: the newer
 * detail collects the place and leads to a list of past activities held at it, and the older
 * detail is checked both for a known place and for one the server cannot find.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Place;
import com.renvavo.zhima.location.GaoDeMapActivity;
import com.renvavo.zhima.ui.activity.article.PastActListActivity;
import com.renvavo.zhima.ui.activity.article.PlaceDetailActivity;
import com.renvavo.zhima.ui.activity.article.PlaceNewDetailActivity;

import org.junit.Test;

import java.time.Duration;

/** Job 4: the place detail, collecting a place, its past activities, and the older place detail. */
public class PlaceTest extends ArticleTestBase {

	@Test
	public void placeDetailCollectsAsPlaceAndListsPastActivities() {
		JSONObject u = signIn();
		final Article place = ActDetailTest.art("201", "朝阳公园");
		place.setCatFlag("loc");
		// The article is flagged "loc", and the starter opens it as a place in
		// PlaceNewDetailActivity.
		final PlaceNewDetailActivity a = open(h -> UIHelper.startPlaceDetailActivity(h, place));
		waitShows(a, "北京市朝阳区朝阳公园南路1号");
		a.findViewById(R.id.right1).performClick();
		// The collect is kept under userId|4|placeId in server.state.collects.
		waitFor("place collected", () -> server.state.collects.containsKey(u.getString("userId") + "|4|201"));
		a.findViewById(R.id.old_time_act_tv).performClick();
		Intent i = nextStarted(a);
		assertEquals("201", i.getStringExtra("locId"));
		final PastActListActivity past = open(PastActListActivity.class, i);
		// Every listed activity must belong to place 201, and the seeded activity 101 must be
		// among them.
		waitCount("past activities", () -> items(past, R.id.list_article), 1);
		ListAdapter l = items(past, R.id.list_article);
		boolean seeded = false;
		for (int k = 0; k < l.getCount(); k++) {
			assertEquals("201", ((Article) l.getItem(k)).getLocId());
			seeded |= "101".equals(((Article) l.getItem(k)).getAid());
		}
		assertTrue(seeded);
	}

	@Test
	public void olderPlaceDetailShowsThePlace() {
		signIn();
		final Place p = new Place();
		p.setAid("202");
		p.setTitle("香山公园");
		final PlaceDetailActivity a = open(h -> UIHelper.startNearDetailActivity(h, p));
		// The title shows at once from the Place passed in; the address and phone only after the
		// server answers.
		assertTrue(shows(a, "香山公园"));
		waitShows(a, "北京市海淀区买卖街40号");
		waitShows(a, "010-80000202");
	}

	@Test
	public void olderPlaceDetailOfAnUnknownPlaceStillOpensTheMap() {
		signIn();
		final Place p = new Place();
		p.setAid("nosuch");
		p.setTitle("下线的场所");
		final PlaceDetailActivity a = open(h -> UIHelper.startNearDetailActivity(h, p));
		waitFor("the failed detail", () -> a.getString(R.string.network_not_connected).equals(lastToast()));
		a.findViewById(R.id.item_address_container).performClick();
		// Moves the main looper's clock 800 ms on, so steps the click posted with a delay run;
		// nextStarted only idles without moving the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(GaoDeMapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
