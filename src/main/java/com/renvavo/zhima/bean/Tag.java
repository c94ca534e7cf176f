/*
 * A serializable bean pairing a tag's text id and name with an int rid.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A tag with its id and name.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * rid is an int, so it reads 0 until set, unlike the String id, which reads null.
	 */
	private int rid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}
}
