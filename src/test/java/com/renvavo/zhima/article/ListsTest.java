/*
 * Covers the index list, the discover list with its type and category pop-ups and keyword search,
 * the category screen and the plain search screen. Each test first sets the city kept in
 * preferences, then opens its screen through a UIHelper starter. It waits on adapter counts fixed
 * by the server's data. Search history is read straight from the app's preferences to check what
 * each search adds.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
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
import com.renvavo.zhima.ui.activity.article.CategoryActivity;
import com.renvavo.zhima.ui.activity.article.CategorySearchActivity;
import com.renvavo.zhima.ui.activity.article.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 1: the index list and the discover list (filters, hot keywords, keyword search), refresh and next page. */
public class ListsTest extends ArticleTestBase {

	@Test
	public void indexListShowsCityActivitiesAndStopsAtEmptyNextPage() {
		setCity("北京");
		final ActMoreListActivity a = open(UIHelper::startActMoreListActivity);
		waitCount("index list", () -> items(a, R.id.list_article), 5);
		ListAdapter l = items(a, R.id.list_article);
		assertTrue(l.getCount() >= 5);
		for (int i = 0; i < l.getCount(); i++) {
			// No row of this city's list may carry the 科技馆 title.
			assertFalse(((Article) l.getItem(i)).getTitle().contains("科技馆"));
		}
		// A short first page: the next page (asked for when the last row shows, or by a tap on the footer) is empty.
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.list_article);
		ListView lv = p.getRefreshableView();
		// The footer is the last row of the wrapping adapter; items() strips it.
		final TextView more = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// The empty next page may already have been asked for, so the wait accepts either footer
		// state and taps only if the footer is still clickable.
		waitFor("footer ready", () -> more.isClickable() || "没有更多记录".equals(String.valueOf(more.getText())));
		if (more.isClickable()) {
			more.performClick();
		}
		waitFor("no more rows", () -> "没有更多记录".equals(String.valueOf(more.getText())) && !more.isClickable());
		// A pull refresh leaves the footer not clickable straight away, and it turns clickable
		// again once the first page reloads.
		p.performPullRefresh();
		assertFalse(more.isClickable());
		waitFor("refreshed", more::isClickable);
		assertTrue(items(a, R.id.list_article).getCount() >= 5);
	}

	private static ArrayList<Cat> childCats() {
		// Three child categories with sub-type ids 11, 12 and 13, so 户外 at index 1 has id 12.
		ArrayList<Cat> l = new ArrayList<Cat>();
		String[] names = { "手工", "户外", "演出" };
		for (int i = 0; i < names.length; i++) {
			Cat c = new Cat();
			c.setSubTypeId(11 + i);
			c.setName(names[i]);
			l.add(c);
		}
		return l;
	}

	private static void pick(View label, int position) {
		// Taps a filter label, then clicks the row at position in the pop-up it shows, found as
		// the latest PopupWindow the application saw.
		label.performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) w.getContentView().findViewById(R.id.select_type_rg);
		l.performItemClick(l.getChildAt(position), position, position);
	}

	@Test
	public void foundListFiltersByTypeAndCategory() {
		setCity("北京");
		final ActFoundListActivity a = open(h -> UIHelper.startActFoundListActivity(h, "离我最近", 0, childCats()));
		waitCount("found list", () -> items(a, R.id.list_article), 5);
		// Position 2 lands on 户外 (id 12), one past its index in childCats, so the pop-up lists one
		// row ahead of the children.
		pick(a.findViewById(R.id.select_category), 2);
		waitFor("outdoor activities", () -> items(a, R.id.list_article).getCount() == 2);
		// Choosing a type keeps the chosen category, so the list stays at the same two id 12 rows.
		pick(a.findViewById(R.id.select_type), 3);
		assertEquals("本周活动", ((TextView) a.findViewById(R.id.select_type)).getText().toString());
		assertEquals("户外", ((TextView) a.findViewById(R.id.select_category)).getText().toString());
		waitFor("outdoor activities only", () -> items(a, R.id.list_article).getCount() == 2);
		ListAdapter l = items(a, R.id.list_article);
		for (int i = 0; i < l.getCount(); i++) {
			assertEquals(12, ((Article) l.getItem(i)).getCatId());
		}
	}

	@Test
	public void foundListSearchesKeywordsAndKeepsHistory() {
		setCity("北京");
		final ActFoundListActivity a = open(h -> UIHelper.startActFoundListActivity(h, "搜索", true, childCats()));
		final GridView grid = (GridView) a.findViewById(R.id.gridView_keywords);
		// The grid fills once the server's hot keywords arrive; four are expected.
		waitFor("hot keywords", () -> grid.getAdapter().getCount() == 4);
		((EditText) a.findViewById(R.id.search_keyword)).setText("草莓");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("search result", () -> items(a, R.id.list_article).getCount() == 1);
		assertEquals("京郊草莓采摘一日游", ((Article) items(a, R.id.list_article).getItem(0)).getTitle());
		// A search adds the word followed by a comma to the history preference.
		assertEquals("草莓,", AppContext.getInstance().getSearchHistoryPreference().getString("SEARCH_HISTORY", ""));
		// The keyword's grid position is looked up rather than fixed, then clicked to run its
		// search.
		int pos = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			pos = "儿童剧".equals(grid.getAdapter().getItem(i)) ? i : pos;
		}
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		waitFor("keyword result", () -> items(a, R.id.list_article).getCount() == 1
				&& ((Article) items(a, R.id.list_article).getItem(0)).getTitle().contains("小王子"));
	}

	@Test
	public void categoryOpensItsResultsAndTheSearch() {
		setCity("北京");
		final CategoryActivity a = open(UIHelper::startCategoryActivity);
		final ListView cats = (ListView) a.findViewById(R.id.list_cat_child);
		waitFor("child categories", () -> cats.getAdapter().getCount() == 3);
		// Row 1 is the second child category, so the started intent carries sub-type id 12.
		cats.performItemClick(cats.getChildAt(1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(12, i.getIntExtra("subTypeId", 0));
		final CategorySearchActivity r = open(CategorySearchActivity.class, i);
		assertTrue(shows(r, "户外"));
		waitFor("category results", () -> items(r, R.id.list_article).getCount() == 2);
		assertEquals(12, ((Article) items(r, R.id.list_article).getItem(0)).getCatId());
		// The category screen stays open behind its results; its search bar opens SearchActivity
		// with type action.
		a.findViewById(R.id.search_parent).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("action", i.getStringExtra("type"));
	}

	@Test
	public void searchKeepsHistoryAndSaysWhenNothingFound() {
		setCity("北京");
		// History is seeded with the word searched next, so that search leaves it unchanged. A new
		// word goes in front: 陶艺, becomes 潜水,陶艺, after the second search.
		AppContext.getInstance().getSearchHistoryPreference().edit().putString("SEARCH_HISTORY", "陶艺,").commit();
		final SearchActivity a = open(h -> UIHelper.startSearchActivity(h, "action"));
		final ListView list = (ListView) a.findViewById(R.id.list_article);
		EditText word = (EditText) a.findViewById(R.id.search_keyword);
		word.setText("陶艺");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("周末亲子陶艺课", ((Article) list.getAdapter().getItem(0)).getTitle());
		assertEquals("陶艺,", AppContext.getInstance().getSearchHistoryPreference().getString("SEARCH_HISTORY", ""));
		word.setText("潜水");
		a.findViewById(R.id.search_btn).performClick();
		waitFor("nothing found", () -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("没有相关的记录"));
		assertEquals("潜水,陶艺,", AppContext.getInstance().getSearchHistoryPreference().getString("SEARCH_HISTORY", ""));
	}
}
