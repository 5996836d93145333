/*
 * Holds one purchasable data package, with fields mapped to upper-case JSON keys through Gson
 * SerializedName annotations, plus static helpers that move such records to and from JSON.
 * convertPackageInfo reads the "resultSet" array of a response and builds each element through
 * jsonToObjectFromDataBase. listToJson does the reverse, wrapping a Gson dump of a list in an
 * envelope with code 0 and updateCount 0. Because Gson skips static fields and uses the same key
 * names, the output of listToJson can be fed back into convertPackageInfo. The nested comparator
 * orders packages by 3G flow size.
 */
package com.box.llgj.entity;

import com.box.common.log.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * description 套餐
 */
public class FlowPackageInfo implements Serializable {

	/**
	 * Log tag used when convertPackageInfo catches a parse failure.
	 */
	private static final String TAG = "FlowPackageInfo";
	/* 套餐id */
	@SerializedName("SETID")
	private String discountId;
	/* 套餐编号 */
	@SerializedName("SETNUMBER")
	private String discountCoding;
	/* 套餐价格 */
	@SerializedName("SETPRICE")
	private String discountPrice;

	/* 套餐3G流量 */
	@SerializedName("SETSIZE")
	private double flow3gSize;
	/* 套餐说明 */
	@SerializedName("SETDESC")
	private String discountName;
	/* 套餐类型 */
	@SerializedName("SETTYPE")
	private int discountType;
	/* 购买人次 */
	@SerializedName("SETUSERNUMBER")
	private int buyNumber;

	

	public String getDiscountId() {
		return discountId;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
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

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	/**
	 * 从数据库读取的 JSON 解析成FlowPackageInfo对象
	 */
	public static FlowPackageInfo jsonToObjectFromDataBase(JSONObject obj) throws JSONException {
		// Missing keys fall back to defaults: empty strings, 0, 0.0, and "0" for the price, so a
		// sparse object still yields a usable record.
		FlowPackageInfo fpi = new FlowPackageInfo();
		fpi.setDiscountCoding(obj.optString("SETNUMBER", ""));
		fpi.setDiscountName(obj.optString("SETDESC", ""));
		fpi.setDiscountType(obj.optInt("SETTYPE", 0));
		fpi.setFlow3gSize(obj.optDouble("SETSIZE", 0.0));
		fpi.setDiscountPrice(obj.optString("SETPRICE", "0"));
		fpi.setDiscountId(obj.optString("SETID", ""));
		fpi.setBuyNumber(obj.optInt("SETUSERNUMBER", 0));
		return fpi;
	}

	public static String listToJson(List<FlowPackageInfo> categoryTrafficDetails) {
		StringBuffer sbf = new StringBuffer();
		// A null or empty list gives an empty string rather than an envelope with an empty
		// resultSet.
		if (categoryTrafficDetails != null && categoryTrafficDetails.size() > 0) {
			sbf.append("{").append("\"code\":0,").append("\"resultSet\":");
			try {
				Gson gson = new Gson();
				String jsonStr = gson.toJson(categoryTrafficDetails);
				sbf.append(jsonStr);
			} catch (Exception e) {
			}
			sbf.append(",\"updateCount\":0}");
			return sbf.toString();
		}
		return "";
	}

	/**
	 * 根据返回的json来转化类
	 */
	public static List<FlowPackageInfo> convertPackageInfo(JSONObject ob) {
		List<FlowPackageInfo> packageInfos = new ArrayList<FlowPackageInfo>();
		if (ob != null) {
			JSONArray obArray = ob.optJSONArray("resultSet");
			if (obArray != null && obArray.length() > 0) {
				try {
					for (int i = 0; i < obArray.length(); i++) {
						// A non-object element throws ClassCastException, and a null one makes
						// jsonToObjectFromDataBase throw; either is caught below, ending the loop.
						FlowPackageInfo packageInfo = jsonToObjectFromDataBase((JSONObject) obArray.opt(i));
						if (packageInfo != null) {
							packageInfos.add(packageInfo);
						}
					}
				} catch (Exception e) {
					// After a failure the packages parsed so far are still returned, so callers
					// may get a partial list.
					Logger.error(TAG, e.getMessage(), e);
				}
			}
		}

		return packageInfos;
	}

	/**
	 * 
	 * description 按照3G流量大小排序比较器
	 */
	public static class ComparatoFlowPackageInfo implements Comparator {

		/**
		 * Raw Comparator: passing anything other than FlowPackageInfo throws ClassCastException
		 * from the casts below.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			FlowPackageInfo lf = (FlowPackageInfo) lhs;
			FlowPackageInfo rf = (FlowPackageInfo) rhs;
			// Ascending by 3G size; for sizes 100 and 500 the result is negative, so the 100
			// package sorts first.
			return java.lang.Double.compare(lf.getFlow3gSize(), rf.getFlow3gSize());
		}
	}

}
