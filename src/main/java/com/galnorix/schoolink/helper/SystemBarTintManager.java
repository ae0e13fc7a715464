package com.galnorix.schoolink.helper;

import android.app.Activity;

/**
 * 沉浸式状态栏着色，由 systembartint 库完成。
 */
public class SystemBarTintManager extends
		com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
