/*
 * On each traffic-monitoring broadcast, runs four steps in a fixed order. updateFlowStats measures
 * byte counters and updates stored usage, and updateFloatWindow refreshes the status notification
 * and starts or stops the float-window service. checkWarning opens a dialog when usage reaches the
 * user's limit, and requestSuggest sends the reminder request. The order matters because
 * networkType and usedFlow are fields that the first two steps set and the later steps read.
 * Network replies reach resultHandler, which matches msg.what against the request ids of
 * assetsQuery, suggestRequester and dataRequester.
 */
package com.box.llgj.recerver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.box.base.util.RemoteConfig;
import com.box.base.util.SettingsStore;
import com.box.llgj.R;
import com.box.llgj.net.TrafficRequest;
import com.box.llgj.net.NetRequest;
import com.box.llgj.net.FeedbackRequest;
import com.box.llgj.net.RequestHelper;
import com.box.llgj.activity.PackageRefuelActivity;
import com.box.llgj.activity.SystemDialogActivity;
import com.box.llgj.activity.request.ActionFactory;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.TrafficChecked;
import com.box.llgj.entity.TrafficSet;
import com.box.llgj.handler.TrafficResponseHandler;
import com.box.llgj.traffic.NotificationHelper;
import com.box.llgj.traffic.TrafficCalculator;
import com.box.llgj.util.DateParser;
import com.box.llgj.service.WindowsFloatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;

/**
 * 计算流量，提供悬浮窗显示流量，提醒流量，流量套餐提醒
 * 
 */
public class TrafficReceiver extends BroadcastReceiver {

	private Context context;
	private SettingsStore settings;
	private PublicApplication application;
	/**
	 * Set in updateFlowStats from the stored channel and read by checkWarning and requestSuggest.
	 */
	private String networkType;
	private Dialog dialog;
	/**
	 * Set in updateFloatWindow; checkWarning divides it by 1024 in charge mode 1 and by 60 in
	 * charge mode 2.
	 */
	private Float usedFlow;
	private TrafficRequest assetsQuery;// 余量查询
	FeedbackRequest dataRequester;// 套餐流量上报
	FeedbackRequest suggestRequester;// 提醒请求

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (null == intent.getAction()) {
			return;
		}
		if (intent.getAction().equals("com.box.llgj.recerver.trafficmonitoring")) {
			updateTraffic();
		}
	}

	/**
	 * 计算流量，实时流量提醒,流量套餐剩余提醒
	 */
	private void updateTraffic() {
		// application and settings must be assigned first because every step below reads them.
		application = PublicApplication.getPublicApplication(context);
		settings = SettingsStore.getInstance(context);
		// 计算流量
		updateFlowStats();
		// 悬浮窗显示
		updateFloatWindow();

		// 实时流量提醒
		checkWarning();
		// 流量套餐剩余提醒
		requestSuggest();

	}

	/**
	 * Every button dismisses the stored dialog; btn_two first opens the system settings and
	 * btn_three opens PackageRefuelActivity.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_one:
				dialog.dismiss();
				break;
			case R.id.btn_two:
				Intent i = null;
				// Above HONEYCOMB_MR2 the general settings screen opens, otherwise the wireless
				// settings screen does. FLAG_ACTIVITY_NEW_TASK is needed because the context is
				// not an activity.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					i = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				dialog.dismiss();
				break;
			case R.id.btn_three:
				Intent intent = new Intent();
				intent.setClass(context, PackageRefuelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 请求流量套餐提醒
	 */
	private void requestSuggest() {

		// Sends only when a suggestion is pending, the user is logged in and the stored channel is
		// neither empty nor "noSignal". The flag is then cleared, and resultHandler sets it again
		// on failure, so the next tick retries.
		boolean isSuggestTrue = settings.needsSuggest();
		if (isSuggestTrue && settings.isLoggedIn(context) && !TextUtils.isEmpty(networkType) && !this.networkType.equals("noSignal")) {// 提醒请求
			TrafficSet suggest = settings.getTrafficSet();
			suggestRequester = ActionFactory.requestSuggest(context, suggest.getIfSuggest(),suggest.getSuggestType(), suggest.getSuggestDay(), suggest.getGprsWarning(),
					suggest.getWifiWarning(), this.resultHandler);
			settings.setNeedsSuggest(false);
		}
	}

	/**
	 * 流量查询和动态计算,上报应用流量和移动套餐流量余量查询
	 */
	private void updateFlowStats() {

		String date = DateParser.today();
		String lastQueryDate = settings.getLastQueryDate();
		// 保存当前联网方式
		networkType = application.resolveChannel(settings);

		// 当前流量计数
		float currMobile = com.box.llgj.traffic.FlowFormatter.getMobileBytes() * 1.0f;
		float currWifi = com.box.llgj.traffic.FlowFormatter.getWifiBytes() * 1.0f;
		float currAppMobile = com.box.llgj.traffic.FlowFormatter.getAppMobileBytes() * 1.0f;
		float currAppWifi = com.box.llgj.traffic.FlowFormatter.getAppWifiBytes() * 1.0f;

		// On the first tick of a new day, this reports data, saves the current counters as the
		// baseline, resets the period totals, resets the notification state and, when logged in,
		// queries the remaining allowance.
		if (!date.equals(lastQueryDate)) {// 上次查询日期不是今天
			dataRequester = ActionFactory.reportData(context, resultHandler);

			// Saving the counters here makes every delta below zero on the day's first tick, so
			// the reset totals start clean.
			settings.saveLastBytes(currMobile, currWifi, currAppMobile, currAppWifi);
			String day = DateParser.format(new Date(), "dd");
			// The first of the month resets monthly totals, and every other day resets daily
			// totals.
			if (day.equals("01") || day.equals("1")) {
				settings.resetMonthly();
			} else {
				settings.resetDaily();
			}
			// -1 makes updateFloatWindow post the notification on this tick even though
			// currentTotal is 0.
			NotificationHelper.lastNotifiedTotal = -1;
			NotificationHelper.currentTotal = 0;
			settings.setNewDay(true);

			if (settings.isLoggedIn(context)) {// 运营商流量查询
				assetsQuery = new TrafficRequest(context, 2,
						"http://203.0.113.10:8100/flow-service-assets-query/services/flow", resultHandler, 0);
				assetsQuery.send(RequestHelper.buildParams(context));
			}
		}

		// 上报应用流量
		if (!date.equals(settings.getLastReportDate())) {// 新的一天
			// 发起上报请求
			NetRequest get = new NetRequest(context, new Handler());
			TrafficResponseHandler hendler = new TrafficResponseHandler(context,
					new com.box.llgj.parser.ResponseParser(), true, 3);
			get.execute(hendler);
			settings.setLastReportDate(date);
		}

		// 与上次记录相比的增量
		float addMobile = currMobile - settings.getLastMobileBytes();
		float addWifi = currWifi - settings.getLastWifiBytes();
		float addAppMobile = currAppMobile - settings.getLastAppMobileBytes();
		float addAppWifi = currAppWifi - settings.getLastAppWifiBytes();

		settings.saveLastBytes(currMobile, currWifi, currAppMobile, currAppWifi);

		int chargeMode = settings.getChargeMode();
		// Stored used values are scaled by 1024 to match the deltas and then divided back:
		// usedMobile 100 with addMobile 2048 gives 104448, which is saved as 102.
		if ((addWifi + addMobile) > 0) {
			NotificationHelper.hasNewTraffic = true;// 有新的流量
			// Charge mode 2 bills by time, so byte totals are left alone then, but hasNewTraffic
			// still records that data moved.
			if (chargeMode != 2) {
				float wifi = addWifi + settings.getUsedWifi() * 1024;
				float mobile = addMobile + settings.getUsedMobile() * 1024;
				NotificationHelper.currentTotal = (long) (wifi + mobile);
				NotificationHelper.durationMode = false;
				settings.setUsedMobile(mobile / 1024);
				settings.setUsedWifi(wifi / 1024);
			}
		} else if (!this.networkType.equals("gprs")) {// gprs没有流量情况
			NotificationHelper.hasNewTraffic = false;
		}

		// 按时长计费时累计使用秒数
		if (NotificationHelper.hasNewTraffic && chargeMode == 2) {

			long counts = settings.getUsedSeconds();
			long current = System.currentTimeMillis(); // 当前时间
			// The first tick after a reset only records the time. Later ticks add the elapsed
			// milliseconds: 120 s stored plus 5000 ms elapsed gives 125000, saved as 125 s. Only
			// whole seconds are stored; the leftover milliseconds stay in lastTickTime and are
			// counted on the next tick.
			if (NotificationHelper.lastTickTime != 0) {
				NotificationHelper.currentTotal = counts * 1000
						+ (current - NotificationHelper.lastTickTime);
				settings.setUsedSeconds(NotificationHelper.currentTotal / 1000);
				current -= NotificationHelper.currentTotal % 1000;
			}
			NotificationHelper.lastTickTime = current;
			NotificationHelper.durationMode = true;
		} else {
			// The tick time is refreshed even when no time is counted, so a later switch to
			// counting does not add the gap in between.
			NotificationHelper.lastTickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Assets replies are saved only on success, a suggest reply with an error turns needsSuggest
	 * back on, and data replies save their result set unless the code is -1. JSON errors are
	 * reported through MobclickAgent.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				boolean error = msg.arg1 == -1;
				if (assetsQuery != null && assetsQuery.getRequestId() == msg.what
						&& !error) {
					TrafficChecked tra = TrafficChecked
							.jsonToObject((String) msg.obj);
					settings.saveTrafficChecked(tra);

				} else if (suggestRequester != null
						&& suggestRequester.getRequestId() == msg.what) {

					if (error) {
						settings.setNeedsSuggest(true);
					}
				} else if (dataRequester != null
						&& dataRequester.getRequestId() == msg.what && !error) {
					Data data = Data.jsonToObject((String) msg.obj);
					if (data.getCode() != -1) {
						RemoteConfig.getInstance(context).saveResultSet(data.getResultSet());
					}
				}
			} catch (JSONException e) {
				MobclickAgent.reportError(context, e.getMessage());
			}
		}
	};

	/**
	 * 悬浮窗显示流量
	 */
	private void updateFloatWindow() {

		int chargeMode = settings.getChargeMode();
		// Both values use the "gprs" channel, so the notification and the float window show mobile
		// usage only.
		int progress = TrafficCalculator.getUsagePercent(settings, "gprs", chargeMode);// 当前利用率
		usedFlow = TrafficCalculator.getUsed(settings, "gprs", chargeMode);// 当前已用流量
		// The notification is reposted only if notifications are enabled and either the total grew
		// since the last post or lastNotifiedTotal was reset to -1.
		if ((NotificationHelper.lastNotifiedTotal < NotificationHelper.currentTotal
				|| NotificationHelper.lastNotifiedTotal < 0) && settings.isNotificationEnabled()) {
			NotificationHelper.prepare(context.getApplicationContext());
			String usedTodayString = com.box.llgj.traffic.FlowFormatter.format(chargeMode,
					TrafficCalculator.getUsedToday(settings, "gprs", chargeMode), 1, false, 4);// 今日已用流量
			String remainString = com.box.llgj.traffic.FlowFormatter.format(chargeMode,
					TrafficCalculator.getRemaining(settings, "gprs", chargeMode), 1, true, 1);
			NotificationHelper.show(context.getApplicationContext(), "剩余流量"
					+ remainString + ",今日已用" + usedTodayString, progress);
			// Storing the posted total stops the same value from being reposted on the next tick.
			NotificationHelper.lastNotifiedTotal = NotificationHelper.currentTotal;
		}

		if (settings.isFloatWindowEnabled()) {
			Intent it = new Intent(context.getApplicationContext(),
					WindowsFloatService.class);
			// The progress is sent as a percent string, so 42 becomes "42%".
			it.putExtra("progress", String.valueOf(progress) + "%");
			context.startService(it);
		} else {
			context.stopService(new Intent(context.getApplicationContext(),
					WindowsFloatService.class));
		}
	}

	/**
	 * 实时流量提醒
	 */
	private void checkWarning() {
		// Applies only on "gprs" with a positive limit. In mode 1, a warningValue of 50 and a
		// usedFlow of 51200 give 50, which triggers the dialog. In mode 2, a warningValue of 30
		// and a usedFlow of 1800 give 30, which also triggers it.
		if (settings.isWarningEnabled() && networkType.equals("gprs")) {
			int warningValue = settings.getWarningValue();
			if (warningValue > 0) {
				int chargeMode = settings.getChargeMode();
				if (chargeMode == 1
						&& warningValue <= usedFlow / 1024) {
					showSystemDialog(
							true,
							"您2G/3G流量已使用了"
									+ com.box.llgj.traffic.FlowFormatter.format(chargeMode, usedFlow, 1,
											true, 0) + "到达你设置的提醒值"
									+ warningValue + "M");
				} else if (chargeMode == 2
						&& warningValue <= usedFlow / 60) {
					showSystemDialog(
							false,
							"您2G/3G时长已使用了"
									+ com.box.llgj.traffic.FlowFormatter.format(chargeMode, usedFlow, 0,
											true, 0) + "到达你设置的提醒值"
									+ warningValue + "分钟");
				}
			}

		}
	}

	/**
	 * 打开系统提示对话框
	 * 
	 * @param isGprs
	 * @param info
	 */
	private void showSystemDialog(boolean isGprs, String info) {

		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the receiver's context; the
		// mode flag and message travel as extras.
		Intent intent = new Intent(context, SystemDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isGprs", isGprs);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

}
