package com.renvavo.zhima.common;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.renvavo.zhima.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: emptiness, formats of numbers and times, checks of phone numbers and e-mails.
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/** Null, empty, only blanks, or the text "null". */
	public static boolean isEmpty(CharSequence input) {
		if (input == null || input.length() == 0 || "null".contentEquals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/** The value as text, "" for null. */
	public static String notNull(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	public static boolean isMobile(CharSequence s) {
		return s != null && MOBILE.matcher(s.toString().trim()).matches();
	}

	public static boolean isEmail(CharSequence s) {
		return s != null && EMAIL.matcher(s.toString().trim()).matches();
	}

	/** Only digits (at least one). */
	public static boolean isNumeric(String s) {
		return s != null && NUMERIC.matcher(s).matches();
	}

	/** True when the text is not JSON (an object or an array). */
	public static boolean isJSONInvalid(String s) {
		if (isEmpty(s)) {
			return true;
		}
		try {
			com.alibaba.fastjson.JSON.parse(s);
			String t = s.trim();
			return !(t.startsWith("{") || t.startsWith("["));
		} catch (Exception e) {
			return true;
		}
	}

	/** A count for a small label: 9999 stays, 12345 becomes "1.2万". */
	public static String friendlyNumber(int n) {
		if (n < 10000) {
			return String.valueOf(n);
		}
		int tenth = n / 1000;
		return (tenth / 10) + (tenth % 10 == 0 ? "" : "." + (tenth % 10)) + "万";
	}

	public static String friendlyNumber(String n) {
		try {
			return friendlyNumber(Integer.parseInt(n.trim()));
		} catch (RuntimeException e) {
			return notNull(n);
		}
	}

	/** yyyy-MM-dd HH:mm:ss text as a date, or null. */
	public static Date toDate(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			return format(DATE_TIME).parse(s.trim());
		} catch (ParseException e) {
			try {
				return format("yyyy-MM-dd HH:mm").parse(s.trim());
			} catch (ParseException e1) {
				try {
					return format("yyyy-MM-dd").parse(s.trim());
				} catch (ParseException e2) {
					return null;
				}
			}
		}
	}

	/** The date as yyyy-MM-dd HH:mm:ss. */
	public static String toString(Date date) {
		return date == null ? "" : format(DATE_TIME).format(date);
	}

	/**
	 * A time relative to now: "刚刚", "5分钟前", "3小时前", "昨天", "2天前", else the date.
	 * Text that is not a time is returned as it is.
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return notNull(sdate);
		}
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < 0) {
			return format("yyyy-MM-dd HH:mm").format(time);
		}
		long minutes = diff / 60000L;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		int days = daysBetween(then, now);
		if (days == 0) {
			return hours + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days < 10) {
			return days + "天前";
		}
		return format("yyyy-MM-dd").format(time);
	}

	private static int daysBetween(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		Calendar b = (Calendar) to.clone();
		for (Calendar c : new Calendar[] { a, b }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) ((b.getTimeInMillis() - a.getTimeInMillis()) / (24L * 3600 * 1000));
	}

	/** yyyy-MM-dd HH:mm:ss as "yyyy.MM.dd" (this year: "MM月dd日"); other text unchanged. */
	public static String dateStrTransform(String s) {
		Date d = toDate(s);
		if (d == null) {
			return notNull(s);
		}
		Calendar then = Calendar.getInstance();
		then.setTime(d);
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return format("MM月dd日").format(d);
		}
		return format("yyyy.MM.dd").format(d);
	}

	/** Remaining time in milliseconds as {days, hours, minutes, seconds}, two digits each. */
	public static String[] secToTimeWithDay(long millis) {
		long s = Math.max(0, millis / 1000);
		long days = s / 86400;
		long hours = (s % 86400) / 3600;
		long minutes = (s % 3600) / 60;
		long seconds = s % 60;
		return new String[] { two(days), two(hours), two(minutes), two(seconds) };
	}

	private static String two(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** The grab-ticket line: start time, ticket price and the original price. */
	public static String unitFlashTime(String startTime, String tcPrice, String price) {
		Date d = toDate(startTime);
		String when = d == null ? notNull(startTime) : format("MM月dd日 HH:mm").format(d);
		StringBuilder sb = new StringBuilder(when).append(" 开抢");
		if (!isEmpty(tcPrice)) {
			sb.append("  ￥").append(tcPrice);
		}
		if (!isEmpty(price)) {
			sb.append("  原价￥").append(price);
		}
		return sb.toString();
	}

	/** Full-width text: ASCII letters, digits and signs become full-width, so lines wrap evenly. */
	public static String toDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/** label followed by the number in bold, e.g. "关注 12". */
	public static CharSequence changeTextColor(int number, String label) {
		String n = String.valueOf(number);
		SpannableString ss = new SpannableString(notNull(label) + n);
		ss.setSpan(new StyleSpan(Typeface.BOLD), ss.length() - n.length(), ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** value followed by suffix, the suffix in the colour colorRes, e.g. "35元起". */
	public static CharSequence changeTextColor(String value, String suffix, int colorRes) {
		String v = notNull(value);
		SpannableString ss = new SpannableString(v + notNull(suffix));
		int color = AppContext.getInstance().getResources().getColor(colorRes);
		ss.setSpan(new ForegroundColorSpan(color), v.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
