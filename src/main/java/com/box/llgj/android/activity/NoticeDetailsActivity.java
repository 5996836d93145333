/*
 * Shows one notice, handed over as the serialized "item" extra, together with its action button.
 * The notice type picks one of three ViewStub layouts: 15 shows used and remaining traffic with an
 * order button, 23 shows a promotion with a link button, and any other type shows plain text with
 * the button hidden. The type is stored as the button's tag and routed by btnToPage. For type 15,
 * initData fills packageList from the cache or from a network request answered in updateUI, and
 * setList filters it into orderList, which OrderConfirmActivity receives.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.util.DateUtils;
import com.box.util.StringUtils;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.box.llgj.android.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.title_rl)
	private RelativeLayout rlTitle;
	@ViewInject(id = R.id.app_back)
	private ImageButton appBackBtn;
	@ViewInject(id = R.id.notice_btn)
	private Button noticeBtn;
	
	private Notice notice;
	/**
	 * Kept so updateUI can match a reply to this request by its request code.
	 */
	private SignedPostAction packageListAction;
	private List<PackageRefuel> packageList = new ArrayList<PackageRefuel>();
	/**
	 * Final and refilled in place by setList; btnToPage sends its contents on to the order page.
	 */
	private final List<PackageRefuel> orderList = new ArrayList<PackageRefuel>(); // 订单列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_detais);
		ViewUtils.inject(this);
		MobclickAgent.onEvent(mContext, "v3_xxxq_jm");
		Date d = new Date();
		// Same day/night title tint as the list screen: hours 6 to 17 use the day colour.
		if ((d.getHours() >= 6) && (d.getHours() < 18))
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		else
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));

		initViewAndData();
	}

	private void initViewAndData() {
		notice = (Notice) getIntent().getSerializableExtra("item");
		ViewUtils.inject(this);
		appBackBtn.setImageBitmap(BitmapUtil.decodeBitmap(NoticeDetailsActivity.this, R.drawable.app_fh));
		BitmapUtil.setLayoutSize(noticeBtn, noticeBtn.getLayoutParams(), 418, 104);
		appBackBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		// Storing the type as the tag lets onClick route without rereading the notice. The type is
		// autoboxed to Integer here and cast back there.
		noticeBtn.setTag(notice.getType());
		// 根据不同的类型显示不同的样式
		if (notice.getType() == 15) {
			initOrderViewAndData();
		}else if (notice.getType() == 23) {
			initActivityViewAndData();
		} else {
			initMsgViewAndData();
		}
	}

	/**
	 * 初始化流量通知显示view
	 */
	private void initOrderViewAndData() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_order);// 确定显示的效果
		// inflate replaces the stub with its layout, so the findViewById calls below must come
		// after it to find flow_img and the text views.
		viewStub.inflate();
		ImageView flowImg = (ImageView) findViewById(R.id.flow_img);
		ImageView packageImg = (ImageView) findViewById(R.id.package_img);// 流量包图片
		TextView recommendTxt = (TextView) findViewById(R.id.recommend_txt);
		TextView noticeTxt = (TextView) findViewById(R.id.notice_txt);
		TextView dateTxt = (TextView) findViewById(R.id.date_txt);
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) flowImg
				.getLayoutParams();
		lp.setMargins(0, BitmapUtil.scaleHeight(this, 96), 0, 0);
		flowImg.setLayoutParams(lp);
		BitmapUtil.setLayoutSize(flowImg, lp, 481, 307);
		BitmapUtil.setImageAndSize(packageImg, packageImg.getLayoutParams(), R.drawable.xx_llb, 638, 245);
		// Flow types 1, 2 and 5 show the traffic summary. Any other flow type shows the notice
		// content and hides the button, though the button's text is still set to 去加油 below.
		switch (notice.getFlowType()) {
		case 1:
		case 2:
		case 5:
			dateTxt.setText("截至"
					+ DateUtils
							.formatDate(DateUtils.parseDate(notice.getFlowDate(), "yyyy-MM-dd HH:mm:ss"),
									"yyyy年MM月dd日 HH时mm分ss秒"));
			// Each formatTraffic result is used as a pair: element 0 is the number and element 1
			// the unit. Float.valueOf throws if either flow string is not numeric.
			noticeTxt.setText(getStyleByText(
					TrafficFormatter.formatTraffic(1, Float.valueOf(notice.getFlowYy()), 1, false, BigDecimal.ROUND_HALF_UP),
					TrafficFormatter.formatTraffic(1, Float.valueOf(notice.getFlowSy()), 1, false, BigDecimal.ROUND_HALF_UP)));
			recommendTxt.setText("管家向您推荐：" + notice.getFlowName());
			showflowImg(flowImg);
			noticeTxt.setPadding(BitmapUtil.scaleWidth(this, 100), 0, 0, 0);
			dateTxt.setPadding(BitmapUtil.scaleWidth(this, 100), 0, 0, 0);
			break;
		default:
			flowImg.setImageBitmap(BitmapUtil.decodeBitmap(NoticeDetailsActivity.this, R.drawable.xx_xx));
			noticeTxt.setPadding(BitmapUtil.scaleWidth(this, 50), 0, BitmapUtil.scaleWidth(this, 50), 0);
			noticeTxt.setText(notice.getContent());
			noticeBtn.setVisibility(View.GONE);
			break;
		}
		noticeBtn.setText("去加油");
	}

	/**
	 * The int cast truncates, so 19.9 percent counts as 19 and still gets the low-traffic image.
	 */
	private void showflowImg(ImageView flowImg) {
		Float sy = Float.valueOf(notice.getFlowSy());// 剩余
		Float yy = Float.valueOf(notice.getFlowYy());// 已使用
		int remainPercent = 0;
		// remainPercent is the remaining share in whole percent. For example, 150 left and 850 used
		// gives 15, which picks xx_ycjy. When the sum is zero or less, it stays 0.
		if (sy + yy > 0) {
			remainPercent = (int) (sy * 100 / (sy + yy));
		}
		// A negative remainder (overflow) with a positive total makes it negative.
		if (remainPercent < 0) {
			BitmapUtil.setImageAndSize(flowImg, flowImg.getLayoutParams(), R.drawable.xx_yctop, 481, 307);
		} else if (remainPercent < 20) {
			BitmapUtil.setImageAndSize(flowImg, flowImg.getLayoutParams(), R.drawable.xx_ycjy, 481, 307);
		} else
			BitmapUtil.setImageAndSize(flowImg, flowImg.getLayoutParams(), R.drawable.xx_bdytop, 481, 307);
	}

	/**
	 * Builds one line in which the used value and the remaining value are coloured and enlarged. A
	 * negative sy[0] switches the label to 溢出 and the colour to orange, and the absolute value is
	 * shown; for example "-3.5" appears as 3.5 after 溢出：.
	 */
	private SpannableString getStyleByText(String[] yy, String[] sy) {
		String text;
		String remainValue;
		int remainLength;
		int remainStart;
		// usedStart is 4, the offset where the used value starts in the text.
		int usedStart = "已使用：".length();
		String usedPart = "已使用：" + yy[0] + "M    ";
		String remainLabel = "剩余：";
		int color = R.color.color_37D68B;
		if (Float.valueOf(sy[0]) < 0) {
			remainLabel = "溢出：";
			color = R.color.color_FF7200;
		}
		String remainAbs = Math.abs(Float.parseFloat(sy[0])) + "";
		String remainText = StringUtils.stripTrailingZeros(remainAbs);
		String remainUnit = sy[1];
		// remainStart is the offset of the remaining value. It counts yy[0], one unit character and
		// four spaces, so it lines up with text only when yy[1] is a single character. For example,
		// yy[0] "12.5" gives usedPart 13 characters, and remainStart is 16.
		remainStart = (usedPart + remainLabel).length();
		text = "已使用：" + yy[0] + yy[1] + "    " + remainLabel + remainText + remainUnit;
		SpannableString sp = new SpannableString(text);
		// The used value is always green, whatever the sign of the remaining value.
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_37D68B));
		sp.setSpan(fcs, usedStart, yy[0].length() + usedStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second argument is true, so the scaled size is read as dip.
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(BitmapUtil.scaleWidth(this, 36), true);
		sp.setSpan(ass2, usedStart, yy[0].length() + usedStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		remainValue = remainText + "";
		remainLength = remainValue.length();
		ForegroundColorSpan cs = new ForegroundColorSpan(getResources().getColor(color));
		// The span length comes from remainText, the text actually inserted, not from sy[0].
		sp.setSpan(cs, remainStart, remainStart + remainLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(BitmapUtil.scaleWidth(this, 36), true);
		sp.setSpan(ass3, remainStart, remainLength + remainStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;
	}

	/**
	 * 初始化活动通知显示view
	 */
	private void initActivityViewAndData() {
		// Type 23 gets fixed hint text and a 去瞧瞧 button that opens the notice's jump URL.
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_activity);// 确定显示的效果
		viewStub.inflate();
		ImageView flowImg = (ImageView) findViewById(R.id.flow_img);
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) flowImg
				.getLayoutParams();
		lp.setMargins(0, BitmapUtil.scaleHeight(this, 95), 0, 0);
		BitmapUtil.setLayoutSize(flowImg, lp, 371, 444);
		flowImg.setImageBitmap(BitmapUtil.decodeBitmap(NoticeDetailsActivity.this, R.drawable.xx_ds));
		TextView recommendTxt = (TextView) findViewById(R.id.recommend_txt);
		TextView noticeTxt = (TextView) findViewById(R.id.notice_txt);
		// Four leading spaces indent the first line of the content.
		noticeTxt.setText("    " + notice.getContent());
		noticeTxt.setPadding(BitmapUtil.scaleWidth(this, 50), BitmapUtil.scaleHeight(this, 50),
				BitmapUtil.scaleWidth(this, 50), BitmapUtil.scaleHeight(this, 50));
		recommendTxt.setText("温馨提示：管家wap站活动正在进行中，去瞧瞧");
		noticeBtn.setText("去瞧瞧");
	}

	/**
	 * 初始化消息通知显示view
	 */
	private void initMsgViewAndData() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_msg);// 确定显示的效果
		viewStub.inflate();
		ImageView flowImg = (ImageView) findViewById(R.id.flow_img);
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) flowImg
				.getLayoutParams();
		lp.setMargins(0, BitmapUtil.scaleHeight(this, 112), 0, 0);
		BitmapUtil.setLayoutSize(flowImg, lp, 361, 361);
		flowImg.setImageBitmap(BitmapUtil.decodeBitmap(NoticeDetailsActivity.this, R.drawable.xx_xx));
		TextView noticeTxt = (TextView) findViewById(R.id.notice_txt);
		noticeTxt.setPadding(BitmapUtil.scaleWidth(this, 60), BitmapUtil.scaleHeight(this, 60),
				BitmapUtil.scaleWidth(this, 60), BitmapUtil.scaleHeight(this, 60));
		noticeTxt.setText("    " + notice.getContent());
		noticeBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			recycleAndFinish();
			break;
		case R.id.notice_btn:
			btnToPage((Integer) v.getTag());
			break;
		}
	}

	/**
	 * 用户点击按钮，去相应的页面
	 * 
	 * @param type
	 *            按钮类型(15:流量通知，23:活动通知)
	 */
	private void btnToPage(int type) {
		// For type 15 the order page opens only if orderList is already filled. initData fills it
		// at once from the cache. When initData has to send a request, the list is filled later in
		// updateUI, so that tap shows the retry toast and a later tap can go through.
		switch (type) {
		case 15:// 跳转到流量加油页面（订购流量）
			initData();
			MobclickAgent.onEvent(mContext, "v3_xxzx_dg_btn");
			Intent order = new Intent(this, OrderConfirmActivity.class);
			if (orderList != null && orderList.size() > 0) {
				// The cast selects the Serializable putExtra overload; the flow type travels as a
				// String.
				order.putExtra("orderList", (ArrayList<PackageRefuel>) orderList);
				order.putExtra("type", String.valueOf(notice.getFlowType()));
				startActivity(order);
			} else {
				Toast.makeText(mContext, "订单信息暂没获取到，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case 23:// 跳转到管家wap站页面
			MobclickAgent.onEvent(mContext, "v3_xxzx_toWarp_btn");
			Intent i = new Intent(this, DoingAreaActivity.class);
			// The WAP page receives the notice's jump URL under "url".
			i.putExtra("url", notice.getJumpUrl());
			startActivity(i);
			break;
		default:
			// Any other tag just closes this screen.
			recycleAndFinish();
			break;
		}
	}

	private void initData() {
		int flowType = notice.getFlowType();
		//缓存
		JSONArray json = new JSONArray();
		if (flowType == 1) {// 一次性流量包数据
			json = cacheDataUtil.getDisposablePackagesInfo();
		} else if (flowType == 2) {// 月租包流量数据
			json = cacheDataUtil.getMonthlyPackagesInfo();
		} else if (flowType == 5) {// 夜间流
			json = cacheDataUtil.getNighttimePackagesInfo();
		}
		if (json != null && json.length() != 0) {
			packageList = PackageRefuel.resolveJSONArray(json);
			setList();
		} else {
			// The progress dialog shown here is dismissed in the finally block of updateUI.
			showProgressDialog();
			packageListAction = ApiRequests.buildTrafficList(mContext, flowType, mBaseHandler);
		}
	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {
		try {
			// On error, the result text itself is shown as the toast.
			if (isError) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			} else {
				// Only the reply matching the package request's code is handled; other
				// replies are ignored.
				if (packageListAction != null && packageListAction.getRequestCode() == requestCode) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optInt returns 0 when "code" is missing, so a reply without it is taken
						// as success.
						int code = jsonObject.optInt("code");
						if (code == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("resultSet");
							if (jsonArray != null && jsonArray.length() > 0) {
								packageList = PackageRefuel.resolveJSONArray(jsonArray);
								setList();
								// Successful lists are cached per flow type, so the next initData
								// for that type skips the network.
								switch (notice.getFlowType()) {
								case 1:// 一次性流量包
									CacheStore.getInstance(mContext).setDisposablePackagesInfo(jsonArray);
									break;
								case 2:// 月租包流量
									CacheStore.getInstance(mContext).setMonthlyPackagesInfo(jsonArray);
									break;
								case 5:// 夜间包流量
									CacheStore.getInstance(mContext).setNighttimePackagesInfo(jsonArray);
									break;
								default:
									break;
								}
							}
						} else {
							ToastUtil.show(mContext, "获取信息失败");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs for every reply, including ones that do not match packageListAction, so any
			// reply dismisses the dialog.
			cancelProgressDialog();
		}
	}

	private void setList() {
		String flowCode = notice.getFlowCode();
		// Clearing first keeps repeated calls, such as one from the cache and then one from a
		// reply, from duplicating entries.
		orderList.clear();
		for (PackageRefuel packageRefuel : packageList) {
			String disCountCode = packageRefuel.getDiscountCoding();
			// Only packages whose discount coding equals the notice's flow code are offered for
			// ordering.
			if (flowCode.equals(disCountCode)) {
				orderList.add(packageRefuel);
			}
		}
	}
}
