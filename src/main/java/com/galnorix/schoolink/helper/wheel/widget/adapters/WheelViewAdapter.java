/*
 * Contract for supplying a wheel's item count, a view for each index, a view for empty slots, and
 * registration of data-change observers.
 */
package com.galnorix.schoolink.helper.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册监听
	 * 
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销监听
	 * 
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
