package com.box.llgj.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.box.llgj.android.Backend;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache2.AppPreferences;
import com.box.llgj.android.entity.UserFlow;

/** Test support: what the splash leaves for the hot-grid screens (the bound number; the flow read from the stand-in). */
final class Subscriber {
	/** Binds the number ("" for none); the preferences singleton of an earlier test still holds that test's file, so it is dropped first. */
	static void bind(String phone) throws Exception {
		reset(AppPreferences.class, "instance", null);
		Context app = RuntimeEnvironment.getApplication();
		AppPreferences.getInstance(app).saveLogin(app, phone);
	}

	/** The flow query as the splash sends it; its reply becomes the application's UserFlow. */
	static UserFlow loadFlow() {
		ApplicationEx app = ApplicationEx.getInstance();
		app.setUserFlow(null);
		new TrafficQueryAction(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					app.setUserFlow(UserFlow.jsonToObject((String) msg.obj));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}).queryAssets();
		Backend.await(() -> app.getUserFlow().total3gFlow > 0);
		return app.getUserFlow();
	}

	static void reset(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
