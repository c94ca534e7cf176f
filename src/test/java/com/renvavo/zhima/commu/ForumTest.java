/*
 * Drives the forum screens end to end in Robolectric against the test server from ServerTestBase.
 * Each test logs in through Commu, seeds boards, users, topics and replies on that server, and
 * starts a screen with the Intent a UIHelper launcher produces. It then clicks views and checks
 * either the rows the screen shows or the records in server.state. Loads finish asynchronously, so
 * checks on loaded data go through waitFor with a condition rather than asserting right after a
 * click. When a screen launches another, the test takes the next started Intent and starts that
 * activity, chaining list, post, detail and comment screens.
 */
package com.renvavo.zhima.commu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.ui.activity.ZoneActivity;
import com.renvavo.zhima.ui.activity.commu.CommuCommentActivity;
import com.renvavo.zhima.ui.activity.commu.CommuDetialActivity;
import com.renvavo.zhima.ui.activity.commu.CommuSearchListActivity;
import com.renvavo.zhima.ui.activity.commu.CommuTopicPostActivity;
import com.renvavo.zhima.ui.activity.commu.CommunListActivity;
import com.renvavo.zhima.ui.activity.commu.ImagePostActivity;
import com.renvavo.zhima.ui.imagescan.ImageEditorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/** Forum: board lists, topics, replies, likes, collects, reports, photo posts and search. */
public class ForumTest extends ServerTestBase {

	/**
	 * Unwraps the pull-to-refresh widget under R.id.list_communication to its inner ListView,
	 * which holds the adapter and the header and footer counts. The fragment's view must already
	 * exist, or getView() returns null and this throws.
	 */
	private static ListView listOf(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list_communication)).getRefreshableView();
	}

	/** The topics the list shows (without its header and footer rows). */
	private static List<Communication> rows(Fragment f) {
		ListView l = listOf(f);
		List<Communication> out = new ArrayList<Communication>();
		// Starts after the header rows and stops before the footer rows, so index 0 of the result
		// is the first topic. With no adapter yet, the loop never runs and an empty list comes
		// back. Example: 1 header, 15 topics and 1 footer give getCount() 17, and positions 1 to
		// 15 are read.
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getCount() - l.getFooterViewsCount(); i++) {
			// Every item between headers and footers is cast to Communication, so a list holding
			// another item type throws here.
			out.add((Communication) l.getItemAtPosition(i));
		}
		return out;
	}

	/**
	 * Seeds sixteen topics, one more than the first page shows (the first wait expects 15), so the
	 * second page carries exactly one topic. The last argument runs from 99 for topic 1 down to 84
	 * for topic 16, and the assertions expect topic 16 first and topic 1 last.
	 */
	@Test
	public void boardListsTopicsRefreshesAndLoadsNextPage() {
		Commu.login(server);
		final int board = Commu.newBoard();
		JSONObject author = Commu.newUser(server);
		for (int i = 1; i <= 16; i++) {
			Commu.addTalk(server, author, board, "话题" + i, 100 - i);
		}
		CommunListActivity a = Commu.start(CommunListActivity.class, Commu.started(h -> UIHelper.startCommunListActivity(h, board, "亲子游")));
		// The test takes the activity's first fragment as the topic list it checks.
		final Fragment latest = a.getSupportFragmentManager().getFragments().get(0);
		waitFor("page 1", () -> rows(latest).size() == 15);
		// Scrolling to the end is what the test expects to request page 2; without it the row
		// count would stay at 15.
		flingToEnd(listOf(latest));
		waitFor("both pages", () -> rows(latest).size() == 16);
		assertEquals("话题16", rows(latest).get(0).getTitle());
		assertEquals("话题1", rows(latest).get(15).getTitle());

		// A value of 0 is below every earlier topic's value, so after the pull refresh this topic
		// is expected at row 0.
		Commu.addTalk(server, author, board, "新话题", 0);
		((PullToRefreshListView) latest.getView().findViewById(R.id.list_communication)).performPullRefresh();
		waitFor("refreshed list", () -> "新话题".equals(rows(latest).get(0).getTitle()));
	}

	/**
	 * Reopens the board with the same Intent after a second topic is added, then requires exactly
	 * two rows. Topics shown before and after the second screen's load must therefore not repeat.
	 */
	@Test
	public void boardListRefreshedOverItsCachedRowsShowsEachTopicOnce() {
		Commu.login(server);
		final int board = Commu.newBoard();
		JSONObject author = Commu.newUser(server);
		Commu.addTalk(server, author, board, "话题一", 2);
		Intent open = Commu.started(h -> UIHelper.startCommunListActivity(h, board, "亲子游"));
		Fragment first = Commu.start(CommunListActivity.class, open).getSupportFragmentManager().getFragments().get(0);
		waitFor("the topic", () -> rows(first).size() == 1);

		Commu.addTalk(server, author, board, "话题二", 1);
		Fragment again = Commu.start(CommunListActivity.class, open).getSupportFragmentManager().getFragments().get(0);
		waitFor("the refreshed list", () -> rows(again).size() >= 2);
		// The extra second gives a late answer time to add duplicate rows before the exact count
		// is asserted. The earlier wait for at least 2 would pass too soon to catch that.
		long landed = System.currentTimeMillis();
		waitFor("any later answer", () -> System.currentTimeMillis() - landed > 1000);
		assertEquals(2, rows(again).size());
	}

	@Test
	public void postsTopicWithEmojiAndPhotoFirstInBoardButRefusesEmptyTitle() {
		Commu.login(server);
		final int board = Commu.newBoard();
		CommuTopicPostActivity a = Commu.start(CommuTopicPostActivity.class,
				Commu.started(h -> UIHelper.startCommuTopicPostActivity(h, "发帖", board, "发帖")));
		EditText content = (EditText) a.findViewById(R.id.communication_et);
		EditText title = (EditText) a.findViewById(R.id.communication_title_et);
		// Only the content is filled, so the click must be refused. The toast is asserted without
		// waiting, so the refusal has to happen during the click itself.
		content.setText("今天带孩子去野餐");
		a.findViewById(R.id.right_parent).performClick();
		assertEquals("标题和内容不能全为空格哟！", ShadowToast.getTextOfLatestToast());

		title.setText("周末公园野餐记");
		// The emoji panel is opened before Commu.clickEmoji, and the string it returns is expected
		// later directly after the typed content.
		a.findViewById(R.id.emoji_iv).performClick();
		String emoji = Commu.clickEmoji();
		a.findViewById(R.id.photo_iv).performClick();
		Commu.pickPhoto(a, "picnic");
		// The photo uploads in the background. Posting waits until the content field holds a URL
		// under server.root + "upimg/", so the stored content carries an img tag with that URL.
		waitFor("uploaded photo in the text", () -> content.getText().toString().contains(server.root + "upimg/"));
		a.findViewById(R.id.right_parent).performClick();

		// Posting is expected to open the board list with the board in the int extra "cid". A
		// missing extra reads as 0 and fails the comparison.
		Intent list = nextStarted(a);
		assertEquals(board, list.getIntExtra("cid", 0));
		CommunListActivity l = Commu.start(CommunListActivity.class, list);
		Fragment latest = l.getSupportFragmentManager().getFragments().get(0);
		waitFor("the new topic", () -> rows(latest).size() == 1);
		Communication c = rows(latest).get(0);
		assertEquals("周末公园野餐记", c.getTitle());
		assertTrue(c.getContent(), c.getContent().contains("今天带孩子去野餐" + emoji));
		assertTrue(c.getContent().contains("<img src=\"" + server.root + "upimg/"));
	}

	@Test
	public void detailShowsTopicAndLikesReplyCollectsSharesReports() {
		JSONObject me = Commu.login(server);
		JSONObject author = Commu.newUser(server);
		JSONObject talk = Commu.addTalk(server, author, Commu.newBoard(), "宝宝几点睡觉合适", 5);
		final JSONObject reply = Commu.addReply(server, Commu.newUser(server), talk, "我家九点睡", 1);
		String tid = talk.getString("tid");
		CommuDetialActivity a = Commu.start(CommuDetialActivity.class,
				Commu.started(h -> UIHelper.startCommunicationActivity(h, Commu.topic(talk))));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		// Waits until the list has at least one row beyond its headers and footers, which here can
		// only be the seeded reply.
		waitFor("the reply", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(Commu.texts(row).contains("我家九点睡"));
		// Position 0 is the topic header, with title and author nickname. Position 1 holds the
		// reply count, here one reply.
		List<String> head = Commu.texts(list.getAdapter().getView(0, null, list));
		assertTrue(head.contains("宝宝几点睡觉合适"));
		assertTrue(head.contains(author.getString("nickname")));
		assertTrue(Commu.texts(list.getAdapter().getView(1, null, list)).contains("全部跟帖(1)"));

		row.findViewById(R.id.item_favor).performClick();
		// The server records likes under userId|reply|cid, so this key proves the like went to the
		// reply and not to the topic.
		String likeKey = me.getString("userId") + "|reply|" + reply.getString("cid");
		waitFor("the like", () -> server.state.likes.containsKey(likeKey));

		// The same button toggles. The first click adds a collect under userId|2|tid and the
		// second removes it. Each click waits for the server state before the next click, so the
		// two requests do not run at once.
		a.findViewById(R.id.right1).performClick();
		waitFor("the collect", () -> server.state.collects.containsKey(me.getString("userId") + "|2|" + tid));
		a.findViewById(R.id.right1).performClick();
		waitFor("the collect taken back", () -> !server.state.collects.containsKey(me.getString("userId") + "|2|" + tid));

		a.findViewById(R.id.report_ll).performClick();
		waitFor("the report", () -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		// Report keys put the topic id first and the user id second, the reverse of the like and
		// collect keys.
		assertTrue(server.state.reports.containsKey(tid + "|" + me.getString("userId")));

		a.findViewById(R.id.right2).performClick();
		Intent share = nextStarted(a);
		assertTrue(share.getStringExtra("shareUrl").endsWith("comment.html?talkId=" + tid));
		// Shares are cleared first so the count of 1 covers only the WeChat button click.
		ShareSDK.clearShares();
		Commu.start(ShareActivity.class, share).findViewById(R.id.share_btn_weixin).performClick();
		assertEquals(1, ShareSDK.getShares().size());
	}

	@Test
	public void commentScreenShowsPostFollowsLikesAndReplies() {
		JSONObject me = Commu.login(server);
		JSONObject author = Commu.newUser(server);
		JSONObject talk = Commu.addTalk(server, author, Commu.newBoard(), "哪里有室内游乐场", 5);
		Commu.addReply(server, Commu.newUser(server), talk, "商场三楼有一个", 2);
		String tid = talk.getString("tid");
		CommuCommentActivity a = Commu.start(CommuCommentActivity.class,
				Commu.started(h -> UIHelper.startCommuCommentActivityRefresh(h, Commu.topic(talk))));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("the comment", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertTrue(Commu.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("商场三楼有一个"));
		// The last header row, at headerCount - 1, is the post itself with its content text.
		// Comment rows begin right after it.
		View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		assertTrue(Commu.texts(head).contains("哪里有室内游乐场的内容"));

		head.findViewById(R.id.tv_guanzhu).performClick();
		// A follow is checked from the logged-in user to the post's author, and a like on the post
		// is recorded under userId|talk|tid.
		waitFor("the follow", () -> server.state.follows(me.getString("userId"), author.getString("userId")));
		head.findViewById(R.id.item_like_count).performClick();
		waitFor("the like", () -> server.state.likes.containsKey(me.getString("userId") + "|talk|" + tid));

		((EditText) a.findViewById(R.id.comment_et)).setText("谢谢推荐");
		a.findViewById(R.id.send_btn).performClick();
		// The count excludes headers and footers, so 2 means the seeded reply plus the one just
		// sent.
		waitFor("the reply in the thread", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// head is the header view object the adapter hands back, so its comment count has to
		// change in place to read 2.
		assertEquals("2", ((TextView) head.findViewById(R.id.item_comment_count)).getText().toString());
	}

	@Test
	public void followAndReplyRowOpenTheThreadsCommentScreenWhichPostsOnTheThread() {
		Commu.login(server);
		JSONObject talk = Commu.addTalk(server, Commu.newUser(server), Commu.newBoard(), "周末去哪儿玩", 5);
		Commu.addReply(server, Commu.newUser(server), talk, "去动物园", 1);
		CommuDetialActivity a = Commu.start(CommuDetialActivity.class,
				Commu.started(h -> UIHelper.startCommunicationActivity(h, Commu.topic(talk))));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		// Commu.rows gives the number of content rows. One row here is the seeded reply.
		waitFor("the reply", () -> Commu.rows(list) == 1);

		// Both the follow button and a reply row's reply button must open the comment screen for
		// the same thread. Each opened screen sends one reply, taking the thread from 1 reply to
		// 2, then from 2 to 3.
		a.findViewById(R.id.commu_follow).performClick();
		sendOnCommentScreen(nextStarted(a), "我也想去", 2);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_reply).performClick();
		sendOnCommentScreen(nextStarted(a), "动物园人多吗", 3);
		List<String> texts = new ArrayList<String>();
		// Collects this thread's replies in the iteration order of server.state.replies, so the
		// expected order assumes that map keeps insertion order.
		for (JSONObject c : server.state.replies.values()) {
			if (talk.getString("tid").equals(c.getString("tid"))) {
				texts.add(c.getString("content"));
			}
		}
		assertEquals("[去动物园, 我也想去, 动物园人多吗]", texts.toString());
	}

	/**
	 * Starts the comment screen from intent, waits for replies - 1 existing rows, sends text, and
	 * waits for the count to reach replies. Example: replies = 3 waits for 2 rows, sends, waits
	 * for 3, and expects the post header's count to read "3".
	 */
	private void sendOnCommentScreen(Intent intent, String text, int replies) {
		// Checking the target class first makes a wrong launch fail with the class name instead of
		// a later start or lookup error.
		assertEquals(CommuCommentActivity.class.getName(), intent.getComponent().getClassName());
		CommuCommentActivity c = Commu.start(CommuCommentActivity.class, intent);
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("the thread's replies", () -> Commu.rows(list) == replies - 1);
		((EditText) c.findViewById(R.id.comment_et)).setText(text);
		c.findViewById(R.id.send_btn).performClick();
		waitFor("the reply in the thread", () -> Commu.rows(list) == replies);
		View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		assertEquals(String.valueOf(replies), ((TextView) head.findViewById(R.id.item_comment_count)).getText().toString());
	}

	@Test
	public void authorDeletesOwnPostAfterConfirming() {
		JSONObject me = Commu.login(server);
		JSONObject talk = Commu.addTalk(server, me, Commu.newBoard(), "我的第一个帖子", 5);
		CommuCommentActivity a = Commu.start(CommuCommentActivity.class,
				Commu.started(h -> UIHelper.startCommuCommentActivityRefresh(h, Commu.topic(talk))));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_comment)).getRefreshableView();
		View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		// More opens a popup whose second button leads to a confirmation dialog. Only its positive
		// button sends the request the test expects to remove the talk.
		head.findViewById(R.id.item_more).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bomenu_button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen closing is the signal that the delete finished, after which the topic id must
		// be gone from server.state.talks.
		waitFor("the screen closes", a::isFinishing);
		assertFalse(server.state.talks.containsKey(talk.getString("tid")));
	}

	@Test
	public void photoPostUploadsThePictureAndPostsItWithText() {
		JSONObject me = Commu.login(server);
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(Commu.picked("sunny").getData().getPath());
		ImageEditorActivity editor = Commu.start(ImageEditorActivity.class,
				Commu.started(h -> UIHelper.startImageEditorActivity(h, photos)));
		// Confirming in the image editor is expected to start the photo post screen, which is
		// built from that next started Intent.
		editor.findViewById(R.id.right_text).performClick();
		ImagePostActivity a = Commu.start(ImagePostActivity.class, nextStarted(editor));
		((EditText) a.findViewById(R.id.share_et)).setText("周末的阳光真好");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("the post", a::isFinishing);
		// Keeps the last talk in iteration order whose uid is the logged-in user's. talk stays
		// null if nothing was stored, and the next line then throws.
		JSONObject talk = null;
		for (JSONObject t : server.state.talks.values()) {
			if (me.getString("userId").equals(t.getString("uid"))) {
				talk = t;
			}
		}
		assertEquals("周末的阳光真好", talk.getString("content"));
		assertTrue(talk.getString("image").startsWith(server.root + "upimg/"));
	}

	@Test
	public void searchFindsTopicsAndUsersAndOnlyAFoundUserOpensAZone() {
		Commu.login(server);
		JSONObject author = Commu.newUser(server);
		// Appending the user id makes the search word unique, so topics and users seeded by other
		// tests cannot match. The nickname is changed on the returned object, and the user search
		// is later expected to find it.
		String word = "独角兽" + author.getString("userId");
		author.put("nickname", word + "妈妈");
		Commu.addTalk(server, author, Commu.newBoard(), "哪里能买到" + word + "玩偶", 5);
		Commu.addTalk(server, author, Commu.newBoard(), "周末去爬山", 4);
		CommuSearchListActivity a = Commu.start(CommuSearchListActivity.class,
				Commu.started(h -> UIHelper.startCommuSearchListActivity(h)));
		((EditText) a.findViewById(R.id.search_keyword)).setText(word);
		a.findViewById(R.id.search_btn).performClick();
		Fragment found = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Only the first of the two seeded topics contains the word, so exactly one row is
		// expected.
		waitFor("the found topic", () -> rows(found).size() == 1);
		assertEquals("哪里能买到" + word + "玩偶", rows(found).get(0).getTitle());
		ListView list = listOf(found);
		int row = list.getHeaderViewsCount();
		// Clicking a found topic in this search is expected to start no activity.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());

		((RadioButton) a.findViewById(R.id.user_rb)).setChecked(true);
		waitFor("the found user", () -> list.getItemAtPosition(row) instanceof User);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		Intent zone = nextStarted(a);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		// The zone Intent carries an Article whose uid must be the found author's id.
		assertEquals(author.getString("userId"), ((Article) zone.getSerializableExtra("article")).getUid());
	}

	@Test
	public void topicPostWithExpiredLoginLogsOutAndAsksToLogIn() {
		JSONObject me = Commu.login(server);
		// Dropping the session's rid on the server makes the next authenticated request fail,
		// while the app still counts as logged in until the post is tried.
		server.state.dropRid(server.state.ridOf(me));
		int board = Commu.newBoard();
		CommuTopicPostActivity a = Commu.start(CommuTopicPostActivity.class,
				Commu.started(h -> UIHelper.startCommuTopicPostActivity(h, "发帖", board, "发帖")));
		((EditText) a.findViewById(R.id.communication_title_et)).setText("登录过期后发帖");
		((EditText) a.findViewById(R.id.communication_et)).setText("内容");
		a.findViewById(R.id.right_parent).performClick();
		// The refused post must start a login screen, clear the login state and leave no talk with
		// that title on the server.
		Intent login = nextStarted(a);
		assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().contains("Login"));
		assertFalse(AppContext.getInstance().isLogin());
		assertFalse(server.state.talks.values().stream().anyMatch(t -> "登录过期后发帖".equals(t.getString("title"))));
	}
}
