package com.galnorix.schoolink.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Not yet written (see README). */
public class XListView extends ListView {
	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}

	public void setRefreshTime(String time) {
	}

	public void setXListViewListener(IXListViewListener l) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
