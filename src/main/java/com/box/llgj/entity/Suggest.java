/*
 * Parses usage suggestions from a response whose first element carries a RESULT string; that
 * string is a JSON array whose element 0 is the suggestion list and element 1 the recommended
 * package. jsonToObject also writes the package id and info into static fields shared by the whole
 * class, replacing them on every call and setting them to null when no package is given.
 */
package com.box.llgj.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggest {
	/**
	 * Static and shared: each jsonToObject call overwrites these two fields, so they reflect only
	 * the most recent parse.
	 */
	public static String packageid;
	public static String packageinfo;

	private String suggestName;

	private String suggestTime;

	/**
	 * Not filled by jsonToObject; callers set it.
	 */
	private int appImage;

	public int getAppImage() {
		return appImage;
	}

	public void setAppImage(int appImage) {
		this.appImage = appImage;
	}

	public String getSuggestName() {
		return suggestName;
	}

	public void setSuggestName(String suggestName) {
		this.suggestName = suggestName;
	}

	public String getSuggestTime() {
		return suggestTime;
	}

	public void setSuggestTime(String suggestTime) {
		this.suggestTime = suggestTime;
	}

	public static List<Suggest> jsonToObject(JSONArray ob) throws JSONException {
		List<Suggest> suggests = new ArrayList<Suggest>();
		String result = (String) ((JSONObject) ob.get(0)).get("RESULT");
		JSONArray array = new JSONArray(result);

		// Element 1 must exist, since get throws JSONException when it is missing.
		JSONArray packageArray= (JSONArray) array.get(1);
		if(packageArray!=null&&packageArray.length()>0){
		JSONObject packageObject = (JSONObject)packageArray.get(0);
		packageid=packageObject.optString("TRAFFICSETID","");
		packageinfo=packageObject.optString("TRAFFICSETINFO","");
		}else{
			packageid=null;
			packageinfo=null;
		}
		// Reuses the variable for the suggestion list stored at element 0.
		array = (JSONArray) array.get(0);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) array.get(i);
			Suggest suggest = new Suggest();
			suggest.setSuggestName(object.optString("type", ""));
			suggest.setSuggestTime(object.optString("time", ""));
			suggests.add(suggest);
		}
		return suggests;
	}
}
