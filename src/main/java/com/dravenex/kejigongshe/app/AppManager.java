/*
 * Tracks every activity registered through addActivity in one static list. Screens can then be
 * closed by instance, by class or all at once, and the process can be ended. Closing an activity
 * also removes it from the list.
 */
package com.dravenex.kejigongshe.app;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/**
 * 应用程序Activity管理类: 用于Activity管理和应用程序退出
 */
public class AppManager {

	private static final List<Activity> activityStack = new ArrayList<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity(已结束的只从堆栈移除)
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// An activity that is already finishing is only removed from the list, so finish is
			// not called on it twice.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?>... cls) {
		// Iterates over a copy because finishActivity removes entries from the list. Matching uses
		// exact class equality, so subclasses are not closed.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			for (Class<?> c : cls) {
				if (activity.getClass().equals(c)) {
					finishActivity(activity);
				}
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
