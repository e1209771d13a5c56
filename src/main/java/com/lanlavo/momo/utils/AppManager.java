/*
 * Process-wide registry of live activities. A single eagerly created instance holds them in
 * creation order, BaseActivity adds and removes itself, and the finish methods work from that
 * list.
 */
package com.lanlavo.momo.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈: BaseActivity 创建时登记, 销毁时移除
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	// 结束当前(栈顶)界面, JS 桥里调用, 所以放到主线程
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// lastElement is the most recently added activity that is still registered.
			final Activity activity = activityStack.lastElement();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	public void finishAllActivity() {
		// Loops over a copy, then empties the stack at once instead of waiting for each onDestroy
		// to remove its entry.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	// 退出应用
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
