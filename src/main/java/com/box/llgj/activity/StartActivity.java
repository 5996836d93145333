/*
 * Acts as the splash screen: it picks the next screen from the stored binding and guide state,
 * starts background lookups, and after a fixed delay launches that screen and leaves. A phone that
 * is already bound only refreshes the traffic-query data. An unbound phone tries to learn its
 * number, first over a ctwap connection and otherwise by an IMSI lookup; the IMSI lookup is also
 * the fallback when the ctwap answer is invalid. Request replies come back through baseHandler
 * into updateUI, which tells them apart by request id, while the IMSI lookup reports through its
 * own callback. Any number found is stored through onPhoneResult.
 */
package com.box.llgj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.request.NetRequest;
import com.box.llgj.request.RequestHelper;
import com.box.llgj.request.TrafficRequest;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.TrafficChecked;
import com.box.llgj.ctwap.CtwapListener;
import com.box.llgj.parser.ResponseParser;
import com.box.llgj.util.MessageUtil;
import com.box.llgj.network.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import lib.http.client.HttpRequester;
import lib.http.client.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	private Intent startIntent;
	private NetRequest ctwapTask;
	private TrafficRequest trafficQueryTask;
	private final String logTag = "StartActivity";
	private ImageView startImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(this, R.layout.layout_startapp, null));
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
		rootView =(ViewGroup) findViewById(R.id.view_all);
		// The target is fixed here, before the delay thread starts, because launchNextAndFinish
		// reads startIntent without a null check. Only a bound phone that has finished the guide
		// goes straight to GridTabActivity.
		if(spu.isPhoneBound(this)) {
			if(spu.isGuideFinished()) {
				startIntent = new Intent(this,GridTabActivity.class);
			} else {
				startIntent = new Intent(this,WelComeGuideActivity.class);
			}
			requestTrafficQuery();
		} else {
			startIntent = new Intent(this,WelComeGuideActivity.class);
			startCarrierFlow(this);
		}
		startImageView = (ImageView) findViewById(R.id.start_app_iv);
		startImageView.setImageDrawable(BitmapUtil.getDrawable(this, R.drawable.loding_icon_logo));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is 250 density-independent units turned into pixels, e.g. a density of 2
		// gives 500 px.
		params.setMargins(0, Math.round(250*BitmapUtil.density), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		startImageView.setLayoutParams(params);
		// The delay runs on a worker thread so the splash image can show. Because
		// launchNextAndFinish sits in finally, it runs even when the sleep is interrupted, and it
		// is called from this worker thread.
		new Thread(){//运行在子线程中
			public void run() {
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}finally {
					launchNextAndFinish();
				}
			}
		}.start();
		
	}
	/**
	 * 请求流量查询地址
	 */
	private void requestTrafficQuery() {
		// Skipped unless the stored preferences say a traffic query is due; the reply is handled
		// in updateUI.
		if(spu.shouldQueryTraffic(this)){
			trafficQueryTask = new TrafficRequest(this, 2, "http://203.0.113.54:8100/flow-service-assets-query/services/flow", baseHandler, 0);
			trafficQueryTask.execute(RequestHelper.getCommonParams(this));
		}
	}

	@Override
	protected void updateUI(String result, int what,  boolean isException) {

		try {
			if(isException && !isFinishing()) {

			} else {
				// Replies are matched to their task by request id. An invalid ctwap reply falls
				// back to the IMSI lookup, so the number can still be found another way.
				if (ctwapTask != null && ctwapTask.getRequestId() == what) {
					if (MessageUtil.isValidResult(result)) {
						onPhoneResult(result);
					} else {
						queryPhoneByImsi(this);
					}
				} else {
					if (trafficQueryTask != null	&& trafficQueryTask.getRequestId() == what) {
						// A JSONException from parsing is caught below and only logged, so nothing
						// is saved for that reply.
						TrafficChecked trafficChecked = TrafficChecked.jsonToObject(result);
						spu.saveTrafficChecked(trafficChecked);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(logTag, e.getMessage(), e);
		}

	}
	/**
	 * 在ctwap接入点下通过ctwap请求查询手机号码，否则通过IMSI在云端查询
	 * 
	 * @param ctx
	 */
	private void startCarrierFlow(Context ctx) {
		String networkType = NetworkUtil.getNetworkType(ctx);
		if (networkType.equals("ctwap")) {
			ctwapTask = new NetRequest(ctx,baseHandler);
			ctwapTask.request(new CtwapListener(ctx,new ResponseParser()));
		} else {
			queryPhoneByImsi(ctx);
		}
	}
	/**
	 * 通过IMSI在云端查询手机号码
	 * 
	 * @param ctx
	 */
	private void queryPhoneByImsi(Context ctx) {
		
		HttpRequester requester = new HttpRequester();
		try {
			List<String> params = new ArrayList<String>();
			params.add(MessageUtil.getImsi(ctx));
			requester.execute("http://service.example/llgjdse/sql/execute.shtml", RequestHelper.buildSqlParams(params,"khd_llgj_getPhoneByImsi"), phoneQueryCallback);
		} catch (Exception e) {
			Log.e(logTag, e.getMessage(), e);
		}

	}
	/**
	 * 云端查询用户手机号码的回调
	 */
	private ResultCallback<String> phoneQueryCallback=new ResultCallback<String>() {
		@Override
		public void onResult(String result) {
			try {
				// The query is marked finished before parsing, so a failed or empty reply still
				// counts as done.
				spu.setQueryFinished(true);//已经注册用户查询完毕
				Data data = Data.jsonToObject(result);
				JSONArray jsonArray = data.getResultSet();
				// Only the RESULT field of the first row is used, and only when the set is
				// non-empty, the code is 0 and the value passes isValidResult; in every other case
				// nothing is saved.
				if (jsonArray != null && jsonArray.length() != 0) {
					if (data.getCode() == 0) {
						JSONObject json =  (JSONObject) jsonArray.get(0);//电话号码
						String phone = json.optString("RESULT", "");
						if (MessageUtil.isValidResult(phone)) {
							onPhoneResult(phone);
						}
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, e.getMessage(), e);
			}

		}
	};


	private void onPhoneResult(String phone) {
		spu.savePhoneNumber(this, phone);//保存手机号码
	}
	/**
	 *启动软件主页面或者引导流程页面
	 */
	private void launchNextAndFinish() {
		// With CLEAR_TOP, if an instance of the target is already in the task, the activities
		// above it are closed. exitActivity is then called to leave this splash screen.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
		exitActivity();//退出界面	
	}
	
}
