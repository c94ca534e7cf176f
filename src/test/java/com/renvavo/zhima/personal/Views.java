package com.renvavo.zhima.personal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** Reads what a screen shows: texts of its views, and of the rows its lists' adapters make. */
final class Views {

	private Views() {
	}

	static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	/** The view that shows the text (a list row is made by its adapter), or null. */
	static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return v;
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				View row = ad.getView(i, null, (ViewGroup) v);
				if (find(row, text) != null) {
					return row;
				}
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void dump(View v, String indent) {
		System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility()
				+ (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
				+ (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null ? " count=" + ((AdapterView<?>) v).getAdapter().getCount() : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	/** The position in an adapter view of the row showing the text, or -1. */
	static int rowOf(AdapterView<?> list, String text) {
		Adapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (find(ad.getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The first adapter view under v whose rows show the text. */
	static AdapterView<?> listShowing(View v, String text) {
		if (v instanceof AdapterView && rowOf((AdapterView<?>) v, text) >= 0) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> f = listShowing(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the row showing the text in the first list that shows it. */
	static void clickRow(Activity a, String text) {
		AdapterView<?> list = listShowing(a.getWindow().getDecorView(), text);
		if (list == null) {
			throw new AssertionError("no list shows " + text);
		}
		int i = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
