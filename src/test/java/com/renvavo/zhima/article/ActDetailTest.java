/*
 * Drives the activity detail screen against the test server. Each test signs in a fresh user and
 * opens the detail through the UIHelper starter that a list uses. It then waits for the reply to
 * render, clicks a button and checks the toast, the screen the click starts and the record the
 * server keeps. Variants made with copyArticle let fields such as canBuy or the grab slots change
 * without touching the seed that other tests read. The art helper is shared with the comment and
 * image tests.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.ui.activity.WebToPayActivity;
import com.renvavo.zhima.ui.activity.article.PartnerPostActivity;
import com.renvavo.zhima.ui.activity.article.QiangPiaoShare;
import com.renvavo.zhima.ui.activity.payment.OrderActivity;
import com.renvavo.zhima.ui.activity.payment.OrderComfirmActivity;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the activity detail and what its buttons do. */
public class ActDetailTest extends ArticleTestBase {

	/** The list item a list hands to the detail. */
	static Article art(String aid, String title) {
		// Only aid, title and the act category flag are set. Everything else the tests check
		// arrives after the screen opens, which is why loaded waits before any click.
		Article a = new Article();
		a.setAid(aid);
		a.setTitle(title);
		a.setCatFlag("act");
		return a;
	}

	static ActNewDetailActivity detail(String aid, String title) {
		// Going through UIHelper.startActDetailActivity means the extras are the ones the app
		// itself passes, not ones built by hand here.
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
		// Pages are switched by index: 0 holds the content and the buy button, 1 the tips, and 2
		// the questions with their answers. A waitShows follows each switch because a page's text
		// may appear only after it loads.
		ViewPager tabs = (ViewPager) a.findViewById(R.id.tab_pager);
		tabs.setCurrentItem(1);
		waitShows(a, "请提前10分钟到场签到");
		tabs.setCurrentItem(2);
		waitShows(a, "三岁的孩子可以参加吗");
		assertTrue(shows(a, "我家孩子三岁就去了"));
	}

	/** Opens the detail and waits until the reply is shown (its category is filled in). */
	static ActNewDetailActivity loaded(String aid, String title) {
		final ActNewDetailActivity a = detail(aid, title);
		// The category text stays empty until the reply has been bound, so a non-empty text marks
		// the load as done and tests click only after that.
		waitFor("detail of " + aid, () -> ((TextView) a.findViewById(R.id.tv_category)).getText().length() > 0);
		return a;
	}

	/**
	 * Gives the resource id the collect icon's drawable was created from, or 0 when there is no
	 * drawable, so a test can tell the filled heart apart.
	 */
	private static int heart(ActNewDetailActivity a) {
		ImageView iv = (ImageView) a.findViewById(R.id.right1);
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void collectIsKeptAndUndone() {
		JSONObject u = signIn();
		// Server state key for this user's collect of article 102, as the state builds it; for
		// userId 57 it is 57|0|102.
		String key = u.getString("userId") + "|0|102";
		ActNewDetailActivity a = loaded("102", "森林公园自然探索");
		// The toast is asserted at once, but the server record is waited for, since it shows up
		// only after the request completes.
		a.findViewById(R.id.right1).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		waitFor("collect kept", () -> server.state.collects.containsKey(key));
		// A fresh detail has to read the collected state back and show the filled heart. Tapping
		// it then must remove the record again.
		final ActNewDetailActivity again = loaded("102", "森林公园自然探索");
		waitFor("heart filled", () -> heart(again) == R.drawable.icon_collect_heart_white);
		again.findViewById(R.id.right1).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		waitFor("collect undone", () -> !server.state.collects.containsKey(key));
	}

	@Test
	public void grabOutsideItsWindowIsRefused() {
		signIn();
		// Both the array and its first slot are cloned, so the new start time touches neither the
		// seeded article nor its slot object.
		JSONArray qp = (JSONArray) server.state.articles.get("103").getJSONArray("qiangpiao").clone();
		JSONObject later = (JSONObject) qp.getJSONObject(0).clone();
		later.put("startTime", "2034-01-01 00:00:00");
		qp.set(0, later);
		// copyArticle takes key and value pairs, so here the whole qiangpiao array is replaced on
		// the copy.
		String aid = copyArticle("103", "qiangpiao", qp);
		ActNewDetailActivity a = loaded(aid, "儿童剧《小王子》");
		a.findViewById(R.id.qiangpiao_btn).performClick();
		// Read through lastToast, which also finds text drawn in the app's own toast view.
		waitFor("refusal", () -> "抢票尚未开始".equals(lastToast()));
	}

	@Test
	public void grabAsksForShareThenOrdersTheTicket() {
		JSONObject u = signIn();
		String aid = copyArticle("103");
		ActNewDetailActivity a = loaded(aid, "儿童剧《小王子》");
		// With no share recorded yet, the grab button opens the share prompt instead of granting a
		// ticket.
		a.findViewById(R.id.qiangpiao_btn).performClick();
		assertEquals(QiangPiaoShare.class.getName(), nextStarted(a).getComponent().getClassName());
		// The share starts from the second toolbar button. The weixin tap must leave a grab share
		// keyed aid|userId on the server and go through ShareSDK.
		a.findViewById(R.id.right2).performClick();
		Intent i = nextStarted(a);
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		ShareActivity s = open(ShareActivity.class, i);
		s.findViewById(R.id.share_btn_weixin).performClick();
		waitFor("share sent", () -> server.state.grabShares.containsKey(aid + "|" + u.getString("userId")));
		assertTrue(ShareSDK.getShares().size() > 0);
		// Once the share is recorded, the same button grants the ticket: it opens order
		// confirmation with the slot's pay item p1031, shows the success toast and stores a grab
		// keyed aid|userId.
		a.findViewById(R.id.qiangpiao_btn).performClick();
		i = nextStarted(a);
		assertEquals(OrderComfirmActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p1031", ((Pay) i.getSerializableExtra("pay")).getPid());
		assertEquals("抢票成功", lastToast());
		assertTrue(server.state.grabs.containsKey(aid + "|" + u.getString("userId")));
	}

	@Test
	public void bookingFollowsCanBuy() {
		signIn();
		ActNewDetailActivity a = loaded("101", "周末亲子陶艺课");
		// The button's target follows canBuy. The seeded 101 opens the order form, a copy with
		// canBuy 3 goes to confirmation with p1011, canBuy 1 goes to web payment, and 104 asks
		// first in a dialog.
		a.findViewById(R.id.order).performClick();
		assertEquals(OrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a = loaded(copyArticle("101", "canBuy", 3), "周末亲子陶艺课");
		a.findViewById(R.id.order).performClick();
		Intent i = nextStarted(a);
		assertEquals(OrderComfirmActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p1011", ((Pay) i.getSerializableExtra("pay")).getPid());
		a = loaded(copyArticle("101", "canBuy", 1), "周末亲子陶艺课");
		a.findViewById(R.id.order).performClick();
		assertEquals(WebToPayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a = loaded("104", "科技馆亲子实验日");
		a.findViewById(R.id.order).performClick();
		// The dialog is the latest one recorded under Robolectric, and its positive button is what
		// starts the ACTION_CALL intent checked below.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		i = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:021-80000004", i.getDataString());
	}

	@Test
	public void partnerButtonOpensPartnerPostWithTheActivity() {
		signIn();
		ActNewDetailActivity a = loaded("101", "周末亲子陶艺课");
		// The partner button hands over the whole Article in the article extra, not only its id.
		a.findViewById(R.id.but_yue).performClick();
		Intent i = nextStarted(a);
		assertEquals(PartnerPostActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", ((Article) i.getSerializableExtra("article")).getAid());
	}
}
