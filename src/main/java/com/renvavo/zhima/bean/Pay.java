package com.renvavo.zhima.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.common.ParseUtils;

import java.io.Serializable;

/**
 * A ticket policy that can be bought (from the server: pid ... nonRefundable; maxT 0 means sold
 * out) and the order being paid for it (count, totalPrice, phone, orderId, pwd, title). payMent is
 * the payment result handed over by the order page or the pay request: a JSON object {"oid",
 * "passWord", "titile", "count", "totalFee", "phone"} that fills the order id, consume codes (comma
 * list), title, count, total price and phone.
 */
public class Pay implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pid;
	private String policyName;
	private String ticketName;
	private String tcPrice;
	private String price;
	private String remark;
	private int maxT;
	private int minT;
	private int canBuy;
	private String nonRefundable;
	private String count;
	private String totalPrice;
	private String phone;
	private String orderId;
	private String pwd;
	private String title;
	private String payMent;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public String getTcPrice() {
		return tcPrice;
	}

	public void setTcPrice(String tcPrice) {
		this.tcPrice = tcPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getMaxT() {
		return maxT;
	}

	public void setMaxT(int maxT) {
		this.maxT = maxT;
	}

	public int getMinT() {
		return minT;
	}

	public void setMinT(int minT) {
		this.minT = minT;
	}

	public int getCanBuy() {
		return canBuy;
	}

	public void setCanBuy(int canBuy) {
		this.canBuy = canBuy;
	}

	public String getNonRefundable() {
		return nonRefundable;
	}

	public void setNonRefundable(String nonRefundable) {
		this.nonRefundable = nonRefundable;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPayMent() {
		return payMent;
	}

	/**
	 * Keeps the payment result and copies its order id, codes, title, count, total and phone into this Pay.
	 * Null or text that is not a JSON object leaves the order fields as they are.
	 */
	public void setPayMent(String payMent) {
		this.payMent = payMent;
		if (TextUtils.isEmpty(payMent)) {
			return;
		}
		JSONObject obj = ParseUtils.getJSONObj(payMent);
		if (obj == null) {
			return;
		}
		if (obj.containsKey("oid")) {
			orderId = obj.getString("oid");
		}
		if (obj.containsKey("passWord")) {
			pwd = obj.getString("passWord");
		}
		if (obj.containsKey("titile")) {
			title = obj.getString("titile");
		}
		if (obj.containsKey("count")) {
			count = obj.getString("count");
		}
		if (obj.containsKey("totalFee")) {
			totalPrice = obj.getString("totalFee");
		}
		if (obj.containsKey("phone")) {
			phone = obj.getString("phone");
		}
	}

	/** The order id. */
	public String getOid() {
		return orderId;
	}

	/** The consume codes of the order, a comma list. */
	public String getPassWord() {
		return pwd;
	}

	/** The title shown on the payment result. */
	public String getTitile() {
		return title;
	}
}
