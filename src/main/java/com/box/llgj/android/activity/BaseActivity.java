/*
 * Base for the app's screens. onCreate wires up shared helpers (image loader, a transactional
 * "llgj.db" database, preferences, the cache store and the application object) and pushes the
 * activity onto the application's activity stack. mBaseHandler turns each incoming message into a
 * call to the subclass's updateUI. Subclasses must call super.onCreate before touching mContext,
 * application or these helpers, and before setContentView. Finishing normally goes through
 * recycleAndFinish, which removes the activity from that stack.
 */
package com.box.llgj.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.box.util.NavBarUtils;
import com.box.external.android.service.AsyncIoService;
import com.box.image.loader.DisplayOptions;
import com.box.image.loader.ImageLoader;
import com.box.image.loader.ImageLoaderConfig;
import com.box.llgj.R;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

public abstract class BaseActivity extends Activity {

	protected DbUtils dbUtils;

	/**
	 * Created lazily by showProgressDialog and reused on later calls; null until the first call.
	 */
	public ProgressDialog dlg;

	public AsyncIoService ioAService;

	public int replyCount = 0;

	protected Gson gson = new Gson();

	protected Context mContext;

	public DisplayOptions options;

	public ImageLoader mImageLoader;

	public BitmapUtils bitmapUtils;

	protected AppPreferences spu;

	protected ApplicationEx application;

	protected CacheStore cacheDataUtil;

	/**
	 * 子类覆盖并处理该方法
	 * 
	 * @param msg
	 * @param tag
	 * @param error
	 */
	protected abstract void updateUI(String msg,int tag,boolean error);
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NavBarUtils.hideNavigationBar(this.getWindow().getDecorView());
		mImageLoader = ImageLoader.getInstance();
		new DisplayOptions.Builder().enableMemoryCache().enableDiskCache();
		options = DisplayOptions.defaultOptions();
		ImageLoaderConfig config = new ImageLoaderConfig.Builder(this).build();
		mImageLoader.init(config);
		dbUtils = DbUtils.create(BaseActivity.this, "llgj.db");
		dbUtils.configAllowTransaction(true);
		com.umeng.analytics.MobclickAgent.setDebugMode(true);
		mContext = this;
		spu = AppPreferences.getInstance(this);
		application = ApplicationEx.getInstance();
		// Registering here lets the stack's finishActivity find this activity later in
		// onBackPressed and recycleAndFinish.
		application.getActivityStack().addActivity(this);
		ioAService = application.ioService; 
		cacheDataUtil = CacheStore.getInstance(this);
		// 初始图片加载控件
		bitmapUtils = new BitmapUtils(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		application.getActivityStack().finishActivity(this);
	}

	/**
	 * Message fields map to updateUI arguments: obj must be a String, what is the tag, and arg1 ==
	 * -1 means an error. For example, what=5 with arg1=-1 becomes updateUI(str, 5, true).
	 */
	public Handler mBaseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String str = (String) msg.obj;
			updateUI(str,msg.what,msg.arg1==-1);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back event is handled (repeat count 0) and returns true. Held-down
		// repeats and all other keys return false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			recycleAndFinish();
		
			result = true;
		}
		return result;
	}

	@Override
	public void onPause() {
		// The image loader is stopped on both pause and stop, and destroyed only in onDestroy.
		mImageLoader.stop();
		super.onPause();
		// toString() names the page, so the onPageStart/onPageEnd pair from onResume and onPause
		// match for the same instance.
		com.umeng.analytics.MobclickAgent.onPageEnd(toString());
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(toString());
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mImageLoader.stop();
	}

	@Override
	protected void onDestroy() {
		// Swaps in an empty layout before super.onDestroy runs.
		setContentView(R.layout.layout_view_null);
		super.onDestroy();
		// Dismisses a dialog that is still showing while the activity goes away.
		cancelProgressDialog();
		mImageLoader.destroy();
		System.gc();
	}
	
	public void showProgressDialog() {
		if (dlg == null) {
			dlg = new ProgressDialog(this);
			dlg.setMessage("拼命加载中");
		}
		// The isShowing check makes repeated calls harmless.
		if (!dlg.isShowing())
			dlg.show();
	}

	public void cancelProgressDialog() {
		if (dlg != null && dlg.isShowing()) {
			dlg.cancel();
		}
	}

	public void recycleAndFinish() {
		application.getActivityStack().finishActivity(this);
	}


	public void show(String msg)
	{
		Toast.makeText(this, msg, 1000).show();
	}
	
}
