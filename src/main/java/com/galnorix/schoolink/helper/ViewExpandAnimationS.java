/*
 * Shrinks a view from twice its natural height back to it, using the height measured in the base
 * constructor.
 */
package com.galnorix.schoolink.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

/**
 * 收起一行：目标视图的高度从两倍收回到原来的高度，结束时恢复为自适应高度。
 */
public class ViewExpandAnimationS extends ViewExpandAnimation {

	public ViewExpandAnimationS(View view) {
		super(view);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At the end, the height is set to WRAP_CONTENT so that later content changes resize the
		// view again.
		if (interpolatedTime >= 1) {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			setHeight((int) (height * (2 - interpolatedTime)));
		}
	}
}
