package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A picture of a photo post: its uploaded URL and the local path it was picked from.
 */
public class PostImage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private String imagePath;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
