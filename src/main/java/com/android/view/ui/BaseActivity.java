/*
 * Base class for the app's activities. onCreate hides the title bar, caches the settings store,
 * the application object and its service, and registers the activity with the application's
 * activity helper; exitActivity and onBackPressed unregister it again. Messages posted to
 * baseHandler are unpacked into the abstract updateUI, which each subclass implements: obj is read
 * as the String content, what as the request id, and an arg1 of -1 flags an exception. The
 * lifecycle overrides pause the image loader when the activity leaves the foreground and report
 * pause and resume to the analytics agent. On destroy they recycle rootView, cancel the progress
 * dialog and release the loader.
 */
package com.android.view.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.box.common.util.SettingsStore;
import com.box.image.loader.ImageLoader;
import com.box.external.android.service.IOAService;
import com.box.llgj.R;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.recycler.ViewRecycler;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends Activity {
	private final String tag = BaseActivity.class.getSimpleName();
	protected Context context;
	public SettingsStore spu;
	public IOAService ioAService;
	public ProgressDialog progressDialog;
	protected  PublicApplication application;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created while the activity is constructed on the main thread, so updateUI runs on the thread
	 * that may touch views.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A non-String obj would fail this cast; for example, a message with what 7 and arg1
			// -1 becomes updateUI(content, 7, true).
			updateUI((String) msg.obj, msg.what, msg.arg1==-1);
		}
	};
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, so subclasses call
		// super.onCreate first and set their layout afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		spu = SettingsStore.getInstance(this);
		application=PublicApplication.getPublicApplication(this);
		application.getActivityHelper().register(this);
        ioAService = application.ioAService;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		application.getActivityHelper().unregister(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first press of the back key is handled, and held-key repeats are ignored.
		// Returning true without calling super means the default back handling does not run.
		// exitActivity unregisters and finishes the activity. All other keys return
		// false without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitActivity();
			result = true;
		}
		return result;
	}

	/**
	 * activity的onPause
	 */
	@Override
	public void onPause() {
		imageLoader.pause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * activity的onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * activity的onStop
	 */
	@Override
	public void onStop() {
		super.onStop();
		imageLoader.pause();
	}
	@Override
	protected void onDestroy() {
		// When rootView is null, the recycling is skipped and only the layout swap below runs.
		if (rootView != null) {
			ViewRecycler viewRecycler = new ViewRecycler(false);
			viewRecycler.recycle(rootView);
			rootView.removeAllViews();
		}
		// Swapping in an empty layout detaches the old view tree from the window before the
		// superclass destroy runs.
		setContentView(R.layout.layout_view_null);
		super.onDestroy();
		cancelProgressDialog();
		imageLoader.release();
		System.gc();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();

		}
	}
	
	
	/**
	 * 找到要回收View的根ViewGroup
	 */
	public ViewGroup rootView;

	/**
	 * 退出当前activity
	 */
	public void exitActivity() {
		application.getActivityHelper().unregister(this);
		finish();
	}

	/**
	 * 刷新UI
	 * 
	 * @param content
	 *            服务返回的消息
	 * @param id
	 *            调用服务的ID
	 * @param isException
	 *            是否发生异常
	 */
	protected abstract void updateUI(String content, int id, boolean isException);
}
