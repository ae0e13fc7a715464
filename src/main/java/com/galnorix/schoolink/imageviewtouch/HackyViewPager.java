/*
 * A view pager whose intercept check catches the IllegalArgumentException, logs it and reports no
 * interception.
 */
package com.galnorix.schoolink.imageviewtouch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：多点缩放时 ViewPager 会抛出 IllegalArgumentException，这里将其忽略。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the event with the child view, such as the zoomable image.
			return false;
		}
	}
}
