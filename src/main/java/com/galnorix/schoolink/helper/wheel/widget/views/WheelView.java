/*
 * A vertical wheel picker that rebuilds its child rows around the current item whenever the item
 * or the adapter changes. Rows come from the adapter, slots outside the data get empty rows, and
 * every row except the current one is faded. A drag is intercepted once it moves more than 10 px,
 * and each row height of drag moves the selection by one; tapping a row selects it. Changing
 * listeners fire on each selection change, scrolling listeners at the start and end of a drag, and
 * clicking listeners on row taps.
 */
package com.galnorix.schoolink.helper.wheel.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galnorix.schoolink.helper.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项和上下各若干项，上下拖动一行的高度切换一项，点击某一项直接选中。
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	/**
	 * An index into the adapter, which setCurrentItem keeps within 0..count-1.
	 */
	private int currentItem;
	private int visibleItems = 5;
	/**
	 * Touch y from the last down or move event, in this view's coordinates.
	 */
	private float lastY;
	/**
	 * Drag distance not yet turned into steps; a negative value means an upward drag.
	 */
	private float dragged;
	private boolean scrolling;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Clamps the current item when the data shrinks and then rebuilds. For example, item 7 with 5
	 * items left becomes item 4.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
				currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
			}
			rebuild();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Resets the selection to 0 without notifying the changing listeners.
		currentItem = 0;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		// Shows 2*(count/2)+1 rows, so an even count gets one extra row.
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items, the call does nothing.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped; for example, -1 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Selecting the current index again neither rebuilds nor calls the listeners.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** 重新放置可见的各行，当前项在中间 */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2;
		// With 5 visible items and current item 3, this builds rows for indices 1 to 5.
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			// A null row is replaced by a blank view so that the remaining rows keep their
			// positions.
			if (item == null) {
				item = new View(getContext());
			}
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Padding rows outside the data ignore taps.
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						setCurrentItem(index);
						for (OnWheelClickedListener l : clickingListeners) {
							l.onItemClicked(WheelView.this, index);
						}
					}
				}
			});
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from the rows once a move passes 10 px from lastY. Taps still reach
		// the rows, and drags go to onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > 10
				|| super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded here because a down event on a row may never reach
			// onTouchEvent.
			lastY = ev.getY();
			dragged = 0;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The row height comes from the first child, with a minimum of 1 so that the stepping loop
		// ends.
		int rowHeight = getChildCount() > 0 ? Math.max(getChildAt(0).getHeight(), 1) : 1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			dragged += event.getY() - lastY;
			lastY = event.getY();
			// 向上拖动一行选下一项，向下拖动一行选上一项
			while (Math.abs(dragged) >= rowHeight) {
				// Each step consumes one row height. With rows 40 px high and dragged at -90, the
				// selection moves forward twice and -10 carries over to the next move.
				setCurrentItem(currentItem + (dragged < 0 ? 1 : -1));
				dragged += dragged < 0 ? rowHeight : -rowHeight;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The finished callback fires only for a gesture that reached a move event.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			return true;
		}
		// All other actions are consumed as well.
		return true;
	}
}
