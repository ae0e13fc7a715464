/*
 * Stand-in for Baidu's auto-update SDK (not served by any registry). There is no update server:
 * the check finds no update and completes at once.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
