/*
 * Keeps one process-wide ordered list of activities, and the most recently added one counts as the
 * top. Activities enter only through addActivity and leave through finishActivity or finishAll.
 */
package com.box.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 应用内打开的 Activity 栈(单例) */
public class ActivityStack {

    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 移出栈并结束(尚未结束时) */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAll() {
        // Iterates over a copy, because finishActivity removes entries from the list being walked.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
    }

    /** 栈顶 Activity, 栈空时为 null */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
