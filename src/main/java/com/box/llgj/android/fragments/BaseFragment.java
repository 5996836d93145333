/*
 * Base class for the app's fragments. onCreate loads shared singletons (application, IO service,
 * preferences, cache store), so subclasses may use them only after calling super.onCreate. The
 * shared image loader is paused on pause and stop and released on destroy. A lazily created
 * progress dialog can be shown and cancelled. mBaseHandler turns a Message into a call to the
 * abstract updateUI, and subclasses pass it to request builders so replies come back there.
 */
package com.box.llgj.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.box.external.android.service.AsyncIoService;
import com.box.image.loader.ImageLoader;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected ApplicationEx application;
	/**
	 * Obtained from ImageLoader.getInstance, so pause and release here act on the loader every
	 * fragment uses.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Public and replaceable: subclasses assign their own dialogs here, and cancelProgressDialog
	 * closes whichever dialog the field holds at that moment.
	 */
	public ProgressDialog dlg;

	protected CacheStore cacheDataUtil;

	protected AsyncIoService ioAService;

	protected AppPreferences spu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four fields are filled from the application singleton and activity-scoped instances.
		// They stay null until this has run.
		application = ApplicationEx.getInstance();
		ioAService = application.ioService;
		spu = AppPreferences.getInstance(getActivity());
		cacheDataUtil = CacheStore.getInstance(getActivity());
	}

	@Override
	public void onPause() {
		// Image loading is paused before the fragment itself pauses.
		mImageLoader.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		mImageLoader.pause();
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the fragment is destroyed is cancelled here, so it does not
		// outlive the fragment.
		cancelProgressDialog();
		mImageLoader.release();
		System.gc();
	}

	/**
	 * The dialog is created once and reused. Its loading message is set only at creation, so a
	 * dialog a subclass put into dlg keeps its own message.
	 */
	public void showProgressDialog() {
		if (dlg == null) {
			dlg = new ProgressDialog(getActivity());
			dlg.setMessage("拼命加载中");
		}
		dlg.show();
	}

	public void cancelProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden, so it may be called on every
		// reply path.
		if (dlg != null && dlg.isShowing()) {
			dlg.cancel();
		}
	}

	/**
	 * Receives each reply posted to mBaseHandler: the body text, the request id, and whether the
	 * request failed at the network level.
	 */
	protected abstract void updateUI(String result, int requestId,
			boolean isNetError);

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the fragment, and updateUI runs on that thread.
	 */
	public Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Maps the message fields: obj is the text, what is the request id, and arg1 == -1
			// marks a network error. A message with what=5, arg1=-1, obj="x" gives updateUI("x",
			// 5, true); any other arg1 gives false.
			updateUI((String) msg.obj, msg.what, msg.arg1 == -1);
		}
	};

}
