/*
 * Keeps one static stack of open activities so screens can be closed from anywhere. Callers push
 * through addActivity and close through finishActivity, and every AppManager call works on the
 * same stack.
 */
package com.galnorix.schoolink.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用中 Activity 的管理类：保存打开的 Activity，便于统一关闭。
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/** 单一实例 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到堆栈 */
	public void addActivity(Activity activity) {
		// 已销毁的 Activity 不再保留
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			// Scanning from the end lets remove(i) drop an entry without shifting the entries not
			// yet visited.
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}

	/** 结束当前 Activity（堆栈中最后一个压入的） */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 结束指定的 Activity */
	public void finishActivity(Activity activity) {
		// A null argument does nothing, and an activity that is not in the stack is still
		// finished.
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
