/*
 * Follows one comment from start to end. A copy of a seeded article is opened in the older detail
 * screen, and its comment button leads to the post screen. The post is refused while empty, then
 * sent with a picked photo and a four-star rating. The saved record, the comment list, the count
 * on the detail's button and a like on the listed row are checked in that order, each step reading
 * what the step before wrote.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.ui.activity.article.ActDetailActivity;
import com.renvavo.zhima.ui.activity.article.CommentActivity;
import com.renvavo.zhima.ui.activity.article.CommentPostActivity;
import com.renvavo.zhima.ui.imagescan.ShowImageFolderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Job 6: writing a comment with a rating and a photo, the comment list, its broadcast count and a like. */
public class CommentsTest extends ArticleTestBase {

	/**
	 * Writes a 40 by 30 PNG into the app cache and returns its path, so the picker's reply names a
	 * file that exists.
	 */
	private static String photo() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "comment_photo.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void postedCommentWithRatingAndPhotoIsListedCountedAndLiked() throws Exception {
		grantPermissions();
		JSONObject u = signIn();
		// The copy gets the act flag and a type so it opens as an activity. Its new id comes from
		// nextId, so no stored comment names it yet, and the later (1) count relies on that.
		String aid = copyArticle("202", "catFlag", "act", "atype", "周边景点");
		final ActDetailActivity detail = open(ActDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ActDetailActivity.class).putExtra("act", ActDetailTest.art(aid, "香山公园")));
		waitShows(detail, "北京市海淀区买卖街40号");
		detail.findViewById(R.id.comment).performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		final CommentPostActivity post = open(CommentPostActivity.class, i);

		// Sending with empty text keeps the screen open and sets the error on the text field
		// itself.
		post.findViewById(R.id.right_parent).performClick();
		EditText et = (EditText) post.findViewById(R.id.communication_et);
		assertEquals("评论内容不能为空！", String.valueOf(et.getError()));

		post.findViewById(R.id.photo_iv).performClick();
		// Item 0 of the source dialog opens the image folder picker, as the next assertion checks.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(post).getNextStartedActivity();
		assertEquals(ShowImageFolderActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> images = new ArrayList<String>();
		images.add(photo());
		// The picker's reply is fed back by hand as RESULT_OK with a one-path images list.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		((RatingBar) post.findViewById(R.id.rating)).setRating(4);
		et.setText("山上风景很好，孩子爬得很开心。");
		post.findViewById(R.id.right_parent).performClick();
		i = nextStarted(post);
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("评论成功", lastToast());
		// The saved comment is found by aid among all server comments; only this post names the
		// copy's id.
		JSONObject saved = server.state.comments.values().stream().filter(c -> aid.equals(c.getString("aid"))).findFirst().get();
		assertEquals(4.0, saved.getDoubleValue("rating"), 0.01);
		assertTrue(saved.getString("image").length() > 0);

		final CommentActivity list = open(CommentActivity.class, i);
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("comment listed", () -> shows(lv, "山上风景很好"));
		// The detail screen stays open behind the post, and its comment button picks up the count
		// (1) without being reopened.
		waitFor("detail count", () -> ((Button) detail.findViewById(R.id.comment)).getText().toString().contains("(1)"));

		ListAdapter l = lv.getAdapter();
		// The list mixes Comment rows with other rows, so the loop keeps the last position whose
		// item is a Comment.
		int row = -1;
		for (int k = 0; k < l.getCount(); k++) {
			row = l.getItem(k) instanceof Comment ? k : row;
		}
		l.getView(row, null, lv).findViewById(R.id.item_favor_container).performClick();
		// The server keys a comment like as userId|com|cid.
		waitFor("comment liked", () -> server.state.likes.containsKey(u.getString("userId") + "|com|" + saved.getString("cid")));
	}
}
