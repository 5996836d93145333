/*
 * Holds a package the user already owns, built from server JSON by jsonToObject. That method
 * returns null when the end date has passed, rewrites the month/day/year dates into a
 * year-month-day form with Chinese unit characters, uses "--" when a date is absent, and scales
 * the 3G size for discount type 5. Callers must be ready for the null result.
 */
package com.box.llgj.entity;

import com.box.llgj.util.DateParser;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description 我的套餐
 */
public class MyFlowPackage implements Serializable {

	/*
	 * 套餐编号
	 */
	private String discountCoding;
	/*
	 * 套餐说明
	 */
	private String discountName;
	/*
	 * 套餐类型
	 */
	private int discountType;
	/*
	 * 有效起始时间
	 */
	private String validStartTime;
	/**
	 * 有效结束时间
	 */
	private String validEndTime;
	/*
	 * 套餐价格
	 */
	private String discountPrice;
	/*
	 * 3G流量总量
	 */
	private double flow3gSize;

	/*
	 * WIFI流量总量
	 */
	private double flowWifiSize;

	/*
	 * WIFI 上网时间总量
	 */
	private double timeWifiSize;

	/*
	 * 套餐3G上网时间
	 */
	private double time3gSize;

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

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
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

	public static MyFlowPackage jsonToObject(JSONObject obj) throws JSONException {
		MyFlowPackage mp = new MyFlowPackage();
		// 从json中读取时间
		String validEndTime = obj.optString("validEndTime", "");
		if (validEndTime != null && validEndTime.length() > 0) {
			// 服务器端时间为：月/日/年
			Date date = DateParser.parse(validEndTime, "MM/dd/yyyy");
			// Compares the current time with the parsed end date; an expired package yields null
			// instead of an object.
			if (System.currentTimeMillis() > date.getTime()) {
				// 如果已经过期就不显示了
				return null;
			}
			// The split gives month, day and year in that order; a single leading zero is stripped
			// from month and day, so "03" becomes "3". Fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] strs = validEndTime.split("/");
			mp.setValidEndTime(strs[2] + "年" + strs[0].replaceFirst("^0", "") + "月"
					+ strs[1].replaceFirst("^0", "") + "日");
		} else {
			mp.setValidEndTime("--");
		}

		double flow3g = obj.optDouble("flow3gSize", 0.00);
		// Type 5 sizes arrive in larger units and are multiplied by 1024, so 2 becomes 2048.
		if (obj.optInt("discountType", 0) == 5) {
			// 说明是以G单位的
			flow3g *= 1024;
		}
		mp.setDiscountCoding(obj.optString("discountCoding", ""));
		mp.setDiscountName(obj.optString("discountName", ""));
		mp.setDiscountType(obj.optInt("discountType", 0));
		mp.setFlow3gSize(flow3g);

		mp.setFlowWifiSize(obj.optDouble("flowWifiSize", 0.00));
		mp.setTime3gSize(obj.optDouble("time3gSize", 0.00));
		mp.setTimeWifiSize(obj.optDouble("timeWifiSize", 0.00));
		String validStartTime = obj.optString("validStartTime", "");
		// Same reformatting as the end date, but no expiry check is applied to the start date.
		if (validStartTime != null && validStartTime.length() > 0) {
			String[] strs = validStartTime.split("/");
			mp.setValidStartTime(strs[2] + "年" + strs[0].replaceFirst("^0", "") + "月"
					+ strs[1].replaceFirst("^0", "") + "日");
		} else {
			mp.setValidStartTime("--");
		}
		// The price is read from the key "price", not "discountPrice".
		mp.setDiscountPrice(obj.optString("price", ""));
		return mp;
	}

}
