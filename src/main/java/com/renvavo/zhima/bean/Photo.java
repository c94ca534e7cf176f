package com.renvavo.zhima.bean;

import java.io.Serializable;

/**
 * A trip photo: its uploaded url and size, and the local file it came from.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private int width;
	private int height;
	private String localPhotoPath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	public void setLocalPhotoPath(String localPhotoPath) {
		this.localPhotoPath = localPhotoPath;
	}
}
