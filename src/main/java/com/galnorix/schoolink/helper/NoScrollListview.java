package com.galnorix.schoolink.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Not yet written (see README). */
public class NoScrollListview extends ListView {
	public NoScrollListview(Context context) {
		super(context);
	}

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
