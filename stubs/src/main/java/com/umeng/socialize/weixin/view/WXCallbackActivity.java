/* Stand-in for umeng's social-share SDK (not served by any registry); WeChat and QQ are other apps, not rebuilt. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** The activity WeChat calls back into after a share. */
public class WXCallbackActivity extends Activity {
}
