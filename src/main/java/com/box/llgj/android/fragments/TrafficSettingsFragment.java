/*
 * Shows and edits the user's traffic-reminder settings: whether reminders are on, the reminder
 * period, the status-bar notification and the floating window. onCreateView loads drawables,
 * builds and sizes the views, then getUseSet shows any locally cached TrafficSet and sends a fetch
 * request. updateUI handles the fetch reply and the save reply. Clicks and switch slides change
 * the shared trafficSet field and spu preferences. onDestroy stores trafficSet locally and sends
 * it to the server.
 */
package com.box.llgj.android.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.entity.TrafficSet;
import com.box.llgj.android.helper.TrafficNotification;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.service.FloatWindowService;
import com.box.llgj.android.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance listens for both row clicks and switch slides, and each handler branches on the
 * view id.
 */
public class TrafficSettingsFragment extends BaseFragment implements
		View.OnClickListener, SwitchButton.SlideListener {

	/**
	 * Both actions are kept so updateUI can tell, by request code, whether a reply belongs to the
	 * fetch or to the save.
	 */
	private SignedPostAction getSetAction;
	private SignedPostAction saveSetAction;
	/**
	 * Starts as an empty TrafficSet, so selectReminderType and onDestroy have an object even when
	 * neither the cache nor the server supplies one. getUseSet and updateUI replace it as a whole.
	 */
	private TrafficSet trafficSet = new TrafficSet();
	private View view;
	private TextView reminderType;
	private TextView mDailyRemindTV;
	private TextView mWeeklyRemindTV;
	private TextView mMonthlyRemindTV;
	private RelativeLayout setLayout;
	private SwitchButton switchButton;
	private SwitchButton infactionSb;
	private SwitchButton floatwindowSb;
	/**
	 * Decoded once in initDrawable and swapped onto the reminder rows and the type label as the
	 * selection and the list state change.
	 */
	Drawable DrawableReminderTypeLeft;
	Drawable DrawableReminderTypeDown;
	Drawable DrawableDotIconChecked;
	Drawable DrawableDotIconUnchecked;
	private Context context;

	private String dialogUnitGprs;
	private String dialogUnitWifi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_layout_traffic_settings,
				container, false);

		// The order matters: context must be set before initDrawable decodes with it, initView
		// must run before setViewHeight pads the views it looks up, and getUseSet needs the
		// switches and rows from initView.
		context = getActivity();
		MobclickAgent.onEvent(context, "v3_llsz_jm");
		initDrawable();
		initView();
		setViewHeight();
		getUseSet();
		return view;
	}

	private void initDrawable() {
		DrawableReminderTypeLeft = BitmapUtil.toDrawable(context,
				BitmapUtil.decodeBitmap(context, R.drawable.ts_jt));
		DrawableReminderTypeDown = BitmapUtil.toDrawable(context,
				BitmapUtil.decodeBitmap(context, R.drawable.ts_jtx));
		DrawableDotIconChecked = BitmapUtil.toDrawable(context,
						BitmapUtil.decodeBitmap(context, R.drawable.sz_xz));
		DrawableDotIconUnchecked = BitmapUtil.toDrawable(context,
						BitmapUtil.decodeBitmap(context, R.drawable.sz_wxz));
	}

	private void initView() {

		int drawablePadding = BitmapUtil.scaleWidth(getActivity(), 25);

		reminderType = (TextView) view.findViewById(R.id.Traffic_Alert_type);
		// The list starts expanded, so the arrow starts pointing down; onClick flips it to the
		// left arrow when the list collapses.
		reminderType.setCompoundDrawablesWithIntrinsicBounds(null, null,
				DrawableReminderTypeDown, null);
		reminderType.setCompoundDrawablePadding(drawablePadding);
		reminderType.setOnClickListener(this);

		mDailyRemindTV = (TextView) view.findViewById(R.id.Daily_reminder);
		mWeeklyRemindTV = (TextView) view.findViewById(R.id.Weekly_reminder);
		mMonthlyRemindTV = (TextView) view.findViewById(R.id.Month_reminder);

		int uncheckedColor = context.getResources().getColor(R.color.color_D7DCDE);
		// Until a type is chosen, the label is empty and all three rows are grey with unchecked
		// dots.
		setControlsByUserSet("", DrawableDotIconUnchecked,
				DrawableDotIconUnchecked, DrawableDotIconUnchecked,
				uncheckedColor, uncheckedColor, uncheckedColor);

		mDailyRemindTV.setOnClickListener(this);
		mWeeklyRemindTV.setOnClickListener(this);
		mMonthlyRemindTV.setOnClickListener(this);

		setLayout = (RelativeLayout) view.findViewById(R.id.all_Set_Layout);
		switchButton = (SwitchButton) view.findViewById(R.id.traffic_set_switch);
		switchButton.setOnChangeLisener(this);
		
		infactionSb = (SwitchButton) view.findViewById(R.id.infaction_switch);
		floatwindowSb = (SwitchButton) view.findViewById(R.id.floatwindow_switch);
		infactionSb.setOnChangeLisener(this);
		floatwindowSb.setOnChangeLisener(this);
	}

	private void setViewHeight() {
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.Real_time_monitoring);
		ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
		// Each of the three switch rows gets width -1 and height 110 through
		// BitmapUtil.setLayoutSize.
		BitmapUtil.setLayoutSize(relativeLayout, layoutParams, -1, 110);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.Real_nativaction);
		layoutParams = relativeLayout.getLayoutParams();
		BitmapUtil.setLayoutSize(relativeLayout, layoutParams, -1, 110);
		
		relativeLayout = (RelativeLayout) view.findViewById(R.id.Real_flaotWindow);
		layoutParams = relativeLayout.getLayoutParams();
		BitmapUtil.setLayoutSize(relativeLayout, layoutParams, -1, 110);
		
		TextView sheetData = (TextView) view.findViewById(R.id.sheet_data);

		view.findViewById(R.id.reminder_type_left).setPadding(0,
				BitmapUtil.scaleHeight(context, 30), 0, BitmapUtil.scaleHeight(context, 30));
		view.findViewById(R.id.sheet_data_left).setPadding(0,
				BitmapUtil.scaleHeight(context, 30), 0, BitmapUtil.scaleHeight(context, 30));
		reminderType.setPadding(0, BitmapUtil.scaleHeight(context, 30),
				BitmapUtil.scaleWidth(context, 45), BitmapUtil.scaleHeight(context, 30));
		mDailyRemindTV.setPadding(BitmapUtil.scaleWidth(context, 80),
				BitmapUtil.scaleHeight(context, 50), BitmapUtil.scaleWidth(context, 70),
				BitmapUtil.scaleHeight(context, 25));
		mWeeklyRemindTV.setPadding(BitmapUtil.scaleWidth(context, 80),
				BitmapUtil.scaleHeight(context, 25), BitmapUtil.scaleWidth(context, 70),
				BitmapUtil.scaleHeight(context, 25));
		mMonthlyRemindTV.setPadding(BitmapUtil.scaleWidth(context, 80),
				BitmapUtil.scaleHeight(context, 30), BitmapUtil.scaleWidth(context, 70),
				BitmapUtil.scaleHeight(context, 45));

		sheetData.setPadding(0, BitmapUtil.scaleHeight(context, 30),
				BitmapUtil.scaleWidth(context, 85), BitmapUtil.scaleHeight(context, 30));

	}

	/**
	 * The index is written into trafficSet before the switch, so a value outside 1..3 is still
	 * stored but leaves the row display unchanged. For example, 2 sets the label to 每周, checks
	 * only the weekly dot and colours only that row green.
	 */
	private void selectReminderType(int index) {
		int checkedColor = context.getResources().getColor(R.color.color_1ABC9C);
		int uncheckedColor = context.getResources().getColor(R.color.color_D7DCDE);

		trafficSet.setSuggestType(index);
		switch (index) {
		case 1:
			setControlsByUserSet("每天", DrawableDotIconChecked,
					DrawableDotIconUnchecked, DrawableDotIconUnchecked,
							checkedColor, uncheckedColor,
					uncheckedColor);
			break;
		case 2:
			setControlsByUserSet("每周", DrawableDotIconUnchecked,
					DrawableDotIconChecked, DrawableDotIconUnchecked,
					uncheckedColor, checkedColor,
					uncheckedColor);
			break;
		case 3:
			setControlsByUserSet("每月", DrawableDotIconUnchecked,
					DrawableDotIconUnchecked, DrawableDotIconChecked,
					uncheckedColor, uncheckedColor,
					checkedColor);
			break;
		default:
			break;
		}
	}

	private void setSuggesState(int suggestState) {
		// Only 1 means on; any other value unchecks the switch and hides the period settings.
		switchButton.setChecked(suggestState == 1);
		if (suggestState == 1) {
			setLayout.setVisibility(View.VISIBLE);
		} else {
			setLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The drawables and colours are positional, daily then weekly then monthly, so each caller
	 * passes exactly one checked dot and one checked colour.
	 */
	private void setControlsByUserSet(String name, Drawable daily,
			Drawable weekly, Drawable monthly, int dailyColor, int weeklyColor,
			int monthlyColor) {
		reminderType.setText(name);
		mDailyRemindTV.setTextColor(dailyColor);
		mWeeklyRemindTV.setTextColor(weeklyColor);
		mMonthlyRemindTV.setTextColor(monthlyColor);
		mDailyRemindTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
				daily, null);
		mWeeklyRemindTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
				weekly, null);
		mMonthlyRemindTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
				monthly, null);
	}

	private void getUseSet() {
		// If the local flag is set, the dialog is closed at once and the cached settings are
		// shown; otherwise it stays up until updateUI's finally block closes it.
		showProgressDialog();
		if(spu.getWarningGetType()){
			cancelProgressDialog();
			trafficSet = spu.getTrafficSet();
			setSuggesState(trafficSet.getIfSuggest());
			selectReminderType(trafficSet.getSuggestType());
		}
		// The fetch is sent even when cached settings were shown; updateUI then ignores its
		// content because the flag is set.
		getSetAction = ApiRequests.buildGetTrafficSet(getActivity(),mBaseHandler);
		
		// The notification and floating-window switches come only from local preferences, never
		// from the fetched TrafficSet.
		infactionSb.setChecked(spu.getNotiWindow());
		floatwindowSb.setChecked(spu.getFloatWindow());
		updateWaring(false);
		updateWaring(true);
	}
	
	/**
	 * Picks the unit label: "分钟" when the user's flow type is 2, otherwise "M". true updates the
	 * mobile-data unit from type3g, and false updates the Wi‑Fi unit from typeWifi.
	 */
	public void updateWaring(boolean isGprs){
		if (isGprs) {
			if (application.getUserFlow().type3g == 2) {
				dialogUnitGprs = "分钟";
			} else {
				dialogUnitGprs = "M";
			}
		}else{
			if (application.getUserFlow().typeWifi == 2) {
				dialogUnitWifi = "分钟";
			} else {
				dialogUnitWifi = "M";
			}
		}
	}

	@Override
	protected void updateUI(String responseString, int requestCode,
			boolean isHttpError) {
		try {
			// A reply to the settings fetch. The server copy is stored and shown only while
			// hasLocalTrafficSet() is false, so edits already made are not overwritten by a later
			// response.
			if (getSetAction != null && getSetAction.getRequestCode() == requestCode && !isHttpError) {//获取用户设置
				TrafficSet trafficSetTemp = new TrafficSet();
				try {
					JSONObject json = new JSONObject(responseString);
					int code = json.optInt("code");
					// Only code 0 with a non-empty resultSet is applied. Parse errors are caught
					// here, so the outer finally still closes the dialog.
					if (code == 0) {
						JSONArray jsonArray = json.optJSONArray("resultSet");
						if (jsonArray != null && jsonArray.length() > 0) {
							if(!spu.getWarningGetType()){
								trafficSet = trafficSetTemp.jsonToObject(jsonArray);
								spu.saveTrafficSet(trafficSet);
								setSuggesState(trafficSet.getIfSuggest());
								updateWaring(false);
								updateWaring(true);
								// Setting the flag after saving makes later getUseSet calls read
								// from spu instead of waiting on the server.
								spu.markWarningGetType();
								selectReminderType(trafficSet.getSuggestType());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (saveSetAction != null
					&& saveSetAction.getRequestCode() == requestCode) {//保存用户设置
				// The HTTP error flag of the save reply is what gets stored.
				spu.setServiceSave(isHttpError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The dialog is closed for every reply, including errors and request codes that match
			// neither action.
			cancelProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Traffic_Alert_type:
			// Clicking the label collapses or expands the period list; the arrow points left when
			// collapsed and down when expanded.
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.reminder_set_layout);
			if (linearLayout.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(context, "v3_llsz_txlx__gone");
				linearLayout.setVisibility(View.GONE);
				reminderType.setCompoundDrawablesWithIntrinsicBounds(null,null, DrawableReminderTypeLeft, null);
			} else {
				MobclickAgent.onEvent(context, "v3_llsz_txlx_visibity");
				linearLayout.setVisibility(View.VISIBLE);
				reminderType.setCompoundDrawablesWithIntrinsicBounds(null,null, DrawableReminderTypeDown, null);
			}
			break;
		case R.id.Daily_reminder:
			MobclickAgent.onEvent(context, "v3_llsz_tx__day");
			// The indices 1, 2 and 3 used here are the only ones selectReminderType draws.
			selectReminderType(1);
			break;
		case R.id.Weekly_reminder:
			MobclickAgent.onEvent(context, "v3_llsz_tx_weekly");
			selectReminderType(2);
			break;
		case R.id.Month_reminder:
			MobclickAgent.onEvent(context, "v3_llsz_tx_month");
			selectReminderType(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The settings are written to spu first, so they survive locally whatever the outcome of
		// the server save built next.
		spu.saveTrafficSet(trafficSet);
		saveSetAction = ApiRequests.buildSetTrafficSet(getActivity(),trafficSet,mBaseHandler);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visible period is timed once.
		MobclickAgent.onPageStart(TrafficSettingsFragment.class.getName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TrafficSettingsFragment.class.getName());
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void slideListener(View v, boolean isOpen) {
		switch (v.getId()) {
		case R.id.traffic_set_switch:
			// The 0/1 value goes both into trafficSet, which onDestroy saves and sends, and into
			// spu, so the two stay in step.
			int suggestState = 0;
			if (isOpen) {
				suggestState = 1;
				MobclickAgent.onEvent(context, "v3_llsz_switch_open");
				setLayout.setVisibility(View.VISIBLE);
			} else {
				MobclickAgent.onEvent(context, "v3_llsz_switch_close");
				setLayout.setVisibility(View.GONE);
			}
			trafficSet.setIfSuggest(suggestState);
			spu.setReceiveTrafficSuggest(suggestState);
			break;
		case R.id.infaction_switch:
			// 通知变量
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			spu.setNotiWindow(isOpen);
			if(isOpen){
				MobclickAgent.onEvent(context, "v3_llsz_tzl_open");
				// The notification is created with the application context and then filled from
				// the current flow data in spu and application.
				TrafficNotification.ensureNotification(context.getApplicationContext());
				TrafficNotification.updateFromFlow(spu,application);
			}else{
				MobclickAgent.onEvent(context, "v3_llsz_tzl_close");
				// This cancels the notification posted under the id R.string.app_name and drops
				// the cached TrafficNotification.holder.
				notificationManager.cancel(R.string.app_name);
				// Clearing the holder means the next ensureNotification call starts from nothing,
				// not from the cancelled notification.
				TrafficNotification.holder=null;
			}
			break;
		case R.id.floatwindow_switch:
			// The preference is written before the service is started or stopped, whichever way
			// the switch moved.
			spu.setFloatWindow(isOpen);
			if (isOpen) {
				MobclickAgent.onEvent(context.getApplicationContext(), "v3_llsz_floatWindow_open");
				context.startService(new Intent(context,FloatWindowService.class));
			} else {
				MobclickAgent.onEvent(context, "v3_llsz_floatWindow_close");
				context.stopService(new Intent(context,FloatWindowService.class));
			}
			break;
		default:
			break;
		}
	}

}
