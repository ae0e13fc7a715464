/* Stand-in for umeng's update SDK (not served by any registry): there is no update server, so a check finds no update. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}
}
