/*
 * Sends one traffic query per action and, for three of them, writes the reply into CacheStore
 * before delivery. The query and flowType fields set by the starting method tell onReply which
 * cache to fill, so reusing an action for a second query overwrites them.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import com.box.util.DateUtils;
import com.box.util.NetworkUtils;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.helper.ApiParams;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量相关查询，一个动作发一个查询；部分查询在投递前写缓存
 */
public class TrafficQueryAction extends BaseAction {
	private String query;
	private int flowType;

	public TrafficQueryAction(Context context, Handler handler) {
		super(context, handler);
	}

	/** 当前流量 */
	public void queryAssets() {
		// Leaves query null, so onReply caches nothing for this reply.
		post(ApiParams.server(ApiParams.FLOW_URL), ApiParams.buildFlowQueryParams(context));
	}

	/** 资产（已订套餐）详情，缓存 discountList */
	public void queryAssetDetail() {
		query = "assetsQuery";
		post(ApiParams.server(ApiParams.FLOW_URL), ApiParams.buildAssetsQueryParams(context));
	}

	/** 本月流量，缓存整个返回 */
	public void queryMonthTraffic() {
		query = "khd_app_getTrafficMonthAll";
		postSigned(query, Arrays.asList(phone(), DateUtils.formatDate(new Date(), "yyyyMM")));
	}

	/** 某类流量包列表，按类型缓存 resultSet */
	public void queryTrafficList(int flowType) {
		query = "khd_llgj_getTrafficList";
		this.flowType = flowType;
		postSigned(query, Arrays.asList(phone(), flowType + ""));
	}

	/** 根据IMSI返回完整手机号码 */
	public void queryPhoneByImsi() {
		// Also leaves query null, so the reply is only delivered.
		postSigned("khd_llgj_getPhoneByImsi2", Arrays.asList(NetworkUtils.getSubscriberId(context)));
	}

	@Override
	protected void onReply(String reply) throws Exception {
		if (query == null) {
			return;
		}
		JSONObject json = new JSONObject(reply);
		// optInt defaults to -1, so a reply without a code is not cached.
		if (json.optInt("code", -1) != 0) {
			return;
		}
		CacheStore cache = CacheStore.getInstance(context);
		if (query.equals("assetsQuery")) {
			cache.setMyPackagesInfo(json.optJSONArray("discountList"));
		} else if (query.equals("khd_app_getTrafficMonthAll")) {
			cache.setCurrentMonthTrafficAll(json);
		} else {
			JSONArray resultSet = json.getJSONArray("resultSet");
			// Only flow types 1, 2 and 5 have a cache. For example, type 3 parses resultSet and
			// stores nothing, and a missing resultSet throws, which BaseAction prints before still
			// delivering the reply.
			if (flowType == 1) {
				cache.setDisposablePackagesInfo(resultSet);
			} else if (flowType == 2) {
				cache.setMonthlyPackagesInfo(resultSet);
			} else if (flowType == 5) {
				cache.setNighttimePackagesInfo(resultSet);
			}
		}
	}
}
