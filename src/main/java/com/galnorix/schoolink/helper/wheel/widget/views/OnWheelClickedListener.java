/*
 * Callback given the wheel and the index of a clicked item.
 */
package com.galnorix.schoolink.helper.wheel.widget.views;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
