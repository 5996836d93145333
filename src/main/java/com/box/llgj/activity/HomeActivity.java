/*
 * Runs the home screen fragment: it shows this month's usage for the mobile (gprs) or Wi-Fi
 * (ChinaNet) side, a water-level gauge, a colored suggestion banner and a six-item shortcut grid.
 * showData is the central refresh: it records the traffic type, starts server requests through
 * readData when a phone is stored, fills the text views, rebuilds the banner in updateSuggest and
 * redraws the gauge. Responses arrive in updateUI, which picks a branch by comparing the tag with
 * whichever pending request field is non-null, and clears that field once it is handled. Finding
 * the phone number tries a ctwap request, then the SIM number, then a server query; vliadPhone
 * stores the result and reads data. showFlag decides which network every refresh uses.
 */
package com.box.llgj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.view.ui.BaseFragment;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.action.FeedbackRequest;
import com.box.llgj.action.NetRequest;
import com.box.llgj.action.TrafficRequest;
import com.box.llgj.action.RequestHelper;
import com.box.llgj.activity.helper.ActionFactory;
import com.box.llgj.adapter.HomeGridAdapter;
import com.box.llgj.canvas.view.HomeSlideButton;
import com.box.llgj.canvas.view.WaterView;
import com.box.llgj.db.dao.impl.PushMessageDao;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.GridMainItem;
import com.box.llgj.entity.Push;
import com.box.llgj.entity.TrafficChecked;
import com.box.llgj.listener.HomeListener;
import com.box.llgj.observer.SmsContract;
import com.box.llgj.observer.SmsObserver;
import com.box.llgj.parser.ResponseParser;
import com.box.llgj.request.PhoneRequest;
import com.box.llgj.tools.ApnUtil;
import com.box.llgj.tools.DialogUtil;
import com.box.llgj.tools.MobileNetworkChecker;
import com.box.llgj.traffic.FlowFormatter;
import com.box.llgj.traffic.TrafficStats;
import com.box.llgj.util.MessageUtil;
import com.box.llgj.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragment{
	private static final String TAG = "HomeActivity";
	private Activity mActivity;
	/**
	 * Type last passed to showData; updateSuggest and the gauge click read it, and only 1 and 2
	 * count as having a package.
	 */
	private int trafficType;
	/**
	 * 本月已用流量
	 */
	private TextView monthUsedTv;
	/**
	 * 日均可用流量
	 */
	private TextView monthSurplusTv;
	/**
	 * 流量套餐
	 */
	private TextView trafficSetTv;
	private TextView todayUsedTv;
	/**
	 * 套餐剩余
	 */
	private TextView suggestionUseTv;
	/**
	 * 流量结算日
	 */
	private TextView trafficJsrTv;
	/**
	 * Set only by getPhoneByNet on the ctwap APN; updateUI treats its whole response body as the
	 * phone number.
	 */
	private NetRequest ctwapAction;
	/**
	 * 流量校正
	 */
	TrafficRequest lljzAction;
	/**
	 * Non-null while a verify-code request is pending; updateUI uses it both to route the reply
	 * and to decide whether an error toast closes the network dialog.
	 */
	private FeedbackRequest getCodeAction;
	/**
	 * Non-null once a server phone lookup has been started, either from getPhoneByNet or after a
	 * ctwap reply that is not a telecom number.
	 */
	private FeedbackRequest getPhoneAction;
	private TextView textSuggest;
	private RelativeLayout warn_rl;
	private WaterView home_animaction;
	private LinearLayout today_traffic_ll;
	private LinearLayout traffic_set_ll;
	private List<GridMainItem> gridList;
	/**
	 * Badge with the unread push message count, refreshed by showMsgSize on every showData.
	 */
	public TextView tipNum;
	private Dialog setPhoneDialog;
	private EditText dialoPhoneEt;
	
	private Dialog netDialog;
	/**
	 * Dialog shown while mobile data is being enabled; cancelNetProgressDialog is the only path
	 * that closes it and resets loadPhone.
	 */
	private ProgressDialog netdlg;
	private Dialog loadPhoneDialog;
	private View view;
	/**
	 * True shows gprs figures and false shows ChinaNet figures; it is reset to true on every
	 * onCreateView, so a recreated view always starts on the mobile side.
	 */
	private boolean showFlag = true;
	/**
	 * Registered only while no phone is stored and network enabling is in progress; it is
	 * unregistered once a phone lookup succeeds or the fragment is destroyed.
	 */
	private NetStateReceiver dataReceiver;
	private Resources resources;
	/**
	 * Stays null until a verify-code reply arrives, so onDestroy and smsHandler skip unregistering
	 * when no observer was ever set.
	 */
	private ContentResolver resolver = null;
	private ContentObserver mObserver;
	private MobileNetworkChecker netAdmin;
	/**
	 * True from the moment the network comes up until the phone lookup finishes; while set,
	 * updateSuggest shows the waiting text instead of the other states.
	 */
	private boolean loadPhone;
	/**
	 * 水球数值
	 */
	private int overPercentage;
	
	/**
	 * Set by onStop so that onResume refreshes only after the fragment was really stopped, not on
	 * the first resume after onCreateView; nothing shown ever resets it to false.
	 */
	private boolean isStop = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The grid list is built here, once per fragment, before any view exists, because
		// initGridView hands this same list to the adapter.
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		resources = mActivity.getResources();
		gridList = new ArrayList<GridMainItem>();
		addGridItems();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: iniLayout binds the text views and the gauge that showData writes to, and
		// initWater only attaches the gauge click handler.
		showFlag = true;
		view = inflater.inflate(R.layout.home, container, false);
		initGridView();
		iniLayout();
		showData("gprs", spu.getGprsTrafficType());
		initWater();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Repeats the current network's refresh so figures changed while the fragment was stopped
		// show up again.
		if(isStop){
			if (showFlag) {
				showData("gprs", spu.getGprsTrafficType());
			} else {
				showData("ChinaNet", spu.getWifiTrafficType());
			}
			isStop = true;
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		isStop = true;
	}
	
	@Override
	public void onDestroy() {
		// Receiver and SMS observer are registered against the activity and resolver, so both are
		// released here to avoid leaking this fragment.
		if (dataReceiver != null) {
			mActivity.unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
		if (resolver != null && mObserver != null) {
			resolver.unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}
	
	/**
	 * Runs only for a verified phone and at most once a minute. For example, a call at t=0 fires,
	 * a call at t=30s is skipped, and a call at t=61s fires again. Each run starts six requests
	 * with tags 0 to 5, and the field keeps only the tag 0 request.
	 */
	private void readData() {
		if(spu.isPhoneVerified(mActivity)){
			// 一分钟内不重复请求
			if(new Date().getTime() - lastReadTime > 60*1000){
				// The timestamp is taken before the requests start, so a run whose requests fail
				// still blocks another run for the next minute.
				lastReadTime = new Date().getTime();
				// Tag 0 query request; updateUI's correction branch matches it through this field.
				lljzAction = new TrafficRequest(mActivity, 2, 
						"http://203.0.113.10:8100/flow-service-assets-query/services/flow", mBaseHandler,
						0);
				lljzAction.execute(RequestHelper.buildQueryParams(mActivity));
				
				TrafficRequest request = new TrafficRequest(mActivity, 1,
						"khd_llgj_getTrafficMonth", mBaseHandler, 1);
				request.execute(null);
				
				// This local has the same name as the field, so the tag 2 upload request is never
				// stored and the field keeps pointing at the tag 0 request.
				TrafficRequest lljzAction = new TrafficRequest(mActivity, 2, 
						"http://203.0.113.10:8100/flow-service-assets-query/services/flow", mBaseHandler,
						2);
				 lljzAction.execute(RequestHelper.buildUploadParams(mActivity));
				 TrafficRequest trafficListRequest = new TrafficRequest(mActivity, 1,
						 "khd_llgj_getTrafficList", mBaseHandler, 
						 3);
				 trafficListRequest.execute(null);
				 TrafficRequest refuelRequest = new TrafficRequest(mActivity, 1,
						 "khd_llgj_getTrafficList", mBaseHandler, 
						 4);
				 refuelRequest.execute(null);
				 TrafficRequest downRequest = new TrafficRequest(mActivity, 1,
						 "khd_llgj_getTrafficList", mBaseHandler, 
						 5);
				 downRequest.execute(null);
			}
		}
	}
	
	private void iniLayout() {
		// One listener instance serves the settings button and the message icon; the slide switch
		// and the grid each get their own instance.
		HomeListener listener = new HomeListener(mActivity, this);
		textSuggest = (TextView) view.findViewById(R.id.text_suggest);
		monthUsedTv = (TextView) view.findViewById(R.id.month_used);
		monthSurplusTv = (TextView) view.findViewById(R.id.month_surplus);
		trafficSetTv = (TextView)view.findViewById(R.id.traffic_set);
		todayUsedTv = (TextView) view
				.findViewById(R.id.today_used);
		suggestionUseTv = (TextView) view
				.findViewById(R.id.suggestion_use);
		trafficJsrTv = (TextView) view
				.findViewById(R.id.traffic_jsr);
		
		today_traffic_ll = (LinearLayout) view.findViewById(R.id.today_traffic_ll);
		LayoutParams lp = today_traffic_ll.getLayoutParams();
		final float widthRatio = 0.3f;//宽度占屏幕比例
		final float heightRatio = 0.21f;//高度占屏幕比例
		// Sizes the today box from the screen size: on a 1080x1920 screen it becomes
		// round(1920*0.21)=403 high and round(1080*0.3)=324 wide.
		lp.height = Math.round(BitmapUtil.screenHeight*heightRatio);
		lp.width = Math.round(BitmapUtil.screenWidth*widthRatio);
		today_traffic_ll.setLayoutParams(lp);
		// 153 of 255 leaves the box background at 60 percent opacity.
		today_traffic_ll.getBackground().setAlpha(153);
		traffic_set_ll = (LinearLayout)view.findViewById(R.id.traffic_set_ll);
		HomeSlideButton slide = (HomeSlideButton) view.findViewById(R.id.silde);
		slide.setOnSwitchListener(new HomeListener(mActivity, this));
		ImageButton set = (ImageButton) view.findViewById(R.id.Btn_home_set);
		Bitmap set_bt = BitmapUtil.getBitmap(mActivity, R.drawable.iso04);
		set.setImageBitmap(set_bt);
		set.setOnClickListener(listener);
		home_animaction = (WaterView) view.findViewById(R.id.home_animaction);
		warn_rl = (RelativeLayout) view.findViewById(R.id.layout_suggest);
		tipNum = (TextView) view.findViewById(R.id.tip_num);
		FrameLayout msg_image = (FrameLayout) view.findViewById(R.id.msg_Image);
		msg_image.setOnClickListener(listener);
	}
	
	/**
	 * Counts push messages stored with state 0; the badge shows the count, and is hidden with its
	 * text reset to 0 when the list is null or empty.
	 */
	private void showMsgSize() {
		int size = 0;
		PushMessageDao dao = new PushMessageDao(mActivity);
		List<Push> list = dao.queryByState(0);
		if(list != null && list.size() > 0){
			size = list.size();
			tipNum.setText(size + "");
			tipNum.setVisibility(View.VISIBLE);
		}else {
			tipNum.setText("0");
			tipNum.setVisibility(View.GONE);
		}
	}
	
	private void updateSuggest() {
		// Clears the previous listener first, so a click action left over from an earlier state
		// never outlives its text.
		textSuggest.setOnClickListener(null);
		boolean flag = spu.hasPhone(mActivity);
		boolean netState = MessageUtil.isNetworkConnected(mActivity);
		// Branches are checked in order: no phone yet, never queried and online; then loading;
		// then phone but no data; then no phone; then normal warning display. For example, a fresh
		// install online with no number takes the first branch.
		if (!spu.isPhoneQueried() && !flag && netState) {
			textSuggest.setText("您的网络不给力，点击重新加载信息...");
			// The lookup starts right away, so every refresh in this state begins another phone
			// lookup even before the user taps.
			getPhoneByNet();
			warn_rl.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warm_2));
			textSuggest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelProgressDialog();
					dlg = new ProgressDialog(mActivity);
					dlg.setMessage(getResources().getString(
							R.string.dialog_load_prompt));
					dlg.setCancelable(true);
					dlg.show();
					getPhoneByNet();
				}
			});
		}else if(loadPhone && flag){
			textSuggest.setText("管家正在努力加载，请稍等...");
			warn_rl.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warm_2));
			
		}else if (flag && !spu.hasTrafficData()) {
			textSuggest.setText("管家正在努力加载，点击可手动获取...");
			warn_rl.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warm_2));
			textSuggest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    		flowCorrection();
					
				}
			});
		}else{
			if(!flag){
				warn_rl.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warm_1));
				// Offline with no phone: the tap turns mobile data on and waits for the receiver's
				// broadcast.
				if (!netState) {
					textSuggest.setText("您的手机未连接网络，点我快速连网");
					textSuggest.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mActivity,
									"home_setnet");
							loadNetProgressDialog();
						}
					});
				}else {
					textSuggest.setText("点我设置您的号码查看流量");
					textSuggest.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Checked at click time, because a phone may have been stored after
							// this banner was built.
							if(spu.hasPhone(mActivity)){
								if (showFlag) {
									showData("gprs", spu.getGprsTrafficType());
								} else {
									showData("ChinaNet", spu.getWifiTrafficType());
								}
							}else {
								setPhoneDialog();
							}
							
						}
					});
				}
			}else {
				int residue ;
				String flowStr;
				if (showFlag) {
					// Remaining percentage for the current side, which StringUtils turns into the
					// banner text and warning level.
					residue = TrafficStats.getOverPercentage(spu, "gprs", trafficType);
					flowStr = "2G/3G";
				} else {
					residue = TrafficStats.getOverPercentage(spu, "ChinaNet", trafficType);
					flowStr = "WIFI";
				}
				
				// Types other than 1 and 2 mean the user has no package on this side, so a fixed
				// warning text and the level 3 background are used.
				if (trafficType == 1 || trafficType == 2) {
					textSuggest.setText(StringUtils.getSuggestText(residue,trafficType));
					int value = StringUtils.getWarnLevel(residue, trafficType);
					// Level 1 maps to bg_warm_1, level 2 to bg_warm_2, and any other value to
					// bg_warm_3.
					if (value == 1) {
						warn_rl.setBackgroundDrawable(resources
								.getDrawable(R.drawable.bg_warm_1));
					} else if (value == 2) {
						warn_rl.setBackgroundDrawable(resources
								.getDrawable(R.drawable.bg_warm_2));
					} else {
						warn_rl.setBackgroundDrawable(resources
								.getDrawable(R.drawable.bg_warm_3));
					}
					
					//判断当前流量是否可以加油，可以时点击跳转到流量加油界面
					if(StringUtils.canRefuel(residue, trafficType)){
						// Installed only when canRefuel holds; otherwise the banner keeps the null
						// listener set at the top of this method.
						OnClickListener clickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();  
						        intent.setClass(mActivity, PackageRefuelActivity.class);  
						        startActivity(intent); 
							}
						};
						textSuggest.setOnClickListener(clickListener);
					}
				}else {
					textSuggest.setText("您没有"+flowStr+"套餐！");
					warn_rl.setBackgroundDrawable(resources
							.getDrawable(R.drawable.bg_warm_3));
				}
				
			}
		}
		
	}
	
	/**
	 * Starting at 0 makes the first readData always pass the one-minute check, since the current
	 * epoch milliseconds are far above 60000.
	 */
	private long lastReadTime = 0;
	
	
	/**
	 * 开启网络监听dialog
	 */
	public void netDialog() {
		// Once the device is online, the network prompt is skipped and the phone entry dialog
		// opens directly.
		String[] btnArray = { "我知道了", "马上开启"};
		if (!MessageUtil.isNetworkConnected(mActivity)) {
			int[] drawableId = {R.drawable.dialog_btn_white,R.drawable.dialog_btn_greens};
			int[] btnColor = {R.color.pkg_refuel_once,R.color.pkg_refuel_once};
			netDialog = DialogUtil.showDialog(mActivity, null, "开启网络，享受更多服务",
					btnArray, drawableId, btnColor, netClickListener);
		} else {
			setPhoneDialog();
		}
	}
	
	/**
	 * Shows a single-button retry dialog; its button runs a new phone lookup through
	 * loadPhoneClickListener.
	 */
	public void loadPhone() {
		String[] btnArray = { "再试一次"};
		loadPhoneDialog = DialogUtil.showDialog(mActivity, null, "您的网络不给力，管家无法更好的为主人服务", btnArray, loadPhoneClickListener);
	}
	/**
	 * 读取网络状态信息，数据对话框
	 */
	public void loadNetProgressDialog() {
		// Kept separate from dlg so that network enabling can be closed by
		// cancelNetProgressDialog, which also rebuilds the banner.
		netdlg = new ProgressDialog(mActivity);
		netdlg.setMessage("请稍候，正在开启网络...");
		netdlg.setCancelable(true);
		netdlg.show();
		new MobileNetworkChecker(mActivity).setNetworkEnabled(true);
		// The receiver only matters while the phone is unknown; an earlier instance is
		// unregistered first so two receivers never handle the same broadcast.
		if(!spu.hasPhone(mActivity)){
			if (dataReceiver != null) {
				mActivity.unregisterReceiver(dataReceiver);
			}
			dataReceiver = new NetStateReceiver();
			IntentFilter dataFilter = new IntentFilter();
			// A custom action rather than a system one; the sender is expected to put a boolean
			// isNet extra.
			dataFilter.addAction("com.box.home.receiver");
			mActivity.registerReceiver(dataReceiver, dataFilter);
		}
	}
	
	/**
	 * 读取接受自定义开发制定的广播，网络状态的变换信息
	 */
	private class NetStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false, so such a broadcast is ignored.
			boolean isNet = intent.getBooleanExtra("isNet", false);
			if (isNet) {
				// Setting loadPhone makes any updateSuggest run during the lookup show the waiting
				// text.
				loadPhone = true;
				if (netdlg != null && netdlg.isShowing()) {
					netdlg.setMessage(getResources().getString(R.string.dialog_load_prompt));
				}
				getPhoneByNet();
			}
			
		}
	}
	
	
	
	/**
	 * Builds a new dialog on every call, sized to 90 percent of the screen width, e.g.
	 * round(1080*0.9)=972 pixels.
	 */
	private void setPhoneDialog(){
		setPhoneDialog = new Dialog(mActivity, R.style.SelfDialog);
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View setPhoneView = inflater.inflate(R.layout.dialog_set_phone, null);
		int dialogWidth = Math.round(BitmapUtil.screenWidth*0.9f);
		setPhoneDialog.addContentView(setPhoneView, new LayoutParams(dialogWidth,LayoutParams.WRAP_CONTENT));
		Button dialogCancle = (Button)setPhoneView.findViewById(R.id.dialog_cancle);
		Button dialogSure = (Button)setPhoneView.findViewById(R.id.dialog_sure);
		dialoPhoneEt = (EditText)setPhoneView.findViewById(R.id.dialog_phone_edit);
		dialogCancle.setOnClickListener(setPhoneClickListener);
		dialogSure.setOnClickListener(setPhoneClickListener);
		setPhoneDialog.show();
	}
	
	private OnClickListener setPhoneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_cancle:
				MobclickAgent.onEvent(mActivity,
						"home_vliadphone_cancle");
				setPhoneDialog.dismiss();
				break;
			case R.id.dialog_sure:
				MobclickAgent.onEvent(mActivity,
						"home_vliadphone");
				// If a phone was stored while the dialog was open, the figures are refreshed and
				// no code is sent.
				if(spu.hasPhone(mActivity)){
					if (showFlag) {
						showData("gprs", spu.getGprsTrafficType());
					} else {
						showData("ChinaNet", spu.getWifiTrafficType());
					}
					setPhoneDialog.dismiss();
				}else{
					String phone = dialoPhoneEt.getText().toString();
					// Only a non-empty telecom number is accepted; the verify-code reply later
					// registers the SMS observer in updateUI, and the dialog stays open on
					// rejection.
					if(!TextUtils.isEmpty(phone) && MessageUtil.isTelecomNumber(phone)){
						getCodeAction = ActionFactory.sendVerifyCode(mActivity, phone, mBaseHandler);
						spu.saveInputPhone(mActivity, phone);
						setPhoneDialog.dismiss();
					}else {
						MessageUtil.showToast(mActivity, "请确保您是电信用户哟！");
					}
				}
				break;
				
				default:
					break;
			}

		}
	};
	
	/**
	 * 初始化底部gridView
	 */
	private void initGridView() {
		// 根据屏幕高度计算传给适配器的尺寸
		float center = (float) (BitmapUtil.screenHeight * 0.26f
				- this.getResources().getDimension(
						R.dimen.home_middle_gird_margin_top))
				/ 2.0f;

		GridView gridView = (GridView) view.findViewById(R.id.gridViewID);
		HomeGridAdapter adapter = new HomeGridAdapter(mActivity,
				gridList, gridView, center);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new HomeListener(mActivity,
				this));
	}

	/**
	 * The icon and name arrays are parallel and must stay the same length and order as the six
	 * items; each icon resource id also becomes the item id.
	 */
	private void addGridItems() {
		int[] iconArray = { R.drawable.ic_home_syxq, R.drawable.ic_home_syzn,
				R.drawable.ic_home_tcxx, R.drawable.ic_home_yyjg,R.drawable.ic_home_sjjs, R.drawable.ic_home_lljy };
		String[] nameArray = {"使用详情","剩余指南","我的套餐","流量排行","手机加速","流量加油"};
		GridMainItem[] itemArray = { new GridMainItem(), new GridMainItem(),
				new GridMainItem(), new GridMainItem(),new GridMainItem(),  new GridMainItem()};
		for (int i = 0; i <= itemArray.length - 1; i++) {
			itemArray[i].setId(iconArray[i]);
			itemArray[i].setName(nameArray[i]);
			gridList.add(itemArray[i]);
		}
	}
	
	/**
	 * Tapping the gauge replays it at the last stored percentage and level without recomputing
	 * them.
	 */
	private void initWater(){
		home_animaction.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				home_animaction.updateLevel(overPercentage, StringUtils.getWarnLevel(overPercentage, trafficType));
			}
		});
	}
	
	/**
	 * 初始化主界面Data
	 */
	private void showData(String apnName, int type) {
		// trafficType is stored first because updateSuggest and the gauge level read it during
		// this same call.
		trafficType = type;
		if(spu.hasPhone(mActivity)){
			readData();
		}
		setValueView(apnName, type);
		updateSuggest();
		// The percentage is kept in the field so that later gauge taps and swichBtn can replay it
		// without recomputing.
		overPercentage = TrafficStats.getOverPercentage(spu, apnName, type);
		home_animaction.updateLevel(overPercentage, StringUtils.getWarnLevel(overPercentage, type));
		showMsgSize();
	}

	/**
	 * 根据状态加载数据流量数据
	 * 
	 * @param apnName 流量还是wifi
	 */
	private void setValueView(String apnName, int type) {
		// Each FlowFormatter.format call returns a value and unit pair, read here as data[0] and
		// data[1].
		String[] data = FlowFormatter.format(type, 
						TrafficStats.getMonthUsed(spu,apnName,type),1,false,4);
		monthUsedTv.setText(getMonthText(data[0],data[1]));
		
		data = FlowFormatter.format(type, 
				TrafficStats.getDailyAvailable(spu, apnName, type)	,1,true,0);
		if(type == 2){
			// For type 2, a daily value above 24*60=1440 is shown as 24 hours per day.
			// Long.valueOf throws NumberFormatException on non-integer text, so this call needs an
			// integer string from the formatter.
			if(Long.valueOf(data[0]) > 24L*60){
				monthSurplusTv.setText(getMonthText("24",
						"小时/天"));
			}else {
				monthSurplusTv.setText(getMonthText(data[0],
						data[1] + "/天"));
			}
		}else {
			monthSurplusTv.setText(getMonthText(data[0],
					data[1] + "/天"));
		}
		
		data = FlowFormatter.format(type, 
				TrafficStats.getPackageTotal(spu,apnName,type),
						1,true,1);
		trafficSetTv.setText(getText("套餐流量", data[0],
				data[1]));
		
		data = FlowFormatter.format(type, 
				TrafficStats.getPackageUsed(spu,apnName, type),
						1,true,0);
		todayUsedTv.setText(getText("套餐已用", data[0],
				data[1]));
		
		data = FlowFormatter.format(type, TrafficStats.getPackageRemain(spu, apnName, type),1,true,1);
		suggestionUseTv.setText(getText("套餐剩余", data[0],
				data[1]));
		
		// The day count has no unit conversion and goes straight into the label layout with a day
		// suffix.
		trafficJsrTv.setText(getText("距月结算日", TrafficStats.getDaysToSettlement() + "",
				"天"));
	}

	/**
	 * 切换2G/3G与WIFI的流量显示
	 * 
	 * @param flag true为2G/3G，false为WIFI
	 */
	public void swichBtn(Boolean flag) {
		// Boolean is unboxed for this comparison, so a null argument throws NullPointerException.
		// Choosing the side already shown only replays the gauge.
		if(flag == showFlag){
			home_animaction.updateLevel(overPercentage, 
					StringUtils.getWarnLevel(overPercentage, trafficType));
		}else {
			Animation amToday = AnimationUtils.loadAnimation(mActivity,R.anim.back_scale);
			amToday.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The switch happens only when the scale animation ends, so the figures change
					// after the box has animated out.
					if (flag) {
						showFlag = true;
						showData("gprs", spu.getGprsTrafficType());
					} else {
						showFlag = false;
						showData("ChinaNet", spu.getWifiTrafficType());
					}
				}
			});
			today_traffic_ll.startAnimation(amToday);
			Animation amTodays = AnimationUtils.loadAnimation(mActivity, R.anim.back_horizontal_scale);
			traffic_set_ll.startAnimation(amTodays);
		}
	}

	
	/**
	 * A manual correction that bypasses readData's one-minute limit. It shows the loading dialog
	 * and marks islljz, so that an error toasts and clears the request in updateUI.
	 */
	public void flowCorrection(){
		cancelProgressDialog();
		dlg = new ProgressDialog(mActivity);
		dlg.setMessage(getResources().getString(
				R.string.dialog_load_prompt));
		dlg.setCancelable(true);
		dlg.show();
		lljzAction = new TrafficRequest(mActivity, 2, 
				"http://203.0.113.10:8100/flow-service-assets-query/services/flow", mBaseHandler,
				0);
		lljzAction.execute(RequestHelper.buildQueryParams(mActivity));
		islljz = true;
	}
	
	private boolean islljz = false;
	
	/**
	 * Receives the message from SmsObserver once the code SMS is seen; it marks SMS verification,
	 * stops watching SMS and reads data.
	 */
	private Handler smsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			spu.setSmsVerified(Boolean.valueOf(true));
			if(resolver != null){
				resolver.unregisterContentObserver(mObserver);
			}
			readData();
		}
	};

	@Override
	protected void updateUI(String json, int tag, boolean isException) {
		try {
			// Before the phone has been queried, any error only shows a toast, and pending request
			// fields are left as they are.
			if(isException && !spu.isPhoneQueried()){
				MessageUtil.showToast(mActivity, json);
				return;
			}
			// && binds tighter than ||, so this reads getCodeAction != null || (lljzAction != null
			// && islljz); readData's own corrections do not set islljz.
			if(isException && (getCodeAction != null || lljzAction != null && islljz)){
				MessageUtil.showToast(mActivity, json);
				getCodeAction = null;
				if(islljz){
					lljzAction = null;
					islljz = false;
				}
				cancelNetProgressDialog();
				return;
			}
			if(getCodeAction != null && getCodeAction.getTag() == tag && !isException){
				Data data = Data.jsonToObject(json);
				JSONArray array = data.getResultSet();
				// Only the first result row is read, and its content field is stored as the SMS
				// text the observer is given.
				JSONObject obj = array.getJSONObject(0);
				String msInfo = obj.getString("content");
				spu.setSmsContent(msInfo);
				boolean messageRead = spu.isMessageReceiverRead();
				resolver = mActivity.getContentResolver();
				// The previous observer is removed first, so only one observer reacts to incoming
				// SMS.
				if (mObserver != null) {
					resolver.unregisterContentObserver(mObserver);
				}
				mObserver = new SmsObserver(resolver, smsHandler,
						messageRead);
				// The true flag also notifies changes under descendant URIs of the SMS content
				// URI.
				resolver.registerContentObserver(SmsContract.CONTENT_URI, true, mObserver);
				MessageUtil.showToast(mActivity, R.string.login_send_code);
				getCodeAction = null;
			}else if(lljzAction != null && lljzAction.getTag() == tag && !isException){
				TrafficChecked trafficChecked = TrafficChecked.jsonToObject(json);
				spu.saveTrafficChecked(trafficChecked);
				if (showFlag) {
					showData("gprs", spu.getGprsTrafficType());
				} else {
					showData("ChinaNet", spu.getWifiTrafficType());
				}
				// 记录上次更新时间
				spu.setLastUpdateTime(Long.valueOf(new Date().getTime()));
				lljzAction = null;
				islljz = false;
				cancelNetProgressDialog();
			}else if (getPhoneAction != null
					&& getPhoneAction.getTag() == tag && !isException) {
				// isCanInitData already redraws when traffic data exists, and in that case the
				// phone reply is ignored.
				if (!isCanInitData()) {
					Data data = Data.jsonToObject(json);
					JSONArray array = data.getResultSet();
					// A usable reply needs at least one row and code 0; anything else shows the
					// no-network toast and closes the network dialog.
					if (array != null && array.length() != 0
							&& data.getCode() == 0) {
						spu.setPhoneQueried(true);
						JSONObject obj = (JSONObject) array.get(0);
						// A missing RESULT becomes an empty string, which fails the telecom check
						// and falls through to a plain redraw.
						String vliadPhone = obj.optString("RESULT", "");
						if(MessageUtil.isTelecomNumber(vliadPhone)){
							vliadPhone(vliadPhone);
						}else {
							showData("gprs", spu.getGprsTrafficType());
							cancelNetProgressDialog();
						}
						if (dataReceiver != null) {
							mActivity.unregisterReceiver(dataReceiver);
							dataReceiver = null;
						}
					} else {
						MessageUtil.showToast(mActivity, mActivity.getResources().getString(R.string.no_net_to_set));
						cancelNetProgressDialog();
					}
				}
			}else if (ctwapAction != null && ctwapAction.getTag() == tag && !isException) {
				if (!isCanInitData()) {
					String number = json;
					if(MessageUtil.isTelecomNumber(number)){
						vliadPhone(number);
						cancelNetProgressDialog();
						if (dataReceiver != null) {
							mActivity.unregisterReceiver(dataReceiver);
							dataReceiver = null;
						}
					}else {
						getPhoneAction = ActionFactory.queryPhoneNumber(
								mActivity, mBaseHandler);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed reply toasts when the phone is still unqueried or a code request is
			// pending, and always closes the network dialog.
			Logger.error(TAG, e.getMessage(), e);
			if(!spu.isPhoneQueried()){
				MessageUtil.showToast(mActivity, mActivity.getResources().getString(R.string.no_net_to_set));
			}
			if(getCodeAction != null){
				MessageUtil.showToast(mActivity, mActivity.getResources().getString(R.string.no_net_to_set));
				getCodeAction = null;
			}
			cancelNetProgressDialog();
		} finally{
			// Runs for every reply, early returns included, so the loading dialog opened by
			// flowCorrection or a retry is always closed.
			cancelProgressDialog();
		}
	}

	/**
	 * 对textview添加不同的字符样式，用来展示流量
	 */
	private SpannableString getText(String text1, String text2, String text3) {
		// Builds label, value and unit on three lines. For example, 套餐流量, 1.5 and GB give an 11
		// character string: label at 0 to 4, value at 5 to 8, unit at 9 to 11, each newline
		// skipped by the +1 and +2 offsets.
		int text1Len = text1.length();
		int text2Len = text2.length();
		int text3Len = text3.length();
		String str = text1 + "\n" + text2 + "\n" + text3;
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new AbsoluteSizeSpan(12,true), 0, text1Len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(resources
						.getColor(R.color.home_textview_M_color)),0, text1Len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		float size = 1.0f;
		// A value longer than six characters is drawn at 90 percent size so it fits the box.
		if(text2Len > 6){
			size = 0.9f;
		}
		ss.setSpan(new RelativeSizeSpan(size), text1Len + 1, text1Len + text2Len + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(resources
				.getColor(R.color.home_textview_color)), text1Len + 1,
				 text1Len + text2Len + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(12, true), text1Len + text2Len + 2,
				text1Len + text2Len + text3Len + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(resources
				.getColor(R.color.home_textview_M_color)), text1Len + text2Len
				+ 2, text1Len + text2Len + text3Len + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * 对textview添加不同的字符样式，用来展示流量
	 */
	private SpannableString getMonthText(String text1, String text2) {
		// Value and unit sit on one line. Values of six or more characters shrink to 0.8 with an
		// 8sp unit, 4 to 5 characters to 0.9 with a 10sp unit, otherwise 1.0 with a 12sp unit. For
		// example, 1024.5 gets 0.8 and 8sp.
		int text1Len = text1.length();
		int text2Len = text2.length();
		String str = text1 + text2;
		SpannableString ss = new SpannableString(str);
		ss.setSpan(
				new ForegroundColorSpan(resources
						.getColor(R.color.home_textview_color)), 0, text1Len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		float size = 1.0f;
		if(text1Len >= 6){
			size = 0.8f;
		}else if(text1Len > 3 && text1Len < 6){
			size = 0.9f;
		}
		ss.setSpan(new RelativeSizeSpan(size), 0, text1Len,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(resources
						.getColor(R.color.home_textview_M_color)), text1Len,
				 text1Len + text2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int textSize = 12;
		if(text1Len >= 6){
			textSize = 8;
		}else if(text1Len > 3 && text1Len < 6){
			textSize = 10;
		}
		ss.setSpan(new AbsoluteSizeSpan(textSize,true), text1Len,
				text1Len+text2Len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return ss;
	}
	
	/**
	 * 开启网络对话框的按钮事件
	 */
	private OnClickListener netClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only btn_two turns the network on; btn_one and btn_three just close the dialog.
			switch (v.getId()) {
			case R.id.btn_one:
				netDialog.dismiss();
				break;
			case R.id.btn_two:
				loadNetProgressDialog();
				netDialog.dismiss();
				break;
			case R.id.btn_three:
				netDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * 重新获取手机号码对话框的按钮事件
	 */
	private OnClickListener loadPhoneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only btn_one is handled; it closes the retry dialog, shows the loading dialog and
			// starts a new lookup.
			switch (v.getId()) {
			case R.id.btn_one:
				loadPhoneDialog.dismiss();
				dlg = new ProgressDialog(mActivity);
				dlg.setMessage(getResources().getString(
						R.string.dialog_load_prompt));
				dlg.setCancelable(true);
				dlg.show();
				getPhoneByNet();
				break;
			}
		}
	};
	
	
	
	/**
	 * 获取手机号码：ctwap网络下通过wap请求获取，否则读取卡内号码或请求服务器
	 */
	private void getPhoneByNet() {
		// On the ctwap APN the number comes from a network request; otherwise the SIM number is
		// used when it is a telecom number, and the server is asked when it is not.
		String netType = ApnUtil.getApnName(mActivity);
		if (netType.equals("ctwap")) {
			ctwapAction = new NetRequest(mActivity, mBaseHandler);
			ResponseParser parser = new ResponseParser();
			PhoneRequest request = new PhoneRequest(mActivity, parser);
			ctwapAction.execute(request);
		} else {
			String number = MessageUtil.getSimPhoneNumber(mActivity);
			if(!MessageUtil.isTelecomNumber(number)){
				getPhoneAction = ActionFactory.queryPhoneNumber(
						mActivity, mBaseHandler);
			}else {
				vliadPhone(number);
			}
		}
	}
	
	
	/**
	 * 取消网络加载对话框
	 */
	private void cancelNetProgressDialog() {
		// Resetting loadPhone and rebuilding the banner happen only when a network dialog exists,
		// so calls without one change nothing.
		if (netdlg != null) {
			if (netdlg.isShowing()) {
				netdlg.cancel();
			}
			netdlg = null;
			loadPhone = false;
			updateSuggest();
		}
	}
	
	
	/**
	 * 验证电信手机号码
	 * 
	 * @param phone 手机号码
	 */
	private void vliadPhone(String phone){
		// The number is stored before readData, and readData still needs verification and the
		// one-minute gap before it sends anything.
		spu.savePhone(mActivity,phone);
		loadPhone = false;
		readData();
	}
	
	/**
	 * 判断用户是否可以加载数据
	 * 
	 * @return true 成功，false失败
	 */
	private boolean isCanInitData(){
		// If traffic data already exists, the current side is redrawn as a side effect and true
		// tells the caller to skip the phone reply.
		boolean flag = spu.hasTrafficData();
		if(flag){
			if (showFlag) {
				showData("gprs", spu.getGprsTrafficType());
			} else {
				showData("ChinaNet", spu.getWifiTrafficType());
			}
			loadPhone = false;
			// showData may already have called readData, and the one-minute limit makes this
			// second call a no-op within that window.
			readData();
		}
		return flag;
	}
}
