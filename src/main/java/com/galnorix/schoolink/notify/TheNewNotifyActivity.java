/*
 * Builds the notification home screen: a pull-to-refresh list that merges three server feeds (one
 * Zyxy row, one system-message row from GetSystem, and one row per class) plus an optional banner.
 * At start-up, cached rows are read from per-user serialized files so the list has content before
 * the network answers. Each refresh, and every onResume, begins with the banner request. When that
 * request succeeds, it resets the shared counter theFinish and the staging list, then fires the
 * three feed requests. Each feed handler stages rows in list, falling back to its cache on errors,
 * and the handler that brings theFinish to 3 copies list into data for MyAdapter to render.
 */
package com.galnorix.schoolink.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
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
import com.galnorix.schoolink.bean.NotifyTabData;
import com.galnorix.schoolink.classs.ClassIndexActivity;
import com.galnorix.schoolink.classs.SearchClassIndexActivity;
import com.galnorix.schoolink.discover.CaptureActivity;
import com.galnorix.schoolink.discover.DiscoverActivity;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.login.LoginActivity;
import com.galnorix.schoolink.service.IsBackGround;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request handlers and the adapter share the data and list fields and the theFinish counter,
 * so the three feed requests may only start after theFinish and list are reset, as requestBanner
 * does.
 */
public class TheNewNotifyActivity extends BaseActivity{


	/**
	 * Placeholder layout shown together with the list whenever data holds fewer than three rows.
	 */
	private RelativeLayout lyNullData;
	private XListView lvNotify;
	private SharedPreferences spclass,sphelp,spuser;
	private String token;
	private MyAdapter adapter;
	/**
	 * Number of feed requests finished in the current refresh. Each of the three feed handlers
	 * adds one on success or failure, and whichever sees it reach 3 publishes list into data;
	 * requestBanner resets it to 0 before starting them.
	 */
	private int theFinish;
	/**
	 * Request code for the scan screen; onActivityResult uses it to send type 1 results to
	 * login_web and type 2 results to JoinClass.
	 */
	static final int EWM_NUM = 2;
	/**
	 * Request code for the system-message list; when that screen returns RESULT_OK, the system
	 * cache is emptied and its row is dropped from data.
	 */
	static final int SYSTEM_NOTIFY = 3;
	private SerializableHelper serializablehelper ;
	/**
	 * Cache_FILE is the per-user subpath built from the stored UserID, and Cache_FilePath puts it
	 * under the app cache directory. The three file names below are appended to Cache_FilePath,
	 * e.g. UserID 42 gives getCacheDir() + "/Schoolink/cache/42/NotifyClassData", and with no
	 * stored UserID the folder ends in /0/.
	 */
	private String Cache_FILE,Cache_FilePath;
	private String Cache_FileNameZyxy = "NotifyZyxyData"; // 智云校园缓存文件名Key
	private String Cache_FileNameXtxx = "NotifyXtxxData"; // 系统消息缓存文件名Key
	private String Cache_FileNameClass = "NotifyClassData"; // 班级信息缓存文件名Key
	/**
	 * Rows the adapter renders. They are replaced only when a refresh finishes, or edited in
	 * onActivityResult, so the previous rows stay on screen while requests run.
	 */
	private List<NotifyTabData> data = new ArrayList<NotifyTabData>();
	/**
	 * Staging list filled by the feed handlers during a refresh; requestBanner clears it before
	 * the feeds start, and it is copied into data when theFinish reaches 3.
	 */
	private List<NotifyTabData> list = new ArrayList<NotifyTabData>();
	private ImageView image_banner,image_banner_close;
	private ImageView image_dis;
	protected ImageLoader imageLoader;
	private RelativeLayout ly_banner;
    /**
     * Avatar options: the default header drawable is used while loading, for an empty URI and on
     * failure, with exact scaling and memory plus disk caching.
     */
    DisplayImageOptions options;
    /**
     * Banner options: gray color placeholders and stretched scaling, so the image fills the banner
     * view.
     */
    DisplayImageOptions optionss;
    FeedbackAgent agent;
    /**
     * Used only to post the refresh work from onRefresh back onto the main thread's message queue.
     */
    private Handler mHandler;
    /**
     * Last scan result passed to login_web or JoinClass.
     */
    private String snr;
    /**
     * Screen width in pixels, also saved under "width" in the help prefs.
     */
    private int width;
    /**
     * Values from the last successful banner response. BannerUrl and BannerTitle are handed to the
     * banner web page on click and stay null until a response has arrived.
     */
    private String BannerImage,BannerUrl,BannerTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_notify_activity);
		// init looks up views, so it must run after setContentView.
		init();
	}
	/**
	 * Sets up image options, preferences, views, cache paths, services and listeners, then fills
	 * data from the three cache files; network loading starts later, from onResume or a
	 * pull-to-refresh.
	 */
	void init() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

		optionss = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.SmokyGray)
		.showImageForEmptyUri(R.color.SmokyGray)
		.showImageOnFail(R.color.SmokyGray)
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.resetViewBeforeLoading(true)  
		.build();
		
		
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		adapter = new MyAdapter(TheNewNotifyActivity.this);
		
		image_banner_close = (ImageView) findViewById(R.id.image_banner_close);
		image_banner = (ImageView) findViewById(R.id.image_banner);
		image_dis = (ImageView) findViewById(R.id.image_dis);
		lyNullData = (RelativeLayout) findViewById(R.id.ly_null_data);
		lvNotify = (XListView) findViewById(R.id.lv_notify);
		ly_banner = (RelativeLayout) findViewById(R.id.ly_banner);
		
        Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0) + "/";
        Cache_FilePath = getCacheDir() + Cache_FILE;
		
        serializablehelper = new SerializableHelper();
        
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 // Pixel width of the default display, read once at start-up.
		 width = wm.getDefaultDisplay().getWidth();
        
		// Both values are written on every start, so they follow the current display; the status
		// bar height is 0 if the reflective lookup fails.
		sphelp.edit().putInt("statusBarHeight",getStatusBarHeight(this)).commit();
		sphelp.edit().putInt("width", width).commit();
		
		
// "isStart" defaults to true and is never written here, so unless another writer sets it false,
// the background service is started on every launch after isTrue is set to false.
if (sphelp.getBoolean("isStart", true)) {
	
	System.out.println("屏幕的宽度为"+width);
	System.out.println("状态栏的高度为"+getStatusBarHeight(this));
	
			sphelp.edit().putBoolean("isTrue", false).commit();
		Intent mService = new Intent(this, IsBackGround.class);
		startService(mService);
	}
		
		agent = new FeedbackAgent(this);
		// The update check uses a callback that does nothing on completion; the feedback agent
		// syncs right after.
		BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
		agent.sync();
		
		// Only pull-to-refresh is enabled, which is why onLoadMore is left empty.
		lvNotify.setPullLoadEnable(false);
		lvNotify.setPullRefreshEnable(true);
		mHandler = new Handler();

        // The refresh time label uses the pattern month-day hour:minute:second and is reset to the
        // current time after each refresh is started.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
        
        lvNotify.setRefreshTime(time);
		lvNotify.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				// Zero delay still defers the work until the current callback returns.
				// requestBanner reloads everything; the refresh indicator is stopped later by the
				// feed handlers or by the banner error paths.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						requestBanner();
						
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
						String time = sdf.format(new Date());
				        
				        lvNotify.setRefreshTime(time);
					}
				}, 0);
			}

			public void onLoadMore() {
				
			}
		});
		
		// Caches are loaded in the order Zyxy, system, class, matching the order a refresh builds:
		// Zyxy row first, system row second, classes after.
		takeCache(Cache_FilePath + Cache_FileNameZyxy);
	
		// The system cache is read inline with the same effect as takeCache: an empty list adds
		// nothing, and any exception leaves data unchanged.
		try {
			File fileXtxx = new File(Cache_FilePath + Cache_FileNameXtxx);
			if (fileXtxx.exists()) {
				System.out.println("读取系统消息缓存");
				List<NotifyTabData> listXtxx = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameXtxx);
				
				
				if (listXtxx.size() > 0) {
					data.addAll(listXtxx);
				}
				
				
			}
		} catch (Exception e) {
			System.out.println("加载缓存异常");
		}
		takeCache(Cache_FilePath + Cache_FileNameClass);
		
	// Example: one Zyxy row plus one system row and no classes gives size 2, so the placeholder
	// shows over the list; a third row hides it.
	if (data.size()<3) {
		lvNotify.setVisibility(View.VISIBLE);
		lyNullData.setVisibility(View.VISIBLE);
	} else {
		lvNotify.setVisibility(View.VISIBLE);
		lyNullData.setVisibility(View.GONE);
	}

	lvNotify.setAdapter(adapter);

	lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Click positions are one ahead of data indices, so position-1 picks the row. Type 0
			// opens the Zyxy screen, and type 1 opens the system-message list for a result. Any
			// other type is treated as a class and passes Popem, ClassID and its caption as
			// ClassName.
			if (data.get(position-1).getType()==0) {
				Intent intent = new Intent(TheNewNotifyActivity.this,NotifyEasySchoolActivity.class);
				startActivity(intent);
			}	else if (data.get(position-1).getType()==1) {
				Intent intent = new Intent(TheNewNotifyActivity.this,XTMessageList.class);
				startActivityForResult(intent, SYSTEM_NOTIFY);
			}	else {
				Intent intent = new Intent(TheNewNotifyActivity.this,NotifyClassIndexLists.class);
				intent.putExtra("Popem", data.get(position-1).getPopem());
				intent.putExtra("ClassID", data.get(position-1).getClassID());
				intent.putExtra("ClassName", data.get(position-1).getCaption());
				startActivity(intent);
			}
		}
	});
	image_dis.setOnClickListener(new View.OnClickListener() {  //扫  码  
		@Override
		public void onClick(View v) {
			// EWM is reset to 0 in the user prefs before the scanner opens.
			spuser.edit().putInt("EWM", 0).commit();
			Intent openCameraIntent = new Intent(TheNewNotifyActivity.this,CaptureActivity.class);
			startActivityForResult(openCameraIntent, EWM_NUM);
		}
	});

	image_banner_close.setOnClickListener(new View.OnClickListener() {  //关闭  icon
		@Override
		public void onClick(View v) {
			// Closing writes banneroff, so requestBanner keeps the banner hidden for as long as
			// the server returns the same BannerImage.
			ly_banner.setVisibility(View.GONE);
			spuser.edit().putBoolean("banneroff", true).commit();
		}
	});

	image_banner.setOnClickListener(new View.OnClickListener() {  //跳转  图片
		@Override
		public void onClick(View v) {
			Intent in = new Intent(TheNewNotifyActivity.this,BannerWebActivity.class);
			in.putExtra("BannerUrl", BannerUrl);
			in.putExtra("BannerTitle", BannerTitle);
			startActivity(in);	
		}
	});
}
	/**
	 * Appends the list serialized at CacheFile to data when the file exists. Any exception while
	 * reading or casting is swallowed, leaving data as it was.
	 */
	void takeCache(String CacheFile){
		File file = new File(CacheFile);
		try {
			if (file.exists()) {
				List<NotifyTabData> cacheFile = (List<NotifyTabData>) serializablehelper.Read(CacheFile);
				data.addAll(cacheFile);
			}
			} catch (Exception e) {
				
			}
	}

	/**
	 * Reads the status bar height through reflection on the internal R.dimen class. The
	 * status_bar_height field's value is a resource ID, which getDimensionPixelSize resolves to
	 * pixels; any failure prints the stack trace and yields 0.
	 */
	public static int getStatusBarHeight(Context context) {
		  int statusBarHeight = 0;
		  try {
		    Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    int x = Integer.parseInt(field.get(obj).toString());
		    statusBarHeight = context.getResources().getDimensionPixelSize(x);
		  } catch (Exception e1) {
		    e1.printStackTrace();
		  }
		 return statusBarHeight;
	}
	/**
	 * Starts a refresh by asking the server for the banner; only Result 0 clears list, resets
	 * theFinish and fires the three feeds. Result 2 shows the forced-upgrade dialog and Result 3
	 * signs the user out. Other results, bad JSON and network failures stop the refresh indicator
	 * with a message; in those cases no feed is requested and data keeps its rows.
	 */
	void requestBanner(){
		String url = "Notify2/GetBanner.ashx?token=" + token;

		System.out.println("Banner：" +  ServiceHelper.URL(url) );
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String content = new String(arg2);
							System.out.println("Banner：" +  content );
							JSONObject json = new JSONObject(content);
							int result = json.getInt("Result");
							if (result ==  2) {
								loginOut();
							}else if (result == 0) {
								// The reset must come before the three requests, because their
								// handlers both append to list and count into theFinish.
								if (list.size() > 0) {
									list.clear();
								}
								theFinish = 0;
								// The feeds are started before the banner fields are read, so a
								// missing banner key does not keep the lists from loading.
								requestZyxyData();
								requestXtxxData();
								requestClassList();
								BannerImage  =  json.getString("BannerImage");
								BannerUrl =  json.getString("BannerUrl");
								BannerTitle =  json.getString("BannerTitle");

								// The banner is shown only when both the image and the URL are
								// non-empty.
								if (BannerImage.length() >  0  && BannerUrl.length() >  0) {

									// If the image is the same as last time, the user's close
									// choice is honoured; a new image resets banneroff and is
									// remembered. Example: the user closes banner A, and a refresh
									// returning A keeps it hidden, while one returning B shows it
									// again.
									if (BannerImage.equals(spuser.getString("BannerImage", ""))) {
										Boolean banneroff = spuser.getBoolean("banneroff", false);
										if (banneroff) {
											ly_banner.setVisibility(View.GONE);
										}else {
											ly_banner.setVisibility(View.VISIBLE);
											imageLoader.displayImage(BannerImage, image_banner, optionss);
										}
									}else {
										ly_banner.setVisibility(View.VISIBLE);
										imageLoader.displayImage(BannerImage, image_banner, optionss);
										spuser.edit().putBoolean("banneroff", false).commit();
										spuser.edit().putString("BannerImage", BannerImage).commit();

									}

								}else {
									ly_banner.setVisibility(View.GONE);
								}
							}else if (result ==  3) {

								// Sign-out clears UserID, Score and LearnNum, opens login and
								// finishes this screen, then still calls the logout endpoint with
								// the stored token (default "0"). The timeout comes from the
								// short_time string resource, which must hold an integer or
								// Integer.valueOf throws.
								spuser.edit().putInt("UserID", 0).commit();
								spuser.edit().putInt("Score", 0).commit();
								spuser.edit().putString("LearnNum", "0").commit();
								startActivity(new Intent(TheNewNotifyActivity.this, LoginActivity.class));
								finish();
								String token = spuser.getString("Token", "0");
								String url = "Client/Logout.ashx?token=" + token;
								System.out.println(url);
								AsyncHttpClient client = new AsyncHttpClient();
								int webtime = Integer.valueOf(getString(R.string.short_time));
								client.setTimeout(webtime);
								client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
									@Override
									public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
										TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
									}
									@Override
									public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
										String content = new String(arg2);
										System.out.println(content);
									}
								});
		
								TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}else {
								lvNotify.stopRefresh();
								TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lvNotify.stopRefresh();
							TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, "数据异常");
						}
					}


					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						lvNotify.stopRefresh();
						TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
					}
				});
	}
	
	
	/**
	 * Requests the Zyxy row. The ZYID saved by the last success is sent as zyID only when a
	 * non-empty Zyxy cache exists; otherwise zyID is 0, as on first launch. A Result 0 reply
	 * builds one type-0 row, saves both Educloud URLs and the ZYID, overwrites the cache with that
	 * row and puts it at the front of list.
	 */
	void requestZyxyData() {
		List<NotifyTabData> notifyList;
		String url;
		notifyList = new ArrayList<NotifyTabData>();
		File f = new File(Cache_FilePath + Cache_FileNameZyxy);
		if (f.exists()) {
		List<NotifyTabData> hcZyxx = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameZyxy);
		if (hcZyxx.size() >  0) {
			url = "Notify2/GetZyxy.ashx?token=" + token + "&zyID="	+ spuser.getInt("ZYID", 0);
		}else {
			url = "Notify2/GetZyxy.ashx?token=" + token + "&zyID=" + 0;
		}
		}else {
			url = "Notify2/GetZyxy.ashx?token=" + token + "&zyID=" + 0;
		}
		System.out.println(ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The counter is advanced before parsing, so success, fallback and
						// parse-error paths each advance theFinish exactly once per response.
						theFinish++;
						try {
							String content = new String(arg2);
							JSONObject json = new JSONObject(content);
							System.out.println("智云校园："  + content);
							if (json.getInt("Result") == 0) {
								List<NotifyTabData> hc = new ArrayList<NotifyTabData>();
								NotifyTabData nData = new NotifyTabData();
								nData.setCaption(json.getString("Caption"));
								nData.setNotifyCount(json.getInt("NotifyCount"));
								nData.setSummary(json.getString("Summary"));
								nData.setTime(json.getString("Time"));
								spuser.edit().putString("EducloudMyUrl", json.getString("EducloudMyUrl")).commit();
								spuser.edit().putString("EducloudAppUrl", json.getString("EducloudAppUrl")).commit();
								spuser.edit().putInt("ZYID", json.getInt("ZYID")).commit();
								nData.setType(0);
								nData.setClassID(0);
								nData.setTLogoUrl("");
								nData.setPopem(0);
								hc.add(nData);
								// The cache is overwritten with just this row, which setZyxy and
								// the next zyID choice both read.
								serializablehelper.Write(hc, Cache_FilePath, Cache_FileNameZyxy);
								
								// Index 0 keeps the Zyxy row first, whatever order the three
								// responses arrive in.
								list.addAll(0, hc);
								
								// Only the last of the three handlers to finish sees 3 and
								// publishes list; the earlier ones only stage rows.
								if (theFinish ==3) {
								lvNotify.stopRefresh();
								data.clear();
								data.addAll(list);
								System.out.println("智云校园  停止请求,Data="+ data.size());
								
								if (data.size()<3) {
									lvNotify.setVisibility(View.VISIBLE);
									lyNullData.setVisibility(View.VISIBLE);
								} else {
									lvNotify.setVisibility(View.VISIBLE);
									lyNullData.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
								}
								
							} else if (json.getInt("Result") == 2) {
								// A Result 2 reply still carries the two URLs, but the row itself
								// comes from the cache.
								spuser.edit().putString("EducloudMyUrl", json.getString("EducloudMyUrl")).commit();
								spuser.edit().putString("EducloudAppUrl", json.getString("EducloudAppUrl")).commit();
								setZyxy();
							}else {
								setZyxy();
								TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad,json.getString("Message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							setZyxy();
							TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad,"数据异常");
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						theFinish++;
						System.out.println("智云  请求失败");
						// On network failure, the cached row is used in place of a fresh one.
						setZyxy();
						
						TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad,R.string.web_error);
						
					}
				});
	}
/**
 * Cache fallback for the Zyxy row. When the class prefs value EasySchoolCount is 1, the first
 * cached row's NotifyCount is set to 0 and written back, and the value is reset to -1 so this
 * happens once per setting. The cached rows then go to the front of list, followed by the same
 * publish check as the request handlers.
 */
void setZyxy(){
	System.out.println("智云校园 :" + theFinish);
	
	if (spclass.getInt("EasySchoolCount", -1) ==  1) {
		List<NotifyTabData> hc;
		List<NotifyTabData> notifyList = new ArrayList<NotifyTabData>();
		File f = new File(Cache_FilePath + Cache_FileNameZyxy);
		if (f.exists()) {
			hc = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameZyxy);
			if (hc.size() > 0) {
				hc.get(0).setNotifyCount(0);
				serializablehelper.Write(hc, Cache_FilePath,Cache_FileNameZyxy);
			}
		}
		spclass.edit().putInt("EasySchoolCount", -1).commit();
	}
	
	List<NotifyTabData> hc;
	List<NotifyTabData> notifyList = new ArrayList<NotifyTabData>();
	File f = new File(Cache_FilePath + Cache_FileNameZyxy);
	if (f.exists()) {
		hc = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameZyxy);
		if (hc.size() > 0) {
			list.addAll(0, hc);
		}
	}
	
	if (theFinish ==3) {
		lvNotify.stopRefresh();
		data.clear();
		data.addAll(list);
		System.out.println("智云校园  停止请求,Data="+ data.size());
		
		if (data.size()<3) {
			lvNotify.setVisibility(View.VISIBLE);
			lyNullData.setVisibility(View.VISIBLE);
		} else {
			lvNotify.setVisibility(View.VISIBLE);
			lyNullData.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	
}

	/**
	 * Requests the system-message row. The CreateTime saved by the last success is sent only while
	 * the system cache holds a row; otherwise createTime is empty. A Result 0 reply builds one
	 * type-1 row, saves the new CreateTime, overwrites the cache and inserts the row.
	 */
	void requestXtxxData() {
		List<NotifyTabData> notifyList;
		String url;
		notifyList = new ArrayList<NotifyTabData>();
		File f = new File(Cache_FilePath + Cache_FileNameXtxx);
		if (f.exists()) {
			List<NotifyTabData> hcXtxx = (ArrayList<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameXtxx);
			if (hcXtxx.size() >  0) {
				url = "Notify2/GetSystem.ashx?token=" + token		+ "&createTime=" + spuser.getString("CreateTime", "");
			}else {
				url = "Notify2/GetSystem.ashx?token=" + token		+ "&createTime=";
			}
		}else {
			url = "Notify2/GetSystem.ashx?token=" + token		+ "&createTime=";
		}
		System.out.println(ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						theFinish++;
						
						try {
							String content = new String(arg2);
							JSONObject json = new JSONObject(content);
							System.out.println("系统消息："  + content);
							if (json.getInt("Result") == 0) {
								List<NotifyTabData> hc = new ArrayList<NotifyTabData>();
								NotifyTabData nData = new NotifyTabData();
								nData.setCaption(json.getString("Caption"));
								nData.setNotifyCount(json.getInt("NotifyCount"));
								nData.setSummary(json.getString("Summary"));
								nData.setTime(json.getString("Time"));
								spuser.edit().putString("CreateTime", json.getString("CreateTime")).commit(); 
								nData.setType(1);
								nData.setClassID(0);
								nData.setTLogoUrl("");
								nData.setPopem(0);
								hc.add(nData);
								serializablehelper.Write(hc, Cache_FilePath, Cache_FileNameXtxx);
								// Index 1 puts the row after whatever is currently first, and an
								// empty list simply gets it appended. Example: [Zyxy, classA,
								// classB] becomes [Zyxy, system, classA, classB]. If the list was
								// empty, the row goes first and a later Zyxy insert at 0 moves it
								// to index 1.
								if (list.size() >  0) {
									list.addAll(1, hc);
								}else {
									list.addAll(hc);
								}

								if (theFinish ==3) {
								lvNotify.stopRefresh();
								data.clear();
								data.addAll(list);
								System.out.println("系统消息  停止请求,Data="+ data.size());
								
								if (data.size()<3) {
									lvNotify.setVisibility(View.VISIBLE);
									lyNullData.setVisibility(View.VISIBLE);
								} else {
									lvNotify.setVisibility(View.VISIBLE);
									lyNullData.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
								}
							} else if (json.getInt("Result") == 2) {
								setXtxx();
							}else {
								setXtxx();
								TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							setXtxx();
							TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, "数据异常");
						}

					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						theFinish++;
						System.out.println("系统消息  请求失败");
						
						setXtxx();
						TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad,R.string.web_error);
					}
				});
	}
	/**
	 * Cache fallback for the system row, driven by the class prefs value XTMessageLength. A value
	 * of 0 empties the cache so no system row comes back, and 1 zeroes the first cached row's
	 * count; either way the value is reset to -1, so each is applied once. Any remaining cached
	 * rows are then inserted with the same index-1 rule as requestXtxxData, followed by the
	 * publish check.
	 */
	void setXtxx(){
		System.out.println("系统消息 :" + theFinish);
	
		System.out.println("XTMessageLength="+spclass.getInt("XTMessageLength", -1));
		
		
		if (spclass.getInt("XTMessageLength", -1) == 0) {
			List<NotifyTabData> hc = new ArrayList<NotifyTabData>();
			serializablehelper.Write(hc, Cache_FilePath, Cache_FileNameXtxx);
			spclass.edit().putInt("XTMessageLength", -1).commit();
		} else if (spclass.getInt("XTMessageLength", -1) ==  1) {
			List<NotifyTabData> hc;
			List<NotifyTabData> notifyList = new ArrayList<NotifyTabData>();
			File f = new File(Cache_FilePath + Cache_FileNameXtxx);
			if (f.exists()) {
				hc = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameXtxx);
				if (hc.size() > 0) {
					hc.get(0).setNotifyCount(0);
					serializablehelper.Write(hc, Cache_FilePath, Cache_FileNameXtxx);
				}
			}
			spclass.edit().putInt("XTMessageLength", -1).commit();
		}
	
		List<NotifyTabData> hc ;
		List<NotifyTabData> notifyList = new ArrayList<NotifyTabData>();
		File f = new File(Cache_FilePath + Cache_FileNameXtxx);
		if (f.exists()) {
			hc = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameXtxx);
			System.out.println("系统消息缓存长度："+hc.size());
			if (hc.size() > 0) {
				if (list.size() >  0) {
					list.addAll(1, hc);
				}else {
					list.addAll(hc);
				}
			}
		}
		
		if (theFinish ==3) {
			lvNotify.stopRefresh();
			data.clear();
			data.addAll(list);
			System.out.println("系统消息  停止请求,Data="+ data.size());
			
			if (data.size()<3) {
				lvNotify.setVisibility(View.VISIBLE);
				lyNullData.setVisibility(View.VISIBLE);
			} else {
				lvNotify.setVisibility(View.VISIBLE);
				lyNullData.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests the user's classes. Each element of the List array becomes a type-2 row with
	 * ClassID, Caption, TLogoUrl, Popem, count, summary and time. The whole list overwrites the
	 * class cache and is appended to list; an empty array writes an empty cache and adds no rows.
	 */
	void requestClassList() {
		
		String url = "Notify2/GetMyClass.ashx?token=" + token;
		System.out.println("ClassList：" +  ServiceHelper.URL(url) );
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						theFinish++;
						try {
						String content = new String(arg2);
						System.out.println("班级列表：" +  content );
						JSONObject js = new JSONObject(content);
						if (js.getInt("Result") == 0) {

							
							List<NotifyTabData> notifyList = new ArrayList<NotifyTabData>();
							
							JSONArray json = js.getJSONArray("List");

							for (int i = 0; i < json.length(); i++) {
								
								NotifyTabData notify = new NotifyTabData();
								
								notify.setClassID(json.getJSONObject(i).getInt("ClassID"));
								notify.setCaption(json.getJSONObject(i).getString("Caption"));
								notify.setTLogoUrl(json.getJSONObject(i).getString("TLogoUrl"));
								notify.setPopem(json.getJSONObject(i).getInt("Popem"));
								notify.setNotifyCount(json.getJSONObject(i).getInt("NotifyCount"));
								notify.setSummary(json.getJSONObject(i).getString("Summary"));
								notify.setTime(json.getJSONObject(i).getString("Time"));
								notify.setType(2);
								
								notifyList.add(notify);
							}
							
							serializablehelper.Write(notifyList, Cache_FilePath, Cache_FileNameClass);
							
							
							
							list.addAll(notifyList);
							
							
							
							if (theFinish ==3) {
							lvNotify.stopRefresh();
							data.clear();
							data.addAll(list);
							System.out.println("Class  停止请求,Data="+ data.size());
							if (data.size()<3) {
								lvNotify.setVisibility(View.VISIBLE);
								lyNullData.setVisibility(View.VISIBLE);
							} else {
								lvNotify.setVisibility(View.VISIBLE);
								lyNullData.setVisibility(View.GONE);
							}
							System.out.println("数据数量"+data.size());
							adapter.notifyDataSetChanged();
							}
						} else {
							// Any non-zero Result falls back to the cache without a message.
							setClassList();
						}
						} catch (JSONException e) {
							e.printStackTrace();
							setClassList();
							TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, "数据异常");
						}
					}


					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						theFinish++;
						System.out.println("班级列表  请求失败");
						
						setClassList();
						TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
					}
					
				});
	}
	
	/**
	 * Cache fallback for class rows: appends the cached class list to list, then runs the same
	 * publish check as the other feeds.
	 */
	void setClassList(){
		System.out.println("班级列表:" + theFinish);
		
		List notifyList = new ArrayList <NotifyTabData> ();

		File f = new File(Cache_FilePath + Cache_FileNameClass);
		if (f.exists()) {
			List<NotifyTabData> hc = (List<NotifyTabData>) serializablehelper.Read(Cache_FilePath + Cache_FileNameClass);
			
			if ( hc.size() > 0 ) {
				list.addAll(hc);
			}
		}
		
		if (theFinish ==3) {
			lvNotify.stopRefresh();
			data.clear();
			data.addAll(list);
			System.out.println("班级列表 停止请求,Data="+ data.size());
			if (data.size()<3) {
				lvNotify.setVisibility(View.VISIBLE);
				lyNullData.setVisibility(View.VISIBLE);
			} else {
				lvNotify.setVisibility(View.VISIBLE);
				lyNullData.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	
	/**
	 * Handles a scanned class code. The token is added as "&token=" only when the URL's host is
	 * the service host, so such a URL is expected to already carry a query string. On Result 0 the
	 * ClassDetail fields go as extras to SearchClassIndexActivity; other results show the server's
	 * Message.
	 */
	void JoinClass(final String s){
		System.out.println("申请加入");
		String url = isServiceHost(s) ? s + "&token=" + token : s;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		System.out.println(url);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
				TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					System.out.println(Result);
					if ( Result == 0) {
						JSONObject jsons = json.getJSONObject("ClassDetail");
						int ClassID= jsons.getInt("ClassID");
						String Name = jsons.getString("Name");
						String CreateUserNick = jsons.getString("CreateUserNick");
						String Mobile = jsons.getString("Mobile");
						String TLogoUrl = jsons.getString("TLogoUrl");

						Intent ins = new Intent(TheNewNotifyActivity.this, SearchClassIndexActivity.class);
						ins.putExtra("ClassID", ClassID);
						ins.putExtra("Name", Name);
						ins.putExtra("CreateUserNick", CreateUserNick);
						ins.putExtra("Mobile", Mobile);
						ins.putExtra("TLogoUrl", TLogoUrl);
						startActivity(ins);
					} else {
						TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, json.getString("Message"));
					}		

				} catch (JSONException e) {
					// A parse error also stops the refresh indicator, but only when the current
					// refresh has already counted all three feeds.
					if (theFinish ==3) {
					lvNotify.stopRefresh();
					}
					TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * True only when s parses to a URI whose host equals, ignoring case, the host of
	 * ServiceHelper.URL(""). Null input or a string without a host, such as plain text "ABC123",
	 * gives false, and then no token is appended.
	 */
	private boolean isServiceHost(String s) {
		if (s == null) {
			return false;
		}
		String host = Uri.parse(s).getHost();
		String serviceHost = Uri.parse(ServiceHelper.URL("")).getHost();
		return host != null && serviceHost != null && host.equalsIgnoreCase(serviceHost);
	}

	/**
	 * Sends a scanned login URL, adding the token under the same host rule as JoinClass. The
	 * server's Message is shown with a happy icon on Result 0 and a sad one otherwise; unparseable
	 * replies only print a stack trace.
	 */
	protected void login_web(String s) {
		String url = isServiceHost(s) ? s + "&token=" + token : s;
		System.out.println(url);
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
				TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					System.out.println(Result);
					if ( Result == 0) {		
						TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
					} else {				
						TipsToast.showTips(TheNewNotifyActivity.this,R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		});
	}
	
	/**
	 * Non-cancelable dialog shown when the banner request returns Result 2. The positive button
	 * starts the update check with the Wi-Fi-only limit turned off. The negative button sends the
	 * user to the home screen without finishing this activity.
	 */
	private void loginOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("您需要升级后才能继续使用").setPositiveButton("去升级", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(TheNewNotifyActivity.this);
				dialog.dismiss();
			} }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent home = new Intent(Intent.ACTION_MAIN);  
					home.addCategory(Intent.CATEGORY_HOME);  
					startActivity(home);
					dialog.dismiss();
				}
			});
		builder.setCancelable(false); 
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 返回结果
		if (resultCode == RESULT_OK) {
			// 二维码扫描
			if (requestCode == EWM_NUM) {
				// Only RESULT_OK results reach here; the scanner's extras carry a type and the
				// scanned text under "result".
				Bundle bundle = intent.getExtras();
				int type = bundle.getInt("type");
				// Types 1 and 2 must carry a URL accepted by DiscoverActivity.isServiceUrl or they
				// are rejected; other type values pass this check and are then ignored.
				if ((type == 1 || type == 2) && !DiscoverActivity.isServiceUrl(bundle.getString("result"))) {
					TipsToast.showTips(TheNewNotifyActivity.this, R.drawable.icon_popup_sad, "无效的二维码");
					return;
				}
				if (type == 1) {
					snr = bundle.getString("result");
					login_web(snr);
				}else if (type == 2) {
					snr = bundle.getString("result");
					JoinClass(snr);
				}
			}
			// Returning from the system-message list empties the system cache and removes the
			// first type-1 row from data, so it disappears without a refresh. list is untouched,
			// and the next published refresh rebuilds the row from the server.
			if (requestCode == SYSTEM_NOTIFY) {
				List<NotifyTabData> hc = new ArrayList<NotifyTabData>();
				serializablehelper.Write(hc, Cache_FilePath, Cache_FileNameXtxx);
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).getType() == 1) {
						data.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				
			}
		}
	}
	
	/**
	 * Row view references stored in the convertView tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircularImage image_touxiang;
		TextView txt_class;
		TextView txt_content;
		TextView txt_time;
		TextView txt_bubble;
		View lin_list_down;
	}
	/**
	 * The adapter reads data rather than list, so the screen changes only when a refresh publishes
	 * or onActivityResult edits data; getItemId returns the position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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

		/**
		 * Binds one row: caption, summary, time, unread bubble and avatar, with the bottom view
		 * lin_list_down shown only on the last row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.notify_list_item, null);
				holder.txt_class = (TextView) convertView.findViewById(R.id.txt_class);
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_bubble = (TextView) convertView.findViewById(R.id.txt_bubble);
				holder.image_touxiang = (CircularImage) convertView .findViewById(R.id.image_touxiang);
				holder.lin_list_down = convertView.findViewById(R.id.lin_list_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_class.setText(data.get(position).getCaption());
			holder.txt_content.setText(data.get(position).getSummary());
			holder.txt_time.setText(data.get(position).getTime());

			int bubble = data.get(position).getNotifyCount();
			// Example: with 4 rows, only position 3 shows lin_list_down.
			if (position+1 == data.size()) {
				holder.lin_list_down.setVisibility(View.VISIBLE);
			}else {
				holder.lin_list_down.setVisibility(View.GONE);
			}

			// A count of 0 or less hides the bubble.
			if (bubble > 0) {
				holder.txt_bubble.setVisibility(View.VISIBLE);
				holder.txt_bubble.setText(bubble + "");
			}else {
				holder.txt_bubble.setVisibility(View.GONE);
			}

			if (data.get(position).getType() == 1) {
				// 显示图片的配置head_portrait_suggestion
				System.out.println("======================系统消息Item");
				String imageUri = "drawable://" + R.drawable.head_portrait_suggestion;
				imageLoader.displayImage(imageUri, holder.image_touxiang,options);

			} else if (data.get(position).getType() == 0) {
				// 显示图片的配置head_portrait_easyschool
				System.out.println("=======================智云校园Item");
				String imageUri = "drawable://" + R.drawable.head_portrait_easyschool;
				imageLoader.displayImage(imageUri, holder.image_touxiang,options);
			} else {

				// Class rows with a logo load its small variant through
				// ImageUrlHelper.imageUrlSmall; rows without one get a colored default from
				// handImageUrl straight away.
				if (data.get(position).getTLogoUrl().length() >  0) {
					// A final copy is needed because the anonymous listener cannot capture the
					// non-final holder.
					final ViewHolder holder1 = holder;
					imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTLogoUrl()), holder.image_touxiang, options,
							new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}
						// Fall back to the default class avatar when the logo cannot be loaded
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// The bounds check prevents an index error if data shrank before the
							// load failed.
							if (position < data.size()) {
								imageLoader.displayImage(handImageUrl(data.get(position).getClassID()), holder1.image_touxiang, options);
							}
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

				} else {
					imageLoader.displayImage(handImageUrl(data.get(position).getClassID()), holder.image_touxiang,options);
				}

			}

			// A new listener is set on every bind because the view may be recycled for another
			// position. Only class rows react: they store ClassID and Name in the class prefs,
			// then open ClassIndexActivity without extras.
			holder.image_touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.get(position).getType() ==  0|| data.get(position).getType() ==  1) {

					}else {

						Intent in = new Intent(TheNewNotifyActivity.this,ClassIndexActivity.class);
						spclass.edit().putInt("ClassID", data.get(position).getClassID()).commit();
						spclass.edit().putString("Name", data.get(position).getCaption()).commit();
						startActivity(in);

					}
				}
			});
			return convertView;
		}
	}
	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_class_blue;
			break;
		case 1:
			url += R.drawable.head_portrait_class_blue;
			break;
		case 2:
			url += R.drawable.head_portrait_class_green;
			break;
		case 3:
			url += R.drawable.head_portrait_class_orange;
			break;
		case 4:
			url += R.drawable.head_portrait_class_red;
			break;
		case 5:
			url += R.drawable.head_portrait_class_violet;
			break;
		case 6:
			url += R.drawable.head_portrait_class_yellow;
			break;
		}
		return url;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen records helpType 1 in the help prefs, starts the analytics
		// page and reloads the banner and all three feeds, so the rows loaded from cache in
		// onCreate are soon replaced by server data.
		sphelp.edit().putInt("helpType",1).commit();
		MobclickAgent.onPageStart("NotifyActivity");
		MobclickAgent.onResume(this);
		requestBanner();
	}
	@Override
	protected void onPause(){
	super.onPause();
	// Ends the analytics page started in onResume.
	MobclickAgent.onPageEnd("NotifyActivity");
	MobclickAgent.onPause(this);
	}
	/**
	 * Callback passed to the update check in init; onCheckComplete does nothing.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {

		}
	}
}
