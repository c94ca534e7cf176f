package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * One stop of a trip: a text and an optional photo.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;
	private String desc;
	private Photo photo;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
}
