/*
 * Lets the user pick one class as the target of a notice, survey or long notice. onCreate shows a
 * progress dialog and fetches the class list with the stored token, and the response handler fills
 * the shared data list. That list drives both MyAdapter's rows and the click handler's intents.
 * The "sendTypes" intent extra picks the send screen. A single class skips the list and opens that
 * screen directly, while an empty result shows the no-data layout instead of the list.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.SelectClass;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.notify.SendLongNotifyActivity;
import com.galnorix.schoolink.notify.SendNotifyActivity;
import com.galnorix.schoolink.notify.SendSurveyActivity;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivityTop and relies on layout_select_class providing class_list, back, view and
 * ly_null_data.
 */
public class SelectClassListActivity extends BaseActivityTop{

	Button back;
	View view;
	ListView listview;
	SharedPreferences spuser;
	String token;
	ProgressDialog pd;
	MyAdapter adapter;
	/**
	 * Shared by the response handler, which appends to it, and by the adapter and click listener,
	 * which read it by row position, so row index and list index must stay aligned.
	 */
	List<SelectClass> data;
	protected ImageLoader imageLoader;
	/**
	 * Built in onCreate after GetData is called, but the HTTP response arrives asynchronously once
	 * onCreate has finished, so the options exist before any row is drawn.
	 */
	DisplayImageOptions options;
	RelativeLayout ly_null_data;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_class);
		spuser=getSharedPreferences("user", Context.MODE_PRIVATE);
		token=spuser.getString("Token", null);
		
		listview=(ListView)findViewById(R.id.class_list);
		back=(Button)findViewById(R.id.back);
		view=findViewById(R.id.view);  
		ly_null_data = (RelativeLayout) findViewById(R.id.ly_null_data);
		
		adapter=new MyAdapter(this);
		data=new ArrayList<SelectClass>();
		
		// Each outcome of GetData (failure, parse error or success) dismisses this dialog.
		pd = ProgressDialog .show(SelectClassListActivity.this, "提示", "正在查询 请稍后..."); 
		GetData();
		
		
		imageLoader=ImageLoader.getInstance();
		// Every image state (loading, empty URI, failure) shows the same default header drawable,
		// and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.header_bg_default)
		.showImageForEmptyUri(R.drawable.header_bg_default)
		.showImageOnFail(R.drawable.header_bg_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SelectClassListActivity.this.finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// A sendTypes of 1 opens SendNotifyActivity and 2 opens SendSurveyActivity. Any
				// other value, including a missing extra (default 0), opens
				// SendLongNotifyActivity.
				if (getIntent().getIntExtra("sendTypes", 0)  == 1) {
					Intent intent = new Intent(SelectClassListActivity.this, SendNotifyActivity.class);
					intent.putExtra("ClassID", data.get(arg2).getClassID());
        			intent.putExtra("ClassName",  data.get(arg2).getClassName());
        			startActivity(intent);
				}else if (getIntent().getIntExtra("sendTypes", 0)  == 2) {
					Intent intent = new Intent(SelectClassListActivity.this, SendSurveyActivity.class);
					intent.putExtra("ClassID", data.get(arg2).getClassID());
        			intent.putExtra("ClassName",  data.get(arg2).getClassName());
        			startActivity(intent);
				}else {
					Intent intent = new Intent(SelectClassListActivity.this, SendLongNotifyActivity.class);
					intent.putExtra("ClassID", data.get(arg2).getClassID());
        			intent.putExtra("ClassName",  data.get(arg2).getClassName());
        			startActivity(intent);
				}
    			// Finishing here means pressing back from the send screen skips this list.
    			SelectClassListActivity.this.finish();
			}
		});
	}
	
	/**
	 * Requests the class list for the saved token and fills data from the JSON "List" array. data
	 * is appended to and never cleared, so a second call would duplicate rows.
	 */
	void GetData() {
		String  api="Notify/ClassNotifyCreateClassListV4.ashx?token="+token;
		Log.d("FILENAME", ServiceHelper.URL("Notify/ClassNotifyCreateClassListV4.ashx"));	
		AsyncHttpClient client=new AsyncHttpClient();
		// The timeout comes from the short_time string resource, which must parse as an integer or
		// Integer.valueOf throws.
		int webtime=Integer.valueOf(getString(R.string.short_time));
    	client.setTimeout(webtime);
		client.get(ServiceHelper.URL(api),new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, org.apache.http.Header[] arg1,
					byte[] arg2, Throwable arg3) {
				pd.dismiss();
				   TipsToast.showTips(SelectClassListActivity.this,R.drawable.icon_popup_sad,getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int arg0, org.apache.http.Header[] arg1,
					byte[] arg2) {

				// The body is decoded with the platform default charset.
				String content = new String(arg2);
				Log.d("MainLeftList", "--noticeinfo---" + content);
				try {
					JSONObject json=new JSONObject(content);
					// A response without "List", or an item missing any of the five read keys,
					// throws JSONException. Control then jumps to the catch, and items parsed
					// before the error stay in data without an adapter being set.
					JSONArray array=json.getJSONArray("List");
					
					for (int i = 0; i <array.length(); i++) {
						SelectClass sel=new SelectClass();
						sel.setClassID(array.getJSONObject(i).getInt("ClassID"));
						sel.setClassName(array.getJSONObject(i).getString("Name"));
						sel.setTLogoUrl(array.getJSONObject(i).getString("TLogoUrl"));
						sel.setUserCount(array.getJSONObject(i).getInt("UserCount"));
						sel.setCardName(array.getJSONObject(i).getString("CardName"));

						data.add(sel);
					}
					pd.dismiss();
					
					// Exactly one class: its ID and name go straight to the send screen chosen by
					// sendTypes, and this activity finishes.
					if (array.length() == 1) {
						ly_null_data.setVisibility(View.GONE);
	            	    view.setVisibility(View.VISIBLE);
	            	    listview.setVisibility(View.VISIBLE);
	            	    
	            	    // A single class skips the list and opens the send screen directly
	            	    Intent intent;
						if (getIntent().getIntExtra("sendTypes", 0)  == 1) {
							intent = new Intent(SelectClassListActivity.this, SendNotifyActivity.class);
							intent.putExtra("ClassID", data.get(0).getClassID());
		        			intent.putExtra("ClassName",  data.get(0).getClassName());
						}else if (getIntent().getIntExtra("sendTypes", 0)  == 2) {
							intent = new Intent(SelectClassListActivity.this, SendSurveyActivity.class);
							intent.putExtra("ClassID", data.get(0).getClassID());
		        			intent.putExtra("ClassName",  data.get(0).getClassName());
						}else {
							intent = new Intent(SelectClassListActivity.this, SendLongNotifyActivity.class);
							intent.putExtra("ClassID", data.get(0).getClassID());
		        			intent.putExtra("ClassName",  data.get(0).getClassName());
						}
						startActivity(intent);
		    			SelectClassListActivity.this.finish();
					}else if(array.length()==0){
						ly_null_data.setVisibility(View.VISIBLE);
	            	    view.setVisibility(View.GONE);
	            	    listview.setVisibility(View.GONE);
					}else{
						ly_null_data.setVisibility(View.GONE);
	            	    view.setVisibility(View.VISIBLE);
	            	    listview.setVisibility(View.VISIBLE);
					}
					// The adapter is attached only after data is filled, so it reads the complete
					// list on its first layout.
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					pd.dismiss();
					   TipsToast.showTips(SelectClassListActivity.this,R.drawable.icon_popup_sad,"数据异常");	
					e.printStackTrace();
				}
			}});
	}
	
	private String handImageUrl(int num) {
        int numS = 0;

       String url="drawable://";
       if(num<=6){
    	   numS=num;
       }else{
    	   numS=num%6;
       }

       switch (numS) {
          case 0:
               url=url+R.drawable.head_portrait_class_blue;
               break;
          case 1:
        	   url=url+R.drawable.head_portrait_class_blue;
               break;
          case 2:
        	   url=url+R.drawable.head_portrait_class_green;
               break;
          case 3:
        	   url=url+R.drawable.head_portrait_class_orange;
               break;
          case 4:
        	   url=url+R.drawable.head_portrait_class_red;
               break;
          case 5:
        	   url=url+R.drawable.head_portrait_class_violet;
               break;
          case 6:
        	   url=url+R.drawable.head_portrait_class_yellow;
               break;
          }

       return  url;

   }
	
	/**
	 * Non-static inner adapter, so getCount and getView read the activity's data and options
	 * directly.
	 */
	class MyAdapter extends BaseAdapter {

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater =null ;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map) data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored as the view's tag, so each holder field
		 * must be reset for every position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			System.out.println("进来getView了");
			ViewHolder holder = null;
			// Only a freshly inflated row looks up its child views, and recycled rows get them
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_select_class_item, null);
				holder.headerUrl = (CircularImage) convertView.findViewById(R.id.image_touxiang);
				holder.className = (TextView) convertView.findViewById(R.id.class_name);
				holder.cardName = (TextView) convertView.findViewById(R.id.cardName);
				holder.userCount = (TextView) convertView.findViewById(R.id.userCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.userCount.setText("(成员:"+data.get(position).getUserCount()+")");
			holder.cardName.setText(data.get(position).getCardName());
			holder.className.setText(data.get(position).getClassName());
			// A non-empty logo URL is loaded in its small form through ImageUrlHelper, while an
			// empty one goes straight to the ID-based avatar.
			if(data.get(position).getTLogoUrl().length() > 0){
	              final ViewHolder holder1=holder;
	              ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTLogoUrl()),
	        	               holder.headerUrl,options,new ImageLoadingListener() {
	        		
	        		@Override
	        		public void onLoadingStarted(String arg0, View arg1) {
	        			
	        		}
	        		
	        		// Fall back to a built-in class avatar when the logo cannot be loaded
	        		@Override
	        		public void onLoadingFailed(String arg0, View arg1,
	        				FailReason arg2) {
	        			// The failure callback can run after the list has changed, so the position
	        			// is checked against the current size before data is read.
	        			if(position<data.size()){
	        				ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()),
		           	                holder1.headerUrl, options);
	        			}
	        		}
	        		
	        		@Override
	        		public void onLoadingComplete(String arg0, View arg1,
	        				Bitmap arg2) {
	        			
	        		}
	        		
	        		@Override
	        		public void onLoadingCancelled(String arg0, View arg1) {
	        			
	        		}
	        	});
	                 
			 }else{
				 // No logo URL, so the avatar is chosen from the class ID alone.
				 ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()),
			    	                holder.headerUrl, options);	 
			 }
			return convertView;
		}

	}
	
	/**
	 * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		CircularImage headerUrl;
		TextView  className;
		TextView  cardName;
		TextView  userCount;
	}
}
