/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMServiceFactory {
	/** The content last handed to a platform's app, as that app would receive it. */
	public static BaseShareContent lastShared;

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();
			private BaseShareContent content;

			public SocializeConfig getConfig() {
				return config;
			}

			public void setShareMedia(BaseShareContent content) {
				this.content = content;
			}

			public void openShare(Activity activity, boolean directShare) {
				lastShared = content;
			}

			// Succeeds (200) at once; umeng's service waits for the platform's app.
			public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
				listener.onStart();
				lastShared = content;
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		};
	}
}
