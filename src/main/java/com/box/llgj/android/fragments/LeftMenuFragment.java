/*
 * Side menu. It builds list rows from a string array and matching icon pairs. A tap either asks
 * the host activity, which must implement OnSwitchFragmentListener (checked in onAttach), to swap
 * in a new content fragment and title, or opens a dialog. The version-check row sends a request
 * whose reply reaches updateUI through mBaseHandler. checkVersion then stores the newer version
 * code, shows an update dialog whose confirm starts an ApkDownloadAction, and refreshes the
 * new-version badge. The change-phone row's confirm wipes stored data and relaunches the app.
 */
package com.box.llgj.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.box.llgj.R;
import com.box.llgj.android.action.ApkDownloadAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.activity.AppTrafficActivity;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.adapter.LeftmenuAdapter;
import com.box.llgj.android.entity.CheckVersionResult;
import com.box.llgj.android.entity.LeftmenuItem;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.WarningDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LeftMenuFragment extends BaseFragment {
	@ViewInject(id = R.id.leftmenu_listView)
	private ListView mLeftMenuListView;
	/**
	 * Set in onCreate and used later by restart, the dialogs and the analytics calls.
	 */
	private Context mContext;
	/**
	 * 左侧菜单选择监听
	 */
	private OnSwitchFragmentListener mOnSwitchFragmentListener;
	private LeftmenuAdapter mLeftMenuAdapter;
	private ArrayList<LeftmenuItem> mLeftmenuItems;

	/** 获取最新版本Action */
	private SignedPostAction mGetVersionAction;

	private ApkDownloadAction mDownloadAction;

	/**
	 * Assigned each time getStyleByLlxxUIText runs.
	 */
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container, savedInstanceState);
	}

	private View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.activity_leftmenu, null);
		ViewUtils.inject(this, view);
		mLeftMenuListView = (ListView) view.findViewById(R.id.leftmenu_listView);
		mLeftmenuItems = new ArrayList<LeftmenuItem>();
		// Row i holds the normal and selected icon for title i. Rows 0 and 9 hold -1 for both, and
		// those positions are not treated as pages in onItemClick. The string array must have at
		// most 10 entries, or icons[i] throws.
		int[][] icons = new int[][] { { -1, -1 },
				{ R.drawable.sz_sy, R.drawable.sz_sy_current },
				{ R.drawable.sz_ph, R.drawable.sz_ph_current },
				{ R.drawable.sz_sz, R.drawable.sz_sz_current },
				{ R.drawable.sz_zn, R.drawable.sz_zn_current },
				{ R.drawable.sz_ts, R.drawable.sz_ts_current },
				{ R.drawable.sz_fk, R.drawable.sz_fk_current },
				{ R.drawable.sz_gx, R.drawable.sz_gx_current },
				{ R.drawable.sz_gy, R.drawable.sz_gy_current },
				{ -1, -1 }, };
		String[] titles = getResources().getStringArray(R.array.left_menu_array);
		for (int i = 0; i < titles.length; i++) {
			LeftmenuItem item = new LeftmenuItem();
			item.setIcons(icons[i]);
			item.setTitle(titles[i]);
			mLeftmenuItems.add(item);
		}
		mLeftMenuAdapter = new LeftmenuAdapter(getActivity());
		mLeftMenuAdapter.setItems(mLeftmenuItems);
		// Starts with position 1 highlighted, which is the row that opens MainFragment.
		mLeftMenuAdapter.setSelectedPosition(1);
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		return view;
	}

	// 更换手机重新启动
	public void restart() {
		// Wipes preferences and both caches, then sets two flags again. The flags must come after
		// clearAll or they would be erased. The app's launch intent is started with CLEAR_TOP, the
		// current activity is finished, and every activity on the application's stack is finished.
		spu.clearAll();
		cacheDataUtil.clearCache();
		application.clearCache();
		spu.setGuideActivity(false);
		spu.setNoAutoReadPhone(true);
		Intent intent = mContext.getPackageManager()
				.getLaunchIntentForPackage(mContext.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		((MainFragmentActivity) mContext).finish();
		application.getActivityStack().finishAll();
	}

	@OnItemClick(R.id.leftmenu_listView)
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Positions 0 and 9 have no icons, and 7 only opens a dialog, so tapping them leaves the
		// highlight on the current page.
		if (position != 0 && position != 9 && position != 7) {
			mLeftMenuAdapter.setSelectedPosition(position);
			mLeftMenuAdapter.notifyDataSetChanged();
		}
		switch (position) {
		case 1:
			MainFragment mainFragment = new MainFragment();
			mOnSwitchFragmentListener.onSwitchFragment(mainFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.app_name);
			break;
		case 2:
			TrafficSettingsFragment trafficSettingsFragment = new TrafficSettingsFragment();
			mOnSwitchFragmentListener.onSwitchFragment(trafficSettingsFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.right_traffic_settings);
			break;
		case 3:
			// Passed to onSwitchFragment, so AppTrafficActivity is a BaseFragment subclass despite
			// its name.
			AppTrafficActivity appTrafficActivity = new AppTrafficActivity();
			mOnSwitchFragmentListener.onSwitchFragment(appTrafficActivity);
			mOnSwitchFragmentListener.onInitTitle(R.string.flow_top);
			break;
		case 4:
			RemainingGuideFragment remainingGuideFragment = new RemainingGuideFragment();
			mOnSwitchFragmentListener.onSwitchFragment(remainingGuideFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.remain_guide);
			break;
		case 5:
			TipsFragment tipsFragment = new TipsFragment();
			mOnSwitchFragmentListener.onSwitchFragment(tipsFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.right_tips);
			break;
		case 6:
			FeedBackFragment feedBackFragment = new FeedBackFragment();
			mOnSwitchFragmentListener.onSwitchFragment(feedBackFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.right_feedback);
			break;
		case 7:
			MobclickAgent.onEvent(getActivity(), "v3_bbjc");
			// A new dialog replaces dlg. Because it is cancelable, backing out calls onCancel,
			// which cancels the pending version request.
			dlg = new ProgressDialog(getActivity());
			dlg.setMessage(this.getResources().getString(
					R.string.check_version_dealing));
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGetVersionAction != null) {
						mGetVersionAction.cancel();
					}
				}
			});
			dlg.setCancelable(true);
			dlg.show();
			// The action is kept so updateUI can recognise the reply by its request code.
			mGetVersionAction = ApiRequests.buildGetVersion(getActivity(),
					mBaseHandler);
			break;
		case 8:
			AboutUsFragment aboutUsFragment = new AboutUsFragment();
			mOnSwitchFragmentListener.onSwitchFragment(aboutUsFragment);
			mOnSwitchFragmentListener.onInitTitle(R.string.right_about_us);
			break;
		case 9:
			String[] button = { "取消", "确定" };
			// The shared dialog field now holds this warning dialog. changePhoneClickListener
			// dismisses it through that field.
			dialog = WarningDialog
					.showWarningDialog(
							mContext,
							"号码不对",
							new SpannableString(
									"点击确定后，重启后当前号码信息将被全部清除，需输入号码验证！"),

							button, changePhoneClickListener);
			break;
		}
	}

	/**
	 * button_one cancels and only dismisses. button_tow logs the event and runs restart before
	 * dismissing.
	 */
	View.OnClickListener changePhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_one:
				MobclickAgent.onEvent(mContext, "v3_change_phone_cancle");
				dialog.dismiss();
				break;

			case R.id.button_tow:
				MobclickAgent.onEvent(mContext, "v3_change_phone_sure");
				restart();
				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * One field shared by the change-phone and update dialogs. Each listener dismisses whichever
	 * dialog was shown last.
	 */
	Dialog dialog;

	/**
	 * Compares the version code stored by checkVersion with the installed one. With stored 12 and
	 * installed 10 the badge is shown; with equal codes it is hidden. The list is redrawn either
	 * way.
	 */
	public void updateNewVersionBadge() {
		PackageInfo pi;
		try {
			pi = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			int installedVersionCode = pi.versionCode;
			final int netVersionCode = spu.getNewVersionCode();
			if (netVersionCode > installedVersionCode) {
				mLeftMenuAdapter.setShowNewVersion(true);
			} else {
				mLeftMenuAdapter.setShowNewVersion(false);
			}
			mLeftMenuAdapter.notifyDataSetChanged();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also refreshes the header with the current phone number before redrawing the list.
	 */
	public void setTrafficSettingsMenState(String stateText) {
		mLeftMenuAdapter.setHeaderTitle(application.getPhoneNumber());
		mLeftMenuAdapter.setStateText(stateText);
		mLeftMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host to the listener interface. A host that lacks it causes a
		// ClassCastException, so the fragment never attaches without it.
		try {
			mOnSwitchFragmentListener = (OnSwitchFragmentListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRightMenuItemSelectedListener");
		}
	}

	/**
	 * Written by checkVersion when a newer build exists and read by downloadClickListener when the
	 * user confirms.
	 */
	String apkDownUrl;

	@Override
	protected void updateUI(String str, int requestId, boolean isNetError) {
		// A network error shows the reply text and closes the dialog, whichever request failed.
		if (isNetError) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
			cancelProgressDialog();
		} else {
			// A version reply is parsed and then the dialog is closed. A download reply is only
			// logged.
			if (mGetVersionAction != null
					&& mGetVersionAction.getRequestCode() == requestId) {
				checkVersion(str);
				cancelProgressDialog();
			} else if (mDownloadAction != null
					&& mDownloadAction.getRequestCode() == requestId) {
				Log.v("", str);
			}
		}
	}

	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_one:
				MobclickAgent.onEvent(mContext, "v3_down_apk_cancle");
				dialog.dismiss();
				break;

			case R.id.button_tow:
				MobclickAgent.onEvent(mContext, "v3_down_apk_sure");
				dialog.dismiss();
				// Each confirm builds a new download action with the last stored URL and the
				// shared IO service.
				mDownloadAction = new ApkDownloadAction(getActivity(),
						ioAService, apkDownUrl);
				mDownloadAction.startDownload(null);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Acts only on a parsed result with code 0; otherwise nothing is shown beyond the dialog that
	 * updateUI closes. Example: server code 15 and installed code 14 stores 15, saves the URL,
	 * shows the update dialog and updates the badge. A server code equal to or below the installed
	 * one shows the already-latest toast.
	 */
	private void checkVersion(String json) {
		try {
			CheckVersionResult result = CheckVersionResult
					.getCheckVersionResult(json);
			if (result != null && result.getCode() == 0) {
				PackageInfo pi = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				int installedVersionCode = pi.versionCode;
				int netVersionCode = result.getVersionCode();
				if (netVersionCode > installedVersionCode) {
					spu.setNewVersionCode(netVersionCode);
					apkDownUrl = result.getDownUrl();
					String[] button = { "取消", "确定" };
					SpannableString content = getStyleByLlxxUIText(new String[] {
							result.getVersionName() + " ",
							result.getVersionContent() });
					dialog = WarningDialog
							.showWarningDialog(getActivity(), "更新提示:",
									content, button, downloadClickListener);
					// Runs after setNewVersionCode so the badge reads the newly stored code.
					updateNewVersionBadge();
				} else {
					Toast.makeText(getActivity(),
							R.string.check_version_last_version,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the two strings with a newline and styles each part. With a first part of length 4 and
	 * a second of length 10, indices 0–4 get the 16-size title font and colour, the newline at
	 * index 4 is left unstyled, and indices 5–15 get the 14-size body font and colour. textStr
	 * must hold at least two entries.
	 */
	private SpannableString getStyleByLlxxUIText(String[] textStr) {
		res = mContext.getResources();
		int oneColn = textStr[0].length();
		int twoColn = textStr[1].length();
		int textColorTitle = res.getColor(R.color.color_005E85);
		int textContentColor = res.getColor(R.color.tips_list_text_color);
		int fontValue = (int) res.getDimension(R.dimen.font_size_16);
		int fontValueTow = (int) res.getDimension(R.dimen.font_size_14);
		String content = textStr[0] + "\n" + textStr[1];
		SpannableString spanString = new SpannableString(content);
		spanString.setSpan(new AbsoluteSizeSpan(fontValue, false), 0, oneColn,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(textColorTitle), 0, oneColn,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(fontValueTow, false),
				oneColn + 1, oneColn + twoColn + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(textContentColor),
				oneColn + 1, oneColn + twoColn + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * The host activity must implement this. It replaces the content area with the given fragment
	 * and sets the title from a string resource id.
	 */
	public interface OnSwitchFragmentListener {
		void onSwitchFragment(BaseFragment baseFragment);

		void onInitTitle(int titleId);
	}
}
