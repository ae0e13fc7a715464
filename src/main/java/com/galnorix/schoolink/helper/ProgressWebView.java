package com.galnorix.schoolink.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Not yet written (see README). */
public class ProgressWebView extends WebView {
	public ProgressWebView(Context context) {
		super(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
