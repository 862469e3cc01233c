/*
 * Keeps a shared static list of activities that callers add and remove themselves. finishAll
 * finishes every listed activity not already finishing and then empties the list. finishWelCome
 * finishes only AC_Welcome instances and leaves them in the list.
 */
package com.cyvitro.common;

import android.app.Activity;

import com.cyvitro.activity.AC_Welcome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收集已打开的Activity，便于统一结束
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removing through a singleton collection drops every copy, so an activity added twice is
        // still fully removed.
        activities.removeAll(Collections.singleton(activity));
    }

    /**
     * 结束全部Activity
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 结束欢迎页
     */
    public static void finishWelCome() {
        for (Activity activity : activities) {
            if (activity instanceof AC_Welcome && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
