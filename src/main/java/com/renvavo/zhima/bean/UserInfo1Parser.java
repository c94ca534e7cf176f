/*
 * Parses a response into a UserInfo1. _parse attaches the ResponseFilter and returns null when
 * doFilter reports true; otherwise it returns parse(). parse() checks the common status with
 * initialParse. On success it reads nickname, avatar and disturb from the "data" object. A missing
 * or non-object "data" leaves the entry with no entity, so a successful entry may still hold no
 * UserInfo1.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.common.parser.DataParser;
import com.renvavo.zhima.common.parser.ResponseFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo1Parser extends DataParser<UserInfo1> {

	private JSONObject json = null;

	public UserInfo1Parser(JSONObject json) {
		this.json = json;
	}

	@Override
	public DataEntry<UserInfo1> parse() {

		// A null json yields null rather than an entry.
		if (this.json == null)
			return null;

		DataEntry<UserInfo1> entry = null;
		entry = new DataEntry<UserInfo1>();
		boolean b = initialParse(this.json, entry);

		if (b) {
			JSONObject data_json = null;

			// getJSONObject throws instead of returning null. The empty catch turns that into
			// data_json staying null, which skips the entity below.
			try {
				data_json = this.json.getJSONObject("data");
			} catch (JSONException e) {
			}


			if (data_json != null) {
				// Each of the three fields goes through parseField, which decides the value for a
				// missing key.
				UserInfo1 ui = new UserInfo1();
				ui.nickname = parseField(data_json, "nickname");
				ui.avatar = parseField(data_json, "avatar");
				ui.disturb = parseField(data_json, "disturb");
				entry.setEntity(ui);
			}
		}

		return entry;
	}

	public static DataEntry<UserInfo1> _parse(String response, ResponseFilter responseFilter) {
		JSONObject json = str2json(response);
		UserInfo1Parser parser = new UserInfo1Parser(json);
		parser.setResponseFilter(responseFilter);
		boolean filted = parser.doFilter(json);
		if (filted) {
			return null;
		}

		return parser.parse();
	}
}
