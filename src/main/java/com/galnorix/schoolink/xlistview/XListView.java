/*
 * Adds to ListView a header that opens as the finger drags down at the top and a footer that loads
 * more on a tap or on lifting the finger at the list's end. onTouchEvent grows the header while
 * the finger moves and, on release, starts a refresh if the header is taller than its natural
 * height or collapses it otherwise. Refresh and load-more each set a flag that blocks repeats
 * until the owner calls stopRefresh or stopLoadMore, and each reports through IXListViewListener.
 * The footer is in the list only while pull-load is enabled.
 */
package com.galnorix.schoolink.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnorix.schoolink.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 列表头部固定有一个刷新视图，所以条目点击的 position 比数据下标大 1。
 */
public class XListView extends ListView {

	/** 下拉距离换算为头部高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 between gestures.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Measured once in init; a pull must exceed it to start a refresh, and a refresh holds the
	 * header at this height.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Tracks whether the footer is attached, so enabling or disabling pull-load twice adds or
	 * removes it only once.
	 */
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Measuring with unspecified specs gives the content's natural height before it is
		// collapsed to 0.
		mHeaderContent.measure(0, 0);
		mHeaderContentHeight = mHeaderContent.getMeasuredHeight();
		setHeaderHeight(0);
		// The header is always present, so adapter position 1 is the first data row.
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap on the footer has the same effect as pulling up at the end.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView);
			mFooterAdded = true;
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
		// Changing pull-load also clears any load in progress and resets the footer text.
		mPullLoading = false;
		showFooter(false);
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		// Without a refresh in progress this has no effect, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			showHeader(false, false);
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooter(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Negative heights are clamped to 0, so dragging back up past the top just closes the
		// header.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void showHeader(boolean ready, boolean refreshing) {
		mHeaderProgress.setVisibility(refreshing ? VISIBLE : GONE);
		mHeaderHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void showFooter(boolean loading) {
		mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
		mFooterHint.setText(loading ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		showHeader(false, true);
		setHeaderHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			showFooter(true);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move is measured from the previous event, not from the start of the gesture.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull counts only at the top with no refresh running, and only downward unless the
			// header is already open, so an upward move can shrink it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指展开
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// The hint switches to the ready text once the header is taller than its natural
				// height.
				showHeader(getHeaderHeight() > mHeaderContentHeight, false);
				// Keeping row 0 selected holds the list at the top, and returning true keeps
				// ListView from also scrolling by this drag.
				setSelection(0);
				return true;
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture.
			mLastY = -1;
			// A released pull takes priority; load-more is tried only when no header is open and
			// the last adapter row, the footer, is visible.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
				// With a natural height of 60 px, one 120 px move gives a header of 66 and starts
				// a refresh; one 90 px move gives 50 and collapses it.
				if (getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (getLastVisiblePosition() == getCount() - 1 && mFooterAdded) {
				// 在底部上拉：加载更多
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
