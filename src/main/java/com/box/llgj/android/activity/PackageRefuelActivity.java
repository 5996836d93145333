/*
 * Shows a package top-up screen with three swipeable pages, one per top-level package category,
 * each filled with titled two-column grids of packages, one grid per subcategory. Category and
 * package lists come from cached JSON. If either cache is missing, two server requests are sent
 * and initData runs again once both answers are stored. The pager adapter calls back through
 * listener to build a page on demand, so sortoftrafficeTypeList and ntitList must be parsed first.
 * startIntent records the chosen package in PageInfoCache.pages, which drives the unfinished-order
 * button, and opens order confirmation.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.adapter.PageAdapter;
import com.box.llgj.android.adapter.TrafficGridAdapter;
import com.box.llgj.android.cache.PageInfoCache;
import com.box.llgj.android.entity.NewTrafficType;
import com.box.llgj.android.entity.NewTrafficTypeName;
import com.box.llgj.android.entity.NewTrafficePageInfo;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.entity.TrafficInfo;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.entity.UserFlowDetail;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.JsonUtil;
import com.box.llgj.android.helper.PageInfoComparator;
import com.box.llgj.android.helper.TrafficInfoLoader;
import com.box.llgj.pageIndicator.PageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 流量包加油
 */
public class PackageRefuelActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView girdView;
	private UrlRequestAction getmPackage;
	private LayoutInflater inflater;
	private UserFlowDetail detail;
	private SignedPostAction trafficTitleAction;
	private SignedPostAction trafficListAction;
	private Boolean is4GUser = false;
	private UserFlow userFlow;
	private TextView promt4G;
	private PageIndicator indicator;
	private LinearLayout btnLinear;
	private int type;
	private JSONArray backlogOrder;

	/**
	 * Packages the user already holds, narrowed by filterOrderedPackages and handed to every grid
	 * adapter built in setAdapter.
	 */
	private List<TrafficInfo> mOrderedPackage = new ArrayList<TrafficInfo>();
	// 流量包列表
	private List<PackageRefuel> packageList = new ArrayList<PackageRefuel>();
	// 订单列表
	private List<PackageRefuel> orderList = new ArrayList<PackageRefuel>();

	// 本月流量包，3g叠加包，4g叠加包的viewpager
	private final ArrayList<View> pageViews = new ArrayList<View>();

	// 当前页
	private int page = 0;
	private String codding;
	private int coddingType;
	/**
	 * Codes appended through listener.setOrderedCodding; each call adds one entry, so repeated
	 * codes are kept as duplicates.
	 */
	private List<String> codingStr = new ArrayList<String>();
	private List<NewTrafficType> ntttList = new ArrayList<NewTrafficType>();
	private List<NewTrafficePageInfo> ntitList = new ArrayList<NewTrafficePageInfo>();

	/**
	 * Stays null until category JSON yields at least one entry; setAdapter indexes it by page, so
	 * pages must not be filled before it is set.
	 */
	private List<NewTrafficTypeName> sortoftrafficeTypeList = null;
	private PageIndicator mIndicator;
	private TextView monthBtn;
	private TextView onceBtn;
	private TextView nightBtn;
	private RelativeLayout buyLayout;
	private RelativeLayout notFinishOrder;
	private ViewPager viewPager;
	private TextView tvLine;
	private TextView btnNum;
	/**
	 * Title Bar.
	 */
	@ViewInject(id = R.id.Title_Bar)
	private RelativeLayout rlTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(mContext, "v3_lljy_jm");
		setContentView(R.layout.layout_flow_refuel2);
		ViewUtils.inject(this);
		Date date = new Date();
		// Hours 6 through 17 get the daytime title color; for example 17:59 is day and 18:00 is
		// night.
		if (date.getHours() >= 6 && date.getHours() < 18){
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		} else {
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
		}
		// Falls back to 2 when the caller sends no FLOW_TYPE extra.
		type = getIntent().getIntExtra("FLOW_TYPE", 2);
		codding = getIntent().getStringExtra("FLOW_CODE");
		inflater = getLayoutInflater();
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The held-package list is loaded and filtered before initView and initData, because grid
		// adapters created later take mOrderedPackage as it stands then.
		mOrderedPackage = TrafficInfoLoader.loadTrafficList(PackageRefuelActivity.this);
		filterOrderedPackages();
		initView();
		initData();
		
		// Runs after initView because it needs buyLayout and btnNum to be found already.
		showUnfinishedOrder();
	}

	/**
	 * 初始化资源
	 */
	private void initView() {
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		btnLinear = (LinearLayout) findViewById(R.id.btn_linear);
		promt4G = (TextView) findViewById(R.id.prompt4G);
		indicator = (PageIndicator) findViewById(R.id.indicator);
		tvLine = (TextView) findViewById(R.id.tv_line);

		promt4G.setBackgroundColor(Color.argb(127, 0, 0, 0));

		userFlow = application.getUserFlow();
		// A missing UserFlow counts as a non-4G user, which also lets startIntent proceed.
		if (userFlow == null) {
			is4GUser = false;
		} else {
			is4GUser = userFlow.is4GUser;
		}
		// The 4G prompt appears only when the flag is explicitly true; null and false both hide
		// it.
		if (is4GUser == null) {
			promt4G.setVisibility(View.GONE);
		} else if (is4GUser) {
			promt4G.setVisibility(View.VISIBLE);
		} else {
			promt4G.setVisibility(View.GONE);
		}
		mIndicator.setOnPageListener(listener);
		ImageView iv = (ImageView) findViewById(R.id.btn_back);
		BitmapUtil.setImageAndSize(iv, iv.getLayoutParams(), R.drawable.app_fh, 119, 84);

		iv.setOnClickListener(this);
		// Looks up the same buy_layout view that buyLayout gets later; both size it to a scaled
		// width of 145 and a height of 44dp minus two 6dp margins, which is 32dp.
		notFinishOrder = (RelativeLayout) findViewById(R.id.buy_layout);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) notFinishOrder
				.getLayoutParams();
		linearParams.width = BitmapUtil.scaleWidth(this, 145);
		linearParams.height = DimenUtil.dpToPx(44.0F) - DimenUtil.dpToPx(6.0F) * 2;
		notFinishOrder.setLayoutParams(linearParams);

		monthBtn = (TextView) findViewById(R.id.month_btn);
		monthBtn.setOnClickListener(this);
		onceBtn = (TextView) findViewById(R.id.once_btn);
		onceBtn.setOnClickListener(this);
		nightBtn = (TextView) findViewById(R.id.night_btn);
		nightBtn.setOnClickListener(this);

		// Three identical empty pages whose indices 0, 1 and 2 match the month, once and night tab
		// buttons and the first three categories.
		pageViews.add(inflater.inflate(
				R.layout.layout_pkg_viewpager_gridview, null));
		pageViews.add(inflater.inflate(
				R.layout.layout_pkg_viewpager_gridview, null));

		pageViews.add(inflater.inflate(
				R.layout.layout_pkg_viewpager_gridview, null));
		
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		PageAdapter adapter = new PageAdapter(pageViews,listener);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listener.instantiateItem(page);
		buyLayout = (RelativeLayout) findViewById(R.id.buy_layout);
		buyLayout.setOnClickListener(this);
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) buyLayout
				.getLayoutParams();
		btnParams.width = BitmapUtil.scaleWidth(this, 145);
		btnParams.height = DimenUtil.dpToPx(44.0F) - DimenUtil.dpToPx(6.0F) * 2;
		buyLayout.setLayoutParams(btnParams);
		
		btnNum = (TextView) findViewById(R.id.btn_num);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnNum.getLayoutParams();
		// The badge is a square whose side is a scaled height of 26, offset from the top and right
		// corner.
		layoutParams.height = layoutParams.width = BitmapUtil.scaleHeight(mContext, 26);
		layoutParams.topMargin = BitmapUtil.scaleHeight(mContext, 4);
		layoutParams.rightMargin = BitmapUtil.scaleHeight(mContext, 6);
		btnNum.setText("");
		btnNum.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the unfinished-order button with a count badge while PageInfoCache.pages holds
	 * entries, and hides it otherwise; onResume calls it again so a cache changed by another
	 * screen shows on return.
	 */
	public void showUnfinishedOrder(){
		 if(PageInfoCache.pages!=null&&PageInfoCache.pages.size()>0){
			 buyLayout.setVisibility(View.VISIBLE);
			 btnNum.setText(PageInfoCache.pages.size()+"");
		 }else if(buyLayout.getVisibility() ==View.VISIBLE){
			 buyLayout.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Links the indicator to the pager and opens on the middle page, index 1.
	 */
	private void bindPager(){
		mIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(1);
		viewPager.setCurrentItem(1);
	}

	private void initData() {
		JSONObject typeObj = cacheDataUtil.getTrafficTitle(this);
		JSONObject pageObj = cacheDataUtil.getTrafficList(this);
		// Both requests are sent if either cache is absent, so the two answers always arrive as a
		// pair for the replyCount logic in updateUI.
		if (typeObj == null || pageObj == null) {
			showProgressDialog();
			trafficTitleAction = ApiRequests.buildPlainRequest(mContext,
					"khd_app_getllb_scope", mBaseHandler);
			trafficListAction = ApiRequests.buildPlainRequest(mContext,
					"khd_app_getllb", mBaseHandler);
		} else {
			// Categories whose PID is "0" become the tabs; the tab labels are set only when at
			// least one such category exists.
			ntttList = getNewTrafficTypeList(typeObj);
			if (ntttList.size() != 0) {
				sortoftrafficeTypeList = getSortofTrafficeType(ntttList);
				if (sortoftrafficeTypeList.size() != 0) {
					initTextView(sortoftrafficeTypeList);
				}
			}

			ntitList = getNewTrafficPageinfoList(pageObj);
			// The pages are bound only when there are categories to fill them
			if (sortoftrafficeTypeList != null && !sortoftrafficeTypeList.isEmpty()) {
				// Resets the reply counter so a later pair of responses again needs two answers
				// before initData reruns.
				replyCount = 0;
				this.bindPager();
			}
		}
	}

	@Override
	protected void updateUI(String response, int requestCode, boolean isError) {
		// The dialog closes on every response, including errors; an error stores nothing and
		// leaves replyCount as it was, so initData is not rerun.
		cancelProgressDialog();
		if (!isError) {
			if (trafficTitleAction != null
					&& trafficTitleAction.getRequestCode() == requestCode) {
				cacheDataUtil.setTrafficTitle(JsonUtil.parse(response));
				// The first successful response raises replyCount to 1, and the second one reruns
				// initData. This works whichever request answers first.
				if(replyCount ==1){
					initData();
				}else{
					replyCount++;
				}
				
			} else if (trafficListAction != null
					&& trafficListAction.getRequestCode() == requestCode) {
				if (isError)
					return;
				cacheDataUtil.setTrafficList(JsonUtil.parse(response));
				if(replyCount ==1){
					initData();
				}else{
					replyCount++;
				}
			}
			
		}
	}

	/**
	 * Callback shared with PageAdapter and the indicator: it hands out pre-inflated pages and
	 * rebuilds a page's grids when that page is selected.
	 */
	OnCheckListener listener = new OnCheckListener() {
		@Override
		public void refreshList(int page) {
			PackageRefuelActivity.this.page = page;
			setAdapter(page);
		}
		
		@Override
		public View instantiateItem(int position) {
			return pageViews.get(position);
		}

		@Override
		public void setOrderedCodding(String coding,int codingType) {
			codingStr.add(coding);
			PackageRefuelActivity.this.coddingType = codingType;
		}

	};

	/**
	 * Clears the page's container, then for each subcategory of the top-level category at index
	 * page adds a title row followed by a grid of the packages whose V_SCOPEID equals the
	 * subcategory id; page must be a valid index into both pageViews and sortoftrafficeTypeList.
	 */
	public void setAdapter( int page) {
		LinearLayout l_out = (LinearLayout) pageViews.get(page);
		l_out.removeAllViews();
		
		List<NewTrafficType> trafficName = sortoftrafficeTypeList.get(page).getChild();
		for (int i = 0; i < trafficName.size(); i++) {
			LinearLayout title = (LinearLayout) inflater.inflate(R.layout.taffice_grid_title, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
			BitmapUtil.setLayoutSize(title, params, AbsListView.LayoutParams.MATCH_PARENT, 70);
			ImageView iv = (ImageView) title.findViewById(R.id.icon_iv);
			LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(0, 0);
			BitmapUtil.setLayoutSize(iv, ivparams, 37, 37);
			// Subcategory ids must be numeric, or parseInt throws; ids 4, 6 and 9 share one icon,
			// 5 and 10 share another, 7 and 8 have their own, and any other id leaves the icon
			// without an image.
			switch (Integer.parseInt(trafficName.get(i).getId())) {
			case 4:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon01, 37, 37);
				break;
			case 5:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon02, 37, 37);
				break;
			case 6:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon01, 37, 37);
				break;
			case 7:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon06, 37, 37);
				break;
			case 8:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon07, 37, 37);
				break;
			case 9:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon01, 37, 37);
				break;
			case 10:
				BitmapUtil.setImageAndSize(iv, new LinearLayout.LayoutParams(0, 0), R.drawable.llb_icon02, 37, 37);
				break;
			default:
				break;
			}
			TextView titleTextV = (TextView) title.findViewById(R.id.title_tv);
			titleTextV.setText(trafficName.get(i).getTitle());
			// The first and second rows get their own color pairs, and every later row shares a
			// third.
			if (i == 0) {
				title.setBackgroundColor(Color.parseColor("#f3f4db"));
				titleTextV.setTextColor(Color.parseColor("#7a7610"));
			} else if (i == 1) {
				title.setBackgroundColor(Color.parseColor("#e0f4f1"));
				titleTextV.setTextColor(Color.parseColor("#7fb1a8"));
			} else {
				title.setBackgroundColor(Color.parseColor("#f4e0e7"));
				titleTextV.setTextColor(Color.parseColor("#d1a9b1"));
			}

			l_out.addView(title);

			MyGridView layout = new MyGridView(getBaseContext());
			layout.setNumColumns(2);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			layout.setBackgroundResource(R.drawable.layout_line);
			// The adapter gets the sorted packages for this subcategory plus the held packages, so
			// it can mark packages the user already owns.
			TrafficGridAdapter adapter = new TrafficGridAdapter(
					PackageRefuelActivity.this,
					findTrafficePageInfoByCid(ntitList, trafficName.get(i).getId()), 
					mOrderedPackage,spu);
			layout.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			layout.setHorizontalSpacing(1);
			layout.setVerticalSpacing(1);
			
			l_out.addView(layout);

		}
	}

	/**
	 * 设置头部数据
	 * 
	 * @param trafficeNameList
	 */
	public void initTextView(List<NewTrafficTypeName> trafficeNameList) {
		// Labels the three tabs from the first three categories; with fewer than three, the get
		// call throws, the catch swallows it, and the remaining tabs keep their layout text.
		try {
			monthBtn.setText(trafficeNameList.get(0).getName());
			onceBtn.setText(trafficeNameList.get(1).getName());
			nightBtn.setText(trafficeNameList.get(2).getName());
		} catch (Exception e) {

		}
	}

	/**
	 * Only non-4G users get through. The package replaces PageInfoCache.pages as its only entry,
	 * is converted to a PackageRefuel and is sent as a one-element list with its scope id to
	 * OrderConfirmActivity.
	 */
	public void startIntent(NewTrafficePageInfo pageInfo) {
		if (!is4GUser) {
			List<PackageRefuel> packageList = new ArrayList<PackageRefuel>();
			PageInfoCache.pages = new ArrayList<NewTrafficePageInfo>();
			PageInfoCache.pages.add(pageInfo);
			PackageRefuel p = new PackageRefuel();
			// Count, type, size and new-flag strings are parsed with parseInt, so a non-numeric
			// value throws NumberFormatException here, after the cache has already been replaced.
			p.setBuyNumber(Integer.parseInt(pageInfo.getV_ORDERCOUNT()));
			p.setDiscountCoding(pageInfo.getV_CODE());
			p.setDiscountId(pageInfo.getV_SCOPEID());
			p.setDiscountName(pageInfo.getV_DESC());
			p.setDiscountPrice(pageInfo.getV_COST());
			p.setDiscountType(Integer.parseInt(pageInfo.getV_TYPE()));
			p.setFlow3gSize(Integer.parseInt(pageInfo.getV_SIZE()));
			p.setState(Integer.parseInt(pageInfo.getV_ISNEW()));
			packageList.add(p);
			if(pageInfo != null && !is4GUser){
				Intent intent = new Intent(PackageRefuelActivity.this,
						OrderConfirmActivity.class);
				intent.putExtra("orderList", (ArrayList<PackageRefuel>) packageList);
				intent.putExtra("type", pageInfo.getV_SCOPEID());
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showUnfinishedOrder();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			recycleAndFinish();
			break;
		case R.id.buy_layout:
			MobclickAgent.onEvent(mContext, "v3_lljy_wwc_btn");
			// An empty bound phone number blocks the order and shows a short toast asking the user
			// to bind a number first.
			if (spu.getAccountPhone().isEmpty()){
				Toast.makeText(mContext, "请先绑定号码！", Toast.LENGTH_SHORT).show();
			}else{
				// The button is visible only while the cache is non-empty, so this reopens the
				// most recently chosen package.
				startIntent(PageInfoCache.pages.get(0));
			}
			break;
		case R.id.month_btn:
			MobclickAgent.onEvent(mContext, "v3_lljy_by_btn");
			viewPager.setCurrentItem(0);
			break;
		case R.id.once_btn:
			MobclickAgent.onEvent(mContext, "v3_lljy_ycx_btn");
			viewPager.setCurrentItem(1);
			break;
		case R.id.night_btn:
			MobclickAgent.onEvent(mContext, "v3_lljy_yj_btn");
			viewPager.setCurrentItem(2);
			break;
		}

	}

	/**
	 * Links this screen to its pager adapter: page selection, page views, and reporting of ordered
	 * codes.
	 */
	public interface OnCheckListener {
		void refreshList(int page);
		
		View instantiateItem(int position);

		void setOrderedCodding(String coding,int codingType);
	}

	/**
	 * 功能：将所有一级分类放在每个包含二级分类的trafficeNameList对象中
	 * 
	 * @param ntttAll
	 */
	public List<NewTrafficTypeName> getSortofTrafficeType(
			List<NewTrafficType> ntttAll) {

		// With entries {id 1, pid 0}, {id 4, pid 1} and {id 5, pid 1}, this returns one category
		// with id 1 whose children are ids 4 and 5; the input order is kept.
		List<NewTrafficTypeName> trafficeNameList = new ArrayList<NewTrafficTypeName>();

		for (int i = 0; i < ntttAll.size(); i++) {
			if (ntttAll.get(i).getPid().equals("0")) {
				NewTrafficTypeName trafficeName = new NewTrafficTypeName();
				trafficeName.setId(ntttAll.get(i).getId());
				trafficeName.setName(ntttAll.get(i).getTitle());
				// 查找每个一级对应的 二级分类
				trafficeName.setChild(findNewTrafficTypeByPid(ntttAll, ntttAll
						.get(i).getId()));
				trafficeNameList.add(trafficeName);
			}
		}
		return trafficeNameList;
	}

	/**
	 * 功能：通过pid查找 二级分类对象List一级分类对象中的
	 * 
	 * @param ntttAll
	 * @param pid
	 * @return
	 */
	public List<NewTrafficType> findNewTrafficTypeByPid(
			List<NewTrafficType> ntttAll, String pid) {
		List<NewTrafficType> child = new ArrayList<NewTrafficType>();
		for (int i = 0; i < ntttAll.size(); i++) {
			// Exact string match on PID, so "01" would not match parent "1".
			if (ntttAll.get(i).getPid().equals(pid)) {
				child.add(ntttAll.get(i));
			}
		}
		return child;
	}

	/**
	 * 功能：找流量包对象
	 * 
	 * @param ntttAll
	 * @param v_cid
	 * @return
	 */
	public List<NewTrafficePageInfo> findTrafficePageInfoByCid(
			List<NewTrafficePageInfo> ntttAll, String v_cid) {
		List<NewTrafficePageInfo> pageList = new ArrayList<NewTrafficePageInfo>();
		for (int i = 0; i < ntttAll.size(); i++) {
			// Packages are matched to a subcategory by exact V_SCOPEID string equality, then
			// ordered by PageInfoComparator.
			if (ntttAll.get(i).getV_SCOPEID().equals(v_cid)) {
				pageList.add(ntttAll.get(i));
			}
		}
		Collections.sort(pageList, new PageInfoComparator());
		return pageList;
	}

	/**
	 * 功能：解析出一级分类及二级分类列表
	 * 
	 * @param jsonObj
	 * @return
	 */
	public List<NewTrafficType> getNewTrafficTypeList(JSONObject jsonObj) {
		List<NewTrafficType> trafficeTypeList = new ArrayList<NewTrafficType>();

		JSONArray trafficInfo = JsonUtil.getArray(jsonObj, "resultSet");
		// Each record in resultSet becomes one category; a record missing ID, SORT, DESCRIPTION,
		// PID or TITLE throws JSONException and is skipped.
		for (int i = 0; i < trafficInfo.length(); i++) {
			JSONObject entity = JsonUtil.getObject(trafficInfo, i);
			NewTrafficType ntt = new NewTrafficType();

			try {
				ntt.setId(entity.getString("ID"));

				// A non-numeric SORT throws NumberFormatException, which the JSONException catch
				// does not handle, so the whole parse fails.
				ntt.setSort(Integer.parseInt(entity.getString("SORT")));

				ntt.setDescription(entity.getString("DESCRIPTION"));

				ntt.setPid(entity.getString("PID"));

				ntt.setTitle(entity.getString("TITLE"));

				trafficeTypeList.add(ntt);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return trafficeTypeList;

	}

	/**
	 * 功能：解析出所有流量包列表
	 * 
	 * @param jsonObj
	 * @return
	 */
	public List<NewTrafficePageInfo> getNewTrafficPageinfoList(JSONObject jsonObj) {
		List<NewTrafficePageInfo> trafficePageInfo = new ArrayList<NewTrafficePageInfo>();

		JSONArray records = JsonUtil.getArray(jsonObj, "resultSet");
		// Each resultSet record becomes one package; a missing required V_ field skips that record
		// only.
		for (int i = 0; i < records.length(); i++) {
			JSONObject entity = JsonUtil.getObject(records, i);
			NewTrafficePageInfo ntpi = new NewTrafficePageInfo();
			try {
				ntpi.setV_CODE(entity.getString("V_CODE"));

				ntpi.setV_COST(entity.getString("V_COST"));

				ntpi.setV_DESC(entity.getString("V_DESC"));

				ntpi.setV_ISNEW(entity.getString("V_ISNEW"));

				ntpi.setV_MARKETMODE(entity.getString("V_MARKETMODE"));

				ntpi.setV_ORDERCOUNT(entity.getString("V_ORDERCOUNT"));

				ntpi.setV_SCOPE(entity.getString("V_SCOPE"));

				ntpi.setV_SCOPEID(entity.getString("V_SCOPEID"));

				ntpi.setV_SIZE(entity.getString("V_SIZE"));

				ntpi.setV_SORT(entity.getString("V_SORT"));

				ntpi.setV_TIME(entity.getString("V_TIME"));

				ntpi.setV_TYPE(entity.getString("V_TYPE"));

				// V_ORDERLIMIT is optional and stays unset when absent.
				if (entity.has("V_ORDERLIMIT")) {
					ntpi.setV_ORDERLIMIT(entity.getString("V_ORDERLIMIT"));
				}
				trafficePageInfo.add(ntpi);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return trafficePageInfo;

	}

	@Override
	public void show(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Keeps only non-null held packages whose status is "有效" and whose discount type is 2 or 5; a
	 * null or empty list is left as it is.
	 */
	public void filterOrderedPackages() {
		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		if (mOrderedPackage == null){
			return;
		} else if (mOrderedPackage.size() == 0){
			return;
		}
		for (int i = 0; i < mOrderedPackage.size(); i++) {
			if (mOrderedPackage.get(i) != null
					&& mOrderedPackage.get(i).getStatus().equals("有效")
					&& (mOrderedPackage.get(i).getDiscountType() == 2
					|| mOrderedPackage.get(i).getDiscountType() == 5)) {
				list.add(mOrderedPackage.get(i));
			}
		}
		mOrderedPackage = list;
	}
}
