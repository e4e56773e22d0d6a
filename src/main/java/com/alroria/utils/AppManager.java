/*
 * Keeps a static stack of activities. finishActivity finishes an activity only if it was on the
 * stack and is not already finishing. The singleton instance holds no state of its own.
 */
package com.alroria.utils;

import android.app.Activity;

import java.util.Stack;

/** 界面栈: 记录打开的界面, 结束时移出 */
public class AppManager {
	private static final Stack<Activity> activities = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishActivity(Activity activity) {
		if (activity != null && activities.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
