/*
 * Eager singleton whose addActivity pushes onto one static Stack shared by every caller, in the
 * order the activities are added.
 */
package com.alvalix.util;

import java.util.Stack;

import android.app.Activity;

/**
 * 应用程序Activity管理类(单例)
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	/** 添加Activity到堆栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
