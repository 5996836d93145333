/*
 * Works only as a relay: on creation it starts StartActivity and finishes itself at once, showing
 * nothing of its own.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.os.Bundle;

public class JumpByBrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(JumpByBrowserActivity.this, StartActivity.class);
		startActivity(i);
		recycleAndFinish();

	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {

	}
}
