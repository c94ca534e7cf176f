/*
 * Checks two image viewers. A comment with two photos is written straight into the server state
 * and listed, and a tap on its second thumbnail opens the paging viewer on page 1 of 2. A detail's
 * logo opens the zoom view, which finishes on a tap. In both cases the test waits for the loading
 * view to go away, so the checks run after the picture has been fetched.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.ui.activity.ImageViewActivity;
import com.renvavo.zhima.ui.activity.article.CommentActivity;
import com.renvavo.zhima.ui.activity.article.MovieDetailActivity;
import com.renvavo.zhima.ui.widget.ImageZoomActivity;
import com.renvavo.zhima.ui.widget.PictureViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the picture viewer pages through a comment's photos; the zoom view shows a detail's logo. */
public class ImagesTest extends ArticleTestBase {

	@Test
	public void viewerPagesThroughCommentPhotos() {
		JSONObject u = signIn();
		String aid = copyArticle("101");
		// Both photo URLs sit under the test server's own image path. image and smallImage are
		// comma-separated lists, here holding two entries.
		String img = server.root + "img/full/1/a101_";
		// The comment is built under the state lock, as signIn and copyArticle do when they change
		// the state.
		synchronized (server.state) {
			JSONObject c = new JSONObject(true);
			c.put("cid", String.valueOf(server.state.nextId()));
			c.put("aid", aid);
			c.put("content", "两张照片");
			c.put("ownerUid", u.getString("userId"));
			c.put("crtTimeStr", "2025-03-11 10:00:00");
			c.put("image", img + "1.png," + img + "2.png");
			c.put("smallImage", img + "1.png," + img + "2.png");
			server.state.comments.put(c.getString("cid"), c);
		}
		final CommentActivity list = open(h -> UIHelper.startCommentActivity(h, ActDetailTest.art(aid, "周末亲子陶艺课")));
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_comment)).getRefreshableView();
		waitFor("comment with photos", () -> shows(lv, "两张照片"));
		ListAdapter l = lv.getAdapter();
		// The row that holds a Comment is looked up, since the list also carries other rows.
		int row = -1;
		for (int k = 0; k < l.getCount(); k++) {
			row = l.getItem(k) instanceof Comment ? k : row;
		}
		ViewGroup photos = (ViewGroup) l.getView(row, null, lv).findViewById(R.id.imagesLayout);
		assertEquals(2, photos.getChildCount());
		// Child 1 is the second photo, so the viewer must open with current item 1 of 2.
		photos.getChildAt(1).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), i.getComponent().getClassName());
		ImageViewActivity v = open(ImageViewActivity.class, i);
		PictureViewPager pager = (PictureViewPager) v.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Paging back to 0 loads that picture; the loading view turning GONE marks the load as
		// done.
		pager.setCurrentItem(0);
		waitFor("picture loaded", () -> v.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void zoomShowsTheDetailLogoAndClosesOnTap() {
		signIn();
		Article item = ActDetailTest.art("101", "周末亲子陶艺课");
		// The logo is a path relative to the image root, and the zoom intent must carry it
		// expanded to the server's full img URL.
		item.setLogo("full/1/a101.png");
		final MovieDetailActivity m = open(MovieDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MovieDetailActivity.class).putExtra("act", item));
		m.findViewById(R.id.item_logo).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(server.root + "img/full/1/a101.png", i.getStringExtra("IMAGE_URL"));
		final ImageZoomActivity z = open(ImageZoomActivity.class, i);
		waitFor("logo loaded", () -> z.findViewById(R.id.loading).getVisibility() == View.GONE);
		// A tap on the image finishes the zoom activity.
		z.findViewById(R.id.image).performClick();
		assertTrue(z.isFinishing());
	}
}
