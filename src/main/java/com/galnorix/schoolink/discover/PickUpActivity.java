/*
 * Lists the people to notify for pickup and lets the user call one or confirm a pickup, with a
 * toggle to a history list. getPeople and getHistory fill people and history through JsonHandler,
 * which parses the body and hands it to onJson. A row click stores its index in pos. A row not yet
 * called sends PickUpCall at once; a called row asks for confirmation first and then sends
 * PickUpDone. On success, send flips the row's IsCall locally and keeps the call time in the
 * pickup preferences under call_ plus the user ID, which PeopleAdapter shows.
 */
package com.galnorix.schoolink.discover;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.PickUpHistoryData;
import com.galnorix.schoolink.bean.PickUpUserName;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.ClassDismissQuitPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 接孩子：老师看到所管理班级的家长，点一下通知家长到校门口接孩子，家长接到后确认；
 * 也可查看接送记录。今天通知的时间记在 pickup 配置中（退出登录时清除）。
 */
public class PickUpActivity extends BaseActivityTop {

	ArrayList<PickUpUserName> people = new ArrayList<PickUpUserName>();
	ArrayList<PickUpHistoryData> history = new ArrayList<PickUpHistoryData>();
	ListView lv_people, lv_history;
	TextView bt_history;
	SharedPreferences sppickup;
	String token;
	/**
	 * Kept in a field so its own click listener can dismiss it.
	 */
	ClassDismissQuitPOP donePop;
	/**
	 * Index into people of the last tapped row; send reads it when it runs.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pickup_activity);
		// The token defaults to the text 0 when no user is stored.
		token = getSharedPreferences("user", MODE_PRIVATE).getString("Token", "0");
		sppickup = getSharedPreferences("pickup", MODE_PRIVATE);
		lv_people = (ListView) findViewById(R.id.lv_people);
		lv_history = (ListView) findViewById(R.id.lv_history);
		bt_history = (TextView) findViewById(R.id.bt_history);
		lv_people.setAdapter(new PeopleAdapter());
		lv_history.setAdapter(new HistoryAdapter());
		lv_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				// IsCall 0 means not yet called; any other value goes through the confirmation
				// popup.
				if (people.get(position).getIsCall() == 0) {
					send("Discover/PickUpCall.ashx");
				} else {
					donePop = new ClassDismissQuitPOP(PickUpActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							donePop.dismiss();
							send("Discover/PickUpDone.ashx");
						}
					}, 3);
					donePop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		bt_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current visibility of the history list decides the direction, so the button
				// alternates between the two lists.
				boolean show = lv_history.getVisibility() != View.VISIBLE;
				lv_history.setVisibility(show ? View.VISIBLE : View.GONE);
				lv_people.setVisibility(show ? View.GONE : View.VISIBLE);
				bt_history.setText(show ? "接送名单" : "接送记录");
				if (show) {
					// History is fetched again on each switch to it and is not cached.
					getHistory();
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getPeople();
	}

	void getPeople() {
		// No timeout is set, so the AsyncHttpClient default applies.
		new AsyncHttpClient().get(ServiceHelper.URL("Discover/PickUpUserList.ashx?token=" + token), new JsonHandler() {
			@Override
			void onJson(JSONObject json) throws Exception {
				JSONArray list = json.getJSONArray("List");
				people.clear();
				for (int i = 0; i < list.length(); i++) {
					PickUpUserName p = new PickUpUserName();
					p.setUserID(list.getJSONObject(i).getInt("UserID"));
					p.setCardName(list.getJSONObject(i).getString("CardName"));
					p.setIsCall(list.getJSONObject(i).getInt("IsCall"));
					people.add(p);
				}
				// The empty-state view follows only the people list; the history list has none.
				findViewById(R.id.ly_null_data).setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
				((BaseAdapter) lv_people.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	void getHistory() {
		new AsyncHttpClient().get(ServiceHelper.URL("Discover/PickUpHistory.ashx?token=" + token), new JsonHandler() {
			@Override
			void onJson(JSONObject json) throws Exception {
				JSONArray list = json.getJSONArray("List");
				history.clear();
				for (int i = 0; i < list.length(); i++) {
					PickUpHistoryData h = new PickUpHistoryData();
					h.setTxt_time(list.getJSONObject(i).getString("Time"));
					h.setRemark(list.getJSONObject(i).getString("Remark"));
					history.add(h);
				}
				((BaseAdapter) lv_history.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/** 通知家长（PickUpCall）或确认已接到（PickUpDone） */
	void send(final String api) {
		// The row is captured before the request, so the success handler updates that same object
		// even if pos changes in the meantime.
		final PickUpUserName p = people.get(pos);
		new AsyncHttpClient().get(ServiceHelper.URL(api + "?token=" + token + "&UserID=" + p.getUserID()), new JsonHandler() {
			@Override
			void onJson(JSONObject json) throws Exception {
				// Any Result other than 0 counts as a failure and leaves the row and the
				// preferences unchanged.
				if (json.getInt("Result") != 0) {
					TipsToast.showTips(PickUpActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					return;
				}
				TipsToast.showTips(PickUpActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
				// Flips between 0 and 1: a successful call sets 1 and a successful done sets 0;
				// any value other than 0 or 1 becomes 0.
				p.setIsCall(p.getIsCall() == 0 ? 1 : 0);
				if (p.getIsCall() == 1) {
					// Stores the local HH:mm. For example, user 15 called at 16:05 gives key
					// call_15 with 16:05, which the row shows as 已通知 16:05，点此确认已接到.
					sppickup.edit().putString("call_" + p.getUserID(), new SimpleDateFormat("HH:mm").format(new Date())).commit();
				} else {
					// Removing the key on done means a later call records a fresh time.
					sppickup.edit().remove("call_" + p.getUserID()).commit();
				}
				((BaseAdapter) lv_people.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/** 解析返回的 JSON；网络或数据出错时提示 */
	abstract class JsonHandler extends AsyncHttpResponseHandler {
		/**
		 * Subclasses put all response handling here; onSuccess wraps it in one try.
		 */
		abstract void onJson(JSONObject json) throws Exception;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Exceptions thrown by onJson, not only parse errors, end in the same data-error
			// toast.
			try {
				onJson(new JSONObject(new String(responseBody)));
			} catch (Exception e) {
				TipsToast.showTips(PickUpActivity.this, R.drawable.icon_popup_sad, "数据异常");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			TipsToast.showTips(PickUpActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("PickUpActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PickUpActivity");
		MobclickAgent.onPause(this);
	}

	class PeopleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return people.size();
		}

		@Override
		public Object getItem(int position) {
			return people.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PickUpActivity.this).inflate(R.layout.layout_pickup_item, null);
			}
			PickUpUserName p = people.get(position);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(p.getCardName());
			TextView state = (TextView) convertView.findViewById(R.id.txt_state);
			// A row marked called with no call_ entry, for example one that arrived already called
			// from the server, shows an empty time after 已通知.
			state.setText(p.getIsCall() == 1 ? "已通知 " + sppickup.getString("call_" + p.getUserID(), "") + "，点此确认已接到" : "点此通知接孩子");
			state.setTextColor(getResources().getColor(p.getIsCall() == 1 ? R.color.light_red : R.color.PeaGreen));
			return convertView;
		}
	}

	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public Object getItem(int position) {
			return history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses the pickup row layout: the remark goes in the name slot and the time in
				// the state slot, drawn in gray.
				convertView = LayoutInflater.from(PickUpActivity.this).inflate(R.layout.layout_pickup_item, null);
			}
			((TextView) convertView.findViewById(R.id.txt_name)).setText(history.get(position).getRemark());
			TextView time = (TextView) convertView.findViewById(R.id.txt_state);
			time.setText(history.get(position).getTxt_time());
			time.setTextColor(getResources().getColor(R.color.Gray));
			return convertView;
		}
	}
}
