/*
 * Runs one refresh cycle per traffic-monitoring broadcast. It first updates today's mobile traffic
 * or connection time from the device byte counters. Next it redraws the notification and starts or
 * stops the float window service, then checks the alert threshold, and last uploads the user's
 * traffic settings if a save is pending. The order matters: updateFloatWindow sets usedTraffic,
 * which checkThresholdAlert reads. Server replies come back on responseHandler and are matched to
 * their requests by request code.
 */
package com.box.llgj.android.recerver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.box.util.DateUtils;
import com.box.external.download.TextResponse;
import com.box.llgj.R;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.activity.PackageRefuelActivity;
import com.box.llgj.android.activity.SystemDialogActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.TrafficSet;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.TrafficNotification;
import com.box.llgj.android.service.FloatWindowService;
import com.box.llgj.android.task.AppTrafficTask;
import com.box.llgj.android.traffic.FlowCalculator;
import com.box.llgj.android.traffic.TrafficFormatter;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量用量监听广播：流量展示、流量提醒、服务端保存先关用户设置
 * 
 */
public class TrafficReceiver extends BroadcastReceiver {

	private ApplicationEx app;
	private AppPreferences settings;
	private UserFlow userFlow;
	private Dialog dialog;
	private CacheStore cacheStore;
	/**
	 * For type 1 it is divided by 1024 before comparing with the warning value in M; for type 2 it
	 * is compared with the warning value as it is.
	 */
	private Float usedTraffic;// 3G/2g当前已用流量
	private Context context;
	private TrafficQueryAction packageRequest;// 用于套餐的获取
	private SignedPostAction discountRequest;// 请求套餐优惠的配置
	SignedPostAction trafficRequest;// 保存用户流量/时长配置

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction() != null && intent.getAction().equals("com.box.llgj.recerver.trafficmonitoring")) {
			refresh();
		}
	}

	/**
	 * 刷新流量统计、浮窗、提醒并同步配置
	 */
	private void refresh() {
		// 初始化
		app = ApplicationEx.getInstanceCompat(context);
		// The user flow is read once per refresh, so one replaced through responseHandler takes
		// effect on the next broadcast.
		userFlow = app.getUserFlow();

		cacheStore = CacheStore.getInstance(context);
		settings = AppPreferences.getInstance(context);
		// 首先更新流量使用情况
		updateTrafficCounters();
		// 更新浮窗&通知
		updateFloatWindow();
		// 提醒流量
		checkThresholdAlert();
		// 同步配置到network
		startFlowRequest();
	}

	/**
	 * 在用户登录、配置待保存且网络正常时，将流量设置同步到服务端
	 */
	private void startFlowRequest() {
		String noticeType = app.resolveNetworkType(cacheStore);
		// An upload needs a login, a pending-save flag and a known network other than noSignal.
		if (settings.checkLogin(context) && settings.isServiceSaved(context) && !TextUtils.isEmpty(noticeType) && !noticeType.equals("noSignal")) {
			TrafficSet tSet = settings.getTrafficSet();
			trafficRequest = ApiRequests.buildSetTrafficSet(context, tSet, responseHandler);
			// The flag is cleared as soon as the request starts; responseHandler stores the
			// reply's error state into it, so a failed upload stays pending and is retried on a
			// later refresh.
			settings.setServiceSave(false);
		}

	}

	/**
	 * 更新流量数据：只统计2G/3G的部分
	 */
	private void updateTrafficCounters() {
		String currentDate = DateUtils.getCurrentDate();// 当前日期
		String cacheDate = settings.getTrafficToday();// 上次记录的日期

		Float rxBytes = TrafficFormatter.getTotalRxBytes() * 1.0f;// 当前数据总的下载流量
		Float txBytes = TrafficFormatter.getTotalTxBytes() * 1.0f;// 当前数据总的上传流量
		// (1)判断：不存在缓存时的情况
		if (settings.getOldMobileRx() == 0 && settings.getOldMobileTx() == 0) {
			settings.setOldMobile(rxBytes, txBytes);// 缓存当前时刻的初始3G数据量
		}

		if (!currentDate.equals(cacheDate)) {
			// (2)判断：日期变化
			// 缓存当前时刻的3G数据量
			settings.setOldMobile(rxBytes, txBytes);
			String today = DateUtils.formatDate(new Date(), "dd");
			// 每月1号重置流量
			if (today.equals("01") || today.equals("1")) {
				settings.resetTodayTraffic();
			} else {
				settings.settleFlow(userFlow.type3g,userFlow.typeWifi);
			}
			// A lastFlowTime of -1 forces updateFloatWindow to redraw the notification, and
			// flowTime 0 restarts the day's figure.
			TrafficNotification.lastFlowTime = -1;
			TrafficNotification.flowTime = 0;
			settings.setRemindVersion(true);
			// Logged-in users re-query their package on a new day; responseHandler stores the
			// resulting UserFlow.
			if(settings.checkLogin(context)){ 
				packageRequest = new TrafficQueryAction(context, responseHandler);
				packageRequest.queryAssets();
			} 
		}
		// App traffic keeps its own date, so this task runs once per calendar day, tracked
		// separately from the traffic date above.
		if (!currentDate.equals(settings.getTrafficAppToday())) {
			settings.setTrafficClearApp(false);
			new ResultForwardAction(context, new Handler()).startRequest(new AppTrafficTask(context, new TextResponse(), true, 3)); 
			settings.setTrafficAppToday(DateUtils.getCurrentDate());
		}

		// Deltas are taken before the baseline is overwritten; for example, a baseline of
		// 10000/2000 and counters of 12048/2512 give deltas of 2048 and 512.
		float rxDelta = rxBytes - settings.getOldMobileRx();// 本次刷新后的数据流量下载比对差值
		float txDelta = txBytes - settings.getOldMobileTx();// 本次刷新后的数据流量上传比对差值

		// 缓存最新的2G/3G的当前时刻流量
		settings.setOldMobile(rxBytes, txBytes);

		// Type 2 counts connection time instead of traffic, so traffic totals are updated only for
		// the other types.
		int type = userFlow.type3g;// 本次获取的3G/2G当前用户流量/时长计算方式区分
		if (txDelta + rxDelta > 0) {
			TrafficNotification.pending = true;
			if (type != 2) {
				// Day totals are stored in units 1024 times the deltas. For example, a stored
				// upload of 2.0 becomes 2048, a delta of 512 brings it to 2560, and it is saved
				// back as 2.5.
				float flowTxToday = settings.getGprsUpToday() * 1024;// 获取今日3g/2g使用的上传流量（K）
				float flowRxToday = settings.getGprsDownToday() * 1024;// 获取今日3g/2g使用的下载流量（K）
				flowTxToday += txDelta;// 今日上传流量更新
				flowRxToday += rxDelta;// 今日下载流量更新
				TrafficNotification.flowTime = (long) (flowRxToday + flowTxToday);// 今日流量合计（K）
				TrafficNotification.flag = false;
				// 更新流量缓存（M）
				settings.setGprsDownToday(flowRxToday / 1024);
				settings.setGprsUpToday(flowTxToday / 1024);
			}
		} else {
			// 检测到用户断网操作时取消更新计数
			if (!app.isMobileNetwork()) {
				TrafficNotification.pending = false; 
			}
		}

		// 处理计时
		if (TrafficNotification.pending && type == 2) {
			long rtTime = settings.getGprsRuntimeToday().longValue();
			long curTime = System.currentTimeMillis();
			if (TrafficNotification.lastUpdate != 0) {
				TrafficNotification.flowTime = rtTime * 1000 + (curTime - TrafficNotification.lastUpdate);
				settings.setGprsRuntimeToday(TrafficNotification.flowTime / 1000F);// lastUpdate开始到现在的时间-（S）
			}
			TrafficNotification.lastUpdate = curTime;
			TrafficNotification.flag = true;
		} else {
			// 记录当前时间
			TrafficNotification.lastUpdate = System.currentTimeMillis();
		}
	}

	/**
	 * 计算已用流量，更新通知栏，开启／关闭浮窗
	 */
	private void updateFloatWindow() {
		// The used amount depends on whether the current network is mobile and on the user flow
		// settings.
		usedTraffic = FlowCalculator.getUsedAmount(settings, app.isMobileNetwork(), userFlow);
		// 更新通知栏
		if ((TrafficNotification.lastFlowTime < TrafficNotification.flowTime || TrafficNotification.lastFlowTime < 0) && settings.getNotiWindow()) {
			TrafficNotification.ensureNotification(context.getApplicationContext());
			TrafficNotification.updateFromFlow(settings, app);// 更新通知栏内容
		}
		// The service is started or stopped on every refresh, so changing the setting takes effect
		// on the next broadcast.
		if (settings.getFloatWindow()) {// 当前是否允许弹出浮窗<弹出启动服务>
			Intent intent = new Intent(context.getApplicationContext(), FloatWindowService.class);
			context.startService(intent);
		} else {// 当前不允许弹出浮窗<停止服务>
			Intent intent = new Intent(context.getApplicationContext(), FloatWindowService.class);
			context.stopService(intent);
		}
	}

	/**
	 * 3g/2g流量或时长达到提醒值时弹出提醒
	 */
	private void checkThresholdAlert() {
		// For example, with type 1, a threshold of 100 and a usedTraffic of 102400 give 100 <=
		// 100.0, so the alert shows.
		if (settings.isGprsWarning() && settings.getGprsWarning() > 0) { 
			int gprsType = userFlow.type3g;
			if (gprsType == 1 && settings.getGprsWarning() <= usedTraffic / 1024) {
				showAlertDialog(true, "您2G/3G流量已使用了" + TrafficFormatter.formatTrafficText(gprsType, usedTraffic, 1, true, BigDecimal.ROUND_HALF_UP) + "到达你设置的提醒值" + settings.getGprsWarning() + "M");
			} else if (gprsType == 2 && settings.getGprsWarning() <= usedTraffic) {
				showAlertDialog(false, "您2G/3G时长已使用了" + TrafficFormatter.formatTrafficText(gprsType, usedTraffic, 0, true, BigDecimal.ROUND_HALF_UP) + "到达你设置的提醒值" + settings.getGprsWarning() + "分钟");
			}
		} 
	}

	/**
	 * 流量达到提醒时，展示提醒模版框
	 */
	private void showAlertDialog(boolean isGprs, String info) {
		Intent intent = new Intent(context, SystemDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isGprs", isGprs);
		intent.putExtra("info", info);
		context.startActivity(intent);
		// Clearing the flag right after the dialog starts makes the alert show only once;
		// BootBroadcastReceiver turns it back on at boot.
		settings.setGprsWarning(false);
	}

	// 点击流量弹出框的事件监听
	private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.button_one:
				dialog.dismiss();
				break;
			case R.id.button_tow: 
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dialog.dismiss();
				break;
			case R.id.button_three: 
				intent = new Intent();
				intent.setClass(context, PackageRefuelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	// 与服务端通讯的监听者
	private final Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				boolean isError = false;
				if (msg.arg1 == -1)
					isError = true;
				// Replies are matched by msg.what against each action's request code, and an arg1
				// of -1 marks an error.
				if (packageRequest != null && packageRequest.getRequestCode() == msg.what && !isError) { 
					String userInfoMsg = (String) msg.obj;
					UserFlow newUserFlow = UserFlow.jsonToObject(userInfoMsg);
					if (newUserFlow != null)
					{
						// The parsed UserFlow is stored in the application, the cache and the
						// preferences, so later refreshes read the new values.
						app.setUserFlow(newUserFlow);
						cacheStore.setUserFlow(newUserFlow);
						settings.saveUserFlow(newUserFlow, userInfoMsg);
					}
				} else if (trafficRequest != null && trafficRequest.getRequestCode() == msg.what) {
					settings.setServiceSave(isError); 
				} else if (discountRequest != null && discountRequest.getRequestCode() == msg.what && !isError) {
					// 与服务端交涉成功
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					int code = jsonObj.optInt("code");
					if (code == 0) {
						// 获取优惠列表信息
						JSONArray messageList = jsonObj.optJSONArray("resultSet");
						if (messageList != null && messageList.length() > 0) {
							CacheStore cacheStore = CacheStore.getInstance(context);
							cacheStore.setTrafficTips(messageList);
						}
					}
				}
			} catch (Exception e) {
				// Only the message text is reported, not the exception itself.
				com.umeng.analytics.MobclickAgent.reportError(context, e.getMessage());
			}
		}
	};
}
