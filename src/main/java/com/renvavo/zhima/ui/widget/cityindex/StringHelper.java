package com.renvavo.zhima.ui.widget.cityindex;

import com.renvavo.zhima.bean.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Index helpers for the city list, working on each city's pinyin name.
 */
public class StringHelper {

	/**
	 * Upper-case index letter of a pinyin name: its first character, e.g. "H" for "hangzhou" and
	 * "#" for a hot city's "#beijing".
	 */
	private static String getHeadChar(String pinYin) {
		if (pinYin == null || pinYin.length() == 0) {
			return "#";
		}
		return pinYin.substring(0, 1).toUpperCase(Locale.US);
	}

	/**
	 * The index letters of the cities plus all their pinyin names, sorted together ignoring case,
	 * so each letter stands just before the names that start with it and "#" (hot cities) comes
	 * first: {"#", "#beijing", "B", "beijing", "H", "hangzhou", ...}.
	 */
	public static String[] sortIndex(List<City> citys) {
		TreeSet<String> letters = new TreeSet<String>();
		List<String> names = new ArrayList<String>(citys.size());
		for (City city : citys) {
			String pinYin = city.getPinYinName();
			letters.add(getHeadChar(pinYin));
			names.add(pinYin == null ? "" : pinYin);
		}
		names.addAll(letters);
		String[] all = names.toArray(new String[names.size()]);
		Arrays.sort(all, String.CASE_INSENSITIVE_ORDER);
		return all;
	}
}
