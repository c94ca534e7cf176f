/*
 * Holds the result of a version check and classifies it by mForceStatus against three string
 * codes: "0" for no update, "1" for suggested, "2" for forced. The three predicates are mutually
 * exclusive. Each calls equals on the constant, so any other value, including null, makes all
 * three false without throwing. getName supplies a version name and creates one from the clock
 * when none is set.
 */
package com.renvavo.zhima.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class Update implements Serializable {
	private static final long serialVersionUID = 3703726402980992931L;
	public static final String UPDATE_TYPE_NO = "0";
	public static final String UPDATE_TYPE_SUGGEST = "1";
	public static final String UPDATE_TYPE_FORCE = "2";

	public String mLatestVersion;
	public String mUrl;
	public String mVersionName;
	public String mForceStatus;
	public String mForceMsg;
	public String mForceUpdateVersion;
	public String mType;

	public String getUrl() {
		return mUrl;
	}

	public boolean noUpdate() {
		return UPDATE_TYPE_NO.equals(mForceStatus);
	}

	public boolean suggestUpdate() {
		return UPDATE_TYPE_SUGGEST.equals(mForceStatus);
	}

	public boolean forceUpdate() {
		return UPDATE_TYPE_FORCE.equals(mForceStatus);
	}

	public String getName() {
		if (!TextUtils.isEmpty(mVersionName))
			return mVersionName;

		// no version name: fall back to the current timestamp
		Date dt = new Date();
		long time = dt.getTime();
		// The generated millisecond count is stored in mVersionName. Later calls return that same
		// value instead of a new time.
		mVersionName = time + "";
		return mVersionName;
	}
}
