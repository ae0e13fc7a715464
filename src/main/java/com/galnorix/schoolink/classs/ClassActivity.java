/*
 * Shows the signed-in user's class list, filling it first from a per-user serialized cache file
 * and then from the ClassListV4 endpoint, and opens the page of a tapped class. onCreate reads the
 * cache and sends the first request with type 0. onResume sends another with type 1 each time the
 * screen returns, so on first start both run. Each successful response rebuilds the shared data
 * list, rewrites the cache file and stores how many rows have IsCreate equal to 1. MyAdapter reads
 * the outer data field on every call, so replacing or clearing that list changes what the ListView
 * shows once it is notified.
 */
package com.galnorix.schoolink.classs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.bean.ClassDataLeft;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassActivity extends BaseActivity {
	MyAdapter adapter; // 自定义适配器
	/**
	 * Shared by the adapter, the item click handler and the request callback; onCreate may replace
	 * it with the list read from the cache file, and onSuccess clears and refills it in place.
	 */
	List<ClassDataLeft> data;

	ListView listView;
	RelativeLayout ly_null_data;//无数据
	ImageView imageAddPic;

	// 用户Token
	String token = "";
	// 缓存文件名
	private String Cache_FILE;
	/**
	 * Full directory of the cache file: the app cache directory plus /Schoolink/cache/<UserID>/,
	 * with UserID 0 when the user preferences hold none, so each user keeps a separate
	 * ClassListData file.
	 */
	private String Cache_FilePath;
	String Cache_FileName = "ClassListData";

	int classcount;
	int maxclasscount;
	SharedPreferences spuser, spclass,sphelp;
	SerializableHelper serializablehelper; // 序列化
	/**
	 * Count of rows in the last response with IsCreate equal to 1; reset at the start of each
	 * request and saved as CreateClass in the user preferences.
	 */
	int createClass = 0;

	/******************** imageloader *****************************/
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_activity);

        listView = (ListView)findViewById(R.id.listView);
        ly_null_data = (RelativeLayout) findViewById(R.id.ly_null_data);
		imageAddPic = (ImageView) findViewById(R.id.image_add_pic);
		imageAddPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassActivity.this, AddNewClassActivity.class));
			}
		});

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_portrait_class_blue) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_portrait_class_red) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_portrait_class_green) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
		.build(); // 构建完成
		System.out.println("MainLeftList---onCreateView");
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_APPEND);
		sphelp = getSharedPreferences("help", MODE_APPEND);
		// The token is read once here, so a token stored later is not used until the activity is
		// created again.
		token = spuser.getString("Token", null);
		Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0) + "/";
		Cache_FilePath = getCacheDir().getPath() + Cache_FILE;

		adapter = new MyAdapter(this); // 为适配器添加数据

		data = new ArrayList<ClassDataLeft>();
		serializablehelper = new SerializableHelper();

		spuser.edit().putBoolean("ClassUpDataLeft", true).commit();
		File f = new File(Cache_FilePath + Cache_FileName);
		if (f.exists()) { // 判断应用缓存文件夹内是否有此文件
			// The cast expects the list that onSuccess serialized; the adapter is attached here
			// only when a cache file exists, otherwise the first non-empty type 0 response
			// attaches it.
			data = (List<ClassDataLeft>) serializablehelper.Read(Cache_FilePath + Cache_FileName);// 有-读取对象&刷新List
			if(data.size() > 0){
				ly_null_data.setVisibility(View.GONE);
			}else{
				ly_null_data.setVisibility(View.VISIBLE);
			}
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the tapped class into the class preferences, one commit per field, before
				// starting ClassIndexActivity; IsCreate is the only parsed field not stored.
				spclass.edit().putInt("ClassID", data.get(position).getClassID()).commit();
				spclass.edit().putInt("Popem", data.get(position).getPopem()).commit();
				spclass.edit().putInt("UserCount", data.get(position).getUserCount()).commit();
				spclass.edit().putInt("CreateUserID", data.get(position).getCreateUserID()).commit();
				spclass.edit().putString("Name", data.get(position).getName()).commit();
				spclass.edit().putString("TLogoUrl", data.get(position).getTLogoUrl()).commit();
				spclass.edit().putString("OwnerName", data.get(position).getOwnerName()).commit();
				spclass.edit().putString("CardName", data.get(position).getCardName()).commit();
				spclass.edit().putString("CreateTime", data.get(position).getCreateTime()).commit();
				spclass.edit().putString("SchoolName", data.get(position).getSchoolName()).commit();
				spclass.edit().putInt("SchoolID", data.get(position).getSchoolID()).commit();

				Intent in = new Intent(ClassActivity.this, ClassIndexActivity.class);
				in.putExtra("showData", 1);
				startActivity(in);
			}
		});
		// The first request uses type 0 so that a non-empty result attaches the adapter.
		GetData(0);

	}

	/**
	 * 获取数据
	 */
	public void GetData(final int type) {
		// Type 0 marks the first load from onCreate and a positive type a refresh from onResume;
		// the counter is reset here so each response counts IsCreate rows from zero.
		createClass = 0;
		String url = "Personal/ClassListV4.ashx?token=" + token;
		Log.d("FILENAME", ServiceHelper.URL("Personal/ClassListV4.ashx"));
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from the short_time string resource, which must parse as an integer or
		// Integer.valueOf throws before any request is sent.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			/*
			 * 失败
			 * 
			 * @see
			 * com.loopj.android.http.AsyncHttpResponseHandler#onFailure(int,
			 * org.apache.http.Header[], byte[], java.lang.Throwable)
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure only shows a tip; the list, the cache file and CreateClass
				// keep their previous values.
				TipsToast.showTips(ClassActivity.this,R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

			/*
			 * 成功
			 * 
			 * @see
			 * com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int,
			 * org.apache.http.Header[], byte[])
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				// The shared list is cleared, and the adapter told, before parsing. If parsing then
				// throws, the list stays partly filled, and the cache file and CreateClass are not
				// rewritten.
				data.clear();
				adapter.notifyDataSetChanged();
				try {
					System.out.println(content);
					// The response must be a JSON object whose List array holds one object per
					// class; a missing key or wrong type throws JSONException, which the catch
					// below turns into a tip.
					JSONArray json = new JSONObject(content).getJSONArray("List");

					for (int i = 0; i < json.length(); i++) {
						ClassDataLeft cd = new ClassDataLeft();
						cd.setClassID(json.getJSONObject(i).getInt("ClassID"));// 班级ID
						cd.setPopem(json.getJSONObject(i).getInt("Popem"));// 贡献值
						cd.setUserCount(json.getJSONObject(i).getInt("UserCount"));// 班级成员数目
						cd.setCreateUserID(json.getJSONObject(i).getInt("CreateUserID"));// 创建人ID
						cd.setName(json.getJSONObject(i).getString("Name"));// 班级名称
						cd.setTLogoUrl(json.getJSONObject(i).getString("TLogoUrl"));// 班级缩略头像
						cd.setOwnerName(json.getJSONObject(i).getString("OwnerName"));// 所属人名称
						cd.setCardName(json.getJSONObject(i).getString("CardName"));// 角色名称
						cd.setCreateTime(json.getJSONObject(i).getString("CreateTime"));// 创建时间
						cd.setSchoolID(json.getJSONObject(i).getInt("SchoolID"));//学校ID
						cd.setIsCreate(json.getJSONObject(i).getInt("IsCreate"));//是否创建
						cd.setSchoolName(json.getJSONObject(i).getString("SchoolName"));//学校名称
						data.add(cd);//班级list
						// Example: rows with IsCreate 1, 0, 1 leave createClass at 2.
						if(json.getJSONObject(i).getInt("IsCreate") == 1){
							createClass ++;
						}
					}
					spuser.edit().putInt("CreateClass", createClass).commit();
					// Overwrites the per-user cache file that onCreate reads on the next start,
					// only after every row has parsed.
					serializablehelper.Write(data, Cache_FilePath,Cache_FileName);
					if (data.size() > 0) {
						ly_null_data.setVisibility(View.GONE);
					}else{
						ly_null_data.setVisibility(View.VISIBLE);
					}
					
					// An empty result only shows the no-data view. Type 0 (first load) attaches
					// the adapter, and a positive type (refresh) only notifies it.
					if (data.size() > 0) {
						if (type > 0) {
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
						}
					}

				} catch (Exception e) {
					TipsToast.showTips(ClassActivity.this,R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}

			}
		});
	};

	// 适配器类
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			// 根据context构造LayoutInflater
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 返回数据项数目
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// 返回与Position对应的数据
			ClassDataLeft item = data.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			// 以Position作为Id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new convertView gets a fresh ViewHolder stored as its tag, and
			// a reused one returns that holder, so each visible state below is set in both
			// branches to clear values left by the previous row.
			ViewHolder holder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				// 构造一个View
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.class_activity_list_item, null);
				holder.image_touxiang = (CircularImage) convertView.findViewById(R.id.image_touxiang);
				holder.txt_class = (TextView) convertView.findViewById(R.id.txt_class);// 班级名称
				holder.txt_chengyuan_num = (TextView) convertView.findViewById(R.id.txt_chengyuan_num);//成员
				holder.txt_cj_name = (TextView) convertView.findViewById(R.id.txt_cj_name);//创建人
				holder.image_arrow = (ImageView)convertView.findViewById(R.id.image_arrow);
				holder.lin_list_down = convertView.findViewById(R.id.lin_list_down);
				holder.img_rz=(ImageView)convertView.findViewById(R.id.img_rz);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(data.get(position).getIsCreate()==1){
				holder.image_arrow.setVisibility(View.VISIBLE); //是创建者：显示箭头
			}else{
				holder.image_arrow.setVisibility(View.GONE); //不是创建者：不显示箭头
			}
			
			// Only the last row shows the bottom line: with 3 classes, position 2 gives 2 + 1 ==
			// 3.
			if (position + 1 == data.size()) {
				holder.lin_list_down.setVisibility(View.VISIBLE);
			} else {
				holder.lin_list_down.setVisibility(View.GONE);
			}
			// The badge image is hidden for every row.
			holder.img_rz.setVisibility(View.GONE);
			holder.txt_class.setText(data.get(position).getName());
			holder.txt_chengyuan_num.setText("(成员:"+data.get(position).getUserCount()+")");
			holder.txt_cj_name.setText(data.get(position).getOwnerName());

			if (data.get(position).getTLogoUrl().length() > 0) {
				// holder is assigned in two branches, so it is not effectively final; this final
				// copy lets the listener below capture it.
				final ViewHolder holder1 = holder;
				ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTLogoUrl()), holder.image_touxiang, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					// On failure the view falls back to the class-ID avatar; the bounds check is
					// needed because this runs later, when a refresh may have cleared or shortened
					// data.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// 加载失败时按班级ID显示默认头像
						if (position < data.size()) {
							ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()), holder1.image_touxiang, options);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

			} else {
				// An empty TLogoUrl skips the network load and goes straight to the bundled
				// avatar.
				ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getClassID()), holder.image_touxiang, options);
			}

			return convertView;
		}
	}

	/**
	 * ViewHolder类
	 */
	static class ViewHolder {
		CircularImage image_touxiang;
		TextView txt_class, txt_chengyuan_num, txt_cj_name;//班级名称,成员,创建人
		View lin_list, lin_list_down;//所有班级列表，所有班级列表下面overline
		ImageView image_arrow,img_rz;//右箭头
	}

	// 当没有头像时根据班级ID选择默认图片
	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		// IDs up to 6 map directly and larger ones by remainder: 13 gives 1 (blue), 12 gives 0
		// (blue). Since num % 6 never equals 6, yellow is reached only by 6 itself.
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

		// Negative IDs land here and return the bare prefix.
		default:
			break;
		}
		return url;
	}


	@Override
	public void onResume() {
		super.onResume();
		sphelp.edit().putInt("helpType", 5).commit();
		MobclickAgent.onPageStart("ClassActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
		// Refreshes with type 1 on every resume, including the first start right after onCreate's
		// type 0 request, so two requests can be in flight and whichever succeeds last sets the
		// list.
		GetData(1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session that onResume started.
		MobclickAgent.onPageEnd("ClassActivity");
	    MobclickAgent.onPause(this);
	}
}
