/*
 * Displays one month of traffic usage, for either mobile data or Wi-Fi, as a chart, a day list and
 * a summary line. currentMonth, type and dataType are the shared state: the type buttons change
 * type and dataType, and the arrows move currentMonth through shiftMonth. Each change calls
 * loadMonthTraffic, which shows a progress dialog and starts a MonthTrafficRequest. The reply
 * reaches updateUI through baseHandler; it builds the day list, switches between the data and
 * no-data layouts, and always dismisses the dialog. Navigation is limited to a window of six
 * months back from the current one.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapLoader;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.request.MonthTrafficRequest;
import com.box.llgj.adapter.DetailAdapter;
import com.box.llgj.canvas.view.TrafficDetialView;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.format.FlowFormatter;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.DetailTrafficItem;
import com.box.llgj.util.DateParser;
import com.box.llgj.util.MessageUtil;
import com.box.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流量使用月度详情界面
 */
public class TrafficDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The month being shown, in yyyyMM form. It starts at the current month and changes only when
	 * shiftMonth accepts a move.
	 */
	private String currentMonth;//查询得到的月份
	
	private TrafficDetialView trafficView;//顶部流量图形自定义控件
	private Button gprsButton;
	private Button wifiButton;
	
	private BitmapDrawable selectedBackground;//选中按钮背景
	private BitmapDrawable normalBackground;//未选中按钮背景
	
	private Bitmap logoBitmap;
	
	private Button summaryButton;  //中间加背景按钮
	private TextView titleText;
	/**
	 * Either "gprs" or "wifi"; it is passed to the request and to the list parser together with
	 * dataType.
	 */
	private String type = "gprs";  //查询的流量类型
	private final String logTag = "TrafficDetailActivity";
	private final String dateFormat = "yyyyMMdd";
	/**
	 * Comes from the stored gprs or wifi type setting. In updateUI, 1 shows the unit M and 2 shows
	 * minutes, and the value is also handed to the adapter, the chart and the flow formatter.
	 */
	private int dataType;
	private RelativeLayout noDataLayout;
	private DetailAdapter detailAdapter;
	private MonthTrafficRequest trafficMonthTask;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private Drawable rightArrowDrawable;
	private Drawable rightArrowDisabled;
	private Drawable leftArrowDrawable;
	private Drawable leftArrowDisabled;
	private ListView listView;
	/** 屏幕 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private TextView unitText;
	
	private FrameLayout trafficListContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail);
		currentMonth = DateParser.formatDate(new Date(), "yyyyMM");
		dataType = spu.getGprsType();
		loadDrawables();
		bindViews();
		// Drawables are loaded before bindViews because bindViews puts logoBitmap into the no-data
		// image.
		loadMonthTraffic(dataType,type);
	}

	private void loadDrawables() {
		 selectedBackground = BitmapLoader.loadBitmapDrawable(this, R.drawable.syxq_icon_btn_pre);
	     normalBackground =  BitmapLoader.loadBitmapDrawable(this, R.drawable.syxq_icon_btn_nor);
		logoBitmap = BitmapUtil.getBitmap(this, R.drawable.syxq_icon_logo);
		leftArrowDrawable = getResources().getDrawable(R.drawable.syxq_icon_btn_left);
		leftArrowDisabled = getResources().getDrawable(R.drawable.syxq_icon_btn_left_1);
		rightArrowDrawable = getResources().getDrawable(R.drawable.syxq_icon_btn_right);
		rightArrowDisabled = getResources().getDrawable(R.drawable.syxq_icon_btn_right_1);
		
	}

	private void bindViews() {
		// 点击返回键
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));// 绑定点击返回键的监听事件
		titleText = (TextView) findViewById(R.id.title);// 标题信息
		noDataLayout = (RelativeLayout) findViewById(R.id.noshow_rl);
		leftArrow = (ImageView) findViewById(R.id.left);// 左箭头
		rightArrow = (ImageView) findViewById(R.id.right);// 右箭头
		gprsButton = (Button) findViewById(R.id.image_gprs);
		wifiButton = (Button) findViewById(R.id.image_wifi);
		listView = (ListView) findViewById(R.id.listView);// 流量详情
		unitText = (TextView) findViewById(R.id.data_util);// 单位
		gprsButton.setOnClickListener(this);
		wifiButton.setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);// 左点击事件
		findViewById(R.id.right).setOnClickListener(this);// 右点击事件
		trafficView = (TrafficDetialView) findViewById(R.id.traffic_view);
		trafficListContainer = (FrameLayout) findViewById(R.id.traffic_list);
		
		summaryButton = (Button) (findViewById(R.id.showListTop)
				.findViewById(R.id.showListTxt));
		// With a null list, the summary shows the first day of currentMonth and a zero total until
		// data arrives.
		summaryButton.setText(buildSummaryText(null));
		ImageView iv = (ImageView) findViewById(R.id.noshow_logo);
		iv.setImageBitmap(logoBitmap);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The chart receives the screen metrics here, before any data arrives.
		trafficView.setWindowsWH(displayMetrics);
	}
	/**
	 * 根据标志信息确定查询的月份
	 * 
	 * @param mark
	 *            0查询上个月
	 * @return 是否成功确定查询月份
	 */
	private boolean shiftMonth(int mark) {
		String tempMonth;
		int months = 0;// / 相隔月数
		// currentMonth plus "01" gives the first day of the shown month, which is the base for
		// stepping one month either way.
		Date date = DateParser.parseDate(currentMonth + "01", dateFormat);
		if (mark == 0) {
			Date targetDate = DateParser.previousMonth(date);
			tempMonth = DateParser.formatDate(targetDate, "yyyyMM");
			months = DateUtils.monthsBetween(new Date(), targetDate);
		} else {
			Date targetDate = DateParser.nextMonth(date);
			tempMonth = DateParser.formatDate(targetDate, "yyyyMM");
			months = DateUtils.monthsBetween(new Date(), targetDate);
		}
		Logger.debug(logTag, "相隔月数：" + months + "," + date + ",月份是：" + tempMonth);
		// The target month's distance from today decides the arrows: 0 greys the right arrow and 6
		// greys the left one. Values below 0 or above 6 reject the move and leave currentMonth
		// unchanged, so the caller shows a toast instead of loading.
		if (months == 0) {
			rightArrow.setImageDrawable(rightArrowDisabled);
		} else if (months == 6) {
			leftArrow.setImageDrawable(leftArrowDisabled);
		} else if (months < 0) {
			rightArrow.setImageDrawable(rightArrowDisabled);
			return false;
		} else if (months > 6) {
			leftArrow.setImageDrawable(leftArrowDisabled);
			return false;
		} else {
			leftArrow.setImageDrawable(leftArrowDrawable);
			rightArrow.setImageDrawable(rightArrowDrawable);
		}
		// Only an accepted move reaches here, so the following loadMonthTraffic reads the new
		// month.
		currentMonth = tempMonth;// 月份
		return true;
	}
	/**
	 * 流量信息
	 * @param dataType
	 */
	private void loadMonthTraffic(int dataType,String netType) {
		// The first four characters of currentMonth become the year and the rest the month in the
		// title.
		titleText.setText(currentMonth.substring(0, 4) + "年"
				+ currentMonth.substring(4) + "月");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.dialog_load_prompt));
		progressDialog.show();
		// A still-running earlier request is cancelled first. updateUI also accepts only replies
		// whose request id matches this newest task.
		if(trafficMonthTask!=null&&trafficMonthTask.isRunning()){
			trafficMonthTask.cancel();
		}
		 trafficMonthTask = new MonthTrafficRequest(this, "khd_llgj_getTrafficMonth", baseHandler, currentMonth, dataType,netType);
		 trafficMonthTask.execute(null);
		
		
	}

	private void showDetailList(List<DetailTrafficItem> detailTrafficList)  {
		// The summary is rebuilt from the same list as the adapter, so its total matches the rows
		// shown.
		summaryButton.setText(buildSummaryText(detailTrafficList));
		detailAdapter = new DetailAdapter(this,detailTrafficList,dataType);
		listView.setAdapter(detailAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callbacks detaches these drawables from the views that last used them, so
		// the drawables no longer hold those views.
		rightArrowDrawable.setCallback(null);// 右箭头
		rightArrowDisabled.setCallback(null);
		leftArrowDrawable.setCallback(null);
		leftArrowDisabled.setCallback(null);
	}

	@Override
	protected void updateUI(String result, int what,  boolean isException) {
		List<DetailTrafficItem> detailTrafficList = null;
		try {
			Logger.debug(logTag, "流量使用详细数据：" + result);
			// On a transport error, the result text is shown as a toast and an empty list forces
			// the no-data layout.
			if (isException) {// handler通信异常
				MessageUtil.showToast(this, result);
				detailTrafficList = new ArrayList<DetailTrafficItem>();
			} else {
				// A reply from any other request, or one with a non-zero code, leaves the list
				// null, which also leads to the no-data layout.
				if (trafficMonthTask !=null && trafficMonthTask.getRequestId() == what) {// 流量详细数据返回
					Data data = Data.jsonToObject(result);
					if (data.getCode() == 0) {
						detailTrafficList = DetailTrafficItem
								.jsonToDetailTrafficItemList(this,data.getResultSet(), dataType, type);
					}
				}
			}
			//根据流量类型显示相应的单位信息
			if (dataType == 1) {
				unitText.setText("(单位:M)");
			} else if (dataType == 2) {
				unitText.setText("(单位:分钟)");
			} else {
				unitText.setText("");
			}
			if (detailTrafficList != null && detailTrafficList.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
				trafficView.setVisibility(View.VISIBLE);
				trafficListContainer.setVisibility(View.VISIBLE);
				// The chart is given the first day of currentMonth along with the items.
				Date date = DateParser.parseDate(currentMonth,"yyyyMM");
				trafficView.setTrafficData(date, detailTrafficList, dataType);
				showDetailList(detailTrafficList);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				trafficView.setVisibility(View.GONE);
				trafficListContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.error(logTag, e.getMessage(), e);
		} finally {
			// The dialog is dismissed in finally, so it closes even when parsing throws.
			cancelProgressDialog();
		}
	}

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_gprs:// 流量
			MobclickAgent.onEvent(context, "home_detaile_g");
			type = "gprs";
			// Switching type re-reads the stored type setting and reloads the same month; the
			// month is not reset.
			dataType = spu.getGprsType();
			gprsButton.setTextColor(getResources().getColor(R.color.btn_Text_color));
			gprsButton.setShadowLayer(1, 2, 2, getResources().getColor(R.color.pkg_refuel_byshaw));
			wifiButton.setTextColor(getResources().getColor(R.color.pkg_refuel_once));
			wifiButton.setShadowLayer(1, 2, 2, getResources().getColor(R.color.btn_Text_color));
			gprsButton.setBackgroundDrawable(selectedBackground);
			wifiButton.setBackgroundDrawable(normalBackground);
			loadMonthTraffic(dataType,type);
			break;
		case R.id.image_wifi:
			MobclickAgent.onEvent(context, "home_detaile_w");
			type = "wifi";
			dataType = spu.getWifiType();
			wifiButton.setTextColor(getResources().getColor(R.color.btn_Text_color));
			wifiButton.setShadowLayer(1, 2, 2, getResources().getColor(R.color.pkg_refuel_byshaw));
			gprsButton.setTextColor(getResources().getColor(R.color.pkg_refuel_once));
			gprsButton.setShadowLayer(1, 2, 2, getResources().getColor(R.color.btn_Text_color));
			gprsButton.setBackgroundDrawable(normalBackground);
			wifiButton.setBackgroundDrawable(selectedBackground);
			loadMonthTraffic(dataType,type);
			break;
		case R.id.left:// 往前一个月
			MobclickAgent.onEvent(context, "home_detaile_switch");
			// shiftMonth(0) steps back one month. A false result means the move would leave the
			// six-month window, and the month stays as it was.
			if (shiftMonth(0)) {
				loadMonthTraffic(dataType,type);
			}else{
				MessageUtil.showToast(context, "只能查看六个月的数据");
			}
			break;
		case R.id.right:// 往后一个月
			MobclickAgent.onEvent(context, "home_detaile_switch");
			if (shiftMonth(1)) {
				loadMonthTraffic(dataType,type);
			}else{
				MessageUtil.showToast(context, "只能查看六个月的数据");
			}
			break;
		}
	}

	/**
	 * Sums getFlow over all items and keeps the largest getDate. This works because yyyyMMdd
	 * values sort in the same order as the days they stand for, e.g. items for the 3rd and 17th of
	 * a month give the 17th as the cut-off.
	 */
	private String buildSummaryText(List<DetailTrafficItem> detailTrafficList) {
		float total = 0;
		Long maxDay = 0l;// yyyyMMdd格式
		if (detailTrafficList != null) {
			for (DetailTrafficItem item : detailTrafficList) {
				total += item.getFlow();
				if (maxDay < item.getDate()) {
					maxDay = item.getDate();
				}
			}
		}
		// A null or empty list leaves maxDay at 0, so the first day of currentMonth is used
		// instead.
		if (maxDay == 0l) {
			maxDay = Long.valueOf(currentMonth + "01");
		}
		Date maxDate = DateParser.parseDate(maxDay.toString(), "yyyyMMdd");
		// The day is shown as MM月dd日, and the total is formatted by FlowFormatter according to
		// dataType.
		return String.format("截至%s  共使用%s",
				DateParser.formatDate(maxDate, "MM月dd日"),
				FlowFormatter.formatFlow(dataType, total, 0, true, 0));
	}
}
