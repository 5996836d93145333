/*
 * Estimates how much of each common phone activity the remaining data allowance would cover, and
 * shows the estimates as a list. onCreateView inflates the layout, records an analytics event and
 * calls initView. initView styles the header and empty-state views and fills the ListView from
 * showSuggest. showSuggest reads the remaining amount from FlowCalculator using the application's
 * user flow and network state, then builds entries with one of two formulas chosen by
 * application.getNetworkType(); any other type yields an empty list and the empty-state text.
 * onResume and onPause report page start and end to Umeng analytics under one fixed page name.
 */
package com.box.llgj.android.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.adapter.SuggestAdapter;
import com.box.llgj.android.entity.Suggest;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.TrafficConstants;
import com.box.llgj.android.traffic.FlowCalculator;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RemainingGuideFragment extends BaseFragment {
	
	/**
	 * Set from getActivity() in onCreateView before initView runs, because initView uses it for
	 * bitmap decoding and scaling.
	 */
	private Context context;
	/**
	 * Root of the inflated layout, kept so that initView can look up child views after
	 * onCreateView assigns it.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_remain_guide, container, false);
		context = getActivity();

		// Fires each time the view is created, so coming back to the fragment after its view was
		// destroyed counts again.
		MobclickAgent.onEvent(context, "v3_syzn_jm");
		// initView needs both view and context, so it must run after the two assignments above.
		initView();
		
		return view;
	}
	
	private void initView(){
		TextView noRankingInfo = (TextView) view.findViewById(R.id.noRankingInfo);
		// The logo is decoded and placed above the empty-state text, with the gap scaled to the
		// screen through BitmapUtil.scaleHeight.
		Drawable d0 = BitmapUtil.toDrawable(context, BitmapUtil.decodeBitmap(context,R.drawable.syxq_icon_logo));
		noRankingInfo.setCompoundDrawablesWithIntrinsicBounds(null, d0, null, null);
		noRankingInfo.setCompoundDrawablePadding(BitmapUtil.scaleHeight(context, 30));
		
		ImageView top_ItemImage = (ImageView) view.findViewById(R.id.image_nativiation);
		ViewGroup.LayoutParams lp2 = top_ItemImage.getLayoutParams();
		BitmapUtil.setImageAndSize(top_ItemImage, lp2, R.drawable.zn_top, 608, 98);
		
		ListView listView = (ListView)view.findViewById(R.id.guid_listView);
		// The cast assumes the ListView's parent in layout_remain_guide is a FrameLayout; any
		// other parent type would throw ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
		params.topMargin = BitmapUtil.scaleHeight(context, 13);
		// Setting the params again makes the list pick up the changed top margin.
		listView.setLayoutParams(params);
		List<Suggest> guideList = showSuggest();
		// showSuggest returns a new list in every case, and that list is empty when the network
		// type is neither 1 nor 2; an empty list leaves the adapter unset and shows the
		// empty-state text.
		if(guideList.size()>0 && guideList!=null){
			noRankingInfo.setVisibility(View.GONE);
			SuggestAdapter adapter = new SuggestAdapter(context,guideList);
			listView.setAdapter(adapter);
		}
		else{
			noRankingInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds ten entries in a fixed display order for network type 1 and ten for type 2, each with
	 * a name, an icon and an estimate prefixed with 约. clampToZero keeps an overdrawn allowance
	 * from producing negative minutes or counts.
	 */
	private List<Suggest> showSuggest(){
		List<Suggest> guideList = new ArrayList<Suggest>();
		
		UserFlow flow = application.getUserFlow();
		if(application.getNetworkType() == 1){
			// The cast to float happens before the division, so fractions survive: a raw amount of
			// 1536 becomes 1.5, not 1. Every type-1 entry multiplies this value by its own factor
			// from TrafficConstants.
			float remainingAmount = (float)FlowCalculator.getRemainingAmount(spu,application.isMobileNetwork(),flow)/1024;
			BigDecimal minTtyLeft = new BigDecimal(remainingAmount);	
			BigDecimal spareTrafficTime;
			
			Suggest browserSuggest = new Suggest();
			browserSuggest.setSuggestName("浏览网页");
			browserSuggest.setAppImage(R.drawable.zn_dt);
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.browseFactor);
			// compareTo returns exactly -1, 0 or 1, so a product equal to MINUTES_PER_HOUR takes
			// the hour branch. In the minute branch intValue truncates, so 59.9 shows 59. In the
			// hour branch the division keeps no decimals and rounds half-even, so a quotient of
			// 2.5 shows 2 and 3.5 shows 4.
			int compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				browserSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				browserSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(browserSuggest);
			
			Suggest weixinSuggest = new Suggest();
			weixinSuggest.setSuggestName("聊微信");
			weixinSuggest.setAppImage(R.drawable.zn_wx);
			// Same minute-or-hour rule as the browsing entry; only the factor differs, so the time
			// entries scale in proportion to the remaining amount.
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.wechatFactor);
			compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				weixinSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				weixinSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(weixinSuggest);		
				
			Suggest newsSuggest = new Suggest();
			newsSuggest.setSuggestName("看新闻");
			newsSuggest.setAppImage(R.drawable.zn_xw);
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.newsFactor);
			compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				newsSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				newsSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(newsSuggest);
			
			// The pattern # prints no fraction digits and rounds in DecimalFormat's default
			// half-even mode, so 2.5 prints 2 and 3.7 prints 4.
			DecimalFormat df = new DecimalFormat("#");
			Suggest appSuggest = new Suggest();
			appSuggest.setSuggestName("下应用");
			appSuggest.setAppImage(R.drawable.zn_yy);
			// Unlike the other entries, this one is computed in double and goes through the double
			// overload of clampToZero.
			double appSize = clampToZero(minTtyLeft.doubleValue() * TrafficConstants.appFactor.doubleValue());
			appSuggest.setSuggestTime("约" + df.format(appSize) + "M");
			 
			guideList.add(appSuggest);
			
			
			
			Suggest blogSuggest = new Suggest();
			blogSuggest.setSuggestName("刷微博");
			blogSuggest.setAppImage(R.drawable.zn_wb);
			// Counts are truncated by intValue rather than rounded, so 4.9 shows 4, and no
			// minute-or-hour split applies to them.
			blogSuggest.setSuggestTime("约"+clampToZero(minTtyLeft.multiply(TrafficConstants.weiboFactor).intValue())+"条");
			guideList.add(blogSuggest);
			

			Suggest videoSuggest = new Suggest();
			videoSuggest.setSuggestName("看视频");
			videoSuggest.setAppImage(R.drawable.zn_sp);
			// Video and map use the minute-or-hour rule as well; music and novel below are plain
			// truncated counts like the microblog entry.
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.videoFactor);
			compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				videoSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				videoSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			
			guideList.add(videoSuggest);
			
			Suggest  mapSuggest = new Suggest();
			mapSuggest.setSuggestName("用地图");
			mapSuggest.setAppImage(R.drawable.zn_dt);
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.mapFactor);
			compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				mapSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				mapSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(mapSuggest);
			
			
			Suggest qqSuggest = new Suggest();
			qqSuggest.setSuggestName("聊qq");
			qqSuggest.setAppImage(R.drawable.zn_qq);
			spareTrafficTime = minTtyLeft.multiply(TrafficConstants.qqFactor);
			compareResult = spareTrafficTime.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				qqSuggest.setSuggestTime("约" + clampToZero(spareTrafficTime.intValue()) + "分钟");
			else
				qqSuggest.setSuggestTime("约" + spareTrafficTime.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(qqSuggest);
			
			Suggest musicSuggest = new Suggest();
			musicSuggest.setSuggestName("听音乐");
			musicSuggest.setAppImage(R.drawable.zn_mc);
			musicSuggest.setSuggestTime("约"+ clampToZero(minTtyLeft.multiply(TrafficConstants.musicFactor).intValue()) + "首" );
			guideList.add(musicSuggest);
			
			Suggest novelSuggest = new Suggest();
			novelSuggest.setSuggestName("看小说");
			novelSuggest.setAppImage(R.drawable.zn_xs);
			novelSuggest.setSuggestTime("约" + clampToZero(minTtyLeft.multiply(TrafficConstants.novelFactor).intValue()) +"本");
			
			guideList.add(novelSuggest);
		
		} else if(application.getNetworkType() == 2){
			// Unlike type 1, the raw amount is used without dividing by 1024. The three time
			// entries below show it with no factor at all, so browsing, WeChat and news always
			// show the same estimate.
			float remainingAmount = FlowCalculator.getRemainingAmount(spu,application.isMobileNetwork(),flow);
			BigDecimal minTtyLeft = new BigDecimal(remainingAmount);	
			
			Suggest browserSuggest = new Suggest();
			browserSuggest.setSuggestName("浏览网页");
			browserSuggest.setAppImage(R.drawable.zn_wb);
			int compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				browserSuggest.setSuggestTime("约" + clampToZero(minTtyLeft.intValue()) + "分钟");
			else
				browserSuggest.setSuggestTime("约" + minTtyLeft.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(browserSuggest);
			
			Suggest wxSuggest = new Suggest();
			wxSuggest.setSuggestName("聊微信");
			wxSuggest.setAppImage(R.drawable.zn_wx);
			compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				wxSuggest.setSuggestTime("约" + clampToZero(minTtyLeft.intValue()) + "分钟");
			else
				wxSuggest.setSuggestTime("约" + minTtyLeft.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(wxSuggest);
				
				
			Suggest newsSuggest = new Suggest();
			newsSuggest.setSuggestName("看新闻");
			newsSuggest.setAppImage(R.drawable.zn_xw);
			compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				newsSuggest.setSuggestTime("约" + clampToZero(minTtyLeft.intValue()) + "分钟");
			else
				newsSuggest.setSuggestTime("约" + minTtyLeft.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			guideList.add(newsSuggest);
			
			// Count entries in this branch use 60 percent of the raw amount. Because f is a float
			// widened to double, the BigDecimal holds its exact binary value. setScale(0,
			// ROUND_HALF_UP) rounds before intValue, so a product of 2.5 shows 3, where the type-1
			// counts would truncate to 2.
			float f = remainingAmount * 0.6f;
			BigDecimal otherWifi = new BigDecimal(Double.valueOf(f));

			Suggest appSuggest = new Suggest();
			appSuggest.setSuggestName("下应用");
			appSuggest.setAppImage(R.drawable.zn_yy);
			appSuggest.setSuggestTime("约" + clampToZero(otherWifi.multiply(TrafficConstants.appFactor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()) + "M");
			guideList.add(appSuggest);
			
			Suggest blogSuggest = new Suggest();
			blogSuggest.setSuggestName("刷微博");
			blogSuggest.setAppImage(R.drawable.zn_wb);
			blogSuggest.setSuggestTime("约"+clampToZero(otherWifi.multiply(TrafficConstants.weiboFactor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue())+"条");
			guideList.add(blogSuggest);
			

			// minWifiLeftFactor is built from the same remainingAmount as minTtyLeft, so video,
			// map and QQ test and display equal values and match the browsing estimate.
			BigDecimal minWifiLeftFactor = new BigDecimal(remainingAmount);
			Suggest videoSuggest = new Suggest();
			videoSuggest.setSuggestName("看视频");
			videoSuggest.setAppImage(R.drawable.zn_sp);
			compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				videoSuggest.setSuggestTime("约" + clampToZero(minWifiLeftFactor.intValue()) + "分钟");
			else
				videoSuggest.setSuggestTime("约" + minWifiLeftFactor.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			
			guideList.add(videoSuggest);
			
			Suggest mapSuggest = new Suggest();
			mapSuggest.setSuggestName("用地图");
			mapSuggest.setAppImage(R.drawable.zn_dt);
			compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				mapSuggest.setSuggestTime("约" + clampToZero(minWifiLeftFactor.intValue()) + "分钟");
			else
				mapSuggest.setSuggestTime("约" + minWifiLeftFactor.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			
			guideList.add(mapSuggest);
			
			Suggest qqSuggest = new Suggest();
			qqSuggest.setSuggestName("聊qq");
			qqSuggest.setAppImage(R.drawable.zn_qq);
			compareResult = minTtyLeft.compareTo(TrafficConstants.MINUTES_PER_HOUR);
			if(compareResult == -1)
				qqSuggest.setSuggestTime("约" + clampToZero(minWifiLeftFactor.intValue()) + "分钟");
			else
				qqSuggest.setSuggestTime("约" + minWifiLeftFactor.divide(TrafficConstants.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN).toString() + "小时");
			
			guideList.add(qqSuggest);

			// h equals f, so the music and novel counts use the same 60 percent base as the app
			// and microblog entries.
			float h = remainingAmount * 0.6f;
			BigDecimal otherWifiZY = new BigDecimal(Double.valueOf(h));
			Suggest musicSuggest = new Suggest();
			musicSuggest.setSuggestName("听音乐");
			musicSuggest.setAppImage(R.drawable.zn_mc);
			musicSuggest.setSuggestTime("约"+ clampToZero(otherWifiZY.multiply(TrafficConstants.musicFactor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()) + "首" );
			guideList.add(musicSuggest);
			
			Suggest novelSuggest = new Suggest();
			novelSuggest.setSuggestName("看小说");
			novelSuggest.setAppImage(R.drawable.zn_xs);
			novelSuggest.setSuggestTime("约" + clampToZero(otherWifiZY.multiply(TrafficConstants.novelFactor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()) + "本");
			
			guideList.add(novelSuggest);
			
		}
		// For network types other than 1 and 2 neither branch runs, and the list comes back empty.
		return guideList;
	}
	
	/**
	 * Negative inputs become 0, which keeps an overspent allowance from showing negative minutes
	 * or counts; zero and positive values pass through unchanged.
	 */
	private int clampToZero(int a)
	{
		return		a < 0 ? 0 : a;
	}
	
	/**
	 * Double overload, used only by the type-1 app-download entry; NaN is not less than 0 and is
	 * returned unchanged.
	 */
	private double clampToZero(double a)
	{
		return		a < 0 ? 0 : a;
	}
	
	
	/**
	 * Empty: no code in this fragment starts a request or registers it as a click listener, so
	 * neither this callback nor onClick has work to do.
	 */
	@Override
	protected void updateUI(String result, int action_request, boolean isError) {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given in onPause so that Umeng can pair the start and
		// end of the visit.
		MobclickAgent.onPageStart("RemainingGuideFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RemainingGuideFragment");
		MobclickAgent.onPause(getActivity());
	}
}
