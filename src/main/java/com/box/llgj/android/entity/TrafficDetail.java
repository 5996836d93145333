/*
 * Holds one dated traffic record with separate mobile and Wi-Fi values and their formatted text.
 * setData splits the comma-separated FD_BRLL values and the FD_LLLX type codes and pairs them by
 * index. listToJson uses a plain Gson, so it writes every field, with the annotated ones under
 * TYPE, FD_RQ and GYTYPE, inside the same code and updateCount envelope.
 */
package com.box.llgj.android.entity;

import android.content.Context;
import android.text.TextUtils;

import com.box.llgj.android.traffic.TrafficFormatter;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficDetail implements Serializable{

	private float gprsValue;
	private float wifiValue;
	private String gprsStr;
	private String wifiStr;
	@Expose
	@SerializedName(value="TYPE")
	private int type;
	@Expose
	@SerializedName(value="FD_RQ")
	private long date;
	@Expose
	@SerializedName(value="GYTYPE")
	private String gyType;
	
	public float getGprsValue() {
		return gprsValue;
	}
	public void setGprsValue(float gprsValue) {
		this.gprsValue = gprsValue;
	}
	public float getWifiValue() {
		return wifiValue;
	}
	public void setWifiValue(float wifiValue) {
		this.wifiValue = wifiValue;
	}
	public String getGprsStr() {
		return gprsStr;
	}
	public void setGprsStr(String gprsStr) {
		this.gprsStr = gprsStr;
	}
	public String getWifiStr() {
		return wifiStr;
	}
	public void setWifiStr(String wifiStr) {
		this.wifiStr = wifiStr;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getGyType() {
		return gyType;
	}
	public void setGyType(String gyType) {
		this.gyType = gyType;
	}
	
	public static String listToJson(List<TrafficDetail> list){
		if(list!=null&&list.size()>0){
			StringBuffer sb = new StringBuffer("{\"code\":0,\"resultSet\":");
			try{
				sb.append(new Gson().toJson(list));
			}catch(Exception e){
				
			}
			sb.append(",\"updateCount\":0}");
			
			return sb.toString();
		}
		return "";
	}
	

	/**
	 * Keeps the array order. It throws JSONException when an element lacks FD_BRLL or FD_LLLX.
	 */
	public List<TrafficDetail> jsonToTrafficDetailList(final Context context, JSONArray array) throws JSONException {
		List<TrafficDetail> list = new ArrayList<TrafficDetail>();
		for(int i=0; i < array.length(); i++) {
			JSONObject object = (JSONObject) array.get(i);
			TrafficDetail detail = setData(object);
			list.add(detail);
		}
		return list;
	}
	/**
	 * Only the date and the two value/text pairs are filled; type and gyType stay at their
	 * defaults. FD_LLLX needs at least as many codes as FD_BRLL has values. Example: values
	 * "1024,2048,5" with codes "1,3,2": index 0 sets the mobile value to 1024, index 1 sets Wi-Fi
	 * to 2048, and index 2 is ignored because mobile text is already set.
	 */
	private TrafficDetail setData(JSONObject object) throws JSONException {
		TrafficDetail detail = new TrafficDetail();
		detail.setDate(object.optLong("FD_RQ"));
		String numBRLL = object.getString("FD_BRLL");
		String numLLLX = object.getString("FD_LLLX");
		String[] BRLLS = numBRLL.split(",");
		String[] LLLXS = numLLLX.split(",");
		
		// LLLXS holds the traffic type of each value in BRLLS
		for(int i=0; i < BRLLS.length; i++) {
			
			// Code 1 always overwrites, while code 2 only fills an empty slot, so code 1 wins
			// whatever the order. Codes 3 and 4 follow the same rule.
			if(LLLXS[i].equals("1")) {
				detail.setGprsValue(Float.parseFloat(BRLLS[i]));
				// Values with codes 1 and 4 are formatted with the same arguments, and values with
				// codes 2 and 3 share the other set.
				detail.setGprsStr(TrafficFormatter.formatTrafficText(1, Float.valueOf(detail.getGprsValue()), 1, true,BigDecimal.ROUND_HALF_UP));
			} else if(LLLXS[i].equals("2")) {
				if (TextUtils.isEmpty(detail.getGprsStr())) {
					detail.setGprsValue(Float.parseFloat(BRLLS[i]));
					detail.setGprsStr(TrafficFormatter.formatTrafficText(2, Float.valueOf(Float.parseFloat(BRLLS[i])), 0, true,BigDecimal.ROUND_HALF_UP));
				}
			} 
			// This is a separate if rather than an else-if, so the same index is then checked
			// against the Wi-Fi codes.
			if(LLLXS[i].equals("3")) {
				detail.setWifiValue(Float.parseFloat(BRLLS[i]));
				detail.setWifiStr(TrafficFormatter.formatTrafficText(2, Float.valueOf(detail.getWifiValue()), 0, true,BigDecimal.ROUND_HALF_UP));
			} else if(LLLXS[i].equals("4")) {
				if (TextUtils.isEmpty(detail.getWifiStr())) {
					detail.setWifiValue(Float.parseFloat(BRLLS[i]));
					detail.setWifiStr(TrafficFormatter.formatTrafficText(1, Float.valueOf(detail.getWifiValue()), 1, true,BigDecimal.ROUND_HALF_UP));
				}
			} 
		}
		return detail;
	}
	
	/**
	 * Orders records by date (FD_RQ), earliest first. Any other element type makes the casts throw
	 * ClassCastException.
	 */
	public static class ComparatoTrafficDetail implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs)
		{
			TrafficDetail detail1 = (TrafficDetail) lhs;
			TrafficDetail detail2 = (TrafficDetail) rhs;

			return Long.compare(detail1.getDate(), detail2.getDate());
		}
	}
}
