/*
 * Opens the two older detail screens straight from an explicit intent that carries the article as
 * the extra "act", signs in a fresh server user first, and checks both what the screen shows once
 * the server answers and what server.state keeps. Likes are looked up in server.state.likes under
 * keys of the form userId|kind|id, so each test checks only its own user's key.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.article.ActDetailActivity;
import com.renvavo.zhima.ui.activity.article.CommentActivity;
import com.renvavo.zhima.ui.activity.article.CommentPostActivity;
import com.renvavo.zhima.ui.activity.article.MovieDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3, the older screens: ActDetailActivity and MovieDetailActivity (no starters: opened with their own extra "act"). */
public class OlderDetailTest extends ArticleTestBase {

	private static Intent withAct(Class<?> c, String aid, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("act", ActDetailTest.art(aid, title));
	}

	@Test
	public void actDetailShowsDetailAndHotCommentsAndLikesOne() {
		JSONObject u = signIn();
		final ActDetailActivity a = open(ActDetailActivity.class, withAct(ActDetailActivity.class, "101", "周末亲子陶艺课"));
		waitShows(a, "北京市朝阳区建国路88号");
		waitShows(a, "老师很专业，孩子做了一个小碗。");
		// The loop keeps the last child whose text contains the seeded comment, so the like click
		// below lands on that comment's row.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.comment_container);
		View row = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			row = shows(rows.getChildAt(i), "老师很专业") ? rows.getChildAt(i) : row;
		}
		row.findViewById(R.id.item_favor_container).performClick();
		// The count reads 1 right after the click, before any server answer, so the screen raises
		// it itself; the wait below then checks that the like reached the server under the
		// comment's key.
		assertEquals("1", ((TextView) row.findViewById(R.id.item_favor)).getText().toString());
		waitFor("comment liked", () -> server.state.likes.containsKey(u.getString("userId") + "|com|601"));
		a.findViewById(R.id.comment).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void movieDetailLikesOrDislikesOncePerUserAndOpensComments() {
		JSONObject u = signIn();
		// A copy is liked, so the seeded article 105 keeps its counts for other tests.
		String aid = copyArticle("105");
		final MovieDetailActivity a = open(MovieDetailActivity.class, withAct(MovieDetailActivity.class, aid, "京郊草莓采摘一日游"));
		assertTrue(shows(a, "京郊草莓采摘一日游"));
		final Button like = (Button) a.findViewById(R.id.bt_favor);
		// Waits until favor_link is visible and the like button has text, so the counts have
		// loaded before the click.
		waitFor("counts", () -> a.findViewById(R.id.favor_link).getVisibility() == View.VISIBLE && like.getText().length() > 0);
		like.performClick();
		assertEquals("1", like.getText().toString());
		waitFor("like kept", () -> server.state.likes.containsKey(u.getString("userId") + "|art|" + aid));
		a.findViewById(R.id.bt_unfavor).performClick();
		assertEquals("您已赞过！", lastToast());
		// A new screen for the same user loads the count 1 from the server, and liking again only
		// shows the already-liked toast, so one like per user holds across screens.
		final MovieDetailActivity again = open(MovieDetailActivity.class, withAct(MovieDetailActivity.class, aid, "京郊草莓采摘一日游"));
		final Button like2 = (Button) again.findViewById(R.id.bt_favor);
		waitFor("like shown again", () -> "1".equals(like2.getText().toString()));
		again.findViewById(R.id.bt_favor).performClick();
		assertEquals("您已赞过！", lastToast());
		again.findViewById(R.id.btn_comment).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// signIn makes and logs in another user in place of the first; that user sees the first
		// user's like and can still dislike, which is kept under the unart key.
		JSONObject other = signIn();
		final MovieDetailActivity third = open(MovieDetailActivity.class, withAct(MovieDetailActivity.class, aid, "京郊草莓采摘一日游"));
		final Button dislike = (Button) third.findViewById(R.id.bt_unfavor);
		waitFor("counts for another user", () -> "1".equals(((Button) third.findViewById(R.id.bt_favor)).getText().toString()));
		dislike.performClick();
		assertEquals("踩成功！", lastToast());
		assertEquals("1", dislike.getText().toString());
		waitFor("dislike kept", () -> server.state.likes.containsKey(other.getString("userId") + "|unart|" + aid));
	}

	@Test
	public void actDetailOfAnUnknownArticleStillOpensComments() {
		signIn();
		final ActDetailActivity a = open(ActDetailActivity.class, withAct(ActDetailActivity.class, "nosuch", "下线的活动"));
		// An aid the server does not know makes the detail load end in the xml_parser_failed
		// toast; the comment button still works but starts CommentPostActivity rather than
		// CommentActivity.
		waitFor("the failed detail", () -> a.getString(R.string.xml_parser_failed).equals(lastToast()));
		a.findViewById(R.id.comment).performClick();
		assertEquals(CommentPostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
