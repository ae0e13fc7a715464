package com.galnorix.schoolink.imageviewtouch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Not yet written (see README). */
public class PhotoView extends ImageView {
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
