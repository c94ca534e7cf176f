/*
 * Tests the signed-in user's order history: the status tabs of MyOrderActivity, an order's detail
 * with its codes, refunds, and continuing payment of an unpaid order. makeOrder creates orders
 * directly through the server's create endpoint and can mark them paid with a signed Alipay check.
 * The detail and list screens are then opened through UIHelper and read back from their adapters.
 * Results are checked on screen and in the server's order records, where each code's state is kept
 * under _state.
 */
package com.renvavo.zhima.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.ui.activity.payment.OrderDetailActivity;
import com.renvavo.zhima.ui.activity.payment.PaymentActivity;
import com.renvavo.zhima.ui.activity.payment.RefundActivity;
import com.renvavo.zhima.ui.activity.personal.MyOrderActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** My orders: the status tabs, the order detail, continuing an unpaid order and asking for a refund. */
public class OrdersTest extends PayTestSupport {

	/** Makes an order through the server's pre-request; a paid one is then paid as Alipay's signed success pays it. */
	private String makeOrder(String aid, String pid, int num, boolean paid) {
		// vid=0 means no voucher; the JSON reply gives the new order's oid and the trade string
		// under "info".
		JSONObject made = JSON.parseObject(get(server.root + "api/order/create.do?rid=" + user.getRid() + "&aid=" + aid
				+ "&pid=" + pid + "&num=" + num + "&phone=" + user.getPhoneNum() + "&vid=0"));
		if (paid) {
			// The trade string goes to paidByAlipay, which marks this order paid on the server.
			paidByAlipay(made.getString("info"));
		}
		return made.getString("oid");
	}

	private OrderDetailActivity openDetail(final String oid) {
		OrderDetailActivity d = open(OrderDetailActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.starOrderDetailActivity(host, oid);
			}
		}));
		// Waiting for the order title means the detail has loaded from the server before the test
		// touches its views.
		waitForText(d.getWindow().getDecorView(), R.id.order_title, order(oid).getString("title"));
		return d;
	}

	/** The oids a tab of MyOrderActivity lists, once it lists count of them. */
	private List<String> tab(MyOrderActivity a, final int orderType, final int count) {
		// Filled on each poll and cleared first, so retries do not pile up duplicates; the last
		// filled list is returned.
		final List<String> oids = new ArrayList<String>();
		waitFor("tab " + orderType, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				oids.clear();
				for (Fragment f : a.getSupportFragmentManager().getFragments()) {
					// The tab is matched by the orderType argument of its fragment and read only
					// once that fragment has a view.
					if (f.getArguments().getInt("orderType") == orderType && f.getView() != null) {
						ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.order_list)).getRefreshableView();
						ListAdapter ad = list.getAdapter();
						for (int i = 0; ad != null && i < ad.getCount(); i++) {
							// Only Order items count, so other kinds of item in the adapter are
							// skipped.
							if (ad.getItem(i) instanceof Order) {
								oids.add(((Order) ad.getItem(i)).getOid());
							}
						}
					}
				}
				// Returns true only at exactly count, so tab(a, 2, 0) passes only while the tab
				// stays empty.
				return oids.size() == count;
			}
		});
		return oids;
	}

	private String status(ListView codes, int row) {
		// Each code row is a HashMap; String.valueOf turns a missing status into "null" instead of
		// throwing.
		return String.valueOf(((HashMap<?, ?>) codes.getAdapter().getItem(row)).get("status"));
	}

	@Test
	public void tabsListOrdersByStatus() {
		signIn();
		String unpaid = makeOrder("105", "p1051", 1, false);
		String paid = makeOrder("101", "p1011", 2, true);
		MyOrderActivity a = open(MyOrderActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startMyOrderActivity(host);
			}
		}));
		// Tab 3 lists only the unpaid order and tab 1 only the paid one.
		assertEquals(unpaid, tab(a, 3, 1).get(0));
		assertEquals(paid, tab(a, 1, 1).get(0));
		// Tabs 2 and 5 list nothing, since neither order has a code being refunded.
		tab(a, 2, 0);
		tab(a, 5, 0);
	}

	@Test
	public void refundTurnsChosenCodesRefundingInDetailAndRefundTab() {
		signIn();
		String oid = makeOrder("101", "p1011", 2, true);
		OrderDetailActivity d = openDetail(oid);
		ListView codes = (ListView) d.findViewById(R.id.order_num_lv);
		// Two codes because the order was made with num=2.
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals(order(oid).getJSONArray("pwdArray").getJSONObject(0).getString("password"),
				((HashMap<?, ?>) codes.getAdapter().getItem(0)).get("num"));
		assertEquals("未消费", status(codes, 0));
		Button refund = (Button) d.findViewById(R.id.btn_refund);
		assertEquals("申请退款", refund.getText().toString());
		refund.performClick();
		// The refund screen is started for a result, so the intent is taken from the for-result
		// record.
		Intent ask = shadowOf(d).getNextStartedActivityForResult().intent;
		final RefundActivity r = open(RefundActivity.class, ask);
		// The count starts at both codes; one minus leaves one, and the sum shows 88.0 for that
		// one code.
		r.findViewById(R.id.edit_number).findViewById(R.id.btn_minus).performClick();
		assertEquals("88.0", ((android.widget.TextView) r.findViewById(R.id.text_sum)).getText().toString());
		// The notime option serves as the refund reason; without a reason the request is refused,
		// as the next test shows.
		r.findViewById(R.id.notime).performClick();
		r.findViewById(R.id.btn_submit).performClick();
		waitFor("refund sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return r.isFinishing();
			}
		});
		// The two activities are built separately, so RefundActivity's result is handed to the
		// detail screen here, and the detail refreshes its codes.
		shadowOf(d).receiveResult(ask, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		// Only the first code turns refunding; the second stays unused, matching the single code
		// chosen.
		assertEquals("退款中", status(codes, 0));
		assertEquals("未消费", status(codes, 1));
		assertEquals("refunding", order(oid).getJSONArray("pwdArray").getJSONObject(0).getString("_state"));
		MyOrderActivity a = open(MyOrderActivity.class, starterIntent(new Starter() {
			@Override
			public void start(Activity host) {
				UIHelper.startMyOrderActivity(host);
			}
		}));
		// Tab 5 now lists the order, since one of its codes is being refunded.
		assertEquals(oid, tab(a, 5, 1).get(0));
	}

	@Test
	public void refundWithoutReasonIsRefused() {
		signIn();
		final String oid = makeOrder("105", "p1052", 1, true);
		OrderDetailActivity d = openDetail(oid);
		d.findViewById(R.id.btn_refund).performClick();
		RefundActivity r = open(RefundActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
		r.findViewById(R.id.btn_submit).performClick();
		// With no reason picked, the screen warns and sends nothing, so the server keeps the code
		// unused.
		waitForToast("请选择原因哦...");
		assertEquals("unused", order(oid).getJSONArray("pwdArray").getJSONObject(0).getString("_state"));
	}

	@Test
	public void refundOfNonRefundableTicketShowsServerReason() {
		signIn();
		final String oid = makeOrder("103", "p1031", 1, true);
		OrderDetailActivity d = openDetail(oid);
		d.findViewById(R.id.btn_refund).performClick();
		RefundActivity r = open(RefundActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
		r.findViewById(R.id.wrong).performClick();
		r.findViewById(R.id.btn_submit).performClick();
		// Article 103 refuses refunds on the server; its reply text is shown as the toast.
		waitForToast("该订单不支持退款");
		// A refused refund leaves the refund screen open and the code unused.
		assertTrue(!r.isFinishing());
		assertEquals("unused", order(oid).getJSONArray("pwdArray").getJSONObject(0).getString("_state"));
	}

	@Test
	public void unpaidOrderIsContinuedAndPaidOnThePaymentScreen() {
		signIn();
		String oid = makeOrder("105", "p1051", 2, false);
		OrderDetailActivity d = openDetail(oid);
		// On an unpaid order the same button reads "complete payment" instead of requesting a
		// refund.
		Button pay = (Button) d.findViewById(R.id.btn_refund);
		assertEquals("完成支付", pay.getText().toString());
		pay.performClick();
		Intent next = nextStarted(d);
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		// The Pay extra keeps the order's count of 2 for the payment screen.
		assertEquals("2", ((Pay) next.getSerializableExtra("pay")).getCount());
		PaymentActivity p = open(PaymentActivity.class, next);
		waitForText(p.getWindow().getDecorView(), R.id.order_totalPrice, "还需支付");
		PayTask.testPayResult = "9000";
		p.findViewById(R.id.pay_btn).performClick();
		nextStarted(p);
		assertEquals("1", order(oid).getString("status"));
		// Paying the continued order marks it paid without creating another order for the user.
		assertTrue(server.state.orders.values().stream().filter(o -> user.getUserId().equals(o.getString("_uid"))).count() == 1);
	}
}
