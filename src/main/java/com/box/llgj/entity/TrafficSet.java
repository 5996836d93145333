/*
 * Holds settings read from the first object of a JSON array: suggestion flag, suggestion type,
 * suggestion day and the WiFi and 3G warning values. isInit and ifFloat are not filled by
 * jsonToObject and stay 0 and null until set elsewhere.
 */
package com.box.llgj.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficSet {

	private int isInit;

	public int getIsInit() {
		return isInit;
	}

	public void setIsInit(int isInit) {
		this.isInit = isInit;
	}

	private int ifSuggest;

	private int suggestType;

	private String suggestDay;

	private int wifiWarning;

	private int gprsWarning;

	/**
	 * A Boolean object, null until set; unboxing getIfFloat into a boolean while unset throws
	 * NullPointerException.
	 */
	private Boolean ifFloat;

	public int getIfSuggest() {
		return ifSuggest;
	}

	public void setIfSuggest(int ifSuggest) {
		this.ifSuggest = ifSuggest;
	}

	public int getSuggestType() {
		return suggestType;
	}

	public void setSuggestType(int suggestType) {
		this.suggestType = suggestType;
	}

	public String getSuggestDay() {
		return suggestDay;
	}

	public void setSuggestDay(String suggestDay) {
		this.suggestDay = suggestDay;
	}

	public int getWifiWarning() {
		return wifiWarning;
	}

	public void setWifiWarning(int wifiWarning) {
		this.wifiWarning = wifiWarning;
	}

	public int getGprsWarning() {
		return gprsWarning;
	}

	public void setGprsWarning(int gprsWarning) {
		this.gprsWarning = gprsWarning;
	}

	public Boolean getIfFloat() {
		return ifFloat;
	}

	public void setIfFloat(Boolean ifFloat) {
		this.ifFloat = ifFloat;
	}

	public static TrafficSet jsonToObject(JSONArray ob) throws JSONException {
		// An empty array throws JSONException, and a non-object first element throws
		// ClassCastException.
		JSONObject object = (JSONObject) ob.get(0);
		TrafficSet localFlowSet = new TrafficSet();
		localFlowSet.setIfSuggest(object.optInt("IFSUGGEST", 0));
		localFlowSet.setSuggestType(object.optInt("SUGGESTTYPE", 0));
		localFlowSet.setGprsWarning(object.optInt("GPRSWARNING", 0));
		localFlowSet.setWifiWarning(object.optInt("WIFIWARNING", 0));
		// SUGGESTDAY is kept as text; a missing key gives an empty string while missing numbers
		// give 0.
		localFlowSet.setSuggestDay(object.optString("SUGGESTDAY", ""));
		return localFlowSet;
	}

}
