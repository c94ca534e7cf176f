/*
 * Conversation subclass whose getImageCount counts the inherited imagesArray each time and ignores
 * the value saved by setImageCount.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.common.CollectionUtils;

public class Strategy extends Conversation {
	private Integer imageCount; // 达人攻略的广播携带图片

	public Integer getImageCount() {
		return CollectionUtils.isNonempty(imagesArray) ? imagesArray.length : 0;
	}

	public void setImageCount(Integer imageCount) {
		this.imageCount = imageCount;
	}
}
