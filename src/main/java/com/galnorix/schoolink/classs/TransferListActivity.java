/*
 * Shows a list of ClassPopemData entries passed in the launching intent under "DataList", keeping
 * only those whose popem value is not -1, and lets the user pick one to open TransferActivity with
 * that entry's name, header URL and user ID. The chosen index xuanzhong is shared by three parts:
 * the item click listener sets it, the adapter's getView checks the matching checkbox, and the
 * confirm button reads it. The confirm button stays hidden until the first tap, so it never reads
 * index -1. When nothing survives the filter, txt_null is shown instead of the list.
 */
package com.galnorix.schoolink.classs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.ClassPopemData;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;

import java.util.ArrayList;
import java.util.Map;

/**
 * 描述：转移校管家和班主任界面
 *
 */
public class TransferListActivity extends BaseActivityTop {
	Button back, yes;
	ListView lv;
	TextView txt_null;
	MyAdapter adapter;
	ArrayList<ClassPopemData> datas;
	ArrayList<ClassPopemData> data;
	/**
	 * Index into data, not datas; it stays -1 until the first item tap.
	 */
	int xuanzhong=-1;//当前选中了哪一个
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_transfer_list_activity);
		back = (Button) findViewById(R.id.back);
		yes = (Button) findViewById(R.id.yes);
		lv = (ListView) findViewById(R.id.listView);
		txt_null = (TextView) findViewById(R.id.txt_null);
		data = new ArrayList<ClassPopemData>();
		// The launching intent must carry an ArrayList under "DataList", or this cast and lookup
		// fail.
		datas = (ArrayList<ClassPopemData>) getIntent().getExtras().get("DataList");
		// Hidden until a row is tapped, so the confirm handler always has a valid xuanzhong.
		yes.setVisibility(View.GONE);
		adapter = new MyAdapter(this);
		if (datas.size() > 0) {
			for(int i=0;i<datas.size();i++){
				// For example, entries with popem 1, -1 and 2 leave two rows in data, at positions
				// 0 and 1.
				if(datas.get(i).getPopem()!=-1){//过滤非校管家和班主任的数据
					data.add(datas.get(i));
				}
			}
			if (data.size() > 0) {
				txt_null.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapter);
			} else {
				txt_null.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
		} else {
			txt_null.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if(yes.getVisibility()==View.GONE){
					yes.setVisibility(View.VISIBLE);
				}
				// arg2 is the row position, which indexes data directly because getCount returns
				// data.size().
				xuanzhong=arg2;
				// Forces the visible rows to rebind, so the previously checked box clears and the
				// new one is checked.
				adapter.notifyDataSetInvalidated();
				
				
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(TransferListActivity.this, TransferActivity.class);
				in.putExtra("Name",data.get(xuanzhong).getCardName());
				in.putExtra("THeaderUrl",data.get(xuanzhong).getTHeaderUrl());
				in.putExtra("UserID",data.get(xuanzhong).getUserID());

				startActivity(in);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, before the analytics page start is recorded.
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("TransferListActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	// 为listview添加适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map<String, Object>) data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得容器
				convertView = mInflater.inflate(R.layout.transfer_list_item,null);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.image_popem = (ImageView) convertView.findViewById(R.id.image_popem);
				holder.lin = convertView.findViewById(R.id.lin);
				holder.cb=(CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			
			// Hides the separator view on the last row, so with two rows only row 0 shows it.
			if (position == data.size() - 1) {
				holder.lin.setVisibility(View.GONE);
			} else {
				holder.lin.setVisibility(View.VISIBLE);
			}
			// The checkbox is set on every bind because rows are recycled, and a reused view would
			// otherwise keep its old check state.
			if(position==xuanzhong){
				holder.cb.setChecked(true);
			}else{
				holder.cb.setChecked(false);
			}
			holder.txt_name.setText(data.get(position).getCardName());
			// Popem 1 and 2 get their own badge images, and any other value hides the icon, so a
			// recycled row drops a badge left from an earlier item.
			switch (data.get(position).getPopem()) {
			case 1:
				holder.image_popem.setVisibility(View.VISIBLE);
				holder.image_popem.setImageDrawable(getResources().getDrawable(R.drawable.mark_class_administrator));
				break;
			case 2:
				holder.image_popem.setVisibility(View.VISIBLE);
				holder.image_popem.setImageDrawable(getResources().getDrawable(R.drawable.mark_class_create_person));
				break;
			default:
				holder.image_popem.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

	}

	/**
	 * Stored as the row's tag, so the child lookups run only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView txt_name;
		ImageView image_popem;
		View lin;
		CheckBox cb;
	}
}
