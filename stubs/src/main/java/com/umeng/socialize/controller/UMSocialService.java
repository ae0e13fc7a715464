/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareMedia(BaseShareContent content);

	/** Opens the share panel; the panel and the apps behind it are not rebuilt. */
	void openShare(Activity activity, boolean directShare);

	/** Hands the content to the platform's app, which reports 200 once it has taken it. */
	void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
