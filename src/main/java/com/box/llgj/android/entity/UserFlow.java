/*
 * Models a user's traffic quota and usage, built from a JSON response by jsonToObject. The parser
 * fills two UserFlowDetail entries, plan traffic then night traffic, each with a remaining
 * percentage. It adds night amounts into the 3G totals when their type matches type3g. The getters
 * then pick the flow or time fields by type3g and typeWifi, where 1 means flow and 2 means time.
 */
package com.box.llgj.android.entity;

import com.box.util.StringUtils;
import com.box.llgj.android.helper.TrafficUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户流量和剩余流量等信息
 */
public class UserFlow implements Serializable {
	private static final long serialVersionUID = 1L;
	public float total3gFlow = 0.0f; // 总流量
	public float total3gTime = 0.0f; // 总时间
	public float used3gFlow = 0.0f; // 已用流量
	public float used3gToday = 0.0f; // 当日已用流量
	public float usedWifiToday = 0.0f;
	public float usedNightToday = 0.0f; //夜间日流量
	public float used3gTime = 0.0f; // 已用时间
	
	public float totalWifiFlow = 0.0f; // 总流量
	public float totalWifiTime = 0.0f; // 总时间
	public float usedWifiFlow = 0.0f; // 已用流量
	public float usedWifiTime = 0.0f; // 已用时间
	public String unit3g = "";
	public boolean is4GUser; //是否是4G用户
	public int type3g; // 套餐类型 1-流量，2-时间
	public int typeWifi; // 套餐类型1-流量，2-时间
	public ArrayList<UserFlowDetail> flowDetais;

	// 2G或3G网络流量
	public float getTotal3gByType() {
		// type3g 2 selects the time fields; any other value, including the default 0, selects
		// flow.
		return type3g == 2 ? total3gTime : total3gFlow;
	}

	// 2G或3G网络流量
	public float getUsed3gByType() {
		return type3g == 2 ? used3gTime : used3gFlow;
	}
	
	//wifi流量信息
	public float getTotalWifiByType() {
		// typeWifi 1 selects the flow total; any other value returns totalWifiTime.
		return typeWifi == 1 ? totalWifiFlow : totalWifiTime;
	}
	
	public float getUsedWifiByType() {
		return typeWifi == 2 ? usedWifiTime : usedWifiFlow;
	}	

	// 将JSON对象转换成UserFlow对象
	public static UserFlow jsonToObject(String jsonStr) throws Exception {
		UserFlow flow = null;
		JSONObject root = new JSONObject(jsonStr);
		if (root.optInt("code", -1) == 0) {
			flow = new UserFlow();

			String total3gStr = root.optString("total3g");
			String used3gStr = root.optString("used3g");
			String used3gTodayStr = root.optString("used3gToday");
			int type3g = root.optInt("type3g", 0);

			flow.unit3g = root.optString("unit3g");

			flow.is4GUser = root.optBoolean("is4GUser");
			
			String totalNightStr = root.optString("totalNight");
			String usedNightStr = root.optString("usedNight");
			String usedNightTodayStr = root.optString("usedNightToday");		
			int typeNight = root.optInt("typeNight", 0);			

			String totalWifiStr = root.optString("totalWifi");
			String usedWifiStr = root.optString("usedWifi");
			int typeWifi = root.optInt("typeWifi", 0);			

			// optString yields an empty string for a missing key, which is mapped to 0 here
			// instead of being parsed.
			flow.used3gToday = used3gTodayStr.length() == 0 ? 0.0f : Float.parseFloat(used3gTodayStr);
			flow.usedNightToday = usedNightTodayStr.length() == 0 ? 0.0f : Float.parseFloat(usedNightTodayStr);

			flow.flowDetais = new ArrayList<UserFlowDetail>();
			UserFlowDetail detail = new UserFlowDetail();
			detail.flowClass = 0;
			if (StringUtils.isNotEmpty(total3gStr)) {
				detail.total3g = getFloat(total3gStr);
				detail.used3g = getFloat(used3gStr);
				detail.type = type3g;

				//计算百分比
				float beUseVal;
				// Used above total gives scale 0. Otherwise, with total 500 and used 125, beUseVal
				// is 100 - 25 = 75 before rounding. A total of 0 leaves scale at its default of
				// 100.
				if((detail.total3g - detail.used3g)< 0) {//剩余流量为负数，显示0
					detail.scale = 0;
				} else if (detail.total3g > 0) {
					beUseVal = 100.0f - (detail.used3g * 100.0f / detail.total3g);
					detail.scale = TrafficUtils.getRoundPercent(0, beUseVal);
				}	
			}
			detail.scope = "套餐流量";
			// Both entries are added whenever code is 0, even when the totals are empty, so the
			// list holds plan then night.
			flow.flowDetais.add(detail);

			UserFlowDetail nightDetail = new UserFlowDetail();
			nightDetail.flowClass = 1;
			if (StringUtils.isNotEmpty(totalNightStr)) {
				nightDetail.total3g = getFloat(totalNightStr);
				nightDetail.used3g = getFloat(usedNightStr);
				nightDetail.type = typeNight;

				//计算百分比
				float beUseVal;
				if((nightDetail.total3g - nightDetail.used3g)<0) {//剩余流量为负数，显示0
					nightDetail.scale = 0;
				} else if (nightDetail.total3g > 0) {
					beUseVal = 100.0f - (nightDetail.used3g * 100.0f / nightDetail.total3g);
					nightDetail.scale = TrafficUtils.getRoundPercent(0, beUseVal);
				}	
			}
			nightDetail.scope = "夜间流量";
			flow.flowDetais.add(nightDetail);

			flow.type3g = type3g;
			// Night amounts are added only when their type matches. With type3g 1, totalNight 512
			// and typeNight 1, the night amount adds to total3g 1024 for 1536; with typeNight 2 it
			// is left out. A type3g other than 1 or 2 leaves all 3G totals at 0.
			if (type3g == 1) {
				float total3g = getFloat(total3gStr);
				float totalNight = typeNight == 1 ? getFloat(totalNightStr)
						: 0.0f;
				flow.total3gFlow = total3g + totalNight;

				float used3g = getFloat(used3gStr);
				float usedNight = typeNight == 1 ? getFloat(usedNightStr)
						: 0.0f;
				flow.used3gFlow = used3g + usedNight;

			} else if (type3g == 2) {
				float total3g = getFloat(total3gStr);
				float totalNight = typeNight == 2 ? getFloat(totalNightStr)
						: 0.0f;
				flow.total3gTime = total3g + totalNight;

				float used3g = getFloat(used3gStr);
				float usedNight = typeNight == 2 ? getFloat(usedNightStr)
						: 0.0f;
				flow.used3gTime = used3g + usedNight;
			}
			
			
			flow.typeWifi = typeWifi;
			// A typeWifi outside 1 and 2 leaves all WiFi amounts at 0.
			if (typeWifi == 1) {
				flow.totalWifiFlow = getFloat(totalWifiStr);
				flow.usedWifiFlow = getFloat(usedWifiStr);
			} else if (typeWifi == 2) {
				flow.totalWifiTime = getFloat(totalWifiStr);
				flow.usedWifiTime = getFloat(usedWifiStr);
			}
		}

		return flow;
	}

	/**
	 * Empty or missing text counts as 0; other text goes to Float.valueOf.
	 */
	private static Float getFloat(String valStr) {
		return StringUtils.isNotEmpty(valStr) ? Float.valueOf(valStr) : Float
				.valueOf(0.0f);
	}

}
