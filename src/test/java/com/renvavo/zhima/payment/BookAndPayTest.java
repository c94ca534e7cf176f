/*
 * Tests the path from an article's pay items through the confirm screen to the payment screen and
 * its Alipay or WeChat result, checking both the screens and the server's order records. book
 * opens the order list for an article and returns the confirm screen for one pay row. confirm
 * types a phone number and returns the payment screen once its amount to pay is filled in. Each
 * test signs in a fresh user first, since book and confirm read the signed-in user and the server
 * records it owns.
 */
package com.renvavo.zhima.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.ui.activity.payment.OrderActivity;
import com.renvavo.zhima.ui.activity.payment.OrderComfirmActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentResultActivity;
import com.renvavo.zhima.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Booking (OrderActivity, OrderComfirmActivity) and paying (PaymentActivity) with the billing stand-ins. */
public class BookAndPayTest extends PayTestSupport {

	/** OrderActivity lists the article's pay items; buying the first opens the confirm screen. */
	private OrderComfirmActivity book(final Article article, int row) {
		// The intent comes from UIHelper's own starter, so OrderActivity gets the same extras it
		// gets in the app.
		OrderActivity order = open(OrderActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startOrderActivity(host, article, false);
			}
		}));
		LinearLayout rows = (LinearLayout) order.findViewById(R.id.pay_container);
		// One row per pay item of the article; a mismatch fails here, before the wrong row could
		// be clicked.
		assertEquals(article.getPay().size(), rows.getChildCount());
		rows.getChildAt(row).findViewById(R.id.tuan_buy).performClick();
		// nextStarted takes the intent the buy click started; building it into a new activity
		// stands in for the platform launching it.
		return open(OrderComfirmActivity.class, nextStarted(order));
	}

	/** Confirms the booking with the given phone; the pre-request makes the order and the payment screen opens. */
	private PaymentActivity confirm(OrderComfirmActivity confirm, String phone) {
		((EditText) confirm.findViewById(R.id.phonenum_et)).setText(phone);
		// Clicking confirm sends the pre-request that creates the order on the server before
		// PaymentActivity is started.
		confirm.findViewById(R.id.order_button).performClick();
		final PaymentActivity pay = open(PaymentActivity.class, nextStarted(confirm));
		// Waits for the amount text because the payment screen fills it from a server reply after
		// it opens.
		waitForText(pay.getWindow().getDecorView(), R.id.order_totalPrice, "还需支付");
		return pay;
	}

	private PaymentActivity bookAndConfirm(int row) {
		signIn();
		// Always books article 101; row picks its pay item, and row 1 is the 158 yuan ticket used
		// in the voucher test.
		return confirm(book(openArticle("101"), row), user.getPhoneNum());
	}

	@Test
	public void confirmTellsNoRefundAndRefusesWrongPhone() {
		signIn();
		OrderComfirmActivity confirm = book(openArticle("103"), 0);
		// Article 103 is the one whose refund the server refuses in OrdersTest, and here its
		// confirm screen shows the no-refund note.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.no_refound_tv).getVisibility());
		((EditText) confirm.findViewById(R.id.phonenum_et)).setText("12345");
		confirm.findViewById(R.id.order_button).performClick();
		waitForToast("请填写正确的手机号码");
		// A five-digit number is refused before any request, so no screen starts and the server
		// holds no order for the user.
		assertEquals(null, shadowOf(confirm).getNextStartedActivity());
		assertEquals(null, lastOrder());
	}

	@Test
	public void alipayUnpaidShowsFailureAndOrderStaysUnpaid() {
		PaymentActivity pay = bookAndConfirm(0);
		JSONObject order = lastOrder();
		// Right after confirming, the order exists but is unpaid ("2").
		assertEquals("2", order.getString("status"));
		pay.findViewById(R.id.pay_btn).performClick();
		// resetBilling leaves the Alipay result null, which the app reports as the user
		// cancelling.
		waitForToast("用户中途取消");
		assertEquals("2", order(order.getString("oid")).getString("status"));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		// Exactly one order for the user: the failed pay attempt does not create a second one.
		assertEquals(1, server.state.orders.values().stream().filter(o -> user.getUserId().equals(o.getString("_uid"))).count());
	}

	@Test
	public void alipayPaidWithVoucherMarksOrderPaidAndResultShowsCodes() {
		PaymentActivity pay = bookAndConfirm(1);
		// the 158 yuan ticket may use the new user's 20 yuan voucher (from 100 yuan on)
		RadioGroup vouchers = (RadioGroup) pay.findViewById(R.id.vouchers);
		// The fresh user has only the sign-up voucher, and it applies because 158 is at least 100.
		assertEquals(1, vouchers.getChildCount());
		((CheckBox) vouchers.getChildAt(0)).setChecked(true);
		// 158 − 20 = 138.0 is what is left to pay.
		waitForText(pay.getWindow().getDecorView(), R.id.order_totalPrice, "还需支付 138.0元");
		// "9000" is the result code that makes this pay attempt succeed; resetBilling clears it
		// after the test.
		PayTask.testPayResult = "9000";
		pay.findViewById(R.id.pay_btn).performClick();
		// Take the result intent before reading the order, so the server has already recorded the
		// payment.
		Intent result = nextStarted(pay);
		JSONObject order = lastOrder();
		assertEquals("1", order.getString("status"));
		// The server records the voucher-reduced fee, 138.00, not the ticket price.
		assertEquals("138.00", order.getString("totalFee"));
		String code = order.getJSONArray("pwdArray").getJSONObject(0).getString("password");
		PaymentResultActivity shown = open(PaymentResultActivity.class, result);
		// The result screen shows the first code from the order's pwdArray.
		waitForText(shown.getWindow().getDecorView(), R.id.privilege_num, code);
	}

	@Test
	public void voucherLargerThanTheRestLeavesTheLeastToAlipayAndTheOrderUnpaid() {
		signIn();
		// A voucher template worth 100 with no minimum spend, given on top of the sign-up voucher.
		JSONObject tpl = new JSONObject();
		tpl.put("title", "大额券");
		tpl.put("price", "100");
		tpl.put("lowest", "0");
		server.state.giveVoucher(user.getUserId(), tpl);
		// Unlike bookAndConfirm, the voucher is given after sign-in but before the payment screen
		// loads, so the screen lists it first.
		PaymentActivity pay = confirm(book(openArticle("101"), 0), user.getPhoneNum());
		((CheckBox) ((RadioGroup) pay.findViewById(R.id.vouchers)).getChildAt(0)).setChecked(true);
		// The voucher is larger than row 0's price, so the amount to pay is floored at 0.01 rather
		// than going to zero or below.
		waitForText(pay.getWindow().getDecorView(), R.id.order_totalPrice, "还需支付 0.01元");
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("用户中途取消");
		JSONObject order = lastOrder();
		assertEquals("2", order.getString("status"));
		// The order keeps the 0.01 fee and stays unpaid after the cancelled payment.
		assertEquals("0.01", order.getString("totalFee"));
		// The order's _vid points at the large voucher, so that is the one the server tied to the
		// order.
		assertEquals("大额券", server.state.vouchers.get(user.getUserId()).stream()
				.filter(v -> v.getIntValue("vid") == order.getIntValue("_vid")).findFirst().get().getString("title"));
	}

	@Test
	public void wechatUnpaidShowsFailure() {
		PaymentActivity pay = bookAndConfirm(0);
		// Selecting the WeChat row switches the pay button to starting WXPayEntryActivity.
		pay.findViewById(R.id.rl_pay_type_wxpay).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		open(WXPayEntryActivity.class, nextStarted(pay));
		// Opening WXPayEntryActivity delivers the result; resetBilling's default error code is
		// ERR_USER_CANCEL, so the cancel tip is shown.
		waitForToast(PayUtil.TIP_CANCEL_PAY);
		assertEquals("2", lastOrder().getString("status"));
	}

	@Test
	public void wechatPaidMarksOrderPaidAndOpensResult() {
		final PaymentActivity pay = bookAndConfirm(0);
		// Error code 0 makes the WeChat result a success for this test.
		WXAPIFactory.testPayErrCode = 0;
		pay.findViewById(R.id.rl_pay_type_wxpay).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		open(WXPayEntryActivity.class, nextStarted(pay));
		// After a WeChat success, the result screen is started from the payment screen, not from
		// the entry activity.
		Intent result = nextStarted(pay);
		assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("1", lastOrder().getString("status"));
		// The payment screen finishes itself after a success; polling is needed because this does
		// not happen in the same step.
		waitFor("payment screen closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertTrue(server.state.orders.containsKey(lastOrder().getString("oid")));
	}

	@Test
	public void typedCountTooLargeForANumberIsClampedToTheMost() {
		signIn();
		OrderComfirmActivity confirm = book(openArticle("101"), 0);
		EditText count = (EditText) confirm.findViewById(R.id.numpicker_order_count).findViewById(R.id.et_num);
		// 99999999999 exceeds the int range, so it cannot be parsed as a count; the picker
		// replaces it with its maximum, 10, rather than failing.
		count.setText("99999999999");
		assertEquals("10", count.getText().toString());
	}

	@Test
	public void expiredSessionVoucherReplyLeavesThePaymentScreenUp() {
		signIn();
		OrderComfirmActivity confirm = book(openArticle("101"), 0);
		((EditText) confirm.findViewById(R.id.phonenum_et)).setText(user.getPhoneNum());
		confirm.findViewById(R.id.order_button).performClick();
		Intent toPay = nextStarted(confirm);
		// Holds the server state's lock so the rid is removed as one step while the server may be
		// serving requests.
		synchronized (server.state) {
			server.state.dropRid(user.getRid());
		}
		// A one-element array so the lambda can set the flag; |= keeps it true once the voucher
		// list request has finished, even after other requests finish.
		final boolean[] answered = new boolean[1];
		AppContext.getInstance().getRequestQueue().addRequestFinishedListener(
				(RequestQueue.RequestFinishedListener<Object>) r -> answered[0] |= r.getUrl().contains("voucher/list.do"));
		// The payment screen is opened only after the session is dropped, so its voucher request
		// gets the expired-session reply.
		PaymentActivity pay = open(PaymentActivity.class, toPay);
		waitFor("the voucher reply", () -> answered[0]);
		// After that reply arrives, the payment screen must still be open.
		assertTrue(!pay.isFinishing());
	}
}
