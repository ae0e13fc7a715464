/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.bean;

/** Which platforms the share panel offers; the panel is not rebuilt. */
public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... medias) {
	}

	public void setPlatformOrder(SHARE_MEDIA... medias) {
	}
}
