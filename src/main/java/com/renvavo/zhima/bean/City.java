package com.renvavo.zhima.bean;

import android.icu.text.Transliterator;

import java.io.Serializable;

/**
 * A city of the city index. pinYinName is the name spelled in lower-case pinyin without spaces
 * (other characters, such as the leading "#" of hot cities, are kept); the index sorts and
 * groups by it.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;
	private static Transliterator sToPinyin;
	private String name;
	private String pinYinName;

	public City(String name) {
		this(name, toPinyin(name));
	}

	public City(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}

	private static synchronized String toPinyin(String text) {
		if (text == null) {
			return null;
		}
		if (sToPinyin == null) {
			sToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return sToPinyin.transliterate(text).replace(" ", "");
	}
}
