/*
 * Shows a paged list of notices for one team, chosen by the TeamID intent extra. onCreate sets up
 * image options and the adapter, and fills the list from a per-user, per-team file cache when one
 * exists. It may tell the server the team's notices are read, then requests page 1.
 * requestInterface fetches a page using the stored token and passes the parsed items, tagged with
 * their page number, to the handler. The handler replaces the list and rewrites the cache for page
 * 1, or appends later pages. The adapter reads the shared data field directly, and tapping a row
 * opens the notice's DetailUrl in BannerWebActivity.
 */
package com.galnorix.schoolink.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.OrgNotifyData;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamNotifyActivity extends BaseActivityTop{
	private XListView listView;
	private TextView title;
	private RelativeLayout ry_null_data;
	private MyAdapter adapter;
	private Button back;
	/**
	 * Rows shown by MyAdapter; the cache read or a page-1 response replaces the whole list, and
	 * later pages are appended to it.
	 */
	private List<OrgNotifyData> data = new ArrayList<OrgNotifyData>();
	/**
	 * 1-based number of the page asked for last; onRefresh resets it to 1, onLoadMore increments
	 * it before requesting, and the handler checks each response against it.
	 */
	private int pageID = 1;
	/**
	 * Total page count from the latest PageCount; once pageID reaches it, pulling to load more is
	 * switched off.
	 */
	private int maxPage;
	private int pageSize = 10;
	private SharedPreferences spuser;
	private String token;
	private SerializableHelper serializablehelper;
	/**
	 * The path is the app cache dir plus a folder per UserID, and the file name starts with the
	 * TeamID, so each user and team keep a separate cached first page; a missing preference or
	 * extra becomes 0.
	 */
	private String Cache_FILE,Cache_FileName,Cache_FilePath;
	private ProgressBar progress;
	protected ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_team_notify_activity);
		spuser = getSharedPreferences("user", Context.MODE_PRIVATE);
		token = spuser.getString("Token", null);
		
		imageLoader = ImageLoader.getInstance();
        // The loading, empty-URI and failure states all show the same placeholder, and views are
        // reset before loading so a recycled row does not keep the previous row's picture.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.notify_image_none)
                .showImageForEmptyUri(R.drawable.notify_image_none)
                .showImageOnFail(R.drawable.notify_image_none)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        
        adapter = new MyAdapter(this);
        
        serializablehelper = new SerializableHelper();
		Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0)+
				"/ClassList/";
		Cache_FilePath = getCacheDir().getAbsolutePath() + Cache_FILE;
		Cache_FileName = getIntent().getIntExtra("TeamID", 0)+"OrgNotify";
		
		listView = (XListView)findViewById(R.id.listView);
		title = (TextView)findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("Title"));
		ry_null_data = (RelativeLayout)findViewById(R.id.ry_null_data);
		back = (Button)findViewById(R.id.back);
		progress = (ProgressBar)findViewById(R.id.pro_title);
		
		// Load-more stays off until a response shows there are more pages than the current one.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.stopLoadMore();
		// The pull header shows when the list was last refreshed, as month-day and time.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		listView.setRefreshTime(time);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				listView.setRefreshTime(time);
				// Restarting at page 1 makes the handler replace the list instead of appending to
				// it.
				pageID = 1;
				requestInterface();
			}
			
			@Override
			public void onLoadMore() {
				pageID++;
				requestInterface();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Show the cached list while the first page is being requested
		try{
			File f=new File(Cache_FilePath + Cache_FileName);
			if (f.exists()) {
				// The cast expects the list the handler wrote; any exception while reading is
				// swallowed, so the empty list and the request below fill the screen.
				data =(ArrayList<OrgNotifyData>)serializablehelper.Read(Cache_FilePath+Cache_FileName);
				if (data!=null) {
					listView.setVisibility(View.VISIBLE);
					ry_null_data.setVisibility(View.GONE);
					System.out.println("dataSize=============="+data.size());
					listView.setAdapter(adapter);
				}else {
					listView.setVisibility(View.GONE);
					ry_null_data.setVisibility(View.VISIBLE);
				}
			}
			
		}catch(Exception e){
			
		}
		
		// Only when the caller passes IsNew as 1 is the read-state request sent.
		if (getIntent().getIntExtra("IsNew", 0)==1) {
			requestInflaterForDot();
		}
		// The progress bar stays visible until the first response or failure hides it.
		progress.setVisibility(View.VISIBLE);
		requestInterface();
	}
	
	void requestInflaterForDot(){
		String url = "Org/SetReadType.ashx?token="+token+"&orgID="+getIntent().getIntExtra("TeamID", 0);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String content = new String(responseBody);
							JSONObject json = new JSONObject(content);
							// A Result of 0 means success and sets RESULT_OK for the calling
							// activity; any other value shows the server's Message as a tip.
							if (json.getInt("Result")==0) {
								setResult(RESULT_OK);
							}else {
								TipsToast.showTips(TeamNotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						TipsToast.showTips(TeamNotifyActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
					}
				});
	}
	
	void requestInterface() {
		// page captures pageID at request time, so the handler can tell which request these items
		// belong to even if pageID has moved on.
		final List<OrgNotifyData> list = new ArrayList<OrgNotifyData>();
		final int page = pageID;
		String url = "Org/GetNoticeList.ashx?token="+token+"&orgID="+getIntent().getIntExtra("TeamID", 0)+"&pageID="+pageID+"&pageSize="+pageSize;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						listView.stopRefresh();
						progress.setVisibility(View.GONE);
						try {
							String content = new String(responseBody);
							System.out.println(content);
							JSONObject object = new JSONObject(content);
							// The response must hold a List array and a PageCount; a missing key
							// throws JSONException, which is only printed, leaving the shown list
							// unchanged.
							JSONArray json = object.getJSONArray("List");
							maxPage = object.getInt("PageCount");
							// Example: with PageCount 3, load-more stays on after pages 1 and 2,
							// and is stopped and disabled once pageID reaches 3.
							if (pageID>=maxPage) {
								listView.stopLoadMore();
								listView.setPullLoadEnable(false);
							}else {
								listView.setPullLoadEnable(true);
							}
							// Visibility is decided by this page's item count alone.
							if (json.length()>0) {
								ry_null_data.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}else {
								ry_null_data.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							for (int i = 0; i < json.length(); i++) {
								OrgNotifyData teamData = new OrgNotifyData();
								teamData.setArticleID(json.getJSONObject(i).getInt("ArticleID"));
								teamData.setTitle(json.getJSONObject(i).getString("Title"));
								teamData.setContent(json.getJSONObject(i).getString("Content"));
								teamData.setDetailUrl(json.getJSONObject(i).getString("DetailUrl"));
								teamData.setTPicture(json.getJSONObject(i).getString("TPicture"));
								teamData.setReadCount(json.getJSONObject(i).getInt("ReadCount"));
								teamData.setCreateTime(json.getJSONObject(i).getString("CreateTime"));
								list.add(teamData);
							}
							// Results go through the handler with what set to 1, the items as obj
							// and the requested page in arg1.
							Message message = new Message();
							message.what = 1;
							message.obj = list;
							message.arg1 = page;
							handler.sendMessageDelayed(message, 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						listView.stopRefresh();
						listView.stopLoadMore();
						// the page that failed is asked for again on the next load-more
						if (page == pageID && pageID > 1) {
							// For example, if load-more moved pageID from 2 to 3 and page 3 fails,
							// pageID goes back to 2 so the next pull asks for 3 again; a failed
							// page 1 leaves pageID at 1.
							pageID--;
						}
						progress.setVisibility(View.GONE);
						TipsToast.showTips(TeamNotifyActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
					}
				});
	}
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread, where the list view and
	 * adapter may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// an answer for a page other than the one asked for last (a load-more overtaken by a
			// refresh) is dropped
			if (msg.what==1 && msg.arg1==pageID) {
				if (pageID==1) {
					// Page 1 replaces data and is written to the cache so the next launch can show
					// it before the network answers; setting the adapter again redraws from the
					// new list.
					data =  (ArrayList<OrgNotifyData>) msg.obj;
					serializablehelper.Write(data, Cache_FilePath, Cache_FileName);
					listView.clearFocus();
					listView.setAdapter(adapter);
				}else {
					// Later pages are appended to the list already shown and the adapter is told
					// to redraw.
					data.addAll((ArrayList<OrgNotifyData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	/**
	 * Reads the activity's data field on every call, so it always reflects whichever list the
	 * field currently holds.
	 */
	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle; recycled rows get their child
			// views back from the tag instead of searching again.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_org_notify_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.txt_title);
				holder.content = (TextView)convertView.findViewById(R.id.txt_content);
				holder.txt_read_num = (TextView)convertView.findViewById(R.id.txt_read_num);
				holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				holder.ry_teamlayout = (LinearLayout)convertView.findViewById(R.id.ry_teamlayout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty TPicture hides the image; otherwise the URL goes through ImageUrlHelper and
			// loads with the shared options.
			if (data.get(position).getTPicture().length()>0) {
				holder.imageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(ImageUrlHelper.imageUrlBigSmall(data.get(position).getTPicture()), holder.imageView, options);
			}else {
				holder.imageView.setVisibility(View.GONE);
			}
			holder.txt_read_num.setText("阅读数量: "+data.get(position).getReadCount()+"");
			holder.txt_time.setText(data.get(position).getCreateTime());
			holder.title.setText(data.get(position).getTitle());
			// Empty content hides the text so the row shows only title, read count and time.
			if (data.get(position).getContent().length()>0) {
				holder.content.setText(data.get(position).getContent());
				holder.content.setVisibility(View.VISIBLE);
			}else {
				holder.content.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled row opens the DetailUrl of
			// the notice it now shows.
			holder.ry_teamlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeamNotifyActivity.this,BannerWebActivity.class);
					intent.putExtra("BannerUrl", data.get(position).getDetailUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Child views of one row, kept in the row's tag so getView finds them once per inflated row.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView title,content,txt_read_num,txt_time;
		LinearLayout ry_teamlayout;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//专门写入数据类
        FloatHelperWriteSp.FloatHelperWriteSp(TeamNotifyActivity.this);
	}
}
