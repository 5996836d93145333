/*
 * Displays a web page, named by the "url" intent extra, in a WebView with back, forward, refresh
 * and home buttons. The address actually loaded comes from ApiRequests.buildEntranceUrl, which
 * combines the stored order verification code with that url. The same built address is used for
 * the first load, for home and for retry. Each page start disables the toolbar and arms a
 * 15-second timer. A finished page re-enables the buttons and stops the timer. A timeout or a load
 * error sends message 1 to handler, which replaces the WebView with a tappable retry panel.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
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

/**
 * 精彩活动
 */
@SuppressLint("NewApi")
public class DoingAreaActivity extends BaseActivity implements View.OnClickListener {
	
	private String url;
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(id = R.id.title)// 顶部标题
	private RelativeLayout rlTitle;
	// 加载webview
	private WebView webView;
	
	private ImageView goBack;
	private ImageView goNext;
	/**
	 * xutils applies the size and margins declared in these annotations while injecting.
	 */
	@ViewInject(id = R.id.web_refresh, height = 49, width = 49)
	@MarginsInject(left = 20, right = 20)
	private ImageView goRefresh;
	@ViewInject(id = R.id.web_goHome, height = 49, width = 49)
	@MarginsInject(left=20,right=20)
	private ImageView  goHome;
	//计时器
	private Timer timer;
	/**
	 * 15 * 1000 = 15000 ms, the delay before the timeout task runs.
	 */
	private final long timeOut=15*1000;//超时15S
	private AppPreferences spuManager;
	/**web无加载*/
	private LinearLayout noLoadLayout;
	private TextView noLoad;
	/**
	 * Decoded once in initBitmap; setCanGoBackOrForwardState swaps the "Right" pair onto goBack
	 * and the "Forward" pair onto goNext.
	 */
	Bitmap bitmapRight,bitmapRightUnEnable;
	Bitmap bitmapForward,bitmapForwardUnEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doingarea);
		// mContext is set in BaseActivity.onCreate, so super.onCreate has to run first.
		MobclickAgent.onEvent(mContext, "v3_hdzq_jm");
		// initView uses the injected goRefresh and goHome, so injection must happen before it.
		ViewUtils.inject(this);
		spuManager=AppPreferences.getInstance(this);
		// 设置页面背景颜色
		Date mDate = new Date();
		// Hours 6 through 17 use the first colour; for example, hour 18 or hour 5 gets
		// R.color.color_071A3A.
		if(mDate.getHours()>=6 && mDate.getHours()<18){
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		}else{
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
		}
		url = this.getIntent().getStringExtra("url");
		this.getIntent().getIntExtra("id", 0);
		if (!TextUtils.isEmpty(url)) {
			// Marks the matching notice as read, but only when a non-empty url was passed in.
			NoticeDao.getInstance(this).markReadByUrl(url);
		}
		LogUtils.i("活动模块：" + url);
		initBitmap();
		initView();

	}
	private void initBitmap() {
		bitmapRight=BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon05);
		bitmapRightUnEnable=BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon06);
		bitmapForward=BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon04);
		bitmapForwardUnEnable=BitmapUtil.decodeBitmap(mContext, R.drawable.toolbar_icon03);
	}
		
	private void initView() {
		noLoadLayout = (LinearLayout) findViewById(R.id.NoDta_layout);
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		BitmapUtil.setLayoutSize(btn_back, btn_back.getLayoutParams(), 119, 84);
		noLoad = (TextView) findViewById(R.id.timeOut);
		noLoad.setOnClickListener(this);
		goBack = (ImageView) findViewById(R.id.web_goback);
		goNext = (ImageView) findViewById(R.id.web_gonext);
		goRefresh.setBackgroundResource(R.drawable.toolbar_icon02);
		goHome.setBackgroundResource(R.drawable.toolbar_icon01);
		goBack.setOnClickListener(this);
		goNext.setOnClickListener(this);
		goRefresh.setOnClickListener(this);
		goHome.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.doingArea);
		final TextView wvTitleTv = (TextView) findViewById(R.id.wv_title);
		final ProgressBar wvpb = (ProgressBar) findViewById(R.id.wv_pb);
		webView.getSettings().setSupportZoom(true);              //设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);      //设置是否出现缩放工具
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Loads the built entrance address, not the raw extra; home and retry rebuild the same
		// address the same way.
		webView.loadUrl(ApiRequests.buildEntranceUrl(this, spuManager
				.getOrderVerificationCode(), url));
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				wvpb.setProgress(newProgress); 
				// Hides the bar at 100, and shows it again on any lower value, so the next load
				// makes it reappear.
				if (newProgress == 100) {
					wvpb.setVisibility(View.GONE);
				} else {
					if (wvpb.getVisibility() == View.GONE)
						wvpb.setVisibility(View.VISIBLE);
				}
				wvpb.postInvalidate();  
			}
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Removes the "示例应用-" prefix from page titles before showing them.
				wvTitleTv.setText(title.replace("示例应用-", "")); 
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url)
        	{
				// Loads links in this same WebView; returning true tells the WebView the
				// navigation has been handled.
				view.loadUrl(url);	
        		return true;
        		
        	}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 设置按钮不能回退
				goBack.setEnabled(false);
				goNext.setEnabled(false);
				goRefresh.setEnabled(false);
				// Cancels any earlier timer so that only one timeout is pending at a time.
				if(timer!=null)
				{
					timer.cancel();
					timer=null;
				}
				goHome.setEnabled(false);
				timer=new Timer();
				
				TimerTask task=new TimerTask() {
					public void run() {
						// This runs on the timer thread, where WebView may not be called: the timer
						// stops after the first timeout, and the progress is checked on the UI
						// thread. The retry panel appears only if progress is still below 100 after
						// 15 s.
						timer.cancel();
						timer.purge();
						webView.post(new Runnable() {
							public void run() {
								if (webView.getProgress()<100) {
							         Message message=new Message();
							         message.what=1;
							         handler.sendMessage(message);
								}
							}
						});
					}
				};
				// The period is 1 ms, but the task cancels the timer on its first run, so it fires
				// once.
				timer.schedule(task,timeOut,1); // 15s内没有加载完成则显示超时提示
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setCanGoBackOrForwardState();
				goRefresh.setEnabled(true);
				goHome.setEnabled(true);
				// Stops the pending timeout once the page has finished.
				timer.cancel();
				timer.purge();
			}
           
			@Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The toast text comes from ApiRequests.getErrorMessageByCode. The retry panel is
                // then shown right away, without waiting for the timeout.
                Toast.makeText(mContext, ApiRequests.getErrorMessageByCode(errorCode), Toast.LENGTH_SHORT).show(); 
                Message message=new Message();
				   message.what=1;
		           handler.sendMessage(message);
		           timer.cancel();
			       timer.purge();
            }
		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				// On key-down, back steps back through web history, or finishes the screen when
				// there is none; the event is consumed. Key-up returns false.
				case KeyEvent.KEYCODE_BACK:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (webView.canGoBack()) {
							webView.goBack(); // goBack()表示返回WebView的上一页面
						} else {
							recycleAndFinish();
						}
						result = true;
						break;
					}
				}
				return result;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
		    	LogUtils.i("url=" + url);
		    	LogUtils.i("userAgent=" + userAgent);
		    	LogUtils.i("contentDisposition=" + contentDisposition);
		    	LogUtils.i("mimetype=" + mimetype);
		    	LogUtils.i("contentLength=" + contentLength);
		    	Uri uri = Uri.parse(url);
		    	// Passes the download address to whichever app handles ACTION_VIEW for it; nothing
		    	// is saved here.
		    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			recycleAndFinish();
			break;
		// Tapping the retry text hides the panel, restores the WebView and reloads the entrance
		// address rather than the page that failed.
		case R.id.timeOut:
			noLoadLayout.setVisibility(View.GONE);  
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(ApiRequests.buildEntranceUrl(this,spuManager.getOrderVerificationCode(),url) );    
			break;
		case R.id.web_refresh: // 刷新页面
			webView.reload();
			break;
		case R.id.web_goback: // 回退
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			}
			// Recomputes the enabled state and icons of both buttons after navigating.
			setCanGoBackOrForwardState();
	  		break;
		case R.id.web_gonext: // 前进
			if (webView.canGoForward()) {
				webView.goForward();
			}
			setCanGoBackOrForwardState();
			break;
		case R.id.web_goHome: // 点击回到首页
			
				webView.loadUrl(ApiRequests.buildEntranceUrl(this,
						spuManager.getOrderVerificationCode(), url)); 	
			break;
		default:
	
			break;
		}
	}
/**按钮状态*/
	private void setCanGoBackOrForwardState() {
		// Maps the four back/forward combinations to enabled flags and the matching enabled or
		// disabled bitmaps.
		boolean isBack = webView.canGoBack();
		boolean isForward = webView.canGoForward();

		if (isBack && isForward) {// 能返回，能前进
			goBack.setEnabled(true);
			goNext.setEnabled(true);
			goBack.setImageBitmap(bitmapRight);
			goNext.setImageBitmap(bitmapForward); 
		} else if (!isBack && isForward) {// 不能返回，能前进
			goBack.setEnabled(false);
			goNext.setEnabled(true);
			goBack.setImageBitmap(bitmapRightUnEnable);
			goNext.setImageBitmap(bitmapForward); 

		} else if (isBack && !isForward) {// 能返回，不能前进
			goBack.setEnabled(true);
			goNext.setEnabled(false);
			goBack.setImageBitmap(bitmapRight);
			goNext.setImageBitmap(bitmapForwardUnEnable); 
		} else {// 都不能
			goBack.setEnabled(false);
			goNext.setEnabled(false);
			goBack.setImageBitmap(bitmapRightUnEnable);
			goNext.setImageBitmap(bitmapForwardUnEnable); 
		}
	}

	@Override
	protected void updateUI(String msg, int tag, boolean error) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearCache(true) also clears disk files, and history is cleared too, after
		// super.onDestroy.
		webView.clearCache(true);
		webView.clearHistory();
		
	}
	
	
	// 加载超时时显示重试提示
	private final Handler handler=new Handler() {

		// Ignores the message contents, so every message shows the retry panel; the timeout and
		// onReceivedError both send what=1.
		public void handleMessage(android.os.Message msg) {

			SpannableString sb = new SpannableString("喝杯咖啡，稍后刷新重试 ！");
			// The text is 13 characters long. The colour spans indices 7–12 and the underline
			// spans 6–12. The end index 12 is exclusive, so the final "！" stays plain.
			sb.setSpan(
					new ForegroundColorSpan(Color.parseColor("#44b5df")), 7,"喝杯咖啡，稍后刷新重试 ！".length()-1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new UnderlineSpan(), 6,"喝杯咖啡，稍后刷新重试 ！".length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			noLoad.setText(sb);
	
			Drawable drawable=BitmapUtil.getDrawable(mContext, R.drawable.wflj,false);
			noLoad.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			noLoad.setCompoundDrawablePadding(BitmapUtil.scaleWidth(mContext,30));
			noLoadLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			
			
		};
		
	};
}
