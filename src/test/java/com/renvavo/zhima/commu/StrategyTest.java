package com.renvavo.zhima.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.ui.activity.commu.StrategyActActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.StrategyTextEditActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Strategies: writing one with text, photo and a linked activity, its lists, detail and comments. */
public class StrategyTest extends ServerTestBase {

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
	public void writesStrategyWithTextPhotoAndActivityAndSavesIt() {
		JSONObject me = Commu.login(server);
		StrategyEditActivity a = ForumTest.start(StrategyEditActivity.class,
				ForumTest.started(h -> UIHelper.startStrategyEditActivity(h, null)));

		a.findViewById(R.id.strategy_photo_tv).performClick();
		Intent folder = Shadows.shadowOf(a).getNextStartedActivity();
		Shadows.shadowOf(a).receiveResult(folder, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("images", Commu.photos("hill", "2026:05:01 10:30:00")));
		ListView dayList = (ListView) a.findViewById(R.id.strategy_lv);
		waitFor("the photo's day", () -> dayList.getCount() == 1);
		ViewGroup grid = (ViewGroup) dayList.getAdapter().getView(0, null, dayList).findViewById(R.id.vgv);
		grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, 960, grid.getMeasuredHeight());
		Commu.tap(grid, grid.getChildAt(0));
		Commu.forResult(a, StrategyImageEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.image_text_tv)).setText("山顶风景很好");
			t.findViewById(R.id.right_parent).performClick();
			Commu.menu(R.id.complete_tv);
		});

		a.findViewById(R.id.strategy_text_tv).performClick();
		Commu.forResult(a, StrategyTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("记得带水和帽子");
			t.findViewById(R.id.right_parent).performClick();
		});

		a.findViewById(R.id.strategy_relate_act_tv).performClick();
		Commu.forResult(a, StrategyActActivity.class, t -> {
			((EditText) t.findViewById(R.id.search_keyword)).setText("陶艺");
			ListView found = ((PullToRefreshListView) t.findViewById(R.id.conver_search_list)).getRefreshableView();
			waitFor("the found activity", () -> found.getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
			found.performItemClick(null, found.getHeaderViewsCount(), 0);
		});
		((EditText) a.findViewById(R.id.strategy_title_et)).setText("香山一日游");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("the saved strategy", a::isFinishing);

		JSONObject saved = mine(me);
		assertEquals("0", saved.getString("ttype"));
		assertEquals("香山一日游", saved.getString("title"));
		assertEquals("101", saved.getString("aid"));
		JSONArray days = saved.getJSONArray("trips");
		assertEquals(2, days.size());
		assertTrue(days.toJSONString().contains("\"desc\":\"山顶风景很好\""));
		assertTrue(days.toJSONString().contains("\"desc\":\"记得带水和帽子\""));
		assertTrue(saved.getString("images").startsWith(server.root + "upimg/"));
	}
}
