/*
 * Fetches the student's arrival and departure times over a window of DAYS days from the badge
 * service and lists them. onCreate shows a progress dialog and calls GetData, which posts the
 * account, the code and the date range. The Data.model2 array in the response is copied into data
 * in reverse order, and HistoryAdapter draws one row per MyStudenTime. The dialog is dismissed on
 * both success and failure.
 */
package com.galnorix.schoolink.discover;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.MyStudenTime;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 校牌历史记录：最近 30 天每天的到校和离校时间，最近的在前。
 */
public class SchoolHistoryActivityList extends BaseActivityTop {

	/**
	 * Window length; GetData passes DAYS - 1 = 29 to getDateBefore for beginDate and uses today as
	 * endDate.
	 */
	private static final int DAYS = 30;
	ArrayList<MyStudenTime> data = new ArrayList<MyStudenTime>();
	ListView lv_history;
	HistoryAdapter adapter;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_school_history);
		lv_history = (ListView) findViewById(R.id.lv_history);
		adapter = new HistoryAdapter();
		lv_history.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown before the request and dismissed first in both callbacks, so it closes even when
		// parsing fails.
		pd = ProgressDialog.show(this, "提示", "正在获取...");
		GetData();
	}

	void GetData() {
		SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
		// SimpleDateFormat uses the device's default time zone, so today is the local calendar
		// day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();
		RequestParams params = new RequestParams();
		// The account is the stored Mobile, empty if there is none; the code is LearnNum,
		// defaulting to the text 0.
		params.put("account", spuser.getString("Mobile", ""));
		params.put("code", spuser.getString("LearnNum", "0"));
		params.put("beginDate", formatter.format(ElectronicSchoolActivity.getDateBefore(today, DAYS - 1)));
		params.put("endDate", formatter.format(today));
		new AsyncHttpClient().post(ServiceHelper.URLsb("SmartBadge/GetReusltData"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.dismiss();
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// Any status other than 1 shows strError and keeps the previous rows.
					if (json.getInt("status") != 1) {
						TipsToast.showTips(SchoolHistoryActivityList.this, R.drawable.icon_popup_sad, json.getString("strError"));
						return;
					}
					JSONArray days = json.getJSONObject("Data").getJSONArray("model2");
					data.clear();
					// Walks model2 backwards, so the rows are the server order reversed; entries
					// for days A, B and C display as C, B, A.
					for (int i = days.length() - 1; i >= 0; i--) {
						MyStudenTime day = new MyStudenTime();
						day.setDay(days.getJSONObject(i).getString("date"));
						day.setInSchoolTime(days.getJSONObject(i).getString("InSchoolTime"));
						day.setOutSchoolTime(days.getJSONObject(i).getString("OutSchoolTime"));
						data.add(day);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					TipsToast.showTips(SchoolHistoryActivityList.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.dismiss();
				// On failure data is untouched, so the list keeps whatever it showed.
				TipsToast.showTips(SchoolHistoryActivityList.this, R.drawable.icon_popup_sad, R.string.web_error);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("SchoolHistoryActivityList");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolHistoryActivityList");
		MobclickAgent.onPause(this);
	}

	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so all three text fields are rewritten on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SchoolHistoryActivityList.this).inflate(R.layout.layout_school_history_item, null);
			}
			// An empty InSchoolTime reads 未到校 and an empty OutSchoolTime leaves the departure text
			// blank; for example, a day with only 07:45 shows 到校 07:45 and nothing for leaving.
			MyStudenTime day = data.get(position);
			((TextView) convertView.findViewById(R.id.txt_day)).setText(day.getDay());
			((TextView) convertView.findViewById(R.id.txt_in)).setText(
					day.getInSchoolTime().length() > 0 ? "到校 " + day.getInSchoolTime() : "未到校");
			((TextView) convertView.findViewById(R.id.txt_out)).setText(
					day.getOutSchoolTime().length() > 0 ? "离校 " + day.getOutSchoolTime() : "");
			return convertView;
		}
	}
}
