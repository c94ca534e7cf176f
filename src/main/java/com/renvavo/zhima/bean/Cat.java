/*
 * Holds a category as a plain bean whose setters store their arguments unchanged; childCat makes
 * it a tree, since each child is itself a Cat with its own childCat list.
 */
package com.renvavo.zhima.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category: activity categories (subTypeId, findType, childCat) and community categories (cid).
 */
public class Cat implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cid;
	private String name;
	private String image;
	private int subTypeId;
	private String findType;
	/**
	 * Null until set; getChildCat hands back this same list, so adding to or removing from it
	 * changes this Cat.
	 */
	private List<Cat> childCat;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getFindType() {
		return findType;
	}

	public void setFindType(String findType) {
		this.findType = findType;
	}

	public List<Cat> getChildCat() {
		return childCat;
	}

	public void setChildCat(List<Cat> childCat) {
		this.childCat = childCat;
	}
}
