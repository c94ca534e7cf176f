/*
 * Parses a response that carries only the status fields handled by initialParse, leaving the
 * entity unset. _parse builds an untyped parser from the string. It returns null when doFilter
 * reports true; otherwise it returns the entry from parse().
 */
package com.renvavo.zhima.bean;

import com.renvavo.zhima.common.parser.DataEntry;
import com.renvavo.zhima.common.parser.DataParser;
import com.renvavo.zhima.common.parser.ResponseFilter;

import org.json.JSONObject;

/**
 * 
 * 基本解析 ，只要状态码和描述
 *
 */

public class SimpleParser<T> extends DataParser<T> {

	private  JSONObject json = null;

	public SimpleParser(JSONObject json) {
		this.json = json;
	}

	@Override
	public DataEntry<T> parse() {

		if(this.json == null) return null;

		DataEntry<T> entry = null;
			entry = new DataEntry<T>();
			// The boolean from initialParse is ignored, so the same entry comes back on success
			// and on failure. Callers tell the two apart from the entry itself, for example with
			// isReponseSuccess().
			initialParse(this.json, entry);
		return entry;
	}
	
	/**
	 * Uses raw types, so the returned DataEntry carries no element type.
	 */
	public static DataEntry _parse(String response, ResponseFilter responseFilter) {
        JSONObject json = str2json(response);
        SimpleParser parser = new SimpleParser(json);
        parser.setResponseFilter(responseFilter);
        boolean filted = parser.doFilter(json);
        if (filted) {
            return null;
        }
        return parser.parse();
    }

}
