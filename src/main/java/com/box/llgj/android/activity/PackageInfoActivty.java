/*
 * Shows the user's data package screen: total and remaining traffic with a usage bar, plus five
 * package-type icons whose image depends on whether traffic info exists for that type. onCreate
 * fills mTrafficInfoMap from TrafficInfoLoader. If that map is null or empty it sends a request
 * instead, and updateUI parses the reply, caches it in CacheStore and refreshes the icons.
 * clickImage routes a type code either to the detail list (itemImageAnimation) or to
 * PackageRefuelActivity. itemImage returns to the icons on back or on a list tap. The fields mType
 * and isPackageDetail carry the last choice between these steps and decide where the tip image
 * leads.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.adapter.TrafficDetailAdapter2;
import com.box.llgj.android.listener.TrafficImageClickListener;
import com.box.llgj.android.entity.TrafficInfo;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.traffic.FlowCalculator;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.TrafficInfoLoader;
import com.box.llgj.android.cache.CacheStore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ImgViewInject;
import com.lidroid.xutils.view.annotation.MarginsInject;
import com.lidroid.xutils.view.annotation.PaddingInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageInfoActivty extends BaseActivity implements AdapterView.OnItemClickListener {

	@MarginsInject(top = 24)
	@ViewInject(id = R.id.topSectionTextRLayout)
	private RelativeLayout mTopSectionTextRLayout;
	
	@MarginsInject(top = 14)
	@PaddingInject(bottom = 10, left = 60, right = 60, top = 36)
	@ViewInject(id = R.id.tipRLayout)
	private RelativeLayout mTipRLayout;
	
	@ImgViewInject(id = R.id.img1, src = R.drawable.tc_j)
	@MarginsInject(left = 24, right = 24)
	private ImageView img1;
	@ImgViewInject(id = R.id.img2, src = R.drawable.tc_j)
	@MarginsInject(left = 24, right = 24)
	private ImageView img2;
	@ImgViewInject(id = R.id.img3, src = R.drawable.tc_j)
	@MarginsInject(left = 24, right = 24)
	private ImageView img3;

	@PaddingInject(bottom = 100, left = 24, right = 24, top = 100)
	@ViewInject(id = R.id.pkg_detial_frist)
	private TableLayout mPkgInfosLLayout;

	@ViewInject(id = R.id.pkg_detial_list)
	private ListView mPkgItemListV;

	@ViewInject(id = R.id.tc_sy)
	private TextView mRestPackageFlowTV;
	@ViewInject(id = R.id.tc_total)
	private TextView mTotlaPackageFlowTV;

	@ViewInject(id = R.id.pkg_detial_bar)
	private ProgressBar mSeekBar;

	@PaddingInject(bottom = 75, left = 65, right = 65, top = 60)
	@ViewInject(height = 330, id = R.id.topSectionRLayout)
	private RelativeLayout mTopSectionRLayout;

	@MarginsInject(top = 50)
	@ViewInject(height = 60, id = R.id.topSectionProgressBarFLayout)
	private LinearLayout mTopSectionProgressBarRLayout;

	@ViewInject(height = 160, id = R.id.by_image, width = 160)
	private ImageView mMonthImageView;
	@ViewInject(height = 160, id = R.id.once_image, width = 160)
	private ImageView mOnceImageView;
	@ViewInject(height = 160, id = R.id.free_image, width = 160)
	private ImageView mFreeImageView;
	@ViewInject(height = 160, id = R.id.night_image, width = 160)
	private ImageView mNightImageView;
	@ViewInject(height = 160, id = R.id.tc_image, width = 160)
	private ImageView mTCImageView;

	@ViewInject(height = 110, id = R.id.tipImgV, width = 263)
	private ImageView mTipImgV;

	@ViewInject(id = R.id.btn_back)
	private ImageView mImgBtnLeft;

	@ViewInject(id = R.id.Title_Bar)
	private RelativeLayout rlTitle;

	public static final String PACKAGES_LIST = "PackageInfoActivty";
	/**
	 * Keyed by PkgTypes codes 1 to 5. The whole map is replaced by the loader or parser result,
	 * which can be null, so setDrawable and clickImage check for null before reading it.
	 */
	public Map<Integer, List<TrafficInfo>> mTrafficInfoMap = new HashMap<Integer, List<TrafficInfo>>();

	private Bitmap addPkgBitmap;
	/**
	 * Decoded in initDrawable. itemImage shows it on the tip image when it leaves the detail list.
	 */
	private Bitmap tipBitmap;
	/**
	 * Filled once by initDrawable under the PkgDrawableKeys strings. initView, setDrawable and
	 * clickImage read it with literal keys that must match those constants.
	 */
	private HashMap<String, Drawable> mPkgDrawablesMap;

	private TrafficDetailAdapter2 mPkgDetialAdapter;
	/**
	 * Set only by the branch of clickImage that has data. Read later by the animation end handler
	 * and by the tip click handler, so it keeps the last tapped type until another tap replaces
	 * it.
	 */
	private int mType;
	/**
	 * Set to true as soon as the detail animation starts, not when it ends. It picks which extra
	 * the tip image click sends.
	 */
	private boolean isPackageDetail = false;

	/**
	 * Kept so updateUI can match its request code and ignore replies to other requests.
	 */
	private UrlRequestAction mGetPkgInfoAction;

	/**
	 * Replaced on every clickListener call, so it holds only the most recently created listener.
	 */
	View.OnClickListener mPackageInfoListener;

	/**
	 * 类型
	 * 
	 */
	public interface PkgTypes {
		/**
		 * These codes are the keys of mTrafficInfoMap, equal index plus one in setDrawable's
		 * arrays, and are sent as the FLOW_TYPE extra, except TC, which is sent as MONTH.
		 */
		int ONCE = 1;
		int MONTH = 2;
		int FREE = 3;
		int TC = 4;
		int NIGHT = 5;
	}

	/**
	 * Each plain key has a "2" counterpart. setDrawable uses the "2" image when a type has no
	 * entries and the plain one when it has some.
	 */
	interface PkgDrawableKeys {
		String TC_BYB = "tc_byb";
		String TC_BYB2 = "tc_byb2";
		String TC_TCB = "tc_tcb";
		String TC_TCB2 = "tc_tcb2";
		String TC_YCX = "tc_ycx";
		String TC_YCX2 = "tc_ycx2";
		String TC_YJ = "tc_yj";
		String TC_YJ2 = "tc_yj2";
		String TC_ZS = "tc_zs";
		String TC_ZS2 = "tc_zs2";
	}

	/**
	 * Order matters: injection must come before any view is touched, and initDrawable before
	 * initView, because initView reads mPkgDrawablesMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pkginfo);
		ViewUtils.inject(this);

		MobclickAgent.onEvent(mContext, "v3_wdtc_jm");

		// 标题栏颜色，根据上午六点到晚上18点之间判断
		Date date = new Date();
		// Hours 0–5 and 18–23 get the first color. For example, 17:59 gives hour 17 and the second
		// color, while 18:00 gives the first. Date.getHours uses the device's default time zone.
		if (date.getHours() < 6 || date.getHours() >= 18) {
			rlTitle.setBackgroundColor(getResources().getColor(
					R.color.color_071A3A));
		} else {
			rlTitle.setBackgroundColor(getResources().getColor(
					R.color.color_4394EB));
		}

		initDrawable();
		initView();
		setValue(mTotlaPackageFlowTV, mRestPackageFlowTV);
		// A non-empty cached map updates the icons at once. Otherwise a request goes out and the
		// icons change only when updateUI gets a successful reply.
		mTrafficInfoMap = TrafficInfoLoader.loadTrafficMap(this);
		if ((mTrafficInfoMap != null) && (mTrafficInfoMap.size() > 0)) {
			setDrawable();
		} else {
			getPackageList();
		}

	}

	/**
	 * Every icon starts on its "2" image until setDrawable runs. The list passed to clickListener
	 * is not read there, so each icon gets a new TrafficImageClickListener bound to this activity.
	 */
	private void initView() {
		mMonthImageView
				.setOnClickListener(clickListener(mTrafficInfoMap.get(2)));
		mMonthImageView.setImageDrawable(mPkgDrawablesMap.get("tc_byb2"));
		mOnceImageView.setOnClickListener(clickListener(mTrafficInfoMap.get(1)));
		mOnceImageView.setImageDrawable(mPkgDrawablesMap.get("tc_ycx2"));
		mNightImageView
				.setOnClickListener(clickListener(mTrafficInfoMap.get(5)));
		mNightImageView.setImageDrawable(mPkgDrawablesMap.get("tc_yj2"));
		mFreeImageView.setOnClickListener(clickListener(mTrafficInfoMap.get(3)));
		mFreeImageView.setImageDrawable(mPkgDrawablesMap.get("tc_zs2"));
		mTCImageView.setOnClickListener(clickListener(mTrafficInfoMap.get(4)));
		mTCImageView.setImageDrawable(mPkgDrawablesMap.get("tc_tcb2"));
		// Same id as the injected field, so this lookup returns the same list view.
		mPkgItemListV = (ListView) findViewById(R.id.pkg_detial_list);
		mPkgItemListV.setOnItemClickListener(this);
		mTipImgV.setBackgroundResource(R.drawable.tc_lljy);
		// The tip image uses mOnClickListener, whose tipImgV case opens the refuel screen.
		mTipImgV.setOnClickListener(mOnClickListener);
	}

	/**
	 * 设置总流量、剩余流量的文本及进度条
	 */
	private void setValue(TextView totalPackageFlowTV, TextView restPackageFlowTV) {

		// Both amounts are formatted by TrafficFormatter into a value string at index 0 and a unit
		// string at index 1, with one decimal place and half-up rounding, then styled by
		// getSpannableString.
		UserFlow userFlow = application.getUserFlow();

		/* 设置总流量 */
		float flow = FlowCalculator.getTotalAmount(userFlow, application.isMobileNetwork());
		String[] strValueUnit = TrafficFormatter.formatTraffic(userFlow.type3g, flow,
				1, true, BigDecimal.ROUND_HALF_UP);

		SpannableStringBuilder sb = getSpannableString("总流量：",
				strValueUnit[0], strValueUnit[1]);

		totalPackageFlowTV.setText(sb);

		/* 设置剩余流量 */
		float restFlow = FlowCalculator.getRemainingAmount(spu,
				application.isMobileNetwork(), userFlow);
		strValueUnit = TrafficFormatter.formatTraffic(userFlow.type3g, restFlow, 1, true,
				BigDecimal.ROUND_HALF_UP);

		sb = getSpannableString("剩余：", strValueUnit[0], strValueUnit[1]);

		restPackageFlowTV.setText(sb);

		int usagePercent = FlowCalculator.getUsagePercent(spu, application.isMobileNetwork(),
				userFlow);

		// The bar runs 0 to 100, so getUsagePercent is read as a percentage. ProgressBar clamps
		// values outside that range.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(usagePercent);
		
	}

	/**
	 * Builds label, value and unit as three adjacent ranges. For example, "总流量：" (4 chars), "1.5"
	 * (3) and "GB" (2) give grey 14dp on [0,4), green 18dp on [4,7) and green 14dp on [7,9).
	 * EXCLUSIVE_EXCLUSIVE keeps text typed at a range edge from taking that style.
	 */
	private SpannableStringBuilder getSpannableString(String label, String value,
			String unit) {
		final int len1 = label.length();
		final int len2 = value.length();
		final int len3 = unit.length();
		
		SpannableStringBuilder sb = new SpannableStringBuilder(label + value + unit);

		sb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.c_7F837F)), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(14, true),
				0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.c_27AE60)), len1, len1 + len2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(18, true),
				len1, len1 + len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.c_27AE60)), len1 + len2, len1 + len2 + len3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(14, true),
				len1 + len2, len1 + len2 + len3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sb;
	}

	private void getPackageList() {

		// The dialog shown here is dismissed in the finally block of updateUI, whatever the
		// outcome.
		showProgressDialog();

		mGetPkgInfoAction = ApiRequests.buildAssetsQuery(this, mBaseHandler);
	}

	/**
	 * Aligns three arrays by index i with type i+1: ONCE, MONTH, FREE, TC, NIGHT. For example, a
	 * map with entries only under key 2 gives mMonthImageView tc_byb and the other four their "2"
	 * images. A null map leaves every icon as it was.
	 */
	private void setDrawable() {

		// 数据中的图片判断点亮还是不亮
		ImageView[] pkgViews = { mOnceImageView, mMonthImageView,
				mFreeImageView, mTCImageView, mNightImageView };
		Drawable[] blockDrawable = { mPkgDrawablesMap.get("tc_ycx"),
				mPkgDrawablesMap.get("tc_byb"),
				mPkgDrawablesMap.get("tc_zs"),
				mPkgDrawablesMap.get("tc_tcb"),
				mPkgDrawablesMap.get("tc_yj") };
		Drawable[] brightDrawable = { mPkgDrawablesMap.get("tc_ycx2"),
				mPkgDrawablesMap.get("tc_byb2"),
				mPkgDrawablesMap.get("tc_zs2"),
				mPkgDrawablesMap.get("tc_tcb2"),
				mPkgDrawablesMap.get("tc_yj2") };
		if (mTrafficInfoMap != null) {
			for (int i = 0; i < 5; i++) {
				if (mTrafficInfoMap.get(i + 1) == null
						|| mTrafficInfoMap.get(i + 1).size() <= 0) {
					pkgViews[i].setImageDrawable(brightDrawable[i]);
				} else {
					pkgViews[i].setImageDrawable(blockDrawable[i]);
				}
			}
		}
	}

	/**
	 * A list with entries opens the detail view. A null or empty list opens PackageRefuelActivity
	 * with FLOW_TYPE only when destination is true, so FREE, which passes false, does nothing.
	 */
	private void onclickImage(List<TrafficInfo> list, Drawable drawable,
			int flow_type, boolean destination) {
		if (list != null && list.size() > 0) {
			itemImageAnimation(list, drawable);
		} else {
			// 没有流量包时跳转到添加流量包的页面
			if (destination) {
				Intent intent = new Intent(this, PackageRefuelActivity.class);
				intent.putExtra("FLOW_TYPE", flow_type);
				startActivity(intent);
			}
		}
	}

	/**
	 * 流量包的详细信息显示
	 * 
	 * @param itemList
	 */
	private void itemImageAnimation(final List<TrafficInfo> itemList,
			final Drawable drawable) {
		// Only the flag changes right away. The adapter is built and the table is swapped for the
		// list in onAnimationEnd, after the scale animation finishes.
		isPackageDetail = true;
		Animation dis1 = AnimationUtils.loadAnimation(this,
				R.anim.back_scale);
		dis1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 设置出来对流量信息
				mPkgDetialAdapter = new TrafficDetailAdapter2(
						PackageInfoActivty.this, itemList);
				mPkgItemListV.setAdapter(mPkgDetialAdapter);
				mPkgInfosLLayout.setVisibility(View.GONE);
				mTipImgV.setImageBitmap(null);
				mTipImgV.setBackgroundResource(R.drawable.tc_lljy);
				// Only FREE hides the tip image here. itemImage makes it visible again.
				if (mType == PkgTypes.FREE) {
					mTipImgV.setVisibility(View.INVISIBLE);
				}
				mPkgItemListV.setVisibility(View.VISIBLE);
			}
		});
		mPkgInfosLLayout.startAnimation(dis1);

	}

	public void itemImage() {
		// Clearing the flag first makes a tip click during the animation open the refuel screen
		// without an extra.
		isPackageDetail = false;
		Animation dis1 = AnimationUtils.loadAnimation(this,
				R.anim.back_scale);
		dis1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 恢复流量包图标界面
				mPkgInfosLLayout.setVisibility(View.VISIBLE);
				mPkgItemListV.setVisibility(View.GONE);
				mTipImgV.setImageBitmap(tipBitmap);
				mTipImgV.setBackground(null);
				// Re-applies the icon images from the current map, which updateUI may have
				// replaced while the list was showing.
				setDrawable();
			}
		});
		mPkgItemListV.startAnimation(dis1);

		// Set right away rather than in onAnimationEnd, so a tip hidden for FREE appears while the
		// list is still animating.
		mTipImgV.setVisibility(View.VISIBLE);
	}

	/**
	 * Each call creates a new listener tied to this activity and stores it in
	 * mPackageInfoListener.
	 */
	public View.OnClickListener clickListener(final List<TrafficInfo> list) {

		mPackageInfoListener = new TrafficImageClickListener(this);
		return mPackageInfoListener;
	}

	@OnClick(R.id.btn_back)
	private void onBackImgClick(View view) {

		recycleAndFinish();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_back:
				recycleAndFinish();
				break;

			case R.id.tipImgV:

				// In detail mode mType picks the extra: for example, TC gives 2, the same as
				// MONTH. FREE adds no extra. Outside detail mode no extra is sent.
				if (isPackageDetail) {
					Intent intent = new Intent(PackageInfoActivty.this,
							PackageRefuelActivity.class);
					if (mType == PkgTypes.MONTH || mType == PkgTypes.TC) {
						intent.putExtra("FLOW_TYPE", 2);
					} else if (mType == PkgTypes.ONCE) {
						intent.putExtra("FLOW_TYPE", 1);
					} else if (mType == PkgTypes.NIGHT) {
						intent.putExtra("FLOW_TYPE", 5);
					}
					startActivity(intent);
				} else {

					Intent intent = new Intent(PackageInfoActivty.this,
							PackageRefuelActivity.class);
					startActivity(intent);
				}

				break;
			}
		}
	};

	@Override
	protected void updateUI(String result, int requestID, boolean isError) {

		// The finally block dismisses the progress dialog on every path, including the early
		// return and any parsing exception.
		try {
			if (isError) {

				// On error the result string is shown as the toast text.
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else if (mGetPkgInfoAction != null
					&& mGetPkgInfoAction.getRequestCode() == requestID) {

				JSONObject resultJsonObject = new JSONObject(result);
				// A missing "code" reads as -1, which falls through to the busy toast.
				int code = resultJsonObject.optInt("code", -1);

				if (code == 0) {

					JSONArray trafficArray = resultJsonObject
							.optJSONArray("discountList");

					// An empty or absent discountList leaves mTrafficInfoMap and the cache
					// untouched.
					if (trafficArray == null || trafficArray.length() <= 0) {
						return;
					} else {
						mTrafficInfoMap = TrafficInfoLoader.parseTrafficMap(
								this, trafficArray);

						// The raw array is cached so later launches can rebuild the map through
						// TrafficInfoLoader without a request.
						CacheStore.getInstance(this).setMyPackagesInfo(
								trafficArray);

						setDrawable();
					}

				} else {

					Toast.makeText(this, "管家很忙，请稍后重试", Toast.LENGTH_LONG)
							.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			cancelProgressDialog();
		}
	}

	public void clickImage(int type) {

		// With data, each case records mType and passes that type's list. TC passes MONTH as the
		// flow type for the refuel screen, and FREE passes false so an empty FREE list opens
		// nothing.
		if (mTrafficInfoMap != null && mTrafficInfoMap.size() > 0) {

			switch (type) {

			case PkgTypes.ONCE:
				mType = PkgTypes.ONCE;
				onclickImage(mTrafficInfoMap.get(mType),
						mPkgDrawablesMap.get("tc_ycx"), mType, true);
				break;

			case PkgTypes.MONTH:
				mType = PkgTypes.MONTH;
				onclickImage(mTrafficInfoMap.get(mType),
						mPkgDrawablesMap.get("tc_byb"), mType, true);
				break;

			case PkgTypes.FREE:
				mType = PkgTypes.FREE;
				onclickImage(mTrafficInfoMap.get(mType),
						mPkgDrawablesMap.get("tc_zs"), mType, false);
				break;

			case PkgTypes.TC:
				mType = PkgTypes.TC;
				onclickImage(mTrafficInfoMap.get(mType),
						mPkgDrawablesMap.get("tc_tcb"), PkgTypes.MONTH, true);
				break;

			case PkgTypes.NIGHT:
				mType = PkgTypes.NIGHT;
				onclickImage(mTrafficInfoMap.get(mType),
						mPkgDrawablesMap.get("tc_yj"), mType, true);
				break;

			default:
				break;
			}
		} else {

			// Without data, mType is not updated, each type except FREE goes straight to the
			// refuel screen, and TC is again sent as MONTH. Unknown codes are ignored in both
			// branches.
			switch (type) {
			case PkgTypes.ONCE:
				onclickImage(null, null, type, true);
				break;

			case PkgTypes.MONTH:
				onclickImage(null, null, type, true);
				break;

			case PkgTypes.FREE:
				break;

			case PkgTypes.TC:
				onclickImage(null, null, PkgTypes.MONTH, true);
				break;
			case PkgTypes.NIGHT:
				onclickImage(null, null, type, true);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event counts, not held-key repeats. It returns true only when the
		// activity finishes itself. Closing the detail list returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			if (mPkgItemListV.getVisibility() == View.VISIBLE) {
				itemImage();
			} else {
				recycleAndFinish();
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Any row, whatever its position, returns to the icon view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		itemImage();
	}

	/**
	 * Must run before initView and setDrawable. A key not put here gives a null Drawable, and
	 * setImageDrawable(null) clears that icon. Each of the ten resources is decoded into its own
	 * BitmapDrawable.
	 */
	public void initDrawable() {
		tipBitmap = BitmapUtil.decodeBitmap(mContext,
				R.drawable.tc_ts);

		addPkgBitmap = BitmapUtil.decodeScaledBitmap(mContext,
				R.drawable.tc_lljy,
				263, 110, false);
		mPkgDrawablesMap = new HashMap<String, Drawable>();
		Drawable drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_byb));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_BYB, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_byb2));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_BYB2, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_tcb));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_TCB, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_tcb2));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_TCB2, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_ycx));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_YCX, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_ycx2));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_YCX2, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_yj));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_YJ, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_yj2));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_YJ2, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_zs));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_ZS, drawable);
		drawable = new BitmapDrawable(getResources(),
				BitmapUtil.decodeBitmap(this, R.drawable.tc_zs2));
		mPkgDrawablesMap.put(PkgDrawableKeys.TC_ZS2, drawable);

	}
}
