/*
 * Shows one usage tip taken from the Parcelable "content" extra. Its title goes in the header, and
 * its HTML body is loaded into a web view that is built in code and added to a container. Leaving
 * the screen blanks and clears that web view and removes it from the container before finishing.
 */
package com.box.llgj.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.canvas.view.FastWebView;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.entity.Content;
import com.box.llgj.entity.ContentParcelable;

/**
 * 使用技巧详细页面
 */

public class TipDetailActivity extends BaseActivity  {

	/**详细内容*/
	private Content content;
	private WebView webView;
	private LinearLayout webContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flowtip_detial);
		// The extra must be present: with no "content" extra, cp is null and getInfo throws.
		ContentParcelable cp = getIntent().getParcelableExtra("content");
		content = cp.getInfo();
		initViews();
	}
	/**
	 * 初始化各个组件
	 */
	private void initViews() {
		findViewById(R.id.btn_back)
		.setOnClickListener(new BackClickListener(this));
		TextView titleView = (TextView) findViewById(R.id.text_title);
		webContainer = (LinearLayout) findViewById(R.id.webView_ll);
		webView = new FastWebView(this);
		webContainer.addView(webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		titleView.setText(content.getTitle());
		// The content is wrapped in a body tag and loaded as UTF-8 HTML with no base URL.
		String info = "<body>"+content.getContent()+"</body>";
		webView.loadDataWithBaseURL(null, info, "text/html", "utf-8",null);
	}
	@Override
	protected void updateUI(String result, int what,  boolean isException) {
	}

	
	
	@Override
	public void exitActivity() {
		// The null check makes a second call harmless, since webView is set to null after the
		// first clean-up.
		if(webView != null){
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView = null;
			webContainer.removeAllViews();
		}
		finish();
	}
}
