/*
 * Builds a menu screen whose rows each log an analytics event and then open another activity,
 * start a version check or ask to log out. onCreate stores the host activity in mActivity before
 * onCreateView inflates the layout, wires the rows and shows a badge when a newer version code is
 * stored. The version check shares getVersionAction with updateUI, which matches the reply by
 * request code, shows the result and closes the progress dialog. Confirming logout clears the
 * session and account data, stops WindowsFloatService and sends a broadcast.
 */
package com.box.llgj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.view.ui.BaseFragment;
import com.box.common.log.Logger;
import com.box.llgj.R;
import com.box.llgj.action.FeedbackRequest;
import com.box.llgj.activity.factory.ActionFactory;
import com.box.llgj.common.NotificationHelper;
import com.box.llgj.service.WindowsFloatService;
import com.box.llgj.tips.MessageUtil;
import com.box.llgj.util.DialogUtil;
import com.box.llgj.util.VersionChecker;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多功能页面
 * 
 */
public class MoreActivity extends BaseFragment implements View.OnClickListener  {
	private final String TAG = "MoreActivity";

	public static final int REQUEST_AUTH_ACTIVITY_CODE = 1;
	/**
	 * Boolean extra, set to true when WelComeGuideActivity is opened from this screen.
	 */
	public static final String FROM_MORE = "from_more";
	/**
	 * Captured in onCreate, which runs before onCreateView, so initView, showView and the click
	 * handlers can use it.
	 */
	private Activity mActivity;
	/**
	 * Set when a version check starts. updateUI uses it to recognize the reply and sets it to null
	 * after a failure.
	 */
	private FeedbackRequest getVersionAction;
	private Dialog loginOutDialog;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, the view is returned unattached and the fragment manager adds
		// it to container itself.
		view = inflater.inflate(R.layout.layout_more, container,false);
		initView();
		showView();
		return view;
	}

	/**
	 * 
	 * 初始化view
	 */
	private void initView() {
		view.findViewById(R.id.item_more_llts).setOnClickListener(this);
		view.findViewById(R.id.item_more_yhzd).setOnClickListener(this);
		view.findViewById(R.id.item_more_wlcs).setOnClickListener(this);
		view.findViewById(R.id.item_more_yjfk).setOnClickListener(this);
		view.findViewById(R.id.item_more_bbjc).setOnClickListener(this);
		view.findViewById(R.id.item_more_gywm).setOnClickListener(this);
		view.findViewById(R.id.login_out).setOnClickListener(this);
	}

	private void showView() {
		// A NameNotFoundException leaves the badge as the layout defined it.
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			
			// The badge shows only when the stored latest version code is greater than the
			// installed one. An equal or lower code hides it.
			if (spu.getLatestVersionCode() > pi.versionCode) {
				view.findViewById(R.id.bbjc_img).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.bbjc_img).setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	public void onClick(View v) {
		// Cases that open a screen set intent and break out to the startActivity call at the end.
		// The version check and logout return early because they open dialogs instead.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.item_more_llts:
			MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_tip");
			intent = new Intent(v.getContext(), FlowTipsActivity.class);
			break;
		case R.id.item_more_yhzd:
			MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_guid");
			intent = new Intent(v.getContext(), WelComeGuideActivity.class);
			
			intent.putExtra(FROM_MORE, true);
			break;
		case R.id.item_more_yjfk:
			intent = new Intent(v.getContext(), FeedBackActivity.class);
			
			break;
		case R.id.item_more_bbjc:
			MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_check_v");
			// The progress dialog can be cancelled by the user while the request runs. The reply
			// is handled in updateUI, which checks getVersionAction's request code.
			dlg = new ProgressDialog(mActivity);
			dlg.setMessage(getResources().getString(R.string.dialog_check_version));
			dlg.setCancelable(true);
			dlg.show();
			getVersionAction = ActionFactory.createVersionAction(getActivity(),mBaseHandler);
			return;

		case R.id.item_more_gywm:
			intent = new Intent(v.getContext(), AboutUsActivity.class);
			break;
		case R.id.login_out:

			MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_exit");
			// The buttons of this dialog are handled by loginOutClickListener, which needs
			// loginOutDialog to dismiss it.
			loginOutDialog = DialogUtil.createDialog(mActivity, null, "确定要退出管家服务吗？",
					new String[] { "取消", "确定" }, new int[] {
							R.drawable.dialog_btn_white,
							R.drawable.dialog_btn_greens }, new int[] {
							R.color.pkg_refuel_once, R.color.pkg_refuel_once },
					loginOutClickListener);
			return;
			default:
				return;

		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * btn_one and btn_three only dismiss the dialog. btn_two clears the static session data, saves
	 * an empty account, stops the floating window service, resets the target page and then
	 * broadcasts the logout action.
	 */
	private View.OnClickListener loginOutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_one:
				MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_exit_cancel");
				loginOutDialog.dismiss();
				break;
			case R.id.btn_two:
				MobclickAgent.onEvent(mActivity.getApplicationContext(), "more_exit_ok");
				Log.i(TAG, "login out");
				NotificationHelper.sessionData=null;
				application.saveAccount("",spu);
				mActivity.stopService(new Intent(mActivity, WindowsFloatService.class));
				loginOutDialog.dismiss();
				application.getPageManager().setTargetPage((Class) null);
				
				// The broadcast is sent after the local state has been cleared, so receivers of
				// this action see the logged-out state.
				Intent intent = new Intent("com.box.llgj.recerver.loginoutReceiver");
				mActivity.sendBroadcast(intent);
				break;
			case R.id.btn_three:
				loginOutDialog.dismiss();
				break;
			}

		}
	};

	@Override
	protected void updateUI(String responseString, int requestCode,
			boolean isException) {
		try {
			// A failure is acted on only while a version request is pending. Setting
			// getVersionAction to null makes later failures for it fall through.
			if (isException && getVersionAction != null) {
				MessageUtil.showMessage(mActivity, responseString);
				getVersionAction = null;
				cancelProgressDialog();
			} else if (getVersionAction != null
					&& getVersionAction.getRequestCode() == requestCode) {
				// A matching reply is parsed by VersionChecker. The up-to-date alert appears only
				// when no newer version is reported, and getVersionAction stays set after a
				// success.
				VersionChecker versionChecker = new VersionChecker();
				boolean hasNewVersion = versionChecker.checkNewVersion(responseString,mActivity);
				if (!hasNewVersion) {
					DialogUtil.showAlertDialog(mActivity, null, "您已是最新版本，无需升级！","确定");
				}
				cancelProgressDialog();
			}
		} catch (Exception e) {
			// An exception here skips cancelProgressDialog and is only logged.
			Logger.error(TAG, e.getMessage(), e);
		}
	}

}
