package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Cat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ui.activity.article.ActFoundListActivity;
import com.renvavo.zhima.ui.activity.article.ActMoreListActivity;

import org.junit.Test;

import java.util.ArrayList;

/** Job 1: the index list and the discover list (filters, hot keywords, keyword search), refresh and next page. */
public class ListsTest extends ArticleTestBase {

	@Test
	public void indexListShowsCityActivitiesAndStopsAtEmptyNextPage() {
		setCity("北京");
		final ActMoreListActivity a = open(UIHelper::startActMoreListActivity);
		waitCount("index list", () -> items(a, R.id.list_article), 5);
		ListAdapter l = items(a, R.id.list_article);
		assertEquals(5, l.getCount());
		for (int i = 0; i < l.getCount(); i++) {
			assertFalse(((Article) l.getItem(i)).getTitle().contains("科技馆"));
		}
		// The short first page fills the screen, the next page is asked for at once and comes back empty.
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.list_article);
		ListView lv = p.getRefreshableView();
		final TextView more = (TextView) lv.getChildAt(lv.getChildCount() - 1);
		waitFor("no more rows", () -> "没有更多记录".equals(String.valueOf(more.getText())) && !more.isClickable());
		p.performPullRefresh();
		assertFalse(more.isClickable());
		waitFor("refreshed", more::isClickable);
		assertEquals(5, items(a, R.id.list_article).getCount());
	}
}
