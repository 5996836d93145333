/*
 * Holds one app's traffic record (uid, name, label, date, GPRS and Wi-Fi amounts with their type
 * codes, plus lastGprs and lastWifi) and converts it to and from ContentValues.
 * appTrafficToContentValues and contentValuesToAppTraffic use the same ten keys, so a record
 * written with one and read back with the other keeps every field. All fields carry @Expose, so a
 * Gson instance set to honor only @Expose fields still writes the whole record.
 */
package com.box.llgj.android.entity;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

/**
 * 应用流量信息
 */
public class AppTraffic {

    @Expose
    private String appName;
    @Expose
    private String appLabel;
    @Expose
    private int appUid;
    @Expose
    private long date;
    @Expose
    private float gprs;
    @Expose
    private int gprsType;
    @Expose
    private float wifi;
    @Expose
    private int wifiType;
    @Expose
    private float lastGprs;
    @Expose
    private float lastWifi;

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
     * Each key becomes a column name when the values are passed to BaseSQLiteDao.insert or update,
     * so it has to match the table's column; ints, longs and floats are stored boxed as their own
     * types.
     */
    public static ContentValues appTrafficToContentValues(AppTraffic detail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_uid", detail.getAppUid());
        contentValues.put("app_name", detail.getAppName());
        contentValues.put("app_label", detail.getAppLabel());
        contentValues.put("traffic_date", detail.getDate());
        contentValues.put("traffic_gprs", detail.getGprs());
        contentValues.put("traffic_gprs_type", detail.getGprsType());
        contentValues.put("traffic_wifi", detail.getWifi());
        contentValues.put("traffic_wifi_type", detail.getWifiType());
        contentValues.put("traffic_last_gprs", detail.getLastGprs());
        contentValues.put("traffic_last_wifi", detail.getLastWifi());
        return contentValues;
    }
    /**
     * Every numeric key goes through getAs* into a primitive setter, so a missing or null value
     * for app_uid or any traffic_ key throws NullPointerException on unboxing, while a missing
     * app_name or app_label just becomes null. Rows from BaseSQLiteDao.query hold values as
     * strings, e.g. "12.5" under traffic_gprs, which getAsFloat parses to 12.5f.
     */
    public static AppTraffic contentValuesToAppTraffic(ContentValues contentValues){
        AppTraffic detail = new AppTraffic();
        detail.setAppUid(contentValues.getAsInteger("app_uid"));
        detail.setAppLabel(contentValues.getAsString("app_label"));
        detail.setAppName(contentValues.getAsString("app_name"));
        detail.setDate(contentValues.getAsLong("traffic_date"));
        detail.setGprs(contentValues.getAsFloat("traffic_gprs"));
        detail.setGprsType(contentValues.getAsInteger("traffic_gprs_type"));
        detail.setWifi(contentValues.getAsFloat("traffic_wifi"));
        detail.setWifiType(contentValues.getAsInteger("traffic_wifi_type"));
        detail.setLastGprs(contentValues.getAsFloat("traffic_last_gprs"));
        detail.setLastWifi(contentValues.getAsFloat("traffic_last_wifi"));
        return detail;
    }
}
