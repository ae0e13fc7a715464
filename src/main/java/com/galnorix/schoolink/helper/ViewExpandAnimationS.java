package com.galnorix.schoolink.helper;

import android.view.View;
import android.view.animation.Animation;

/** Not yet written (see README). */
public class ViewExpandAnimationS extends Animation {
	public ViewExpandAnimationS(View view) {
	}
}
