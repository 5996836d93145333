/*
 * Confirms unsubscribing from a month or night data package taken from the list in the "packages"
 * extra. initViews picks the first package of discount type 2 or 5. If one exists, its size, label
 * and price are shown, and confirm sends ActionFactory.quitPackage with its coding; otherwise
 * confirm and details are hidden behind a warning. updateUI shows a success message and finishes
 * once the reply's operation id matches that request.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.activity.action.ActionFactory;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.entity.MyFlowPackage;
import com.box.llgj.flow.FlowFormatter;
import com.box.llgj.request.RequestTask;
import com.box.llgj.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量包退订
 *
 */
public class PackageQuitActivity extends BaseActivity {

	/**
	 * First type 2 or 5 package in packageList, or null; showFlowInfo and submitQuit need it
	 * non-null, which initViews ensures by running the one and wiring confirm only then.
	 */
	private MyFlowPackage selectedPackage;
	private RequestTask quitRequest;
	private List<MyFlowPackage> packageList;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pkg_btn_sure:
				submitQuit();
				break;
			case R.id.pkg_btn_cancle:
				exitActivity();
				break;
			// 返回
			case R.id.btn_back:
				exitActivity();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_package_quit);
		// The cast needs the extra to be an ArrayList; PackageInfoActivty sends its current
		// packageList.
		packageList=(ArrayList<MyFlowPackage>) this.getIntent().getSerializableExtra("packages");
		initViews();
	}

	/**
	 * 显示用户的流量包信息
	 */
	private void showFlowInfo() {
		String[] flowParts ;
		// A package with a non-zero 3G size is formatted with the 3G flow type setting; otherwise
		// the net (WiFi) size is formatted with the net setting.
		if (selectedPackage.getFlow3gSize()!=0) {
			flowParts = FlowFormatter.format(
					spu.get3gFlowType(),
					Float.valueOf((float) selectedPackage.getFlow3gSize()), 0,false,4);
		}else {
			flowParts = FlowFormatter.format(
					spu.getNetFlowType(),
					Float.valueOf((float) selectedPackage.getFlowWifiSize()), 0,false,4);
				}
		TextView value = (TextView) findViewById(R.id.pkg_quit_Value);
		value.setText(flowParts[0]);
		TextView valueParameters=(TextView) findViewById(R.id.pkg_quit_value_parameters);
		// Only types 2 and 5 are ever selected, so the else branch labels type 5.
		if (selectedPackage.getDiscountType() == 2) {
			valueParameters.setText(new StringBuilder(String.valueOf(flowParts[1])).append("包月包").toString());
		} else {
			valueParameters.setText(new StringBuilder(String.valueOf(flowParts[1])).append("夜间包").toString());
		}
		TextView priceText = (TextView) findViewById(R.id.pkg_quit_zf);
		priceText.setText(selectedPackage.getDiscountPrice());
	}

	private void initViews() {
		selectedPackage = findMonthPackage();
		Button btnSure = (Button) findViewById(R.id.pkg_btn_sure);
		Button btnCancel = (Button) findViewById(R.id.pkg_btn_cancle);
		btnCancel.setOnClickListener(clickListener);
		if (selectedPackage != null) {
			showFlowInfo();
			btnSure.setOnClickListener(clickListener);
		} else {
			btnSure.setVisibility(View.GONE);
			LinearLayout sub = (LinearLayout) findViewById(R.id.pkg_quit_detail);
			sub.setVisibility(View.GONE);
			TextView warning = (TextView) findViewById(R.id.pkg_miaoshu);
			warning.setText("很抱歉，您尚未订购包月流量包，不能退订");
		}
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		TextView phone=(TextView) findViewById(R.id.Flow_user_phone);
		// The Flow_user_phone text is filled with the application's channel value.
		phone.setText(PublicApplication.getPublicApplication(PackageQuitActivity.this).getChannel());
		
	}
	/**
	 * Returns the first match in list order, so with several month or night packages only the
	 * first can be unsubscribed here.
	 */
	private MyFlowPackage findMonthPackage(){
		for(MyFlowPackage p:packageList){
			if(p.getDiscountType()==2||p.getDiscountType()==5){
				return p;
			}
		}
		return null;
	}
	/**
	 * 提交退订请求
	 */
	private void submitQuit() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.dialog_submit_feedback));
		progressDialog.show();
		quitRequest = ActionFactory.quitPackage(this,
				selectedPackage.getDiscountCoding(), baseHandler);
	}

	/**
	 * An exception here is only printed, with no message shown, and finally calls
	 * cancelProgressDialog on every path.
	 */
	@Override
	protected void updateUI(String jsonString, int operationId,
			boolean isFailure) {
		try {
			
			if (isFailure) {
				MessageUtil.showMessage(PackageQuitActivity.this,jsonString);
			} else {
				if (quitRequest != null
						&& quitRequest.getOperationId() == operationId) {
					MessageUtil.showMessage(PackageQuitActivity.this,"退订受理成功");
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cancelProgressDialog();
		}
	}
}
