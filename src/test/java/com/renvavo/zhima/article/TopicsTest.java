package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.oplatform.ShareActivity;
import com.renvavo.zhima.oplatform.ShareTicketActivtiy;
import com.renvavo.zhima.ui.activity.GrabTicketActivity;
import com.renvavo.zhima.ui.activity.WebToZhuanActivity;
import com.renvavo.zhima.ui.activity.article.ActNewDetailActivity;
import com.renvavo.zhima.ui.activity.article.ZhuanListActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.ShareSDK;

/** Job 7: a topic's articles, the grab-ticket list with its share, and the topic web page. */
public class TopicsTest extends ArticleTestBase {

	private static Zhuan zhuan(String aid) {
		JSONObject z = server.state.zhuans.get(aid);
		Zhuan v = new Zhuan();
		v.setAid(aid);
		v.setTitle(z.getString("title"));
		v.setUrl(z.getString("url"));
		v.setLink(server.root + "h5/rule.html");
		v.setSource(z.getString("source"));
		v.setBigLogo(z.getString("bigLogo"));
		return v;
	}

	@Test
	public void topicListsItsArticlesAndOpensOne() {
		signIn();
		final ZhuanListActivity a = open(h -> UIHelper.startZhuanListActivity(h, zhuan("1")));
		final ListView lv = (ListView) ((PullToRefreshListView) a.findViewById(R.id.list_article)).getRefreshableView();
		waitFor("topic articles", () -> shows(lv, "京郊草莓采摘一日游"));
		assertTrue(shows(lv, "周末亲子陶艺课") && shows(lv, "森林公园自然探索"));
		ListAdapter l = lv.getAdapter();
		int row = -1;
		for (int i = 0; i < l.getCount(); i++) {
			row = l.getItem(i) instanceof Article && "101".equals(((Article) l.getItem(i)).getAid()) ? i : row;
		}
		lv.performItemClick(null, row, row);
		assertEquals(ActNewDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void grabListShowsTicketsAndSharesTheInviteCode() {
		JSONObject me = signIn();
		String uid = me.getString("userId");
		server.state.actions.put("invite|103|" + uid + "|" + server.state.newUser("test", "北京").getString("userId"), 1);
		final GrabTicketActivity a = open(h -> UIHelper.startGrabTicketActivity(h, zhuan("2")));
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_ticket)).getRefreshableView();
		waitFor("tickets", () -> shows(lv, "儿童剧《小王子》"));
		assertTrue(shows(lv, "抢免费票"));
		ListAdapter l = lv.getAdapter();
		lv.getAdapter().getView(l.getCount() - 1, null, lv).findViewById(R.id.grab_ticket).performClick();
		Intent i = nextStarted(a);
		assertEquals(ShareTicketActivtiy.class.getName(), i.getComponent().getClassName());
		Article art = (Article) i.getSerializableExtra("article");
		assertEquals(me.getString("nickname"), art.getRanks().get(0).getNickname());
		assertEquals("1", art.getRanks().get(0).getNum());
		String code = art.getIdentifyCode();
		assertEquals(6, code.length());
		int before = ShareSDK.getShares().size();
		open(ShareTicketActivtiy.class, i).findViewById(R.id.share_weixin).performClick();
		waitFor("grab share kept", () -> server.state.grabShares.containsKey("103|" + uid));
		assertTrue(ShareSDK.getShares().size() > before);
		assertTrue(String.valueOf(ShareSDK.getShares().get(ShareSDK.getShares().size() - 1)).contains("邀请码：" + code));
	}

	@Test
	public void topicPageLoadsAndSharesItsLink() throws Exception {
		signIn();
		final WebToZhuanActivity a = open(h -> UIHelper.startWebToZhuanActivity(h, "育儿好文", server.root + "h5/rule.html", zhuan("3")));
		WebView wv = findWeb(a.getWindow().getDecorView());
		assertEquals(server.root + "h5/rule.html", shadowOf(wv).getLastLoadedUrl());
		int shares = server.state.zhuans.get("3").getIntValue("_share");
		a.findViewById(R.id.right_parent).performClick();
		Intent i = nextStarted(a);
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		String link = i.getStringExtra("shareUrl");
		assertEquals(server.root + "open/web/zhuan/3.html", link);
		try (InputStream in = new URL(link).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("专家写给家长的文章"));
		}
		open(ShareActivity.class, i).findViewById(R.id.share_btn_ciclefriend).performClick();
		waitFor("topic share counted", () -> server.state.zhuans.get("3").getIntValue("_share") == shares + 1);
	}

	private static WebView findWeb(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
				WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(k));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
