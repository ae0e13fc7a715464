/*
 * A bottom dialog with two wheels for picking a province and a city from a JSON array in a raw
 * resource. The constructor loads each province name and its city list into two parallel lists.
 * onCreate fills the wheels and preselects the pair given by setAddress. It also swaps the city
 * wheel's adapter whenever the province wheel changes. The confirm button reports both selected
 * names to the listener, and both buttons dismiss the dialog.
 */
package com.galnorix.schoolink.helper.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.wheel.widget.adapters.WheelViewAdapter;
import com.galnorix.schoolink.helper.wheel.widget.views.OnWheelChangedListener;
import com.galnorix.schoolink.helper.wheel.widget.views.WheelView;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 选择地区：省和市两个滚轮（数据为 res/raw/address）。省名不带“省”“市”；直辖市的“市”一栏为区，
 * 其他省的市名不带“市”。确定后回调 OnAddressCListener。
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	/**
	 * Index i in provinces corresponds to index i in cities.
	 */
	private final List<String> provinces = new ArrayList<String>();
	private final List<List<String>> cities = new ArrayList<List<String>>();
	private WheelView wvProvince, wvCity;
	private TextAdapter cityAdapter;
	private String strProvince, strCity;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context);
		try {
			InputStream in = context.getResources().openRawResource(R.raw.address);
			// The \A delimiter makes Scanner return the whole stream as one token. Each entry
			// needs a "name" string and a "city" array of strings.
			JSONArray data = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < data.length(); i++) {
				provinces.add(data.getJSONObject(i).getString("name"));
				List<String> list = new ArrayList<String>();
				JSONArray city = data.getJSONObject(i).getJSONArray("city");
				for (int j = 0; j < city.length(); j++) {
					list.add(city.getString(j));
				}
				cities.add(list);
			}
		} catch (Exception e) {
			// A read or parse error is only printed, and the lists keep whatever was added before
			// it.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects window feature requests
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_change_address);
		getWindow().setGravity(Gravity.BOTTOM);
		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCity = (WheelView) findViewById(R.id.wv_address_city);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
		wvProvince.setViewAdapter(new TextAdapter(provinces));
		// An unknown or null province falls back to index 0. The same fallback applies to the city
		// within that province.
		int p = Math.max(0, provinces.indexOf(strProvince));
		// The changing listener is added after this call, so this initial selection does not
		// trigger a city swap.
		wvProvince.setCurrentItem(p);
		cityAdapter = new TextAdapter(cities.get(p));
		wvCity.setViewAdapter(cityAdapter);
		wvCity.setCurrentItem(Math.max(0, cities.get(p).indexOf(strCity)));
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setViewAdapter resets the city wheel to item 0, so choosing a new province
				// selects its first city.
				cityAdapter = new TextAdapter(cities.get(newValue));
				wvCity.setViewAdapter(cityAdapter);
			}
		});
	}

	/** 预先选中的省和市 */
	public void setAddress(String province, String city) {
		// Both values are read in onCreate, so they must be set before the dialog is first shown.
		strProvince = province;
		strCity = city;
	}

	public void setAddressListener(OnAddressCListener listener) {
		onAddressCListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button reports a selection. Cancel, and a confirm with no listener set,
		// just dismiss.
		if (v.getId() == R.id.btn_myinfo_sure && onAddressCListener != null) {
			int p = wvProvince.getCurrentItem();
			onAddressCListener.onClick(provinces.get(p), cities.get(p).get(wvCity.getCurrentItem()));
		}
		dismiss();
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}

	/** 滚轮中的一行文字 */
	private class TextAdapter implements WheelViewAdapter {
		private final List<String> items;

		TextAdapter(List<String> items) {
			// The list is held by reference, not copied.
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = (TextView) getEmptyItem(convertView, parent);
			tv.setText(items.get(index));
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// A new row view is built on every call, and convertView is not reused. Empty slots
			// get the same padding and text size, so all rows in the wheel have equal height.
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 12, 0, 12);
			tv.setTextSize(18);
			tv.setTextColor(getContext().getResources().getColor(R.color.Dark));
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
