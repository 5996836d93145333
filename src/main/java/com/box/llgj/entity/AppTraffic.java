/*
 * Holds one app's traffic for one day: its uid, package name and label, the date, gprs and wifi
 * amounts with their type codes, and the last recorded gprs and wifi values. The two static
 * helpers map these fields to and from ContentValues keyed by the app_traffic column names that
 * AppTrafficDao queries on. The @Expose marks let Gson include the fields when it is set to
 * serialize only exposed fields.
 */
package com.box.llgj.entity;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

/**
 * 应用流量统计数据信息实体
 */
public class AppTraffic {
	@Expose
	private int appUid;
	@Expose
	private String appName;
	@Expose
	private String appLabel;
	@Expose
	private long date;//日期数据
	@Expose
	private float gprs;//gprs流量，即2G/3G
	@Expose
	private int gprsType;//网络类型
	@Expose
	private float wifi;//Wifi流量
	@Expose
	private int wifiType;
	/**
	 * Zeroed for a whole day by AppTrafficDao.resetLastTraffic.
	 */
	@Expose
	private float lastGprs;//上一次统计的gprs数据
	@Expose
	private float lastWifi;//上一次统计的Wifi数据

	public float getLastWifi() {
		return lastWifi;
	}

	public void setLastWifi(float lastWifi) {
		this.lastWifi = lastWifi;
	}

	public float getLastGprs() {
		return lastGprs;
	}

	public void setLastGprs(float lastGprs) {
		this.lastGprs = lastGprs;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public int getAppUid() {
		return appUid;
	}

	public void setAppUid(int appUid) {
		this.appUid = appUid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public float getGprs() {
		return gprs;
	}

	public void setGprs(float gprs) {
		this.gprs = gprs;
	}

	public int getGprsType() {
		return gprsType;
	}

	public void setGprsType(int gprsType) {
		this.gprsType = gprsType;
	}

	public float getWifi() {
		return wifi;
	}

	public void setWifi(float wifi) {
		this.wifi = wifi;
	}

	public int getWifiType() {
		return wifiType;
	}

	public void setWifiType(int wifiType) {
		this.wifiType = wifiType;
	}
	
	/**
	 * Keys must match the column names the DAO filters and sorts on, such as app_uid, traffic_date
	 * and traffic_gprs.
	 */
	public static ContentValues appTrafficToContentValues(AppTraffic at){
		ContentValues values = new ContentValues();
		values.put("app_uid", at.getAppUid());
		values.put("app_name", at.getAppName());
		values.put("app_label", at.getAppLabel());
		values.put("traffic_date", at.getDate());
		values.put("traffic_gprs", at.getGprs());
		values.put("traffic_gprs_type", at.getGprsType());
		values.put("traffic_wifi", at.getWifi());
		values.put("traffic_wifi_type", at.getWifiType());
		values.put("traffic_last_gprs", at.getLastGprs());
		values.put("traffic_last_wifi", at.getLastWifi());
		return values;
	}
	
	/**
	 * The getAs methods return boxed values that are unboxed into primitive setters, so every
	 * numeric column must be present and non-null or a NullPointerException is thrown.
	 */
	public static AppTraffic contentValuesToAppTraffic(ContentValues values){
		AppTraffic at = new AppTraffic();
		at.setAppUid(values.getAsInteger("app_uid"));
		at.setAppLabel(values.getAsString("app_label"));
		at.setAppName(values.getAsString("app_name"));
		at.setDate(values.getAsLong("traffic_date"));
		at.setGprs(values.getAsFloat("traffic_gprs"));
		at.setGprsType(values.getAsInteger("traffic_gprs_type"));
		at.setWifi(values.getAsFloat("traffic_wifi"));
		at.setWifiType(values.getAsInteger("traffic_wifi_type"));
		at.setLastGprs(values.getAsFloat("traffic_last_gprs"));
		at.setLastWifi(values.getAsFloat("traffic_last_wifi"));
		return at;
	}
}
