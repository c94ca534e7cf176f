/*
 * Serializable record of one system message, with id, image URL, text and time, as filled by
 * SystemMsgParser.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemMsg implements Serializable {
	public String id;
	public String imageurl;
	public String msg;
	public String time;

	/**
	 * Builds 18 fixed entries with ids "1" to "18", empty image URLs and one shared time string,
	 * independent of any response.
	 */
	public static List<SystemMsg> getTestData() {
		List<SystemMsg> ret = new ArrayList<SystemMsg>();
		for (int i = 1; i <= 18; ++i) {
			SystemMsg sm = new SystemMsg();
			sm.id =  "" + i;
			sm.imageurl = "";
			sm.msg = "系统推送消息" + i;
			sm.time = "2016-05-02 12:12:05";
			ret.add(sm);
		}

		return ret;
	}
}
