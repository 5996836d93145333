/*
 * Turns the cached package JSON array, or one the caller supplies, into TrafficInfo objects. The
 * result is either a map keyed by integer or a flat list. The load methods pass null, so their
 * data always comes from CacheStore. Both parse methods return null for a missing or empty array,
 * so callers must check for null.
 */
package com.box.llgj.android.helper;

import android.content.Context;

import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.TrafficInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/** 公共流量的加载抽离 */
public class TrafficInfoLoader {

	/** 获取产品列表将流量打包为Map返回 */
	public static Map<Integer, List<TrafficInfo>> loadTrafficMap(Context context) {
		return parseTrafficMap(context, null);
	}

	/** 获取产品列表将流量打包为List返回 */
	public static List<TrafficInfo> loadTrafficList(Context context) {
		return parseTrafficList(context, null);
	}

	/** 获取产品列表将流量打包为Map返回, 当jsonarray为null时从CacheStore读取 */
	public static Map<Integer, List<TrafficInfo>> parseTrafficMap(
			Context context, JSONArray jsonarray) {
		if (jsonarray == null) {
			jsonarray = CacheStore.getInstance(context).getMyPackagesInfo();
		}

		// This also covers a cache that holds no packages yet.
		if (jsonarray == null || jsonarray.length() == 0) {
			return null;
		}

		return TrafficInfo.getTrafficIntoMap(jsonarray);
	}

	/** 获取产品列表将流量打包为List返回,当jsonarray为null时从CacheStore读取 */
	public static List<TrafficInfo> parseTrafficList(Context context,
			JSONArray jsonarray) {
		if (jsonarray == null) {
			jsonarray = CacheStore.getInstance(context).getMyPackagesInfo();
		}

		if (jsonarray == null || jsonarray.length() == 0) {
			return null;
		}

		return TrafficInfo.getAllTrafficIntoList(jsonarray);
	}
}
