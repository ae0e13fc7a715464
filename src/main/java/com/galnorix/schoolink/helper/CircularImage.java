package com.galnorix.schoolink.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Not yet written (see README). */
public class CircularImage extends ImageView {
	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
