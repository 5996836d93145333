/*
 * Turns an array of package rows from JSON into PackageRefuel objects, sorted by flow size, and
 * can wrap a list back into a JSON reply. resolveJSONArray sends each row through getPak, which
 * copies the fields and cuts the description down to its size part. The @SerializedName keys let
 * listToJson write the fields under the same upper-case keys that getPak reads, inside an envelope
 * with code 0 and updateCount 0.
 */
package com.box.llgj.android.entity;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageRefuel implements Serializable,Comparable<PackageRefuel>{
	
	private static final long serialVersionUID = 1L;

	@SerializedName(value="SETID")
	private String discountId;				
	
	@SerializedName(value="SETTYPE")
	private int discountType;
	
	@SerializedName(value="SETNUMBER")
	private String discountCoding;
	
	@SerializedName(value="SETDESC")
	private String discountName;
	
	@SerializedName(value="SETPRICE")
	private String discountPrice;
	
	@SerializedName(value="SETSIZE")
	private int flow3gSize;
	
	@SerializedName(value="SETUSERNUMBER")
	private int buyNumber;
	
	@SerializedName(value="SETSTATE")
	private int state;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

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

	/**
	 * The stored value is an int, widened to double here, so it never has a fraction.
	 */
	public double getFlow3gSize() {
		return flow3gSize;
	}

	public void setFlow3gSize(int flow3gSize) {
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
	 * Each element must be a JSONObject, or the cast throws. Rows keep their input order until the
	 * sort at the end.
	 */
	public static List<PackageRefuel> resolveJSONArray(JSONArray jsonArry) {
		List<PackageRefuel> list = new ArrayList<PackageRefuel>();
		PackageRefuel pak = null;
		for(int i = 0;i<jsonArry.length();i++){
			JSONObject obj = (JSONObject) jsonArry.opt(i);
			pak = getPak(obj);
			if(pak==null){
				continue;
			}
			list.add(pak);
		}
		// Uses compareTo, so rows end up smallest flow size first: sizes 500, 100, 300 become 100,
		// 300, 500.
		Collections.sort(list);
		return list;
	}
	
	private static PackageRefuel getPak(JSONObject obj){
		PackageRefuel pak = new PackageRefuel();
		// Html.fromHtml removes any markup and decodes entities before the text is cut. A missing
		// SETDESC gives "", which skips the cutting and leaves the name empty.
		String discountName = String.valueOf(Html.fromHtml(obj.optString("SETDESC", "")));
		
		// keep the part after the price up to the size unit, without Chinese characters
		if(discountName!=null&&!"".equals(discountName)){
			// M is checked first, so a name that holds both units is cut at the M. Example:
			// "10元100M套餐" gives substring(3, 7), which is "100M". With no unit after the price the
			// part is empty.
			if(discountName.contains("M")){
				discountName = discountName.substring(discountName.indexOf("元")+1, Math.max(discountName.indexOf("元")+1, discountName.indexOf("M") + 1));
			}else{
				discountName = discountName.substring(discountName.indexOf("元")+1, Math.max(discountName.indexOf("元")+1, discountName.indexOf("G") + 1));
			}
			// Removes every character in the CJK ideograph range that is still left after the cut.
			discountName = discountName.replaceAll("[\\u4e00-\\u9fa5]", "");
		}
		
		// Missing keys fall back to defaults: empty strings, 0 for the numbers, and "0" for the
		// price.
		pak.setDiscountCoding(obj.optString("SETNUMBER", ""));						
		pak.setDiscountName(discountName);							
		pak.setDiscountType(obj.optInt("SETTYPE", 0));	
		pak.setFlow3gSize(obj.optInt("SETSIZE", 0));
		pak.setDiscountPrice(obj.optString("SETPRICE", "0"));
		pak.setDiscountId(obj.optString("SETID", ""));
		pak.setBuyNumber(obj.optInt("SETUSERNUMBER", 0));
		pak.setState(obj.optInt("SETSTATE", 0));
		return pak;
	}
	
	/**
	 * A null or empty list gives "". Otherwise the output has the form
	 * {"code":0,"resultSet":[...],"updateCount":0}.
	 */
	public static String listToJson(List<PackageRefuel> list){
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

	@Override
	public int compareTo(PackageRefuel another) {
		// Sorts in ascending flow size. Sizes 100 and 500 give -400, so 100 comes first.
		return (int)(this.getFlow3gSize()-another.getFlow3gSize());
	}
}
