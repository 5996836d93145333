/*
 * Shows today's per-app traffic ranking inside a fragment. When the application reports the
 * network type as "gprs", it first starts a request. That request's result comes back through the
 * inherited handler into updateUI. On any other network type it reads the local records straight
 * away. Both paths load the list from AppTrafficDao using today's date as the key. The ranking
 * frame appears only when that list is non-empty; otherwise a toast and the empty-state text are
 * shown instead.
 */
package com.box.llgj.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.util.DateUtils;
import com.box.util.Logger;
import com.box.external.download.TextResponse;
import com.box.llgj.R;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.adapter.AppTrafficAdapter;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.fragments.BaseFragment;
import com.box.llgj.android.task.AppTrafficTask;
import com.box.llgj.android.util.ToastUtil;
import com.box.llgj.android.view.SwitchButton;

import java.util.Date;
import java.util.List;

/**
 * 应用流量排行
 */
public class AppTrafficActivity extends BaseFragment implements
		DialogInterface.OnCancelListener, View.OnClickListener, SwitchButton.SlideListener {
	/**
	 * Holds the host activity returned by getActivity(); onClick casts it back to Activity to
	 * finish the screen.
	 */
	private Context mContext;
	private final String TAG="AppTrafficActivity";
	private View view;
	private ImageView mImgBtnLeft;
	/**
	 * Assigned only on the "gprs" path, so updateUI and onCancel check it for null before using
	 * it.
	 */
	private ResultForwardAction appTraffcAction;
	private ListView mAppListView;
	private AppTrafficAdapter mAppListAdapter;
	private TextView mNoRankingInfoTV;
	private TextView mTopView;
	private FrameLayout mRankingFrame;
	/**活动应用dao*/
	private AppTrafficDao appTrafficDao;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews looks up every widget through this view, so the inflate must run before it.
		view = inflater.inflate(R.layout.layout_apptraffic, container, false);
		mContext = getActivity();
		com.umeng.analytics.MobclickAgent.onEvent(mContext, "v3_llph_jm");
		initViews();
		initListData();
		return view;
	}

	private void initViews() {
		mNoRankingInfoTV = ((TextView)view.findViewById(R.id.noRankingInfo)); 
		Drawable drawable =BitmapUtil.toDrawable(mContext, BitmapUtil.decodeBitmap(mContext, R.drawable.syxq_icon_logo));
		mNoRankingInfoTV.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,null);
		mNoRankingInfoTV.setCompoundDrawablePadding(BitmapUtil.scaleWidth(mContext, 30));
		mRankingFrame = (FrameLayout) view.findViewById(R.id.rankingFrame);
		// Kept invisible until a non-empty list has been bound, so an empty frame never shows.
		mRankingFrame.setVisibility(View.INVISIBLE);
		
		mImgBtnLeft = (ImageView) view.findViewById(R.id.btn_back);
		mImgBtnLeft.setOnClickListener(this);
		BitmapUtil.setBackgroundAndSize(mImgBtnLeft, mImgBtnLeft.getLayoutParams(),R.drawable.app_fh, 119, 84);
		mTopView = (TextView) view.findViewById(R.id.topView);
		BitmapUtil.setLayoutSize(mTopView, mTopView.getLayoutParams(), 228,76);
        
		mAppListView = (ListView) view.findViewById(R.id.list_app);
		
		// The cast assumes the list sits in a FrameLayout; any other parent type throws
		// ClassCastException. The 13 is passed through BitmapUtil.scaleWidth before being used as
		// the top margin.
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mAppListView.getLayoutParams();
		mLayoutParams.topMargin = BitmapUtil.scaleWidth(mContext, 13);
		
		mAppListView.setLayoutParams(mLayoutParams);
	}

	private void initListData() {
		showProgressDialog();
		appTrafficDao = AppTrafficDao.getInstance(mContext);
		String netType=	application.resolveNetworkType(cacheDataUtil);
		if(netType.equals("gprs"))
		{
			appTraffcAction=new ResultForwardAction(mContext,mBaseHandler);
			// The response is delivered through mBaseHandler to updateUI, which recognises it by
			// this action's request code.
			appTraffcAction.startRequest(new AppTrafficTask(mContext, new TextResponse(), false,1));
		} else {
			//获取当前日期
			String date = DateUtils.formatDate(new Date(), "yyyyMMdd");
			// Uses the same "yyyyMMdd" day key as updateUI, so both paths read the same day's
			// rows.
			List<AppTraffic> appList = appTrafficDao.queryDailyTraffic(date);
			if (null != appList && appList.size()>0) {
				mNoRankingInfoTV.setVisibility(View.GONE);
				refreshAdapter(appList);
				mRankingFrame.setVisibility(View.VISIBLE);
	        }else{
	        	Toast.makeText(mContext, "没有排行榜信息", Toast.LENGTH_LONG).show();
	        	mNoRankingInfoTV.setVisibility(View.VISIBLE);
	        }
			// Closes the dialog only on the local path; on the request path it is closed in
			// updateUI's finally block.
			cancelProgressDialog();
		}
	}
	
	
	/**更新应用列表*/
	private void refreshAdapter(List<AppTraffic> list) {
		mAppListAdapter  = new AppTrafficAdapter(mContext, list);
		mAppListView.setAdapter(mAppListAdapter);
		
	}

	@Override
	protected void updateUI(String msg, int tag, boolean error) {
		try {
			if(error)
			{
				//有问题
				ToastUtil.show(mContext, msg);
			}
			else
			{
				// A non-error message reloads the list only when its tag equals this request's
				// code; any other message just closes the dialog in finally.
				if(appTraffcAction!=null&&appTraffcAction.getRequestCode()==tag)
				{
					//获取当前日期
					String date = DateUtils.formatDate(new Date(), "yyyyMMdd");
					List<AppTraffic> appList = appTrafficDao.queryDailyTraffic(date);
		        	if (null != appList&& appList.size()>0) {
		        		mNoRankingInfoTV.setVisibility(View.GONE);
		        		refreshAdapter(appList);
		        		mRankingFrame.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(mContext, "没有排行榜信息", Toast.LENGTH_LONG).show();
						mNoRankingInfoTV.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, and the finally block still dismisses the
			// progress dialog.
			Logger.logError(TAG, e.getMessage(),e);
		}
		finally { 
			cancelProgressDialog();
		}
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// No request exists on the non-"gprs" path, hence the null check before cancelling.
		if (appTraffcAction != null)
			appTraffcAction.cancel();
	}




	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			((Activity) mContext).finish();
			break;
		default:
			assert false : "View's ID was not found: " + v.getId();
			break;
		}
	}

	@Override
	public void slideListener(View view, boolean status) {
	}
}
