/*
 * Stand-in for the JPush Android SDK (not served by any registry). JPush is a push server that
 * commands devices; it is not rebuilt. This class holds only the members the app calls and does
 * no network work. A run plays the push server by sending the ACTION_MESSAGE_RECEIVED broadcast.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// Answers success (0) at once; real JPush calls back later.
		callback.gotResult(0, alias, null);
	}
}
