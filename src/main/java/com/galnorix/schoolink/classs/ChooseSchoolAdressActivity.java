/*
 * Lets the user pick a school by region. On create it asks for one location fix and turns the
 * result into a province/city pair, or into a default pair if the fix fails, then posts a paged
 * query to the school list endpoint. Each response is parsed into a SchoolData list and passed
 * through the Handler on the main thread. The Handler either replaces the adapter's data (page 1)
 * or appends to it (later pages). Province, City, pageID, maxPage and type are shared by the
 * location callback, the address dialog, the load-more listener, the HTTP callbacks and the
 * adapter, and pageID must be set before requestInterface runs because the request reads it.
 * Tapping a school row returns its name and ID as the activity result, while the placeholder row
 * on the last page and the empty-result banner open the create-school screen.
 */
package com.galnorix.schoolink.classs;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.SchoolData;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.helper.wheel.widget.ChangeAddressDialog;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchoolAdressActivity extends BaseActivityTop {

	private Button back;
	SharedPreferences spuser;
	String token;
	MyAdapter adapter;
	TextView schoolAdress;
	private LocationClient mLocationClient;
	RelativeLayout ry_adress,ry_notHave;
	View view_notHave;
	XListView listView;
	/**
	 * Used until a location arrives. Both values pass through adressFormat before sending, so a
	 * trailing 省/市/区 is stripped.
	 */
	String Province = "北京",City = "海淀区";
	ImageLoader imageLoader;// 加载图片工具类
	DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	/**
	 * pageID is the page the latest request asks for, and maxPage is the server's PageCount. type
	 * is 1 when the latest response was the last page, which makes the adapter draw the final row
	 * as the create-school placeholder, and 2 otherwise.
	 */
	int pageID = 1, maxPage, pageCount = 10,type;// 当前页，最大页, 每页显示的个数 ,类型;
	/**
	 * Rows drawn by MyAdapter. The Handler replaces this list for page 1 and appends to it for
	 * later pages.
	 */
	List<SchoolData> data = new ArrayList<SchoolData>();
	ImageView image_school_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_school_adress_activity);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		// Sent unchanged as the token parameter, including when no Token was ever stored and this
		// is null.
		token = spuser.getString("Token", null);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.notify_image_none)
				.showImageForEmptyUri(R.drawable.notify_image_none)
				.showImageOnFail(R.drawable.notify_image_none)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		adapter = new MyAdapter(this);
		schoolAdress = (TextView) findViewById(R.id.schoolAdress);
		ry_adress = (RelativeLayout) findViewById(R.id.ry_adress);
		ry_notHave = (RelativeLayout) findViewById(R.id.ry_notHave);
		view_notHave = findViewById(R.id.view_notHave);
		back = (Button) findViewById(R.id.back_me);
		image_school_search = (ImageView) findViewById(R.id.image_school_search);

		listView = (XListView) findViewById(R.id.listView);
		// Only pull-up paging is enabled. Pull-to-refresh stays off, which is why onRefresh below
		// is empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A span of 0 requests a single fix rather than periodic updates, and the listener also
		// stops the client after its first callback.
		option.setScanSpan(0);
		// Address details are required because the listener reads province, city and district from
		// the result.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);

		// 设置监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request. A failed or unparsable request
				// rolls it back, so the next pull asks for the same page again.
				pageID = pageID + 1;
				requestInterface(Province,City);
			}
		});

		// 没有找到你的学校的点击事件
		ry_notHave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseSchoolAdressActivity.this, CreateNewSchoolAcitivity.class);
				intent.putExtra("yesOrNo", 0);
				startActivity(intent);
			}
		});

		// 关闭
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索点击事件
		image_school_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChooseSchoolAdressActivity.this, SearchSchoolActivity.class);
				startActivity(intent);
			}
		});
		
		// 选择地址点击事件
		ry_adress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(ChooseSchoolAdressActivity.this);
				// Opens the picker on the region currently queried.
				mChangeAddressDialog.setAddress(Province,City);
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city) {
						Province = province;
						City = city;
						// 新地址从第一页开始加载
						pageID = 1;
						requestInterface(Province,City);
						// The label shows the names as chosen; only the request strips their
						// suffix.
						schoolAdress.setText(province + "-" + city);
					}
				});
			}
		});

		// The picker stays disabled until the location callback runs. Both of its branches
		// re-enable it, so a manual pick cannot start before the first automatic query.
		ry_adress.setClickable(false);
		mLocationClient.start();
	}

	/**
	 * 地址去掉带省，市，区的格式化
	 */
	public String adressFormat(String name) {
		// Drops one trailing 省, 市 or 区: "河北省" gives "河北", "海淀区" gives "海淀", and "北京" is returned
		// unchanged. An empty name makes substring throw StringIndexOutOfBoundsException.
		String str = name.substring(name.length() - 1, name.length());
		if (str.equals("省") || str.equals("市") || str.equals("区")) {
			return name.substring(0, name.length() - 1);
		} else {
			return name;
		}
	}
	

	/** （首页-选择学校-按学校地址查询学校）
	 */
	void requestInterface(String Province,String City) {
		// Final so the response callbacks can capture it. It is posted to the Handler on every
		// outcome, empty if parsing or the request failed.
		final List<SchoolData> list = new ArrayList<SchoolData>();
		String url = "Personal/SchoolistV4.ashx?";
		final AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, so 30 seconds.
		client.setTimeout(30000);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("province", adressFormat(Province));
		params.put("city", adressFormat(City));
		params.put("name", "");
		params.put("pageID", pageID);
		params.put("pageSize", pageCount);
		System.out.println(ServiceHelper.URL(url));
		client.post(ServiceHelper.URL(url), params,

		new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] responseHeaders,
								  byte[] response) {
				try {
					String content = new String(response);
					System.out.println(content);
					JSONObject json = new JSONObject(content);
					
					// Example: pageID 3 with PageCount 3 counts as the last page, so load-more is
					// disabled and type becomes 1. Using >= also covers a PageCount of 0 for an
					// empty region.
					maxPage = json.getInt("PageCount");
					// 当前页大于最大页
					if (pageID >= maxPage) {
						// 加载更多已经没有多余的部分
						listView.setPullLoadEnable(false);
						// 停止加载更多
						listView.stopLoadMore();
						type = 1;
					}
					else{
						listView.setPullLoadEnable(true);
						type = 2;
					}

					JSONArray array = json.getJSONArray("List");
					for (int i = 0; i < array.length(); i++) {
						SchoolData school = new SchoolData();
						school.setSchoolID(array.getJSONObject(i).getInt("SchoolID"));
						school.setClassCount(array.getJSONObject(i).getInt("ClassCount"));
						school.setSchoolName(array.getJSONObject(i).getString("Name"));
						school.setSchoolAdress(array.getJSONObject(i).getString("Address"));
						school.setSchoolImage(array.getJSONObject(i).getString("TLogoUrl"));
						list.add(school);
					}
					
					// type == 1 代表分页最后一页。添加加入新学校，用以创建新的学校
					if(type == 1)
					{
						SchoolData school = new SchoolData();
						school.setSchoolID(0);
						school.setClassCount(0);
						school.setSchoolName("没有找到你的学校?");
						school.setSchoolAdress("");
						school.setSchoolImage("");
						list.add(school);
					}
					
					// 如果没有找到学校，显示没有找到你的学校
					if(array.length() > 0)
					{
						listView.setVisibility(View.VISIBLE);
						ry_notHave.setVisibility(View.GONE);
						view_notHave.setVisibility(View.GONE);
					}
					else{
						listView.setVisibility(View.GONE);
						ry_notHave.setVisibility(View.VISIBLE);
						view_notHave.setVisibility(View.VISIBLE);
					}
					// what 1 marks success. The Handler then merges the list according to pageID.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = list;
					handler.sendMessageDelayed(message, 0);

				} catch (JSONException e) {
					e.printStackTrace();
					Message message = Message.obtain();
					// what 2 makes the Handler roll pageID back, so the failed page is requested
					// again on the next pull.
					message.what = 2;
					message.obj = list;
					handler.sendMessageDelayed(message, 0);
					TipsToast.showTips(ChooseSchoolAdressActivity.this,
							R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Message message = Message.obtain();
				message.what = 2;
				message.obj = list;
				handler.sendMessageDelayed(message, 0);
				TipsToast.showTips(ChooseSchoolAdressActivity.this,
						R.drawable.icon_popup_sad, "网络异常");
			}
		});
	}

	/**
	 * Adapter over the activity's data field. It reads type to decide whether the last row is the
	 * placeholder.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater infalter = null;
		Context context;

		public MyAdapter(Context context) {
			// Only the inflater is taken from the context.
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read the activity's data list directly by position, so nothing is returned
			// here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated and its views are looked up once. Recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = infalter.inflate(R.layout.school_item, null);
				holder.schoolName = (TextView) convertView
						.findViewById(R.id.txt_schoolName);
				holder.schoolAdress = (TextView) convertView
						.findViewById(R.id.txt_schoolAdress);
				holder.classCount = (TextView) convertView
						.findViewById(R.id.txt_classCount);
				holder.schoolImage = (ImageView) convertView
						.findViewById(R.id.img_school);
				holder.txt_class = (TextView) convertView
						.findViewById(R.id.txt_class);
				holder.txt_createSchool = (TextView) convertView
						.findViewById(R.id.txt_createSchool);
				holder.txt_newName = (TextView) convertView
						.findViewById(R.id.txt_newName);
				holder.ry_schoolItem = (RelativeLayout) convertView
						.findViewById(R.id.ry_schoolItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.schoolName.setText(data.get(position).getSchoolName());
			holder.schoolAdress.setText(data.get(position).getSchoolAdress());
			holder.classCount.setText(data.get(position).getClassCount() + "");
			
			// 如果到了最后一个学校，并且是最后一页，最后一个类型的布局
			if(position == (data.size()-1) && type == 1)
			{
				holder.schoolName.setTextColor(getResources().getColor(R.color.PeaGreen));
				holder.classCount.setVisibility(View.GONE);
				holder.txt_class.setVisibility(View.GONE);
				holder.schoolAdress.setVisibility(View.GONE);
				holder.schoolImage.setVisibility(View.GONE);
				holder.txt_createSchool.setText("点此创建新的学校");
				holder.txt_createSchool.setVisibility(View.VISIBLE);
				holder.txt_newName.setVisibility(View.GONE);
				holder.ry_schoolItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ChooseSchoolAdressActivity.this, CreateNewSchoolAcitivity.class);
						intent.putExtra("yesOrNo", 0);
						startActivity(intent);
					}
				});
			}
			else{
				// Every view's color, visibility and click listener is reset here. A recycled row
				// may previously have been the placeholder.
				holder.schoolName.setTextColor(getResources().getColor(R.color.Dark));
				holder.classCount.setVisibility(View.VISIBLE);
				holder.txt_class.setVisibility(View.VISIBLE);
				holder.schoolAdress.setVisibility(View.VISIBLE);
				holder.schoolImage.setVisibility(View.VISIBLE);
				holder.txt_createSchool.setText("点此创建新的学校");
				holder.txt_createSchool.setVisibility(View.GONE);
				holder.txt_newName.setVisibility(View.GONE);
				holder.ry_schoolItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The caller receives SchoolName and SchoolID through the activity result,
						// and this screen then closes.
						Intent intent = new Intent();
						intent.putExtra("SchoolName", data.get(position).getSchoolName());
						intent.putExtra("SchoolID", data.get(position).getSchoolID());
						System.out.println(data.get(position).getSchoolName());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			
			// Schools without a logo get a colored drawable chosen by the length of their name.
			if(data.get(position).getSchoolImage().length() == 0)
			{
				imageLoader.displayImage(handImageUrl(data.get(position).getSchoolName().length()), holder.schoolImage, options);
			}
			else{
				// A final copy of the holder that the image listener can capture.
				final ViewHolder holder1 = holder;
				String imageUri = ImageUrlHelper.imageUrlSmall(data.get(position).getSchoolImage());
				imageLoader.displayImage(
						imageUri,
						holder.schoolImage,
						options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// By the time the load fails, data may have been replaced by a shorter
							// list, so the position is checked before it is read.
							if (position < data.size()) {
								imageLoader.displayImage(handImageUrl(data.get(position).getSchoolName().length()),holder1.schoolImage, options);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a row's views so they are looked up only when the row is first inflated.
	 */
	class ViewHolder {
		TextView schoolName;
		TextView schoolAdress;
		TextView classCount;
		ImageView schoolImage;
		TextView txt_class;
		TextView txt_createSchool;
		TextView txt_newName;
		RelativeLayout ry_schoolItem;
	}
	
	/**
	 * 数据加载Handler操作
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 停止进度的显示
			listView.stopLoadMore();
			// Undoes the increment made in onLoadMore. For example, a failed request for page 3
			// returns pageID to 2. Page 1 is never decremented.
			if (msg.what == 2 && pageID > 1) {
				pageID--;
			}
			if (msg.what == 1) {
				if (pageID == 1) {
					// On the first page the list is replaced and the adapter is set again, so the
					// rows from a previous region disappear.
					data = (ArrayList<SchoolData>) msg.obj;
					listView.setAdapter(adapter);
				} else {
					data.addAll((ArrayList<SchoolData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}

		};
	};
	
	
	/*****
	 * 
	 * 定位结果回调
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Only GPS and network fixes are used. Any other result type falls through to the
			// default region below.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					) {
				System.out.println("定位地址是" + location.getProvince()
						+location.getCity() + location.getDistrict());
				
				// For the four municipalities the province is itself a city, so the city becomes
				// the province and the district becomes the city. "北京市"/"北京市"/"海淀区" gives Province
				// "北京" and City "海淀区". Elsewhere, "河北省"/"石家庄市" gives "河北" and "石家庄".
				if(!location.getProvince().equals("北京市") && !location.getProvince().equals("天津市") && !location.getProvince().equals("上海市") && !location.getProvince().equals("重庆市")){
				// The last character is cut unconditionally here. adressFormat later strips again
				// only if the remaining name still ends in 省/市/区.
				Province = location.getProvince().substring(0,(location.getProvince().length() - 1));
				City = location.getCity().substring(0,(location.getCity().length() - 1));
				schoolAdress.setText(Province + "-" + City);
				requestInterface(Province,City);
				}
				else{
					Province = location.getCity().substring(0,(location.getCity().length() - 1));
					City = location.getDistrict();
					schoolAdress.setText(Province + "-" + location.getDistrict());
					requestInterface(Province,City);
				}
				ry_adress.setClickable(true);
			} else {
				// Fallback region queried when no usable fix is obtained. The label invites the
				// user to set the region by hand.
				Province = "北京";
				City = "东城区";
				System.out.println("3");
				
				schoolAdress.setText("定位失败,点此设置");
				requestInterface(Province,City);
				ry_adress.setClickable(true);
			}

			// Stops the client after the first callback, whichever branch ran.
			mLocationClient.stop();
		}
	}



	/**
	 * 根据学校名称长度动态生成图片背景色
	 */
	private String handImageUrl(int num) {
		int numS = 0;
		String url = "drawable://";
		if (num <= 6)
			numS = num;
		else
			numS = num % 6;
		switch (numS) {
		case 0:
			url = url + R.drawable.head_portrait_class_blue;
			break;
		case 1:
			url = url + R.drawable.head_portrait_class_blue;
			break;
		case 2:
			url = url + R.drawable.head_portrait_class_green;
			break;
		case 3:
			url = url + R.drawable.head_portrait_class_orange;
			break;
		case 4:
			url = url + R.drawable.head_portrait_class_red;
			break;
		case 5:
			url = url + R.drawable.head_portrait_class_violet;
			break;
		case 6:
			url = url + R.drawable.head_portrait_class_yellow;
			break;
		}
		return url;
	}
	
	
}
