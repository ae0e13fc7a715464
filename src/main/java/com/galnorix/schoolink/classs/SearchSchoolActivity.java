/*
 * Lets the user search schools by name and pick one, loading results a page at a time into a list
 * that loads more when pulled up. A search, from the keyboard's search action or the button,
 * resets pageID to 1 and calls requestInterface, which posts the query, parses the JSON reply and
 * sends the parsed rows to handler. handler either replaces data or appends to it, and MyAdapter
 * draws whatever data holds. pageID, maxPage and type are shared by the request callback, the
 * handler and the adapter: type becomes 1 once the last page has arrived, and that turns the final
 * row into a "create a new school" entry. Tapping a school opens a class screen with its name and
 * ID, tapping the create entry or the empty-result panel opens the school-creation screen with the
 * typed name, and each of these also finishes this activity.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;
import com.galnorix.schoolink.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSchoolActivity extends BaseActivityTop {
	private MyAdapter adapter;
	private Button back;
	ImageButton bt_search;
	private EditText edit_search;
	ImageLoader imageLoader;
	private InputMethodManager imm;
	private XListView listView;
	DisplayImageOptions options;
	ProgressDialog pd;
	private SharedPreferences spuser;
	private String token;
	/**
	 * pageID is the 1-based page being requested: load-more increments it and a failed request
	 * steps it back. pageCount is sent as the page size, and maxPage holds the server's PageCount
	 * from the latest reply.
	 */
	private int pageID = 1;
	private int pageCount = 10;
	private int maxPage = 0;
	private List<SchoolData> data = new ArrayList<SchoolData>();
	/**
	 * type is 0 before any reply, 1 when the latest reply was the last page and a sentinel row was
	 * appended, and 2 when more pages remain. The adapter reads it to decide how to draw the final
	 * row.
	 */
	int type = 0;
	private RelativeLayout ry_notHave;
	private TextView schoolName;
	/**
	 * Receives parsed pages from requestInterface. Every message stops the load-more footer, but
	 * only what==1 changes data, so a what==2 message from a parse error does nothing else.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			listView.stopLoadMore();
			if(msg.what==1){
				// Page 1 replaces data with the new list and sets the adapter again, so rows from
				// an earlier search disappear. Later pages append, and notifying is enough because
				// the adapter reads the data field directly.
				if(pageID==1){
					data=(ArrayList<SchoolData>)msg.obj;
					
	                edit_search.clearFocus();
					listView.setAdapter(adapter);
				}else{
					data.addAll((ArrayList<SchoolData>)msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_school_activity);
	    imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imageLoader=ImageLoader.getInstance();
        
        // RGB_565 uses half the bitmap memory of ARGB_8888 but drops transparency. Loading,
        // empty-URI and failure states all show the same default drawable.
        options = new DisplayImageOptions.Builder()
	     .showImageOnLoading(R.drawable.header_bg_default) // 设置图片在下载期间显示的图片
	     .showImageForEmptyUri(R.drawable.header_bg_default)// 设置图片Uri为空或是错误的时候显示的图片
	     .showImageOnFail(R.drawable.header_bg_default) // 设置图片加载/解码过程中错误时候显示的图片
	     .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	     .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
	     .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片拉伸方式
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	     .build();

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		// token is null if no Token is stored, and it is sent as it is with every request.
		token = spuser.getString("Token", null);
		adapter=new MyAdapter(this);
		listView=(XListView) findViewById(R.id.listView);
		edit_search=(EditText) findViewById(R.id.edit_search);
		ry_notHave=(RelativeLayout) findViewById(R.id.ry_notHave);
		schoolName=(TextView) findViewById(R.id.schoolName);
		back = (Button) findViewById(R.id.back_me);
		bt_search = (ImageButton) findViewById(R.id.bt_search);
		
		// Only load-more at the bottom is enabled. Pull-to-refresh is off, which is why onRefresh
		// below is empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchSchoolActivity.this.finish();
			}
		});
		//点击进入创建学校活动
		ry_notHave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchSchoolActivity.this,CreateNewSchoolAcitivity.class);
				intent.putExtra("schoolName", edit_search.getText().toString());
				intent.putExtra("yesOrNo", 1);
				startActivity(intent);
				SearchSchoolActivity.this.finish();
			}
		});
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Advances to the next page before requesting it; onFailure in requestInterface
				// undoes the step if the request fails.
				pageID++;
				requestInterface();
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // Returns true for the search action even when the box is empty, so the key is
                // consumed without a search. Other actions return false and get default handling.
                boolean rb = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                	if(edit_search.getText().length()>0){
                		imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                		pd = ProgressDialog.show(SearchSchoolActivity.this, "提示", "正在加载 请稍后...");
                		// A new search always starts from page 1, so handler replaces the list
                		// instead of appending to it.
                		pageID = 1;
                		requestInterface();
                	}
                	rb = true;  
                }
				return rb;  
            }});
		bt_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(edit_search.getText().length()>0){
					imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
            		pd = ProgressDialog.show(SearchSchoolActivity.this, "提示", "加载中...");
            		pageID = 1;
					requestInterface();
				}else {
					// Unlike the keyboard path, the button reports an empty query with a toast.
					TipsToast.showTips(SearchSchoolActivity.this, R.drawable.icon_popup_sad, "搜索学校名不能为空");
				}
			}
		});
	}

	/**
	 * Posts one page of the search for the current text in edit_search. Load-more calls this
	 * without showing a new dialog, so pd.dismiss() in the callbacks dismisses the dialog from the
	 * last search again, if there was one.
	 */
	void requestInterface(){
		// list collects this page's rows and becomes msg.obj. On page 1, handler makes it the data
		// list itself.
		final List<SchoolData> list=new ArrayList<SchoolData>();
		final String url = "Personal/SchoolistV4.ashx?";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Province and city are sent empty, so only the name filters. The name is read from the
		// box when the request is made, so a load-more uses whatever text is there at that moment.
		params.put("province", "");
		params.put("city", "");
		params.put("name", edit_search.getText().toString());
		params.put("pageID", pageID);
		params.put("pageSize", pageCount);
		System.out.println(ServiceHelper.URL(url)+params);
		client.post(ServiceHelper.URL(url), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String str = new String(arg2);
					System.out.println(str);
					JSONObject obj = new JSONObject(str);
					// PageCount decides whether more pages exist. Example: with PageCount 3,
					// pageID 1 and 2 set type 2 and keep load-more on, while pageID 3 sets type 1
					// and turns it off. A PageCount of 0 on page 1 also gives type 1.
					maxPage = obj.getInt("PageCount");
					if (pageID >= maxPage) {
						listView.setPullLoadEnable(false);
						listView.stopLoadMore();
						type=1;
					} else {
						listView.setPullLoadEnable(true);
						type=2;
					}
					JSONArray array = obj.getJSONArray("List");
					
					for (int i = 0; i < array.length(); i++) {

						SchoolData  sd=new SchoolData();
						sd.setSchoolID(array.getJSONObject(i).getInt("SchoolID"));
						sd.setClassCount(array.getJSONObject(i).getInt("ClassCount"));
						sd.setSchoolName(array.getJSONObject(i).getString("Name"));
						sd.setSchoolAdress(array.getJSONObject(i).getString("Address"));
						sd.setSchoolImage(array.getJSONObject(i).getString("TLogoUrl"));
						list.add(sd);
					}
					// On the last page a sentinel row (SchoolID 0, empty address and image) is
					// appended after the real rows. getView treats it as the create-school entry
					// because it is the last row while type is 1.
					if(type==1){
						SchoolData  sd=new SchoolData();
						sd.setSchoolID(0);
						sd.setClassCount(0);
						sd.setSchoolName("没有找到你的学校?");
						sd.setSchoolAdress("");
						sd.setSchoolImage("");
						list.add(sd);
					}
					// When the page holds no schools, the ry_notHave panel shows the typed name
					// and the list is hidden. On page 1 the list still receives just the sentinel
					// row, but it is not visible.
					if(array.length()>0){
						ry_notHave.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						ry_notHave.setVisibility(View.VISIBLE);
						schoolName.setText(edit_search.getText().toString());
						listView.setVisibility(View.GONE);
					}

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessageDelayed(msg, 0);
					if (pd != null) {
						pd.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// handler only stops the load-more footer for what 2, so data keeps its
					// earlier rows and pageID is left as it was.
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = list;
					handler.sendMessageDelayed(msg, 0);
					if (pd != null) {
						pd.dismiss();
					}
					TipsToast.showTips(SearchSchoolActivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (pd != null) {
					pd.dismiss();
				}
				listView.stopLoadMore();
				// the page that failed is asked for again on the next load-more
				if (pageID > 1) {
					pageID--;
				}
				TipsToast.showTips(SearchSchoolActivity.this, R.drawable.icon_popup_sad, "网络异常");
			}
		});
	}
	private String handImageUrl(int num){
        String url="drawable://";
        int numS=0;
        if(num<=6){
        	numS=num;
        }else{
        	numS=num%6;
        }
    	switch (numS) {
		case 0:
			url+= R.drawable.head_portrait_class_blue;
			break;
		case 1:
			url+= R.drawable.head_portrait_class_blue;
			break;
		case 2:
			url+= R.drawable.head_portrait_class_green;
			break;			
		case 3:
			url+= R.drawable.head_portrait_class_orange;
			break;
		case 4:
			url+= R.drawable.head_portrait_class_red;
			break;
		case 5:
			url+= R.drawable.head_portrait_class_violet;
			break;
		case 6:
			url+= R.drawable.head_portrait_class_yellow;
			break;	

		default:
			break;
		}
    	return url;
    }
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView schoolName;
		TextView txt_newName;
		TextView txt_createSchool;
		TextView schoolAdress;
		TextView classCount;
		TextView txt_class;
		RelativeLayout ry_schoolItem;
		ImageView schoolImage;
	}
	/**
	 * Draws the activity's data list. It reads the data field on every call, so the list handler
	 * swaps in is what gets shown.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		LayoutInflater infalter = null;
		public MyAdapter(Context context) {
			infalter=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=infalter.inflate(R.layout.school_item, null);
				holder.schoolName=(TextView) convertView.findViewById(R.id.txt_schoolName);
				holder.schoolAdress=(TextView) convertView.findViewById(R.id.txt_schoolAdress);
				holder.classCount=(TextView) convertView.findViewById(R.id.txt_classCount);
				holder.schoolImage=(ImageView) convertView.findViewById(R.id.img_school);
				holder.txt_class=(TextView) convertView.findViewById(R.id.txt_class);
				holder.txt_createSchool=(TextView) convertView.findViewById(R.id.txt_createSchool);
				holder.txt_newName=(TextView) convertView.findViewById(R.id.txt_newName);
				holder.ry_schoolItem=(RelativeLayout) convertView.findViewById(R.id.ry_schoolItem);
			
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Text is set for every row, including the sentinel, whose class count of 0 is hidden
			// below.
			holder.schoolName.setText(data.get(position).getSchoolName());
			holder.schoolAdress.setText(data.get(position).getSchoolAdress());
			holder.classCount.setText(data.get(position).getClassCount()+"");
			// The last row is the create entry only while type is 1. Recycled views keep their
			// earlier settings, so both branches set every visibility, colour, text and click
			// listener.
			if(position==data.size()-1&&type==1){
				holder.schoolName.setTextColor(getResources().getColor(R.color.PeaGreen));
				holder.classCount.setVisibility(View.GONE);
				holder.txt_class.setVisibility(View.GONE);
				holder.schoolAdress.setVisibility(View.GONE);
				holder.schoolImage.setVisibility(View.GONE);
				holder.txt_createSchool.setText("点此创建新的学校:");
				holder.txt_createSchool.setVisibility(View.VISIBLE);
				holder.txt_newName.setText(edit_search.getText().toString());
				holder.txt_newName.setVisibility(View.VISIBLE);
				holder.ry_schoolItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//创建
						Intent intent=new Intent(SearchSchoolActivity.this,CreateNewSchoolAcitivity.class);
						intent.putExtra("schoolName", edit_search.getText().toString());
						intent.putExtra("yesOrNo", 1);
						startActivity(intent);
						SearchSchoolActivity.this.finish();
					}
				});
			}else{
				
				holder.schoolName.setTextColor(getResources().getColor(R.color.Dark));
				holder.classCount.setVisibility(View.VISIBLE);
				holder.txt_class.setVisibility(View.VISIBLE);
				holder.schoolAdress.setVisibility(View.VISIBLE);
				holder.schoolImage.setVisibility(View.VISIBLE);
				holder.txt_createSchool.setText("点此创建新的学校");
				holder.txt_createSchool.setVisibility(View.GONE);
				holder.txt_newName.setVisibility(View.GONE);
				holder.ry_schoolItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A CreateOrUpdate of 0 opens AddNewClassActivity. Any other value,
						// including -1 when the key is absent, opens UpClassJbxx. Both receive the
						// school's name, its ID and Type 1.
						if(spuser.getInt("CreateOrUpdate", -1)==0){
							Intent intent=new Intent(SearchSchoolActivity.this,AddNewClassActivity.class);
							intent.putExtra("SchoolName", data.get(position).getSchoolName());
							intent.putExtra("SchoolID", data.get(position).getSchoolID());
							intent.putExtra("Type", 1);
							startActivity(intent);
							SearchSchoolActivity.this.finish();
						}else{
							Intent intent=new Intent(SearchSchoolActivity.this,UpClassJbxx.class);
							intent.putExtra("SchoolName", data.get(position).getSchoolName());
							intent.putExtra("SchoolID", data.get(position).getSchoolID());
							intent.putExtra("Type", 1);
							startActivity(intent);
							SearchSchoolActivity.this.finish();
						}
					}
				});
			}
			// Schools with no logo get a placeholder chosen by name length. The sentinel's empty
			// image also takes this path, although its ImageView is hidden.
			if(data.get(position).getSchoolImage().length()==0){
				imageLoader.displayImage(handImageUrl(data.get(position).getSchoolName().length()), holder.schoolImage, options);
			}else{
				imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getSchoolImage()), holder.schoolImage, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// The failure arrives asynchronously, and a new search may have replaced
						// data with a shorter list by then, so position is checked before it is
						// used.
						if(position<data.size()){
							imageLoader.displayImage(handImageUrl(data.get(position).getSchoolName().length()), holder.schoolImage, options);
						}
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
			return convertView;
		}
		
	}
}
