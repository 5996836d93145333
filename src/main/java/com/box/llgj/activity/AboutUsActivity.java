/*
 * Shows the about screen. After the base setup it sets its layout, wires the back button, and
 * writes the installed package's versionName after a fixed label into txt_version. If the package
 * lookup fails, the stack trace is printed and the text view keeps the text from its layout.
 * updateUI is empty because this screen makes no service requests.
 */
package com.box.llgj.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.listener.BackClickListener;

public class AboutUsActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_u);
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
		TextView  textView  =(TextView)findViewById(R.id.txt_version);
		PackageManager packageManager =getPackageManager();
		try {
			PackageInfo packageInfo =packageManager.getPackageInfo(getPackageName(), 0);
			textView.setText("天翼流量管家   for  Android  "+packageInfo.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void updateUI(String content, int id, boolean isException) {
		
	}
}
