/*
 * Exercises the strategy screens against the test server. Tests build a strategy from a text node,
 * a photo node and a linked activity, open it from the hot list, comment on it, delete it, and
 * check that one without a photo is refused. Sub-screens opened for a result go to Commu.forResult
 * along with the expected class and a block that fills and confirms that screen. Saved strategies
 * are found in server.state.trips by the logged-in user's uid, and their ttype, title, aid, trips
 * and images fields are checked there.
 */
package com.renvavo.zhima.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.ui.activity.commu.StrategyActActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyCommentActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyDetailActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyHotListActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyTextEditActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Strategies: writing one with text, photo and a linked activity, its lists, detail and comments. */
public class StrategyTest extends ServerTestBase {

	/**
	 * Returns the last trip in server.state.trips whose uid matches the user, or null when none
	 * does. With several matches, the map's iteration order decides which one is returned.
	 */
	private static JSONObject mine(JSONObject me) {
		JSONObject found = null;
		for (JSONObject t : server.state.trips.values()) {
			if (me.getString("userId").equals(t.getString("uid"))) {
				found = t;
			}
		}
		return found;
	}

	@Test
	public void writesStrategyWithTextPhotoAndActivityAndSavesIt() throws InterruptedException {
		JSONObject me = Commu.login(server);
		StrategyEditActivity a = Commu.start(StrategyEditActivity.class,
				Commu.started(h -> UIHelper.startStrategyEditActivity(h, null)));

		a.findViewById(R.id.strategy_text_tv).performClick();
		Commu.forResult(a, StrategyTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("记得带水和帽子");
			t.findViewById(R.id.right_parent).performClick();
		});

		// The day list is measured and laid out by hand at 960 by 1600 so it has a size and can
		// create row views for the checks below.
		ListView dayList = (ListView) a.findViewById(R.id.strategy_lv);
		dayList.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		dayList.layout(0, 0, 960, 1600);
		a.findViewById(R.id.strategy_photo_tv).performClick();
		// The photo picker's Intent is answered with RESULT_OK and an "images" list built by
		// Commu.photos, which takes a capture time string.
		Intent folder = Shadows.shadowOf(a).getNextStartedActivity();
		Shadows.shadowOf(a).receiveResult(folder, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("images", Commu.photos("hill", "2026:05:01 10:30:00")));
		// The photo is read in the background, but the rows change only on the main thread: a layout meanwhile holds.
		for (int i = 0; i < 20 && dayList.getAdapter().getCount() == dayList.getCount(); i++) {
			Thread.sleep(100);
		}
		// A second layout at a different height is a fresh layout pass, after which the list takes
		// the adapter's new row count.
		dayList.layout(0, 0, 960, 1500);
		waitFor("the photo's day and the text's", () -> dayList.getCount() == 2);
		// The test does not fix which of the two days holds the photo, so it picks index 0 if that
		// day's first node has a photo, else index 1.
		int photoDay = ((Trip) dayList.getItemAtPosition(0)).getNodes().get(0).getPhoto() != null ? 0 : 1;
		ViewGroup grid = (ViewGroup) dayList.getAdapter().getView(photoDay, null, dayList).findViewById(R.id.vgv);
		// The grid gets an exact width and an unspecified height, then is laid out at its measured
		// height so child 0 has bounds that Commu.tap can hit.
		grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, 960, grid.getMeasuredHeight());
		Commu.tap(grid, grid.getChildAt(0));
		Commu.forResult(a, StrategyImageEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.image_text_tv)).setText("山顶风景很好");
			t.findViewById(R.id.right_parent).performClick();
			// Confirming opens a menu, and complete_tv is chosen in it to finish the photo's text.
			Commu.menu(R.id.complete_tv);
		});

		a.findViewById(R.id.strategy_relate_act_tv).performClick();
		Commu.forResult(a, StrategyActActivity.class, t -> {
			((EditText) t.findViewById(R.id.search_keyword)).setText("陶艺");
			ListView found = ((PullToRefreshListView) t.findViewById(R.id.conver_search_list)).getRefreshableView();
			waitFor("the found activity", () -> found.getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
			// Clicks the first content row with no view and id 0. The test relies on the list
			// using only the position.
			found.performItemClick(null, found.getHeaderViewsCount(), 0);
		});
		((EditText) a.findViewById(R.id.strategy_title_et)).setText("香山一日游");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("the saved strategy", a::isFinishing);

		JSONObject saved = mine(me);
		// ttype "0" marks a strategy, while talks saved by the talk screens use "1". aid is
		// expected as 101 for the activity picked in the search.
		assertEquals("0", saved.getString("ttype"));
		assertEquals("香山一日游", saved.getString("title"));
		assertEquals("101", saved.getString("aid"));
		JSONArray days = saved.getJSONArray("trips");
		// The text node and the photo node are expected on two separate days, so the saved trips
		// array has size 2.
		assertEquals(2, days.size());
		assertTrue(days.toJSONString().contains("\"desc\":\"山顶风景很好\""));
		assertTrue(days.toJSONString().contains("\"desc\":\"记得带水和帽子\""));
		assertTrue(saved.getString("images").startsWith(server.root + "upimg/"));
	}


	@Test
	public void hotListOpensTheMostReadStrategyAndItsComments() {
		Commu.login(server);
		JSONObject hot = Commu.addTrip(server, Commu.newUser(server), 0, "最热门的攻略", 30);
		// The read count is set on the server's own trip object, high enough that this strategy is
		// expected first even with strategies other tests added.
		hot.put("readCount", 2000000);
		StrategyHotListActivity a = Commu.start(StrategyHotListActivity.class,
				Commu.started(h -> UIHelper.startStrategyHotListActivity(h)));
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.list_communication)).getRefreshableView();
		waitFor("the hot strategies", () -> Commu.rows(list) > 0);
		assertEquals("最热门的攻略", ((Strategy) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);

		// The detail screen is started from the Intent that clicking the hot row produced, and the
		// wait checks its header title.
		StrategyDetailActivity d = Commu.start(StrategyDetailActivity.class, Shadows.shadowOf(a).getNextStartedActivity());
		waitFor("the strategy shown", () -> "最热门的攻略".equals(((TextView) d.findViewById(R.id.header_title)).getText().toString()));
		d.findViewById(R.id.right2).performClick();
		Intent comments = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(StrategyCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen must receive the strategy id as the long extra "Tid". A missing extra
		// reads as 0 and fails.
		assertEquals(hot.getLongValue("id"), comments.getLongExtra("Tid", 0));
	}

	@Test
	public void commentScreenListsAndTakesComments() {
		JSONObject me = Commu.login(server);
		JSONObject strategy = Commu.addTrip(server, Commu.newUser(server), 0, "植物园攻略", 3);
		Commu.addTripComment(server, Commu.newUser(server), strategy, "门票多少钱");
		StrategyCommentActivity a = Commu.start(StrategyCommentActivity.class,
				Commu.started(h -> UIHelper.startStrategyCommentActivity(h, strategy.getLongValue("id"), 1)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		// One row is the seeded comment. After sending, two rows and a server record with the
		// logged-in uid prove the new comment was posted.
		waitFor("the comment", () -> Commu.rows(list) == 1);
		assertTrue(Commu.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("门票多少钱"));

		((EditText) a.findViewById(R.id.comment_et)).setText("成人十元");
		a.findViewById(R.id.send_btn).performClick();
		waitFor("the new comment", () -> Commu.rows(list) == 2);
		assertTrue(server.state.tripComments.values().stream()
				.anyMatch(c -> "成人十元".equals(c.getString("content")) && me.getString("userId").equals(c.getString("uid"))));
	}

	@Test
	public void authorDeletesStrategyAfterConfirming() {
		JSONObject me = Commu.login(server);
		JSONObject strategy = Commu.addTrip(server, me, 0, "要删除的攻略", 3);
		StrategyEditActivity a = Commu.start(StrategyEditActivity.class,
				Commu.started(h -> UIHelper.startStrategyEditActivity(h, Commu.trip(server, strategy, Strategy.class))));
		a.findViewById(R.id.right_parent).performClick();
		Commu.menu(R.id.delete_tv);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", a::isFinishing);
		assertFalse(server.state.trips.containsKey(strategy.getString("id")));
	}

	@Test
	public void strategyWithoutPhotoIsRefused() {
		Commu.login(server);
		// The trip count is taken before the attempt, so an unchanged count shows nothing was
		// stored.
		int before = server.state.trips.size();
		StrategyEditActivity a = Commu.start(StrategyEditActivity.class,
				Commu.started(h -> UIHelper.startStrategyEditActivity(h, null)));
		a.findViewById(R.id.strategy_text_tv).performClick();
		Commu.forResult(a, StrategyTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("只有文字");
			t.findViewById(R.id.right_parent).performClick();
		});
		((EditText) a.findViewById(R.id.strategy_title_et)).setText("没有照片的攻略");
		a.findViewById(R.id.right_parent).performClick();
		// The refusal toast is waited for rather than asserted at once, and the strategy has text
		// but no photo.
		waitFor("the refusal", () -> "请至少选择一张图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.state.trips.size());
	}
}
