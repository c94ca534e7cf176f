/*
 * Parses a response into a list of SystemMsg. _parse converts the string and attaches the
 * ResponseFilter, returning null when doFilter reports true. Otherwise, parse() checks the common
 * status with initialParse. On success it walks the "activity" array inside the "data" object and
 * turns each element into a SystemMsg through parseActivity. The result is an entry whose entity
 * is the list, which may be null.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.common.parser.DataParser;
import com.renvavo.zhima.common.parser.ResponseFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgParser extends DataParser<List<SystemMsg>> {

	private JSONObject json = null;

	public SystemMsgParser(JSONObject json) {
		this.json = json;
	}

	@Override
	public DataEntry<List<SystemMsg>> parse() {

		if (this.json == null)
			return null;

		DataEntry<List<SystemMsg>> entry = null;
		entry = new DataEntry<List<SystemMsg>>();
		boolean b = initialParse(this.json, entry);

		if (b) {
			List<SystemMsg> msgs = null;
			JSONObject data = null;

			// getJSONObject throws when "data" is missing or is not an object. The exception is
			// swallowed, so data stays null and the entry is returned with no entity.
			try {
				data = this.json.getJSONObject("data");
			} catch (JSONException e) {
			}

			if (data != null) {
				JSONArray activities = data.optJSONArray("activity");

				for (int i = 0; activities != null && i < activities.length(); ++i) {
					if (msgs == null) {
						msgs = new ArrayList<SystemMsg>();
					}

					// optJSONObject gives null for non-object elements, and parseActivity returns
					// null for them, which the check below skips. For example, [{...}, 5, {...}]
					// yields two messages.
					SystemMsg msg = parseActivity(activities.optJSONObject(i));
					if (msg != null) {
						msgs.add(msg);
					}
				}
				entry.setEntity(msgs);
			}
		}
		return entry;
	}

	/**
	 * Each field goes through the base class's parseField, which decides the value for a missing
	 * key.
	 */
	private SystemMsg parseActivity(JSONObject obj) {
		SystemMsg msg = null;

		if (obj == null)
			return msg;

		msg = new SystemMsg();
		msg.id = parseField(obj, "id");
		msg.imageurl = parseField(obj, "imageurl");
		msg.msg = parseField(obj, "msg");
		msg.time = parseField(obj, "time");

		return msg;
	}

	public static DataEntry<List<SystemMsg>> _parse(String response, ResponseFilter responseFilter) {
		JSONObject json = str2json(response);
		SystemMsgParser parser = new SystemMsgParser(json);
		parser.setResponseFilter(responseFilter);
		boolean filted = parser.doFilter(json);
		if (filted) {
			return null;
		}
		return parser.parse();
	}
}
