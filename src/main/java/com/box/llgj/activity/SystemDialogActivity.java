/*
 * Shows a dialog-style warning whose text comes from the "info" extra and whose buttons depend on
 * the "isGprs" extra: two choices normally, three when it is true. The window is sized to 90% of
 * the screen width. Every button turns the warning flag off in the stored preferences, may open
 * another screen, and then leaves this one.
 */
package com.box.llgj.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapUtil;
import com.box.llgj.R;

public class SystemDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waring);
		int screenWidth = BitmapUtil.screenWidth;
		// BitmapUtil.screenWidth may still be 0, so the width is then read from the display
		// metrics, e.g. a 1080 px wide screen gives a 972 px window.
		if(screenWidth==0){
			DisplayMetrics metrics = new DisplayMetrics();
			metrics =  this.getApplicationContext().getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
		}
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();  
		layoutParams.width = (int) (screenWidth*0.9);
		getWindow().setAttributes(layoutParams);   
		Intent intent  = getIntent();
		boolean isGprsClosed = intent.getBooleanExtra("isGprs", false);
		String info = intent.getStringExtra("info");
		TextView infoText = (TextView) findViewById(R.id.dialog_waring_text);
		infoText.setText(info);
		
		Button btnOne = (Button) findViewById(R.id.btn_one);
		Button btnTwo = (Button) findViewById(R.id.btn_two);
		Button btnThree = (Button) findViewById(R.id.btn_three);
		btnOne.setOnClickListener(buttonClickListener);
		btnTwo.setOnClickListener(buttonClickListener);
		btnThree.setOnClickListener(buttonClickListener);
		String[] titles = null;
		if(isGprsClosed){
			titles = new String[]{"继续使用","设置网络","流量加油"};
			btnOne.setTextSize(14);
			btnTwo.setTextSize(14);
			btnThree.setTextSize(14);
		}else{
			titles = new String[]{"继续使用","设置网络"};
		}
		// Each title fills and shows the button at its index, so a two-title array leaves the
		// third button as the layout defines it.
		for(int i = 0 ;i<titles.length;i++){
			if(i == 0){
				btnOne.setText(titles[i]);
				btnOne.setVisibility(View.VISIBLE);
			}else if(i ==1){
				btnTwo.setText(titles[i]);
				btnTwo.setVisibility(View.VISIBLE);
			}else if(i == 2){
				btnThree.setText(titles[i]);
				btnThree.setVisibility(View.VISIBLE);
			}
		}
	}
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_one:
				// Each choice clears the warning flag before acting.
				spu.setWarningEnabled(false);
				break;
			case R.id.btn_two:// 设置网络
				spu.setWarningEnabled(false);
				Intent intent = null;
				// Above API level 13 the general settings screen opens; earlier versions get the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 13) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.btn_three:
				//启动流量加油
				spu.setWarningEnabled(false);
				Intent refuelintent = new Intent();
				refuelintent.setClass(getBaseContext(), PackageRefuelActivity.class);  	 				
				refuelintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(refuelintent);
				break;
			default:
				break;
			}
			// Reached for every click, including unknown ids, so the dialog always leaves after a
			// choice.
			exitActivity();
		}
	};

	@Override
	protected void updateUI(String result, int what,  boolean isException) {
		
	}
}
