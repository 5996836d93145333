package com.box.llgj.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobile and Wi-Fi totals for one check. Each side has a total, a type, a used amount and a unit
 * string, and is read from one response object.
 */
public class TrafficChecked {
	private double gprsUsed;
	private String gprsUnit;
	private double wifiUsed;
	private String wifiUnit;
	private double gprsType;
	private double gprsSize;
	private double wifiType;
	private double wifiSize;
	/**
	 * @return the gprsUsed
	 */
	public double getGprsUsed() {
		return gprsUsed;
	}
	/**
	 * @param gprsUsed the gprsUsed to set
	 */
	public void setGprsUsed(double gprsUsed) {
		this.gprsUsed = gprsUsed;
	}
	/**
	 * @return the gprsUnit
	 */
	public String getGprsUnit() {
		return gprsUnit;
	}
	/**
	 * @param gprsUnit the gprsUnit to set
	 */
	public void setGprsUnit(String gprsUnit) {
		this.gprsUnit = gprsUnit;
	}
	/**
	 * @return the wifiUsed
	 */
	public double getWifiUsed() {
		return wifiUsed;
	}
	/**
	 * @param wifiUsed the wifiUsed to set
	 */
	public void setWifiUsed(double wifiUsed) {
		this.wifiUsed = wifiUsed;
	}
	/**
	 * @return the wifiUnit
	 */
	public String getWifiUnit() {
		return wifiUnit;
	}
	/**
	 * @param wifiUnit the wifiUnit to set
	 */
	public void setWifiUnit(String wifiUnit) {
		this.wifiUnit = wifiUnit;
	}
	/**
	 * @return the gprsType
	 */
	public double getGprsType() {
		return gprsType;
	}
	/**
	 * @param gprsType the gprsType to set
	 */
	public void setGprsType(double gprsType) {
		this.gprsType = gprsType;
	}
	/**
	 * @return the gprsSize
	 */
	public double getGprsSize() {
		return gprsSize;
	}
	/**
	 * @param gprsSize the gprsSize to set
	 */
	public void setGprsSize(double gprsSize) {
		this.gprsSize = gprsSize;
	}
	/**
	 * @return the wifiType
	 */
	public double getWifiType() {
		return wifiType;
	}
	/**
	 * @param wifiType the wifiType to set
	 */
	public void setWifiType(double wifiType) {
		this.wifiType = wifiType;
	}
	/**
	 * @return the wifiSize
	 */
	public double getWifiSize() {
		return wifiSize;
	}
	/**
	 * @param wifiSize the wifiSize to set
	 */
	public void setWifiSize(double wifiSize) {
		this.wifiSize = wifiSize;
	}
	
	
	/**
	 * Returns null unless code is 0. A missing code counts as -1, so it also returns null. Missing
	 * numbers default to 0 and missing units to "". Text that is not JSON makes the JSONObject
	 * constructor throw.
	 */
	public static TrafficChecked jsonToObject(String json) throws JSONException{
		TrafficChecked temp = null;
		JSONObject jsonObject = new JSONObject(json);
		int code = jsonObject.optInt("code", -1);
		if(code == 0){
			temp = new TrafficChecked();
			temp.setGprsSize(jsonObject.optDouble("total3g", 0));
			temp.setGprsType(jsonObject.optDouble("type3g", 0));
			temp.setGprsUsed(jsonObject.optDouble("used3g", 0));
			temp.setGprsUnit(jsonObject.optString("unit3g", ""));
			temp.setWifiSize(jsonObject.optDouble("totalWifi", 0));
			temp.setWifiType(jsonObject.optDouble("typeWifi", 0));
			temp.setWifiUsed(jsonObject.optDouble("usedWifi", 0));
			temp.setWifiUnit(jsonObject.optString("unitWifi", ""));
		}
		return temp;
	}
}
