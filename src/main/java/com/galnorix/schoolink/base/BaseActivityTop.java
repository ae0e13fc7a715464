package com.galnorix.schoolink.base;

import android.app.Activity;

/**
 * 带顶部标题栏（返回按钮）的二级界面的基类。
 */
public class BaseActivityTop extends Activity {
}
