package com.box.llgj.android.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert and suggestion settings. ifFloat is a Boolean object and is never filled by jsonToObject,
 * so it stays null after parsing.
 */
public class TrafficSet {
	private int ifSuggest;                                 
	private int suggestType;
	private String suggestDay;
	private int wifiWarning;
	private int gprsWarning;
	private Boolean ifFloat;
	
	
	/**
	 * @return the ifSuggest
	 */
	public int getIfSuggest() {
		return ifSuggest;
	}
	/**
	 * @param ifSuggest the ifSuggest to set
	 */
	public void setIfSuggest(int ifSuggest) {
		this.ifSuggest = ifSuggest;
	}
	/**
	 * @return the suggestType
	 */
	public int getSuggestType() {
		return suggestType;
	}
	/**
	 * @param suggestType the suggestType to set
	 */
	public void setSuggestType(int suggestType) {
		this.suggestType = suggestType;
	}
	/**
	 * @return the suggestDay
	 */
	public String getSuggestDay() {
		return suggestDay;
	}
	/**
	 * @param suggestDay the suggestDay to set
	 */
	public void setSuggestDay(String suggestDay) {
		this.suggestDay = suggestDay;
	}
	/**
	 * @return the wifiWarning
	 */
	public int getWifiWarning() {
		return wifiWarning;
	}
	/**
	 * @param wifiWarning the wifiWarning to set
	 */
	public void setWifiWarning(int wifiWarning) {
		this.wifiWarning = wifiWarning;
	}
	/**
	 * @return the gprsWarning
	 */
	public int getGprsWarning() {
		return gprsWarning;
	}
	/**
	 * @param gprsWarning the gprsWarning to set
	 */
	public void setGprsWarning(int gprsWarning) {
		this.gprsWarning = gprsWarning;
	}
	
	/**
	 * @return the ifFloat
	 */
	public Boolean getIfFloat() {
		return ifFloat;
	}
	/**
	 * @param ifFloat the ifFloat to set
	 */
	public void setIfFloat(Boolean ifFloat) {
		this.ifFloat = ifFloat;
	}
	
	/**
	 * Reads only the first array element, and throws if the array is empty. It returns a new
	 * object rather than filling this one. IFSUGGEST defaults to 1, while the other numbers
	 * default to 0.
	 */
	public TrafficSet jsonToObject(JSONArray json) throws JSONException{
		JSONObject jsonObject = (JSONObject) json.get(0);
		TrafficSet temp = new TrafficSet();
		temp.setIfSuggest(jsonObject.optInt("IFSUGGEST", 1));
		temp.setSuggestType(jsonObject.optInt("SUGGESTTYPE", 0));
		temp.setGprsWarning(jsonObject.optInt("GPRSWARNING", 0));
		temp.setWifiWarning(jsonObject.optInt("WIFIWARNING", 0));
		temp.setSuggestDay(jsonObject.optString("SUGGESTDAY", ""));
		return temp;
	}
}
