// Stand-in for the app's backend server (stubs/server): orders, payment pre-orders and checks, refunds, vouchers,
// cards, wallet and score. There is no payment provider behind it: an
// order is paid when nothing is left to pay (vouchers/balance cover it), or by a pay check when the payment's
// result says paid (Alipay's signed result carries success="true" for the order's trade; WeChat answered success
// for a prepay this server issued). The billing stand-ins answer unpaid, so by default orders stay unpaid.
package stubserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class OrderApi extends Api {

	private final String secret = State.md5(String.valueOf(System.nanoTime()));

	public OrderApi(StubServer server) {
		super(server);
	}

	@Override
	public void register(Router r) {
		r.on("api", "order/create.do", (q, m) -> create(q));
		r.on("api", "order/alipayCheck.do", (q, m) -> json(aliChecked(q) ? ok("支付成功") : fail("订单未支付")));
		r.on("api", "order/continue.do", (q, m) -> continuePay(q));
		r.on("api", "pay/aliBefore.do", (q, m) -> before(q, false));
		r.on("api", "pay/wxBefore.do", (q, m) -> before(q, true));
		r.on("api", "pay/aliCheck.do", (q, m) -> json(aliChecked(q) ? codeReply(0, "支付成功", null)
				: codeReply(1, "订单未支付", null)));
		r.on("api", "pay/wxCheck.do", (q, m) -> {
			JSONObject o = st.orders.get(q.any("orderid", "oid"));
			if (o != null && "2".equals(str(o, "status")) && !str(o, "_prepay").isEmpty()) {
				markPaid(o);
			}
			return json(o != null && !"2".equals(str(o, "status")) ? codeReply(0, "支付成功", null)
					: codeReply(1, "订单未支付", null));
		});
		r.on("api", "order/list.do", (q, m) -> list(q));
		r.on("api", "order/detail.do", (q, m) -> {
			JSONObject me = caller(q);
			if (me == null) {
				return json(expired());
			}
			JSONObject o = st.orders.get(q.any("oid", "orderid"));
			if (o == null || !uidOf(me).equals(o.getString("_uid"))) {
				return json(fail("订单不存在"));
			}
			JSONObject rep = ok();
			rep.put("order", orderView(o));
			return json(rep);
		});
		r.on("api", "order/refund.do", (q, m) -> refund(q));
		r.on("api", "voucher/list.do", (q, m) -> vouchers(q));
		r.on("api", "pyapi/card/exchange.do", (q, m) -> exchange(q));
		r.on("api", "pyapi/user/scoreDetail.do", (q, m) -> {
			JSONObject me = caller(q);
			if (me == null) {
				return json(expired());
			}
			JSONObject o = listReply("gold", State.list(st.gold, uidOf(me)));
			o.put("score", me.getIntValue("_score"));
			return json(o);
		});
		r.on("api", "me/wallet.do", (q, m) -> {
			JSONObject me = caller(q);
			if (me == null) {
				return json(expired());
			}
			JSONObject o = listReply("wallet", State.page(State.list(st.wallet, uidOf(me)), q.pageIndex(), q.pageSize()));
			o.put("balance", me.getDoubleValue("_balance"));
			return json(o);
		});
	}

	private static double money(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String fmtMoney(double d) {
		return String.format("%.2f", d);
	}

	/** What one ticket of the kind costs: its deal price (tcPrice) when it has one. */
	static double unitPrice(JSONObject pay) {
		return pay.containsKey("tcPrice") ? pay.getDoubleValue("tcPrice") : pay.getDoubleValue("price");
	}

	/** Creates an order for me, or returns a reply with the reason it cannot be made. */
	Object createOrder(JSONObject me, Req q) {
		JSONObject a = st.articles.get(q.str("aid"));
		if (a == null) {
			return fail("活动不存在");
		}
		JSONArray pays = a.getJSONArray("pay");
		JSONObject pay = null;
		if (pays != null) {
			for (Object p : pays) {
				JSONObject x = (JSONObject) p;
				if (!q.has("pid") || q.str("pid").equals(x.getString("pid"))) {
					pay = x;
					break;
				}
			}
		}
		if (pay == null) {
			return fail("该票种不存在");
		}
		int num = q.intv("num", q.intv("count", 1));
		// a later pre-request for the same booking (the payment screen, or continuing an unpaid order) re-prices
		// the caller's unpaid order made by the first one instead of making a second order
		JSONObject prev = null;
		String phone = q.has("phone") ? q.str("phone") : str(me, "phoneNum");
		for (JSONObject x : st.orders.values()) {
			if (uidOf(me).equals(x.getString("_uid")) && "2".equals(x.getString("status")) && a.getString("aid").equals(x.getString("aid"))
					&& pay.getString("pid").equals(x.getString("pid")) && x.getIntValue("num") == num && phone.equals(x.getString("phone"))) {
				prev = x;
			}
		}
		int left = pay.getIntValue("_stock") - pay.getIntValue("_sold") + (prev == null ? 0 : num);
		if (num < 1) {
			return fail("请选择购买数量");
		}
		if (num > left) {
			return fail(left <= 0 ? "已售罄" : "库存不足，最多还能购买" + left + "张");
		}
		double price = unitPrice(pay);
		double total = money(price * num);
		double voucher = 0;
		JSONObject v = null;
		if (q.intv("vid", 0) > 0) {
			for (JSONObject x : State.list(st.vouchers, uidOf(me))) {
				if (x.getIntValue("vid") == q.intv("vid", 0) && (!x.getBooleanValue("_used")
						|| prev != null && prev.getIntValue("_vid") == x.getIntValue("vid"))) {
					v = x;
				}
			}
			if (v == null) {
				return fail("代金券不可用");
			}
			if (total < v.getDoubleValue("lowest")) {
				return fail("未达到代金券的最低消费");
			}
			voucher = v.getDoubleValue("price");
			v.put("_used", true);
		}
		// as the payment screen shows it: a voucher larger than the rest leaves 0.01 to pay
		double afterVoucher = Math.max(Math.min(total, 0.01), money(total - voucher));
		double balance = me.getDoubleValue("_balance");
		double balanceUse = afterVoucher > 0 ? Math.min(balance, Math.max(0, money(afterVoucher - 0.01))) : 0;
		double fee = money(afterVoucher - balanceUse);
		if (prev != null) {
			st.orders.remove(prev.getString("oid"));
			pay.put("_sold", pay.getIntValue("_sold") - num);
			for (JSONObject x : State.list(st.vouchers, uidOf(me))) {
				if (x.getIntValue("vid") == prev.getIntValue("_vid") && x != v) {
					x.put("_used", false);
				}
			}
		}
		pay.put("_sold", pay.getIntValue("_sold") + num);
		String oid = prev != null ? prev.getString("oid")
				: new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", st.nextId() % 100000);
		JSONObject o = new JSONObject(true);
		o.put("oid", oid);
		o.put("aid", a.getString("aid"));
		o.put("pid", pay.getString("pid"));
		o.put("title", a.getString("title"));
		o.put("orderTitle", q.has("orderTitle") ? q.str("orderTitle") : a.getString("title") + " " + str(pay, "policyName"));
		o.put("logo", a.getString("logo"));
		o.put("num", num);
		o.put("price", fmtMoney(price));
		o.put("totalFee", fmtMoney(fee));
		o.put("phone", phone);
		o.put("isLocation", "loc".equals(a.getString("catFlag")) ? "yes" : "no");
		o.put("bookUrl", str(a, "_bookUrl"));
		o.put("crtTime", State.now());
		JSONArray attrs = new JSONArray();
		attrs.add(attr("票种", str(pay, "policyName")));
		attrs.add(attr("单价", fmtMoney(price) + "元"));
		attrs.add(attr("数量", String.valueOf(num)));
		if (voucher > 0) {
			attrs.add(attr("代金券", "-" + fmtMoney(voucher) + "元"));
		}
		if (balanceUse > 0) {
			attrs.add(attr("红包", "-" + fmtMoney(balanceUse) + "元"));
		}
		attrs.add(attr("实付", fmtMoney(fee) + "元"));
		o.put("attrs", attrs);
		JSONArray pwd = prev != null ? prev.getJSONArray("pwdArray") : new JSONArray();
		for (int i = pwd.size(); i < num; i++) {
			JSONObject p = new JSONObject(true);
			p.put("password", String.format("%08d", st.random.nextInt(100000000)));
			p.put("_state", "unused");
			pwd.add(p);
		}
		o.put("pwdArray", pwd);
		o.put("_uid", uidOf(me));
		o.put("_vid", v == null ? 0 : v.getIntValue("vid"));
		o.put("_nonRefundable", "yes".equals(pay.getString("nonRefundable")));
		o.put("_balanceUse", balanceUse);
		o.put("status", "2");
		st.orders.put(oid, o);
		if (fee <= 0) {
			markPaid(o);
		}
		return o;
	}

	/** A row of the order detail's attribute list: {"key","value"}. */
	private static JSONObject attr(String key, String value) {
		JSONObject a = new JSONObject(true);
		a.put("key", key);
		a.put("value", value);
		return a;
	}

	private void markPaid(JSONObject o) {
		o.put("status", "1");
		o.put("payTime", State.now());
		double use = o.getDoubleValue("_balanceUse");
		if (use > 0) {
			st.addWallet(o.getString("_uid"), -use, "已使用", "");
		}
		st.addGold(o.getString("_uid"), "购买 " + o.getString("title"), 10);
	}

	private String tradeString(JSONObject o) {
		String content = "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + o.getString("oid") + "\"&subject=\""
				+ o.getString("orderTitle") + "\"&body=\"" + o.getString("title") + "\"&total_fee=\"" + o.getString("totalFee")
				+ "\"&notify_url=\"" + st.root + "api/pay/notify.do\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		return content + "&sign=\"" + State.md5(content + secret) + "\"&sign_type=\"MD5\"";
	}

	private JSONObject findByTrade(String signed) {
		int i = signed.indexOf("out_trade_no=");
		if (i < 0) {
			return null;
		}
		String rest = signed.substring(i + 13).replace("\"", "");
		int end = rest.indexOf('&');
		return st.orders.get(end < 0 ? rest : rest.substring(0, end));
	}

	/**
	 * Checks Alipay's signed result (signData, sign): when it says success="true" for an unpaid order's trade at the
	 * order's amount, the order is marked paid. True when the order is paid.
	 */
	private boolean aliChecked(Req q) {
		String signed = q.any("signData", "signedData", "result", "content");
		JSONObject o = findByTrade(signed);
		if (o == null) {
			return false;
		}
		if ("2".equals(str(o, "status")) && signed.contains("success=\"true\"") && !q.str("sign").isEmpty()
				&& signed.contains("total_fee=\"" + o.getString("totalFee") + "\"")) {
			markPaid(o);
		}
		return !"2".equals(str(o, "status"));
	}

	static String codes(JSONObject o) {
		StringBuilder sb = new StringBuilder();
		for (Object p : o.getJSONArray("pwdArray")) {
			sb.append(sb.length() == 0 ? "" : ",").append(((JSONObject) p).getString("password"));
		}
		return sb.toString();
	}

	/** The payMent text the result screens read: JSON with oid, passWord (codes) and titile. */
	static String payMent(JSONObject o) {
		JSONObject p = new JSONObject(true);
		p.put("oid", o.getString("oid"));
		p.put("passWord", codes(o));
		p.put("titile", o.getString("orderTitle"));
		p.put("title", o.getString("title"));
		p.put("num", o.getIntValue("num"));
		p.put("count", String.valueOf(o.getIntValue("num")));
		p.put("totalFee", o.getString("totalFee"));
		return p.toJSONString();
	}

	private String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private Resp create(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		Object made = createOrder(me, q);
		if (!(made instanceof JSONObject) || !((JSONObject) made).containsKey("oid")) {
			return json(made);
		}
		JSONObject o = (JSONObject) made;
		JSONObject rep = ok();
		rep.put("oid", o.getString("oid"));
		rep.put("totalFee", o.getString("totalFee"));
		rep.put("paid", "1".equals(o.getString("status")) ? 1 : 0);
		rep.put("info", "2".equals(o.getString("status")) ? tradeString(o) : "");
		rep.put("url", encode("//order:confirm/" + payMent(o)));
		return json(rep);
	}

	private Resp continuePay(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject o = st.orders.get(q.any("oid", "orderid"));
		if (o == null || !uidOf(me).equals(o.getString("_uid"))) {
			return json(fail("订单不存在"));
		}
		if (!"2".equals(o.getString("status"))) {
			return json(fail("该订单已支付"));
		}
		JSONObject a = st.articles.get(o.getString("aid"));
		JSONObject pay = new JSONObject(true);
		pay.put("oid", o.getString("oid"));
		pay.put("orderId", o.getString("oid"));
		pay.put("pid", o.getString("pid"));
		pay.put("title", o.getString("title"));
		pay.put("price", o.getString("price"));
		pay.put("tcPrice", o.getString("price"));
		pay.put("count", o.getIntValue("num"));
		pay.put("totalPrice", o.getDoubleValue("totalFee"));
		pay.put("phone", o.getString("phone"));
		pay.put("pwd", codes(o));
		pay.put("policyName", a == null ? "" : policyName(a, o.getString("pid")));
		pay.put("payMent", payMent(o));
		JSONObject rep = ok();
		rep.putAll(pay);
		rep.put("status", 1);
		rep.put("reason", "");
		rep.put("pay", pay);
		rep.put("info", tradeString(o));
		rep.put("url", encode("//order:confirm/" + payMent(o)));
		return json(rep);
	}

	private static String policyName(JSONObject a, String pid) {
		JSONArray pays = a.getJSONArray("pay");
		if (pays != null) {
			for (Object p : pays) {
				if (pid.equals(((JSONObject) p).getString("pid"))) {
					return ((JSONObject) p).getString("policyName");
				}
			}
		}
		return "";
	}

	private Resp before(Req q, boolean wx) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(codeReply(100, "请先登录", null));
		}
		JSONObject o = st.orders.get(q.any("orderid", "oid"));
		if (o == null || !uidOf(me).equals(o.getString("_uid"))) {
			Object made = createOrder(me, q);
			if (!(made instanceof JSONObject) || !((JSONObject) made).containsKey("oid")) {
				return json(codeReply(1, ((JSONObject) made).getString("reason"), null));
			}
			o = (JSONObject) made;
		}
		JSONObject d = new JSONObject(true);
		boolean unpaid = "2".equals(o.getString("status"));
		d.put("orderid", o.getString("oid"));
		d.put("orderPwd", codes(o));
		d.put("orderTitle", o.getString("orderTitle"));
		if (wx) {
			d.put("num", o.getIntValue("num"));
			d.put("price", o.getString("totalFee"));
			String nonce = State.md5(o.getString("oid") + System.nanoTime()).substring(0, 16);
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			String prepay = unpaid ? "wx" + State.md5(o.getString("oid") + secret).substring(0, 24) : "";
			d.put("prepay_id", prepay);
			o.put("_prepay", prepay);
			d.put("nonce_str", nonce);
			d.put("timestamp", ts);
			d.put("package", "Sign=WXPay");
			d.put("sign", State.md5(prepay + nonce + ts + secret).toUpperCase());
		} else {
			d.put("params", unpaid ? tradeString(o) : "");
		}
		return json(codeReply(0, unpaid ? "" : "订单已支付", d));
	}

	private String statusDesc(JSONObject o, String state) {
		if ("2".equals(o.getString("status"))) {
			return "待付款";
		}
		switch (state == null ? "" : state) {
		case "used": return "已消费";
		case "refunding": return "退款中";
		case "refunded": return "已退款";
		default: return "未消费";
		}
	}

	private JSONObject orderView(JSONObject o) {
		JSONObject v = State.pub(o);
		JSONArray pwd = new JSONArray();
		String first = null;
		for (Object p : o.getJSONArray("pwdArray")) {
			JSONObject x = (JSONObject) p;
			JSONObject e = new JSONObject(true);
			e.put("password", x.getString("password"));
			e.put("statusDesc", statusDesc(o, x.getString("_state")));
			pwd.add(e);
			if (first == null) {
				first = x.getString("password");
			}
		}
		v.put("pwdArray", pwd);
		int refundable = 0;
		for (Object p : o.getJSONArray("pwdArray")) {
			refundable += "unused".equals(((JSONObject) p).getString("_state")) ? 1 : 0;
		}
		v.put("refundNum", "2".equals(o.getString("status")) ? 0 : refundable);
		v.put("password", "2".equals(o.getString("status")) ? "" : first);
		v.put("statusDesc", "2".equals(o.getString("status")) ? "待付款" : pwd.isEmpty() ? "" : pwd.getJSONObject(0).getString("statusDesc"));
		return v;
	}

	private Resp list(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		int type = q.intv("orderType", 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all = new ArrayList<JSONObject>(st.orders.values());
		State.sortByTime(all, "crtTime", true);
		for (JSONObject o : all) {
			if (!uidOf(me).equals(o.getString("_uid"))) {
				continue;
			}
			boolean unpaid = "2".equals(o.getString("status"));
			boolean unused = false, used = false, refund = false;
			for (Object p : o.getJSONArray("pwdArray")) {
				String s = ((JSONObject) p).getString("_state");
				unused |= "unused".equals(s);
				used |= "used".equals(s);
				refund |= "refunding".equals(s) || "refunded".equals(s);
			}
			boolean take = type == 0 || type == 3 && unpaid || type == 1 && !unpaid && unused
					|| type == 2 && !unpaid && used || type == 5 && refund;
			if (take) {
				out.add(orderView(o));
			}
		}
		return json(listReply("orders", State.page(out, q.pageIndex(), q.pageSize())));
	}

	private Resp refund(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject o = st.orders.get(q.any("orderid", "oid"));
		if (o == null || !uidOf(me).equals(o.getString("_uid"))) {
			return json(fail("订单不存在"));
		}
		if ("2".equals(o.getString("status"))) {
			return json(fail("订单未支付，无需退款"));
		}
		if (o.getBooleanValue("_nonRefundable")) {
			return json(fail("该订单不支持退款"));
		}
		int num = q.intv("num", 1);
		List<JSONObject> unused = new ArrayList<JSONObject>();
		for (Object p : o.getJSONArray("pwdArray")) {
			if ("unused".equals(((JSONObject) p).getString("_state"))) {
				unused.add((JSONObject) p);
			}
		}
		if (num < 1 || num > unused.size()) {
			return json(fail("可退款的数量为" + unused.size()));
		}
		JSONArray changed = new JSONArray();
		for (int i = 0; i < num; i++) {
			JSONObject p = unused.get(i);
			p.put("_state", "refunding");
			p.put("_reason", q.str("reason"));
			JSONObject e = new JSONObject(true);
			e.put("password", p.getString("password"));
			e.put("status", "退款中");
			e.put("statusDesc", "退款中");
			changed.add(e);
		}
		if (unused.size() == num) {
			o.put("status", "5");
		}
		JSONObject rep = ok("退款申请已提交");
		rep.put("pwdArray", changed);
		return json(rep);
	}

	private Resp vouchers(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		double price = q.dbl("price", -1);
		if (price >= 0) {
			price = price * Math.max(1, q.intv("num", 1));
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONArray out = new JSONArray();
		for (JSONObject v : State.list(st.vouchers, uidOf(me))) {
			if (v.getBooleanValue("_used") || str(v, "expireTime").compareTo(today) < 0) {
				continue;
			}
			if (price >= 0 && price < v.getDoubleValue("lowest")) {
				continue;
			}
			out.add(State.pub(v));
		}
		JSONObject rep = listReply("vouchers", out);
		rep.put("balance", me.getDoubleValue("_balance"));
		return json(rep);
	}

	private Resp exchange(Req q) {
		JSONObject me = caller(q);
		if (me == null) {
			return json(expired());
		}
		JSONObject c = st.cards.get(q.str("cardNo"));
		if (c == null || !str(c, "cardPwd").equals(q.str("cardPwd"))) {
			return json(fail("卡号或密码不正确"));
		}
		if (c.getBooleanValue("_used")) {
			return json(fail("该卡已被使用"));
		}
		c.put("_used", true);
		c.put("_usedBy", uidOf(me));
		if ("wallet".equals(c.getString("type"))) {
			st.addWallet(uidOf(me), c.getDoubleValue("price"), "", str(c, "expireTime"));
			return json(ok("兑换成功，红包" + c.getString("price") + "元已存入钱包"));
		}
		st.giveVoucher(uidOf(me), c);
		return json(ok("兑换成功，获得" + c.getString("price") + "元代金券"));
	}
}
