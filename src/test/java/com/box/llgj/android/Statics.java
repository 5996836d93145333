// Test support: Robolectric resets every ShadowProvider after each test; this one drops the program's static state, so the next test starts as a fresh process.
package com.box.llgj.android;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import android.app.Activity;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import com.box.llgj.android.cache.PageInfoCache;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.helper.FloatWindowManager;
import com.box.llgj.android.helper.TrafficNotification;
import com.box.llgj.android.sms.SmsObserver;
import com.box.llgj.android.traffic.ShadowTrafficStatsReader;
import com.box.util.ActivityStack;

public class Statics implements ShadowProvider {
	@Override
	public void reset(ClassTracker tracker) {
		stopScreenTimers();
		// Each of these classes holds its single instance in a static field named instance;
		// nulling it makes the next getInstance build a new one.
		for (Class<?> c : new Class<?>[] { AppPreferences.class, NoticeDao.class, AppTrafficDao.class, ActivityStack.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		// Static fields are given by name as strings, so renaming them in those classes breaks
		// this reset only when it runs.
		ReflectionHelpers.setStaticField(FloatWindowManager.class, "windowManager", null);
		ReflectionHelpers.setStaticField(SmsObserver.class, "lastSmsId", 0);
		PageInfoCache.pages = null;
		TrafficNotification.holder = null;
		TrafficNotification.lastFlowTime = -1;
		ShadowTrafficStatsReader.uidBytes.clear();
	}

	/** Cancels the Timers of the screens a test left open (a countdown would otherwise post into the next test's main looper). */
	private static void stopScreenTimers() {
		ActivityStack stack = ReflectionHelpers.getStaticField(ActivityStack.class, "instance");
		// No instance means no activity was ever registered, so there are no timers to find.
		if (stack == null)
			return;
		for (Activity a : ReflectionHelpers.<List<Activity>>getField(stack, "activities"))
			for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == Timer.class) {
						Timer t = ReflectionHelpers.getField(a, f.getName());
						if (t != null)
							t.cancel();
					}
	}

	@Override
	public String[] getProvidedPackageNames() {
		// It provides no packages and no shadows; implementing ShadowProvider serves only to
		// receive the reset call.
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
