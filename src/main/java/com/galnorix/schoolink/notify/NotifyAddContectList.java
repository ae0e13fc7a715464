/*
 * Lets the user choose notification recipients from a checkable list of contacts, and add an
 * 11-digit number by hand through a search popup. The screen works on clones of the entries in the
 * static NotifyClassContactData.ContectData list. It copies them back only when OK is pressed, so
 * leaving any other way keeps the shared list unchanged. If that shared list is empty, the phone's
 * contacts are read on a background thread, and a Handler hands the result back to the UI thread.
 * Both lists keep checked entries first through a stable sort on the checked flag.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyUserData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ClearEditText;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.PhoneUtils;
import com.galnorix.schoolink.helper.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class NotifyAddContectList extends Activity {
	ListView lv_add_contect,lvpop;
	MyAdapter adapter;
	Button bt_ok;
	myAdapterPop adapterPop;
	private InputMethodManager imm;
	TextView txt_null;
	ClearEditText et_search;
	LinearLayout ly_add_num;
	RelativeLayout ly_add_num_pop;
	LinearLayout ly_search_top;
	TextView txt_nullpop,txt_add_num;
	ProgressDialog pd;
	EditWindow edpop;
	String telNummer;
	ImageView image_add_num;
    /**
     * Working list shown by the main ListView; toggles, manual additions and sorting all change
     * this list, never the shared one directly.
     */
    ArrayList<NotifyUserData>data=new ArrayList<NotifyUserData>();
    /**
     * Search results. They hold the same objects as data, not copies, so checking a row in the
     * popup also checks it in the main list.
     */
    ArrayList<NotifyUserData>dataPop=new ArrayList<NotifyUserData>();
    
	ImageLoader imageLoader;
	DisplayImageOptions options;
	SharedPreferences spuser;
	String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.layout_notify_add_contect_list);
		imageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()  
				.showImageOnLoading(R.drawable.header_bg_default).showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		
		// The token is read with a "0" fallback when no value is stored.
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token=spuser.getString("Token", "0");
		
		bt_ok=(Button) findViewById(R.id.bt_ok);
		lv_add_contect=(ListView) findViewById(R.id.lv_add_contect);
		ly_add_num=(LinearLayout) findViewById(R.id.ly_add_num);
		txt_null=(TextView) findViewById(R.id.txt_null);
		ly_search_top=(LinearLayout) findViewById(R.id.ly_search_top);
		adapter=new MyAdapter(this);
		adapterPop=new myAdapterPop(this);
		
		// Each entry is cloned, so edits here don't reach the shared list until bt_ok copies the
		// result back.
		for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
			data.add(NotifyClassContactData.ContectData.get(i).clone());
		}
		// An empty shared list means nothing has been loaded yet. The contacts query runs off the
		// UI thread behind a progress dialog, and the adapter is attached later by handler.
		if (data.size()<=0) {					
			pd = ProgressDialog.show(NotifyAddContectList.this, "提示","载入中，请稍后……");
			Thread t=new Thread(new Runnable() {					
				@Override
				public void run() {
					GetData();					
				}
			});
			t.start();
		}else {	
			// Boolean.compareTo orders false before true, so swapping the arguments puts checked
			// entries first. Collections.sort is stable, so the existing order is kept inside the
			// checked and unchecked groups.
			Collections.sort(data, new Comparator<NotifyUserData>() {															
				@Override
				public int compare(NotifyUserData b1, NotifyUserData b2) {					
					return b2.getChecked().compareTo(b1.getChecked());				
				}
			});
			lv_add_contect.setAdapter(adapter);
		}
	
		// position indexes data directly because the list has no header views.
		lv_add_contect.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
				if (data.get(position).getChecked()) {
					data.get(position).setChecked(false);
				}else {
					data.get(position).setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
		});	 
		
		bt_ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {								
				// Clearing and then adding clones replaces the shared selection entirely with this
				// screen's state, and later edits to data don't leak into it.
				NotifyClassContactData.ContectData.clear();
				for (int i = 0; i < data.size(); i++) {					
					NotifyClassContactData.ContectData.add(data.get(i).clone()); //数据复制	
				}
				finish();
			}
		});
		// Building the popup also assigns the search-related fields (et_search, lvpop,
		// ly_add_num_pop and the others), and searchData depends on them.
		ly_add_num.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				edpop=new EditWindow(NotifyAddContectList.this);
				edpop.showAtLocation((View) findViewById(R.id.ly_search_top), Gravity.BOTTOM|Gravity.RIGHT,0, 0);
			}
		});
	}
	/**
	 * Runs on a worker thread. It appends one NotifyUserData per phone row, so a contact with
	 * several numbers appears once per number. It then sorts and posts to handler so the UI is
	 * updated on the main thread.
	 */
	void GetData(){
 		Cursor cursor = null;  	 		 	
 		String PYF="";
 		try {

 			cursor = getContentResolver().query(
 					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
 					null, "sort_key");
 			// Rows come ordered by the provider's sort_key, which the type grouping below relies
 			// on.
 			while (cursor.moveToNext()) {
 				// 取得联系人名字
 				int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
 				String name = cursor.getString(nameFieldColumnIndex);
 				// 取得电话号码
 				int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
 				String number = cursor.getString(numberFieldColumnIndex);	
 				String PinYinF=PingYinUtil.getFirstUpper(name);
 				number=PhoneUtils.mobileIt(number);
 				
 				// Rows where PhoneUtils.mobileIt yields an empty number are dropped, so every
 				// entry kept has a non-empty mobile.
 				if (!TextUtils.isEmpty(number)) {
 					NotifyUserData ncd=new  NotifyUserData();
 					ncd.setTHeaderUrl("");
 					ncd.setCardName(name);
 					ncd.setMobile(number);
 					ncd.setChecked(false);
 					ncd.setPYF(PinYinF);
 					// Type 1 marks the first entry of a new initial letter and type 0 marks the
 					// rest. PYF starts empty, so the first entry gets 1. For example, initials A,
 					// A, B give types 1, 0, 1.
 					if (!PYF.equals(PinYinF)) {
 						ncd.setType(1);
 					}else {
 						ncd.setType(0);
 					}
 					PYF=PinYinF;
 					data.add(ncd);
				}
 			}
 			// All entries are unchecked at this point. Because the sort is stable, it leaves the
 			// sort_key order, and so the type grouping, intact.
 			Collections.sort(data, new Comparator<NotifyUserData>() {															
				@Override
				public int compare(NotifyUserData b1, NotifyUserData b2) {					
					return b2.getChecked().compareTo(b1.getChecked());				
				}
			});
		if (pd!=null) {
			pd.dismiss();
		}	
 			// The message carries no data. Its only job is to make handleMessage run on the UI
 			// thread after loading finishes.
 			Message mes = new Message();
 			handler.sendMessageDelayed(mes, 0);
 			
 		} catch (Exception e) {
 			e.printStackTrace();
 			// the list is shown empty rather than left loading
 			if (pd!=null) {
 				pd.dismiss();
 			}
 			// Even on failure, the handler is triggered so the empty-list text replaces the
 			// loading state.
 			handler.sendMessageDelayed(new Message(), 0);
 		} finally {
 			// 关闭游标
 			if (cursor != null) {
 				cursor.close();
 			}
 		}
 	
 	} 
	/**
	 * The Handler is created while the activity is constructed on the main thread, so it is bound
	 * to the main looper. Its handler code can touch views even when GetData posts from the worker
	 * thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (data.size()>0) {
				txt_null.setVisibility(View.GONE);
				lv_add_contect.setVisibility(View.VISIBLE);
				lv_add_contect.setAdapter(adapter);
			}else {
				txt_null.setVisibility(View.VISIBLE);
				lv_add_contect.setVisibility(View.GONE);			
			}
			lv_add_contect.setAdapter(adapter);
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Maps a digit to a default avatar's drawable URI for the image loader. Values 0 to 6 are used
	 * directly and larger values are reduced modulo 6. For example, 7 becomes 1 (blue) and 9
	 * becomes 3 (orange), so digits 0, 1 and 7 all give the blue avatar.
	 */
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
			url += R.drawable.head_portrait_parent_blue_48;
			break;
		case 1:
			url += R.drawable.head_portrait_parent_blue_48;
			break;
		case 2:
			url += R.drawable.head_portrait_parent_green_48;
			break;
		case 3:
			url += R.drawable.head_portrait_parent_orange_48;
			break;
		case 4:
			url += R.drawable.head_portrait_parent_red_48;
			break;
		case 5:
			url += R.drawable.head_portrait_parent_violet_48;
			break;
		case 6:
			url += R.drawable.head_portrait_parent_yellow_48;
			break;
		}
		return url;
	}
	

	/**
	 * Binds data to the main list's rows. getCount reads data on each call, so callers must
	 * refresh the adapter after changing that list.
	 */
	public class MyAdapter extends BaseAdapter { 
		private LayoutInflater mInflater = null; 
		private MyAdapter(Context context) { 
			mInflater = LayoutInflater.from(context); 		    	
		} 

		public int getCount() { return data.size(); } 

		public Object getItem(int position) { 
			Map<String, Object> map = (Map<String, Object>) data.get(position); 			
			return map; 
		} 

		public long getItemId(int position) { return position; } 

		public View getView(int position, View convertView, ViewGroup parent) { 
			// Rows are recycled through the ViewHolder tag, so every field, including the checkbox
			// state, is set on each call, not only on inflate.
			ViewHolder holder = null; 
			if (convertView == null) { 

				holder = new ViewHolder();  
				convertView = mInflater.inflate(R.layout.layout_notify_add_contect_item, null);
				holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name); 
				holder.txt_num = (TextView)convertView.findViewById(R.id.txt_num);
				holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
				holder.lin_list=convertView.findViewById(R.id.lin_list);
				holder.circularImage=(CircularImage) convertView.findViewById(R.id.headUrl);
				convertView.setTag(holder);					
			} else { 

				holder = (ViewHolder)convertView.getTag(); 
			} 
			// The avatar colour is chosen by the mobile's last character, which Integer.valueOf
			// must be able to parse as a digit. For example, a number ending in 8 gives
			// handImageUrl(8), which is 8 % 6 = 2, green.
			imageLoader.displayImage(handImageUrl(Integer.valueOf(data.get(position).getMobile().substring(data.get(position).getMobile().length()-1,data.get(position).getMobile().length()))), holder.circularImage, options);

			holder.txt_name.setText(data.get(position).getCardName());		
			holder.txt_num.setText(data.get(position).getMobile());

				if (data.get(position).getChecked()) {
					holder.check_box.setChecked(true);
				}else {
					holder.check_box.setChecked(false);
				}	
			return convertView; 
		} 

	}
	@Override
	protected void onResume() {	
		// The page start and resume analytics calls here pair with the page end and pause calls in
		// onPause.
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(NotifyAddContectList.this);
		MobclickAgent.onPageStart("NotifyAddContectList");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("NotifyAddContectList");
		MobclickAgent.onPause(this);
	}
	static class ViewHolder{ 
		TextView txt_name,txt_num; 
		CircularImage circularImage;
		CheckBox check_box;
		View lin_list;
		
	}
	/**
	 * Rebuilds dataPop from the entries whose mobile contains string as a substring. An empty
	 * string matches every entry because indexOf("") returns 0. It also rebinds the manual-add row
	 * to the current string and sets which of the popup's views are visible.
	 */
	void searchData(final String string){	
		dataPop.clear();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getMobile().toString().indexOf(string)!=-1) {
				dataPop.add(data.get(i));        
			}
		}
		// The listener is replaced on every search, so a click adds the latest typed number as an
		// entry that is both name and mobile and starts checked. The sort then moves it to the top
		// of the main list.
		ly_add_num_pop.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
    				NotifyUserData ncd=new NotifyUserData();
    				ncd.setTHeaderUrl("");
    				ncd.setCardName(string);    				
    				ncd.setMobile(string);    					
    				ncd.setChecked(true);
    				data.add(ncd);
    			
    			Collections.sort(data, new Comparator<NotifyUserData>() {															
    				@Override
    				public int compare(NotifyUserData b1, NotifyUserData b2) {					
    					return b2.getChecked().compareTo(b1.getChecked());				
    				}
    			});
    			
    			if (data.size()>0) {
    				txt_null.setVisibility(View.GONE);
    				lv_add_contect.setVisibility(View.VISIBLE);
    				lv_add_contect.setAdapter(adapter);
    			}else {
    				txt_null.setVisibility(View.VISIBLE);
    				lv_add_contect.setVisibility(View.GONE);			
    			}						
    			edpop.dismiss();
			}
		});
		// The manual-add row appears only when nothing matches. Its look depends on the length of
		// the query.
		if (dataPop.size()>0) {
			lvpop.setVisibility(View.VISIBLE);
			txt_nullpop.setVisibility(View.GONE);
			ly_add_num_pop.setVisibility(View.GONE);
		}else {
			// Shorter than 11 characters: it shows a not-found message on a background-coloured
			// row. setClickable(false) comes after setOnClickListener, because setting a listener
			// makes the view clickable again.
			if (string.length()<11) {
				txt_add_num.setText("未找到“ "+string+" ”");
				image_add_num.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_organization_number));
				ly_add_num_pop.setVisibility(View.VISIBLE);
				lvpop.setVisibility(View.VISIBLE);
				txt_nullpop.setVisibility(View.GONE);
				ly_add_num_pop.setBackgroundColor(getResources().getColor(R.color.backgroundcolor));
				ly_add_num_pop.setClickable(false);
				
			}else if (string.length()==11) {
				txt_add_num.setText("点击添加“ "+string+" ”到接收人");
				image_add_num.setImageDrawable(getResources().getDrawable(R.drawable.add));
				SpannableStringBuilder style=new SpannableStringBuilder(txt_add_num.getText().toString());  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)),5,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				txt_add_num.setText(style);
				ly_add_num_pop.setBackgroundColor(getResources().getColor(R.color.White));
				ly_add_num_pop.setVisibility(View.VISIBLE);
				lvpop.setVisibility(View.VISIBLE);
				txt_nullpop.setVisibility(View.GONE);
				ly_add_num_pop.setClickable(true);
			}else {
				ly_add_num_pop.setVisibility(View.GONE);
				lvpop.setVisibility(View.VISIBLE);
				txt_nullpop.setVisibility(View.VISIBLE);
				
			}						
		}
		// The adapter is set again after each search so the popup list picks up the new dataPop
		// contents.
		lvpop.setAdapter(adapterPop);
	}
	
	/**
	 * A full-width search popup whose height is that of ly_search_top, with a translucent
	 * backdrop. Typing filters numbers through searchData. Touching outside the search bar,
	 * pressing the cancel button or picking a result hides the keyboard where needed and dismisses
	 * it.
	 */
	public class EditWindow extends PopupWindow {    	   
		private View mMenuView;   			
		Button quxiao;
		RelativeLayout l_list;
		@SuppressWarnings("deprecation")
		public EditWindow(Activity context) {
			  super(context);   	
			  LayoutInflater	inflater = (LayoutInflater) context   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			  mMenuView = inflater.inflate(R.layout.search_contect_pop, null,true);  
			  et_search=(ClearEditText) mMenuView.findViewById(R.id.et_search);
			  quxiao=(Button) mMenuView.findViewById(R.id.quxiao);		  
			  lvpop=(ListView) mMenuView.findViewById(R.id.listView1);
			  l_list=(RelativeLayout) mMenuView.findViewById(R.id.l_list);
			  txt_nullpop=(TextView) mMenuView.findViewById(R.id.txt_null);
			  txt_add_num=(TextView) mMenuView.findViewById(R.id.txt_add_num);
			  ly_add_num_pop=(RelativeLayout) mMenuView.findViewById(R.id.ly_add_num_pop);
			  image_add_num=(ImageView) mMenuView.findViewById(R.id.image_add_num);
			  this.setContentView(mMenuView);	      
			  this.setWidth(LayoutParams.FILL_PARENT);	   
			  this.setHeight(ly_search_top.getHeight());	   
			  this. setFocusable(true);
			  this.setAnimationStyle(R.style.AnimBottoms);	   
			  ColorDrawable dw = new ColorDrawable(0xb0000000);	   
			  this.setBackgroundDrawable(dw); 
				this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				quxiao.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
						dismiss();
					}
				});
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();
				// imm is assigned here, before any listener that uses it can fire, and the
				// keyboard is then forced open for et_search.
				imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput( et_search, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);   
				et_search.addTextChangedListener(new TextWatcher() {			
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}			
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						
					}		
					@Override
					public void afterTextChanged(Editable s) {
						// The result area is hidden for blank input, but searchData still runs and
						// fills dataPop with every entry.
						if (et_search.getText().toString().trim().length()>0) {
							l_list.setVisibility(View.VISIBLE);
						}else {
							l_list.setVisibility(View.GONE);
						}
						// telNummer keeps the trimmed query, which myAdapterPop later uses to find
						// the substring to highlight.
						telNummer=et_search.getText().toString().trim();
						searchData(telNummer);
					}
				});
				// Touches outside the search bar close the popup
				mMenuView.setOnTouchListener(new OnTouchListener() {	
				// Handles touches on the whole popup. Only an ACTION_UP above the top or below the
				// bottom of rl_et_search_pop dismisses it. Returning true consumes every touch, so
				// other touch handling on this view never sees these events.
				public boolean onTouch(View v, MotionEvent event) {	    	
						int height = mMenuView.findViewById(R.id.rl_et_search_pop).getTop();		    	
						int down = mMenuView.findViewById(R.id.rl_et_search_pop).getBottom();		    	
						int y=(int) event.getY();		    	
						if(event.getAction()==MotionEvent.ACTION_UP){	    		
							if(y<height || y>down){	    			
								imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
								dismiss();	    		
							}	    	
						}          
						return true;		    
					}
					});	
				// Any change in scroll state of the results hides the keyboard so it no longer
				// covers the list.
				lvpop.setOnScrollListener(new OnScrollListener() {					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					}						
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
			
					}
				});
				lvpop.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
						// Toggling the shared object also changes the matching entry in data. The
						// main list is then re-sorted and rebound, so the change shows at once.
						if (dataPop.get(position).getChecked()) {
							dataPop.get(position).setChecked(false);
						}else {
							dataPop.get(position).setChecked(true);
						}
								
						   Collections.sort(data, new Comparator<NotifyUserData>() {															
								@Override
								public int compare(NotifyUserData b1, NotifyUserData b2) {					
									return b2.getChecked().compareTo(b1.getChecked());				
								}
							});
						   lv_add_contect.setAdapter(adapter);
						   dismiss();
					}					
				});   
		}
	}
	   /**
	    * Binds dataPop to the popup's rows with the same row layout as the main list, and colours
	    * the matched part of each number.
	    */
	   public class myAdapterPop extends BaseAdapter { 
			private LayoutInflater mInflater = null; 
			private myAdapterPop(Context context) { 
				mInflater = LayoutInflater.from(context); 		    	
			} 

			public int getCount() { return dataPop.size(); } 

			public Object getItem(int position) { 
				Map<String, Object> map = (Map<String, Object>) data.get(position); 			
				return map; 
			} 

			public long getItemId(int position) { return position; } 

			public View getView(int position, View convertView, ViewGroup parent) { 
				viewHolderPop holder = null; 
				if (convertView == null) { 

					holder = new viewHolderPop();  
					convertView = mInflater.inflate(R.layout.layout_notify_add_contect_item, null);
					holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name); 
					holder.txt_num = (TextView)convertView.findViewById(R.id.txt_num);
					holder.check_box=(CheckBox) convertView.findViewById(R.id.check_box);
					holder.lin_list=convertView.findViewById(R.id.lin_list);
					holder.circularImage=(CircularImage) convertView.findViewById(R.id.headUrl);
					convertView.setTag(holder);					
				} else { 

					holder = (viewHolderPop)convertView.getTag(); 
				} 
				// The avatar is picked the same way as in the main list, from the last digit of
				// the number.
				imageLoader.displayImage(handImageUrl(Integer.valueOf(dataPop.get(position).getMobile().substring(dataPop.get(position).getMobile().length()-1,dataPop.get(position).getMobile().length()))), holder.circularImage, options);

				holder.txt_name.setText(dataPop.get(position).getCardName());	
				String mobile=dataPop.get(position).getMobile();
				// Highlight the matched part of the number
				SpannableStringBuilder stringStyle=new SpannableStringBuilder(mobile);  
				// Every dataPop entry contains telNummer, so indexOf is at least 0. For example,
				// mobile 13812345678 and query 1234 give a span from 3 to 7.
				stringStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)),mobile.indexOf(telNummer),mobile.indexOf(telNummer)+telNummer.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 				
				holder.txt_num.setText(stringStyle);
					if (dataPop.get(position).getChecked()) {
						holder.check_box.setChecked(true);
					}else {
						holder.check_box.setChecked(false);
					}	
				return convertView; 
			} 

		}
		static class viewHolderPop{ 
			TextView txt_name,txt_num; 
			CircularImage circularImage;
			CheckBox check_box;
			View lin_list;
			
		}    
 }
