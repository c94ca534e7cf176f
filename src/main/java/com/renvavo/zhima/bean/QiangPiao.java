/*
 * Serializable ticket-sale entry that keeps names, ids, a count, prices and a start and end time,
 * all as strings. Values are stored exactly as received. Only the two time fields have helpers
 * that turn text into numbers, parsing it with a SimpleDateFormat supplied by the caller.
 */
package com.renvavo.zhima.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class QiangPiao implements Serializable{

	/**
	 * Deserializing data written under a different serialVersionUID fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 20141010144443L;

	 private String qpname;
	 private String policyName;
	 private String pid;
	 private String actNum;
	 private String startTime;
	 private String endTime;
	 private String num;
	 private String ticketName;
	 private String price;
	 private String tcPrice;
	 
	
	
	
	 
	 public String getQpname() {
		return qpname;
	}
	public void setQpname(String qpname) {
		this.qpname = qpname;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getActNum() {
		return actNum;
	}
	public void setActNum(String actNum) {
		this.actNum = actNum;
	}

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns epoch milliseconds for startTime, or 0 when startTime is null or empty or parsing
	 * throws. A null format with a non-empty startTime is also caught and gives 0, so callers
	 * cannot tell a parse failure from missing data.
	 */
	public long getFormatedStartTime(SimpleDateFormat dateformat) {
		long result =0l;
		try {
			if ( !TextUtils.isEmpty(startTime)){
				result = dateformat.parse(startTime).getTime();
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * Works like getFormatedStartTime but reads endTime. A start and end that both come back 0
	 * could be unparsable text, not a real zero-length range.
	 */
	public long getFormatedEndTime(SimpleDateFormat dateformat) {
		long result =0l;
		try {
			if ( !TextUtils.isEmpty(endTime)){
				result = dateformat.parse(endTime).getTime();
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;
	}
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTcPrice() {
		return tcPrice;
	}
	public void setTcPrice(String tcPrice) {
		this.tcPrice = tcPrice;
	}
	

	 
}
