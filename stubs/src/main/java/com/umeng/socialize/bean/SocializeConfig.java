/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	public void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	public void setPlatformOrder(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
		platforms.addAll(0, Arrays.asList(medias));
	}
}
