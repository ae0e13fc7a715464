package com.galnorix.schoolink.helper.wheel.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Not yet written (see README). */
public class WheelView extends View {
	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
