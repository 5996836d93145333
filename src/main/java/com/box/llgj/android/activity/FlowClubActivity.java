/*
 * Shows a web page inside a WebView with a bottom toolbar for back, forward, home and refresh, and
 * swaps to a tap-to-retry notice when loading fails or stalls. onCreate picks the title color from
 * the hour, marks a notice read by the incoming url, decodes the toolbar icons and then builds the
 * views. The WebViewClient drives the toolbar: a page start disables the buttons and arms a
 * 15-second timer, while a finish re-enables them from the history and stops the timer. Both the
 * timer and load errors send a message to the shared handler, which hides the WebView and shows
 * the notice; tapping the notice reloads the page built from the url and the stored verification
 * code.
 */
package com.box.llgj.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.helper.ApiRequests;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.MarginsInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FlowClubActivity extends BaseActivity implements OnClickListener {

	@ViewInject(id = R.id.title)
	private RelativeLayout rlTitle;
	/** 展示页面的WEBVIEW */
	private WebView webView;
	private AppPreferences spuManager;
	/**
	 * Page address from the launching intent's "url" extra; when it is null or empty no notice is
	 * marked read, but it is still passed to buildActivityUrl.
	 */
	private String url;

	private LinearLayout noLoadLayout;

	/** 网页主页按钮，背景资源 R.drawable.toolbar_icon01 */
	@ViewInject(width = 49, height = 49, id = R.id.web_goHome)
	@MarginsInject(left = 20, right = 20)
	private ImageView goHome;
	/** 网页返回按钮，可点击+不可点击资源 R.drawable.toolbar_icon05 R.drawable.toolbar_icon06 */
	private ImageView goBack;
	/** 网页前进按钮，可点击+不可点击资源 R.drawable.toolbar_icon04 R.drawable.toolbar_icon03 */
	private ImageView goNext;;
	/** 网页刷新按钮，背景资源 R.drawable.toolbar_icon02 */
	@ViewInject(width = 49, height = 49, id = R.id.web_refresh)
	@MarginsInject(left = 20, right = 20)
	private ImageView goRefresh;

	/**
	 * Decoded once in initBitmap and swapped onto the toolbar by setCanGoBackOrForwardState; the
	 * Right pair goes on the back button and the Forward pair on the next button.
	 */
	Bitmap bitmapForward;
	Bitmap bitmapForwardUnEnable;
	Bitmap bitmapRight;
	Bitmap bitmapRightUnEnable;

	private TextView noLoad;
	
	/**
	 * Timeout timer for the current load, shared by the page callbacks and the task it runs; it is
	 * replaced on every page start and cancelled on finish or error.
	 */
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_club);
		MobclickAgent.onEvent( mContext, "v3_llph_jm" );
		ViewUtils.inject(this);
		spuManager = AppPreferences.getInstance(FlowClubActivity.this);

		/* 可根据不同时段 切换不同的背景颜色 */
		Date date = new Date();
		// Hours 6 through 17 get the day color; at 18:00, or at 05:59, the dark color is used.
		if(date.getHours() >= 6 && date.getHours() < 18)
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		else
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
		
		url = getIntent().getStringExtra("url");
		getIntent().getIntExtra("id", 0);
		if (!TextUtils.isEmpty(url)) {
			NoticeDao.getInstance(this).markReadByUrl(url);
		}
		
		LogUtils.i("活动模块："+url);

		// Bitmaps must exist before initView starts loading, because the page callbacks put them
		// on the toolbar buttons.
		initBitmap();
		initView();
	}
	/** 初始化底部导航栏图片 */
	private void initBitmap(){
		bitmapRight = BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon05);
		bitmapRightUnEnable = BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon06);
		bitmapForward = BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon04);
		bitmapForwardUnEnable = BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon03);
	}
	/**
	 * 页面初始化
	 */
	private void initView() {
		noLoadLayout = (LinearLayout) findViewById(R.id.NoDta_layout);

		final ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(this);
		BitmapUtil.setLayoutSize(ivBack, ivBack.getLayoutParams(), 119, 84);

		noLoad = (TextView) findViewById(R.id.timeOut);		
		
		noLoad.setOnClickListener(this);
		
		goBack = (ImageView) findViewById(R.id.web_goback);
		goNext = (ImageView) findViewById(R.id.web_gonext);
		// goRefresh and goHome were filled in by ViewUtils.inject in onCreate, so initView must
		// run after that call.
		goRefresh.setBackgroundResource(R.drawable.toolbar_icon02);
		goHome.setBackgroundResource(R.drawable.toolbar_icon01);

		
		goBack.setOnClickListener(this);
		goNext.setOnClickListener(this);
		goRefresh.setOnClickListener(this);
		goHome.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.doingArea);
		final TextView tvTitle = (TextView) findViewById(R.id.wv_title);
		final ProgressBar wvpb = (ProgressBar) findViewById(R.id.wv_pb);

		WebSettings webSettings = webView.getSettings();
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		// The same address is built for the first load, the retry tap and the home button, so a
		// change to how the page is addressed must be made in all three.
		String building = ApiRequests.buildActivityUrl(FlowClubActivity.this, spuManager.getOrderVerificationCode(),url);
		webView.loadUrl(building);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				wvpb.setProgress(newProgress);
				// At 100 the bar hides; a later lower value, such as on the next link load, shows
				// it again.
				if (newProgress == 100)
					wvpb.setVisibility(View.GONE);
				else {
					if (wvpb.getVisibility() == View.GONE)
						wvpb.setVisibility(View.VISIBLE);
				}
				wvpb.postInvalidate();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView, and true is returned because the load was
				// already started here.
				view.loadUrl(url);
				return true;
			}

			private static final long timeOut = 15 * 1000;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// All toolbar buttons stay disabled until onPageFinished turns them back on, so
				// none can act mid-load.
				goBack.setEnabled(false);
				goNext.setEnabled(false);
				goRefresh.setEnabled(false);
				// A previous page's timer is cancelled first, so only the newest load can raise a
				// timeout.
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				goHome.setEnabled(false);

				timer = new Timer();
				final TimerTask task = new TimerTask() {

					@Override
					public void run() {
						// WebView answers only on the UI thread: the progress is checked there
						timer.cancel();
						timer.purge();
						webView.post(new Runnable() {
							@Override
							public void run() {
								// A load that reached 100 by then is left alone; anything lower
								// shows the retry notice.
								if (webView.getProgress() < 100) {
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							}
						});
					}
				};
				// Fires first after 15 000 ms; the 1 ms period brings no repeats because run()
				// cancels the timer on its first firing.
				timer.schedule(task, timeOut, 1);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String CookieStr = CookieManager.getInstance().getCookie(url);
				// 只记录是否有 cookie，不输出其内容
				Log.i("cookies-->", CookieStr != null ? "set" : "none");
				super.onPageFinished(view, url);
				// Back and forward follow the history, while refresh and home simply turn back on.
				setCanGoBackOrForwardState();
				goRefresh.setEnabled(true);
				goHome.setEnabled(true);
				// Stops the pending timeout, so a page that finished in time never shows the
				// notice.
				timer.cancel();
				timer.purge();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The toast text is chosen by the error code; the same message a timeout sends
				// then switches to the retry notice at once, without waiting 15 seconds.
				Toast.makeText(mContext, ApiRequests.getErrorMessageByCode(errorCode), Toast.LENGTH_SHORT).show();

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				timer.cancel();
				timer.purge();
			}

		});

		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Only the key-down of the back key is consumed; its key-up and all other keys
				// pass through to the WebView.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else
							recycleAndFinish();
						consumed = true;
					}
				}
				return consumed;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				LogUtils.i("url=" + url);
				LogUtils.i("userAgent=" + userAgent);
				LogUtils.i("contentDisposition=" + contentDisposition);
				LogUtils.i("mimetype=" + mimetype);
				LogUtils.i("contentLength=" + contentLength);

				// 调用系统自带浏览器实现下载
				Uri uri = Uri.parse(url);
				// The page never downloads anything itself; the URL goes out to whichever app
				// handles viewing it.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/* 顶部栏返回键 */
		case R.id.btn_back:
			recycleAndFinish();
			break;
		/* 超时提示，点击重新加载 */
		case R.id.timeOut:
			// Hides the notice, shows the WebView again and starts a fresh load, which arms a new
			// timeout through onPageStarted.
			noLoadLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(ApiRequests.buildActivityUrl(FlowClubActivity.this, spuManager.getOrderVerificationCode(),url));
			break;

		/* 网页返回 */
		case R.id.web_goback:
			if (webView.canGoBack())
				webView.goBack();
			// Runs right after the navigation is requested; onPageFinished sets the state again
			// once that page loads.
			setCanGoBackOrForwardState();
			break;

		/* 网页前进 */
		case R.id.web_gonext:
			if (webView.canGoForward())
				webView.goForward();
			setCanGoBackOrForwardState();
			break;

		/* 网页主页 */
		case R.id.web_goHome:
			String building = ApiRequests.buildActivityUrl(FlowClubActivity.this, spuManager.getOrderVerificationCode(),url);
			webView.loadUrl(building);
			break;

		/* 网页刷新 */
		case R.id.web_refresh:
			// The reload goes through onPageStarted, so buttons and the timeout reset as for any
			// load.
			webView.reload();
			break;
		}
	}

	/* 根据当前页浏览历史设置底部栏 点击图片 */
	private void setCanGoBackOrForwardState() {
		boolean canGoBack = webView.canGoBack();
		boolean canGoForward = webView.canGoForward();
		// Each of the four history cases sets both the enabled flag and the matching icon, so the
		// image always agrees with whether a tap does anything.
		if (canGoBack && canGoForward) {
			goBack.setEnabled(true);
			goNext.setEnabled(true);
			goBack.setImageBitmap(bitmapRight);
			goNext.setImageBitmap(bitmapForward);
		} else if (!canGoBack && canGoForward) {
			goBack.setEnabled(false);
			goNext.setEnabled(true);
			goBack.setImageBitmap(bitmapRightUnEnable);
			goNext.setImageBitmap(bitmapForward);
		} else if (canGoBack && !canGoForward) {
			goBack.setEnabled(true);
			goNext.setEnabled(false);
			goBack.setImageBitmap(bitmapRight);
			goNext.setImageBitmap(bitmapForwardUnEnable);
		} else {
			goBack.setEnabled(false);
			goNext.setEnabled(false);
			goBack.setImageBitmap(bitmapRightUnEnable);
			goNext.setImageBitmap(bitmapForwardUnEnable);

		}
	}

	/**
	 * 超时handle
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SpannableString string = new SpannableString("喝杯咖啡，稍后刷新重试 ！");
			// The text is 13 characters, so with length()-1 = 12 as the exclusive end the color
			// covers indices 7 to 11 and the underline 6 to 11, leaving the final mark plain.
			string.setSpan(new ForegroundColorSpan(Color.parseColor("#44b5df")), 7, "喝杯咖啡，稍后刷新重试 ！".length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(new UnderlineSpan(), 6, "喝杯咖啡，稍后刷新重试 ！".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			noLoad.setText(string);
			final Drawable drawable = BitmapUtil.getDrawable(mContext, R.drawable.wflj, false);
			noLoad.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			noLoad.setCompoundDrawablePadding(BitmapUtil.scaleWidth(mContext, 30));

			noLoadLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true removes the cached files on disk as well as those in memory.
		webView.clearCache(true);
		webView.clearHistory();
		

	}
}
