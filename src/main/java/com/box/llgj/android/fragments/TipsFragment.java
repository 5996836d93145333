/*
 * Shows a list of traffic tips that supports pull-to-refresh, loading more, and opening a tip in
 * TipsDetailActivity. The adapter reads tipsList directly, so every change to the list is followed
 * by notifyDataSetChanged. On first display, getTips uses tips cached in CacheStore if there are
 * any; otherwise it requests the first page. Responses reach updateUI, which accepts only the one
 * matching the latest tipsAction and caches a fresh first page. onRefresh and onLoadMore post
 * their requests one second later through mHandler.
 */
package com.box.llgj.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.activity.TipsDetailActivity;
import com.box.llgj.android.adapter.TipsAdapter;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.Tips;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.DateUtil;
import com.box.llgj.android.util.ToastUtil;
import com.box.llgj.android.parcel.TipsParcel;
import com.box.llgj.android.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener{

	/**
	 * Latest tip request; updateUI compares its request code to tell its response apart from
	 * others delivered to the same handler.
	 */
	private SignedPostAction tipsAction;
	private TipsAdapter adapter;
	private final List<Tips> tipsList = new ArrayList<Tips>();
	private XListView mTipsListView;
	private ImageView mHeadView;
	private TextView noRankingInfo;
	
	private Handler mHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_layout_tips, container, false);
		// initView must run before getTips, because the cache path calls
		// adapter.notifyDataSetChanged and the adapter is created in initView.
		initView(view);
		MobclickAgent.onEvent(getActivity(), "v3_syts_jm");
		getTips();
		mHandler = new Handler();
		return view;
	}
	
	private void initView(View view){
		//header
		Bitmap bm=BitmapUtil.decodeBitmap(getActivity(),R.drawable.ts_top);
		Drawable drawable=new BitmapDrawable(getResources(),bm);
		mHeadView=(ImageView)view.findViewById(R.id.tipsImg);
		mHeadView.setImageDrawable(drawable);
		int h=BitmapUtil.scaleHeight(getActivity(), 28);
		int l=BitmapUtil.scaleWidth(getActivity(), 28);
		mHeadView.setPadding(l, h, l,h);
		
		noRankingInfo=(TextView)view.findViewById(R.id.noRankingInfo);
		Drawable d0 = BitmapUtil.toDrawable(getActivity(),BitmapUtil.decodeBitmap(getActivity(),R.drawable.syxq_icon_logo));
		noRankingInfo.setCompoundDrawablesWithIntrinsicBounds(null, d0, null, null);
		noRankingInfo.setCompoundDrawablePadding(BitmapUtil.scaleHeight(getActivity(), 30));
		
		mTipsListView = (XListView)view.findViewById(R.id.tips_listview);
		mTipsListView.setPullLoadEnable(true);
		mTipsListView.setOnItemClickListener(this);
		mTipsListView.setXListViewListener(this);
		
		adapter = new TipsAdapter(getActivity(), tipsList);
		mTipsListView.setAdapter(adapter);
	}
	
	/**
	 * Returns -1 for an empty list, and getListId would then throw IndexOutOfBoundsException;
	 * onLoadMore checks for an empty list first.
	 */
	public int getLastTipIndex(){
		return tipsList.size()-1;
	}
	public String getListId(){
		return String.valueOf(tipsList.get(getLastTipIndex()).getId());
	}
	
	private void getTips(){
		JSONArray tips = CacheStore.getInstance(getActivity()).getTrafficTips();
		if(tips != null && tips.length()>0){
			Tips tip = new Tips();
			final List<Tips> tps = new ArrayList<Tips>();
			try {
				// On a JSONException nothing is added and no request is made, so the list stays
				// empty until the user pulls to refresh.
				tps.addAll(tip.jsonToObjectFromResultSet(tips));
				tipsList.addAll(tps);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			showProgressDialog();
			tipsAction = ApiRequests.buildGetTip("0", "1", "1", getActivity(), mBaseHandler);
		}
	}
	
	@Override
	protected void updateUI(String result, int action_request, boolean isError) {
		try {
			// On an error the list is hidden and the empty-state text shown, even if tips were
			// already loaded.
			if(isError){
				onLoad();
				noRankingInfo.setVisibility(View.VISIBLE);
				mTipsListView.setVisibility(View.GONE);
				ToastUtil.show(getActivity(), result);
			}else if(tipsAction == null  || tipsAction.getRequestCode() != action_request){
				
			} else {
				// Responses with another request code, or any that arrive before a request was
				// made, fall into the empty branch above.
				Tips tip = new Tips();
				if(result!=null&&result!=""){
					JSONObject json = new JSONObject(result);
					if ((json.optInt("code") == 0)) {
						JSONArray tips = json.optJSONArray("resultSet");
						if(tips!=null){
							final List<Tips> tps = tip.jsonToObjectFromResultSet(tips);
							tipsList.addAll(tps);
							// Caching example: after a refresh clears the list, a page of 10 makes
							// the size equal to the page size, so it is cached; a load more that
							// adds 10 to 10 gives 20 and is not cached.
							if(tipsList.size()>0 && tipsList != null){
								if(noRankingInfo.getVisibility() == View.VISIBLE){
	    							noRankingInfo.setVisibility(View.GONE);
	    							mTipsListView.setVisibility(View.VISIBLE);
								}
								// Only the first page is cached, not a page that a load more added.
								if (tipsList.size() == tps.size())
									CacheStore.getInstance(getActivity()).setTrafficTips(tips);
							}else{
								// Reached when the list is still empty after appending, that is,
								// when a first page came back empty.
								noRankingInfo.setVisibility(View.VISIBLE);
    							mTipsListView.setVisibility(View.GONE);
							}
						}
						adapter.notifyDataSetChanged();
						onLoad();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including caught parse exceptions, so the dialog from getTips
			// closes once a response reaches this method.
			cancelProgressDialog();
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// The code treats position 0 as the list's header row, so position 1 maps to tipsList
		// index 0.
		TipsParcel tip=new TipsParcel(tipsList.get(position-1));
		Intent i=new Intent(getActivity(),TipsDetailActivity.class);
		i.putExtra("tipsContent", tip);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TipsFragment.class.getName());
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// stop refresh and load-more, update the refresh time
	private void onLoad() {
        mTipsListView.stopRefresh();
        mTipsListView.stopLoadMore();
        mTipsListView.setRefreshTime(DateUtil.formatDate(new Date()));
    }
	
	@Override
	public void onRefresh() {
		// Clearing the list first makes the response count as a first page for caching, and
		// replacing tipsAction means that only this newest response is accepted.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	tipsList.clear();
        		tipsAction = ApiRequests.buildGetTip("0", "1", "1", getActivity(), mBaseHandler);
        		adapter.notifyDataSetChanged();
            }
        }, 1000);
		
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// With no tip loaded there is nothing to follow; a pending refresh fills the list.
            	if (tipsList.isEmpty()) {
            		mTipsListView.stopLoadMore();
            		return;
            	}
            	// The id of the last loaded tip goes with the request, and the response is
            	// appended after the existing tips.
            	tipsAction = ApiRequests.buildGetTip(getListId(), "2", "0", getActivity(), mBaseHandler);
        		adapter.notifyDataSetChanged();
            }
        }, 1000);
		
	}
}
