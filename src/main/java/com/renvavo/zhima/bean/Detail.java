/*
 * Serializable section of article content, made of a title, a content string and an isHtmlContent
 * value. Article keeps a list of these sections. The flag is kept as a String, not a boolean, so
 * callers compare it as text.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;

public class Detail implements Serializable{
	private static final long serialVersionUID = -2014112340818879045L;
	 private String content;
	 private String isHtmlContent;
	 private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsHtmlContent() {
		return isHtmlContent;
	}
	public void setIsHtmlContent(String isHtmlContent) {
		this.isHtmlContent = isHtmlContent;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	

	

}
