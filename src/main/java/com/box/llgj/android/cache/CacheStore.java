/*
 * Wraps an ACache handle and stores app data under fixed keys: network way, push alarm interval,
 * monthly traffic, package lists, traffic tips, query header and list, and the user's flow object.
 * Each getter reads its key and each setter writes it. When the cache holds no flow object,
 * getUserFlow falls back to a JSON string kept in AppPreferences and parses it with
 * UserFlow.jsonToObject. getInstance builds a new store on every call, and the lock is taken only
 * inside the constructor.
 */
package com.box.llgj.android.cache;

import android.content.Context;
import android.text.TextUtils;

import com.box.util.Logger;
import com.box.llgj.android.entity.UserFlow;
import com.google.gson.Gson;
import com.lidroid.xutils.util.ACache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheStore {
	private ACache cache;
	private Gson gson = new Gson();
	final Lock lock = new ReentrantLock();

	/**
	 * Any exception from ACache.get is logged and leaves cache null.
	 */
	private CacheStore(Context context) {
		lock.lock();
		try {
			cache = ACache.get(context);
		} catch (Exception e) {
			Logger.logError("CacheDataUtil", e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * No instance is reused: each call runs the constructor and fetches the ACache handle again.
	 */
	public static CacheStore getInstance(Context context) {
		return new CacheStore(context);
	}

	public ACache getCache() {
		return cache;
	}

	// 清空缓存文件
	public void clearCache() {
		Logger.logInfo("CacheDataUtil", "清除缓存文件");
		cache.clear();
	}

	private final String netWayKey = "connection_net_way";

	public String getConnectionNetWay() {
		// Passes an empty string as the fallback value for this key.
		return cache.getAsString(netWayKey, "");
	}

	public void setConnectionNetWay(String netWay) {
		cache.put(netWayKey, netWay);
	}

	private final String alarmIntervalKey = "push_alarm_intervalmillis";

	/**
	 * The fallback of 600000L ms is ten minutes, used until an interval has been stored.
	 */
	public long getPushAlarmIntervalMillis() {
		return cache.getAsLong(alarmIntervalKey, 600000L);
	}

	public void setPushAlarmIntervalMillis(Long intervalMillis) {
		cache.put(alarmIntervalKey, intervalMillis);
	}

	private final String windowFloatWidthKey = "window_float_width";
	private final String windowFloatHeightKey = "window_float_height";

	private final String monthlyTrafficKey = "current_month_traffic_all";

	public JSONObject getCurrentMonthTrafficAll() {
		return cache.getAsJSONObject(monthlyTrafficKey);
	}

	public void setCurrentMonthTrafficAll(JSONObject json) {
		cache.put(monthlyTrafficKey, json);
	}

	private final String myPackagesKey = "my_packages_info";

	public JSONArray getMyPackagesInfo() {
		return cache.getAsJSONArray(myPackagesKey);
	}

	public void setMyPackagesInfo(JSONArray jsonArray) {
		cache.put(myPackagesKey, jsonArray);
	}

	// 包月套餐
	private final String monthlyPackagesKey = "packages_info_monthly";

	public JSONArray getMonthlyPackagesInfo() {
		return cache.getAsJSONArray(monthlyPackagesKey);
	}

	public void setMonthlyPackagesInfo(JSONArray jsonArray) {
		cache.put(monthlyPackagesKey, jsonArray);
	}

	// 一次性流量包
	private final String disposablePackagesKey = "packages_info_disposable";

	public JSONArray getDisposablePackagesInfo() {
		return cache.getAsJSONArray(disposablePackagesKey);
	}

	public void setDisposablePackagesInfo(JSONArray jsonArray) {
		cache.put(disposablePackagesKey, jsonArray);
	}

	// 夜间流量包
	private final String nighttimePackagesKey = "packages_info_nighttime";

	public JSONArray getNighttimePackagesInfo() {
		return cache.getAsJSONArray(nighttimePackagesKey);
	}

	public void setNighttimePackagesInfo(JSONArray jsonArray) {
		cache.put(nighttimePackagesKey, jsonArray);
	}

	private final String flowNotOrderKey = "flow_not_order";

	/**
	 * A null array deletes the entry rather than storing null, so the key no longer holds an older
	 * array.
	 */
	public void cacheOrderPackages(JSONArray jsonArray) {
		if (jsonArray == null)
			cache.remove(flowNotOrderKey);
		else
			cache.put(flowNotOrderKey, jsonArray);
	}

	private final String trafficTipsKey = "traffic_tips";

	public void setTrafficTips(JSONArray jsonArray) {
		cache.put(trafficTipsKey, jsonArray);
	}

	// 流量查询 头部信息
	public void setTrafficTitle(JSONObject traffic) {
		// Null input keeps whatever header is already cached. Errors from remove are ignored, so
		// the put below still runs.
		if (traffic == null) return;
		try {
			cache.remove("TRAFFICE_TITLE");
		} catch (Exception e) {
		}
		cache.put("TRAFFICE_TITLE", traffic);
	}

	public JSONObject getTrafficTitle(Context cxt) {
		JSONObject json = null;
		try {
			// Any read error is swallowed, leaving json null.
			json = cache.getAsJSONObject("TRAFFICE_TITLE");
		} catch (Exception e) {

		}
		return json;
	}

	// 流量查询 列表数据
	public void setTrafficList(JSONObject traffics) {
		// Same pattern as setTrafficTitle: null input keeps the cached list, and a failing remove
		// does not stop the put.
		if (traffics == null) return;
		try {
			cache.remove("TRAFFICE_LIST");
		} catch (Exception e) {
		}
		cache.put("TRAFFICE_LIST", traffics);
	}

	public JSONObject getTrafficList(Context cxt) {
		JSONObject json = null;
		try {
			json = cache.getAsJSONObject("TRAFFICE_LIST");
		} catch (Exception e) {

		}
		return json;
	}

	public JSONArray getTrafficTips() {
		return cache.getAsJSONArray(trafficTipsKey);
	}

	private final String userFlowKey = "user_flow";

	/**
	 * UserFlow implements Serializable, which lets it be stored as an object and read back with
	 * getAsObject.
	 */
	public void setUserFlow(UserFlow userFlow) {
		cache.put(userFlowKey, userFlow);
	}

	public UserFlow getUserFlow(Context cxt) {
		if (cache == null) {
			getInstance(cxt);
		}
		Object obj = cache.getAsObject(userFlowKey);
		UserFlow userFlow = null;
		// Fallback when no object is cached: parse the JSON text saved in AppPreferences. An empty
		// string or a parse failure leaves userFlow null.
		if (obj == null) {
			// 缓存中没有时从保存的JSON解析
			try {
				String jsonFlow = AppPreferences.getInstance(cxt).getUserFlowInfo();
				if (!TextUtils.isEmpty(jsonFlow)) {
					userFlow = UserFlow.jsonToObject(jsonFlow);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			userFlow = (UserFlow) obj;
		}
		return userFlow;
	}

	private final String adKey = "ad";

}
