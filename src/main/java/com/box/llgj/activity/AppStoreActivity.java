/*
 * Fragment that lists apps by category, with an auto-playing banner gallery above the list. The
 * list and the banner are both fetched through ServiceAction under the same service name and
 * differ only in the type argument. Replies arrive on mBaseHandler, and updateUI routes each one
 * by comparing its id with the request id of getAppAction or getAdvertAction. getDataList starts a
 * list load and re-skins the category tabs: page 1 clears the list and shows a progress dialog,
 * while later pages append. Each category has two tab views, one in the content and one in a
 * navigation bar that appears once the banner scrolls away, and both are always styled alike.
 * onPause cancels pending requests, onResume reissues loads that had no data, and onStop resets
 * the page and stops the banner.
 */
package com.box.llgj.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.view.ui.BaseFragment;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.action.ServiceAction;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.adapter.AdvertAdapter;
import com.box.llgj.adapter.AppStoreListAdapter;
import com.box.llgj.canvas.view.AppListView;
import com.box.llgj.canvas.view.AutoPlayGallery;
import com.box.llgj.canvas.view.MyScrollView;
import com.box.llgj.listener.AppStoreClickListener;
import com.box.llgj.listener.ScrollListener;
import com.box.llgj.entity.FreeApp;
import com.box.llgj.message.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppStoreActivity extends BaseFragment implements AdapterView.OnItemClickListener
{
	private final String TAG =  AppStoreActivity.class.getSimpleName();
	/**
	 * Each tab icon has a plain and a "2" variant. switchTypeBtn uses the "2" variant for the
	 * selected category and the plain one otherwise.
	 */
	private Drawable zxsxDrawable;
	private Drawable zxsx2Drawable;
	private Drawable tjDrawable;
	private Drawable tj2Drawable;
	private Drawable bbDrawable;
	private Drawable bb2Drawable;
	/**
	 * These codes are sent as the second request argument. ZXSJ, JPTJ and ZJBB each map to one tab
	 * pair in switchTypeBtn, and GGTJ_TYPE is used only for the banner request.
	 */
	public final String ZXSJ_TYPE = "14";
	public final String JPTJ_TYPE = "15";
	public final String ZJBB_TYPE = "16";
	public final String GGTJ_TYPE = "17";
	//滚动listView
	public AppListView listView;
    public TextView more_load_reminder;
    public LinearLayout more_layout;
    private AppStoreListAdapter appStoreListAdapter;
    /**
     * page and type hold the last list request. type starts at "0", which matches no tab, so the
     * first switchTypeBtn call only highlights the new tab and resets nothing.
     */
    public int page = 1;
    public String type = "0";
    /**
     * Set back to true whenever a list load is shown or fails, and again in onStart. If it is
     * false when an error arrives, updateUI also hides more_layout.
     */
    public boolean isLoading = true;
    public LinearLayout navigation;
    private ServiceAction getAdvertAction, getAppAction;
    /**
     * True from onStop until the next onStart. While it is set, list and banner replies are
     * dropped instead of being applied.
     */
    private boolean isStop; 
    /**
     * Set in onPause when the list or the banner has no data yet, and read in onResume to issue
     * the load again.
     */
    private boolean reloadList, reloadAdvert;
    private AppStoreClickListener clickListener;
    private List<FreeApp> advertList;
    View view;
    /**
     * Filled in place: cleared on page 1 and appended by replies. The same list is handed to each
     * new AppStoreListAdapter, and onItemClick indexes it by position.
     */
    public List<FreeApp> appList=new ArrayList<FreeApp>();
    private AutoPlayGallery autoPlayGallery;
    private AdvertAdapter advertAdapter;
    private MyScrollView scrolloView;
    private Activity mActivity;
    private TextView suggestApp;
    private TextView needApp;
    private TextView newApp;
    private TextView suggestAppGone;
    private TextView needAppGone;
    private TextView newAppGone;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		loadDrawables();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_app_store, container 	, false);
		initView();
		// Needs the views from initView and the drawables from loadDrawables. The JPTJ tab starts
		// with its highlighted icon, matching the first request below.
		setCompoundDrawables();
		getDataList(JPTJ_TYPE, page);
		getAdvertData();
		return view;
	}
	
	private void initView() {
		// The banner is 20% of screen height; for example, a 1280 px screen gives
		// Math.round(256.0) = 256 px.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(BitmapUtil.screenHeight * 0.2f));
		autoPlayGallery = (AutoPlayGallery)view.findViewById(R.id.image_gallery);
		autoPlayGallery.setLayoutParams(param);

		// Banner taps and list taps share onItemClick, which tells them apart by the parent's
		// class.
		autoPlayGallery.gallery.setOnItemClickListener(this);
		clickListener = new AppStoreClickListener(this);
		view.findViewById(R.id.to_search).setOnClickListener(clickListener);
		more_layout = (LinearLayout) view.findViewById(R.id.more_layout);
		more_load_reminder = (TextView) view.findViewById(R.id.more_load_reminder);
		scrolloView = (MyScrollView) view.findViewById(R.id.ScrollID);
		scrolloView.setOnTouchListener(clickListener);
		scrolloView.setScrollListener(new ScrollListener() {
			@Override
			public void onScrollChanged(int l, int t) {
				// The navigation bar appears once the scroll offset reaches the banner's measured
				// height. With a 256 px banner, t = 256 shows it and t = 255 hides it. The
				// visibility checks skip calls that would change nothing.
				if (t >= autoPlayGallery.getMeasuredHeight()) {
					if(navigation.getVisibility() == View.GONE)
						navigation.setVisibility(View.VISIBLE);
				} else if (t < autoPlayGallery.getMeasuredHeight()) {
					if(navigation.getVisibility() == View.VISIBLE) 
						navigation.setVisibility(View.GONE);
				}
			}
		});
		listView = (AppListView) view.findViewById(R.id.lv_applist);
		listView.setOnItemClickListener(this);
		// Must run after clickListener is created above, because every tab view gets that
		// listener.
		initNavigation();
	}

	private void initNavigation() {
		suggestApp = (TextView) view.findViewById(R.id.suggest_app);
		suggestApp.setOnClickListener(clickListener);
		needApp = (TextView) view.findViewById(R.id.need_app);
		needApp.setOnClickListener(clickListener);
		newApp = (TextView) view.findViewById(R.id.new_app);
		newApp.setOnClickListener(clickListener);
		suggestAppGone = (TextView) view.findViewById(R.id.suggest_app_gone);
		suggestAppGone.setOnClickListener(clickListener);
		needAppGone = (TextView) view.findViewById(R.id.need_app_gone);
		needAppGone.setOnClickListener(clickListener);
		newAppGone = (TextView) view.findViewById(R.id.new_app_gone);
		newAppGone.setOnClickListener(clickListener);
		// visibity_dh and the navigation bar both get 12% of screen height; for example, 1280 px
		// gives Math.round(153.6) = 154 px.
		LinearLayout  visibityDh= (LinearLayout )view.findViewById(R.id.visibity_dh);
		visibityDh.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(BitmapUtil.screenHeight * 0.12f)));
		
		navigation = (LinearLayout) view.findViewById(R.id.Navigation);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(BitmapUtil.screenHeight * 0.12f));
		navigation.setLayoutParams(params);

	}
	
	private void setCompoundDrawables() {
		suggestApp.setCompoundDrawablesWithIntrinsicBounds(null, tj2Drawable, null, null);
		needApp.setCompoundDrawablesWithIntrinsicBounds(null, bbDrawable, null, null);
		newApp.setCompoundDrawablesWithIntrinsicBounds(null, zxsxDrawable, null, null);
		suggestAppGone.setCompoundDrawablesWithIntrinsicBounds(null, tj2Drawable, null, null);
		needAppGone.setCompoundDrawablesWithIntrinsicBounds(null, bbDrawable, null, null);
		newAppGone.setCompoundDrawablesWithIntrinsicBounds(null, zxsxDrawable, null, null);
	}

	/**
	 * Depends on mActivity, so onCreate assigns it first. The six drawables are loaded once and
	 * reused by every tab switch.
	 */
	private void loadDrawables(){
		zxsxDrawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_zxsx);
		zxsx2Drawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_zxsx2);

		tjDrawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_tj);
		tj2Drawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_tj2);

		bbDrawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_bb);
		bb2Drawable = BitmapUtil.loadBitmap(mActivity, R.drawable.mfyy_icon_bb2);
	}
	
	/**
	 * The tabs are switched using the previous this.type before it is overwritten. For example,
	 * getDataList("16", 1) after "15" resets the JPTJ pair, highlights the ZJBB pair, clears the
	 * rows, and sends [channel, "16", "1", "1"]. It relies on the views from initView, so it runs
	 * only after onCreateView.
	 */
	public void getDataList(String type, int page) 
	{
		switchTypeBtn(this.type, type);
		this.type = type;
		this.page = page;
		if (page == 1)
		{
			appList.clear();
			// The adapter is null until the first reply arrives, so there is nothing to refresh
			// before then.
			if(appStoreListAdapter != null)
			{
				appStoreListAdapter.notifyDataSetChanged();
			}
			more_layout.setVisibility(View.GONE);
			cancelProgressDialog();
			dlg=new ProgressDialog(mActivity);
			dlg.setMessage(getResources().getString(R.string.dialog_load_prompt));
			dlg.show();
		}
		List<Object> list = new ArrayList<Object>();
		PublicApplication pa=PublicApplication.getPublicApplication(mActivity);
		list.add(pa.getChannel());
		list.add(type);
		list.add("1");
		list.add(page+"");
		// Cancelling the previous list request and replacing getAppAction means that only the
		// newest request id matches in updateUI.
		if (getAppAction != null) {
			getAppAction.cancel();
		}
		getAppAction = new ServiceAction(mActivity, "khd_llgj_getAppList", mBaseHandler);
		getAppAction.execute(list);
	}
	
	/**
	 * Does nothing when the type is unchanged. Otherwise it highlights the new pair and then
	 * resets the old pair, and a code that matches no tab skips its half. Padding is reapplied
	 * after each background change because setting a background resource can replace the view's
	 * padding with the drawable's.
	 */
	private void switchTypeBtn(String oldPattern, String newPattern)
	{
		if(!oldPattern.equals(newPattern))
		{
			// getDimension returns pixels as a float, and the cast truncates, so 12.7 becomes 12.
			int dimens = (int) getResources().getDimension(R.dimen.appstore_middle_padding_top);
			if(newPattern.equals(ZXSJ_TYPE))
			{
				newApp.setCompoundDrawablesWithIntrinsicBounds(null, zxsx2Drawable, null, null);
				newApp.setBackgroundResource(R.drawable.app_title_bg_s);
				newApp.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				newApp.setPadding(0, dimens, 0, dimens);
				newAppGone.setCompoundDrawablesWithIntrinsicBounds(null, zxsx2Drawable, null, null);
				newAppGone.setBackgroundResource(R.drawable.app_title_bg_s);
				newAppGone.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				newAppGone.setPadding(0, dimens, 0, dimens);

			}else if(newPattern.equals(JPTJ_TYPE))
			{
				suggestApp.setCompoundDrawablesWithIntrinsicBounds(null, tj2Drawable, null, null);
				suggestApp.setBackgroundResource(R.drawable.app_title_bg_s);
				suggestApp.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				suggestApp.setPadding(0, dimens, 0, dimens);
				suggestAppGone.setCompoundDrawablesWithIntrinsicBounds(null, tj2Drawable, null, null);
				suggestAppGone.setBackgroundResource(R.drawable.app_title_bg_s);
				suggestAppGone.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				suggestAppGone.setPadding(0, dimens, 0, dimens);
			}else if(newPattern.equals(ZJBB_TYPE))
			{
				needApp.setCompoundDrawablesWithIntrinsicBounds(null, bb2Drawable, null, null);
				needApp.setBackgroundResource(R.drawable.app_title_bg_s);
				needApp.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				needApp.setPadding(0, dimens, 0, dimens);
				needAppGone.setCompoundDrawablesWithIntrinsicBounds(null, bb2Drawable, null, null);
				needAppGone.setBackgroundResource(R.drawable.app_title_bg_s);
				needAppGone.setTextColor(getResources().getColor(R.color.appstore_switch_name));
				needAppGone.setPadding(0, dimens, 0, dimens);
			}
			
			if(oldPattern.equals(ZXSJ_TYPE))
			{
				newApp.setCompoundDrawablesWithIntrinsicBounds(null, zxsxDrawable, null, null);
				newApp.setBackgroundResource(R.drawable.app_title_change_bg);
				newApp.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				newApp.setPadding(0, dimens, 0, dimens);
				newAppGone.setCompoundDrawablesWithIntrinsicBounds(null, zxsxDrawable, null, null);
				newAppGone.setBackgroundResource(R.drawable.app_title_change_bg);
				newAppGone.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				newAppGone.setPadding(0, dimens, 0, dimens);
			}else if(oldPattern.equals(JPTJ_TYPE))
			{
				suggestApp.setCompoundDrawablesWithIntrinsicBounds(null, tjDrawable, null, null);
				suggestApp.setBackgroundResource(R.drawable.app_title_change_bg);
				suggestApp.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				suggestApp.setPadding(0, dimens, 0, dimens);
				suggestAppGone.setCompoundDrawablesWithIntrinsicBounds(null, tjDrawable, null, null);
				suggestAppGone.setBackgroundResource(R.drawable.app_title_change_bg);
				suggestAppGone.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				suggestAppGone.setPadding(0, dimens, 0, dimens);
			}else if(oldPattern.equals(ZJBB_TYPE))
			{
				needApp.setCompoundDrawablesWithIntrinsicBounds(null, bbDrawable, null, null);
				needApp.setBackgroundResource(R.drawable.app_title_change_bg);
				needApp.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				needApp.setPadding(0, dimens, 0, dimens);
				needAppGone.setCompoundDrawablesWithIntrinsicBounds(null, bbDrawable, null, null);
				needAppGone.setBackgroundResource(R.drawable.app_title_change_bg);
				needAppGone.setTextColor(getResources().getColor(R.color.appstore_text_name_type));
				needAppGone.setPadding(0, dimens, 0, dimens);
			}
		}
	}
	
	/**
	 * Uses the same service as the list but with GGTJ_TYPE. It sends the current page field rather
	 * than a fixed "1", and its replies are recognised by getAdvertAction's request id.
	 */
	private void getAdvertData() 
	{
		List<Object> list = new ArrayList<Object>();
		PublicApplication pa=PublicApplication.getPublicApplication(mActivity);
		list.add(pa.getChannel());
		list.add(GGTJ_TYPE);
		list.add("1");
		list.add(page+"");
		if (getAdvertAction != null) {
			getAdvertAction.cancel();
		}
		getAdvertAction = new ServiceAction(mActivity, "khd_llgj_getAppList", mBaseHandler);
		getAdvertAction.execute(list);
	}
	
	/**
	 * Builds a new adapter on the first reply or when the action's mode is 1. Otherwise it only
	 * refreshes the existing rows and hides the more-loading row.
	 */
	private void initList(Boolean initList) throws Exception
	{
			if(appStoreListAdapter == null || initList)
			{
				appStoreListAdapter = new AppStoreListAdapter(getActivity(), mImageLoader, appList);
				listView.setAdapter(appStoreListAdapter);
			}else
			{
				appStoreListAdapter.notifyDataSetChanged();
				more_layout.setVisibility(View.GONE);
			}
			isLoading = true;
	}
	
	/**
	 * updateUI always passes true, so each banner reply gets a new adapter set on the gallery.
	 * With false and an existing adapter, the gallery's data is only invalidated.
	 */
	private void initAdvert(Boolean changeArray)
	{
			if(advertAdapter != null && !changeArray)
			{
				advertAdapter.notifyDataSetInvalidated();
			}else
			{
				if(advertAdapter == null || changeArray)
				{
					advertAdapter = new AdvertAdapter(this, advertList);
				}

				autoPlayGallery.setAdapter(advertAdapter);
			}
	}
	
	@Override
	protected void updateUI(String content, int id, boolean isException) 
	{
		// Any reply, including an error or a banner reply, ends in the finally block that
		// dismisses the progress dialog.
		try 
		{
			if (isException) 
			{
				// Error replies are not matched to a request. Their content is shown as the toast
				// text.
				MessageUtil.showToast(mActivity, content);
				if (!isLoading) 
				{
					more_layout.setVisibility(View.GONE);
					isLoading=true;
				}
			} else if (getAppAction != null && getAppAction.getRequestId() == id) 
			{
				// The reply is parsed with the action's own parser and result class, then cast to
				// a list of FreeApp.
				List<FreeApp> list = (List<FreeApp>) getAppAction.parser.parse(content, getAppAction.resultClass);
				if (list != null && list.size() > 0) 
				{
					if (!isStop) 
					{
						appList.addAll(list);
						initList(getAppAction.mode==1);
					}
				} else 
				{
					MessageUtil.showToast(mActivity, "没有应用信息");
					// An empty page steps page back so it again names the last page that returned
					// data; for example, an empty page 3 leaves page at 2, and an empty page 1
					// leaves 0.
					page--;
					more_layout.setVisibility(View.GONE);
					isLoading=true;
				}
			} else if (getAdvertAction != null && getAdvertAction.getRequestId() == id) 
			{
				if (!isStop) 
				{
					// The banner is parsed only while the fragment is not stopped. A null or empty
					// result keeps the old gallery and shows a toast.
					advertList = (List<FreeApp>) getAdvertAction.parser.parse(content, getAdvertAction.resultClass);
					if (advertList != null&&advertList.size()>0) 
					{
						initAdvert(true);
					}else {
						MessageUtil.showToast(mActivity, "没有广告信息");
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(),e);
		}finally{
			cancelProgressDialog();
		}
	}


	@Override
	public void onStart() {
		// After a stop, the list is refreshed and banner autoplay restarts with the number of
		// adverts, for example startAutoPlay(5) for five adverts.
		isLoading=true;
		super.onStart();
		if (isStop) {
			try {
				if (appStoreListAdapter != null) 
				{
					if (appList != null&&appList.size()>0) 
					{
						appStoreListAdapter.notifyDataSetChanged();
					}
				}
				if (autoPlayGallery != null) 
				{
					if (advertList != null&&advertList.size()>0) 
					{
						autoPlayGallery.startAutoPlay(advertList.size());
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(),e);
			}
		}
		isStop = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads that onPause cancelled before any data arrived are issued again.
		if (reloadList) {
			getDataList(type, 1);
		}
		if (reloadAdvert) {
			getAdvertData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending requests are cancelled so their replies are not delivered to a paused screen.
		// A list or advert load that has no data yet is issued again in onResume.
		reloadList = appList.isEmpty();
		reloadAdvert = advertList == null;
		if (getAppAction != null) {
			getAppAction.cancel();
		}
		if (getAdvertAction != null) {
			getAdvertAction.cancel();
		}
	}

	@Override
	public void onStop() {
		// page goes back to 1, and isStop makes any reply that arrives before onStart be dropped.
		page = 1;
		isStop = true;
		super.onStop();
		autoPlayGallery.stopAutoPlay();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消通知
		((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.down);
		//释放轮播图资源
		if(autoPlayGallery != null)
		{
			autoPlayGallery.release();
		}
		
	}

	/**
	 * Only ids greater than 0 open AppStoreDetailActivity, passed as the "pId" extra. id stays 0
	 * when the matching list is empty or the parent is neither view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) 
	{
		int id = 0;
		// The exact class name is compared, so a subclass of either view would match neither
		// branch.
		if (parent.getClass().getName().equals("com.box.llgj.canvas.view.AppListView")) 
		{
			if (appList != null && appList.size() > 0) 
			{
				id = appList.get(position).getId();
			}
			
		} else if (parent.getClass().getName().equals("com.box.llgj.canvas.view.MyGallery")) 
		{
			if (advertList != null&&advertList.size()>0) 
			{
				MobclickAgent.onEvent(mActivity.getApplicationContext(), "app_banner");
				id = advertList.get(position).getId();
			}
		}
		
		if (id > 0) 
		{
			Intent intent = new Intent(mActivity, AppStoreDetailActivity.class);
			intent.putExtra("pId", id);
			startActivity(intent);
		}
	}
}
