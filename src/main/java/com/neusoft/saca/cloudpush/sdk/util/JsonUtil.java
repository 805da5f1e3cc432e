/*
 * Converts objects to and from JSON with Gson, and builds JSON object text by hand by wrapping
 * quoted key-value pairs in braces.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;

public class JsonUtil {

	private static final String TAG = "JsonUtil";

	private static final String JSON_FORMAT = "\"%s\":\"%s\"";

	public static <T> T fromJson(String jsonStr, Class<T> cls) {
		Gson gson = new Gson();
		T t = null;
		try {
			// Malformed input is logged and null is returned instead of an exception.
			t = gson.fromJson(jsonStr, cls);
		} catch (JsonSyntaxException e) {
			CPLog.e(TAG, "fromJson", e);
		}
		return t;
	}

	public static String toJson(Object obj) {
		return new Gson().toJson(obj);
	}

	public static String getJsonStr(String key, String value) {
		// Both parts are quoted as given, e.g. ("a","1") gives "a":"1".
		return String.format(JSON_FORMAT, key, value);
	}

	public static String getAllJsonStr(String... jsonStr) {
		if (jsonStr == null)
			return "{}";
		int count = jsonStr.length;
		String str = " ";
		for (int i = 0; i < count; i++) {
			str += jsonStr[i] + ",";
		}

		// Cuts the trailing comma and trims the leading space; with no arguments str stays " ", so
		// the result is {}.
		str = "{" + str.substring(0, str.length() - 1).trim() + "}";

		return str;
	}
}
