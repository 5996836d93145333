/*
 * Builds the expanded floating panel. It inflates and scales its layout, shows remaining and
 * today's traffic from the application's UserFlow, and lets the user toggle Wi-Fi and mobile data,
 * open the main activity, collapse back to the floating ball, or run a one-key memory clean. The
 * constructor fixes the call order: drawables and views must exist before updateFlowInfo styles
 * them, and startTrafficQuery runs last. A traffic query runs only when prefs says one is due, and
 * it answers through trafficHandler, which stores the parsed UserFlow and redraws. The memory
 * clean runs on a worker thread and reports through memoryHandler, which re-enables the button.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.MobileDataController;
import com.box.util.WifiInfo;
import com.box.llgj.R;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.FloatWindowManager;
import com.box.llgj.android.helper.ProcessCleaner;
import com.box.llgj.android.helper.TrafficUtils;
import com.box.llgj.android.traffic.FlowCalculator;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.box.llgj.android.util.ToastUtil;
import java.math.BigDecimal;

public class FloatWindowBig extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Static, and overwritten on every construction with the 694x404 design size passed through
	 * BitmapUtil scaling.
	 */
	public static int windowWidth;
	public static int windowHeight;
	/**
	 * Each pair is loaded once in loadDrawables and reused by every state change: the plain
	 * drawable is shown when the radio is on, the "h" variant when it is off.
	 */
	private Drawable wifiDrawable;
	private Drawable wifiHighlightDrawable;
	private Drawable gprsDrawable;
	private Drawable gprsHighlightDrawable;

	private ImageButton closeButton; // 关闭按钮
	private TextView remainingFlowText; // 剩余流量
	private TextView todayUsedText; // 今日已用
	private TextView trafficSetText; // 日常流量配置
	private TextView wifiText;
	private TextView gprsText;
	private ProgressBar flowProgressBar; // 剩余流量进度条
	private Button oneKeyButton;

	private final ApplicationEx application; // Application实例
	private final AppPreferences prefs; // AppPreferences实例
	private final CacheStore cacheStore; // CacheStore实例
	private final MobileDataController mobileDataController; // MobileDataController实例
	private final WifiInfo wifiInfo;

	/**
	 * Last known radio states; onClick toggles from these, so updateGprsState and updateWifiState
	 * must keep them in step with what is shown.
	 */
	private boolean gprsEnabled;
	private boolean wifiEnabled;

	/**
	 * Total memory is captured on the calling thread just before the worker thread starts;
	 * memoryHandler subtracts it again to recover the gain in available memory.
	 */
	private long initialMemory;
	private ProcessCleaner processCleaner; // 进程杀手

	/**
	 * Stays null unless a query was started, and in that case trafficHandler ignores every reply.
	 */
	private TrafficQueryAction trafficQueryAction;

	public FloatWindowBig(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		application = ApplicationEx.getInstanceCompat(context);
		prefs = AppPreferences.getInstance(context);
		cacheStore = CacheStore.getInstance(context);
		mobileDataController = new MobileDataController(getContext());
		wifiInfo = new WifiInfo(getContext());
		loadDrawables();
		initViews();
		updateFlowInfo();
		// trafficHandler is a field initializer, so it already exists here when startTrafficQuery
		// hands it to the action.
		startTrafficQuery();
	}

	// 流量查询
	private void startTrafficQuery() {
		// When no update is due, no network query is made and the panel shows only the UserFlow
		// the application already holds.
		if (!prefs.isFlowUpdateDue(getContext()))
			return;
		// The action is kept in the field so trafficHandler can compare its request code against
		// incoming replies.
		trafficQueryAction = new TrafficQueryAction(getContext(), trafficHandler);
		trafficQueryAction.queryAssets();
	}

	// 导入drawable
	private void loadDrawables() {
		wifiDrawable = BitmapUtil.getDrawable(getContext(), R.drawable.fc_wifi, false);
		wifiHighlightDrawable = BitmapUtil.getDrawable(getContext(), R.drawable.fc_wifih, false);	
		gprsDrawable = BitmapUtil.getDrawable(getContext(), R.drawable.fc_2g, false);	
		gprsHighlightDrawable = BitmapUtil.getDrawable(getContext(), R.drawable.fc_2gh, false);
	}

	private void initViews() {

		View windowView = findViewById(R.id.big_window_layout);
		// Sizes are given in a 694x404 design space and scaled by BitmapUtil; the same numbers
		// feed the static window size, so other code reads the scaled panel size.
		BitmapUtil.setLayoutSize(windowView,
				windowView.getLayoutParams(), 694, 404);
		windowWidth = BitmapUtil.scaleWidth(getContext(), 694);
		windowHeight = BitmapUtil.scaleHeight(getContext(), 404);

		/** 顶部布局 **/
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_ll);
		topLayout.setPadding(BitmapUtil.scaleWidth(getContext(), 42), 0, 0, 0);
		BitmapUtil.setLayoutSize(topLayout, topLayout.getLayoutParams(), LayoutParams.MATCH_PARENT, 84);

		ImageView launcherImageView = (ImageView) findViewById(R.id.top_logo);
		BitmapUtil.setImageAndSize(launcherImageView, launcherImageView.getLayoutParams(), R.drawable.ic_launcher, 58, 58);

		closeButton = (ImageButton) findViewById(R.id.top_close);
		closeButton.setImageBitmap(BitmapUtil.decodeBitmap(getContext(), R.drawable.fc_gb));
		int padding = BitmapUtil.scaleWidth(getContext(), 24);
		closeButton.setPadding(padding, padding, BitmapUtil.scaleWidth(getContext(), 40), padding);

		/** 波段布局 **/
		remainingFlowText = (TextView) findViewById(R.id.syll_tv);
		todayUsedText = (TextView) findViewById(R.id.jryy_tv);
		trafficSetText = (TextView) findViewById(R.id.trafficset);
		RelativeLayout bandLayout = (RelativeLayout) findViewById(R.id.kd_rl);
		BitmapUtil.setLayoutSize(bandLayout, bandLayout.getLayoutParams(), 634, 100);

		flowProgressBar = (ProgressBar) findViewById(R.id.bar_progressbar);
		BitmapUtil.setLayoutSize(flowProgressBar, flowProgressBar.getLayoutParams(), 604, 20);
		
		ImageView bcImageView = (ImageView) findViewById(R.id.kd_img);
		bcImageView.setImageBitmap(BitmapUtil.decodeBitmap(getContext(), R.drawable.fc_bc));
		
		wifiText = (TextView) findViewById(R.id.wifi_tv);
		gprsText = (TextView) findViewById(R.id.gprs_tv);
		
		oneKeyButton = (Button) findViewById(R.id.yjjs_btn);
		BitmapUtil.setLayoutSize(oneKeyButton, oneKeyButton.getLayoutParams(), 248, 78);
		
		// Title and logo both open the main activity; onClick dispatches on each view id.
		findViewById(R.id.top_title).setOnClickListener(this);
		oneKeyButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		launcherImageView.setOnClickListener(this);
		gprsText.setOnClickListener(this);
		wifiText.setOnClickListener(this);
	}

	// 更新流量信息
	private void updateFlowInfo() {
		// Live radio states are read on every refresh, so the toggles reflect changes made outside
		// this panel.
		gprsEnabled = mobileDataController.isMobileDataEnabled();
		wifiEnabled = wifiInfo.isEnabled();
		updateGprsState(gprsEnabled);
		updateWifiState(wifiEnabled);
		UserFlow userFlow = application.getUserFlow();
		// The plan total is formatted as one string, while the remaining and used values come back
		// split so buildFlowText can style them separately.
		String setText = TrafficFormatter.formatTrafficText(userFlow.type3g,
				userFlow.getTotal3gByType(), 1, true, BigDecimal.ROUND_HALF_UP);
		// formatTraffic returns a value and a unit, used as elements 0 and 1 by buildFlowText.
		String remainText[] = TrafficFormatter.formatTraffic(userFlow.type3g,
				userFlow.getTotal3gByType()-userFlow.getUsed3gByType(), 1, true, BigDecimal.ROUND_HALF_UP);
		// The "today used" figure formats the quota that FlowCalculator.getTotalQuota returns with
		// its flag set to true, and the formatter's fourth argument is false here, unlike the
		// other two calls.
		String usedText[] = TrafficFormatter.formatTraffic(userFlow.type3g,
				FlowCalculator.getTotalQuota(prefs, true, userFlow.type3g), 1,
				false, BigDecimal.ROUND_HALF_UP);
		remainingFlowText.setText(buildFlowText("剩余流量：", remainText[0],
				remainText[1]));
		todayUsedText.setText(buildFlowText("今日已用：", usedText[0], usedText[1]));
		trafficSetText.setText(setText);
		// Example: 256 used of 1024 total gives 100 - 25600/1024 = 75 before getRoundPercent.
		int percent = TrafficUtils.getRoundPercent(0,
				100.0F - userFlow.getUsed3gByType() * 100.0F / userFlow.getTotal3gByType());
		flowProgressBar.setProgress(percent);
	}

	/**
	 * 格式化流量文本 <br/>
	 *
	 * @param label
	 *            前面的说明文字
	 * @param value
	 *            数值
	 * @param unit
	 *            单位
	 */
	private SpannableString buildFlowText(String label, String value,
			String unit) {

		// Span ranges follow the concatenation order; for the label 剩余流量： (5 chars), a 4-char
		// value and a 2-char unit, the label covers 0-5, the value 5-9 and the unit 9-11.
		int labelLen = label.length();
		int valueLen = value.length();
		int unitLen = unit.length();
		SpannableString ss = new SpannableString(label + value + unit);

		ss.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.color_606366)), 0, labelLen,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// AbsoluteSizeSpan with its dip flag false takes pixels, which matches the pixel value
		// getDimension returns.
		ss.setSpan(
				new AbsoluteSizeSpan((int) getContext().getResources()
						.getDimension(R.dimen.font_size_14), false), 0,
				labelLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.color_2ABF01)), labelLen, valueLen
						+ labelLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The value is drawn green and larger; only this size span is EXCLUSIVE_INCLUSIVE, so text
		// inserted right after the value would take the larger size.
		ss.setSpan(
				new AbsoluteSizeSpan((int) getContext().getResources()
						.getDimension(R.dimen.font_size_20), false),
				labelLen, valueLen + labelLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.color_606366)), valueLen + labelLen,
				valueLen + labelLen + unitLen,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new AbsoluteSizeSpan((int) getContext().getResources()
						.getDimension(R.dimen.font_size_14), false), valueLen
						+ labelLen, labelLen + valueLen + unitLen,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	// 更新wifi状态
	private void updateWifiState(boolean wifiEnabled) {
		// The new state is stored first, so the next click toggles from it.
		this.wifiEnabled = wifiEnabled;
		if (wifiEnabled) {
			applyStateStyle(wifiText, wifiDrawable, R.color.color_44B5DF);
		} else {
			applyStateStyle(wifiText, wifiHighlightDrawable,
					R.color.noti_progressbar_bg);
		}
	}	
	
	// 更新gprs状态
	private void updateGprsState(boolean gprsEnabled) {
		this.gprsEnabled = gprsEnabled;
		if (gprsEnabled) {
			applyStateStyle(gprsText, gprsDrawable, R.color.color_44B5DF);
		} else {
			applyStateStyle(gprsText, gprsHighlightDrawable,
					R.color.noti_progressbar_bg);
		}
	}
	
	// 状态
	private void applyStateStyle(TextView textView, Drawable drawable,
			int colorRes) {
		// The icon sits above the text at the drawable's own intrinsic size.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		textView.setTextColor(getContext().getResources().getColor(colorRes));
	}

	// 切换到浮动小窗
	private void switchToFloatBall() {
		// The panel is hidden and the ball shown in the same step, so exactly one of the two
		// windows stays visible.
		FloatWindowManager.hideFloatPanel(getContext());
		FloatWindowManager.showFloatBall(getContext());
	}

	// 打开activity主界面
	private void openMainActivity() {
		switchToFloatBall();
		Intent intent = new Intent(getContext(), MainFragmentActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when this view's context is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	// 内存清理
	private void startMemoryClean() {
		// A new ProcessCleaner is made per click and memoryHandler reads from the latest one; the
		// button stays disabled until the result arrives, so runs do not overlap.
		processCleaner = new ProcessCleaner(getContext());
		initialMemory = processCleaner.getTotalMemory();
		new Thread() {
			public void run() {
				// The worker sends used memory before the kill (total minus available), truncated
				// to int by intValue.
				Long killMemory = (initialMemory - processCleaner
						.getAvailableMemory());
				processCleaner.killBackgroundApps();
				Message msg = new Message();
				msg.what = killMemory.intValue();
				memoryHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private final Handler memoryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// (what - total) + availableNow equals availableNow minus availableBefore; e.g. total
			// 2000 and available 500 before give what 1500, and 800 available afterwards gives
			// 1500 - 2000 + 800 = 300. Zero or less shows the already-optimal message.
			Long cleanedMemory = (msg.what - initialMemory)
					+ processCleaner.getAvailableMemory();
			if (cleanedMemory > 0) {
				ToastUtil.show(getContext(), "本次加速清理内存" + cleanedMemory + "M");

			} else {
				ToastUtil.show(getContext(), "已清理至最佳状态");
			}
			// Restores the idle look that onClick replaced while the clean ran.
			oneKeyButton.setEnabled(true);
			oneKeyButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_radious_bule));
			oneKeyButton.setText("一键加速");
		};
	};
	
	public Handler trafficHandler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An arg1 of -1 drops the reply before any parsing.
			if(msg.arg1==-1) return;
			String responseText = (String) msg.obj;
			int requestType = msg.what;
			// Only a reply whose what matches the started action's request code is handled; every
			// other reply is ignored.
			if (trafficQueryAction != null
					&& trafficQueryAction.getRequestCode() == requestType) {
				try {
					UserFlow userFlow = UserFlow
							.jsonToObject(responseText);
					// A null parse leaves the stored flow untouched, but updateFlowInfo still
					// redraws from the current application value.
					if (userFlow != null) {
						application.setUserFlow(userFlow);
						cacheStore.setUserFlow(userFlow);
						prefs.saveUserFlow(userFlow, responseText);
					}
					updateFlowInfo();	
				} catch (Exception e) {
					// Parse or update failures are only logged, and the panel keeps its previous
					// values.
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title:
		case R.id.top_logo:
			openMainActivity();
			break;
		case R.id.top_close:
			switchToFloatBall();
			break;
		case R.id.wifi_tv:
			// Both calls use the old field value, and updateWifiState then overwrites it, so the
			// radio and the icon flip together.
			this.wifiInfo.setEnabled(!wifiEnabled);
			updateWifiState(!wifiEnabled);
			break;
		case R.id.gprs_tv:
			try {
				// If setting mobile data throws, updateGprsState is skipped, so the icon and the
				// field keep the old state and a toast reports the failure.
				mobileDataController.setMobileDataEnabled(!gprsEnabled);
				updateGprsState(!gprsEnabled);
			} catch (Exception e) {
				ToastUtil.show(getContext(), "设置网络失败，请尝试其他方式设置");
			}
			break;
		case R.id.yjjs_btn:
			// The button stays disabled until memoryHandler re-enables it.
			oneKeyButton.setEnabled(false);
			oneKeyButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_corner_enable));
			oneKeyButton.setText("正在加速");
			startMemoryClean();
			break;
		default:
			break;
		}
	}

}
