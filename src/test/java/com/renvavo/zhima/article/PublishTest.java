/*
 * Fills in the two posting screens as a signed-in user, checks that an incomplete form is turned
 * away with a toast, and after a complete submit reads the result back from server.state or from
 * the server's own list request. The last test drives the framework's date picker and compares the
 * end field with the day it chose.
 */
package com.renvavo.zhima.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.ui.activity.article.PartnerPostActivity;
import com.renvavo.zhima.ui.activity.article.PublishActActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/** Job 8: a partner post shared to WeChat, and publishing an activity that then shows in the user's list. */
public class PublishTest extends ArticleTestBase {

	@Test
	public void partnerPostIsSavedAndShared() {
		JSONObject u = signIn();
		final PartnerPostActivity a = open(h -> UIHelper.startPartnerPostActivity(h, ActDetailTest.art("101", "周末亲子陶艺课"), 1));
		a.findViewById(R.id.btn_partnerpost_weixin).performClick();
		// With no meeting place the first click only shows a toast; the second click below is the
		// one that saves and shares.
		assertEquals("请填写集合地点", lastToast());
		((EditText) a.findViewById(R.id.et_address)).setText("公园南门");
		((EditText) a.findViewById(R.id.et_attention)).setText("带好水杯");
		// The number of shares so far, so the check below can tell that exactly one new share was
		// made.
		int before = ShareSDK.getShares().size();
		a.findViewById(R.id.btn_partnerpost_weixin).performClick();
		waitFor("shared and closed", a::isFinishing);
		// The saved post is found by the signed-in user's id, which is fresh for this test, so no
		// other post can match.
		JSONObject y = server.state.yuebans.values().stream().filter(x -> u.getString("userId").equals(x.getString("_uid"))).findFirst().get();
		assertTrue(y.getString("content").contains("公园南门") && y.getString("content").contains("带好水杯"));
		assertEquals("101", y.getString("_aid"));
		ShareSDK.Share s = ShareSDK.getShares().get(ShareSDK.getShares().size() - 1);
		assertEquals(before + 1, ShareSDK.getShares().size());
		assertEquals(y.getString("url"), s.params.get("url"));
	}

	@Test
	public void publishedActivityShowsInTheUsersList() throws Exception {
		JSONObject u = signIn();
		final PublishActActivity a = open(h -> UIHelper.startPublishActActivity(h, "202"));
		((EditText) a.findViewById(R.id.publish_titile)).setText("香山亲子徒步");
		((EditText) a.findViewById(R.id.publish_content)).setText("一起走一段轻松的山路。");
		a.findViewById(R.id.right_parent).performClick();
		// The tips field is still empty, so publishing stops at that check and the screen stays
		// open.
		assertEquals("小贴士不能为空哟", lastToast());
		((EditText) a.findViewById(R.id.publish_tips)).setText("穿运动鞋");
		((EditText) a.findViewById(R.id.publish_start)).setText("2030-05-01");
		((EditText) a.findViewById(R.id.publish_end)).setText("2030-05-02");
		((EditText) a.findViewById(R.id.publish_number)).setText("20");
		((EditText) a.findViewById(R.id.publish_money)).setText("30");
		((EditText) a.findViewById(R.id.publish_phone)).setText("13800000000");
		a.findViewById(R.id.right_parent).performClick();
		waitFor("published", a::isFinishing);
		assertEquals("发布成功", lastToast());
		// Reads the user's published list through the same request the app uses; a fresh user has
		// exactly one entry, whose place name comes from place 202 on the server and whose notes
		// hold the tips text.
		String json = ApiClient.http_get(AppContext.getInstance(), ArticleApi.getPubedActListUrl(1, 10, u.getString("userId")));
		List<Article> mine = ParseUtils.parseArticles(AppContext.getInstance(), json, "arts");
		assertEquals(1, mine.size());
		assertEquals("香山亲子徒步", mine.get(0).getTitle());
		assertEquals("香山公园", mine.get(0).getLocName());
		assertEquals("穿运动鞋", mine.get(0).getNotes());
	}

	@Test
	public void endDatePickerOpensAndTheChosenDayFillsTheEndField() {
		signIn();
		final PublishActActivity a = open(h -> UIHelper.startPublishActActivity(h, "202"));
		// The device's clock, which the framework's picker reads, shows the time of day as on a phone.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		a.findViewById(R.id.publish_end).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Three days on, as Calendar.add counts them: day 30 of a 30-day month gives day 3 of the
		// next month.
		day.add(Calendar.DAY_OF_MONTH, 3);
		// Calendar months are zero-based, as updateDate expects, so they pass through unchanged.
		d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
				((EditText) a.findViewById(R.id.publish_end)).getText().toString());
	}
}
