package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.NotifyUserData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的阅读统计：已读和未读的成员。返回时总把 position 和新的未读统计 unReadNum 交给列表
 * （未取到时为 "null"，列表保持原样）。
 */
public class UnReadActivity extends BaseActivityTop {

	int ArticleID, ClassID, position;
	/**
	 * The string "null" is kept when loading fails or Result is non-zero, so the list screen
	 * leaves its row unchanged.
	 */
	String unReadNum = "null";
	String token;
	TextView txt_read, txt_unread;
	ListView lv_read, lv_unread;
	List<NotifyUserData> readList = new ArrayList<NotifyUserData>();
	List<NotifyUserData> unReadList = new ArrayList<NotifyUserData>();
	DisplayImageOptions options;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_unread_activity);
		SharedPreferences spuser = getSharedPreferences("user", MODE_APPEND);
		token = spuser.getString("Token", "0");
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		ClassID = getIntent().getIntExtra("ClassID", 0);
		position = getIntent().getIntExtra("position", 0);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		txt_read = (TextView) findViewById(R.id.txt_read);
		txt_unread = (TextView) findViewById(R.id.txt_unread);
		lv_read = (ListView) findViewById(R.id.lv_read);
		lv_unread = (ListView) findViewById(R.id.lv_unread);
		// The adapters keep references to these two list objects. fill() refills them in place, so
		// notifyDataSetChanged is enough. Assigning new lists would leave the adapters showing the
		// old ones.
		lv_read.setAdapter(new UserAdapter(readList));
		lv_unread.setAdapter(new UserAdapter(unReadList));
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Dismissed in both the failure and the success callback.
		pd = ProgressDialog.show(this, "提示", "加载中，请稍后……");
		getData();
	}

	void getData() {
		String url = "Notify/ClassNotifyReadListV4.ashx?token=" + token + "&ArticleID=" + ArticleID
				+ "&ClassID=" + ClassID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Integer.valueOf(getString(R.string.short_time)));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				pd.dismiss();
				TipsToast.showTips(UnReadActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				pd.dismiss();
				try {
					JSONObject json = new JSONObject(new String(arg2));
					if (json.getInt("Result") != 0) {
						TipsToast.showTips(UnReadActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
						return;
					}
					// Stored before the lists are parsed. If a list entry then fails to parse,
					// unReadNum is already updated while the lists may be partly filled.
					unReadNum = json.getString("ReadStat");
					fill(readList, json.getJSONArray("ReadList"));
					fill(unReadList, json.getJSONArray("UnReadList"));
					// The tab counts are the list sizes, not ReadStat.
					txt_read.setText("已读(" + readList.size() + ")");
					txt_unread.setText("未读(" + unReadList.size() + ")");
					((BaseAdapter) lv_read.getAdapter()).notifyDataSetChanged();
					((BaseAdapter) lv_unread.getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					TipsToast.showTips(UnReadActivity.this, R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}
			}
		});
	}

	void fill(List<NotifyUserData> into, JSONArray list) throws Exception {
		// Cleared first so that a reload does not duplicate rows.
		into.clear();
		for (int i = 0; i < list.length(); i++) {
			NotifyUserData user = new NotifyUserData();
			user.setUserID(list.getJSONObject(i).getInt("UserID"));
			user.setCardName(list.getJSONObject(i).getString("CardName"));
			user.setTHeaderUrl(list.getJSONObject(i).getString("THeaderUrl"));
			into.add(user);
		}
	}

	/** 无论从哪里返回，都把位置和未读统计交给通知列表 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("unReadNum", unReadNum);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("UnReadActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UnReadActivity");
		MobclickAgent.onPause(this);
	}

	class UserAdapter extends BaseAdapter {
		List<NotifyUserData> users;

		UserAdapter(List<NotifyUserData> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(UnReadActivity.this).inflate(R.layout.layout_unread_item, null);
			}
			NotifyUserData user = users.get(position);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(user.getCardName());
			// An empty header URL is passed as null, so the default avatar is shown.
			ImageLoader.getInstance().displayImage(user.getTHeaderUrl().length() > 0
					? ImageUrlHelper.imageUrlSmall(user.getTHeaderUrl()) : null,
					(CircularImage) convertView.findViewById(R.id.image_head), options);
			return convertView;
		}
	}
}
