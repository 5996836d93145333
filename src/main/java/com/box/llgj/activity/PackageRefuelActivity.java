/*
 * Lets the user pick flow packages of one of three kinds and submit the picked ones to
 * PackageConfirmationOrder. The kinds are monthly (type 1), one-time (2) and night (5). The
 * current kind is held in packageType. Each switch method restyles the three tabs and calls
 * reloadPackages, which shows the cached list for that kind sorted by the package comparator. When
 * the cache is empty it falls back to a network request, and the reply comes back through
 * updateUI. On confirmation the selected packages are read from packagesByType under the current
 * kind, and on start a saved unfinished order is offered for resuming or discarding.
 */
package com.box.llgj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.common.util.PackageDataRecorder;
import com.box.llgj.R;
import com.box.llgj.activity.data.ActionFactory;
import com.box.llgj.activity.data.PackageCache;
import com.box.llgj.adapter.PackageListAdapter;
import com.box.llgj.entity.FlowPackageInfo;
import com.box.llgj.entity.MyFlowPackage;
import com.box.llgj.helper.MessageUtil;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.listener.SlideTouchListener;
import com.box.llgj.request.FeedbackRequest;
import com.box.llgj.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量包加油页面：流量包选择
 */
public class PackageRefuelActivity extends BaseActivity {
	private static final String TAG = "PackageRefuelActivity";
	/**
	 * Selected packages keyed by package kind; confirmOrder reads the list for the current
	 * packageType, and switchToMonthly empties the whole map.
	 */
	public HashMap<Integer, ArrayList<FlowPackageInfo>> packagesByType = new HashMap<Integer, ArrayList<FlowPackageInfo>>();
	public HashMap<Integer, ArrayList<Integer>> packageIdsByType = new HashMap<Integer, ArrayList<Integer>>();

	private TextView firstTab;// 包月包
	private TextView secondTab;// 一次性
	private TextView thirdTab;// 夜间包
	private ListView packageListView;
	private PackageListAdapter packageAdapter;
	private ImageView slideImage;
	SlideTouchListener slideTouchListener;
	/**
	 * Current package kind: 1 monthly, 2 one-time, 5 night. It picks the cache in
	 * loadLocalPackages, the request in requestPackages and the recorder call in updateUI.
	 */
	public int packageType = 1;
	private Drawable bybIcon;
	private Drawable ycxIcon;
	private Drawable yjbIcon;
	Resources resources;
	List<FlowPackageInfo> flowPackages;
	FeedbackRequest packageRequest;
	private Dialog dialog;
	private List<FlowPackageInfo> unDoneOrderPackages;
	/**
	 * Packages the user already owns for the current kind, handed to every PackageListAdapter;
	 * loadMyPackages sets it only for kinds other than 1.
	 */
	private List<MyFlowPackage> myPackages;
	// 未完成订单对话框按钮监听器
	private View.OnClickListener unfinishedOrderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 取消
			case R.id.btn_one:
				MobclickAgent
						.onEvent(context,
								"home_addflow_orders_untreated_cancel");
				dialog.dismiss();
				spu.saveUnDoneOrder("");
				break;
			// 确定
			case R.id.btn_two:
				MobclickAgent
						.onEvent(context,
								"home_addflow_orders_untreated_complate");
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getBaseContext(),
						PackageConfirmationOrder.class);
				intent.putExtra(
						"order_packages",
						(ArrayList<FlowPackageInfo>) unDoneOrderPackages);
				// The order type is the first package's discount type; the list has at least one
				// item here, because the dialog is only built when its size is above zero.
				intent.putExtra(
						"order_type",
						unDoneOrderPackages.get(0).getDiscountType());
				intent.putExtra(
						"is_un_done_order",
						true);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener sureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 提交订单
			case R.id.btn_sure:
				confirmOrder();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_package_refuel);
		// Resources and icons must be ready before initViews, since it styles the first tab with
		// bybIcon; the unfinished-order check runs last so its dialog sits over the filled page.
		resources = getResources();
		loadDrawables();
		initViews();
		loadUnfinishedOrder();
	}

	/**
	 * 加载未完成订单
	 */
	private void loadUnfinishedOrder() {
		// The saved order is JSON and an empty value means there is none; a parse error only
		// prints its stack trace, and no dialog is shown.
		String jsonString = spu.getUnDoneOrder();
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				unDoneOrderPackages = FlowPackageInfo
						.convertPackageInfo(object);
				if (unDoneOrderPackages.size() > 0) {
					String[] leftRight = { "取消", "确定" };
					int[] leftRightBackground = { R.drawable.dialog_btn_white,
							R.drawable.dialog_btn_greens };
					int[] leftRightColor = { R.color.pkg_refuel_once,
							R.color.pkg_refuel_once };
					dialog = DialogUtil
							.showChoiceDialog(this,
									"订单处理",
									Html.fromHtml("您有一条流量包购买订单<font color='#FF7201'>尚未</font>完成，是否继续？"),
									leftRight, leftRightBackground,
									leftRightColor, unfinishedOrderListener);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void loadDrawables() {
		bybIcon = BitmapUtil.loadDrawable(this, R.drawable.lljy_icon_byb_b);
		ycxIcon = BitmapUtil.loadDrawable(this, R.drawable.lljy_icon_ycx_b);
		yjbIcon = BitmapUtil.loadDrawable(this, R.drawable.lljy_icon_yjb_b);
	}

	private void requestPackages() {
		// The progress dialog stays up until updateUI cancels it in its finally block, on success
		// or failure; flowPackages is an empty list until the reply replaces it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.dialog_load_prompt));
		progressDialog.show();
		flowPackages = new ArrayList<FlowPackageInfo>();
		// The request is kept so that updateUI accepts only replies whose action matches it.
		packageRequest = ActionFactory.requestPackageList(this, packageType,
				baseHandler);
	}

	private void initViews() {
		int lrPadding = (int) getResources().getDimension(
				R.dimen.pkg_title_padding_left_right);
		// Slider track is 85.4% of screen width less the padding on both sides. For example, a 720
		// px screen with 20 px padding gives (int)614.88 = 614, minus 40 = 574, so monthly moves
		// the slider by 191 and night by 382.
		int slideImageWidth = (int) (BitmapUtil.screenWidth * 0.854) - lrPadding * 2;
		slideTouchListener = new SlideTouchListener(this,
				slideImageWidth);
		// The starting kind comes from the "type" extra and defaults to 1 (monthly).
		packageType = getIntent()
				.getIntExtra("type", 1);
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener(this));
		findViewById(R.id.btn_sure).setOnClickListener(sureClickListener);
		packageListView = (ListView) findViewById(R.id.package_listview);
		firstTab = (TextView) findViewById(R.id.one);
		secondTab = (TextView) findViewById(R.id.second);
		thirdTab = (TextView) findViewById(R.id.threed);
		setTabStyle(firstTab, "", bybIcon);
		slideImage = (ImageView) findViewById(R.id.slide1);
		LinearLayout title = (LinearLayout) findViewById(R.id.title);
		title
				.setOnTouchListener(slideTouchListener);
		// 加载我的流量包信息
		loadMyPackages();
		// 包月包
		if (packageType == 1) {
			slideTouchListener.moveSlider(0.0F, slideImageWidth / 3);
			switchToMonthly();
		} else if (packageType == 5) {
			slideTouchListener.moveSlider(0.0F, slideImageWidth * 2 / 3);
			switchToNightPackage();
		} else {
			loadLocalPackages();
			if (flowPackages != null && flowPackages.size() > 0) {
				packageAdapter = new PackageListAdapter(this,
						flowPackages, myPackages);
				packageListView.setAdapter(packageAdapter);
			} else {
				requestPackages();
			}
		}
	}

	/**
	 * 切换流量包为一次性流量包
	 */
	public void switchToOnce() {
		packageType = 2;
		setTabStyle(firstTab, "包月包", null);
		setTabStyle(secondTab, "", ycxIcon);
		setTabStyle(thirdTab, "夜间包", null);
		reloadPackages();
	}

	/**
	 * 包月套餐
	 */
	public void switchToMonthly() {
		// 同时将选择集合中之前选择的流量包选择状态清空
		if (packagesByType.size() > 0) {
			// switchToOnce and switchToNightPackage leave packagesByType as it is, so only this
			// switch drops earlier selections.
			packagesByType.clear();
		}
		packageType = 1;
		setTabStyle(firstTab, "", bybIcon);
		setTabStyle(secondTab, "一次性", null);
		setTabStyle(thirdTab, "夜间包", null);
		reloadPackages();
	}

	/**
	 * 切换流量包为夜间包
	 */
	public void switchToNightPackage() {
		packageType = 5;
		setTabStyle(firstTab, "包月包", null);
		setTabStyle(secondTab, "一次性", null);
		setTabStyle(thirdTab, "", yjbIcon);
		reloadPackages();
	}

	/**
	 * 设置标签页样式
	 */
	private void setTabStyle(TextView textView, String text,
			Drawable bottomDrawable) {
		// The selected tab gets empty text and an icon, while the others get their label and no
		// icon; the drawable goes into the top slot of the compound drawables.
		textView.setText(text);
		if (bottomDrawable != null) {
			Paint paint = new Paint();
			paint.setTextSize(textView.getTextSize());
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// 以负间距把图标移到文字所在位置
			int textGap = (int) -Math
					.ceil((fontMetrics.descent - fontMetrics.top));
			// Worked case: with a font top of −37.1 and descent of 8.2 the height 45.3 rounds up
			// to 46, giving a gap of −46 and a padding of −47.
			textView.setCompoundDrawablePadding(textGap - 1);
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(null, bottomDrawable,
				null, null);
	}

	/**
	 * 重新加载流量包
	 */
	public void reloadPackages() {
		// The old list is emptied before the cache lookup, which for kinds 1, 2 and 5 then puts
		// the cached list into flowPackages.
		if (flowPackages != null && flowPackages.size() > 0) {
			flowPackages.clear();
		}
		loadMyPackages();
		loadLocalPackages();
		// A cached list is shown at once; only an empty or missing cache leads to a network
		// request.
		if (flowPackages != null && flowPackages.size() > 0) {
			packageAdapter = new PackageListAdapter(this,flowPackages, myPackages);
			packageListView.setAdapter(packageAdapter);
		} else {
			requestPackages();
		}
	}

	/**
	 * 加载本地缓存的流量包
	 */
	private void loadLocalPackages() {
		// Unknown kinds leave flowPackages as it was.
		switch (packageType) {
		case 1:
			flowPackages = PackageCache.getMonthlyPackages(this);
			break;
		case 2:
			flowPackages = PackageCache.getOncePackages(this);
			break;
		case 5:
			flowPackages = PackageCache.getNightPackages(this);
			break;
		default:
			break;
		}
		if (flowPackages != null && flowPackages.size() > 0) {
			// Sorted with the same comparator that updateUI uses, so cached and network lists come
			// out in the same order.
			FlowPackageInfo.ComparatoFlowPackageInfo comparator = new FlowPackageInfo.ComparatoFlowPackageInfo();
			Collections.sort(flowPackages, comparator);
		}
	}

	/**
	 * 提交流量包购买订单
	 */
	public void confirmOrder() {
		// Ordering needs a non-empty selection for the current kind and a plan type other than 2.
		// Plan type 2 always gets the alert, even with a selection; otherwise a toast asks the
		// user to pick a package.
		if (packagesByType.get(packageType) != null
				&& packagesByType.get(packageType).size() > 0
				&& spu.getPlanType() != 2) {
			Intent intent = new Intent();
			intent.setClass(this, PackageConfirmationOrder.class);
			intent.putExtra(
					"order_packages",
					packagesByType.get(packageType));
			intent.putExtra(
					"order_type",
					packageType);
			startActivity(intent);
		} else {
			if (spu.getPlanType() == 2) {
				DialogUtil.showAlertDialog(this, "流量管家提醒", "您是时长套餐，暂时还不能订购流量包哦。",
						"确定");
			} else {
				Toast.makeText(getApplicationContext(),
						"没有选中的流量包，请选择您要订购的流量包后确定订购", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void loadMyPackages() {
		Map<Integer, List<MyFlowPackage>> allPkg = PackageCache
				.getMyPackages(this);
		// Monthly (1) never reads owned packages, so myPackages keeps the value from the last
		// other kind, or stays null.
		if (allPkg != null && packageType != 1) {
			myPackages = allPkg.get(packageType);
		}
	}

	@Override
	protected void updateUI(String result, int action, boolean hasError) {
		try {
			// On error the result text is shown as a message; replies for other actions are
			// ignored.
			if (hasError) {
				MessageUtil.showMessage(this, result);
			} else if (packageRequest != null
					&& packageRequest.getAction() == action) {
				JSONObject rJsonObject = new JSONObject(result);
				flowPackages = FlowPackageInfo
						.convertPackageInfo(rJsonObject);
				// Owned packages are refreshed before the adapter is built, so the new list is
				// paired with the current kind's owned packages.
				loadMyPackages();
				FlowPackageInfo.ComparatoFlowPackageInfo comparator = new FlowPackageInfo.ComparatoFlowPackageInfo();
				Collections.sort(flowPackages, comparator);
				packageAdapter = new PackageListAdapter(this,
						flowPackages, myPackages);
				packageListView.setAdapter(packageAdapter);
				PackageDataRecorder reportAnalyst = PackageDataRecorder
						.getInstance(this);
				// The raw reply is recorded per kind through PackageDataRecorder; kinds other than
				// 1, 2 and 5 are not recorded.
				switch (packageType) {
				case 1:
					reportAnalyst.recordMonthly(rJsonObject);
					break;
				case 2:
					reportAnalyst.recordOnce(rJsonObject);
					break;
				case 5:
					reportAnalyst.recordNight(rJsonObject);
					break;
				default:
					break;
				}

			}

		} catch (Exception e) {
			// Any failure while parsing or showing the reply is logged under TAG, and the finally
			// block still cancels the progress dialog.
			Logger.error(TAG, e.getMessage(), e);
		} finally {
			cancelProgressDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
