/*
 * Describes a downloadable app entry that is parsed from server JSON and copied to and from
 * Android ContentValues for local storage. The JSONObject overload of jsonToFreeAppList checks the
 * code, takes the RESULT string from the first resultSet entry, parses it as a JSON array and
 * reads the app list from that array's first element. The JSONArray overload starts from that
 * already-parsed outer array. jsonToFreeAppDetail reads a single app with its description. The
 * ContentValues helpers map fields to table columns, with type and page supplied by the caller.
 */
package com.box.llgj.entity;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeApp implements Serializable {
	@Expose
	@SerializedName("ID")
	private int id;
	@Expose
	@SerializedName("ADURL")
	private String adIconUrl;
	@Expose
	@SerializedName("APPID")
	private String appId;
	@Expose
	@SerializedName("APPNAME")
	private String appName;
	/**
	 * Not read from the server; the parsers set it from their type argument.
	 */
	private String type;
	@Expose
	@SerializedName("ICONURL")
	private String iconUrl;
	@Expose
	@SerializedName("APPSIZE")
	private String size;
	@Expose
	@SerializedName("DOWNURL")
	private String downUrl;
	@Expose
	@SerializedName("APPCONTENT")
	private String appContent;
	@Expose
	@SerializedName("DOWNCOUNT")
	private String downCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}

	public void setAdIconUrl(String adIconUrl) {
		this.adIconUrl = adIconUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownUrl() {
		// Returns "" for a null or empty value and otherwise the value without surrounding
		// whitespace, so stored rows also hold the trimmed form.
		return TextUtils.isEmpty(downUrl) ? "" : downUrl.trim();
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getAppContent() {
		return appContent;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public static List<FreeApp> jsonToFreeAppList(Context context, JSONObject ob, String type) throws JSONException {
		List<FreeApp> freeAppList = new ArrayList<FreeApp>();
		// A missing code defaults to 0 and is treated as success; any other code returns an empty
		// list.
		int code = ob.optInt("code", 0);
		if (code == 0) {
			// RESULT is a string holding nested JSON arrays; a missing resultSet throws
			// NullPointerException and a non-string RESULT throws ClassCastException.
			String result = (String) ((JSONObject) ob.optJSONArray("resultSet").get(0)).get("RESULT");
			JSONArray array = (JSONArray) new JSONArray(result).get(0);
			for (int i = 0; i < array.length(); i++) {
				FreeApp freeApp = new FreeApp();
				JSONObject src = (JSONObject) array.get(i);
				// APPID is read as a number and turned into text; a missing or non-numeric value
				// becomes "0".
				freeApp.setAppId(src.optInt("APPID", 0) + "");
				freeApp.setAppName(src.optString("APPNAME", ""));
				freeApp.setDownUrl(src.optString("DOWNURL", ""));
				freeApp.setIconUrl(src.optString("ICONURL", ""));
				freeApp.setAdIconUrl(src.optString("ADURL", ""));
				freeApp.setSize(src.optString("APPSIZE", ""));
				freeApp.setDownCount(src.optString("DOWNCOUNT", ""));
				freeApp.setType(type);
				freeAppList.add(freeApp);
			}
		}
		return freeAppList;
	}

	public static List<FreeApp> jsonToFreeAppList(Context context, JSONArray ob, String type) throws JSONException {
		List<FreeApp> freeAppList = new ArrayList<FreeApp>();
		// The caller passes the outer array; its first element is the array of app objects.
		JSONArray array = (JSONArray) ob.get(0);
		for (int i = 0; i < array.length(); i++) {
			FreeApp freeApp = new FreeApp();
			JSONObject src = (JSONObject) array.get(i);
			freeApp.setAppId(src.optInt("APPID", 0) + "");
			freeApp.setAppName(src.optString("APPNAME", ""));
			freeApp.setDownUrl(src.optString("DOWNURL", ""));
			freeApp.setIconUrl(src.optString("ICONURL", ""));
			freeApp.setAdIconUrl(src.optString("ADURL", ""));
			freeApp.setSize(src.optString("APPSIZE", ""));
			freeApp.setDownCount(src.optString("DOWNCOUNT", ""));
			freeApp.setType(type);
			freeAppList.add(freeApp);
		}
		return freeAppList;
	}

	public static FreeApp jsonToFreeAppDetail(JSONArray ob) throws JSONException {
		FreeApp freeApp = new FreeApp();
		// Only the first element is used; adIconUrl and type are left null here.
		JSONObject src =(JSONObject) ob.get(0);
		freeApp.setAppId(src.optInt("APPID", 0) + "");
		freeApp.setAppName(src.optString("APPNAME", ""));
		freeApp.setDownUrl(src.optString("DOWNURL", ""));
		freeApp.setIconUrl(src.optString("ICONURL", ""));
		// The unit is always appended, so a missing APPSIZE yields just "MB".
		freeApp.setSize(src.optString("APPSIZE", "") + "MB");
		freeApp.setAppContent(src.optString("APPCONTENT", ""));
		freeApp.setDownCount(src.optString("DOWNCOUNT", ""));
		return freeApp;
	}

	/**
	 * The type and page columns come from the arguments, not from freeApp's own type, and id is
	 * not written.
	 */
	public static ContentValues freeAppToContentValues(FreeApp freeApp, String type, int page) {
		ContentValues values = new ContentValues();
		values.put("app_id", freeApp.getAppId());
		values.put("app_name", freeApp.getAppName());
		values.put("icon_url", freeApp.getIconUrl());
		values.put("ad_icon_url", freeApp.getAdIconUrl());
		values.put("size", freeApp.getSize());
		values.put("down_url", freeApp.getDownUrl());
		values.put("app_content", freeApp.getAppContent());
		values.put("down_count", freeApp.getDownCount());
		values.put("type", type);
		values.put("page", page);
		return values;
	}

	public static FreeApp contentValuesToFreeApp(ContentValues values) {
		FreeApp freeApp = new FreeApp();
		// getAsInteger returns an Integer; if "_id" is absent, unboxing it into setId throws
		// NullPointerException.
		freeApp.setId(values.getAsInteger("_id"));
		freeApp.setAppId(values.getAsString("app_id"));
		freeApp.setAppName(values.getAsString("app_name"));
		freeApp.setIconUrl(values.getAsString("icon_url"));
		freeApp.setAdIconUrl(values.getAsString("ad_icon_url"));
		freeApp.setSize(values.getAsString("size"));
		freeApp.setDownUrl(values.getAsString("down_url"));
		freeApp.setAppContent(values.getAsString("app_content"));
		freeApp.setDownCount(values.getAsString("down_count"));
		freeApp.setType(values.getAsString("type"));
		return freeApp;
	}
}
