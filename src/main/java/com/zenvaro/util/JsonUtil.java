/*
 * Lenient readers over org.json objects, where a missing or mistyped value yields a default
 * instead of an exception.
 */
package com.zenvaro.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

	public static int getInt(String key, JSONObject json) {
		// A missing or non-numeric value gives 0.
		return json.optInt(key);
	}

	public static String getRawString(String key, JSONObject json) {
		return json.optString(key);
	}

	/**
	 * The object's members as request params; a null object gives none.
	 */
	public static Map<String, String> getMapForJson(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every value becomes text, and a nested object becomes its JSON text.
				map.put(key, json.optString(key));
			}
		}
		return map;
	}
}
