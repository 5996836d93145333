/*
 * Hosts the bottom tabs Home, App and More through TabManager. On each resume, verifyData may send
 * three background requests: flow settings, version check and phone binding. mHandler matches each
 * reply by request id and stores the result in SettingsStore. verifyData also clears validity data
 * after 30 days. onDestroy ends the app's background process once the app is initialized.
 */
package com.box.llgj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.box.common.util.LogUtil;
import com.box.common.util.SettingsStore;
import com.box.llgj.R;
import com.box.llgj.action.FeedbackRequest;
import com.box.llgj.activity.request.ActionFactory;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.TrafficSet;
import com.box.llgj.helper.VersionChecker;
import com.box.llgj.service.WindowsFloatService;
import com.box.llgj.ui.TabManager;
import com.box.llgj.util.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GridTabActivity extends FragmentActivity {

	private TabHost mTabHost;

	private TabManager mTabManager;

	private final String TAG = GridTabActivity.class.getSimpleName();

	private SettingsStore settings;
	private PublicApplication application;

	private FeedbackRequest userBingAction;
	private FeedbackRequest getFlowSetAction;
	private FeedbackRequest getVersionAction;

	/**
	 * msg.what carries the request id, arg1 of -1 marks a network error, and obj holds the
	 * response text. Error replies are dropped with no message, and any exception, parsing
	 * included, is only logged.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				boolean errorFlag = msg.arg1 == -1;

				if (!errorFlag) {
					if (getVersionAction != null
							&& getVersionAction.getRequestId() == msg.what) {
						VersionChecker mChecker = new VersionChecker();
						mChecker.onVersionResult((String) msg.obj, GridTabActivity.this);
					} else if (getFlowSetAction != null
							&& getFlowSetAction.getRequestId() == msg.what) {

						Data data = Data.jsonToObject((String) msg.obj);

						TrafficSet localSet = TrafficSet.jsonToObject(data
								.getResultSet());
						settings.saveTrafficSet(localSet);
						settings.markFlowSetLoaded();
					} else if (userBingAction != null
							&& userBingAction.getRequestId() == msg.what) {

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// A reply with no "code" field counts as code 0, so the phone is marked as
						// bound.
						int code = jsonObject.optInt("code", 0);
						if (code == 0) {
							LogUtil.log(TAG, "绑定手机号码" + msg.obj);
							settings.setPhoneBound(true);
						}
					}
				}

			} catch (Exception e) {
				LogUtil.log(TAG, e.getMessage(), e);
			}

		}
	};

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_bottom_menue);
		application = PublicApplication.getPublicApplication(this);
		// The activity registers with the activity helper here and is removed again in
		// onBackPressed.
		application.getActivityHelper().addActivity(this);
		settings = SettingsStore.getInstance(GridTabActivity.this);

		// The floating window service is restarted if FlowSetActivity stored the preference as on.
		if (settings.isFloatViewOn()) {
			Intent floatService = new Intent(getApplicationContext(),
					WindowsFloatService.class);
			startService(floatService);
		}

		MessageUtil.initialize(this);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Tabs are added in the order Home, App, More, so index 0 is Home, which onNewIntent
		// relies on.
		mTabManager = new TabManager(this, mTabHost, R.id.containertabcontent);

		// 创建一个自定义View对象
		RelativeLayout tabView_home = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_home, null);
		mTabManager.addTab(mTabHost.newTabSpec("Home")
				.setIndicator(tabView_home), HomeActivity.class, null);

		RelativeLayout tabView_app = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_app, null);
		mTabManager.addTab(mTabHost.newTabSpec("App")
				.setIndicator(tabView_app), AppStoreActivity.class, null);

		RelativeLayout tabView_more = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_more, null);
		mTabManager.addTab(mTabHost.newTabSpec("More")
				.setIndicator(tabView_more), MoreActivity.class, null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		application.getActivityHelper().removeActivity(this);
	}

	/**
	 * This does nothing until settings report the app as initialized. Because onResume calls it
	 * every time, each resume can send the requests again while their conditions still hold.
	 */
	private void verifyData() {

		LogUtil.log(TAG, "校验数据是否执行");

		if (settings.isInitialized(GridTabActivity.this)) {
			int flowSetState = settings.getFlowSetState();

			// This is the same settings fetch FlowSetActivity makes, but the reply is stored
			// without updating any views.
			if (flowSetState == 0) {
				// 请求流量设置数据
				getFlowSetAction = ActionFactory.fetchFlowSet(this,
						mHandler);
			}

			// 询问版本更新信息
			if (settings.isVersionCheckDue()) {
				getVersionAction = ActionFactory.checkVersion(this, mHandler);
			}

			// 绑定手机号码
			if (!settings.isPhoneBound()) {
				userBingAction = ActionFactory.bindPhone(this, mHandler);
			}

			// Logs the seconds that have passed since the validity start time.
			LogUtil.log(
					TAG,
					"离有效期结束时间是："
							+ (System.currentTimeMillis() - settings.getValidityStartTime()) / 1000);

			// 30 days is 30*24*60*60*1000 = 2,592,000,000 ms. That exceeds the int maximum of
			// 2,147,483,647, so the 30L long literal is required.
			if (System.currentTimeMillis() - settings.getValidityStartTime() > 30L * 24 * 60 * 60 * 1000) {
				LogUtil.log(TAG, (System.currentTimeMillis() - settings.getValidityStartTime())
						+ "清楚函数" + (30L * 24 * 60 * 60 * 1000));
				settings.clearValidityData();
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String notificationApk = intent.getStringExtra("notice_start_apk");
		String floatViewApk = intent.getStringExtra("float_view_start");

		// These extras mark which entry point launched the app, for analytics only.
		if (notificationApk != null && notificationApk.equals("n_e_apk")) {
			MobclickAgent.onEvent(this, "notification_start_apk");
		}

		if (floatViewApk != null && floatViewApk.equals("f_v_s")) {
			MobclickAgent.onEvent(this, "floatview_start_apk");
		}

		// Coming from the More screen returns to the Home tab. onTabChanged is also called
		// directly, in addition to setCurrentTab.
		boolean fromMoreActivity = intent.getBooleanExtra("from_more", false);
		if (fromMoreActivity) {

			mTabHost.setCurrentTab(0);
			mTabManager.onTabChanged("Home");
		}
	}

	@Override
	protected void onResume() {
		application.getActivityHelper().setCurrentActivity(
				GridTabActivity.class);
		// The checks run before super.onResume, on every return to this activity.
		verifyData();

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Only the first key event, not auto-repeats, clears the current activity.
			if (event.getRepeatCount() == 0) {
				application.getActivityHelper().setCurrentActivity(null);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The process is killed only once the app is initialized; before that only System.gc runs.
		if (settings.isInitialized(this)) {
			MobclickAgent.onKillProcess(this);
			killProcess("com.box.llgj");
		}
		System.gc();
	}

	// API Level 8
	@TargetApi(8)
	private void killProcess(String procName) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// SDK_INT above 7 means API 8 or later, which uses killBackgroundProcesses; older systems
		// fall back to restartPackage.
		if (Build.VERSION.SDK_INT > 7) {
			am.killBackgroundProcesses(procName);
		} else {
			am.restartPackage(procName);
		}

	}

}
