/*
 * Null-tolerant helpers over org.json: parse gives null on bad text, and the getters substitute a
 * new empty array or object, so writes to those never reach the source.
 */
package com.box.llgj.android.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** 解析失败返回 null */
	public static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 没有该键时返回空数组 */
	public static JSONArray getArray(JSONObject json, String key) {
		// json itself must be non-null; a value that exists but is not an array also yields the
		// empty array.
		JSONArray arr = json.optJSONArray(key);
		return arr == null ? new JSONArray() : arr;
	}

	/** 不是对象时返回空对象 */
	public static JSONObject getObject(JSONArray arr, int index) {
		JSONObject obj = arr.optJSONObject(index);
		return obj == null ? new JSONObject() : obj;
	}
}
