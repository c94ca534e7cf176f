package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A configuration value sent by the server (the web module base URL).
 */
public class WebConf implements Serializable {

	private static final long serialVersionUID = 1L;
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
