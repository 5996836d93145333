/*
 * Displays the service agreement text in a self-scrolling view, tints the title bar by time of
 * day, logs an analytics event on open, and closes through the back button.
 */
package com.box.llgj.android.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Title Bar.
	 */
	@ViewInject(id = R.id.Title_Bar)
	private RelativeLayout rlTitle;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_agreement);
		ViewUtils.inject(this);
		Date date = new Date();
		// Hours 6 through 17 give the daytime color; 18:00 onward and before 6:00 give the night
		// color.
		if (date.getHours() >= 6 && date.getHours() < 18){
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		} else {
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
		}
		MobclickAgent.onEvent(mContext, "v3_fwxy_jm");
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		TextView agreement = (TextView)findViewById(R.id.agreement);
		// Lets the TextView scroll its own long text without an enclosing ScrollView.
		agreement.setMovementMethod(ScrollingMovementMethod.getInstance());
		ImageView imageView = (ImageView) findViewById(R.id.btn_back);
		imageView.setOnClickListener(this);
		BitmapUtil.setImageAndSize(imageView, imageView.getLayoutParams(), R.drawable.app_fh, 119, 84);
	}

	/**
	 * No requests are issued from this screen, so there is nothing to update.
	 */
	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			recycleAndFinish();
			break;

		default:
			break;
		}
	}
}
