/*
 * Shows a summary of the user's data quota and one tab button per package type, and swaps that
 * overview for a list of the packages of a chosen type. onCreate loads icons, builds the views and
 * summary, then either draws tabs from packages PackageHelper returns at once or queries them
 * through ActionFactory, whose reply reaches updateUI, is parsed into packageMap, saved to
 * DataCache and drawn by updateTabStates. The select methods record currentType, which
 * tabClickListener reads later to pick the refuel type. They also set packageList, which the
 * unsubscribe button passes on. Back returns from the list to the overview first, then leaves.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.base.util.BitmapUtil;
import com.box.base.util.DataCache;
import com.box.base.util.ImageRecycler;
import com.box.llgj.R;
import com.box.llgj.activity.action.ActionFactory;
import com.box.llgj.activity.action.PackageHelper;
import com.box.llgj.adapter.PackageDetailAdapter;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.entity.MyFlowPackage;
import com.box.llgj.flow.FlowFormatter;
import com.box.llgj.flow.TrafficStats;
import com.box.llgj.listener.PackageInfoListener;
import com.box.llgj.request.RequestTask;
import com.box.llgj.util.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 流量超详情主页面
 * 
 */
public class PackageInfoActivty extends BaseActivity {

	/**
	 * Holds the listener made by the latest createPackageClickListener call; after initViews that
	 * is the one built for freeButton, and it is the one handed to every PackageDetailAdapter.
	 */
	View.OnClickListener detailClickListener;
	private LinearLayout firstLayout;
	private TextView titleView;
	private ListView packageListView;
	private TextView marginTopText;
	private LinearLayout bottomLayout;
	private PackageDetailAdapter packageAdapter;
	SeekBar seekBar;

	private TextView tcText;
	private TextView monthText;
	private TextView onceText;
	private TextView freeText;
	private TextView nightText;

	/**
	 * Type code of the list last selected (1 once, 2 month, 3 free, 4 tc, 5 night, as mapped in
	 * updateTabStates); it stays 0 until a select method runs, and only those methods set it.
	 */
	private int currentType;

	private ImageButton tcButton;
	private ImageButton monthButton;
	private ImageButton onceButton;
	private ImageButton freeButton;

	private ImageButton nightButton;
	private ImageButton notButton;
	private RequestTask requestTask;
	/**
	 * Package lists keyed by type code; it starts empty and is replaced by onCreate's load or by
	 * updateUI's parse.
	 */
	private Map<Integer, List<MyFlowPackage>> packageMap = new HashMap<Integer, List<MyFlowPackage>>();

	/**
	 * The list shown in the detail view; package_quit forwards it to PackageQuitActivity and
	 * ignores the tap while it is empty.
	 */
	public List<MyFlowPackage> packageList = new ArrayList<MyFlowPackage>();

	public Drawable blankIcon;
	public Drawable blankPressedIcon;
	public Drawable tcIcon;
	public Drawable tcIconPressed;
	public Drawable monthIcon;
	public Drawable monthIconPressed;
	public Drawable onceIcon;
	public Drawable onceIconPressed;
	public Drawable freeIcon;
	public Drawable freeIconPressed;
	public Drawable nightIcon;
	public Drawable nightIconPressed;
	/**
	 * Frames of the tab animation; frameIcon1 uses the same resource as blankIcon.
	 */
	Drawable frameIcon1;
	Drawable frameIcon2;
	Drawable frameIcon3;
	Drawable frameIcon4;
	/**
	 * Handles the back and chart buttons wired in initViews and is also passed to each
	 * PackageDetailAdapter.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 退出
			case R.id.btn_back:
				exitActivity();
				break;
			// 图表
			case R.id.btn_chart:
				Intent chartIntent = new Intent(PackageInfoActivty.this,
						PackageChartActivity.class);
				chartIntent.putExtra("packages", (Serializable) packageMap);
				startActivity(chartIntent);
				// The chart screen receives the whole packageMap, and this screen closes right
				// after starting it.
				exitActivity();
				break;
			// 添加冲包
			case R.id.Package_add:
				Intent refuel = new Intent(PackageInfoActivty.this,
						PackageRefuelActivity.class);
				// Type 4 opens the refuel screen with type 2; types 1, 2 and 5 pass through
				// unchanged with their own analytics events, while any other value, such as 3 or
				// an unset 0, is passed as is and logged as the night event.
				if (currentType == 4) {
					MobclickAgent.onEvent(getApplicationContext(),"home_package_flow_add");
					refuel.putExtra("type", 2);
				}else {
					if (currentType == 1) {
						MobclickAgent.onEvent(getApplicationContext(),"home_package_one_flow_add");
					}else if (currentType == 2) {
						MobclickAgent.onEvent(getApplicationContext(),"home_package_month_flow_upgrade");
					}else {
						MobclickAgent.onEvent(getApplicationContext(),"home_package_night_flow_upgrade");
					}
					refuel.putExtra("type", currentType);
				}
				startActivity(refuel);

				break;
			// 退订
			case R.id.package_quit:
				if (packageList != null && packageList.size() > 0) {
					Intent quitIntent = new Intent(PackageInfoActivty.this,
							PackageQuitActivity.class);
					quitIntent.putExtra("packages", (Serializable) packageList);
					startActivity(quitIntent);
				}
				break;
			// 冲包
			case R.id.package_sj:
				Intent refuel1 = new Intent(PackageInfoActivty.this,
						PackageRefuelActivity.class);
				// Month (2) keeps type 2; every other current type opens the refuel screen with
				// type 5.
				if (currentType == 2) {
					refuel1.putExtra("type", 2);
				}else {
					refuel1.putExtra("type", 5);
				}
				startActivity(refuel1);

				break;

			default:
				break;
			}
		}

	};
	/**
	 * Last animation built by createFrameAnimation; each call replaces it, and each button keeps
	 * its own instance as background.
	 */
	private AnimationDrawable frameAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pkg_detial);
		// Icons must load before initViews, which sizes the buttons from blankPressedIcon and,
		// through showFlowSummary, sets their default images.
		loadIcons();
		initViews();
		packageMap = PackageHelper.loadPackages(PackageInfoActivty.this);
		// A non-empty map is drawn right away; a null or empty one triggers a server query whose
		// reply arrives in updateUI.
		if (packageMap != null && packageMap.size() > 0) {
			updateTabStates();
		} else {
			requestPackages();
		}
	}

	private void initViews() {
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(tabClickListener);
		Button chartButton = (Button) findViewById(R.id.btn_chart);
		chartButton.setOnClickListener(tabClickListener);
		seekBar = (SeekBar) findViewById(R.id.pkg_detial_bar);
		TextView tcAll = (TextView) findViewById(R.id.tc_total);
		TextView tcSy = (TextView) findViewById(R.id.tc_sy);
		// Every tab button gets the intrinsic size of blankPressedIcon through one shared
		// LayoutParams instance.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(blankPressedIcon.getIntrinsicWidth(),blankPressedIcon.getIntrinsicHeight());
		tcButton = (ImageButton) findViewById(R.id.tc_image);
		tcButton.setLayoutParams(params);
		// packageMap is still the empty initial map here, so each lookup yields null;
		// createPackageClickListener ignores its argument anyway.
		tcButton.setOnClickListener(createPackageClickListener(packageMap.get(4)));
		tcText = (TextView) findViewById(R.id.tc_text);
		monthButton = (ImageButton) findViewById(R.id.by_image);
		monthButton.setOnClickListener(createPackageClickListener(packageMap.get(2)));
		monthButton.setLayoutParams(params);
		monthText = (TextView) findViewById(R.id.by_text);
		onceButton = (ImageButton) findViewById(R.id.once_image);
		onceButton.setOnClickListener(createPackageClickListener(packageMap.get(1)));
		onceButton.setLayoutParams(params);
		onceText = (TextView) findViewById(R.id.once_text);
		nightButton = (ImageButton) findViewById(R.id.night_image);
		nightButton.setOnClickListener(createPackageClickListener(packageMap.get(5)));
		nightButton.setLayoutParams(params);

		nightText = (TextView) findViewById(R.id.night_text);
		freeButton = (ImageButton) findViewById(R.id.free_image);
		freeButton.setOnClickListener(createPackageClickListener(packageMap.get(3)));
		freeButton.setLayoutParams(params);
		freeText = (TextView) findViewById(R.id.free_text);
		notButton = (ImageButton) findViewById(R.id.not_image);
		notButton.setLayoutParams(params);
		
		// Must run after all six buttons and seekBar are assigned, since it styles them.
		showFlowSummary(tcAll, tcSy);
		firstLayout = (LinearLayout) findViewById(R.id.pkg_detial_frist);
		titleView = (TextView) findViewById(R.id.title);
		packageListView = (ListView) findViewById(R.id.pkg_detial_list);
		bottomLayout = (LinearLayout) findViewById(R.id.detail_bottom);
		marginTopText = (TextView) findViewById(R.id.datial_margintop);

	}

	/**
	 * Installs a fresh frame animation as the view's background and starts it; getBackground hands
	 * back that same AnimationDrawable.
	 */
	public void playFrameAnimation(ImageView button) {
		button.setBackgroundDrawable(createFrameAnimation());
		AnimationDrawable drawable = (AnimationDrawable) button.getBackground();
		drawable.start();
	}

	/**
	 * Builds a one-shot animation of 13 frames of 400 ms each, cycling frames 1 to 4 three times
	 * and ending on frame 1, so it runs 5.2 s and stops on the same image as blankIcon.
	 */
	private AnimationDrawable createFrameAnimation() {
		frameAnimation = new AnimationDrawable();
		frameAnimation.addFrame(frameIcon1, 400);
		frameAnimation.addFrame(frameIcon2, 400);
		frameAnimation.addFrame(frameIcon3, 400);
		frameAnimation.addFrame(frameIcon4, 400);
		frameAnimation.addFrame(frameIcon1, 400);
		frameAnimation.addFrame(frameIcon2, 400);
		frameAnimation.addFrame(frameIcon3, 400);
		frameAnimation.addFrame(frameIcon4, 400);
		frameAnimation.addFrame(frameIcon1, 400);
		frameAnimation.addFrame(frameIcon2, 400);
		frameAnimation.addFrame(frameIcon3, 400);
		frameAnimation.addFrame(frameIcon4, 400);
		frameAnimation.addFrame(frameIcon1, 400);

		frameAnimation.setOneShot(true);
		return frameAnimation;
	}

	/**
	 * Fills the total and remaining quota texts and the seek bar, then gives every tab button its
	 * default look: blankPressedIcon background with the Pressed icon, and nightIcon for
	 * notButton.
	 */
	private void showFlowSummary(TextView allText, TextView remainText) {
		// 获取套餐流量总量和剩余量
		int flowType;
		String channel=PublicApplication.getPublicApplication(getApplicationContext())
				.resolveChannel(spu);
		// The ChinaNet channel uses the net flow type setting and any other channel the 3G one;
		// the chosen type feeds all three TrafficStats calls.
		if (channel.equals("ChinaNet")) {
			flowType=spu.getNetFlowType();
		}else {
			flowType=spu.get3gFlowType();
		}
		// FlowFormatter returns number and unit as separate parts, which buildPriceText styles
		// differently.
		String[] totalParts = FlowFormatter.format(flowType, Float.valueOf(TrafficStats.getTotalFlow(spu,
				channel,flowType)), 1,true,1);
		allText.setText(buildPriceText(totalParts[0], totalParts[1]));
		String[] remainParts = FlowFormatter.format(flowType, Float.valueOf(TrafficStats.getRemainFlow(spu,
				channel,flowType)), 1,true,1);
		remainText.setText(buildPriceText(remainParts[0], remainParts[1]));
		// A max of 100 makes the progress the percentage from getFlowPercent.
		seekBar.setMax(100);
		seekBar.setProgress(TrafficStats.getFlowPercent(spu, channel, flowType));
		seekBar.setOnSeekBarChangeListener(new PackageInfoListener(this));
		tcButton.setBackgroundDrawable(blankPressedIcon);
		tcButton.setImageDrawable(tcIconPressed);
		monthButton.setBackgroundDrawable(blankPressedIcon);
		monthButton.setImageDrawable(monthIconPressed);
		onceButton.setBackgroundDrawable(blankPressedIcon);
		onceButton.setImageDrawable(onceIconPressed);
		freeButton.setBackgroundDrawable(blankPressedIcon);
		freeButton.setImageDrawable(freeIconPressed);
		nightButton.setBackgroundDrawable(blankPressedIcon);
		nightButton.setImageDrawable(nightIconPressed);
		notButton.setBackgroundDrawable(blankPressedIcon);
		notButton.setImageDrawable(nightIcon);
	}

	/**
	 * Loads each drawable once; showFlowSummary and updateTabStates swap between the plain and
	 * Pressed variants.
	 */
	public void loadIcons() {
		frameIcon1 = BitmapUtil.loadDrawable(this,
				R.drawable.tcxx_icon_ylbj);
		frameIcon2 = BitmapUtil.loadDrawable(this,
				R.drawable.tcxx_icon_ylbjg001);
		frameIcon3 = BitmapUtil.loadDrawable(this,
				R.drawable.tcxx_icon_ylbjg002);
		frameIcon4 = BitmapUtil.loadDrawable(this,
				R.drawable.tcxx_icon_ylbjg003);
		blankIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_ylbj);
		blankPressedIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_ylbjh);
		tcIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_tc);
		tcIconPressed = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_tch);
		monthIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_by);
		monthIconPressed = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_byh);
		onceIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_ycx);
		onceIconPressed = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_ycxh);
		freeIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_zs);
		freeIconPressed = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_zsh);
		nightIcon = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_yj);
		nightIconPressed = BitmapUtil.loadDrawable(this, R.drawable.tcxx_icon_yjh);
	}

	/**
	 * The dialog is closed by updateUI's finally block, and the task is kept so updateUI can match
	 * the reply's operation id.
	 */
	private void requestPackages() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.dialog_load_prompt));
		progressDialog.show();
		requestTask = ActionFactory.queryPackages(this,
				baseHandler);
	}

	private void updateTabStates() {
		// 下标依次对应类型 1一次性 2包月 3赠送 4套餐 5夜间
		ImageButton[] button = {onceButton, monthButton, freeButton, tcButton, nightButton};
		Drawable[] icon = {
				onceIcon, monthIcon,freeIcon, tcIcon, nightIcon
				};
		TextView[] text = {
				onceText , monthText, freeText, tcText, nightText
				};
		for (int i = 0; i < 5; i++) {
			if (packageMap.get(i + 1) != null && packageMap.get(i + 1).size() > 0) {
				button[i].setImageDrawable(icon[i]);
				//执行帧动画
				playFrameAnimation(button[i]);
				text[i].setTextColor(getResources().getColor(
						R.color.pkg_tb_text_change_color));
				
			}
		}
	}

	/**
	 * 套餐包详情
	 */
	public void selectTcPackage() {
		// currentType is set even when the map is empty, because tabClickListener reads it later;
		// an empty tc list opens the refuel screen as type 2.
		currentType = 4;
		if (packageMap != null && packageMap.size() > 0) {
			showPackagesOrRefuel(packageMap.get(currentType), "套餐包", tcIcon, 2,
					true);
		}
	}

	/**
	 * 包月包详情
	 */
	public void selectMonthPackage() {
		currentType = 2;
		if (packageMap != null && packageMap.size() > 0) {
			showPackagesOrRefuel(packageMap.get(currentType), "包月包", monthIcon,
					currentType, true);
		}
	}

	/**
	 * 一次性包详情
	 */
	public void selectOncePackage() {
		currentType = 1;
		if (packageMap != null && packageMap.size() > 0) {
			showPackagesOrRefuel(packageMap.get(currentType), "一次性包", onceIcon,
					currentType, true);
		}
	}

	/**
	 * 赠送包详情
	 */
	public void selectFreePackage() {
		currentType = 3;
		if (packageMap != null && packageMap.size() > 0) {
			// needAddButton is false, so an empty free list shows nothing and opens no refuel
			// screen.
			showPackagesOrRefuel(packageMap.get(currentType), "赠送包", freeIcon,
					currentType, false);
		}
	}

	/**
	 * 夜间包详情
	 */
	public void selectNightPackage() {
		currentType = 5;
		if (packageMap != null && packageMap.size() > 0) {
			showPackagesOrRefuel(packageMap.get(currentType), "夜间包", nightIcon,
					currentType, true);
		}
	}

	/**
	 * A non-empty list goes to the detail view; a null or empty one opens the refuel screen with
	 * the given type when needAddButton is set and otherwise does nothing.
	 */
	private void showPackagesOrRefuel(final List<MyFlowPackage> packagelist,
			final String name, final Drawable icon, int type,
			boolean needAddButton) {
		if (packagelist != null && packagelist.size() > 0) {
			showPackageListAnimated(packagelist, name, icon);
		} else if (needAddButton) {
			Intent intent = new Intent(this, PackageRefuelActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	private void showPackageListAnimated(final List<MyFlowPackage> packageList,
			final String packageName, final Drawable icon) {
		// 退订按钮使用当前显示的套餐列表
		this.packageList = packageList;
		// The overview shrinks with back_scale, and the adapter is built and the layouts swapped
		// only when that animation ends.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				packageAdapter = new PackageDetailAdapter(
						PackageInfoActivty.this, packageList, packageName,
						icon, detailClickListener, tabClickListener);
				packageListView.setAdapter(packageAdapter);
				firstLayout.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				marginTopText.setVisibility(View.VISIBLE);
			}
		});
		firstLayout.startAnimation(anim);
	}

	/**
	 * Reverse of showPackageListAnimated: animates the list, then hides the detail layouts, shows
	 * the overview and re-runs updateTabStates, which restarts the frame animations.
	 */
	public void returnToOverview() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				marginTopText.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				updateTabStates();
			}
		});
		packageListView.startAnimation(anim);
	}

	/**
	 * Ignores packagelist and returns a new PackageInfoListener on each call, also storing it in
	 * detailClickListener.
	 */
	public View.OnClickListener createPackageClickListener(
			final List<MyFlowPackage> packagelist) {
		detailClickListener = new PackageInfoListener(this);
		return detailClickListener;
	}

	/**
	 * On failure jsonString is shown as the message; a success is used only when it matches
	 * requestTask's operation id, then parsed into packageMap, cached and drawn. Any exception
	 * shows the bad_network text, and finally calls cancelProgressDialog on every path.
	 */
	@Override
	protected void updateUI(String jsonString, int operationId,
			boolean isFailure) {
		try {
			if (isFailure) {
				MessageUtil.showMessage(this,jsonString);
			} else {
				if (requestTask != null
						&& requestTask.getOperationId() == operationId) {
					JSONObject jsonObject = new JSONObject(jsonString);
					packageMap = PackageHelper.parsePackages(PackageInfoActivty.this,
							jsonObject);
					DataCache.getInstance(PackageInfoActivty.this)
							.save(jsonObject);
					updateTabStates();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtil.showMessage(this, getResources().getString(R.string.bad_network));
		} finally {
			cancelProgressDialog();
		}
	}

	/**
	 * Joins number and unit into one text: the number gets pkg_top_text_color at 20 dip and the
	 * unit btn_Text_color at 12 dip. For "120" and "MB" the text is "120MB", with number spans
	 * over [0,3) and unit spans over [3,5).
	 */
	public SpannableString buildPriceText(String number, String unit) {

		int number1Length = number.length();
		int number2Length = unit.length();
		int totalLength = number1Length + number2Length;
		SpannableString ss = new SpannableString(new StringBuilder(
				String.valueOf(number)).append(unit).toString());

		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.pkg_top_text_color)), 0, number1Length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20, true), 0, number1Length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.btn_Text_color)), number1Length, totalLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(12, true), number1Length,
				number2Length + number1Length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press counts: from the overview it exits and consumes
		// the key; from the detail view it animates back to the overview and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bottomLayout.getVisibility() != View.VISIBLE) {
				exitActivity();
				return true;
			} else {
				returnToOverview();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		ImageRecycler.recycle(tcButton);
		ImageRecycler.recycle(monthButton);
		ImageRecycler.recycle(freeButton);
		ImageRecycler.recycle(onceButton);
		ImageRecycler.recycle(nightButton);
		ImageRecycler.recycle(notButton);
		super.onDestroy();
	}

}
