/*
 * A lazily created singleton holds one list of activities. exit finishes them in the order they
 * were added and then empties the list.
 */
package com.alroria.utils;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/** 记录打开的 Activity, 退出时全部关闭 */
public class ExitApplication {
	private static ExitApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * synchronized stops two threads from each creating an instance on first use.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Adding the same activity twice keeps a single entry, so exit calls finish once per
		// activity.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void exit(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
