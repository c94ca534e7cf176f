/*
 * Checks the web-page ordering path end to end against the server inherited from PayTestSupport.
 * OrderActivity in FLAG_WEBPAGE mode starts WebToPayActivity with the order URL, and the
 * PostingWebView shadow records the URL and form body the activity posts. load replays that post
 * over HTTP to get the page, and link pulls one link out of it. Each test then hands those links
 * straight to the activity's WebViewClient, follows the intents it starts into the payment
 * screens, and checks the orders the server holds.
 */
package com.renvavo.zhima.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.net.OrderApi;
import com.renvavo.zhima.ui.activity.WebToPayActivity;
import com.renvavo.zhima.ui.activity.payment.OrderActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentResultActivity;
import com.renvavo.zhima.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** WebToPayActivity posts AppConfig's map to the order page and catches the page's order:confirm / order:result links. */
@Config(shadows = PostingWebView.class)
public class WebToPayTest extends PayTestSupport {

	/** The page the WebView gets for the activity's post. */
	private static String load(PostingWebView web) throws Exception {
		// Sends the recorded bytes as a form POST (setDoOutput makes HttpURLConnection use POST),
		// so the page is whatever the server answers for exactly the activity's request.
		HttpURLConnection c = (HttpURLConnection) new URL(web.postedUrl).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(web.postedData);
		// Closing the body before getInputStream completes the request; read then drains the reply
		// as text.
		out.close();
		return read(c.getInputStream());
	}

	private static String link(String page, String prefix) {
		// Matches the first href whose value starts with prefix, up to the next quote;
		// Pattern.quote keeps the dots, colons and slashes of prefix literal.
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
		// Fails with the whole page in the message when no such link exists.
		assertTrue(prefix + " in " + page, m.find());
		// Attribute values carry &amp;, so undoing it gives the query the WebView would see, e.g.
		// a=1&amp;b=2 becomes a=1&b=2.
		return m.group(1).replace("&amp;", "&");
	}

	@Test
	public void postsUserToOrderPageAndCatchesConfirmAndResultLinks() throws Exception {
		signIn();
		final Article article = openArticle("202");
		// a paid order of this article
		paidByAlipay(JSON.parseObject(get(server.root + "api/order/create.do?rid=" + user.getRid() + "&aid=202&pid=p2021&num=1"))
				.getString("info"));
		// the place's booking screen in web-page mode opens the order page of the chosen item
		OrderActivity order = open(OrderActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startOrderActivity(host, article, OrderActivity.FLAG_WEBPAGE, true);
			}
		}));
		((LinearLayout) order.findViewById(R.id.pay_container)).getChildAt(0).findViewById(R.id.tuan_buy).performClick();
		// The first item's button starts the web page; its url extra must be the same URL OrderApi
		// builds for article 202 and item p2021.
		Intent toPage = nextStarted(order);
		assertEquals(OrderApi.getOrderUrl("202", "p2021", true), toPage.getStringExtra("url"));
		final WebToPayActivity a = open(WebToPayActivity.class, toPage);
		PostingWebView web = Shadow.extract(a.contentWV);
		// The posted form must start with the signed-in user's rid and then uid, in that order.
		assertTrue(new String(web.postedData).startsWith("rid=" + user.getRid() + "&uid=" + user.getUserId()));
		String page = load(web);
		// Calling shouldOverrideUrlLoading directly is the page following a link; true means the
		// activity took the link instead of letting the WebView load it.
		WebViewClient client = shadowOf(a.contentWV).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(a.contentWV, link(page, "http://order:confirm/")));
		// The confirm link opens the payment screen with a Pay for item p2021.
		Intent confirm = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("p2021", ((Pay) confirm.getSerializableExtra("pay")).getPid());

		assertTrue(client.shouldOverrideUrlLoading(a.contentWV, link(page, "http://order:result/")));
		// The result link opens the result screen; lastOrder must be paid (status "1") and be the
		// order the result screen's Pay refers to.
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
		JSONObject paid = lastOrder();
		assertEquals("1", paid.getString("status"));
		assertEquals(paid.getString("oid"), ((Pay) result.getSerializableExtra("pay")).getOid());
	}

	@Test
	public void pageConfirmShowsThePageTotalTakesAVoucherAndBillingAnswersUnpaid() throws Exception {
		signIn();
		final Article article = openArticle("101");
		OrderActivity order = open(OrderActivity.class,
				starterIntent(host -> UIHelper.startOrderActivity(host, article, OrderActivity.FLAG_WEBPAGE, false)));
		((LinearLayout) order.findViewById(R.id.pay_container)).getChildAt(1).findViewById(R.id.tuan_buy).performClick();
		// The second item's button (child 1) leads through the same page to its confirm link, here
		// for article 101 with the boolean flag false.
		WebToPayActivity web = open(WebToPayActivity.class, nextStarted(order));
		String page = load(Shadow.extract(web.contentWV));
		shadowOf(web.contentWV).getWebViewClient().shouldOverrideUrlLoading(web.contentWV, link(page, "http://order:confirm/"));
		PaymentActivity pay = open(PaymentActivity.class, shadowOf(web).getNextStartedActivity());
		View screen = pay.getWindow().getDecorView();
		// waitForText polls until the total reads the page's price, 158.00 with 158.0 to pay;
		// checking the first voucher lowers what is due to 138.0, so that voucher is worth 158.0 -
		// 138.0 = 20.0.
		waitForText(screen, R.id.order_totalPrice, "原价158.00\n还需支付 158.0元");
		((CheckBox) ((RadioGroup) pay.findViewById(R.id.vouchers)).getChildAt(0)).setChecked(true);
		waitForText(screen, R.id.order_totalPrice, "还需支付 138.0元");

		// The first pay press, answered by the toast "用户中途取消", still leaves an order on the
		// server: status "2", the discounted fee 138.00 and the user's phone.
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("用户中途取消");
		JSONObject made = lastOrder();
		assertEquals("2", made.getString("status"));
		assertEquals("138.00", made.getString("totalFee"));
		assertEquals(user.getPhoneNum(), made.getString("phone"));
		// Switching to the wxpay row and paying again starts WXPayEntryActivity; opening it shows
		// PayUtil.TIP_CANCEL_PAY and the order's status stays "2".
		pay.findViewById(R.id.rl_pay_type_wxpay).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		open(WXPayEntryActivity.class, nextStarted(pay));
		waitForToast(PayUtil.TIP_CANCEL_PAY);
		assertEquals("2", lastOrder().getString("status"));
	}
}
