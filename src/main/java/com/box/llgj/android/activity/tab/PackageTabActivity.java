/*
 * Deprecated tab activity whose UI update callback ignores every action, result code and version
 * flag.
 */
package com.box.llgj.android.activity.tab;

import com.box.llgj.android.activity.BaseActivity;

@Deprecated
public class PackageTabActivity extends BaseActivity {

	@Override
	protected void updateUI(String action, int resultCode, boolean newVersion) {
		
	}

}
