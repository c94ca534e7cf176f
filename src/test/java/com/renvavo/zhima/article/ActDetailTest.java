package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;

import org.junit.Test;

/** Job 3: the activity detail and what its buttons do. */
public class ActDetailTest extends ArticleTestBase {

	/** The list item a list hands to the detail. */
	static Article art(String aid, String title) {
		Article a = new Article();
		a.setAid(aid);
		a.setTitle(title);
		a.setCatFlag("act");
		return a;
	}

	static ActNewDetailActivity detail(String aid, String title) {
		return open(h -> UIHelper.startActDetailActivity(h, art(aid, title)));
	}

	@Test
	public void detailShowsContentTipsAndQuestions() {
		signIn();
		ActNewDetailActivity a = detail("101", "周末亲子陶艺课");
		waitShows(a, "周末亲子陶艺课");
		waitShows(a, "请穿着方便清洗的衣物");
		assertTrue(shows(a, "北京市朝阳区建国路88号"));
		assertTrue(shows(a, "立即购买"));
		ViewPager tabs = (ViewPager) a.findViewById(R.id.tab_pager);
		tabs.setCurrentItem(1);
		waitShows(a, "请提前10分钟到场签到");
		tabs.setCurrentItem(2);
		waitShows(a, "三岁的孩子可以参加吗");
		assertTrue(shows(a, "我家孩子三岁就去了"));
	}
}
