/*
 * Shows one month of traffic usage as a list and lets the user step back and forth between months
 * within a six-month window. onCreate sets the current month, loads the arrow drawables and views,
 * then calls getData. getData builds a new TrafficDetailAction for swichMonth. Its results come
 * back either through listCallback or through updateUI, which parses the JSON itself. Both paths
 * end in showTrafficList, which shows either the rows with a total or the empty view. The arrow
 * clicks go through isSwitchMonth, which moves swichMonth only when the target month is allowed,
 * then clear the shown data and fetch again.
 */
package com.box.llgj.android.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.DateUtils;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.TrafficDetailAction;
import com.box.llgj.android.adapter.TrafficDetailAdapter;
import com.box.llgj.android.entity.TrafficDetail;
import com.box.llgj.android.util.ToastUtil;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficUsedDetailActivity extends BaseActivity implements
		OnClickListener {

	public static final String YEAR_MONTH_FORMAT = "yyyyMM";

	private ListView listView;

	private TextView no_date;
	private ImageView imageLeft, imageRight;

	private TrafficDetailAction trafficDetailAction;
	private List<TrafficDetail> trafficList = new ArrayList<TrafficDetail>();
	HashMap<Boolean, List<TrafficDetail>> map = new HashMap<Boolean, List<TrafficDetail>>();

	private TextView month_text, uesdTotal;
	/**
	 * Month being shown, in YEAR_MONTH_FORMAT; only isSwitchMonth changes it after onCreate.
	 * substring(4) is the two-digit month after the four-digit year.
	 */
	private String swichMonth;
	/**
	 * Used to parse swichMonth + "01" as the first day of the shown month.
	 */
	private final String TIME_FORMAT = "yyyyMMdd";
	private TrafficDetail trafficDetail;

	private Drawable drawableLeft, drawableRight, drawableLeftGray,
			drawableRightGray;

	private TrafficDetailAdapter adapter;

	/**
	 * Copied once from the application's user flow record and passed unchanged to the adapter and
	 * to TrafficFormatter.
	 */
	private int type_gprs, type_wifi;

	@ViewInject(id = R.id.title)
	private RelativeLayout rlTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_traffic_used_detail);
		ViewUtils.inject(this);

		MobclickAgent.onEvent(mContext, "v3_syxq_jm");
		
		// 根据时间改变标题栏背景色
		Date date = new Date();
		// Hours 6 through 17 give the first color and all other hours the second. This is checked
		// once at creation, so the color does not change while the screen stays open.
		int currentHour = date.getHours();
		if (currentHour >= 6 && currentHour < 18) {
			rlTitle.setBackgroundColor(getResources().getColor(
					R.color.color_4394EB));
		} else {
			rlTitle.setBackgroundColor(getResources().getColor(
					R.color.color_071A3A));
		}

		trafficDetail = new TrafficDetail();
		// The screen always opens on the current month, which is the newest month isSwitchMonth
		// accepts.
		swichMonth = DateUtils.formatDate(new Date(),
				TrafficUsedDetailActivity.YEAR_MONTH_FORMAT);
		type_gprs = application.getUserFlow().type3g;
		type_wifi = application.getUserFlow().typeWifi;

		initDrawable();
		initView();
		getData();

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		if (trafficList != null && trafficList.size() > 0) {
			trafficList.clear();
		}
		showProgressDialog();
		month_text.setText(swichMonth.substring(4) + "月详单");
		// A fresh action is created for every fetch, so updateUI's request-code check matches only
		// the latest request. The action receives both the handler and listCallback, so either
		// delivery path can apply.
		trafficDetailAction = new TrafficDetailAction(
				TrafficUsedDetailActivity.this, "khd_app_getTrafficMonthAll",
				mBaseHandler, swichMonth, listCallback);
		trafficDetailAction.loadTrafficDetails(null);
	}

	/**
	 * 初始化图片资源
	 */
	private void initDrawable() {
		// Normal and gray versions of each arrow; isSwitchMonth swaps between them to mark the
		// ends of the allowed range.
		drawableLeft = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_zjt));
		drawableRight = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_yjt));
		drawableLeftGray = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_zjt2));
		drawableRightGray = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_yjt2));
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		Paint p = new Paint();// 用来接收字体的宽度属性
		p.setTextSize(getResources().getDimension(R.dimen.font_size_18));// 设置字体大小
		// Width of one of the three header columns: a third of the screen, minus a scaled 40 and
		// 10 pixels. Each header below gets half the leftover space as equal left and right
		// padding, so its text sits centered. For example, a width of 300 with text measuring 100
		// gives 100 on each side.
		int textwidth = DimenUtil.screenWidth / 3
				- BitmapUtil.scaleWidth(mContext, 40) - 10;// 每一列的可用宽度

		Drawable drawableTime = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_time));
		Drawable drawable2g = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_2g));
		Drawable drawableWifi = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.xq_wifi));

		ImageView back = (ImageView) this.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		LayoutParams backLayout = back.getLayoutParams();
		BitmapUtil.setImageAndSize(back, backLayout, R.drawable.app_fh,
				119, 84);

		TextView tvTime = (TextView) findViewById(R.id.Navigation_time);
		int timeLeft = (textwidth - (int) p.measureText(tvTime.getText()
				.toString())) / 2;
		tvTime.setPadding(timeLeft, 0, timeLeft, 0);// 设置左边距，右边距

		TextView tv2g = (TextView) findViewById(R.id.Navigation_2g);
		int textwidth2g = (textwidth - (int) p.measureText(tv2g.getText()
				.toString())) / 2;
		tv2g.setPadding(textwidth2g, 0, textwidth2g, 0);// 设置左边距，右边距

		TextView tvwifi = (TextView) findViewById(R.id.Navigation_wifi);
		int textwidthwifi = (textwidth - (int) p.measureText(tvwifi.getText()
				.toString())) / 2;
		tvwifi.setPadding(textwidthwifi, 0, textwidthwifi, 0);// 设置左边距，右边距

		uesdTotal = (TextView) findViewById(R.id.month_used);
		month_text = (TextView) findViewById(R.id.month);
		LayoutParams layoutParams2 = month_text.getLayoutParams();
		BitmapUtil.setLayoutSize(month_text, layoutParams2,
				180, 55);

		imageLeft = (ImageView) findViewById(R.id.left);
		imageLeft.setImageDrawable(drawableLeft);
		imageRight = (ImageView) findViewById(R.id.right);
		imageRight.setImageDrawable(drawableRight);

		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);

		Drawable drawableLogo = BitmapUtil.toDrawable(mContext,
				BitmapUtil.decodeBitmap(mContext, R.drawable.syxq_icon_logo));
		no_date = (TextView) findViewById(R.id.no_date);
		no_date.setCompoundDrawablesWithIntrinsicBounds(null, drawableLogo,
				null, null);
		no_date.setCompoundDrawablePadding(BitmapUtil.scaleHeight(mContext, 30));// 按钮的图片和文字

		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Direct delivery path: the action hands over a ready-made list, which replaces the
	 * trafficList reference instead of being copied into it.
	 */
	GetDateList listCallback = new GetDateList() {
		@Override
		public void getlist(List<TrafficDetail> list) {
			trafficList = list;
			showTrafficList();
		}
	};

	/**
	 * 根据不同条件显示不同UI
	 */
	private void showTrafficList() {
		cancelProgressDialog();
		// Only a non-empty result builds a new adapter and total. An empty result keeps whatever
		// adapter the list view already had, which is why month switches call clearList first.
		if (trafficList.size() > 0 && trafficList != null) {
			no_date.setVisibility(View.GONE);
			uesdTotal.setText(get2G3gTotal(trafficList));
			adapter = new TrafficDetailAdapter(this, trafficList, type_gprs,
					type_wifi);
			listView.setAdapter(adapter);
		} else {
			no_date.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当月2G/3G总流量
	 */
	private String get2G3gTotal(List<TrafficDetail> trafficList) {
		Long maxDate = (long) 0;
		// The GPRS values of every entry are summed as a float. A null or empty list leaves the
		// sum at 0.
		float gprs_value2G3G = 0;
		if (null != trafficList && trafficList.size() > 0) {
			for (TrafficDetail entity : trafficList) {
				gprs_value2G3G = gprs_value2G3G + entity.getGprsValue();
				if (maxDate < entity.getDate()) {
					maxDate = Long.valueOf(entity.getDate());
				}
			}
		}
		if (maxDate.longValue() == 0L) {
			maxDate = Long.valueOf(swichMonth + "01");
		}
		// The sum is formatted by TrafficFormatter using type_gprs and BigDecimal.ROUND_HALF_UP
		// rounding. The returned text replaces the "--" placeholder set by clearList.
		return "本月2G/3G已使用"
				+ TrafficFormatter.formatTrafficText(type_gprs,
						Float.valueOf(gprs_value2G3G), 1, true, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 判断切换月份，按钮是否需要变灰
	 */
	private boolean isSwitchMonth(int flag) {
		boolean ret = false;
		// flag 0 targets the month before swichMonth, and any other value targets the month after.
		// The distance is measured from the last day of the current month to the target's last
		// day.
		Date swichDatemonth = DateUtils.parseDate(swichMonth
				+ "01", TIME_FORMAT);
		int monthDistance;
		Date swichMonthDate = null;
		String newMonth;
		if (flag == 0) {

			swichMonthDate = DateUtils.getLastDayOfPreviousMonth(swichDatemonth);
			newMonth = DateUtils.formatDate(swichMonthDate, YEAR_MONTH_FORMAT);
			monthDistance = DateUtils.monthsBetween(
					DateUtils.getLastDayOfMonth(new Date()), swichMonthDate);
		} else {
			swichMonthDate = DateUtils.getLastDayOfNextMonth(swichDatemonth);

			newMonth = DateUtils.formatDate(swichMonthDate, YEAR_MONTH_FORMAT);
			monthDistance = DateUtils.monthsBetween(
					DateUtils.getLastDayOfMonth(new Date()), swichMonthDate);

		}

		// The branches treat positive distances as months before the current one, so the allowed
		// range is 0 to 6. At 0 the right arrow is grayed, and at 6 the left one is. Distances of
		// 1 to 5 restore both arrows. A negative distance or one above 6 is refused. For example,
		// pressing right on the current month gives -1, which is refused. Pressing left gives 1,
		// which is accepted with both arrows normal.
		if (monthDistance == 0) {
			imageRight.setImageDrawable(drawableRightGray);
			ret = true;
		} else if (monthDistance == 6) {
			imageLeft.setImageDrawable(drawableLeftGray);
			ret = true;
		} else if (monthDistance < 0) {
			imageRight.setImageDrawable(drawableRightGray);
		} else if (monthDistance > 6) {
			imageLeft.setImageDrawable(drawableLeftGray);
		} else {
			imageLeft.setImageDrawable(drawableLeft);
			imageRight.setImageDrawable(drawableRight);
			ret = true;
		}
		// 只有允许切换时才更新当前月份
		if (ret) {
			swichMonth = newMonth;
		}
		return ret;
	}

	@Override
	protected void updateUI(String result, int requestCode, boolean error) {

		try {
			// On error the result string is shown as a toast. The code still falls through to
			// showTrafficList, which shows the empty view if getData left the list cleared.
			if (error) {
				ToastUtil.show(mContext, result);
			} else {
				// Responses for another request code skip parsing but still reach showTrafficList(),
				// which redraws with the existing list.
				if (trafficDetailAction != null && trafficDetailAction.getRequestCode() == requestCode) {

					JSONObject json = new JSONObject(result);
					// Only code 0 with a non-empty resultSet replaces the list. An empty resultSet
					// shows a toast, and any other code leaves the list untouched without a
					// message.
					if (json.optInt("code") == 0) {
						JSONArray array = json.optJSONArray("resultSet");
						if (array != null && array.length() > 0) {
							trafficList = trafficDetail.jsonToTrafficDetailList(mContext,
									array);
						} else {
							ToastUtil.show(mContext, "未加载到使用信息");
						}
					}
				}
			}
			showTrafficList();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cancelProgressDialog();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			MobclickAgent.onEvent(mContext, "v3_syxq_left");
			// The current rows and total are cleared before the new fetch, so the previous month's
			// data is not shown while the new month loads. A refused switch keeps both the month
			// and the rows.
			if (isSwitchMonth(0)) {
				clearList();
				getData();
			} else {
				ToastUtil.show(mContext, "只能查看六个月的数据");
			}
			break;
		case R.id.right:
			MobclickAgent.onEvent(mContext, "v3_syxq_right");
			if (isSwitchMonth(1)) {
				clearList();
				getData();
			} else {
				ToastUtil.show(mContext, "只能查看六个月的数据");
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 清空适配器数据，重置已使用流量文字
	 */
	private void clearList() {
		// Before the first successful load no adapter exists and there are no rows to clear. The
		// total text is reset in either case.
		if (adapter != null) {
			trafficList.clear();
			adapter.notifyDataSetChanged();
		}
		uesdTotal.setText("本月2G/3G已使用--");
	}

	/**
	 * Callback type through which TrafficDetailAction can hand over a parsed list; listCallback is
	 * the implementation passed to it.
	 */
	public interface GetDateList {
		public void getlist(List<TrafficDetail> list);
	}
}
