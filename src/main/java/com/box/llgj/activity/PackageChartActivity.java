/*
 * Draws two pie charts of data use. One covers the mobile-data packages passed in through the
 * "packages" intent extra, grouped by discount type; the other compares WiFi used against WiFi
 * remaining. onCreate reads the extra before initViews labels both chart headers and builds each
 * chart, turning amounts into degrees of a 360-degree circle for PieChartView2. The detail button
 * and the first back-key press both open PackageInfoActivty and then call exitActivity.
 */
package com.box.llgj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.canvas.view.PieChartView2;
import com.box.llgj.common.TrafficStats;
import com.box.llgj.entity.MyFlowPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐图表
 * 
 */
public class PackageChartActivity extends BaseActivity 
{
	private LinearLayout gprsLayout;
	private LinearLayout wifiLayout;
	/**
	 * Read from the intent and iterated by buildGprsChart, so the extra has to be present when the
	 * activity starts.
	 */
	private List<MyFlowPackage> packages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chart);
		Intent in=getIntent();
		// The result is cast to ArrayList, so the sender must put an ArrayList of MyFlowPackage as
		// the Serializable extra.
		packages = (ArrayList<MyFlowPackage>) in.getSerializableExtra("packages");
		initViews();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.btn_back);
		Button detailBtn = (Button) findViewById(R.id.btn_Detail);
		gprsLayout = (LinearLayout) findViewById(R.id.INCLUDE_GPRS);
		wifiLayout = (LinearLayout) findViewById(R.id.INCLUDE_WIFI);
		((Button) gprsLayout.findViewById(R.id.showListTxt)).setText("2G/3G");
		((Button) wifiLayout.findViewById(R.id.showListTxt)).setText("WIFI");
		backBtn.setOnClickListener(clickListener);
		detailBtn.setOnClickListener(clickListener);
		// Each builder adds a new chart view to its container, so running these again would stack
		// a second chart.
		buildGprsChart();
		buildWifiChart();
	}


	View.OnClickListener clickListener  = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:

				exitActivity();
				break;
			// Opens the detail screen and closes this one, the same as the back key does.
			case R.id.btn_Detail:
				Intent intent = new Intent(PackageChartActivity.this,
						PackageInfoActivty.class);
				startActivity(intent);
				exitActivity();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void updateUI(String result, int requestCode, boolean isException) {
		
	}

	private void buildWifiChart() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.Chart_wifi);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Colors are matched to slices by index: 0 is used and 1 is remaining.
		int colors[] = { Color.parseColor("#73D517"), Color.parseColor("#00C7F5") };
		int gradientColors[][] = {
				{ Color.parseColor("#73D517"), Color.parseColor("#63C00D") },
				{ Color.parseColor("#00C7F5"), Color.parseColor("#2AA0E3") } };

		float wifiDegree[] = new float[2];
		String nameArray[] = { "wifi已用", "wifi剩余" };

		float wifiTotal = spu.getWifiTotalFlow();
		// Used and remaining WiFi are both queried for the same network name and the current
		// period.
		float wifiUse = TrafficStats.getUsedWifiFlow(spu, "ChinaNet", spu.getCurrentPeriod());
		float wifiRemain = TrafficStats.getRemainingWifiFlow(spu, "ChinaNet", spu.getCurrentPeriod());
		// Each slice is rounded to whole degrees. For example, total 1000, used 250 and remaining
		// 750 give 90 and 270. A zero total leaves both slices at 0 and avoids dividing by zero.
		float wifiUserPrer = wifiTotal == 0 ? 0f : (float) Math.round(wifiUse * 360 / wifiTotal);
		float wifiRemainPrer = wifiTotal == 0 ? 0f : (float) Math.round(wifiRemain * 360 / wifiTotal);
		wifiDegree = new float[] { wifiUserPrer, wifiRemainPrer };

		PieChartView2 pieChartView2 = new PieChartView2(this, colors, gradientColors, wifiDegree,
				nameArray);
		layout.addView(pieChartView2, params);

	}

	private void buildGprsChart() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.Chart_gprs);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int colors[] = { Color.parseColor("#FEC800"),
				Color.parseColor("#73D517"), Color.parseColor("#00C7F5"),
				Color.parseColor("#00D2D2"), Color.parseColor("#959EBC"),Color.parseColor("#ffa133d4") };
		int gradientColors[][] = {
				{ Color.parseColor("#FEC800"), Color.parseColor("#FF8200") },
				{ Color.parseColor("#73D517"), Color.parseColor("#63C00D") },
				{ Color.parseColor("#00C7F5"), Color.parseColor("#2AA0E3") },
				{ Color.parseColor("#00D2D2"), Color.parseColor("#00AAA2") },
				{ Color.parseColor("#959EBC"), Color.parseColor("#54507B") }, };

		// Five slices, indexed 0 to 4 in the order of nameArray. The loop below fills one running
		// total per discount type.
		float gprsDegree[] = new float[5];
		String nameArray[] = { "包月流量包", "一次性流量包", "免费流量包", "套餐流量包",
				"夜间流量包" };

		float totalAvgFlow = 0f;
		float totalFixedFlow = 0f;
		float totalFreeFlow = 0f;
		float totalSuitFlow = 0f;
		float totalNightFlow = 0f;
		// Each package adds its flow and time sizes to the total for its discount type: 1 fixed, 2
		// avg, 3 free, 4 suit, 5 night, and other types are ignored. Types 1 to 4 are rounded per
		// package, while type 5 is added unrounded. For example, sizes 12.4 and 0.3 of type 2 add
		// 13 to totalAvgFlow.
		for (MyFlowPackage flowPackage : packages) {
			if (flowPackage.getDiscountType() == 1)
				totalFixedFlow += Math.round(flowPackage.getFlow3gSize() + flowPackage.getTime3gSize());
			else if (flowPackage.getDiscountType() == 2) {
				totalAvgFlow += Math.round(flowPackage.getFlow3gSize()+ flowPackage.getTime3gSize());
			} else if (flowPackage.getDiscountType() == 3) {
				totalFreeFlow += Math.round(flowPackage.getFlow3gSize()+ flowPackage.getTime3gSize());
			} else if (flowPackage.getDiscountType() == 4) {
				totalSuitFlow += Math.round(flowPackage.getFlow3gSize()+ flowPackage.getTime3gSize());
			} else if (flowPackage.getDiscountType() == 5) {
				totalNightFlow += flowPackage.getFlow3gSize() + flowPackage.getTime3gSize();
			}


		}
		// The degrees are unrounded shares of 360. For example, avg 300 and fixed 100 with the
		// rest at 0 give a total of 400, so slice 0 is 270 and slice 1 is 90.
		float total = totalAvgFlow + totalFixedFlow + totalFreeFlow + totalSuitFlow + totalNightFlow;
		// A zero total, as with an empty list, keeps the default zeros and avoids dividing by
		// zero.
		if (total!=0) {
			// Slice 0 holds discount type 2 and slice 1 holds type 1, so the slices follow
			// nameArray's order and not the type numbers.
			gprsDegree[0] = totalAvgFlow * 360 / total;
			gprsDegree[1] = totalFixedFlow * 360 / total;
			gprsDegree[2] = totalFreeFlow * 360 / total;
			gprsDegree[3] = totalSuitFlow * 360 / total;
			gprsDegree[4] = totalNightFlow * 360 / total;
		}
		PieChartView2 pieChartView2 = new PieChartView2(this, colors, gradientColors, gprsDegree,
				nameArray);
		layout.addView(pieChartView2, params);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, not auto-repeats, opens PackageInfoActivty and
		// closes this screen. Every key returns false, so no event is reported as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){    
			Intent intent =new Intent(PackageChartActivity.this,PackageInfoActivty.class);

			startActivity(intent);
			PackageChartActivity.this.exitActivity();

		}
		return false;
	}

}
