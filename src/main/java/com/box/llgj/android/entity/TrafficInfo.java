/*
 * Builds package records from JSON rows through filterOutOfData, which drops any row whose
 * validEndTime is before today and fills a missing start or end date with "--". getTrafficIntoMap
 * puts the rows it keeps into lists keyed by discount type 1 to 5. getAllTrafficIntoList keeps
 * every row in input order.
 */
package com.box.llgj.android.entity;

import android.annotation.SuppressLint;

import com.box.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficInfo {
	
	private String status;
	private String discountCoding;
	private String discountName;
	private double flow3gSize;
	private double time3gSize;
	private double flowWifiSize;
	private double timeWifiSize;
	private String validStartTime;
	private String validEndTime;
	private int discountType;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDiscountCoding() {
		return discountCoding;
	}
	public void setDiscountCoding(String discountCoding) {
		this.discountCoding = discountCoding;
	}
	public String getDiscountName() {
		return discountName;
	}
	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}
	public double getFlow3gSize() {
		return flow3gSize;
	}
	public void setFlow3gSize(double flow3gSize) {
		this.flow3gSize = flow3gSize;
	}
	public double getTime3gSize() {
		return time3gSize;
	}
	public void setTime3gSize(double time3gSize) {
		this.time3gSize = time3gSize;
	}
	public double getFlowWifiSize() {
		return flowWifiSize;
	}
	public void setFlowWifiSize(double flowWifiSize) {
		this.flowWifiSize = flowWifiSize;
	}
	public double getTimeWifiSize() {
		return timeWifiSize;
	}
	public void setTimeWifiSize(double timeWifiSize) {
		this.timeWifiSize = timeWifiSize;
	}
	public String getValidStartTime() {
		return validStartTime;
	}
	public void setValidStartTime(String validStartTime) {
		this.validStartTime = validStartTime;
	}
	public String getValidEndTime() {
		return validEndTime;
	}
	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}
	public int getDiscountType() {
		return discountType;
	}
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}
	
	
	// groups the entries by discount type 1 to 5
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, List<TrafficInfo>> getTrafficIntoMap(JSONArray json){
		// All five keys are filled in advance, so map.get for 1 to 5 never returns null, even when
		// no row has that type.
		Map<Integer, List<TrafficInfo>> map = new HashMap<Integer, List<TrafficInfo>>();
		map.put(1, new ArrayList<TrafficInfo>());
		map.put(2, new ArrayList<TrafficInfo>());
		map.put(3, new ArrayList<TrafficInfo>());
		map.put(4, new ArrayList<TrafficInfo>());
		map.put(5, new ArrayList<TrafficInfo>());
		for(int i=0; i < json.length(); i++) {
			JSONObject object = (JSONObject) json.opt(i);
			TrafficInfo detail = filterOutOfData(object);
			// Expired rows come back as null and are skipped here.
			if(detail == null) {
				continue;
			} else {
				switch (detail.getDiscountType()) {
				case 1:
					map.get(1).add(detail);
					break;
				case 2:
					map.get(2).add(detail);
					break;
				case 3:
					map.get(3).add(detail);
					break;
				case 4:
					map.get(4).add(detail);
					break;
				case 5:
					map.get(5).add(detail);
					break;
				// Types outside 1 to 5 are discarded, including the default 0 used when
				// discountType is missing. Types 2, 7, 2 leave two entries under key 2 and drop
				// the 7.
				default:
					break;
				}
			}
		}
		return map;
	}
	
	/**
	 * The null check is not repeated here, so each expired row shows up as a null element at its
	 * index.
	 */
	public static List<TrafficInfo> getAllTrafficIntoList(JSONArray json){
		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		
		for(int i=0; i < json.length(); i++) {
			TrafficInfo detail = filterOutOfData((JSONObject) json.opt(i));
			list.add(detail);
		}
		return list;
	}
	
	private static TrafficInfo filterOutOfData(JSONObject obj) {
		TrafficInfo detail = new TrafficInfo();
		
		//过滤 日期过期
		String validEndTime = obj.optString("validEndTime", "");
		if(validEndTime!=null&&validEndTime.length()>0){
			// Formatting the current time as MM/dd/yyyy and parsing it back cuts today down to
			// midnight. A package that ends today therefore compares equal and is kept.
			Date today = DateUtils.parseDate(DateUtils.formatTimestamp(Long.valueOf(System.currentTimeMillis()), "MM/dd/yyyy"),"MM/dd/yyyy"); // 当前日期
			Date endDate = DateUtils.parseDate(validEndTime, "MM/dd/yyyy");
			
			// entries whose end date is before today are dropped
			if(today.getTime() > endDate.getTime()) {
				return null;
			}
			// The end date is stored as the original string, not the parsed Date.
			detail.setValidEndTime(validEndTime);
		}else{
			detail.setValidEndTime("--");
		}
		
		double size = obj.optDouble("flow3gSize", 0);
		
		detail.setDiscountCoding(obj.optString("discountCoding", ""));
		detail.setDiscountName(obj.optString("discountName", ""));
		// Missing numeric fields default to 0 and a missing status to "".
		detail.setDiscountType(obj.optInt("discountType", 0));
		detail.setFlow3gSize(size);
		detail.setFlowWifiSize(obj.optDouble("flowWifiSize", 0));
		detail.setTime3gSize(obj.optDouble("time3gSize", 0));
		detail.setTimeWifiSize(obj.optDouble("timeWifiSize", 0));
		detail.setStatus(obj.optString("status", ""));
		
		// A missing start date becomes the same "--" placeholder used for the end date.
		String validStartTime = obj.optString("validStartTime", "");
		if(validStartTime!=null&&validStartTime.length()>0){
			detail.setValidStartTime(validStartTime);
		}else{
			detail.setValidStartTime("--");
		}
		
		return detail;
	}
}
