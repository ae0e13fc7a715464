/*
 * Lets the user choose which class members and address-book contacts receive a notification. It
 * works on a local copy of the shared selection lists in NotifyClassContactData. onResume rebuilds
 * the working list, data, from UserData plus the checked entries of ContectData. On first entry
 * with no saved members, GetData fills it from the server with every member checked. Row taps and
 * the select-all row flip the checked flags in data and keep the select-all box in step. The OK
 * button and the address-book entry both write data back to the shared lists before leaving, so
 * the picker and the caller see the current choices.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyUserData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyAddClassUserList extends Activity {
	RelativeLayout select_model;
	CheckBox check_box_all;
	/**
	 * Rows here are clones, so toggling them leaves the shared lists alone until a button writes
	 * them back.
	 */
	ArrayList<NotifyUserData> data = new ArrayList<NotifyUserData>();// 列表显示数据
	RelativeLayout ly_checkbox_all;
	Button bt_ok;
	ListView lv_add_contect;
	MyAdapter adapter;
	SharedPreferences spuser, sphelp;
	View lin_down, lin_top;
	String token;
	/**
	 * This is set to data.size() in onCreate before anything is added, so it is 0 there, and the
	 * later test only asks whether UserData held any rows.
	 */
	int maxContact = 0;
	TextView txt_null;
	ProgressDialog pd;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_people);
		// 初始化图片加载参数
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure all show the same default header. Images are cached in
		// memory and on disk, and a recycled row is reset before loading so it never briefly shows
		// the previous row's picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		token = spuser.getString("Token", "0");
		bt_ok = (Button) findViewById(R.id.bt_ok);
		ly_checkbox_all = (RelativeLayout) findViewById(R.id.ly_checkbox_all);
		select_model = (RelativeLayout) findViewById(R.id.select_model);
		check_box_all = (CheckBox) findViewById(R.id.check_box_all);
		lv_add_contect = (ListView) findViewById(R.id.lv_add_contect);
		lin_down = findViewById(R.id.lin_down);
		lin_top = findViewById(R.id.lin_top);
		txt_null = (TextView) findViewById(R.id.txt_null);
		adapter = new MyAdapter(this);
		maxContact = data.size();
		// Cloning keeps edits made here from changing UserData until a button writes them back.
		for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {// 复制已选择的老师和家长
			data.add(NotifyClassContactData.UserData.get(i).clone());
		}
		// The dialog is always shown; it is dismissed right away when saved members exist, or else
		// by GetData's callbacks.
		pd = ProgressDialog.show(this, "提示", "加载中，请稍后……");
		if (data.size() > maxContact) {
			if (pd != null)
				pd.dismiss();
			lv_add_contect.setAdapter(adapter);
			int datachecked = 0;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getChecked()) {
					datachecked++;
				}
			}
			// Select-all is ticked only when every row is checked; this branch runs only when data
			// is non-empty.
			if (datachecked == data.size()) {
				check_box_all.setChecked(true);
			} else {
				check_box_all.setChecked(false);
			}
		} else {
			GetData();
		}
		select_model.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UserData is rebuilt from scratch. Class members go back with their checked flag,
				// whether checked or not. An unchecked address-book row only unchecks its
				// ContectData entry, found through the index kept in UserID; a checked one leaves
				// ContectData as it was.
				NotifyClassContactData.UserData.clear();
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getPopem() == -1024) {
						if (!data.get(i).getChecked()) {
							NotifyClassContactData.ContectData.get(
									data.get(i).getUserID()).setChecked(false);
						}
					} else {
						NotifyClassContactData.UserData.add(data.get(i).clone());

					}
				}
				// Opens the address-book picker; when this screen returns, onResume reloads data
				// from the lists written just above.
				Intent intent = new Intent(NotifyAddClassUserList.this,
						NotifyAddContectList.class);
				startActivity(intent);
			}
		});
		// Flips the tapped row, redraws, then recounts, so select-all ticks only when all rows are
		// checked: 3 of 3 ticks it, 2 of 3 clears it.
		lv_add_contect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (data.get(position).getChecked()) {
					data.get(position).setChecked(false);
				} else {
					data.get(position).setChecked(true);
				}
				adapter.notifyDataSetChanged();
				int datachecked = 0;
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getChecked()) {
						datachecked++;
					}
				}
				if (datachecked == data.size()) {
					check_box_all.setChecked(true);
				} else {
					check_box_all.setChecked(false);
				}
			}
		});
		ly_checkbox_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box's state is read before it changes, so one tap flips both the box and
				// every row to the opposite value.
				if (check_box_all.isChecked()) {
					check_box_all.setChecked(false);
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setChecked(false);
					}
				} else {
					check_box_all.setChecked(true);
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setChecked(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does the same write-back as the address-book button, then returns RESULT_OK with
				// an empty Intent; the caller must read the selection from the shared lists, not
				// from the Intent.
				NotifyClassContactData.UserData.clear();
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getPopem() == -1024) {
						if (!data.get(i).getChecked()) {
							NotifyClassContactData.ContectData.get(
									data.get(i).getUserID()).setChecked(false);
						}
					} else {
						NotifyClassContactData.UserData.add(data.get(i).clone());
					}
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private String handImageUrl(int num) {
		String s = "drawable://";
		int numS;
		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		case 0:
			s += R.drawable.head_portrait_parent_blue_48;
			break;
		case 1:
			s += R.drawable.head_portrait_parent_blue_48;
			break;
		case 2:
			s += R.drawable.head_portrait_parent_green_48;
			break;
		case 3:
			s += R.drawable.head_portrait_parent_orange_48;
			break;
		case 4:
			s += R.drawable.head_portrait_parent_red_48;
			break;
		case 5:
			s += R.drawable.head_portrait_parent_violet_48;
			break;
		case 6:
			s += R.drawable.head_portrait_parent_yellow_48;
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView txt_name;
		ImageView img_popem;
		CheckBox check_box;
		CircularImage circularImage;
		View lin_list;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();// ListView的条目数
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map) data.get(position);// 显示的内容
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise its holder is
			// read back from the tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_notify_add_contect_list_item, null);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.img_popem = (ImageView) convertView
						.findViewById(R.id.img_popem);
				holder.check_box = (CheckBox) convertView
						.findViewById(R.id.check_box);
				holder.circularImage = (CircularImage) convertView
						.findViewById(R.id.circularImage);
				holder.lin_list = convertView.findViewById(R.id.lin_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_name.setText(data.get(position).getCardName());// 显示内容

			// Popem 2 and 1 get the creator and administrator marks, the address-book marker -1024
			// gets the mail-list mark, and any other value hides the badge.
			int popem = data.get(position).getPopem();
			if (popem == 2) {
				holder.img_popem.setVisibility(View.VISIBLE);
				holder.img_popem.setImageDrawable(getResources().getDrawable(
						R.drawable.mark_class_create_person));
			} else if (popem == 1) {
				holder.img_popem.setVisibility(View.VISIBLE);
				holder.img_popem.setImageDrawable(getResources().getDrawable(
						R.drawable.mark_class_administrator));
			} else if (popem == -1024) {
				holder.img_popem.setVisibility(View.VISIBLE);
				holder.img_popem.setImageDrawable(getResources().getDrawable(
						R.drawable.mark_class_mail_list));
			} else {
				holder.img_popem.setVisibility(View.GONE);
			}
			// An empty header URL goes straight to the name-based fallback avatar instead of a
			// network load.
			if (data.get(position).getTHeaderUrl().length() > 0) {
				imageLoader.displayImage(
						ImageUrlHelper.imageUrlSmall(data.get(position)
								.getTHeaderUrl()), holder.circularImage,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// 头像加载失败时按名字长度换用默认头像
								if (position < data.size()) {
									// The bound check guards against data having shrunk, since
									// onResume clears and refills it, between the request and this
									// failure callback.
									imageLoader.displayImage(handImageUrl(data
											.get(position).getCardName()
											.length()), holder.circularImage,
											options);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				imageLoader.displayImage(handImageUrl(data.get(position)
						.getCardName().length()), holder.circularImage, options);
			}
			// The checkbox is set on every bind, because a recycled row still carries the previous
			// row's state.
			if (data.get(position).getChecked()) {
				holder.check_box.setChecked(true);
			} else {
				holder.check_box.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Loads the class roster for the ClassID in the launching Intent, which is 0 if absent; both
	 * callbacks dismiss the progress dialog opened in onCreate.
	 */
	void GetData() {
		String url = "Personal/ClassUserList.ashx?token=" + token
				+ "&ClassID="
				+ getIntent().getIntExtra("ClassID", 0);
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		 System.out.println(ServiceHelper.URL(url));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pd != null)
					pd.dismiss();
				String content = new String(responseBody);
				System.out.println(content);
				try {
					JSONObject json = new JSONObject(content);

					JSONArray json_data = json.getJSONArray("List");

					// Each returned member starts checked and is appended after any rows data
					// already holds.
					for (int i = 0; i < json_data.length(); i++) {
						NotifyUserData nud = new NotifyUserData();
						nud.setUserID(json_data.getJSONObject(i).getInt(
								"UserID"));
						nud.setPopem(json_data.getJSONObject(i).getInt("Popem"));
						nud.setMobile(json_data.getJSONObject(i).getString(
								"Mobile"));
						nud.setCardName(json_data.getJSONObject(i).getString(
								"CardName"));
						nud.setTHeaderUrl(json_data.getJSONObject(i).getString(
								"THeaderUrl"));
						nud.setChecked(true);

						data.add(nud);
					}
					// UserData is rebuilt from data, skipping address-book rows, so later visits
					// start from the fetched roster instead of calling the server again.
					NotifyClassContactData.UserData.clear();
					for (int i = 0; i < data.size(); i++) {// 复制已选择的老师和家长
						// address-book rows (-1024) stay in ContectData only
						if (data.get(i).getPopem() != -1024) {
							NotifyClassContactData.UserData.add(data.get(i).clone());
						}
					}
					// When rows exist, the list is shown and the adapter attached; otherwise the
					// empty-state text replaces the list.
					if (data.size() > 0) {
						check_box_all.setChecked(true);
						txt_null.setVisibility(View.GONE);
						lv_add_contect.setVisibility(View.VISIBLE);
						lv_add_contect.setAdapter(adapter);
					} else {
						txt_null.setVisibility(View.VISIBLE);
						lv_add_contect.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A malformed response only prints the stack trace; the dialog is already gone
					// and the list keeps its current rows.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure only closes the dialog; no message is shown and data is
				// unchanged.
				if (pd != null)
					pd.dismiss();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds data from the shared lists every time the screen comes to the front, right
		// after onCreate and on return from the address-book picker, so it reflects whatever the
		// buttons wrote back before leaving.
		data.clear();
		for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
			data.add(NotifyClassContactData.UserData.get(i).clone());
		}
		// 通讯录中已选的联系人：UserID存其下标，Popem标为-1024
		for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
			// Only contacts still checked in ContectData are appended, and they come after all
			// class members.
			if (NotifyClassContactData.ContectData.get(i).getChecked()) {
				data.add(NotifyClassContactData.ContectData.get(i).clone());
				data.get(data.size() - 1).setUserID(i);
				data.get(data.size() - 1).setPopem(-1024);
			}
		}

		int datachecked = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getChecked()) {
				datachecked++;
			}
		}
		// With empty data the count is 0 == 0, so select-all is ticked even when nothing is
		// listed.
		if (datachecked == data.size()) {
			check_box_all.setChecked(true);
		} else {
			check_box_all.setChecked(false);
		}
		if (data.size() > 0) {
			txt_null.setVisibility(View.GONE);
			lv_add_contect.setVisibility(View.VISIBLE);
		} else {
			txt_null.setVisibility(View.VISIBLE);
			lv_add_contect.setVisibility(View.GONE);
		}
		lv_add_contect.setAdapter(adapter);
		// Stores a fixed helpType value in the "help" preferences each time the screen resumes.
		sphelp.edit().putInt("helpType", 9).commit();
		MobclickAgent.onPageStart("NotifyAddClassUserList");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These analytics page-end and pause calls are paired with the start and resume calls in
		// onResume.
		MobclickAgent.onPageEnd("NotifyAddClassUserList");
		MobclickAgent.onPause(this);

	}

}
