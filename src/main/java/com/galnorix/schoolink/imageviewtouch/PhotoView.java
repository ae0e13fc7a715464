/*
 * A zoomable image view that also delivers the photoview library's single-tap callback to the
 * click listener that was set.
 */
package com.galnorix.schoolink.imageviewtouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可双指缩放的图片（photoview 库）。库的触摸处理会吃掉点击，这里把点击监听接到它的单击回调上。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// Registers l both as the normal click listener and as the tap callback. Each call
		// replaces the earlier tap callback.
		super.setOnClickListener(l);
		setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// Passes the view itself to the listener; the tap coordinates are dropped.
				l.onClick(PhotoView.this);
			}
		});
	}
}
