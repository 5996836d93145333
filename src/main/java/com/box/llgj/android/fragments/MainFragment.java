/*
 * Drives the home screen that shows a subscriber's monthly data or minutes allowance as a ring,
 * figures and a prompt line, switches between all-day and night allowances, sets a phone number
 * through an SMS-code dialog, and opens ordering screens. Requests go out through action objects
 * that report back on mBaseHandler, and updateUI matches the returned actionId against each stored
 * action's request code to decide which state to change. The application's user flow, the
 * percentage and waterType fields and the spu settings are shared by the update methods. Refreshes
 * therefore run updateLlxxUI, then updateTotalRoundUI, then updateFlowPromptUI, because the prompt
 * reuses the percentage computed by the ring step. Views must be injected in onCreateView before
 * any listener or update touches them.
 */
package com.box.llgj.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.ApnUtil;
import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.util.Logger;
import com.box.util.MobileDataController;
import com.box.util.NetworkUtils;
import com.box.util.StringUtils;
import com.box.util.ViewUtil;
import com.box.external.download.TextResponse;
import com.box.llgj.R;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.activity.DoingAreaActivity;
import com.box.llgj.android.activity.FlowClubActivity;
import com.box.llgj.android.activity.MobileAccelerationActivity;
import com.box.llgj.android.activity.NoticeCenterActivity;
import com.box.llgj.android.activity.OrderConfirmActivity;
import com.box.llgj.android.activity.PackageInfoActivty;
import com.box.llgj.android.activity.PackageRefuelActivity;
import com.box.llgj.android.activity.ServiceAgreementActivity;
import com.box.llgj.android.activity.TrafficUsedDetailActivity;
import com.box.llgj.android.adapter.HotGridAdapter;
import com.box.llgj.android.adapter.UserFlowDetailAdapter;
import com.box.llgj.android.cache.PageInfoCache;
import com.box.llgj.android.entity.NewTrafficType;
import com.box.llgj.android.entity.NewTrafficePageInfo;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.entity.UserFlowDetail;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.JsonUtil;
import com.box.llgj.android.helper.SpanFormatter;
import com.box.llgj.android.helper.TrafficUtils;
import com.box.llgj.android.listener.FlowPromptClickListener;
import com.box.llgj.android.sms.SmsColumns;
import com.box.llgj.android.sms.SmsInfo;
import com.box.llgj.android.sms.SmsObserver;
import com.box.llgj.android.task.NetworkProbeTask;
import com.box.llgj.android.traffic.FlowCalculator;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.box.llgj.android.util.ToastUtil;
import com.box.llgj.android.view.SlideSwitchButton;
import com.box.llgj.android.view.WaterView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.MarginsInject;
import com.lidroid.xutils.view.annotation.PaddingInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener whose onClick opens the notice centre, as the
 * FlowPromptClickListener callback target so the prompt line can call networking,
 * alertSetPhoneDialog, jumpFlowRefueling and requestData, and as the mobile/Wifi switch listener
 * through OnChanged.
 */
public class MainFragment extends BaseFragment implements
		OnClickListener, FlowPromptClickListener.Callback, SlideSwitchButton.OnChangedListener {

	/**
	 * 手势面板高度
	 */
	public static final int DRAWER_HEIGHT = 404;

	/**
	 * Set in onCreate and used by nearly every method here for contexts, intents and receivers, so
	 * none of them may run before onCreate.
	 */
	private Activity mActivity;

	private static final String TAG = MainFragment.class.getName();// 日志

	//月总流量
	@ViewInject(height=555,id=R.id.rl_total)
	private RelativeLayout rl_total;

	@MarginsInject(left=45,top=20)
	@ViewInject(id=R.id.flow_prompt,height=50)
	private TextView flowPromptTv;// 月总流量——文字提示

	@MarginsInject(left=34,right=50)
	@ViewInject(id=R.id.total_round)
	private WaterView totalRoundView;// 月总流量——圆环进度条

	@ViewInject(id = R.id.yyll_tv)
	private TextView yyll_tv; // 已用流量

	@ViewInject(id = R.id.txt_yyll)
	private TextView txt_yyll;// 已用流量——静态文字

	@ViewInject(id = R.id.syll_tv)
	private TextView syll_tv;// 剩余流量——流量值

	@ViewInject(id = R.id.txt_syll)
	private TextView txt_syll;// 剩余流量——静态文字

	@MarginsInject(bottom=0,left=0,right=0)
	@PaddingInject(bottom=0,left=34,right=34,top=15)
	@ViewInject(id=R.id.hot_gv,height=402)
	private GridView hotGv;// 热点区域——栅格列表

	@MarginsInject(bottom=0,left=31,right=0,top=0)
	@ViewInject(id =R.id.jryy_tv)
	private TextView jryyTv;// 今日已用流量

	@MarginsInject(bottom=0,left=31,right=0,top=22)
	@ViewInject(id =R.id.txt_jryy)
	private TextView txtJryy; // 流量静态文字

	@ViewInject(id = R.id.ll_normal_flow)//正常流量
	private LinearLayout ll_normal_flow;
	@ViewInject(id = R.id.ll_4g_flow)//4G流量
	private LinearLayout ll_4g_flow;//4g流量
	@ViewInject(id = R.id.rl_has_flow)//流量大于0时显示
	private RelativeLayout rl_has_flow;
	@ViewInject(id = R.id.rl_no_flow)//流量是0时显示
	private RelativeLayout rl_no_flow;
	@MarginsInject(bottom=62,top=50)
	@ViewInject(id = R.id.no_flow_tv)
	private TextView no_flow_tv;//暂时没有流量了这句话

	@MarginsInject(bottom=25)
	@ViewInject(id = R.id.order_flow_now_tv)
	private TextView order_flow_now_tv;//立即订购提示

	@MarginsInject(bottom=30)
	@PaddingInject(bottom=22,left=53,right=53,top=22)
	@ViewInject(id = R.id.tv_order_4g)
	private TextView tv_order_4g;//4G订购情况， 查看详情

	@MarginsInject(bottom=30)
	@PaddingInject(bottom=22,left=53,right=53,top=22)
	@ViewInject(id = R.id.bt_order_one)
	private Button bt_order_one;//第一个流量包订购按钮

	@PaddingInject(bottom=22,left=53,right=53,top=22)
	@ViewInject(id = R.id.bt_order_two)
	private Button bt_order_two;//第二个流量包订购按钮

	@PaddingInject(bottom=22,left=53,right=53,top=22)
	@ViewInject(id = R.id.tv_order_type)
	private TextView tv_order_type;//订购情况， 查看详情

	@MarginsInject(bottom=0,left=31,right=54,top=0)
	@ViewInject(id = R.id.fgx_v)
	private View fgxV;// 分割线

	@ViewInject(id = R.id.tv_type_M_Fen1)
	private TextView tvMFen1;//流量值右边的文字

	@ViewInject(id = R.id.jyjsr_tv)
	private TextView jyjsr_tv;// 距月结算日

	@MarginsInject(bottom=0,left=31,right=0,top=0)
	@ViewInject(id = R.id.jyyl_tv)
	private TextView jyylTv;//剩余流量日均值

	@MarginsInject(bottom=0,left=31,right=0,top=22)
	@ViewInject(id = R.id.txt_jyyl)
	private TextView txtJyyl;

	@ViewInject(id = R.id.tv_type_M_Fen2)
	private TextView tvMFen2;//剩余流量单位

	private boolean loadPhone; // 是否正在加载手机号
	private boolean loadFlow; // 是否正在加载流量

	private Animation animation; // 动画效果
	private DisplayMetrics dm; // 屏幕尺寸
	/**
	 * Milliseconds since the epoch of the last flow-list fetch. netRequestData and
	 * netRequestFlowInfoData only send when more than 60000 ms have passed. Only
	 * netRequestFlowInfoData writes it, and updateUI resets it to 0 after a successful flow load
	 * so the follow-up queries always go out.
	 */
	private long lastFlowRequestTime = 0L;// 上次请求流量信息的时间
	// 流量包数据请求
	private SignedPostAction trafficTitleAction,trafficListAction;
	private SignedPostAction getCodeAction;// 获取验证码请求
	private TrafficQueryAction getPhoneAction;
	private TrafficQueryAction flowInfoAction;
	private ResultForwardAction ctwapAction;

	private UserFlow userFlow;
	private UserFlowDetailAdapter homeFlowsAdapter;// 流量分类列表适配器

	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(id = R.id.line_view)
	private View line_view;

	@ViewInject(id = R.id.ll_type)
	private LinearLayout ll_type;

	@PaddingInject(bottom=10)
	@ViewInject(id = R.id.tv_all_time)
	private TextView tv_all_time;
	@PaddingInject(bottom=10)
	@ViewInject(id = R.id.tv_night)
	private TextView tv_night;
	/**
	 * isAllTimeTv and isNightTv are kept opposite. Each tab handler acts only when switching away
	 * from the current tab, so tapping the selected tab again does nothing. The order buttons read
	 * isAllTimeTv to choose which package description to match.
	 */
	private boolean isAllTimeTv = true;
	private boolean isNightTv = false;
	private Button btnCode;// 获取验证码按钮
	private String mobile;
	private EditText dialoPhoneEt;// 设置手机号码
	private EditText dialogEditCode;// 手机验证码
	private CheckBox checkBox;// 同意协议
	private Dialog setPhoneDialog;// 设置手机号码弹窗
	private DataUpdateReceiver dataReceiver;// 网络开启后的广播接收器
	private ContentResolver resolver;
	private ContentObserver mObserver;// 验证码短信监听
	private List<NewTrafficType> ntttList = new ArrayList<NewTrafficType>();
	private List<NewTrafficePageInfo> ntitList = new ArrayList<NewTrafficePageInfo>();
	private Bitmap downImage;
	private Bitmap unDownImage;
	private Resources res;
	int lineSpacingScal = 0;
	int lineSpacing = 0;
	/**
	 * Set when a request shows the progress mask. updateUI clears it on the next reply and toasts
	 * that reply's error text only this once.
	 */
	private boolean isShowMask;//是否显示加载遮罩
	/**
	 * Remaining allowance as a whole percent from 0 to 100. updateTotalRoundUI writes it;
	 * updateFlowPromptUI and the ring click read it. It is forced to 0 when no traffic check is
	 * recorded.
	 */
	private int percentage = 0;// 剩余流量百分比
	/**
	 * Ring style passed with percentage to totalRoundView.setLevel. updateFlowPromptUI derives it
	 * from TrafficUtils.getUsageLevel(percentage) and forces it to 2 when no traffic check is
	 * recorded.
	 */
	private int waterType = 0;// 圆环样式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and resources are captured here because computeLineSpacing reads res during
		// onCreateView, which the fragment lifecycle runs after onCreate.
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		res = mActivity.getResources();
	}

	/**
	 * 流量开关状态：true 为手机流量，false 为Wifi
	 */
	private boolean checkState = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The order matters. Line spacing needs only resources. initViews injects the annotated
		// fields that initViewsListener and initViewData then use. netRequestData runs last so
		// replies find the views already in place.
		View mView = inflater.inflate(R.layout.fragment_layout_main, container, false);
		MobclickAgent.onEvent(mActivity, "v3_sy_jm");
		computeLineSpacing();
		initViews(mView);
		initViewsListener();
		initViewData();
		netRequestData();
		return mView;
	}

	/**
	 * 初始化视图
	 *
	 * @param mView
	 *            主视图
	 */
	private void initViews(View mView) {
		// Fills every @ViewInject field from mView and applies the annotated heights, margins and
		// paddings. All view fields are null until this call.
		ViewUtils.inject(this,mView);
		downImage = BitmapUtil.decodeBitmap(mActivity, R.drawable.sy_xl);
		unDownImage = BitmapUtil.decodeBitmap(mActivity, R.drawable.sy_xl2);
		Date date = new Date();
		/*
		6点到18点之间为白天样式，其余时间为夜间样式
		 */
		if ( date.getHours() >= 6 && date.getHours() < 18){
			rl_total.setBackgroundResource(R.drawable.main_fragment_bg);
			ll_type.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
			tv_order_4g.setBackgroundResource(R.drawable.shape_button);
			tv_order_type.setBackgroundResource(R.drawable.shape_button);
			bt_order_one.setBackgroundResource(R.drawable.shape_button);
			bt_order_two.setBackgroundResource(R.drawable.shape_button);
		} else{
			rl_total.setBackgroundResource(R.drawable.main_fragment_bg_night);
			ll_type.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
			bt_order_one.setBackgroundResource(R.drawable.shape_button_night);
			bt_order_two.setBackgroundResource(R.drawable.shape_button_night);
			tv_order_4g.setBackgroundResource(R.drawable.shape_button_night);
			tv_order_type.setBackgroundResource(R.drawable.shape_button_night);
		}


		// 初始化屏幕宽高
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 设置游标宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The underline indicator is 5 px high and half the screen wide, one half per tab. On a
		// 1080 px wide screen it is 540 px, and the night tab slides it by 540 px.
		params.height = 5;
		params.width = dm.widthPixels / 2;
		line_view.setLayoutParams(params);

		tv_night.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts only while the all-day tab is current. fillAfter keeps the indicator at its
				// end offset after the 500 ms animation; without it the indicator would snap back
				// under the all-day tab. updateTotalRoundUI(2) takes the night branch, since any
				// non-zero type is night. It also refreshes the userFlow field that the unit check
				// below reads.
				if (isAllTimeTv) {
					animation = new TranslateAnimation(0, dm.widthPixels / 2, 0,
							0);
					line_view.setAnimation(animation);
					animation.setDuration(500);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					line_view.startAnimation(animation);
					tv_night.setTextColor(getResources().getColor(R.color.color_FFFFFF));
					tv_all_time.setTextColor(getResources().getColor(R.color.color_ADD8Ed));
					isAllTimeTv = false;
					isNightTv = true;
					updateLlxxUI(0, 2);
					updateTotalRoundUI(2);
					updateFlowPromptUI(1);
					bt_order_one.setText(R.string.night_flow_1G);
					bt_order_two.setText(R.string.night_flow_3G);
					tv_order_4g.setText(R.string.order_4g_flow_night);
					tv_order_type.setText(R.string.order_type_night);
					// A unit3g containing 分 marks a minutes-based plan. Those users get fixed
					// texts saying night packages cannot be ordered, in place of the resource
					// strings.
					if (userFlow.unit3g.contains("分")) {
						order_flow_now_tv.setText("无法订购夜间流量包");
						no_flow_tv.setText("您是时长版用户");
					} else {
						no_flow_tv.setText(R.string.no_night_flow);
						order_flow_now_tv.setText(R.string.order_flow_now);
					}

				}
			}
		});
		tv_all_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the night tab handler: slides the indicator from half width back to 0
				// and restores the all-day labels. no_flow_tv is set before the unit check and
				// then overwritten in both branches.
				if (isNightTv) {
					animation = new TranslateAnimation(dm.widthPixels / 2, 0,
							0, 0);
					line_view.setAnimation(animation);
					animation.setDuration(500);
					animation.setFillEnabled(true);
					animation.setFillAfter(true);
					line_view.startAnimation(animation);
					tv_all_time.setTextColor(getResources().getColor(R.color.color_FFFFFF));
					tv_night.setTextColor(getResources().getColor(R.color.color_ADD8Ed));
					isAllTimeTv = true;
					isNightTv = false;
					updateLlxxUI(0, 0);
					updateTotalRoundUI(0);
					updateFlowPromptUI(1);
					no_flow_tv.setText(R.string.no_all_time_flow);
					bt_order_one.setText(R.string.all_time_100MB);
					bt_order_two.setText(R.string.all_time_300MB);
					tv_order_4g.setText(R.string.order_4g_flow);
					tv_order_type.setText(R.string.order_type);
					if (userFlow.unit3g.contains("分")) {
						order_flow_now_tv.setText("无法订购流量包");
						no_flow_tv.setText("您是时长版用户");
					} else {
						no_flow_tv.setText(R.string.no_all_time_flow);
						order_flow_now_tv.setText(R.string.order_flow_now);
					}

				}
			}
		});
		// 初始化hot区域栅格显示
		HotGridAdapter hgAdapter = new HotGridAdapter(mActivity, initHotValue());
		// The six grid entries come from initHotValue in a fixed order. hotGv's item listener maps
		// positions 0–5 to activities, so both lists must stay aligned.
		hotGv.setAdapter(hgAdapter);
	}

	/**
	 * 初始化显示页面信息
	 */
	private void initViewData() {
		// Paints figures from the application's cached user flow before any network reply arrives.
		// When both cached traffic title JSON and list JSON exist, they are parsed into ntttList
		// and ntitList, which the order buttons search. Otherwise the progress dialog is shown and
		// the two plain requests are built with mBaseHandler as callback.
		updateTotalRoundUI(0);// 初始化左上角圆环进度
		updateFlowPromptUI(1);// 初始化流量提示
		updatePanelContentUI(application.getUserFlow());// 初始化手势面板内容
		updateLlxxUI(0, 0);// 更新流量信息
		JSONObject ntttJson = cacheDataUtil.getTrafficTitle(mActivity);
		JSONObject pageInfoJson = cacheDataUtil.getTrafficList(mActivity);
		if (ntttJson != null && pageInfoJson != null) {
			ntttList = getNewTrafficTypeList(ntttJson);
			ntitList = getNewTrafficPageinfoList(pageInfoJson);
		} else {
			showProgressDialog();
			trafficTitleAction = ApiRequests.buildPlainRequest(mActivity,
					"khd_app_getllb_scope", mBaseHandler);
			trafficListAction = ApiRequests.buildPlainRequest(mActivity,
					"khd_app_getllb", mBaseHandler);
		}
	}

	/**
	 * 把后台获取的流量加油包分类数据封装到List中
	 *
	 * @param json 后台获取的数据
	 * @return 加油包分类数据
	 */
	public List<NewTrafficType> getNewTrafficTypeList(JSONObject json) {
		// Maps each object of the resultSet array to a NewTrafficType. If ID, SORT, DESCRIPTION,
		// PID or TITLE is missing, getString throws JSONException and only that entry is skipped,
		// so the list may be shorter than the array. An empty array gives an empty list.
		List<NewTrafficType> list = new ArrayList<NewTrafficType>();
		JSONArray arr = JsonUtil.getArray(json, "resultSet");

		for (int i = 0; i < arr.length(); i++) {
			JSONObject jsonTmp = JsonUtil.getObject(arr, i);
			NewTrafficType trafficType = new NewTrafficType();
			try {
				trafficType.setId(jsonTmp.getString("ID"));
				trafficType.setSort(Integer.parseInt(jsonTmp.getString("SORT")));
				trafficType.setDescription(jsonTmp.getString("DESCRIPTION"));
				trafficType.setPid(jsonTmp.getString("PID"));
				trafficType.setTitle(jsonTmp.getString("TITLE"));
				list.add(trafficType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 把后台获取的流量加油包数据封装到List中
	 *
	 * @param json 后台获取的数据
	 */
	public List<NewTrafficePageInfo> getNewTrafficPageinfoList(JSONObject json) {
		// Same per-entry skipping as getNewTrafficTypeList: each of the twelve V_ fields is
		// required. V_ORDERLIMIT is copied only when present, so an entry without it is still
		// kept, with that setter simply not called.
		List<NewTrafficePageInfo> list = new ArrayList<NewTrafficePageInfo>();
		JSONArray arr = JsonUtil.getArray(json, "resultSet");

		for (int i = 0; i < arr.length(); i++) {
			JSONObject jsonTmp = JsonUtil.getObject(arr, i);
			NewTrafficePageInfo npi = new NewTrafficePageInfo();
			try {
				npi.setV_CODE(jsonTmp.getString("V_CODE"));
				npi.setV_COST(jsonTmp.getString("V_COST"));
				npi.setV_DESC(jsonTmp.getString("V_DESC"));
				npi.setV_ISNEW(jsonTmp.getString("V_ISNEW"));
				npi.setV_MARKETMODE(jsonTmp.getString("V_MARKETMODE"));
				npi.setV_ORDERCOUNT(jsonTmp.getString("V_ORDERCOUNT"));
				npi.setV_SCOPE(jsonTmp.getString("V_SCOPE"));
				npi.setV_SCOPEID(jsonTmp.getString("V_SCOPEID"));
				npi.setV_SIZE(jsonTmp.getString("V_SIZE"));
				npi.setV_SORT(jsonTmp.getString("V_SORT"));
				npi.setV_TIME(jsonTmp.getString("V_TIME"));
				npi.setV_TYPE(jsonTmp.getString("V_TYPE"));
				if (jsonTmp.has("V_ORDERLIMIT")) {
					npi.setV_ORDERLIMIT(jsonTmp.getString("V_ORDERLIMIT"));
				}
				list.add(npi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 跳转订单确认界面
	 *
	 * @param npi
	 *            接口数据
	 */
	public void startIntent(NewTrafficePageInfo npi) {
		// PageInfoCache.pages is a shared static list. It is replaced by one holding only this
		// package, so earlier contents are dropped before the order screen opens. Order count,
		// type, size and new flag are parsed from strings into ints; for example, V_SIZE "1024"
		// becomes a flow3g size of 1024.
		PageInfoCache.pages = new ArrayList<NewTrafficePageInfo>();
		PageInfoCache.pages.add(npi);
		List<PackageRefuel> orderList = new ArrayList<PackageRefuel>();
		PackageRefuel pr = new PackageRefuel();
		pr.setBuyNumber(Integer.parseInt(npi.getV_ORDERCOUNT()));
		pr.setDiscountCoding(npi.getV_CODE());
		pr.setDiscountId(npi.getV_SCOPEID());
		pr.setDiscountName(npi.getV_DESC());
		pr.setDiscountPrice(npi.getV_COST());
		pr.setDiscountType(Integer.parseInt(npi.getV_TYPE()));
		pr.setFlow3gSize(Integer.parseInt(npi.getV_SIZE()));
		pr.setState(Integer.parseInt(npi.getV_ISNEW()));
		orderList.add(pr);
		if (npi != null) {
			// The order goes out as a one-element ArrayList extra under "orderList", with the
			// scope id under "type".
			Intent intent = new Intent(mActivity, OrderConfirmActivity.class);
			intent.putExtra("orderList", (ArrayList<PackageRefuel>) orderList);
			intent.putExtra("type", npi.getV_SCOPEID());
			startActivity(intent);
		}
	}

	/**
	 * 更新流量提示语句显示
	 *
	 * @param dataType
	 *            1：手机流量 2：Wifi流量 其他：欢迎语
	 */
	private void updateFlowPromptUI(int dataType) {
		// The old click listener is cleared first, so a branch that sets none leaves the prompt
		// unclickable. Branches are tried in priority order: loading in progress, saved number
		// with a traffic check, no network, unsupported user, number needed from the user, number
		// never read, and load failure. The int passed to FlowPromptClickListener selects its
		// mode: 0 connect, 1 set phone, 2 loading, 3 stale, 4 depleted.
		flowPromptTv.setOnClickListener(null);
		boolean isMobileSaved = spu.checkLogin(mActivity);
		boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mActivity);
		// 正在加载号码或流量
		if (loadPhone ||loadFlow) {
			flowPromptTv.setText("管家正在努力加载，点击可手动获取...");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(mActivity, 2, this));// 加载模式
		} else if (isMobileSaved && spu.isTrafficChecked()) {
			// Cached figures older than 10 * 60 * 1000 = 600000 ms since
			// spu.getHomeUpdateFlowTime() count as stale. Figures updated 11 minutes ago show the
			// refresh prompt instead of usage text.
			if (new Date().getTime() - spu.getHomeUpdateFlowTime() > 10 * 60 * 1000) {
				flowPromptTv.setText("您的流量过旧，点击此处重新获取");
				flowPromptTv.setOnClickListener(new FlowPromptClickListener(
						mActivity, 3, this));// 过期模式
			} else {
				String message = null;
				UserFlow userFlow = application.getUserFlow();

				boolean isFlowDepleted = false;
				// With a network type above 0, dataType 1 builds the message from percentage and
				// the mobile type, and dataType 2 from the Wifi type. Any other dataType, or no
				// network, gives the welcome line. Only the depleted case makes the text
				// clickable.
				if (application.getNetworkType() > 0) {
					if (dataType == 1) {
						message = TrafficUtils.getDataUsageMessage(percentage,
								userFlow.type3g);
						isFlowDepleted = TrafficUtils.isUsageDepleted(
								percentage, userFlow.type3g);
					} else if (dataType == 2) {
						message = TrafficUtils.getDataUsageMessage(percentage,
								userFlow.typeWifi);
						isFlowDepleted = TrafficUtils.isUsageDepleted(
								percentage, userFlow.typeWifi);
					} else {
						message = "欢迎使用流量管家！";
					}
				} else {
					message = "欢迎使用流量管家！";
				}
				flowPromptTv.setText(message);
				waterType = TrafficUtils.getUsageLevel(percentage);
				if (waterType == 1) {
					// 使用得比较正常，用普通样式
				} else {

				}
				if (isFlowDepleted) {
					flowPromptTv.setOnClickListener(new FlowPromptClickListener(
							mActivity, 4, this));// 流量耗尽模式
				}
			}
		} else if (!isNetworkConnected) {
			flowPromptTv.setText("您的手机未连接网络，点我快速连网");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(
					mActivity, 0, this));// 断网模式
		} else if (!spu.isZjTelUser()) {
			flowPromptTv.setText("非浙江电信用户无法使用本软件");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(
					mActivity, 1, this));// 不支持本省
		} else if (!isMobileSaved && (spu.isReadedPhone() || spu.getNoAutoReadPhone())) {
			// 虽然请求过号码,但是没拿到有用的号码；或号码不对后须由用户设置
			flowPromptTv.setText("点我设置您的号码查看流量");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(
					mActivity, 1, this));// 手动填写模式
		} else if (!spu.isReadedPhone()) {
			// 从来没有请求过号码,这时候应该自动请求一次,然后更新流量提示
			requestData(0, false);
			flowPromptTv.setText("管家正在努力加载，点击可手动获取...");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(
					mActivity, 2, this));// 加载模式
		} else {
			// 这个没办法了,只好让用户手动加载了
			flowPromptTv.setText("流量加载失败，点击重新获取...");
			flowPromptTv.setOnClickListener(new FlowPromptClickListener(
					mActivity, 3, this));// 过期模式
		}
		//没有流量缓存时 percentage置为0
		// 设置圆环进度
		if(!spu.isTrafficChecked()){
			percentage = 0;
			waterType = 2;
		}
		totalRoundView.setLevel(percentage, waterType);
	}

	/**
	 * 更新月总流量圆环进度显示
	 *
	 * @param type
	 *            0：全时 其他：夜间
	 */
	private void updateTotalRoundUI(int type) {
		// Values default to "-" so a path that computes nothing still renders. Type 0 reads the
		// flowClass 0 detail and any other type reads the flowClass 1 detail; a missing detail is
		// replaced by an empty UserFlowDetail. Minute plans show minutes; otherwise raw amounts
		// are divided by 1024 and shown with unit M.
		String usedValue = "-";
		String usedUnit = "-";
		String surplusValue = "-";
		String surplusUnit = "-";

		userFlow = application.getUserFlow();
		if (type == 0) {
			UserFlowDetail details = null;
			if (getTypeAllTime(userFlow) == null) {
				details = new UserFlowDetail();
			} else {
				details = getTypeAllTime(userFlow);
			}
			DecimalFormat formatSC = new DecimalFormat("#.#");
			// An empty account phone means no number is set. The figures then show "--" and the
			// ring percentage is 0, while the has-flow panel stays visible.
			if (userFlow != null) {
				// 未设置号码
				if (spu.getAccountPhone().isEmpty()) {
					percentage = 0;
					rl_has_flow.setVisibility(View.VISIBLE);
					rl_no_flow.setVisibility(View.GONE);
					usedValue = "--";
					usedUnit = "M";
					surplusValue = "--";
					surplusUnit = "M";
					syll_tv.setText("0");
				} else {
					// A getTotal3gByType above 0 shows the figures. Zero or less shows the no-flow
					// panel, with the 4G order row or the normal order row chosen by is4GUser.
					if (userFlow.getTotal3gByType() > 0) {
						rl_has_flow.setVisibility(View.VISIBLE);
						rl_no_flow.setVisibility(View.GONE);
						// 显示剩余流量
						if (userFlow.unit3g.contains("分")) {
							// Percentage is the remaining share rounded half-up to a whole number:
							// total 1000 and used 250 give 750 * 100 / 1000 = 75. The daily figure
							// divides the remainder by FlowCalculator.getCycleDay() and keeps one
							// decimal, so 750 over 10 days gives 75.0. Used above total falls to
							// the else branch, which shows 0.
							if (details.total3g > 0 && details.total3g >= details.used3g) {
								percentage = Integer
										.parseInt(new BigDecimal((details.total3g - details.used3g)
												* 100 / details.total3g)
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString());
								surplusValue = (new BigDecimal(
										(details.total3g - details.used3g)
												/ FlowCalculator
												.getCycleDay()))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.toString();
								syll_tv.setText(String
										.valueOf(formatSC.format(details.total3g
												- details.used3g)));
							} else {
								percentage = 0;
								surplusValue = "0";
								syll_tv.setText("0");
							}

							usedValue = String.valueOf(userFlow.used3gToday);
							usedUnit = "分钟";

							surplusUnit = "分钟";
							txt_yyll.setText("已用时长");
							txt_syll.setText("剩余时长");
						} else {
							// Same percentage as the minutes case, but the remainder is shown in
							// M: a remainder of 10240 gives 10240 / 1024 = 10 on syll_tv. With 4
							// days left, the daily figure is 10 / 4 = 2.5.
							if (details.total3g > 0 && details.total3g >= details.used3g) {
								percentage = Integer
										.parseInt(new BigDecimal((details.total3g - details.used3g)
												* 100 / details.total3g)
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString());
								syll_tv.setText(String
										.valueOf(formatSC
												.format((details.total3g - details.used3g) / 1024f)));
								surplusValue = (new BigDecimal(
										(details.total3g - details.used3g)
												/ 1024F
												/ FlowCalculator.getCycleDay()))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.toString();
							} else {
								percentage = 0;
								syll_tv.setText("0");
								surplusValue = "0";
							}

							rl_has_flow.setVisibility(View.VISIBLE);
							rl_no_flow.setVisibility(View.GONE);
							usedValue = String.valueOf(formatSC
									.format(userFlow.used3gToday / 1024f));
							usedUnit = "M";
							surplusUnit = "M";
							txt_yyll.setText("已用流量");
							txt_syll.setText("剩余流量");
						}
					} else {
						// 无剩余流量时按是否4G用户显示
						if (userFlow.is4GUser) {
							ll_4g_flow.setVisibility(View.VISIBLE);
							ll_normal_flow.setVisibility(View.GONE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						} else {
							ll_4g_flow.setVisibility(View.GONE);
							ll_normal_flow.setVisibility(View.VISIBLE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						}
						no_flow_tv.setText(R.string.no_all_time_flow);
						usedValue = "--";
						surplusValue = "--";
					}
				}
			}
			// The used total and both unit labels are set after the branches, so even the
			// no-number and no-flow cases overwrite yyll_tv from the detail.
			if (userFlow.unit3g.contains("分")) {
				yyll_tv.setText(String.valueOf(formatSC.format(details.used3g)));
				tvMFen1.setText("分钟");
				tvMFen2.setText("分钟");
			} else {
				yyll_tv.setText(String.valueOf(formatSC
						.format(details.used3g / 1024f)));
				tvMFen1.setText("M");
				tvMFen2.setText("M");
			}
			jryyTv.setText(getStyleByTotalRoundText(usedValue, usedUnit));
			jyjsr_tv.setText(String.valueOf(FlowCalculator.getCycleDay()));
		} else {
			UserFlowDetail details = null;
			if (getTypeNight(userFlow) == null) {
				details = new UserFlowDetail();
			} else {
				details = getTypeNight(userFlow);
			}
			DecimalFormat formatSC = new DecimalFormat("#.#");
			if (details != null) {
				// 未设置号码
				if (spu.getAccountPhone().isEmpty()) {
					percentage = 0;
					rl_has_flow.setVisibility(View.VISIBLE);
					rl_no_flow.setVisibility(View.GONE);
					usedValue = "--";
					usedUnit = "M";
					surplusValue = "--";
					surplusUnit = "M";
					syll_tv.setText("0");
				} else {
					// The night branch tests the night detail's own total, not getTotal3gByType. A
					// plan with all-day flow but no night allowance therefore shows the no-flow
					// panel here.
					if (details.total3g > 0) {
						// 显示剩余流量
						if (userFlow.unit3g.contains("分")) {
							if (details.total3g >= details.used3g) {
								percentage = Integer
										.parseInt(new BigDecimal((details.total3g - details.used3g)
												* 100 / details.total3g)
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString());
								surplusValue = (new BigDecimal(
										(details.total3g - details.used3g)
												/ FlowCalculator
												.getCycleDay()))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.toString();
								syll_tv.setText(String
										.valueOf(formatSC.format(details.total3g
												- details.used3g)));
							} else {
								percentage = 0;
								surplusValue = "0";
								syll_tv.setText("0");
							}

							usedValue = String
									.valueOf(userFlow.usedNightToday);
							usedUnit = "分钟";

							surplusUnit = "分钟";
							txt_yyll.setText("已用时长");
							txt_syll.setText("剩余时长");
						} else {
							if (details.total3g >= details.used3g) {
								percentage = Integer
										.parseInt(new BigDecimal((details.total3g - details.used3g)
												* 100 / details.total3g)
												.setScale(
														0,
														BigDecimal.ROUND_HALF_UP)
												.toString());
								syll_tv.setText(String
										.valueOf(formatSC
												.format((details.total3g - details.used3g) / 1024f)));
								surplusValue = (new BigDecimal(
										(details.total3g - details.used3g)
												/ 1024f
												/ FlowCalculator.getCycleDay()))
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.toString();
							} else {
								percentage = 0;
								syll_tv.setText("0");
								surplusValue = "0";
							}

							rl_has_flow.setVisibility(View.VISIBLE);
							rl_no_flow.setVisibility(View.GONE);
							usedValue = String.valueOf(formatSC
									.format(userFlow.usedNightToday / 1024f));
							usedUnit = "M";
							surplusUnit = "M";
							txt_yyll.setText("已用流量");
							txt_syll.setText("剩余流量");
						}

					} else {
						// 无剩余流量时按是否4G用户显示
						if (userFlow.is4GUser) {
							ll_4g_flow.setVisibility(View.VISIBLE);
							ll_normal_flow.setVisibility(View.GONE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						} else {
							ll_4g_flow.setVisibility(View.GONE);
							ll_normal_flow.setVisibility(View.VISIBLE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						}
						no_flow_tv.setText(R.string.no_all_time_flow);
						usedValue = "--";
						surplusValue = "--";
						// 无剩余流量时按是否4G用户显示
						if(userFlow.is4GUser){
							ll_4g_flow.setVisibility(View.VISIBLE);
							ll_normal_flow.setVisibility(View.GONE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						}else{
							ll_4g_flow.setVisibility(View.GONE);
							ll_normal_flow.setVisibility(View.VISIBLE);
							rl_has_flow.setVisibility(View.GONE);
							rl_no_flow.setVisibility(View.VISIBLE);
						}
						syll_tv.setText("0");


					}
				}
				if (userFlow.unit3g.contains("分")) {
					yyll_tv.setText(String.valueOf(formatSC.format(details.used3g)));
					tvMFen1.setText("分钟");
					tvMFen2.setText("分钟");
				} else {
					yyll_tv.setText(String.valueOf(formatSC
							.format(details.used3g / 1024f)));
					tvMFen1.setText("M");
					tvMFen2.setText("M");
				}
				jryyTv.setText(getStyleByTotalRoundText(usedValue, usedUnit));
				jyjsr_tv.setText(String.valueOf(FlowCalculator.getCycleDay()));
			}
		}
		// The daily text always has "/天" appended to its unit, e.g. value "2.5" with unit "M/天".
		jyylTv.setText(getStyleByTotalRoundText(surplusValue, surplusUnit+"/天"));
	}

	/**
	 * 获取夜间流量
	 */
	private UserFlowDetail getTypeNight(UserFlow myFlow) {
		// Returns a fresh empty detail only when the list itself is null. A non-null list with no
		// flowClass 1 entry gives null, which updateTotalRoundUI replaces with an empty detail. If
		// several entries share the class, the first one wins.
		List<UserFlowDetail> list = myFlow.flowDetais;
		if (list != null) {
			for (UserFlowDetail ufd : list) {
				// 0 全时 1 夜间
				if (ufd.flowClass == 1) {
					return ufd;
				}
			}
		}else{
			return new UserFlowDetail();
		}
		return null;
	}

	/**
	 * 获取全时间
	 */
	private UserFlowDetail getTypeAllTime(UserFlow myFlow) {
		// Same contract as getTypeNight, but for flowClass 0.
		List<UserFlowDetail> list = myFlow.flowDetais;
		if (list != null) {
			for (UserFlowDetail ufd : list) {
				// 0 全时 1 夜间
				if (ufd.flowClass == 0) {
					return ufd;
				}
			}
		}else{
			return new UserFlowDetail();
		}
		return null;
	}

	/**
	 * 更新手势面板内容
	 *
	 * @param userFlow
	 *            用户流量信息
	 */
	private void updatePanelContentUI(UserFlow userFlow) {
		// Builds a two-column grid over userFlow.flowDetais with a transparent selector and
		// flowsListener, and keeps the adapter in homeFlowsAdapter. Nothing is built when the flow
		// or its detail list is null.
		if (userFlow != null) {
			if (userFlow.flowDetais != null) {
				GridView flowRecicleView = new GridView(mActivity);
				homeFlowsAdapter = new UserFlowDetailAdapter(mActivity,
						userFlow.flowDetais);
				flowRecicleView.setAdapter(homeFlowsAdapter);
				flowRecicleView.setNumColumns(2);
				flowRecicleView
						.setSelector(new ColorDrawable(Color.TRANSPARENT));
				flowRecicleView.setOnItemClickListener(flowsListener);
				flowRecicleView.setSelected(false);
			}
		}
	}

	/**
	 * 刷新流量信息面板的值
	 *
	 * @param index
	 *            0：手机流量 1：Wifi流量
	 * @param i
	 *            0：总览 1：套餐流量 2：夜间流量
	 */
	private void updateLlxxUI(int index, int i) {
		// Each array holds label, value and unit, starting at "-" and "M". Index 0 with i 0 uses
		// the mobile totals; index 1 uses the Wifi totals for any i. i 1 and i 2 then overwrite
		// from the detail at list position 0 or 1, chosen by position rather than flowClass; i 2
		// needs at least two details. The remainder is total minus used, formatted by
		// TrafficFormatter to one place, rounding half up.
		UserFlow userFlowTmp = application.getUserFlow();
		String[] llxxTitles = { "流量总值", "-", "M" };
		String[] llxxYylls = { "已用流量", "-", "M" };
		String[] llxxSylls = { "剩余流量", "-", "M" };
		String[] jysjsts = { "距月结算", FlowCalculator.getCycleDay() + "", "天" };
		if (i == 0 && index == 0) {
			llxxTitles[0] = "流量总值";
			llxxYylls[0] = "已用流量";
			llxxSylls[0] = "剩余流量";
			if (userFlowTmp != null) {
				String[] titles = TrafficFormatter.formatTraffic(
						userFlowTmp.type3g,
						userFlowTmp.getTotal3gByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				String[] yylls = TrafficFormatter.formatTraffic(
						userFlowTmp.type3g,
						userFlowTmp.getUsed3gByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				String[] sylls = TrafficFormatter.formatTraffic(
						userFlowTmp.type3g,
						userFlowTmp.getTotal3gByType()
								- userFlowTmp.getUsed3gByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				llxxTitles[1] = titles[0];
				llxxTitles[2] = titles[1];
				llxxYylls[1] = yylls[0];
				llxxYylls[2] = yylls[1];
				llxxSylls[1] = sylls[0];
				llxxSylls[2] = sylls[1];
			}
		} else if (index == 1) {
			llxxTitles[0] = "Wifi流量";
			llxxYylls[0] = "Wifi已用";
			llxxSylls[0] = "Wifi剩余";
			if (userFlowTmp != null) {
				String[] titles = TrafficFormatter.formatTraffic(
						userFlowTmp.typeWifi,
						userFlowTmp.getTotalWifiByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				String[] yylls = TrafficFormatter.formatTraffic(
						userFlowTmp.typeWifi,
						userFlowTmp.getUsedWifiByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				String[] sylls = TrafficFormatter.formatTraffic(
						userFlowTmp.typeWifi,
						userFlowTmp.getTotalWifiByType()
								- userFlowTmp.getUsedWifiByType(), 1, true,
						BigDecimal.ROUND_HALF_UP);
				llxxTitles[1] = titles[0];
				llxxTitles[2] = titles[1];
				llxxYylls[1] = yylls[0];
				llxxYylls[2] = yylls[1];
				llxxSylls[1] = sylls[0];
				llxxSylls[2] = sylls[1];
			}
		}

		if (i == 1) {
			llxxTitles[0] = "套餐流量";
			llxxYylls[0] = "套餐已用";
			llxxSylls[0] = "套餐剩余";
			if (userFlowTmp != null) {
				if (userFlowTmp.flowDetais != null
						&& userFlowTmp.flowDetais.size() > 0) {
					UserFlowDetail ufd = userFlowTmp.flowDetais.get(0);
					String[] titles = TrafficFormatter.formatTraffic(ufd.type,
							ufd.total3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					String[] yylls = TrafficFormatter.formatTraffic(ufd.type,
							ufd.used3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					String[] sylls = TrafficFormatter.formatTraffic(ufd.type,
							ufd.total3g - ufd.used3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					llxxTitles[1] = titles[0];
					llxxTitles[2] = titles[1];
					llxxYylls[1] = yylls[0];
					llxxYylls[2] = yylls[1];
					llxxSylls[1] = sylls[0];
					llxxSylls[2] = sylls[1];
				}
			}
		} else if (i == 2) {
			llxxTitles[0] = "夜间流量";
			llxxYylls[0] = "夜间已用";
			llxxSylls[0] = "夜间剩余";
			if (userFlowTmp != null) {
				if (userFlowTmp.flowDetais != null
						&& userFlowTmp.flowDetais.size() > 1) {
					UserFlowDetail ufd = userFlowTmp.flowDetais.get(1);
					String[] titles = TrafficFormatter.formatTraffic(ufd.type,
							ufd.total3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					String[] yylls = TrafficFormatter.formatTraffic(ufd.type,
							ufd.used3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					String[] sylls = TrafficFormatter.formatTraffic(ufd.type,
							ufd.total3g - ufd.used3g, 1, true,
							BigDecimal.ROUND_HALF_UP);
					llxxTitles[1] = titles[0];
					llxxTitles[2] = titles[1];
					llxxYylls[1] = yylls[0];
					llxxYylls[2] = yylls[1];
					llxxSylls[1] = sylls[0];
					llxxSylls[2] = sylls[1];
				}
			}
		}
	}

	/**
	 * 按三行文字的总高度计算行间距
	 */
	private void computeLineSpacing() {
		// Sums the rendered heights (descent minus ascent, rounded up) of the text sizes 14, 20
		// and 14. The space available is 160 dp minus 8 dp on each side. If the text is taller,
		// lineSpacing is the integer ratio; otherwise the leftover is split into three gaps. At
		// density 1, heights 20 + 27 + 20 = 67 px against 144 px give (144 - 67) / 3 = 25.
		Paint p = new Paint();
		int tmpI = (int) res.getDimension(R.dimen.font_size_14);
		int tmpL_Hei = 0;
		int height = 0;
		int[] ms = { tmpI,
				(int) res.getDimension(R.dimen.font_size_20),
				tmpI };
		for (int index = 0; index < ms.length; index++) {
			p.setTextSize(ms[index]);
			height = (int) Math.ceil(p.getFontMetrics().descent
					- p.getFontMetrics().ascent);
			tmpL_Hei += height;
		}
		int heightF = BitmapUtil.dpToPx(mActivity, 160)
				- BitmapUtil.dpToPx(mActivity, 8) * 2;
		if (tmpL_Hei > heightF) {
			lineSpacingScal = 1;
			lineSpacing = heightF / tmpL_Hei;
		} else {
			lineSpacingScal = 1;
			lineSpacing = (heightF - tmpL_Hei) / 3;
		}
	}

	/**
	 * 网络请求所有相关信息
	 */
	private void netRequestData() {
		// Throttled to once per 60000 ms by lastFlowRequestTime. This method does not update the
		// stamp, so repeated calls stay allowed until netRequestFlowInfoData runs. Offline it only
		// closes the progress dialog. The month and asset-detail queries are sent alongside the
		// flow load, each on its own action object.
		if ((new Date().getTime() - lastFlowRequestTime) > 1 * 60 * 1000) {
			if (NetworkUtils.isNetworkConnected(mActivity)) {
				requestData(1, false);// 仅加载流量
				//更新月流量
				TrafficQueryAction flowMonthInfoAction = new TrafficQueryAction(
						mActivity, mBaseHandler);
				flowMonthInfoAction.queryMonthTraffic();
				//加载详情列表的数据
				TrafficQueryAction getFlowCongfigAction = new TrafficQueryAction(
						mActivity, mBaseHandler);
				getFlowCongfigAction.queryAssetDetail();
			} else {
				cancelProgressDialog();
			}
		}
	}

	/**
	 * 发送网络请求，获取流量信息
	 */
	private void netRequestFlowInfoData() {
		// The stamp is written before sending, so any further call to this method or to
		// netRequestData within 60 seconds is ignored. The three list queries use types 2, 1 and
		// 5, each on a separate action object reporting to mBaseHandler.
		if ((new Date().getTime() - lastFlowRequestTime) > 1 * 60 * 1000) {
			lastFlowRequestTime = new Date().getTime();
			TrafficQueryAction flowPackageInfoAction = new TrafficQueryAction(
					mActivity, mBaseHandler);
			flowPackageInfoAction.queryTrafficList(2);

			TrafficQueryAction flowDataInfoAction = new TrafficQueryAction(
					mActivity, mBaseHandler);
			flowDataInfoAction.queryTrafficList(1);

			TrafficQueryAction flowNightInfoAction = new TrafficQueryAction(
					mActivity, mBaseHandler);
			flowNightInfoAction.queryTrafficList(5);
		}
	}


	/**
	 * 初始化热点区域栅格数据
	 *
	 * @return 栅格数据列表
	 */
	private ArrayList<HotGridAdapter.HotItem> initHotValue() {
		// imageIds and titles are parallel arrays. The loop follows imageIds.length, so both must
		// keep the same length and the same order as the positions handled in hotGv's listener.
		int[] imageIds = { R.drawable.sy_xq, R.drawable.sy_tc, R.drawable.sy_jy,
				R.drawable.sy_jlb, R.drawable.sy_hd, R.drawable.sy_js };
		String[] titles = { "使用详情", "我的套餐", "流量加油", "流量俱乐部", "活动专区",
				"手机加速" };
		ArrayList<HotGridAdapter.HotItem> mHotItems = new ArrayList<HotGridAdapter.HotItem>();
		for (int index = 0; index < imageIds.length; index++) {
			HotGridAdapter.HotItem item = new HotGridAdapter.HotItem();
			item.imageRes = imageIds[index];
			item.label = titles[index];
			mHotItems.add(item);
		}
		return mHotItems;
	}

	/**
	 * 初始化各控件监听器
	 */
	private void initViewsListener() {
		// Tapping the ring recomputes the info panel for mobile or Wifi according to checkState.
		// It redraws with the current percentage and waterType and sends no network request.
		totalRoundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "v3_main_water_click");
				if (checkState) {
					updateLlxxUI(0, 0);
				} else {
					updateLlxxUI(1, 0);
				}
				totalRoundView.setLevel(percentage, waterType);
			}
		});

		// 热点区域的九宫格监听器
		hotGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// The target activity is started only when the press animation ends, so the scale
				// effect plays out before the screen changes.
				Animation anim = AnimationUtils.loadAnimation(mActivity,
						R.anim.back_scale);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						switch (position) {
							case 0:
								intent.setClass(mActivity,
										TrafficUsedDetailActivity.class);
								break;
							case 1:
								intent.setClass(mActivity,
										PackageInfoActivty.class);
								break;
							case 2:
								intent.setClass(mActivity,
										PackageRefuelActivity.class);
								break;
							case 3:
								intent.setClass(mActivity,
										FlowClubActivity.class);
								break;
							case 4:
								intent.setClass(mActivity,
										DoingAreaActivity.class);
								break;
							case 5:
								intent.setClass(mActivity,
										MobileAccelerationActivity.class);
								break;
						}
						mActivity.startActivity(intent);
					}
				});
				view.startAnimation(anim);
			}
		});
		bt_order_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minute-plan users get a toast instead. With an empty ntitList the refuel screen
				// opens. Otherwise the first package whose V_DESC exactly equals the fixed text
				// for the current tab is ordered, and nothing happens if none matches. These texts
				// must match the server descriptions character for character.
				if (userFlow.unit3g.contains("分")) {
					Toast.makeText(mActivity, "您是时长版用户 暂时无法订购夜间流量包", Toast.LENGTH_LONG).show();
				} else {
					if (ntitList.size() == 0) {
						Intent intent = new Intent(mActivity,
								PackageRefuelActivity.class);
						startActivity(intent);
					}
					for (int i = 0; i < ntitList.size(); i++) {
						if (isAllTimeTv) {
							if (ntitList.get(i).getV_DESC()
									.equals("10元100M省内包月流量包")) {
								startIntent(ntitList.get(i));
								break;
							}
						} else {
							if (ntitList.get(i).getV_DESC()
									.equals("10元1G省内夜间包月流量包")) {
								startIntent(ntitList.get(i));
								break;
							}
						}

					}

				}
			}
		});
		bt_order_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first button, but matching the second pair of package
				// descriptions.
				if (userFlow.unit3g.contains("分")) {
					Toast.makeText(mActivity, "您是时长版用户 暂时无法订购夜间流量包", Toast.LENGTH_LONG).show();
				} else {
					if (ntitList.size() == 0) {
						Intent intent = new Intent(mActivity,
								PackageRefuelActivity.class);
						startActivity(intent);
					}
					for (int i = 0; i < ntitList.size(); i++) {
						if (isAllTimeTv) {
							if (ntitList.get(i).getV_DESC()
									.equals("20元300M省内包月流量包")) {
								startIntent(ntitList.get(i));
								break;
							}
						} else {
							if (ntitList.get(i).getV_DESC()
									.equals("20元3G省内夜间包月流量包")) {
								startIntent(ntitList.get(i));
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 流量统计样式开关的监听器，以改变显示的流量信息
	 */
	@Override
	public void OnChanged(boolean checkState) {
		// true selects mobile traffic. Mobile refreshes with type 0 and dataType 1 and shows
		// today's used figures. Wifi uses index 1, the type 1 branch of updateTotalRoundUI and
		// dataType 2, and hides today's figures. The divider is only made invisible, so the layout
		// keeps its space.
		this.checkState = checkState;
		Logger.logInfo(TAG, "流量选择开关：" + checkState);
		if (checkState) {
			MobclickAgent.onEvent(mActivity, "v3_main_slideSwitch_gprs");
			updateLlxxUI(0, 0);
			updateTotalRoundUI(0);
			updateFlowPromptUI(1);
			fgxV.setVisibility(View.VISIBLE);
			txtJryy.setVisibility(View.VISIBLE);
			jryyTv.setVisibility(View.VISIBLE);
		} else {
			MobclickAgent.onEvent(mActivity, "v3_main_slideSwitch_wifi");
			updateLlxxUI(1, 0);
			updateTotalRoundUI(1);
			updateFlowPromptUI(2);
			fgxV.setVisibility(View.INVISIBLE);
			txtJryy.setVisibility(View.GONE);
			jryyTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 开启移动网络并加载数据
	 */
	@Override
	public void networking() {
		MobclickAgent.onEvent(mActivity, "v3_main_txl_open_network");
		// Shows the mask with a cancellable message, then turns mobile data on if it is off.
		// Without a saved number it registers DataUpdateReceiver for "com.box.home.receiver",
		// unregistering any earlier instance first so only one is registered; the number lookup
		// then waits for that broadcast. An exception while enabling data shows a toast asking the
		// user to enable it by hand.
		showProgressDialog();
		dlg.setMessage("请稍候，正在开启网络...");
		dlg.setCancelable(true);
		MobileDataController mdc = new MobileDataController(mActivity);
		if (!mdc.isMobileDataEnabled()) {
			try {
				mdc.setMobileDataEnabled(true);
				if (!spu.checkLogin(mActivity)) { // 尚未获取到号码,注册流量更新接收器
					if (dataReceiver != null)
						mActivity.unregisterReceiver(this.dataReceiver);
					dataReceiver = new DataUpdateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.box.home.receiver");
					mActivity.registerReceiver(dataReceiver, filter);
				} else {
					// 已获取到号码
					netRequestData();
					cancelProgressDialog();
				}
			} catch (Exception e) {
				ToastUtil.show(mActivity, "请手动开启网络，重新进入");
			}
		} else { // 已经开启网络
			cancelProgressDialog();
			// Data is already on. With a saved number only the flow is loaded; otherwise a full
			// masked load starts at the number lookup.
			if (spu.checkLogin(mActivity))
				netRequestData();
			else
				requestData(0, true); // 加载全部数据
		}
	}

	/**
	 * 点击设置手机号码按钮，弹出设置手机号码窗口
	 */
	@Override
	public void alertSetPhoneDialog() {
		MobclickAgent.onEvent(mActivity, "v3_main_txl_setPhone");
		// The dialog content is 94% of DimenUtil.screenWidth wide, e.g. 1080 * 0.94 = 1015.2,
		// rounded to 1015 px. All three clickable items share setPhoneListener, which tells them
		// apart by view id. The edit fields and checkbox are held in fields because the listener
		// and smsHandler read them later.
		setPhoneDialog = new Dialog(mActivity, R.style.myDialog);
		View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_set_phone, null);
		setPhoneDialog.addContentView(view, new LayoutParams(
				Math.round(DimenUtil.screenWidth * 0.94f),
				LayoutParams.WRAP_CONTENT));
		Button setPhoneButton = (Button) view.findViewById(R.id.button_sure);
		dialoPhoneEt = (EditText) view.findViewById(R.id.dialog_editText);
		dialogEditCode = (EditText) view.findViewById(R.id.dialog_editCode);
		btnCode = (Button) view.findViewById(R.id.loginCode);
		btnCode.setOnClickListener(setPhoneListener);
		TextView xieyi = (TextView) view.findViewById(R.id.xiyi);
		xieyi.setOnClickListener(setPhoneListener);
		checkBox = (CheckBox) view.findViewById(R.id.agree_box);
		checkBox.setPadding(BitmapUtil.dpToPx(mActivity, 68), 0, 0, 0);
		ViewUtil.addHintToggleOnFocus(dialoPhoneEt);
		ViewUtil.addHintToggleOnFocus(dialogEditCode);
		setPhoneButton.setOnClickListener(setPhoneListener);
		setPhoneDialog.show();
	}

	/**
	 * 设置手机号码窗口的相关监听器
	 */
	private final OnClickListener setPhoneListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// Confirm checks in order: a valid mobile number, a non-empty code, then the code
			// against spu.getValidPhoneCode() together with the agreement box. Success saves the
			// number, swaps the dialog for the loading mask and reloads. A wrong code with the box
			// ticked closes the dialog and returns. An unticked box only shows a toast and keeps
			// the dialog open.
			switch (v.getId()) {
				case R.id.xiyi:
					intent = new Intent(mActivity,ServiceAgreementActivity.class);
					startActivity(intent);
					break;
				case R.id.loginCode:
					getVcode();
					break;
				case R.id.button_sure:
					MobclickAgent.onEvent(mActivity, "v3_dialog_setphone_sure");
					mobile = dialoPhoneEt.getText().toString();
					if (!NetworkUtils.isMobileNumber(mobile)) {
						ToastUtil.show(mActivity, "请输入电信号码");
						return;
					} else if (TextUtils.isEmpty(dialogEditCode.getText()
							.toString())) {
						ToastUtil.show(mActivity, "请输入验证码");
						return;
					}
					if (dialogEditCode.getText().toString()
							.equals(spu.getValidPhoneCode()) && checkBox.isChecked()) {
						setPhoneDialog.dismiss();
						cancelProgressDialog();
						spu.saveLogin(mActivity, mobile);
						if (dlg != null) {
							showProgressDialog();
							dlg.setMessage(getResources().getString(
									R.string.dialog_load_prompt));
						}
						netRequestData();
					} else if (checkBox.isChecked()) {
						if (!dialogEditCode.getText().toString()
								.equals(spu.getValidPhoneCode())) {
							setPhoneDialog.dismiss();
							ToastUtil.show(mActivity, "验证码输入不正确哟！");
							return;
						}
					} else {
						ToastUtil.show(mActivity, "要同意我们协议哟！");
						break;
					}
					// Only the success path reaches this point. Clearing resolver lets the finally
					// block in updateUI close the mask again on later replies.
					if (resolver != null && mObserver != null) {
						resolver.unregisterContentObserver(mObserver);
						resolver = null;
					}
					break;
			}
		}

	};

	/**
	 * 收到验证码短信后自动填入验证码
	 */
	private final Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called by SmsObserver with an SmsInfo. The code is filled in only when the sender
			// address equals the fixed literal and the extracted code equals the stored valid
			// code. The mask is closed in every case, because updateUI leaves it open while
			// resolver is set.
			SmsInfo sms = (SmsInfo) msg.obj;
			String code = StringUtils.extractCode(sms.getBody());
			if (sms.getAddress().equals("10006") && code.equals(spu.getValidPhoneCode())) {
				dialogEditCode.setText(code);
				cancelProgressDialog();
			} else {
				cancelProgressDialog();
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getVcode() {
		// waitSeconds stays at 0 or above while a countdown runs, so taps during those 60 seconds
		// are ignored. The number is checked before the request. The button is disabled and
		// restyled, and isShowMask makes the first reply's error text appear as a toast.
		if (waitSeconds >= 0) {
			return;
		}
		mobile = dialoPhoneEt.getText().toString();
		if (TextUtils.isEmpty(mobile)
				|| !NetworkUtils.isMobileNumber(mobile)) {
			ToastUtil.show(mActivity, "请确保您是电信用户哟！");
			return;
		}

		showProgressDialog();
		waitVcodeBtn();
		btnCode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_code_radious));
		btnCode.setEnabled(false);
		dlg.setMessage("管家下发验证码中……");
		isShowMask = true;
		getCodeAction = ApiRequests.buildGetKey(mActivity, mobile, mBaseHandler);
	}

	/**
	 * 开始验证码按钮倒计时
	 */
	private void waitVcodeBtn() {
		// The Timer fires after 1 ms and then every 1000 ms on its own thread. The task only posts
		// messages, so the button is changed on the handler's thread.
		waitSeconds = 60;
		vCodeTimer = new Timer();
		vCodeTimer.schedule(new CountdownTask(), 1, 1000);
	}

	/**
	 * 等待短信回复倒计时
	 */
	private int waitSeconds = -1;
	/**
	 * waitSeconds is -1 when idle. The countdown runs from 60 down to 0; the tick at 0 resets the
	 * button and leaves -1, after which the task cancels the timer. updateUI sets it to 0 on a
	 * failed code request, so the next tick restores the button early.
	 */
	private Timer vCodeTimer;
	private final Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// At 42 seconds the button reads 重新获取42s; buildEnlargedText gets the number span from
			// index 4, the length of 重新获取, to 6, the length of 重新获取42. The decrement below runs
			// after both branches.
			if (waitSeconds <= 0) {
				btnCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radious_login_getcode_bg));
				btnCode.setText("获取");
				btnCode.setEnabled(true);
			} else {
				SpanFormatter sf = new SpanFormatter();
				String num = String.valueOf(waitSeconds);
				String oldtext = "重新获取";
				String newtext = "重新获取" + num;
				btnCode.setText(sf.buildEnlargedText(oldtext, num + "s",
						oldtext.length(), newtext.length()));
			}
			waitSeconds--;
		}
	};

	/**
	 * 等待短信回复定时器
	 */
	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread and reads the waitSeconds that the handler's thread
			// decrements. Once it is negative, the timer is cancelled and nothing more is posted.
			if (waitSeconds < 0) {
				vCodeTimer.cancel();
				return;
			}
			Message msg = new Message();
			msg.what = waitSeconds;
			countdownHandler.sendMessage(msg);
		}
	}

	/**
	 * 跳转流量加油界面
	 */
	@Override
	public void jumpFlowRefueling(String mobileSupported) {
		// Always opens the refuel screen.
		Intent intent = new Intent();
		intent.setClass(mActivity, PackageRefuelActivity.class);
		startActivity(intent);
	}

	/**
	 * 加载数据
	 *
	 * @param modes 0：加载号码 1：加载流量信息
	 */
	@Override
	public void requestData(int modes, boolean isShowMask) {
		// A saved number forces mode 1, so mode 0 runs only before login. Mode 0 sets loadPhone
		// and looks up the number: on the ctwap APN through a network probe answered by
		// ResultForwardAction, otherwise by IMSI query. Mode 1 sets loadFlow and queries assets.
		// Each flag stays true until updateUI handles the reply. Other modes do nothing.
		if (isShowMask) {
			showProgressDialog();
			this.isShowMask = isShowMask;
		}
		int modes2 = modes;
		// 已保存手机号码则只加载流量信息
		if (spu.checkLogin(mActivity)) {
		    modes2 = 1;
		}
		switch (modes2) {
		case 0: // 加载手机号码
			loadPhone = true;
			String apnType = ApnUtil.getApnType(mActivity);
			if (apnType.equals("ctwap")) {// ctwap 接入点使用单独的接口查询手机号码
				ctwapAction = new ResultForwardAction(mActivity, mBaseHandler);
				ctwapAction.startRequest(
						new NetworkProbeTask(mActivity, new TextResponse()));
			} else {// 其余走接口查询号码
				getPhoneAction = new TrafficQueryAction(mActivity, mBaseHandler);
				getPhoneAction.queryPhoneByImsi();
			}
			break;
		case 1: // 加载流量信息
			loadFlow = true;
			flowInfoAction = new TrafficQueryAction(mActivity, mBaseHandler);
			flowInfoAction.queryAssets();
			break;
		default:
			break;
		}
	}

	/**
	 * 流量信息——UI显示效果
	 *
	 * @param texts
	 *            一共有三行显示，请依次传递三行内容
	 * @return 封装好的标题栏数组
	 */
	private SpannableString getStyleByLlxxUIText(String[] texts) {
		// Joins three texts with newlines and styles each line by offset: the first and third
		// small and grey, the middle large and green. For "流量总值", "12.5" and "M", lengths 4, 4 and
		// 1 give spans 0–4, 5–9 and 10–11, skipping both newline characters.
		int length1 = texts[0].length();
		int length2 = texts[1].length();
		int length3 = texts[2].length();
		float tempFloat = res.getDimension(R.dimen.font_size_14);
		int tempInt = (int) tempFloat;
		SpannableString ss = new SpannableString(texts[0] + "\n" + texts[1] + "\n" + texts[2]);
		ss.setSpan(new AbsoluteSizeSpan(tempInt, false), 0, length1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_606366)), 0,
				length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体大小
		int largeSize = (int) res.getDimension(R.dimen.font_size_20);
		ss.setSpan(new AbsoluteSizeSpan(largeSize, false), length1 + 1,
				length1 + length2 + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_2ABF01)),
				length1 + 1, length1 + length2 + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(
				new AbsoluteSizeSpan(tempInt, false), length1 + length2 + 2,
				length1 + length2 + length3 + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_606366)),
				length1 + length2 + 2, length1 + length2 + length3 + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 月总流量——UI显示效果
	 *
	 * @param text
	 *            主要信息
	 * @param unit
	 *            单位信息
	 * @return 封装好的标题栏数组
	 */
	private SpannableString getStyleByTotalRoundText(String text, String unit) {
		// The value part is large and green, the unit part small and grey. "2.5" with "M/天" gives
		// spans 0–3 and 3–6.
		int length1 = text.length();
		int length2 = unit.length();
		SpannableString ss = new SpannableString(text + unit);
		// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_2ABF01)), 0,
				length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体大小
		float hei = res.getDimension(R.dimen.font_size_20);
		ss.setSpan(new AbsoluteSizeSpan((int) hei, false), 0, length1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_606366)),
				length1, length1 + length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hei = res.getDimension(R.dimen.font_size_14);
		ss.setSpan(new AbsoluteSizeSpan((int) hei, false), length1, length1
				+ length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 处理网络返回的结果信息
	 */
	@Override
	protected void updateUI(String result, int actionId, boolean errorOccurred) {
		try {
			// The error text is toasted only for the first reply after a masked request, and only
			// when dlg exists.
			if (isShowMask) {
				isShowMask = false;
				if (errorOccurred && dlg != null) {
					ToastUtil.show(mActivity, result);
				}
			}
			UserFlow userFlow;
			// Replies are routed by comparing actionId with each stored action's request code;
			// branches are exclusive and tried in this order. A ctwap reply that is a mobile
			// number is saved, and "-1" marks the user unsupported. The prompt is refreshed either
			// way.
			if (ctwapAction != null && ctwapAction.getRequestCode() == actionId) {
				loadPhone = false;
				if (!errorOccurred) {
					if (NetworkUtils.isMobileNumber(result)) {
						spu.saveLogin(mActivity, result);
					} else if (result.equals("-1")) {
						spu.setZjTelUser(false);
					}
				}
				updateFlowPromptUI(1);
				Logger.logInfo(TAG, "ctwap获取值：" + result);
			} else if (getPhoneAction != null
					&& getPhoneAction.getRequestCode() == actionId) {
				// The receiver registered by networking is no longer needed. setReadedPhone(true)
				// runs even on failure, so updateFlowPromptUI will not start another automatic
				// lookup. The number is read from resultSet[0].RESULT; a valid number is saved and
				// triggers netRequestData.
				loadPhone = false;
				if (dataReceiver != null) {
					mActivity.unregisterReceiver(dataReceiver);
					dataReceiver = null;
				}
				spu.setReadedPhone(true);
				JSONObject jo = null;
				if (!errorOccurred) {
					jo = new JSONObject(result);
					jo = jo.optJSONArray("resultSet").getJSONObject(0);
					if (jo != null) {
						String mobile = jo.optString("RESULT");
						if (NetworkUtils.isMobileNumber(mobile)) {
							spu.saveLogin(mActivity, mobile);
							netRequestData();
						}
					}
				}

				if (!spu.checkLogin(mActivity)) {
					// 更新流量提示
					updateFlowPromptUI(1);
				}
			} else if (flowInfoAction != null
					&& flowInfoAction.getRequestCode() == actionId) {
				// A successful reply is parsed into UserFlow and stored in the application,
				// cacheDataUtil and spu. The panels are then refreshed for the current switch
				// side. Resetting lastFlowRequestTime to 0 lets netRequestFlowInfoData send its
				// three queries at once.
				loadFlow = false;
				if (errorOccurred) {
					cancelProgressDialog();
					ToastUtil.show(mActivity, result);
				} else if (!errorOccurred) {
					cancelProgressDialog();
					userFlow = UserFlow.jsonToObject(result);
					if (userFlow != null) {
						application.setUserFlow(userFlow);
						cacheDataUtil.setUserFlow(userFlow);
						spu.saveUserFlow(userFlow, result);
						if (checkState) {
							updateLlxxUI(0, 0);
							updateTotalRoundUI(0);
							updateFlowPromptUI(1);
						} else {
							updateLlxxUI(1, 0);
							updateTotalRoundUI(1);
							updateFlowPromptUI(2);
						}
						updatePanelContentUI(userFlow);
						lastFlowRequestTime = 0;
						netRequestFlowInfoData();
					}
				} else {
					if (new Date().getTime() - spu.getHomeUpdateFlowTime() > 10 * 60 * 1000) {
						flowPromptTv.setText("您的流量过旧，点击此处重新获取");
						flowPromptTv.setOnClickListener(new FlowPromptClickListener(
								mActivity, 3, this));// 过期模式
					}

				}

				// 没有流量缓存
				if (!spu.isTrafficChecked()) {
					// Recomputed so the prompt reflects loadFlow now being false.
					updateFlowPromptUI(1);
				}
			} else if (getCodeAction != null
					&& getCodeAction.getRequestCode() == actionId) {
				// A content of "-1" marks an unsupported user. Otherwise the content is kept as
				// the expected code, and a new SmsObserver replaces any earlier one to watch
				// incoming messages from now on. Setting resolver keeps the mask open past finally
				// until smsHandler closes it. On error the countdown is cut short by setting
				// waitSeconds to 0.
				if (!errorOccurred) {
					JSONObject jo = new JSONObject(result);
					jo = jo.optJSONArray("resultSet").getJSONObject(0);
					if ("-1".equals(jo.optString("content"))) {
						spu.setZjTelUser(false);
						ToastUtil.show(mActivity, "您非浙江电信用户无法使用本软件！");
						updateFlowPromptUI(1);
					} else {
						spu.setValidPhoneCode(jo.optString("content"));
						if (mObserver != null && resolver != null)
							resolver.unregisterContentObserver(mObserver);
						resolver = mActivity.getContentResolver();
						mObserver = new SmsObserver(resolver, smsHandler, 1,
								new Date().getTime());
						resolver.registerContentObserver(SmsColumns.CONTENT_URI,
								true, mObserver);
						dlg.setMessage("管家下发验证码接受中……");
						ToastUtil.showToastRes(mActivity, R.string.login_send_code);
					}
				} else {
					cancelProgressDialog();
					waitSeconds = 0;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a reply whose JSON does not parse, is logged, and the info
			// panel is recomputed from cached data for the current side.
			Logger.logError(TAG, e.getMessage(), e);

			if (checkState) {
				updateLlxxUI(0, 0);
			} else {
				updateLlxxUI(1, 0);
			}
		} finally {
			// The mask is closed after every reply, except while an SMS observer is registered.
			if (resolver == null) {
				cancelProgressDialog();
			}
		}
	}

	/**
	 * 网络开启后的广播接收器，重新加载号码
	 */
	private class DataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered by networking when mobile data was switched on without a saved number. On
			// the broadcast it updates the mask text and starts the number lookup.
			if (dlg != null && dlg.isShowing()) {
				dlg.setMessage(getResources()
						.getString(R.string.dialog_load_prompt));
			}
			requestData(0, false);
		}
	}

	/**
	 * 页面恢复时刷新数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen scrolls back to the top and asks for fresh data; the request is
		// skipped if the last flow fetch was under a minute ago.
		scrollView.smoothScrollTo(0, 0);
		netRequestData();
		MobclickAgent.onPageStart(MainFragment.class.getName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MainFragment.class.getName());
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 点击消息中心图片，跳转通知消息详情页面
	 */
	@Override
	public void onClick(View v) {
		// Always opens NoticeCenterActivity after logging an analytics event.
		MobclickAgent.onEvent(mActivity, "v3_main_msg_btn");
		startActivity(new Intent(mActivity, NoticeCenterActivity.class));
	}

	/**
	 * 流量详情类型列表项点击监听器
	 */

	private final AdapterView.OnItemClickListener flowsListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// Only the first two tiles act. A tile tagged with a FlowViewHolder animates its
			// progress bar to the matching detail's scale over 1000 ms and refreshes the panel
			// with i = position + 1 (1 package, 2 night). A tile without a tag opens the refuel
			// screen with FLOW_TYPE 2 for position 0 or 5 for position 1.
			if(position<2){
				UserFlowDetailAdapter.FlowViewHolder viewHolder = (UserFlowDetailAdapter.FlowViewHolder) view.getTag();
				if (viewHolder != null) {
					MobclickAgent.onEvent(mActivity,
							"v3_main_scrollLayout_view_click");
					UserFlow userFlow = application.getUserFlow();
					if (userFlow != null) {
						if (userFlow.flowDetais != null) {
							UserFlowDetail flowDetail = userFlow.flowDetais.get(position);
							viewHolder.progressBar.animate(flowDetail.scale, 1000);
						}
					}
					// 刷新流量信息
					updateLlxxUI(0, position + 1);
				} else {
					MobclickAgent.onEvent(mActivity,
							"v3_main_scrollLayout_view_nodata_click");
					Intent intent = new Intent(getActivity(),
							PackageRefuelActivity.class);
					if (position == 0) {
						intent.putExtra("FLOW_TYPE", 2);
					} else {
						intent.putExtra("FLOW_TYPE", 5);
					}
					startActivity(intent);
				}
			}

			Logger.logInfo(TAG, "当前点击的数字：" + position);
		}
	};


}
