/*
 * Holds 3G and WiFi traffic figures (total, type, used amount and unit for each) parsed from a
 * JSON string. jsonToObject returns an object only when the response code is 0, and null
 * otherwise, so callers must check for null.
 */
package com.box.llgj.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         3G和Wifi的流量统计
 */
public class TrafficChecked {
	/** 3G总流量 */
	private double gprsSize;
	/** 3G类型 */
	private double gprsType;
	/** 3G单位 */
	private String gprsUnit;
	/** 3G用量 */
	private double gprsUsed;
	/** WIFI总流量 */
	private double wifiSize;
	/** WIFI类型 */
	private double wifiType;
	/** WIFI单位 */
	private String wifiUnit;
	/** WIFI用量 */
	private double wifiUsed;

	public double getGprsUsed() {
		return gprsUsed;
	}

	public void setGprsUsed(double gprsUsed) {
		this.gprsUsed = gprsUsed;
	}

	public String getGprsUnit() {
		return gprsUnit;
	}

	public void setGprsUnit(String gprsUnit) {
		this.gprsUnit = gprsUnit;
	}

	public double getWifiUsed() {
		return wifiUsed;
	}

	public void setWifiUsed(double wifiUsed) {
		this.wifiUsed = wifiUsed;
	}

	public String getWifiUnit() {
		return wifiUnit;
	}

	public void setWifiUnit(String wifiUnit) {
		this.wifiUnit = wifiUnit;
	}

	public double getGprsType() {
		return gprsType;
	}

	public void setGprsType(double gprsType) {
		this.gprsType = gprsType;
	}

	public double getGprsSize() {
		return this.gprsSize;
	}

	public void setGprsSize(double gprsSize) {
		this.gprsSize = gprsSize;
	}

	public double getWifiType() {
		return wifiType;
	}

	public void setWifiType(double wifiType) {
		this.wifiType = wifiType;
	}

	public double getWifiSize() {
		return this.wifiSize;
	}

	public void setWifiSize(double wifiSize) {
		this.wifiSize = wifiSize;
	}

	public static TrafficChecked jsonToObject(String str) throws JSONException {
		// Malformed text throws JSONException to the caller.
		JSONObject object = new JSONObject(str);
		// A missing code defaults to -1, so a response without a code gives null rather than an
		// object.
		int code = object.optInt("code", -1);
		TrafficChecked tc = null;
		if (code == 0) {
			tc = new TrafficChecked();
			// Missing numeric keys become 0.0 and missing units become empty strings.
			tc.setGprsSize(object.optDouble("total3g", 0.00));
			tc.setGprsType(object.optDouble("type3g", 0.00));
			tc.setGprsUsed(object.optDouble("used3g", 0.00));
			tc.setGprsUnit(object.optString("unit3g", ""));
			tc.setWifiSize(object.optDouble("totalWifi", 0.00));
			tc.setWifiType(object.optDouble("typeWifi", 0.00));
			tc.setWifiUsed(object.optDouble("usedWifi", 0.00));
			tc.setWifiUnit(object.optString("unitWifi", ""));
		}

		return tc;
	}

}
