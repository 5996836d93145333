/*
 * Shows today's per-app mobile data use as a ranked list and a five-slice pie chart. The channel
 * from resolveChannel(spu) picks the path in onCreate. For "gprs", onCreate shows a progress
 * dialog and sends a NetRequest; the reply comes back through baseHandler to updateUI. For any
 * other channel, onCreate reads today's rows from AppTrafficDao at once. On both paths the rows
 * are re-read from the DAO rather than parsed from the reply, then either fill the list and chart
 * or open the empty dialog.
 */
package com.box.llgj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.view.ui.BaseActivity;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.adapter.TrafficListAdapter;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.canvas.view.PieChartView;
import com.box.llgj.common.DialogUtil;
import com.box.llgj.db.dao.AppTrafficDao;
import com.box.llgj.entity.AppTraffic;
import com.box.llgj.handler.TrafficResponseHandler;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.parser.ResponseParser;
import com.box.llgj.request.NetRequest;
import com.box.llgj.util.DateParser;
import com.box.llgj.util.MessageUtil;

import java.util.Date;
import java.util.List;

/**
 * 应用流量排行
 * 
 */
public class AppTrafficActivity extends BaseActivity {
	/**
	 * Set only on the "gprs" path, so updateUI ignores every reply while this stays null.
	 */
	private NetRequest netRequest;
	private AppTrafficDao trafficDao;
	/**
	 * Kept so buttonClickListener can dismiss the dialog that showEmptyDialog opened.
	 */
	private Dialog emptyDialog;
	private final String TAG = "AppTrafficActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects window features requested after content is set, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_apptraffic);
		((Button) findViewById(R.id.showListTxt)).setText("2G/3G");
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener(this));
		trafficDao = AppTrafficDao.getInstance(this);
		String channel = PublicApplication.getPublicApplication(
				getApplicationContext()).resolveChannel(spu);
		if (channel.equals("gprs")) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_load_prompt));
			progressDialog.show();
			netRequest = new NetRequest(this, baseHandler);
			netRequest.request(new TrafficResponseHandler(this,
					new ResponseParser(), false, 1));
		} else {
			// Today's local date as a compact year-month-day key, the same format updateUI uses
			// for its lookup.
			String date = DateParser.format(new Date(), "yyyyMMdd");
			List<AppTraffic> list = trafficDao.listDailyTraffic(date);
			// A null list and an empty list both end in the empty dialog.
			if (list != null && list.size() > 0) {
				showTrafficList(list);
				showPieChart(list);
			} else {
				showEmptyDialog();
			}
		}
	}

	/**
	 * 显示流量排行
	 * 
	 * @param list
	 */
	private void showTrafficList(List<AppTraffic> list) {
		ListView listView = (ListView) findViewById(R.id.list_app);
		TrafficListAdapter adapter = new TrafficListAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 显示图表
	 * 
	 * @param list
	 */
	private void showPieChart(List<AppTraffic> list) {
		RelativeLayout layoutImage = (RelativeLayout) findViewById(R.id.layout_image);

		// Each chart has five slices. Index i in colorStart, colorEnd, colorOutter, angles and name
		// all describe the same slice, so these arrays must stay the same length.
		int[] colorStart = { Color.parseColor("#005E85"),
				Color.parseColor("#FFBB15"), Color.parseColor("#9A0D11"),
				Color.parseColor("#046F02"), Color.parseColor("#512166") };

		int[][] colorEnd = {
				{ Color.parseColor("#36C0FC"), Color.parseColor("#29ABE2") },
				{ Color.parseColor("#FFF215"), Color.parseColor("#FED414") },
				{ Color.parseColor("#FC1015"), Color.parseColor("#D71D23") },
				{ Color.parseColor("#0EC808"), Color.parseColor("#03A400") },
				{ Color.parseColor("#AB53D6"), Color.parseColor("#9050AE") } };

		int[] colorOutter = { Color.parseColor("#36C0FC"),
				Color.parseColor("#FFF215"), Color.parseColor("#FC1015"),
				Color.parseColor("#0EC808"), Color.parseColor("#AB53D6") };

		// 角度数组
		long[] angles = new long[5];
		String[] name = new String[5];

		// Summed as a float so each share below divides in floating point. For example, an app
		// with 300 out of a total of 1200 gets round(300 * 360 / 1200) = 90 degrees.
		float total = 0;
		for (AppTraffic traffic : list) {
			total += traffic.getGprs();
		}
		int size = list.size();
		// Only the first five entries, in the order the DAO returned them, get slices.
		for (int i = 0; i < 5; i++) {
			if (size > i) {
				AppTraffic appTraffic = list.get(i);
				angles[i] = Math
						.round(appTraffic.getGprs() * 360 / total);
				name[i] = appTraffic.getAppLabel();
			}
		}
		// With more than five apps, the fifth slice becomes the degrees left after the first four
		// and is relabelled "others". This makes the slices sum to 360 and absorbs rounding. For
		// example, 120, 90, 60 and 30 leave 60.
		if (size > 5) {
			angles[4] = 360 - angles[0] - angles[1] - angles[2] - angles[3];
			name[4] = "其他";
		}

		PieChartView pieChartView = new PieChartView(this, colorOutter,
				colorEnd, colorStart, angles, name, 25, 25, 35, true);
		layoutImage.addView(pieChartView);
	}

	@Override
	protected void updateUI(String json, int requestId, boolean netError) {
		try {
			if (netError) {
				MessageUtil.showMessage(this, json);
			} else {
				// Replies that carry another request's id are ignored.
				if (netRequest != null
						&& netRequest.getRequestId() == requestId) {
					String date = DateParser.format(new Date(), "yyyyMMdd");
					List<AppTraffic> list = trafficDao.listDailyTraffic(date);
					if (list != null && list.size() > 0) {
						showTrafficList(list);
						showPieChart(list);
					} else {
						showEmptyDialog();
					}
				}
			}
		} catch (Exception e) {
			Logger.log(TAG, e.getMessage(), e);
		} finally {
			// Runs on every outcome, including exceptions caught and logged above.
			cancelProgressDialog();
		}
	}

	/**
	 * 显示无数据提示框
	 */
	private void showEmptyDialog() {
		String message = "流量排行暂无数据";
		emptyDialog = DialogUtil.showDialog(this, null, message,
				new String[] { "确定" }, buttonClickListener);
	}

	/**
	 * Only btn_one also closes the screen; btn_two and btn_three just dismiss the dialog.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_one:
				emptyDialog.dismiss();
				exitActivity();
				break;
			case R.id.btn_two:
				emptyDialog.dismiss();
				break;
			case R.id.btn_three:
				emptyDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
