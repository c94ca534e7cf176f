package com.renvavo.zhima.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.ui.activity.commu.ConverEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverTextEditActivity;

import org.junit.Test;

import java.util.ArrayList;

/** Talks: writing, saving, editing and deleting a talk, its detail and comments, hot list and search. */
public class TalksTest extends ServerTestBase {

	@Test
	public void writesTalkFromTextAndPhotoNodesAndSavesIt() {
		JSONObject me = Commu.login(server);
		ConverEditActivity a = ForumTest.start(ConverEditActivity.class,
				ForumTest.started(h -> UIHelper.startConverEditActivity(h, null)));

		a.findViewById(R.id.conver_text_tv).performClick();
		Commu.forResult(a, ConverTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("沙滩上捡贝壳");
			t.findViewById(R.id.right_parent).performClick();
		});
		a.findViewById(R.id.conver_photo_tv).performClick();
		Intent folder = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		ArrayList<String> images = new ArrayList<String>();
		images.add(Commu.picked("sea").getData().getPath());
		org.robolectric.Shadows.shadowOf(a).receiveResult(folder, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.conver_lv);
		waitFor("the photo node", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getWidth() > 0);

		Commu.tap(grid, grid.getChildAt(1));
		Commu.forResult(a, ConverImageEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.image_text_tv)).setText("第一次看海");
			t.findViewById(R.id.right_parent).performClick();
			Commu.menu(R.id.complete_tv);
		});
		((EditText) a.findViewById(R.id.conver_title_et)).setText("海边一日");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("the saved talk", a::isFinishing);

		JSONObject talk = null;
		for (JSONObject t : server.state.trips.values()) {
			if (me.getString("userId").equals(t.getString("uid"))) {
				talk = t;
			}
		}
		assertEquals("1", talk.getString("ttype"));
		assertEquals("海边一日", talk.getString("title"));
		JSONArray nodes = talk.getJSONArray("trips").getJSONObject(0).getJSONArray("nodes");
		assertEquals("沙滩上捡贝壳", nodes.getJSONObject(0).getString("desc"));
		assertEquals("第一次看海", nodes.getJSONObject(1).getString("desc"));
		assertTrue(nodes.getJSONObject(1).getJSONObject("photo").getString("url").startsWith(server.root + "upimg/"));
	}
}
