/*
 * An animation that grows a view's layout height from its measured natural height to twice that
 * height. Each frame writes the new height into the view's layout params, and the subclass runs
 * the reverse.
 */
package com.galnorix.schoolink.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开一行：目标视图的高度从原来的高度增长到两倍（与同组的放大动画一致）。
 * {@link ViewExpandAnimationS} 再把它收回原来的高度。
 */
public class ViewExpandAnimation extends Animation {

	protected final View view;
	protected final int height;

	public ViewExpandAnimation(View view) {
		this.view = view;
		// Measures the natural height with unconstrained height. Width is exact at the current
		// width, or unconstrained if the view has not been laid out yet.
		view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), 0),
				view.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		height = view.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With height 100, the view is 150 at interpolatedTime 0.5 and 200 at the end.
		setHeight((int) (height * (1 + interpolatedTime)));
	}

	protected void setHeight(int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view without layout params is left unchanged.
		if (lp != null) {
			lp.height = h;
			view.requestLayout();
		}
	}
}
