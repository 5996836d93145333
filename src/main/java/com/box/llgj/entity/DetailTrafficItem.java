/*
 * Holds one point of a traffic curve: a date, a traffic amount, a type and a gyType, which Gson
 * names TYPE, date, BRLL and GYTYPE. jsonToDetailTrafficItemList builds points from a JSON array,
 * and listToJson wraps a list in a result envelope. trafficList fills a date range so that every
 * date gets a point, using zero where the data has none.
 */
package com.box.llgj.entity;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量曲线数据实体bean
 */
public class DetailTrafficItem implements Serializable {
	
	@Expose
	@SerializedName("TYPE")
	private int type;
	@Expose
	@SerializedName("date")
	private long date;//日期
	@Expose
	@SerializedName("BRLL")
	private float flow;//流量
	@Expose
	@SerializedName("GYTYPE")
	private String gyType;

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

	public float getFlow() {
		return flow;
	}

	public void setFlow(float flow) {
		this.flow = flow;
	}

	public String getGyType() {
		return gyType;
	}

	public void setGyType(String gyType) {
		this.gyType = gyType;
	}

	public static class ComparatoDetailTrafficItem implements Comparator{

		@Override
		public int compare(Object arg0, Object arg1) {
			DetailTrafficItem di0 = (DetailTrafficItem)arg0;
			DetailTrafficItem di1 = (DetailTrafficItem)arg1;
			// The date difference is narrowed to int; a negative result puts the earlier date
			// first, giving ascending order.
			return Long.valueOf(di0.getDate()-di1.getDate()).intValue();
		}
	}
	
	public DetailTrafficItem(){
		
	}
	
	public DetailTrafficItem(float flow, long date){
		this.flow = flow;
		this.date = date;
	}
	
	/**
	 * A null or empty list gives an empty string; otherwise the result looks like
	 * {"code":0,"resultSet":[...],"updateCount":0}, with the Gson array in the middle.
	 */
	public static String listToJson(List<DetailTrafficItem> list){
		String json ="";
		
		if (list != null && list.size() > 0) {
			StringBuffer sb = new StringBuffer("{\"code\":0,\"resultSet\":");
			try{
				Gson gson = new Gson();
				sb.append(gson.toJson(list));
			}catch(Exception e){
			}
			sb.append(",\"updateCount\":0}");
			json = sb.toString();
		}
		return json;
	}

	public static List<DetailTrafficItem> jsonToDetailTrafficItemList(Context context, JSONArray data ,int type, String gyType) throws JSONException {
		List<DetailTrafficItem> list = new ArrayList<DetailTrafficItem>();
		for (int i = 0; i < data.length(); i++) {
			DetailTrafficItem item = new DetailTrafficItem();
			// Each element must be a JSONObject; a missing date becomes 0 through optLong.
			JSONObject obj = (JSONObject) data.get(i);
			item.setDate(obj.optLong("date"));
			// BRLL is required, since getLong throws JSONException when it is absent, and it is
			// read as a whole number before being stored as a float.
			item.setFlow(obj.getLong("BRLL"));
			item.setType(type);
			item.setGyType(gyType);
			list.add(item);
		}		
		return list;
	}
	
	public List<DetailTrafficItem> trafficList(int startDate, int itemCount, List<DetailTrafficItem> list) {
		DetailTrafficItem t;
		List<DetailTrafficItem> tempList = new ArrayList<DetailTrafficItem>();
		// A list already holding itemCount points is returned unchanged; otherwise one point is
		// made for each date from startDate to startDate + itemCount - 1.
		if (itemCount != list.size()) {// 查询其中流量
			for (int i = startDate; i < startDate + itemCount; i++) {
				t = null;// 清空重新复值
				for (DetailTrafficItem pt : list) {
					// Dates are compared as plain integers, and with no break the last matching
					// point wins. For example, startDate 1, count 3 and a single point (date 2,
					// flow 5) give [(1,0),(2,5),(3,0)].
					if (pt.getDate() == i) {
						t = new DetailTrafficItem(pt.getFlow(), i);
					}
				}
				
				if(t==null)
					t=new DetailTrafficItem(0, i);
				tempList.add(t);// 由于数据库查询数据可能不全则循环判断添加
			}
			// The caller's list is not modified; a new list is returned instead.
			list=tempList;
		}
		return list;
	}
	
}
