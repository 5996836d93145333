/*
 * Reads a nested server reply. The first element's RESULT field is a string that holds a second
 * JSON array: index 0 has the suggestion rows and index 1 has the package rows. The package row
 * fills the static packageid and packageinfo, which every call overwrites and sets to null when
 * there are no package rows.
 */
package com.box.llgj.android.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggest {
	private String suggestName;
	private String suggestTime;
	private int	appImage;
	
	/**
	 * These are static, so they hold only the result of the latest jsonToObject call, shared
	 * across the whole process.
	 */
	public static String packageid;
	public static String packageinfo;
	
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
	
	public static List<Suggest> jsonToObject(JSONArray json) throws JSONException{
		List<Suggest> data = new ArrayList<Suggest> ();
		JSONObject temp = (JSONObject) json.get(0);
		String resultText = temp.optString("RESULT");
		// RESULT is parsed a second time. If it is missing, optString returns "", and the
		// JSONArray constructor throws JSONException.
		JSONArray results = new JSONArray(resultText);
		JSONArray packageRows = (JSONArray)results.get(1);
		if(packageRows!=null && packageRows.length()>0){
			temp=(JSONObject)packageRows.get(0);
			packageid = temp.optString("TRAFFICSETID","");
			packageinfo = temp.optString("TRAFFICSETINFO","");
		}else{
			packageid = null;
			packageinfo = null;
		}
		JSONArray suggestRows = (JSONArray)results.get(0);
		for(int i = 0;i<suggestRows.length();i++){
			Suggest suggest = new Suggest();
			temp = (JSONObject)suggestRows.get(i);
			// appImage is not set here, so it stays 0.
			suggest.setSuggestName(temp.optString("type", ""));
			suggest.setSuggestTime(temp.optString("time", ""));
			data.add(suggest);
		}
		return data;
	}
}
