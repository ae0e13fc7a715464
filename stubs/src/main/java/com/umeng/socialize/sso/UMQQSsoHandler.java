/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	/**
	 * Registers nothing here, unlike the SDK, which adds the QQ handler.
	 */
	public void addToSocialSDK() {
	}
}
