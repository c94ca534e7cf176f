/*
 * Builds the Volley requests of the Alipay flow: creating an order, sending the signed result back
 * for checking, and reopening an unpaid order. Each method targets a path under
 * Constants.API_ROOT, adds the current user's rid and uid through putUser, then its own
 * parameters, and returns the request unsent for the caller to queue.
 */
package com.renvavo.zhima.common;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

/**
 * 支付宝支付的请求: creating the order, confirming the signed result, continuing an unpaid order.
 */
public class AlipayUtil {

	/**
	 * 创建订单并取得支付宝订单串. vid 0 means no voucher.
	 */
	public static StringRequest getPayPreRequest(Pay pay, int vid, RequestListener<String> listener) {
		String url = Constants.API_ROOT + "order/create.do";
		StringRequest request = new StringRequest(1, url, listener);
		putUser(request);
		// aid is not taken from pay but read from the private preference "article", with "" when
		// it is missing, so the order carries whatever article id was last saved under that key.
		request.putParams("aid", AppContext.getInstance().getPrivatePreference().getString("article", ""));
		request.putParams("pid", pay.getPid());
		request.putParams("num", pay.getCount());
		request.putParams("totalFee", pay.getTotalPrice());
		request.putParams("phone", pay.getPhone());
		request.putParams("orderTitle", pay.getPolicyName());
		// vid is sent as text, so no voucher goes out as "0".
		request.putParams("vid", String.valueOf(vid));
		return request;
	}

	/**
	 * 将支付宝返回的签名数据交给后台验证
	 */
	public static StringRequest getPayAfterRequest(String signData, String sign, RequestListener<String> listener) {
		// signData and sign are the two parts AliResult.checkSign returns: the data before
		// &sign_type= and the sign value.
		String url = Constants.API_ROOT + "order/alipayCheck.do";
		StringRequest request = new StringRequest(1, url, listener);
		putUser(request);
		request.putParams("signData", signData);
		request.putParams("sign", sign);
		return request;
	}

	/**
	 * 继续支付未付款的订单
	 */
	public static StringRequest getPayContinueRequest(String oid, RequestListener<String> listener) {
		String url = Constants.API_ROOT + "order/continue.do";
		StringRequest request = new StringRequest(1, url, listener);
		putUser(request);
		request.putParams("oid", oid);
		return request;
	}

	private static void putUser(StringRequest request) {
		// A user must be available from TokenUtils.getUser before any request here is built, since
		// its rid and userId are read at once; userId goes out under the key uid.
		User user = TokenUtils.getUser();
		request.putParams("rid", user.getRid());
		request.putParams("uid", user.getUserId());
	}
}
