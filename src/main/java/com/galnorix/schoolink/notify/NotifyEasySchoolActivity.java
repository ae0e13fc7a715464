/*
 * Shows a paged list of school notice groups fetched from the server, each group drawn as one card
 * of title and content lines. On create it shows the first page saved earlier in the app cache
 * directory, then requests page 1 from the network. Pull-to-refresh sets page back to 1 and
 * load-more raises it by one. Each request posts its parsed list to the handler, tagged with the
 * page number it asked for. The handler replaces data and rewrites the cache for page 1, or
 * appends for later pages. The adapter reads the shared data field on every call.
 */
package com.galnorix.schoolink.notify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.EasySchoolContentData;
import com.galnorix.schoolink.bean.EasySchoolData;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyEasySchoolActivity extends BaseActivityTop{
	
	SharedPreferences spuser;
	String token;
	XListView listView;
	Button back;
	MyAdapter adapter;
	Handler mHandler;
	/**
	 * Page of the latest request; the handler compares each reply's arg1 against it, so it must be
	 * set before getEasySchoolData is called.
	 */
	int page=1;//请求页码
	/**
	 * Taken from PageCount on each successful reply; for example, with PageCount 3, load-more
	 * stays on at page 2 and turns off at page 3.
	 */
	int maxPage=0;//最大页码
	List<EasySchoolData> data;
	RelativeLayout ly_null_data,rl_myzy,rl_zyapp;
	private SharedPreferences spclass;
	SerializableHelper serializableHelper;
	String Cache_FILE,Cache_FilePath,Cache_FileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify_easyschool_activity);		
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		// If no token is stored this is null, and the request URL then carries the text "null".
		token=spuser.getString("Token",null);
		//=========初始化========//
		back=(Button) findViewById(R.id.back);
		listView=(XListView) findViewById(R.id.lv_content);
		rl_myzy=(RelativeLayout) findViewById(R.id.rl_myzy);
		rl_zyapp=(RelativeLayout) findViewById(R.id.rl_zyapp);
		ly_null_data=(RelativeLayout) findViewById(R.id.ly_null_data);
		//=======缓存初始化======//
		serializableHelper=new SerializableHelper();
		// The cache is kept per user; for example, UserID 42 gives
		// cacheDir/Schoolink/cache/42/zyxy/easySchool. A missing UserID falls back to 0.
		Cache_FILE="/Schoolink/cache/"+spuser.getInt("UserID", 0)+"/zyxy/";
		Cache_FilePath=getCacheDir().getAbsolutePath()+Cache_FILE;
		Cache_FileName="easySchool";
		//=======数据初始化=====//
		data=new ArrayList<EasySchoolData>();
		adapter=new MyAdapter(this);
		//=======缓存=====//
		try {
			File file=new File(Cache_FilePath+Cache_FileName);
			// Any read failure is swallowed by the empty catch below, so the network request at
			// the end of onCreate still runs.
			if(file.exists()){
				System.out.println("读取缓存文件");
				data=(List<EasySchoolData>) serializableHelper.Read(Cache_FilePath+Cache_FileName);
				listView.stopLoadMore();
				// Load-more is turned off here, but setPullLoadEnable(true) further down turns it
				// on again.
				listView.setPullLoadEnable(false);
				// Read can yield null, in which case the adapter is not attached and only the
				// empty-data view shows until the first page arrives.
				if(data!=null){
					ly_null_data.setVisibility(View.GONE);
					listView.setAdapter(adapter);
				}else{
					ly_null_data.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
		
		//====点击事件=======//
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//====listview刷新和加载控件=====//
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		mHandler = new Handler();
		
		SimpleDateFormat date=new SimpleDateFormat("MM-dd HH:mm:ss");
	    
		listView.setRefreshTime(date.format(new Date()));
		
		listView.setXListViewListener(new XListView.IXListViewListener()
		  {
		   @Override
		   public void onRefresh()
		   {
			   SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");
			   listView.setRefreshTime(sdf.format(new Date()));//设置刷新时间
		   // Resetting to 1 makes the handler replace the list instead of appending to it.
		   page=1;
		   getEasySchoolData();
		   }
		      @Override
		      public void onLoadMore()
		   {
		   // The page is raised before the request; if the request fails, the handler lowers it
		   // again.
		   page++;
		   getEasySchoolData();
		   }
		});	
		
		rl_myzy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotifyEasySchoolActivity.this,BannerWebActivity.class);
				// The target is the stored base URL plus "?bxtid=" and the stored mobile number;
				// missing values become empty strings.
				intent.putExtra("BannerUrl",spuser.getString("EducloudMyUrl", "")+"?bxtid="+spuser.getString("Mobile", ""));
				System.out.println(spuser.getString("EducloudMyUrl", "")+"bxtid="+spuser.getString("Mobile", ""));
				startActivity(intent);
			}
		});
		rl_zyapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotifyEasySchoolActivity.this,BannerWebActivity.class);
				intent.putExtra("BannerUrl",spuser.getString("EducloudAppUrl", "")+"?bxtid="+spuser.getString("Mobile", ""));
				System.out.println(spuser.getString("EducloudAppUrl", "")+"bxtid="+spuser.getString("Mobile", ""));
				startActivity(intent);
			}
		});
		
		// Runs even when a cached list was shown; a successful reply replaces that list.
		getEasySchoolData();
	}

	/**
	 * Requests the current page of 10 groups and posts the result to handler with what 1 on
	 * success or what 2 on failure.
	 */
	void getEasySchoolData(){
		final List<EasySchoolData> list=new ArrayList<EasySchoolData>();
		// A snapshot of page, because a refresh or load-more can change page before this reply
		// comes back.
		final int requested=page;
		String url="Notify/EasyZyxy.ashx?token="+token+"&pageID="+page+"&pageSize=10";
		AsyncHttpClient client=new AsyncHttpClient();
		// Timeout in milliseconds, so 30 seconds.
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String content=new String(responseBody);
				System.out.println(content);
				try {
					JSONObject js=new JSONObject(content);
					maxPage=js.getInt("PageCount");
					if(page>=maxPage){
						listView.setPullLoadEnable(false);//上拉停止加载
					    listView.stopLoadMore();
					}else{
						listView.setPullLoadEnable(true);//上拉可以加载
					}
					JSONArray json=js.getJSONArray("List");
					// Any non-empty page stores 1 under EasySchoolCount in the class preferences;
					// nothing here resets it to 0.
					if(json.length()>0){
						spclass.edit().putInt("EasySchoolCount",1).commit();
					}
					// Each group needs Title, Type, Url and a nested List of Title/Content pairs.
					// A missing key throws JSONException, which drops the whole page in the catch
					// below, so no message is posted for it.
					for(int i=0;i<json.length();i++){
						EasySchoolData esd=new EasySchoolData();
						List<EasySchoolContentData> lists=new ArrayList<EasySchoolContentData>();
						esd.setTitle(json.getJSONObject(i).getString("Title"));
						esd.setType(json.getJSONObject(i).getInt("Type"));
						esd.setUrl(json.getJSONObject(i).getString("Url"));
						JSONArray jsList=json.getJSONObject(i).getJSONArray("List");
						for(int j=0;j<jsList.length();j++){
							EasySchoolContentData escd=new EasySchoolContentData();
							escd.setTitle(jsList.getJSONObject(j).getString("Title"));
							escd.setContent(jsList.getJSONObject(j).getString("Content"));
							lists.add(escd);
						}
						esd.setList(lists);
						list.add(esd);
					}
					// Decided from this page alone, so an empty later page also shows the
					// empty-data view over the list already loaded.
					if(list.size()>0){
						ly_null_data.setVisibility(View.GONE);
					}else{
						ly_null_data.setVisibility(View.VISIBLE);
					}
					Message message = Message.obtain();
		            message.what = 1;
		            message.obj = list;
		            message.arg1 = requested;
		            // A zero delay still queues the message, so the list is changed inside
		            // handleMessage rather than in this callback.
		            handler.sendMessageDelayed(message, 0);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(NotifyEasySchoolActivity.this, R.drawable.icon_popup_sad,"网络异常");
				Message message = Message.obtain();
	            message.what = 2;
	            message.obj = list;
	            message.arg1 = requested;
	            handler.sendMessageDelayed(message, 0);
			}
		});
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
	    	// Both spinners are stopped for every message, including the failure message (what 2),
	    	// which carries an empty list.
	    	listView.stopLoadMore();
			listView.stopRefresh();
	    	// an answer for a page other than the one asked for last (a load-more overtaken by a
	    	// refresh) is dropped; a failed later page is asked for again on the next load-more
	    	if(msg.arg1!=page){
	    		return;
	    	}
	    	// For example, if a load-more for page 3 fails, page goes back to 2.
	    	if(msg.what==2&&page>1){
	    		page--;
	    	}
	    	if(msg.what==1){
	    		if(page==1){
	    			// Only page 1 replaces the list and is written to the cache, so the cache
	    			// holds the first page alone.
	    			data=(List<EasySchoolData>)msg.obj;
	    			page=1;
	    			serializableHelper.Write(data, Cache_FilePath, Cache_FileName);
	    			listView.clearFocus();
					// Setting the adapter again makes the list redraw from the new data and return
					// to the top.
					listView.setAdapter(adapter);
	    		}else{
	    			// Later pages are appended in the order their replies arrive.
	    			data.addAll((Collection<? extends EasySchoolData>) msg.obj);
	    			adapter.notifyDataSetChanged();
	    		}		    		
	    	}
	    }
	};
	
	/**
	 * Holds one row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		ImageView headImage;
		RelativeLayout ry_type,ly_detail;
		LinearLayout ly_all;
		TextView txt_title,txt_type,txt_content,txt_end;
    }
	/**
	 * Reads the outer data field on every call, so a newly assigned list shows after the next
	 * setAdapter or notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater=null;
		String str;
		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.layout_notify_easyschool_activity_item, null);
				holder.headImage=(ImageView) convertView.findViewById(R.id.img_head);
				holder.ry_type=(RelativeLayout) convertView.findViewById(R.id.ry_type);
				holder.ly_all=(LinearLayout) convertView.findViewById(R.id.ly_all);
				holder.txt_title=(TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_type=(TextView) convertView.findViewById(R.id.txt_type);
				holder.txt_content=(TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_end=(TextView) convertView.findViewById(R.id.txt_end);
				holder.ly_detail=(RelativeLayout) convertView.findViewById(R.id.ly_detail);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// The group's Type picks the icon and background colour; type 0 and any type not
			// listed share the timetable icon on yellow.
			switch (data.get(position).getType()) {
			case 1:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_information_centre));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_green);
				break;
			case 5:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_electronic_badge_news));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_blue);
				break;
			case 10:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_results));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_light_blue);
				break;
			case 12:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_repair_items));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_yellow);
				break;
				
			case 13:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_salary_bill));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_red);
				break;
			case 8:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_school_management));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_violet);
				break;
			case 9:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_teacher_curriculum));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_blue);
				break;
			case 111:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_teacher_address_book));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_light_blue);
				break;
			case 911:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_class));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_green);
				break;
			case 0:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_timetable));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_yellow);
				break;
			default:
				holder.headImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_class_timetable));
				holder.ry_type.setBackgroundResource(R.drawable.background_zhiyun_school_yellow);
				break;
			}
			
			holder.txt_type.setText(data.get(position).getTitle());
			// All three texts are reset first because a recycled row still holds the previous
			// group's text.
			str="";
			holder.txt_title.setText("");
			holder.txt_end.setText("");
			// The first entry goes to txt_title, the last to txt_end, and the rest join with
			// newlines into txt_content. For example, entries A, B, C and D give title A, content
			// "B\nC" and end D. A single entry fills only the title, and two entries fill the
			// title and end.
			for(int i=0;i<data.get(position).getList().size();i++){
				if(i==0){
					// An entry with an empty title shows its content without the colon; middle
					// entries always get the colon.
					if(data.get(position).getList().get(i).getTitle().length()==0){
						holder.txt_title.setText(data.get(position).getList().get(i).getTitle()+data.get(position).getList().get(i).getContent());
					}else{
						holder.txt_title.setText(data.get(position).getList().get(i).getTitle()+":"+data.get(position).getList().get(i).getContent());
					}					
				}else if(i==data.get(position).getList().size()-1){
					if(data.get(position).getList().get(i).getTitle().length()==0){
						holder.txt_end.setText(data.get(position).getList().get(i).getTitle()+data.get(position).getList().get(i).getContent());
					}else{
						holder.txt_end.setText(data.get(position).getList().get(i).getTitle()+":"+data.get(position).getList().get(i).getContent());
					}
					
				}else if(i==data.get(position).getList().size()-2){
					str+=data.get(position).getList().get(i).getTitle()+":"+data.get(position).getList().get(i).getContent();
				}else{
					str+=data.get(position).getList().get(i).getTitle()+":"+data.get(position).getList().get(i).getContent()+"\n";
				}
			}
			// Set again on every bind so a recycled row opens the URL of the group it now shows.
			holder.ly_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NotifyEasySchoolActivity.this,BannerWebActivity.class);
					intent.putExtra("BannerUrl", data.get(position).getUrl());
					startActivity(intent);
				}
			});
			
			holder.txt_content.setText(str);

			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, before the base class resume.
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		super.onResume();
	}
}
