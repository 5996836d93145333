/*
 * Loads one month's traffic details in two steps. Rows already stored whose date starts with month
 * go to the listener through the handler, then a signed request goes out. A successful reply is
 * parsed and inserted locally before BaseAction delivers it to the handler.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import com.box.llgj.android.activity.TrafficUsedDetailActivity;
import com.box.llgj.android.dao.traffic.TrafficDetailDao;
import com.box.llgj.android.entity.TrafficDetail;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 某月的流量详单：先把本地已存的日期交给监听者，再请求服务端，返回的详单存入本地
 */
public class TrafficDetailAction extends BaseAction {
	private final String busiCode;
	private final String month;
	private final TrafficUsedDetailActivity.GetDateList listener;

	public TrafficDetailAction(Context context, String busiCode, Handler handler, String month,
			TrafficUsedDetailActivity.GetDateList listener) {
		super(context, handler);
		this.busiCode = busiCode;
		this.month = month;
		this.listener = listener;
	}

	/** phone 为 null 时用当前号码 */
	public void loadTrafficDetails(String phone) {
		final List<TrafficDetail> stored = new TrafficDetailDao(context).queryByDatePrefix(month);
		// Needs a non-null handler, since listener.getlist runs on the handler's thread; nothing
		// is posted when nothing is stored.
		if (!stored.isEmpty()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.getlist(stored);
				}
			});
		}
		postSigned(busiCode, Arrays.asList(phone != null ? phone : phone(), month));
	}

	@Override
	protected void onReply(String reply) throws Exception {
		JSONObject json = new JSONObject(reply);
		// A missing code counts as failure, so nothing is stored.
		if (json.optInt("code", -1) == 0) {
			new TrafficDetailDao(context).insertNewDetails(
					new TrafficDetail().jsonToTrafficDetailList(context, json.getJSONArray("resultSet")));
		}
	}
}
