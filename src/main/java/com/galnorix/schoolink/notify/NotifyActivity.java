/*
 * Shows the signed-in user's list of class groups and message entries, loaded from a server
 * endpoint and mirrored to a per-user cache file so the list can appear before the network
 * answers. onCreate wires views, preferences and listeners, restores the cached list, then calls
 * GetData; onResume and pull-to-refresh call GetData again. GetData parses the JSON reply into the
 * shared data list that MyAdapter renders, writes it back to the cache and sends counts out as
 * local broadcasts. A banner is drawn either inside the first list row or, when the list comes
 * back empty, in the page-level banner view, and both paths share the BannerImage and banneroff
 * preference keys so a dismissal lasts until the image changes. QR scans come back through
 * onActivityResult and lead to JoinClass or login_web.
 */
package com.galnorix.schoolink.notify;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.bean.NotifyListData;
import com.galnorix.schoolink.classs.ClassIndexActivity;
import com.galnorix.schoolink.classs.SearchClassIndexActivity;
import com.galnorix.schoolink.discover.CaptureActivity;
import com.galnorix.schoolink.discover.DiscoverActivity;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.GetVersion;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.IsBackGround;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in package-private fields shared by the anonymous listeners and the inner adapter,
 * which read data, the banner fields and the preferences directly rather than receiving copies.
 */
public class NotifyActivity extends BaseActivity {

	String TAG="NotifyActivity";
	/**网络请求*/
	ArrayList<NotifyListData> data;
	/**
	 * Created once in onCreate and reused; GetData either reattaches it with setAdapter or only
	 * notifies it, depending on its type argument.
	 */
	MyAdapter adapter;
	/**下拉刷新*/
	XListView lvNotify;
	/**
	 * Created in onCreate, so it is bound to the main thread; the refresh listener posts through
	 * it.
	 */
	Handler mHandler;
	/**加号按钮*/
	Button addNotify;
	/**二维码按钮*/
	ImageView image_dis;
	/**缓存*/
	SharedPreferences spuser,sphelp,spnewclass,spclass;
	/**token*/
	String token;
	/**识别二维码**/ 
	static final int EWM_NUM=2;
	/**
	 * Last scanned QR result, kept after onActivityResult hands it to JoinClass or login_web.
	 */
	String snr;
	/**
	 * Local broadcasts stay inside this app's process; used for the NotifyCount total and the
	 * TeamCount signal sent from GetData.
	 */
	LocalBroadcastManager locb;
	/**友盟反馈*/
	FeedbackAgent agent;
	// 下载图片缓存
	protected ImageLoader imageLoader;
	/**
	 * options is for the round avatars, with a default header image while loading, for empty URIs
	 * and on failure; optionss is for the banner, with a gray placeholder and stretched scaling.
	 */
	DisplayImageOptions options,optionss;
	/**banner信息*/
	String BannerImage,BannerUrl,BannerTitle;
	/** banner视图 */
    ImageView image_banner,image_banner_close;
    /**
     * This ly_banner is the page-level banner driven by banner(); each list row has its own
     * ly_banner in ViewHolder.
     */
    RelativeLayout ly_banner,lyNullData;
    /**屏幕宽度*/
    int width;
    /**进度条*/
	ProgressDialog pd;
	/**对象化保存数据库*/
	SerializableHelper serializablehelper;
	/**读写缓存类*/
	private String Cache_FILE,Cache_FilePath;
	/**
	 * Joined with Cache_FilePath: a user with UserID 57 reads and writes getCacheDir() +
	 * /Schoolink/cache/57/NotifyData, and with no stored UserID the folder is 0.
	 */
	String Cache_FileName="NotifyData";
	/**
	 * Order matters: preferences and the adapter must exist before the cached list is read and
	 * before GetData, whose callbacks use spuser, adapter and Cache_FilePath. The GetData call at
	 * the end is followed by another from onResume, so a fresh start sends two requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify_activity);
		lvNotify= (XListView) findViewById(R.id.lv_notify);
		lyNullData= (RelativeLayout) findViewById(R.id.ly_null_data);
		ly_banner=(RelativeLayout) findViewById(R.id.ly_banner);
		addNotify= (Button) findViewById(R.id.add_notify);
		image_banner_close = (ImageView) findViewById(R.id.image_banner_close);
        image_banner = (ImageView) findViewById(R.id.image_banner);
        image_dis = (ImageView) findViewById(R.id.image_dis);
        /**广播*/
	    locb = LocalBroadcastManager.getInstance(this);
        /**帮助*/
		sphelp=getSharedPreferences("help", MODE_PRIVATE);
	    /**新班级*/
	    spnewclass= getSharedPreferences("newclass", MODE_PRIVATE);
		/**缓存班级id*/
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		/**缓存userid*/
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		/**token*/
		token=spuser.getString("Token", null);
		/**获取屏幕的宽度*/
		WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		width = wm.getDefaultDisplay().getWidth();
		// Status bar height and screen width are written to the help preferences on every
		// creation, so other screens can read layout sizes from there; the height is 0 when the
		// reflection lookup fails.
		sphelp.edit().putInt("statusBarHeight", getStatusBarHeight(this)).commit();
		sphelp.edit().putInt("width", width).commit();
		// isStart defaults to true and this class never writes it, so with no stored value the
		// IsBackGround service is started on each creation.
		if(sphelp.getBoolean("isStart", true)){
			System.out.println("屏幕的宽度为"+width);  
			/**获取状态栏的高度*/
			System.out.println("状态栏的高度为"+getStatusBarHeight(this));
			sphelp.edit().putBoolean("isTrue",false).commit();
			Intent service = new Intent(this, IsBackGround.class);
			startService(service);
		}
		/**数据*/
		data = new ArrayList<NotifyListData>();
		adapter = new MyAdapter(this);
		/**缓存*/
		Cache_FILE="/Schoolink/cache/"+spuser.getInt("UserID", 0)+"/";
  		Cache_FilePath=getCacheDir()+Cache_FILE;
  		/**获取数据库*/
  		serializablehelper=new SerializableHelper();
		// 下载图片缓存
		imageLoader = ImageLoader.getInstance();
		/***友盟反馈*/
		agent=new FeedbackAgent(this);
		//配置更新包不显示increment
		UmengUpdateAgent.setDeltaUpdate(false);
		// Asks the update agent for an update check on every creation, with delta packages turned
		// off just above.
		UmengUpdateAgent.forceUpdate(this);
		//同步反馈消息
		agent.sync();
		//头像
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.header_bg_default).showImageForEmptyUri(R.drawable.header_bg_default)
		.showImageOnFail(R.drawable.header_bg_default).cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true).build();
		//banner
		optionss = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.SmokyGray).showImageForEmptyUri(R.color.SmokyGray)
		.showImageOnFail(R.color.SmokyGray).cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true).build();
        
		/** 下拉刷新,底部不显示 */
		lvNotify.setPullLoadEnable(false);
		// Only pull-down refresh is enabled, which is why onLoadMore below can stay empty.
		lvNotify.setPullRefreshEnable(true);
		mHandler = new Handler();
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("MM-dd HH:mm:ss");
		String   time   =   sdf.format(new Date());   
		// Stamps the refresh header with the current month, day and 24-hour time.
		lvNotify.setRefreshTime(time);
		lvNotify.setXListViewListener(new XListView.IXListViewListener() {
			/** 刷新事件 */
			@Override
			public void onRefresh() {
			// A zero delay still defers the request to a later pass of the main loop, after the
			// refresh callback has returned; GetData(0) reattaches the adapter on success.
			mHandler.postDelayed(new Runnable() {
			public void run() {
				GetData(0);
				SimpleDateFormat   sdf   =   new   SimpleDateFormat("MM-dd HH:mm:ss");
				String   time   =   sdf.format(new Date());   
				lvNotify.setRefreshTime(time);
				}
			}, 0);
			}
			/** 加载事件 暂不加载*/
			@Override
			public void onLoadMore() {
	
			}
		});
		// Restores the last saved list so the screen is filled before the server replies. Any read
		// failure is swallowed: data keeps the empty list assigned above, or is left null if Read
		// returned null, which GetData later replaces with a new list.
		try {
  			File f=new File(Cache_FilePath+Cache_FileName);
  			if(f.exists()){
  				data=(ArrayList<NotifyListData>) serializablehelper.Read(Cache_FilePath+Cache_FileName);
  				// Fewer than three entries shows the empty-data layout alongside the list; three
  				// or more hides it. The same rule is applied again after each network load.
  				if(data.size()<3){
        			lvNotify.setVisibility(View.VISIBLE);
        			lyNullData.setVisibility(View.VISIBLE);
    			}else{
        			lvNotify.setVisibility(View.VISIBLE);
        			lyNullData.setVisibility(View.GONE);
    			};
				// The adapter is attached here only when a cache file existed; otherwise the list
				// has no adapter until GetData succeeds with at least one entry.
				lvNotify.setAdapter(adapter);
  			}
  		} catch (Exception e) {
  		}
		/** 列表项的点击事件 */
		lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Click positions run one ahead of data indices, so entry position-1 is used. Type 2
			// opens XTMessageList, Type 1 opens NotifyClassIndexLists with its Popem, ClassID and
			// Caption, Type 3 opens NotifyEasySchoolActivity, and any other type does nothing.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (data.get(position-1).getType()==2) {
					/**小途消息*/
					Intent inmessage=new Intent(NotifyActivity.this,XTMessageList.class);
					startActivity(inmessage);
				} else if (data.get(position-1).getType()==1) {
					/**所有分组*/
					Intent innotify=new Intent(NotifyActivity.this,NotifyClassIndexLists.class);
					innotify.putExtra("Popem", data.get(position-1).getPopem());
					innotify.putExtra("ClassID", data.get(position-1).getClassID());
					innotify.putExtra("ClassName", data.get(position-1).getCaption());
					startActivity(innotify);
				} else if(data.get(position-1).getType()==3){
					/**校讯通首页*/
					Intent intent = new Intent(NotifyActivity.this, NotifyEasySchoolActivity.class);
					startActivity(intent);
				}
				
			}
		});

		/**加号按钮点击事件*/
		addNotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**加号按钮*/
				Intent in=new Intent(NotifyActivity.this,SendNotifyActivity.class);
				startActivity(in);
			}
		});
		
		/**二维码*/
		image_dis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets EWM to 0 in the user preferences before starting the scanner; the scan
				// result comes back to onActivityResult under request code EWM_NUM.
				spuser.edit().putInt("EWM", 0).commit();
				Intent openCameraIntent = new Intent(NotifyActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent,
						EWM_NUM);

			}
		});
		// Initial load; type 0 means a successful reply calls setAdapter.
		GetData(0);
	}
	
	/**获取状态栏*/
	public static int getStatusBarHeight(Context context){
		// Stays 0 whenever any step below throws, and the exception is only printed.
		int statusHeight = 0;
		try {
			// Reads the status_bar_height field of the platform's internal dimen class by
			// reflection, treats its value as a resource id and converts it to pixels through this
			// context's resources.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			statusHeight = context.getResources().getDimensionPixelSize(x);
		}catch(Exception e){
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * 请求网络数据
	 * */
	private void GetData(final int type) {
		// Reads the token again on each call instead of using the token field, so a token stored
		// after onCreate is still picked up. The type argument only matters on success: 0 calls
		// setAdapter, any positive value just notifies the existing adapter.
		String token=spuser.getString("Token", null);
		String url="Notify/ClassGroupV5.ashx?token="+token+"&Version="+GetVersion.getVersion();
		AsyncHttpClient client= new AsyncHttpClient();
		// short_time must hold a plain integer string; any other text throws NumberFormatException
		// before the request is sent.
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		// ServiceHelper.URL turns the relative endpoint path into the address that is requested.
		client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler(){
		@Override
	    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// The refresh animation is stopped on failure too; the list keeps whatever it showed
			// before.
			lvNotify.stopRefresh();
			TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Decoded with the platform default charset.
			String content = new String(arg2);
			Log.d(TAG, "消息内容"+content);
			lvNotify.stopRefresh();
			try {
				// The list is emptied and the adapter notified right away, so if parsing later
				// throws, the screen shows an empty list. A null list is possible when the cache
				// read in onCreate returned null.
				if (data!= null) {
					data.clear();
					adapter.notifyDataSetChanged();
				} else {
					data = new ArrayList<NotifyListData>();
				}
				org.json.JSONObject ja=new org.json.JSONObject(content);
				// Result 2 means the client must upgrade: the blocking dialog is shown and nothing
				// is parsed. Result 0 is success; any other code shows the server's Message.
				if (ja.getInt("Result")==2) {
					/**需要升级后才能使用*/
					loginOut();
				} else {
					if (ja.getInt("Result")==0) {
						NotifyListData nld;
						int NotifyCount=ja.getInt("NotifyCount");			
		                // Kept in fields because getView reads them for row 0 and the banner click
		                // listeners read them only when tapped.
		                BannerImage=ja.getString("BannerImage")+"";
		  		        BannerUrl=ja.getString("BannerUrl");
		  		        BannerTitle=ja.getString("BannerTitle");
		  		        // Expand.TeamCount is required; a reply without it throws and ends in the
		  		        // generic error toast below.
		  		        int TeamCount=ja.getJSONObject("Expand").getInt("TeamCount");
		  		        spuser.edit().putInt("TeamCount", TeamCount).commit();
		  		        // Sends the total NotifyCount under NOTIFY_TAB_NUM after every successful
		  		        // parse, before the list itself is built.
		  		        Intent intent = new Intent(
		  		    			"com.galnorix.schoolink.MY_NOTIFY_TAB_NUM");
		  		    	intent.putExtra("NOTIFY_TAB_NUM", NotifyCount);
		  		    	locb.sendBroadcast(intent);
		  		    	/**发送群组审核广播*/
		  		    	if(TeamCount>0){
		  		            // Sent only when TeamCount is above zero, and carries no extras.
		  		            Intent mIntent = new Intent("com.galnorix.schoolink.MY_BROADCAST");
		  		            locb.sendBroadcast(mIntent);
						}
						// Every field is read with getInt or getString, so one missing key in any
						// entry aborts the whole load through the catch below and leaves data
						// empty.
						JSONArray json = ja.getJSONArray("List");
						for(int i=0;i<json.length();i++){
							nld = new NotifyListData();
							nld.setType(json.getJSONObject(i).getInt("Type"));
							nld.setClassID(json.getJSONObject(i).getInt("ClassID"));
							nld.setCaption(json.getJSONObject(i).getString("Caption"));
							nld.setSummary(json.getJSONObject(i).getString("Summary"));
							nld.setTLogoUrl(json.getJSONObject(i).getString("TLogoUrl"));
							nld.setPopem(json.getJSONObject(i).getInt("Popem"));
							nld.setNotifyCount(json.getJSONObject(i).getInt("NotifyCount"));
							nld.setTime(json.getJSONObject(i).getString("Time"));
							nld.setUserCount(json.getJSONObject(i).getInt("UserCount"));//人数显示
							nld.setCardName(json.getJSONObject(i).getString("CardName"));//校园卡
							nld.setSchoolName(json.getJSONObject(i).getString("SchoolName"));//学校名称
							nld.setTeamID(json.getJSONObject(i).getInt("TeamID"));
							nld.setSchoolID(json.getJSONObject(i).getInt("SchoolID"));
							System.out.println(i+""+json.getJSONObject(i).getString("Caption"));
							data.add(nld);
						}
						if(data.size()<3){
		        			lvNotify.setVisibility(View.VISIBLE);
		        			lyNullData.setVisibility(View.VISIBLE);
		    			}else{
		        			lvNotify.setVisibility(View.VISIBLE);
		        			lyNullData.setVisibility(View.GONE);
		    			};
		    			// Only an empty list uses the page-level banner through bannerjson;
		    			// otherwise row 0 of the list draws the banner.
		    			if(data.size()<=0){
		    				/**banner*/
		    				bannerjson(content);
		    			}
						/**
			  			 * 对象化保存数据库
			  			 * */
						serializablehelper.Write(data, Cache_FilePath, Cache_FileName);
				  		// The cache file was already overwritten just above, even with an empty
				  		// list, so an empty reply replaces earlier cached entries. An empty list
				  		// leaves the adapter as is; a positive type notifies it, otherwise
				  		// setAdapter is called so a list that never had an adapter gets one.
				  		if(data.size()>0){
				  			if(type>0){
				  				adapter.notifyDataSetChanged();
				  			}else{
				  				lvNotify.setAdapter(adapter);
				  			}
				  		}
					} else {
						TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, ja.getString("Message"));
					}
				}
			} catch (Exception e) {
				// Any parse or runtime error ends here with one generic toast.
				TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, "数据异常 请刷新");
				e.printStackTrace();
			}	
			}
		});
	}


	/**
	 * 数据显示
	 */
	public class MyAdapter extends BaseAdapter{
		/**
		 * Renders straight from the outer data list, so each change to data has to be followed by
		 * notifyDataSetChanged or setAdapter; getCount follows the list's current size.
		 */
		private LayoutInflater mInflater=null;
		private MyAdapter(Context context){
			//根据context上下文加载布局，这个布局就是我们自定义的那个布局
			mInflater=LayoutInflater.from(context);
		}
		public int getCount() {
			return data.size();
		}
		public Object getItem(int position) {
			Map<String, Object> map=(Map) data.get(position);
			return map;
		}
		/**
		 * Ids are just positions, so they do not stay tied to an entry across reloads.
		 */
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Row views are recycled with their old visibility settings, so each branch below sets
		 * both the shown and the hidden state of every optional view.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 重用convertView
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.notify_list_item, null);
				holder.txt_class=(TextView) convertView.findViewById(R.id.txt_class);
				holder.txt_content=(TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_time=(TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_bubble=(TextView) convertView.findViewById(R.id.txt_bubble);
				holder.image_touxiang=(CircularImage) convertView.findViewById(R.id.image_touxiang);
		        holder.image_banner_close = (ImageView) convertView.findViewById(R.id.image_banner_close);
		        holder.image_banner = (ImageView) convertView.findViewById(R.id.image_banner);
		        holder.image_rz = (ImageView) convertView.findViewById(R.id.image_rz);
			    holder.ly_banner=(RelativeLayout) convertView.findViewById(R.id.ly_banner);
			    holder.lin_list_down=convertView.findViewById(R.id.lin_list_down);//最底端view
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_class.setText(data.get(position).getCaption());
			holder.txt_content.setText(data.get(position).getSummary());
			holder.txt_time.setText(data.get(position).getTime());
			int bubble=data.get(position).getNotifyCount();
			/**第一项中间布局*/
			if(position==0){
				// Only row 0 carries the banner. If BannerImage matches the stored one, the
				// banneroff flag decides; a new image is shown, stored, and clears banneroff, so a
				// dismissal lasts only until the server sends a different image.
				if (BannerImage != null&&!BannerImage.equals("")) {
					String bannerimage = spuser.getString("BannerImage", "");
					System.out.println(bannerimage+"BannerImage="+BannerImage);
	        	    if (bannerimage.equals(BannerImage)) {
	        	    	Boolean banneroff=spuser.getBoolean("banneroff", false);
	        	    	System.out.println(""+banneroff);
	    	        	if (banneroff) {
	    	        		holder.ly_banner.setVisibility(View.GONE);
		        		} else {
		        			holder.ly_banner.setVisibility(View.VISIBLE);
		        			imageLoader.displayImage(BannerImage,holder.image_banner, optionss);
			        	}
	        		} else {
	        			holder.ly_banner.setVisibility(View.VISIBLE);
						imageLoader.displayImage(BannerImage,holder.image_banner, optionss);
		        	    spuser.edit().putBoolean("banneroff", false).commit();
		        	    spuser.edit().putString("BannerImage", BannerImage).commit();
		        	}
				} else {
					holder.ly_banner.setVisibility(View.GONE);
				} 
			} else {
				holder.ly_banner.setVisibility(View.GONE);
			}
			/**最底端view*/
            if (position+1==data.size()) {
            	// The bottom view shows only on the last row: with 5 entries only position 4 gets
            	// it.
            	holder.lin_list_down.setVisibility(View.VISIBLE);
			} else {
				holder.lin_list_down.setVisibility(View.GONE);
			}
			//气泡
			if(bubble>0){
				// The badge appears only for positive counts; zero or negative hides it.
				holder.txt_bubble.setVisibility(View.VISIBLE);
				holder.txt_bubble.setText(bubble+"");
			}else{
				holder.txt_bubble.setVisibility(View.GONE);
			}
			holder.image_rz.setVisibility(View.GONE);//隐藏认证标识
			//判断圆头像显示
            final int type=data.get(position).getType();
			// Types 2 and 3 get fixed drawable URIs; other types load their logo and fall back to
			// a color picked from ClassID by handImageUrl when the logo string is empty or the
			// load fails.
			if (type==2) {
				// 图片添加方法
				String imageUri = "drawable://2130837725";
				imageLoader.displayImage(imageUri, holder.image_touxiang, options);
			} else if (type==3) {
				// 图片添加方法
				String imageUri = "drawable://2130837879";
				imageLoader.displayImage(imageUri, holder.image_touxiang, options);
			}  else {
				if (data.get(position).getTLogoUrl().length()>0) {
					// Captured as final for the failure callback, which runs later; position is
					// checked against the current size there because the list may have been
					// cleared or shortened in the meantime.
					final ViewHolder finalHolder = holder;
					ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTLogoUrl()), holder.image_touxiang, options,
				    new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							if (position<data.size()) {
								ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()), finalHolder.image_touxiang, options);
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
				} else {
					ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()), holder.image_touxiang, options);
                }
			}
			/**点击事件*/
			holder.image_touxiang.setOnClickListener(new View.OnClickListener() {
				// Avatar taps on type 2 and 3 rows do nothing. Other rows pass the group's details
				// through the class preferences rather than intent extras; each commit writes
				// synchronously, so all values are stored before ClassIndexActivity starts.
				@Override
				public void onClick(View v) {
					if (type==2||type==3) {
					} else {
						/**打开群组首页*/
						Intent in=new Intent(NotifyActivity.this,ClassIndexActivity.class);
						spclass.edit().putInt("ClassID", data.get(position).getClassID()).commit();
						spclass.edit().putInt("Popem", data.get(position).getPopem()).commit();
						spclass.edit().putInt("UserCount", data.get(position).getUserCount()).commit();
						spclass.edit().putInt("SchoolID", data.get(position).getSchoolID()).commit();
						spclass.edit().putString("Name", data.get(position).getCaption()).commit();
						spclass.edit().putString("TLogoUrl", data.get(position).getTLogoUrl()).commit();
						spclass.edit().putString("CardName", data.get(position).getCardName()).commit();
						spclass.edit().putString("SchoolName", data.get(position).getSchoolName()).commit();
						startActivity(in);
					}
				}
			});

            /**关闭按钮*/
            holder.image_banner_close.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Closing from a row only sets the flag and redraws; getView for row 0 then
	            	// hides the banner because the image still matches the stored one.
	            	spuser.edit().putBoolean("banneroff", true).commit();
	            	adapter.notifyDataSetChanged();
	            }
            });
            /**图片按钮*/
            holder.image_banner.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// BannerUrl and BannerTitle are read from the fields at tap time, so a later
	            	// reload changes where an existing row's banner leads.
	            	Intent in=new Intent(NotifyActivity.this,BannerWebActivity.class);
		      		in.putExtra("BannerUrl", BannerUrl);
		      		in.putExtra("BannerTitle", BannerTitle);
		      		startActivity(in);
	            }
            });
			return convertView;
		}
	}

	/**
	 * Stores each row's child views on the row via setTag, so findViewById runs only when a row is
	 * first inflated.
	 */
	static class ViewHolder {
		TextView txt_class;
		TextView txt_content;
		TextView txt_time;
		TextView txt_bubble;
		CircularImage image_touxiang;
		ImageView image_banner_close,image_banner,image_rz;
        View lin_list,lin_list_down;
        RelativeLayout ly_banner;
	}
	/**判断头像显示*/
	private String handImageUrl(int num) {
		String url="drawable://";
		int numS;
		if (num<=6) {
			numS=num;
		} else {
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
		return url;
	}
	/**解析json文件最上面banner*/
	void bannerjson(String json){
		String content = new String(json);
		// Parses the whole reply again; the banner is shown only when both BannerImage and
		// BannerUrl are non-empty. A missing key is printed and the page banner stays as it was.
		try {
			JSONObject ja=new JSONObject(content);
			BannerImage=ja.getString("BannerImage");
	        BannerUrl=ja.getString("BannerUrl");
	        BannerTitle=ja.getString("BannerTitle");
	        /**判断页面显示banner*/
	        if (!"".equals(BannerImage)&&!"".equals(BannerUrl)) {
        	    banner(BannerImage,BannerUrl,BannerTitle);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**页面显示banner*/
	void banner(String BannerImage,final String BannerUrl,final String BannerTitle){
		    // Same rule as row 0 in getView, applied to the page-level views: a matching stored
		    // image honors banneroff, and a new image is shown and resets it.
		    String bannerimage = spuser.getString("BannerImage", "");

	        if (bannerimage.equals(BannerImage)) {
	        	Boolean banneroff=spuser.getBoolean("banneroff", false);
    	        if(banneroff){
    	        	ly_banner.setVisibility(View.GONE);
        		} else {
        			ly_banner.setVisibility(View.VISIBLE);
		    		imageLoader.displayImage(BannerImage,image_banner, optionss);
	        	}
			} else {
				ly_banner.setVisibility(View.VISIBLE);
		    		imageLoader.displayImage(BannerImage,image_banner, optionss);
    	        spuser.edit().putBoolean("banneroff", false).commit();
	            spuser.edit().putString("BannerImage", BannerImage).commit();
	    	}
	        /**关闭按钮*/
	        image_banner_close.setOnClickListener(new View.OnClickListener(){
	            // Listeners are reattached on each call; closing hides the view at once and
	            // records banneroff so later calls keep it hidden for this image.
	            @Override
	            public void onClick(View v) {
	            	ly_banner.setVisibility(View.GONE);
	            	spuser.edit().putBoolean("banneroff", true).commit();
	    		}
	        });
	        /**图片按钮*/
	        image_banner.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
			    	// Uses the parameters captured when banner was called, not the fields.
			    	Intent in=new Intent(NotifyActivity.this,BannerWebActivity.class);
				    in.putExtra("BannerUrl", BannerUrl);
				    in.putExtra("BannerTitle", BannerTitle);
				    startActivity(in);
				}
	        });
	}
	/**第三方识别二维码回调*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Intent parameter named data hides the list field inside this method. Only a
		// successful result for request code EWM_NUM is handled.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK&&requestCode == EWM_NUM) {
			Bundle bundle = data.getExtras();
			int type=bundle.getInt("type");
			// Types 1 and 2 must carry a result that DiscoverActivity.isServiceUrl accepts,
			// otherwise only a toast is shown; other types pass this check and are then ignored.
			if ((type==1||type==2)&&!DiscoverActivity.isServiceUrl(bundle.getString("result"))) {
				TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, "无效的二维码");
				return;
			}
			if (type==1) {
				snr=bundle.getString("result");
				login_web(snr);
			} else if (type==2) {
				snr=bundle.getString("result");
				JoinClass(snr);
			}
		}
	}
	/**加入*/
	void JoinClass(String s){
		System.out.println("申请加入");
		// The scanned text is requested as is, without ServiceHelper.URL, so it has to be a full
		// address that already has a query string for the appended token parameter to join.
		String url=s+"&token="+token;
    	AsyncHttpClient client= new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(url,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error)); 
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);		
					JSONObject json=new JSONObject(content);	                    
					int Result=json.getInt("Result");
					System.out.println(Result);
					// Result 0 opens SearchClassIndexActivity with the ClassDetail fields as
					// extras; any other Result shows the server's Message.
					if (Result==0) {
						JSONObject jsons=json.getJSONObject("ClassDetail");
						int ClassID=jsons.getInt("ClassID");
		                String Name=jsons.getString("Name");
		                String CreateUserNick=jsons.getString("CreateUserNick");
		                String Mobile=jsons.getString("Mobile");
		                String TLogoUrl=jsons.getString("TLogoUrl");
	                	Intent ins=new Intent(NotifyActivity.this,SearchClassIndexActivity.class);
	                	ins.putExtra("ClassID", ClassID);
	                	ins.putExtra("Name", Name);
	                	ins.putExtra("CreateUserNick", CreateUserNick);
	                	ins.putExtra("Mobile", Mobile);
	                	ins.putExtra("TLogoUrl", TLogoUrl);
	                	startActivity(ins);
					} else {
						TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				}catch (JSONException e) {
					// A missing field in the reply shows a retry toast.
					TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, "数据异常请重试");
					e.printStackTrace();
				}
			}
		});
	}
	/**网页登录*/
	protected void login_web(String s){
		// Same request shape as JoinClass, using the token stored at onCreate; the reply only
		// produces a toast, happy for Result 0 and sad otherwise, and a malformed reply is just
		// printed.
		String url=s+"&token="+token;
    	AsyncHttpClient client= new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(url,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error)); 
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);		
					JSONObject json=new JSONObject(content);	                    
					int Result=json.getInt("Result");
					System.out.println(Result);
					if (Result==0) {
						TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
					} else {
						TipsToast.showTips(NotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**提示升级，否则退出*/
    private void loginOut(){
		// The choice leads either to an update check allowed on any network, since WiFi-only is
		// turned off first, or to the home screen, with this activity left in place underneath.
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setMessage("您需要升级后才能继续使用")
		.setPositiveButton("去升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(NotifyActivity.this);
				dialog.dismiss();
			}
		})
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        /**退出*/
		    	Intent home = new Intent(Intent.ACTION_MAIN);
		        home.addCategory(Intent.CATEGORY_HOME);
		        startActivity(home);
				dialog.dismiss();
			}
		});
		// Non-cancelable, so back or an outside tap cannot dismiss it; one of the two buttons must
		// be chosen.
		builder.setCancelable(false);
		builder.show();
	}
	@Override
	protected void onResume() {
		// Marks this screen as help type 1, starts the analytics page and session timing, then
		// reloads with GetData(1) so only the existing adapter is notified.
		super.onResume();
		/**帮助*/
		sphelp.edit().putInt("helpType", 1).commit();
		MobclickAgent.onPageStart("NotifyActivity");//统计页面
		MobclickAgent.onResume(this);//统计时长
		GetData(1);
	}
	@Override
	protected void onPause() {
		// Ends the analytics page and timing begun in onResume; the two calls are kept paired.
		super.onPause();
		MobclickAgent.onPageEnd("NotifyActivity");//统计页面
		MobclickAgent.onPause(this);//统计时长
	}

}
