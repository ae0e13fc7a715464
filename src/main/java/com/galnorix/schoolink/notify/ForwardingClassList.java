/*
 * Lets the user choose a class to forward an article to. onCreate reads the stored Token and the
 * ClassID extra, shows a progress dialog and calls getData. getData asks the ClassCanPost service
 * for the classes and appends each returned ClassID and Name to list. If nothing comes back, the
 * list is swapped for the empty image and message. Otherwise jieguo is posted to hander, which
 * attaches the adapter and a click listener that starts ForwardingIndex with ArticleID, ClassID
 * and Name and then closes this screen.
 */
package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardingClassList extends BaseActivityTop {
	/**
	 * The message code hander checks; only a message with this value attaches the list.
	 */
	int jieguo=1;
	 private ClassMesAdapter adapter;
	String token;
	SharedPreferences spuser;
	private List<ClassMes> list = new ArrayList<>();
	int classid;
	ProgressDialog pd;
	ImageView im;
	TextView text,title;
	ListView lv;
	/**
	 * Created with the activity, this Handler uses the main thread's looper, so the adapter and
	 * listener are attached on the UI thread.
	 */
	Handler hander=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==jieguo) {
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent=new Intent(ForwardingClassList.this,ForwardingIndex.class);
						// ArticleID is passed through unchanged and becomes 0 if this screen was
						// opened without it.
						intent.putExtra("ArticleID", getIntent().getIntExtra("ArticleID",0));
						intent.putExtra("ClassID", list.get(position).ClassID);
						intent.putExtra("Name", list.get(position).Name);
						startActivity(intent);
						finish();
					}
				});

			}
		}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forwarding_class_list);
		AppManager.getAppManager().addActivity(this);
		lv=(ListView) findViewById(R.id.lvclassxinx);
		im=(ImageView) findViewById(R.id.image);
		text=(TextView) findViewById(R.id.text);
		title=(TextView)findViewById(R.id.title);
		Button back=(Button) findViewById(R.id.back_me);
		title.setText("转发班级列表");
		text.setText("你还没有可转发通知的班级");
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		// When the extra is missing, -1 is sent as classid.
		classid=getIntent().getIntExtra("ClassID",-1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ClassMesAdapter(this, list);
		pd= ProgressDialog.show(this, "提示", "加载中，请稍后……");
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("ForwardingClassList"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	private void getData() {
		String url = "Personal/ClassCanPost.ashx?token=" + token + "&classid="+classid;
		Log.d("FILENAME",ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		// The short_time string resource must parse as an integer; otherwise Integer.valueOf
		// throws before the request is sent.
		int webtime =Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				try {
					pd.dismiss();
					// i works as a flag: it stays 1 when List is empty and becomes 2 once any
					// entry is added, which decides between the empty-state views and the list.
					int i=1;
					JSONObject json=new JSONObject(content);
					// A response without a List array throws JSONException, which only dismisses
					// the dialog and prints the trace.
					JSONArray jsonarray = json.getJSONArray("List");
					System.out.println("列表返回"+content);
					for (int j = 0; j < jsonarray.length(); j++) {
						ClassMes dt = new ClassMes();
						dt.ClassID=jsonarray.getJSONObject(j).getInt("ClassID");
						dt.Name=jsonarray.getJSONObject(j).getString("Name");
						list.add(dt);
						i=2;
					}
					if (i==1) {
						lv.setVisibility(View.GONE);
						im.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
					}else {
					hander.sendEmptyMessage(jieguo);
					}
				} catch (JSONException e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}});}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForwardingClassList");
		MobclickAgent.onPause(this);
	}

	private static class ViewHolder {
		TextView className;
		TextView createUser;
	}

	/**
	 * Rows are read from the activity's list field, so entries appended by getData appear without
	 * passing a new list.
	 */
	private class ClassMesAdapter extends BaseAdapter {
		private Context mContext;

		public ClassMesAdapter(Context context, List<ClassMes> classes) {
			mContext = context;
		}

		public int getCount() {
			// Returns 0 for a null or empty list.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		public Object getItem(int position) {
			if (position >= 0 && position < list.size()) {
				return list.get(position);
			}

			return null;
		}

		/**
		 * Every row reports id 0; the click handler uses position to pick the class.
		 */
		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_forwarding_classlist_item, null);
				viewHolder.className = (TextView) convertView.findViewById(R.id.classname);
				viewHolder.createUser = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.className.setText(list.get(position).Name);

			return convertView;
		}
	}
	/**
	 * One class from the response, used as the row label and as the extras sent to
	 * ForwardingIndex.
	 */
	public class ClassMes {
		public int ClassID;
		String Name;
	}
}
