/*
 * Holds the common reply envelope of code, msg, resultSet and updateCount, and jsonToObject builds
 * it from raw response text.
 */
package com.box.llgj.android.entity;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据格式
 */
public class Feedback {
	private int code;
	private String msg;
	private JSONArray resultSet;
	private int updateCount;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONArray getResultSet() {
		return resultSet;
	}

	public void setResultSet(JSONArray resultSet) {
		this.resultSet = resultSet;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	
	public static Feedback jsonToObject(String s) throws JSONException {
		String body;
		// Text without usable braces counts as failure. With no { the substring call throws and is
		// caught below, "}{" gives an empty body, and null input also lands in the catch; all of
		// these return code -1 with an empty resultSet.
		try {
			// Drops any text before the first { and after the last }, so padded or wrapped
			// responses still parse.
			int start=s.indexOf("{");
			int end=s.lastIndexOf("}");
			body=s.substring(start,end+1);
			if(TextUtils.isEmpty(body))
			{
				Feedback data=new Feedback();
				data.setCode(-1);
				data.setResultSet(new JSONArray());
				return data;
			}
		} catch (Exception e) {
			Feedback data=new Feedback();
			data.setCode(-1);
			data.setResultSet(new JSONArray());
			return data;
		}
		// Malformed JSON between the braces is not caught and reaches the caller as JSONException.
		JSONObject json = new JSONObject(body);	
		Feedback data = new Feedback();
		// An absent code reads as 0; for example, "cb({"updateCount":2})" yields code 0, a null
		// msg, updateCount 2 and a null resultSet.
		data.setCode(json.optInt("code", 0));
		
		if (json.has("msg")) {
			data.setMsg(json.optString("msg"));
		}
		
		data.setUpdateCount(json.optInt("updateCount", 0));
		// resultSet is null when the key is absent or not an array, unlike the -1 paths, which
		// always give an empty array.
		data.setResultSet(json.optJSONArray("resultSet"));

		return data;
	}
}
