/*
 * Helpers the hot-grid screen tests call to recreate what the splash leaves behind. bind saves a
 * login for a number, or for none with "". loadFlow runs the flow query and waits for its reply to
 * be installed as the application's UserFlow.
 */
package com.box.llgj.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.box.llgj.android.Backend;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.UserFlow;

/** Test support: what the splash leaves for the hot-grid screens (the bound number; the flow read from the stand-in). */
final class Subscriber {
	/** Binds the number ("" for none). */
	static void bind(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		AppPreferences.getInstance(app).saveLogin(app, phone);
	}

	/** The flow query as the splash sends it; its reply becomes the application's UserFlow. */
	static UserFlow loadFlow() {
		ApplicationEx app = ApplicationEx.getInstance();
		// Cleared first so the await below can only be met by this query's reply, not by a flow
		// left from an earlier test.
		app.setUserFlow(null);
		new TrafficQueryAction(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// A reply that will not parse fails the test from the main looper instead of
					// leaving the await to time out.
					app.setUserFlow(UserFlow.jsonToObject((String) msg.obj));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}).queryAssets();
		// A positive total3gFlow is the sign that the reply arrived and was parsed.
		Backend.await(() -> app.getUserFlow().total3gFlow > 0);
		return app.getUserFlow();
	}
}
