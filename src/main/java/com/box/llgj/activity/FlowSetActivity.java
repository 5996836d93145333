/*
 * Shows and edits the traffic alert settings: reminder switch, reminder period, 2G/3G and WiFi
 * warning values, floating window and status-bar notification. onCreate reads the stored
 * TrafficSet and may ask the server for it; initViews then fills every view from that object.
 * Clicks, toggles and a server reply all change the one shared trafficSet field. onDestroy sends
 * it to the server, and updateUI tells the query reply from the save reply by request id.
 */
package com.box.llgj.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.action.FeedbackRequest;
import com.box.llgj.activity.request.ActionFactory;
import com.box.llgj.canvas.view.HorizontalSlideButton;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.TrafficSet;
import com.box.llgj.helper.VersionChecker;
import com.box.llgj.service.WindowsFloatService;
import com.box.llgj.traffic.FlowFormatter;
import com.box.llgj.traffic.FlowStatistics;
import com.box.llgj.traffic.NotificationHelper;
import com.box.llgj.ui.BackClickListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 设置界面
 */
public class FlowSetActivity extends BaseActivity implements
		HorizontalSlideButton.OnToggleListener {

	/**
	 * Working copy of the settings. Every refresh method reads it; click and toggle handlers
	 * change it; a successful query reply replaces it. It is written to spu only after a save
	 * reply without a network error.
	 */
	private TrafficSet trafficSet;
	private TextView gprsWarningText;
	private TextView wifiWarningText;

	private TextView dailyReminderText;
	private TextView weeklyReminderText;
	private TextView monthReminderText;

	private ImageView dailyImage;
	private ImageView weeklyImage;
	private ImageView monthImage;

	private TextView reminderTypeText;
	private LinearLayout reminderLayout;

	private LinearLayout monitoringLayout;

	/**
	 * Set only in onDestroy. Its request id is how updateUI recognises the save reply.
	 */
	FeedbackRequest flowSaveAction;
	/**
	 * Stays null unless onCreate sent a query, which keeps the query branch of updateUI from
	 * matching.
	 */
	private FeedbackRequest flowQueryAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flowset);

		// The server is asked only when the stored state is 0 and the stored 2G/3G warning is 0.
		// For example, state 0 with a warning of 500 keeps the local values and sends no request.
		int flowSetState = spu.getFlowSetState();
		trafficSet = spu.getTrafficSet();
		if (flowSetState == 0 && trafficSet.getGprsWarning() == 0) {
			flowQueryAction = ActionFactory.fetchFlowSet(this, baseHandler);
		}

		// initViews reads trafficSet throughout, so it must run after trafficSet is loaded from
		// spu.
		initViews();
	}

	private void initViews() {

		// 返回
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener(this));

		monitoringLayout = (LinearLayout) findViewById(R.id.MonitoringLayout);

		// 消息提醒
		((HorizontalSlideButton) findViewById(R.id.home_set_noti))
				.setChecked(this, spu.isNotificationOn());
		// 悬浮窗
		((HorizontalSlideButton) findViewById(R.id.home_set_float))
				.setChecked(this, spu.isFloatViewOn());

		// 流量monitor
		if (trafficSet.getIfSuggest() == 0) {
			// Only the value 0 hides the layout; any other value leaves the visibility the layout
			// file gives it.
			monitoringLayout.setVisibility(View.GONE);
		}
		((HorizontalSlideButton) findViewById(R.id.home_set_SideButton))
				.setChecked(this, trafficSet.getIfSuggest() == 1);
		// gprs预警
		RelativeLayout gprsWarningRelat = (RelativeLayout) findViewById(R.id.home_set_G_Waring);
		RelativeLayout wifiWarningRelat = (RelativeLayout) findViewById(R.id.home_set_W_Waring);

		// The text view must be assigned before refreshGprsWarning runs, because that method
		// writes into it.
		gprsWarningText = (TextView) findViewById(R.id.home_set_GV_Waring);
		refreshGprsWarning();
		wifiWarningText = (TextView) findViewById(R.id.home_set_WV_Waring);
		refreshWifiWarning();

		gprsWarningRelat.setOnClickListener(clickListener);
		wifiWarningRelat.setOnClickListener(clickListener);

		// 流量结算日
		((TextView) findViewById(R.id.home_set_sheet_date))
				.setText(1 + "号");

		// 电话号码
		((TextView) findViewById(R.id.flowset_phone_num)).setText(phoneInfo
				.getPhoneNumber());

		// 消息提醒
		reminderTypeText = (TextView) findViewById(R.id.home_set_reminder_type);
		reminderLayout = (LinearLayout) findViewById(R.id.home_set_goneLine);

		dailyImage = (ImageView) findViewById(R.id.home_set_Daily_image);
		weeklyImage = (ImageView) findViewById(R.id.home_set_Weekly_image);
		monthImage = (ImageView) findViewById(R.id.home_set_Month_image);

		dailyReminderText = (TextView) findViewById(R.id.home_set_Daily_reminder);
		weeklyReminderText = (TextView) findViewById(R.id.home_set_Weekly_reminder);
		monthReminderText = (TextView) findViewById(R.id.home_set_Month_reminder);

		RelativeLayout reminderTypeLayout = (RelativeLayout) findViewById(R.id.reminder_type);
		RelativeLayout reminderDailyLayout = (RelativeLayout) findViewById(R.id.reminder_daily_Relat);
		RelativeLayout reminderWeeklyLayout = (RelativeLayout) findViewById(R.id.reminder_weekly_Relat);
		RelativeLayout reminderMonthLayout = (RelativeLayout) findViewById(R.id.reminder_month_Relat);
		reminderTypeLayout.setOnClickListener(clickListener);
		reminderDailyLayout.setOnClickListener(clickListener);
		reminderWeeklyLayout.setOnClickListener(clickListener);
		reminderMonthLayout.setOnClickListener(clickListener);

		// selectSuggestType also writes the type to spu, so opening the screen stores trafficSet's
		// current type again. A type outside 1 to 3 leaves the icons and the text as the layout
		// sets them.
		selectSuggestType(trafficSet.getSuggestType());
		
		((TextView) findViewById(R.id.prompt_2g3g)).setText("2G/3G"+getUnitLabel(spu.getGprsUnit())
				+ "预警");
		((TextView) findViewById(R.id.prompt_wifi)).setText("wifi"+getUnitLabel(spu.getWifiUnit()) + "预警");
	}

	/**
	 * Unit code 2 gives "时长". Code 1 and every other value give "流量". For example, getUnitLabel(2)
	 * makes the label "2G/3G时长预警".
	 */
	private String getUnitLabel(int unit) {
		String unitText = "流量";
		switch (unit) {
		case 1:
			unitText = "流量";
			break;
		case 2:
			unitText = "时长";
			break;
		}
		return unitText;
	}

	/**
	 * 设置 2g、3g预警
	 */
	public void refreshGprsWarning() {
		// Unit 1 shows megabytes; any other unit shows minutes. A warning of 300 shows as "300M"
		// with unit 1 and "300分钟" with unit 2.
		int gprsUnit = spu.getGprsUnit();
		if (gprsUnit == 1) {
			gprsWarningText.setText(trafficSet.getGprsWarning() + "M");
		} else {
			gprsWarningText.setText(trafficSet.getGprsWarning() + "分钟");
		}
	}

	/**
	 * 设置wifi 预警
	 */
	public void refreshWifiWarning() {
		// Same rule as the 2G/3G warning, but keyed on the stored WiFi unit.
		int wifiUnit = spu.getWifiUnit();
		if (wifiUnit == 1) {
			wifiWarningText.setText(trafficSet.getWifiWarning() + "M");
		} else {
			wifiWarningText.setText(trafficSet.getWifiWarning() + "分钟");
		}
	}

	/**
	 * The chosen row gets icon llsz_icon_d and colour home_set_XZ. The other two rows get
	 * llsz_icon_w and colour package_quite_ms_bgcolor.
	 */
	private void selectSuggestType(int suggestType) {
		Resources r = getResources();
		int colorD = r.getColor(R.color.home_set_XZ);
		int colorW = r.getColor(R.color.package_quite_ms_bgcolor);
		switch (suggestType) {
		case 1:
			updateReminderViews(R.drawable.llsz_icon_d, R.drawable.llsz_icon_w,
					R.drawable.llsz_icon_w, colorD, colorW, colorW, "每天", 1);
			break;
		case 2:
			updateReminderViews(R.drawable.llsz_icon_w, R.drawable.llsz_icon_d,
					R.drawable.llsz_icon_w, colorW, colorD, colorW, "每周", 2);
			break;
		case 3:
			updateReminderViews(R.drawable.llsz_icon_w, R.drawable.llsz_icon_w,
					R.drawable.llsz_icon_d, colorW, colorW, colorD, "每月", 3);
			break;
		}
	}

	/**
	 * Arguments go in the order daily, weekly, monthly. Only spu is updated here; the click
	 * handler sets trafficSet's suggest type itself.
	 */
	private void updateReminderViews(int dailyId, int weeklyId, int monthId,
			int dailyColor, int weeklyColor, int monthColor,
			String reminderText, int reminderType) {
		dailyImage.setImageResource(dailyId);
		weeklyImage.setImageResource(weeklyId);
		monthImage.setImageResource(monthId);

		dailyReminderText.setTextColor(dailyColor);
		weeklyReminderText.setTextColor(weeklyColor);
		monthReminderText.setTextColor(monthColor);

		reminderTypeText.setText(reminderText);

		spu.setSuggestType(reminderType);
	}

	/**
	 * One listener serves six rows and picks the action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reminder_type: {
				Drawable openRemindIcon = null;
				// Each tap flips the reminder list between shown and gone. An INVISIBLE list
				// matches neither branch, so the icon stays null and the text's right-hand
				// drawable is removed.
				int visibility = reminderLayout.getVisibility();
				if (visibility == View.VISIBLE) {
					MobclickAgent.onEvent(getApplicationContext(),
							"home_flowset_reminder_type_off");
					reminderLayout.setVisibility(View.GONE);
					openRemindIcon = getResources().getDrawable(
							R.drawable.llsz_icon_s);

				} else if (visibility == View.GONE) {
					MobclickAgent.onEvent(getApplicationContext(),
							"home_flowset_reminder_type_on");
					openRemindIcon = getResources().getDrawable(
							R.drawable.llsz_icon_x);
					reminderLayout.setVisibility(View.VISIBLE);
				}

				reminderTypeText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, openRemindIcon, null);
			}
				break;
			case R.id.reminder_daily_Relat:
				MobclickAgent.onEvent(
						getApplicationContext(),
						"home_flowset_reminder_daily");
				// Tapping the row that is already selected only records the analytics event.
				if (trafficSet.getSuggestType() != 1) {
					trafficSet.setSuggestType(1);
					selectSuggestType(1);
				}
				break;
			case R.id.reminder_weekly_Relat:
				MobclickAgent.onEvent(
						getApplicationContext(),
						"home_flowset_reminder_weekly");

				if (trafficSet.getSuggestType() != 2) {
					trafficSet.setSuggestType(2);
					selectSuggestType(2);
				}
				break;
			case R.id.reminder_month_Relat:
				MobclickAgent.onEvent(
						getApplicationContext(),
						"home_flowset_reminder_month");

				if (trafficSet.getSuggestType() != 3) {
					trafficSet.setSuggestType(3);
					selectSuggestType(3);
				}
				break;
			case R.id.home_set_G_Waring:
				// The boolean argument tells this 2G/3G row (true) apart from the WiFi row
				// (false). Both rows pass the shared trafficSet.
				VersionChecker checker = new VersionChecker();
				checker.showWarningDialog(FlowSetActivity.this, "2G/3G流量预警设置", true,
						trafficSet);
				break;
			case R.id.home_set_W_Waring:
				VersionChecker checker1 = new VersionChecker();
				checker1.showWarningDialog(FlowSetActivity.this, "WIFI流量预警设置", false,
						trafficSet);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A save is sent on every destroy with the current trafficSet values, whether or not
		// anything changed. The reply comes back through baseHandler into updateUI.
		flowSaveAction = ActionFactory.saveFlowSet(this,
				trafficSet.getIfSuggest(), trafficSet.getSuggestType(),
				trafficSet.getSuggestDay(), trafficSet.getGprsWarning(),
				trafficSet.getWifiWarning(), baseHandler);
		super.onDestroy();
	}

	@Override
	protected void updateUI(String response, int requestId, boolean netError) {
		// A set netError means the save request failed: the failure is flagged and trafficSet
		// is not stored locally; only a clean reply stores it.
		if (flowSaveAction != null && flowSaveAction.getRequestId() == requestId) {
			if (netError) {
				spu.setFlowSetSaveFailed(true);
			} else {
				spu.setFlowSetSaveFailed(false);
				spu.saveTrafficSet(trafficSet);
			}
		} else if (flowQueryAction != null
				&& flowQueryAction.getRequestId() == requestId) {
			// If the query fails on the network, the local trafficSet and all views are left as
			// they were.
			if (!netError) {
				try {
					Data data = Data.jsonToObject(response);

					// Replacing the field means later clicks and the save in onDestroy work on the
					// server's values.
					trafficSet = TrafficSet.jsonToObject(data
							.getResultSet());

					spu.saveTrafficSet(trafficSet);
					// Marking the set as loaded happens only after parsing and local saving
					// succeed. A JSONException skips this step and the view refresh below.
					spu.markFlowSetLoaded();

					// 用服务器返回的设置刷新界面
					HorizontalSlideButton suggestButton = (HorizontalSlideButton) findViewById(R.id.home_set_SideButton);
					suggestButton.setChecked(this, trafficSet.getIfSuggest() == 1);
					suggestButton.invalidate();
					// Unlike initViews, this sets the layout to VISIBLE for any non-zero value, so
					// it also undoes an earlier hide.
					monitoringLayout.setVisibility(trafficSet.getIfSuggest() == 0 ? View.GONE : View.VISIBLE);
					refreshGprsWarning();
					refreshWifiWarning();
					selectSuggestType(trafficSet.getSuggestType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onToggled(View view, boolean on) {
		NotificationManager nm;
		Intent floatService;
		// initViews hands this activity to each of the three slide buttons through setChecked. The
		// switch then picks the action by which button toggled.
		switch (view.getId()) {
		case R.id.home_set_SideButton: {
			if (on) {
				MobclickAgent.onEvent(getApplicationContext(), "home_flowset_reminder_on");
				monitoringLayout.setVisibility(View.VISIBLE);
				// The value goes both into trafficSet, which onDestroy sends, and into spu, so it
				// is kept locally even if the save fails.
				trafficSet.setIfSuggest(1);
				spu.setIfSuggest(1);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "home_flowset_reminder_off");
				monitoringLayout.setVisibility(View.GONE);
				trafficSet.setIfSuggest(0);
				spu.setIfSuggest(0);
			}
			break;
		}
		case R.id.home_set_float:
			// The preference is stored before the service starts or stops.
			// GridTabActivity.onCreate reads it to restart the floating window service.
			spu.setFloatViewOn(on);
			if (on) {
				MobclickAgent.onEvent(getApplicationContext(), "home_flowset_floatview_on");
				floatService = new Intent(getApplicationContext(),
						WindowsFloatService.class);
				startService(floatService);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "home_flowset_floatview_off");
				floatService = new Intent(getApplicationContext(),
						WindowsFloatService.class);
				stopService(floatService);
			}
			break;
		case R.id.home_set_noti:
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			spu.setNotificationOn(on);
			if (on) {
				MobclickAgent.onEvent(getApplicationContext(),
						"home_flowset_notification_on");

				// The notification is built only when none exists, so switching on while one is
				// already showing does not refill it.
				if (NotificationHelper.notification == null) {
					// 事先填充数据
					int flowOrTime = spu.getGprsUnit();
					// The helper is initialized before showNotification uses it.
					NotificationHelper.initialize(getApplicationContext());
					// 事先填充消息数据
					int usageLevel = FlowStatistics.getUsageLevel(spu, "gprs", flowOrTime);

					// Both figures use the "gprs" counters and the 2G/3G unit, so the text follows
					// the 2G/3G unit setting.
					String usedData = FlowFormatter.format(flowOrTime,
							FlowStatistics.getTodayUsed(spu, "gprs",
									flowOrTime), 1, false, 4);
					String residualData = FlowFormatter.format(flowOrTime,
							FlowStatistics.getRemaining(spu, "gprs",
									flowOrTime), 1, true, 1);

					NotificationHelper.showNotification(
							getApplicationContext(), "剩余流量" + residualData
									+ ",本日已用" + usedData, usageLevel);
				}
			} else {
				MobclickAgent.onEvent(getApplicationContext(),
						"home_flowset_notification_off");
				// The notification is cancelled under the id R.string.welcome. Clearing the static
				// reference makes the next switch-on build a new one.
				nm.cancel(R.string.welcome);
				NotificationHelper.notification = null;
			}
			break;

		}
	}
}
