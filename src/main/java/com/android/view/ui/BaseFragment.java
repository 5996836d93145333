/*
 * Fragment counterpart of BaseActivity. onCreate takes the application, its service and the
 * settings store from the host activity, which is attached by the time onCreate runs. mBaseHandler
 * unpacks messages into updateUI with the same convention: obj is the String content, what is the
 * request id, and an arg1 of -1 marks an exception. The image loader is paused on pause and stop.
 * On destroy, the dialog held in dlg is cancelled and the loader released.
 */
package com.android.view.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.box.common.util.SettingsStore;
import com.box.image.loader.ImageLoader;
import com.box.external.android.service.IOAService;
import com.box.llgj.application.PublicApplication;

public abstract class BaseFragment extends Fragment {

	public ProgressDialog dlg;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public SettingsStore spu;
	protected IOAService ioAService;
	public Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateUI((String) msg.obj, msg.what, msg.arg1==-1);
		}

	};
	protected PublicApplication application;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=PublicApplication.getPublicApplication(getActivity());
		ioAService = application.ioAService;
		spu = SettingsStore.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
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
		cancelProgressDialog();
		mImageLoader.release();
		System.gc();
	}
	

	protected abstract void updateUI(String content, int id, boolean isException);

	/**
	 * Cancels only a dialog that is showing. AppStoreActivity calls this before it assigns a new
	 * dialog to dlg, so an older dialog is not left on screen.
	 */
	public void cancelProgressDialog() {
		if (dlg != null && dlg.isShowing()) {
			dlg.cancel();
		}
	}
}
