/*
 * Turns a response string into a DataEntry holding a GetUserTypeInfo. _parse converts the string
 * to JSON and attaches the given ResponseFilter. It returns null when doFilter reports true;
 * otherwise it returns parse(). parse() runs the shared initialParse on the entry. Only when that
 * reports success does it read the top-level "data" field as the user type.
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.common.parser.DataParser;
import com.renvavo.zhima.common.parser.ResponseFilter;

import org.json.JSONObject;

/**
 * 获取用户身份parser
 */

public class GetUserTypeInfoParser extends DataParser<GetUserTypeInfo> {

	private JSONObject json = null;

	public GetUserTypeInfoParser(JSONObject json) {
		this.json = json;
	}

	@Override
	public DataEntry<GetUserTypeInfo> parse() {

		// A null json yields null rather than an entry, so callers must check for null as well as
		// for failure.
		if (this.json == null)
			return null;

		DataEntry<GetUserTypeInfo> entry = null;
		entry = new DataEntry<GetUserTypeInfo>();
		boolean b = initialParse(this.json, entry);

		// When initialParse returns false, the entry is returned with no entity set.
		if (b) {
			GetUserTypeInfo info = new GetUserTypeInfo();
			// "data" is read with parseField as a plain value. The other parsers here treat "data"
			// as a nested object.
			String userType = parseField(this.json, "data");
			info.userType = userType;

			entry.setEntity(info);
		}

		return entry;
	}

	public static DataEntry<GetUserTypeInfo> _parse(String response, ResponseFilter responseFilter) {
		JSONObject json = str2json(response);
		GetUserTypeInfoParser parser = new GetUserTypeInfoParser(json);
		parser.setResponseFilter(responseFilter);
		boolean filted = parser.doFilter(json);
		if (filted) {
			return null;
		}

		return parser.parse();
	}
}
