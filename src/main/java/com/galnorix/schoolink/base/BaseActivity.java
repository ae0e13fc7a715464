package com.galnorix.schoolink.base;

import android.app.Activity;

/**
 * 登录界面和主界面各标签页的基类。
 */
public class BaseActivity extends Activity {
}
