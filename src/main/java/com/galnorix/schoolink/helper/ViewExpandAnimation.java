package com.galnorix.schoolink.helper;

import android.view.View;
import android.view.animation.Animation;

/** Not yet written (see README). */
public class ViewExpandAnimation extends Animation {
	public ViewExpandAnimation(View view) {
	}
}
