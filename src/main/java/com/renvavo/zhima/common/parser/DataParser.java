/*
 * Base for parsers that turn a JSON reply into a DataEntry. Subclasses implement parse. str2json
 * gives a JSONObject, or null for null, empty or malformed text. initialParse copies "code" and
 * "reason" into the entry and reports whether the code is "0". doFilter tells the ResponseFilter
 * when the code is "100". parseField never returns null: an absent field and the literal text
 * "null" both become the empty string.
 */
package com.renvavo.zhima.common.parser;

import com.renvavo.zhima.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataParser<T> {

    public static final String FIELD_MSG = "reason";
    public static final String FIELD_CODE = "code";

    protected ResponseFilter mResponseFilter = null;

    public abstract DataEntry<T> parse();

    protected boolean doFilter(JSONObject json) {
        boolean result = false;
        // With no filter set, the result is false even for code "100", so callers cannot use it
        // alone to detect logout.
        if (json != null && mResponseFilter != null) {
            String retcode = parseField(json, FIELD_CODE);
            boolean hasLogout = DataEntry.hasUserLogout(retcode);
            if (hasLogout) {
                mResponseFilter.onUserHasLogout();
                result = true;
            }
        }
        return result;
    }

    public String parseField(JSONObject object, String fieldName) {
        String temp = "";
        if (object != null && !StringUtils.isEmpty(fieldName)) {
            temp = object.optString(fieldName);
            if (temp == null || "null".equals(temp)) {
                temp = "";
            }
        }
        return temp;
    }

    protected boolean initialParse(JSONObject json, DataEntry<T> dataEntry) {
        boolean success = false;
        if (json != null && dataEntry != null) {
            dataEntry.setCode(parseField(json, FIELD_CODE));
            dataEntry.setMessage(parseField(json, FIELD_MSG));
            success = dataEntry.isReponseSuccess();
        }
        return success;
    }

    public void setResponseFilter(ResponseFilter responseFilter) {
        mResponseFilter = responseFilter;
    }

    public static JSONObject str2json(String content) {
        JSONObject object = null;
        if (content != null && !"".equals(content)) {
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                object = null;
            }
        }
        return object;
    }

}
