/*
 * Asks a question and answers it on a copied article's question tab, checking the toasts, the rows
 * the list draws from its adapter and the record kept in server.state.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Question;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;

import org.junit.Test;

/** Job 5: questions and answers in the detail's 咨询 tab (QuestionListFragment). */
public class QuestionsTest extends ArticleTestBase {

	@Test
	public void askAndAnswerAppearInTheList() {
		signIn();
		String aid = copyArticle("101");
		final ActNewDetailActivity a = ActDetailTest.loaded(aid, "周末亲子陶艺课");
		((ViewPager) a.findViewById(R.id.tab_pager)).setCurrentItem(2);
		// The tab's views only exist once the pager has built the fragment, so the input and its
		// list are looked up after this wait.
		waitFor("questions tab", () -> a.findViewById(R.id.question_et) != null);
		final EditText et = (EditText) a.findViewById(R.id.question_et);
		final View submit = a.findViewById(R.id.submit_btn);
		final ListView list = ((PullToRefreshListView) ((View) et.getParent()).findViewById(R.id.list_article)).getRefreshableView();

		et.requestFocus();
		et.setText("   ");
		submit.performClick();
		assertEquals("问题不能全为空格哟！", lastToast());

		et.setText("可以带两个孩子吗？");
		submit.performClick();
		waitFor("question listed", () -> shows(list, "可以带两个孩子吗？"));
		assertEquals("提问成功", lastToast());

		ListAdapter l = list.getAdapter();
		// Keeps the index of the last Question row; -1 stays only if no row is a Question.
		int row = -1;
		for (int i = 0; i < l.getCount(); i++) {
			row = l.getItem(i) instanceof Question ? i : row;
		}
		l.getView(row, null, list).findViewById(R.id.item_reply).performClick();
		et.requestFocus();
		et.setText("可以，每位孩子一张票。");
		submit.performClick();
		waitFor("answer listed", () -> shows(list, "每位孩子一张票"));
		assertEquals("回复成功", lastToast());
		// The copy has none of the seeded article's questions, so the seed's question must not
		// show in its list.
		assertFalse(shows(list, "三岁的孩子可以参加吗"));
		assertTrue(server.state.questions.values().stream().anyMatch(q -> "可以，每位孩子一张票。".equals(q.getString("title"))));
	}
}
