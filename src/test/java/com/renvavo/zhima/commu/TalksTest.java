/*
 * Covers talks, which are stored in the same server.state.trips as strategies but saved with ttype
 * "1" and one day whose nodes keep the text and photos in order. Tests write a talk from text and
 * photo sub-screens and open its detail to comment and reply. Other tests edit and then delete a
 * talk as its author, open the most-read talk from the hot list, search by title, refuse an empty
 * talk, and keep an unsaved text node across activity recreation. Screens start from UIHelper
 * Intents, sub-screens are driven through Commu.forResult, and results are read back from server
 * state.
 */
package com.renvavo.zhima.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.ui.activity.commu.CommuReplyPostActivity;
import com.renvavo.zhima.ui.activity.commu.ConverDetailActivity;
import com.renvavo.zhima.ui.activity.commu.ConverEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverImageEditActivity;
import com.renvavo.zhima.ui.activity.commu.ConverSearchActivity;
import com.renvavo.zhima.ui.activity.commu.ConverTextEditActivity;
import com.renvavo.zhima.ui.activity.commu.HotConversActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Talks: writing, saving, editing and deleting a talk, its detail and comments, hot list and search. */
public class TalksTest extends ServerTestBase {

	@Test
	public void writesTalkFromTextAndPhotoNodesAndSavesIt() {
		JSONObject me = Commu.login(server);
		ConverEditActivity a = Commu.start(ConverEditActivity.class,
				Commu.started(h -> UIHelper.startConverEditActivity(h, null)));

		a.findViewById(R.id.conver_text_tv).performClick();
		Commu.forResult(a, ConverTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("沙滩上捡贝壳");
			t.findViewById(R.id.right_parent).performClick();
		});
		a.findViewById(R.id.conver_photo_tv).performClick();
		Intent folder = Shadows.shadowOf(a).getNextStartedActivity();
		ArrayList<String> images = new ArrayList<String>();
		images.add(Commu.picked("sea").getData().getPath());
		// The photo picker's Intent is answered with RESULT_OK and one picked image path in the
		// "images" list.
		Shadows.shadowOf(a).receiveResult(folder, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.conver_lv);
		// The grid holds the text node at child 0 and the photo node at child 1. Waiting for a
		// nonzero width makes sure the photo cell is laid out before Commu.tap aims at it.
		waitFor("the photo node", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getWidth() > 0);

		Commu.tap(grid, grid.getChildAt(1));
		Commu.forResult(a, ConverImageEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.image_text_tv)).setText("第一次看海");
			t.findViewById(R.id.right_parent).performClick();
			// Confirming opens a menu, and complete_tv is chosen in it to finish the photo's text.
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
		// ttype "1" marks a talk. All nodes sit in the first day in the order they were added, the
		// text first and the photo second, with the photo's url on the upload path.
		assertEquals("1", talk.getString("ttype"));
		assertEquals("海边一日", talk.getString("title"));
		JSONArray nodes = talk.getJSONArray("trips").getJSONObject(0).getJSONArray("nodes");
		assertEquals("沙滩上捡贝壳", nodes.getJSONObject(0).getString("desc"));
		assertEquals("第一次看海", nodes.getJSONObject(1).getString("desc"));
		assertTrue(nodes.getJSONObject(1).getJSONObject("photo").getString("url").startsWith(server.root + "upimg/"));
	}


	@Test
	public void detailShowsTalkAndCommentsAndTakesAComment() {
		JSONObject me = Commu.login(server);
		JSONObject talk = Commu.addTrip(server, Commu.newUser(server), 1, "动物园一日游", 3);
		Commu.addTripComment(server, Commu.newUser(server), talk, "熊猫馆人多吗");
		ConverDetailActivity a = Commu.start(ConverDetailActivity.class,
				Commu.started(h -> UIHelper.startConverDetailActivity(h, Commu.trip(server, talk, Conversation.class), false)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("the comment", () -> Commu.rows(list) == 1);
		// Position 0 is the talk's header row with its text. The comment rows start after the
		// headers.
		View head = list.getAdapter().getView(0, null, list);
		assertTrue(Commu.texts(head).contains("动物园一日游的文字"));
		assertTrue(Commu.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("熊猫馆人多吗"));

		a.findViewById(R.id.commu_follow_tv).performClick();
		// The reply screen is waited on inside the block until it finishes, so its result reaches
		// the detail screen only after the comment has been sent.
		Commu.forResult(a, CommuReplyPostActivity.class, r -> {
			((EditText) r.findViewById(R.id.communication_et)).setText("周一人少");
			r.findViewById(R.id.right_parent).performClick();
			waitFor("the comment is sent", r::isFinishing);
		});
		// Both the row count and the header's count text must reach 2. head is the header view
		// object itself, so its text must change in place.
		waitFor("the new comment in the thread and its count",
				() -> Commu.rows(list) == 2 && Commu.texts(head).contains("全部跟帖(2)"));
		// The new comment must be stored with the logged-in user's uid.
		assertEquals(me.getString("userId"), server.state.tripComments.values().stream()
				.filter(c -> "周一人少".equals(c.getString("content"))).findFirst().get().getString("uid"));
	}

	@Test
	public void authorEditsTalkThenDeletesIt() {
		JSONObject me = Commu.login(server);
		JSONObject talk = Commu.addTrip(server, me, 1, "公园野餐", 3);
		ConverDetailActivity a = Commu.start(ConverDetailActivity.class,
				Commu.started(h -> UIHelper.startConverDetailActivity(h, Commu.trip(server, talk, Conversation.class), true)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		// The header view is kept before editing so the new title can be checked on the same view
		// object afterwards.
		View head = list.getAdapter().getView(0, null, list);

		a.findViewById(R.id.right1).performClick();
		Commu.forResult(a, ConverEditActivity.class, e -> {
			((EditText) e.findViewById(R.id.conver_title_et)).setText("公园野餐（更新）");
			e.findViewById(R.id.right_parent).performClick();
			Commu.menu(R.id.complete_tv);
			waitFor("the saved edit", e::isFinishing);
		});
		// The title is read from the server's own trip object, so the edit must have changed that
		// stored record.
		assertEquals("公园野餐（更新）", talk.getString("title"));
		waitFor("the new title", () -> Commu.texts(head).contains("公园野餐（更新）"));

		// The second pass through the edit screen deletes instead of saving. After the edit screen
		// finishes, the detail screen must be finishing as well and the trip gone from the server.
		a.findViewById(R.id.right1).performClick();
		Commu.forResult(a, ConverEditActivity.class, e -> {
			e.findViewById(R.id.right_parent).performClick();
			Commu.menu(R.id.delete_tv);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the delete", e::isFinishing);
		});
		assertTrue(a.isFinishing());
		assertTrue(!server.state.trips.containsKey(talk.getString("id")));
	}

	@Test
	public void hotListShowsTheMostReadTalkFirstAndOpensIt() {
		Commu.login(server);
		JSONObject hot = Commu.addTrip(server, Commu.newUser(server), 1, "最火的游记", 30);
		// The read count is set on the server's own object, high enough that this talk is expected
		// first in the hot list.
		hot.put("readCount", 1000000);
		HotConversActivity a = Commu.start(HotConversActivity.class, Commu.started(h -> UIHelper.startHotConversActivity(h)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_communication)).getRefreshableView();
		waitFor("the hot list", () -> Commu.rows(list) > 0);
		Conversation first = (Conversation) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("最火的游记", first.getTitle());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = Shadows.shadowOf(a).getNextStartedActivity();
		// The detail Intent carries the talk as the serializable extra "Conversation", and its id
		// is compared with the seeded id as a long.
		assertEquals(hot.getLongValue("id"), (long) ((Conversation) detail.getSerializableExtra("Conversation")).getId());
	}

	@Test
	public void searchFindsTalksByTitleAndHandsBackTheTopic() {
		Commu.login(server);
		// server.state.nextId() makes the word unique, so only the first seeded talk can match the
		// search.
		String word = "萤火虫" + server.state.nextId();
		Commu.addTrip(server, Commu.newUser(server), 1, "夏夜看" + word, 3);
		Commu.addTrip(server, Commu.newUser(server), 1, "冬天滑雪", 2);
		ConverSearchActivity a = Commu.start(ConverSearchActivity.class,
				Commu.started(h -> UIHelper.startConverSearchActivityForResult(h)));
		((EditText) a.findViewById(R.id.search_keyword)).setText(word);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.conver_search_list)).getRefreshableView();
		waitFor("the found talk", () -> Commu.rows(list) > 0);
		flingToEnd(list);
		// After scrolling to the end, the test treats a non-clickable last row as the sign that
		// loading has stopped. Only then is the single-row count asserted.
		waitFor("the end of the list", () -> !list.getAdapter().getView(list.getCount() - 1, null, list).isClickable());
		assertEquals(1, Commu.rows(list));
		assertEquals("夏夜看" + word, ((Conversation) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
		a.findViewById(R.id.add_btn).performClick();
		// The add button returns the search word itself, not a talk, in the result extra
		// "conversation".
		assertEquals(word, Shadows.shadowOf(a).getResultIntent().getStringExtra("conversation"));
	}

	@Test
	public void replyToACommentShowsWhomItAnswers() {
		Commu.login(server);
		JSONObject other = Commu.newUser(server);
		JSONObject talk = Commu.addTrip(server, Commu.newUser(server), 1, "博物馆半日", 3);
		Commu.addTripComment(server, other, talk, "需要预约吗");
		ConverDetailActivity a = Commu.start(ConverDetailActivity.class,
				Commu.started(h -> UIHelper.startConverDetailActivity(h, Commu.trip(server, talk, Conversation.class), false)));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("the comment", () -> Commu.rows(list) == 1);
		// Replying to the seeded comment opens the reply screen. The finished reply is expected as
		// the first content row, above the comment it answers.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_reply).performClick();
		Commu.forResult(a, CommuReplyPostActivity.class, r -> {
			((EditText) r.findViewById(R.id.communication_et)).setText("要在公众号预约");
			r.findViewById(R.id.right_parent).performClick();
			waitFor("the reply is sent", r::isFinishing);
		});
		waitFor("the reply in the thread", () -> Commu.rows(list) == 2);
		View reply = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The reply row's text must name the other user's nickname and quote the comment being
		// answered.
		assertEquals("回复" + other.getString("nickname") + "：需要预约吗",
				((TextView) reply.findViewById(R.id.item_title_content)).getText().toString());
	}

	@Test
	public void talkWithoutTitleOrContentIsRefused() {
		Commu.login(server);
		int before = server.state.trips.size();
		ConverEditActivity a = Commu.start(ConverEditActivity.class,
				Commu.started(h -> UIHelper.startConverEditActivity(h, null)));
		a.findViewById(R.id.right_parent).performClick();
		// A missing title is refused at once, so the toast can be asserted without waiting.
		assertEquals("标题不能为空哟", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.conver_title_et)).setText("空的话题");
		a.findViewById(R.id.right_parent).performClick();
		// Once a title is set, the next refusal is for having neither a text nor a photo node.
		// This toast is waited for, and nothing may be stored or closed.
		waitFor("the refusal", () -> "请至少添加一段文字或选择一张图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.state.trips.size());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void newTalkKeepsItsTextNodeWhenTheScreenIsRecreatedAndPublishesIt() {
		JSONObject me = Commu.login(server);
		// An ActivityController is used instead of Commu.start so the same screen can be
		// recreated. setup() runs the usual lifecycle up to a visible activity.
		ActivityController<ConverEditActivity> c = Robolectric.buildActivity(ConverEditActivity.class,
				Commu.started(h -> UIHelper.startConverEditActivity(h, null))).setup();
		c.get().findViewById(R.id.conver_text_tv).performClick();
		Commu.forResult(c.get(), ConverTextEditActivity.class, t -> {
			((EditText) t.findViewById(R.id.text_et)).setText("沙滩上捡贝壳");
			t.findViewById(R.id.right_parent).performClick();
		});
		// recreate() returns a new activity instance, which must still show the one unsaved text
		// node.
		ConverEditActivity a = c.recreate().get();
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.conver_lv);
		assertEquals(1, grid.getChildCount());
		assertTrue(Commu.texts(grid).contains("沙滩上捡贝壳"));
		((EditText) a.findViewById(R.id.conver_title_et)).setText("重建后的话题");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("the saved talk", a::isFinishing);
		// reduce((x, y) -> y) keeps the last of this user's talks in stream order, and get()
		// throws if none was saved.
		JSONObject talk = server.state.trips.values().stream()
				.filter(t -> me.getString("userId").equals(t.getString("uid"))).reduce((x, y) -> y).get();
		JSONArray nodes = talk.getJSONArray("trips").getJSONObject(0).getJSONArray("nodes");
		assertEquals(1, nodes.size());
		assertEquals("沙滩上捡贝壳", nodes.getJSONObject(0).getString("desc"));
	}
}
