/*
 * Lets a user edit a class's name, their own card name in it, and its school, then sends the
 * change to the server. onCreate reads stored values from the "user" and "class" SharedPreferences
 * and shows the name and school rows only when "Popem" is 2. It then fills the fields, with setUI
 * choosing the school either from the launching intent or from stored prefs. The complete button
 * compares the fields with the loaded values, validates them and calls UpData, whose success
 * handler writes the new values back to prefs and finishes. A school comes either from
 * ChooseSchoolAdressActivity through onActivityResult or from the EditWindow search popup, which
 * fills listdata via setData and shows it through MyAdapter.
 */
package com.galnorix.schoolink.classs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.ClearEditText;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.ClassDismissQuitPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpClassJbxx extends BaseActivityTop {
    LinearLayout main;
	//上传信息
	Button btComplete;//完成
	EditText txtName;//班级名称
    EditText txtShenfen;//身份
    TextView txtSchool;//学校
    TableRow upName,upSchool,upShenfen;//各修改选项
	//数据获取
	SharedPreferences spuser,spclass;
	ProgressDialog pd;
	String name,card,school,Token;
	/**
	 * Read from "Popem" in the class prefs; 2 enables editing of the name and school, and any
	 * other value limits the screen and the request to the card name.
	 */
	int popem;//弹出类型
	/**
	 * Starts as the stored SchoolID (0 if none); setUI replaces it from the intent when Type is 1,
	 * and onActivityResult replaces it from the chooser. It is sent as the SchoolID parameter and
	 * stored again on success when popem is 2.
	 */
	int schoolID;//提交的时候用
	MyAdapter adapter;
	List<SchoolNameBean> listdata;
	EditWindow edpop;
	ListView lvs;
	ClearEditText et;
	private InputMethodManager imm;
	String searchnr="";
	private static final int REQUEST_CODE = 2;//学校选择回调
	TextView txt_null, txt_up;
	View lin,lin_school;// 学校选择条隐藏所需控件
	View linSchool;
	ClassDismissQuitPOP classdqpop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_up_class_jbxx);
		AppManager.getAppManager().addActivity(this);	
		spuser = getSharedPreferences("user", Context.MODE_PRIVATE);
		spclass = getSharedPreferences("class", Context.MODE_PRIVATE);
		// Stores 1 under CreateOrUpdate as soon as the screen opens, whether or not an edit is
		// later submitted.
		spuser.edit().putInt("CreateOrUpdate",1).commit();//更新班级状态
		//控件获取
		main = (LinearLayout) findViewById(R.id.main);
		Button back=(Button) findViewById(R.id.back_me);//返回
		btComplete=(Button) findViewById(R.id.bt_complete);
		txtName=(EditText) findViewById(R.id.txt_name);
		txtShenfen=(EditText) findViewById(R.id.txt_shenfen);
		txtSchool=(TextView) findViewById(R.id.txt_school);
		upName=(TableRow) findViewById(R.id.up_name);
		upShenfen=(TableRow) findViewById(R.id.up_shenfen);
		lin_school=findViewById(R.id.lin_school);
		
		schoolID=spclass.getInt("SchoolID", 0);
		upSchool=(TableRow) findViewById(R.id.up_school);
		lin=findViewById(R.id.lin);
		linSchool=findViewById(R.id.lin_school);
		popem=spclass.getInt("Popem", 0);
		 // Defaults to "0" when no token is stored; the value goes unencoded into every request
		 // URL built here.
		 Token=spuser.getString("Token", "0");
		listdata=new ArrayList<SchoolNameBean>();
		adapter = new MyAdapter(UpClassJbxx.this);
		// Both the layout and the validation in the complete handler branch on popem, so the two
		// must stay in step.
		if (popem==2) {
			lin.setVisibility(View.VISIBLE);
			upName.setVisibility(View.VISIBLE);
			linSchool.setVisibility(View.VISIBLE);
			upSchool.setVisibility(View.VISIBLE);
		}else {
			
			linSchool.setVisibility(View.GONE);
			upSchool.setVisibility(View.GONE);
			lin.setVisibility(View.GONE);
			upName.setVisibility(View.GONE);
		}
		
		// 学校切换
		upSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpClassJbxx.this, ChooseSchoolAdressActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});//学校切换结束
		//返回键
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//按钮事件
		btComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled first so further taps do nothing while this one is handled; every path
				// that does not finish the activity turns it back on.
				btComplete.setClickable(false);
				//未修改则直接返回
		        if (name.equals(txtName.getText().toString())&&card.equals(txtShenfen.getText().toString())&&school.equals(txtSchool.getText().toString())) {
		        	    finish();
				}else {
					if (popem==2) {
						// "\\s*" removes every whitespace character, interior ones included, so
						// "Class 3 A" becomes "Class3A"; the length checks below count characters
						// after stripping.
						String classname=txtName.getText().toString().replaceAll("\\s*", "");//去空格
						String cardname=txtShenfen.getText().toString().replaceAll("\\s*", "");//去空格
						String schoolname=txtSchool.getText().toString().replaceAll("\\s*", "");//去空格
						Log.d("MeSetName", classname);
						 if ("".equals(classname)) {
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
							 btComplete.setClickable(true);
						 }else if (classname.length()>12){
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u540d\u79f0\u4e0d\u80fd\u8d85\u8fc712\u4e2a\u5b57\u7b26");
							 btComplete.setClickable(true);
						 }else if ("".equals(cardname)) {
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u4e3a\u7a7a");
							 btComplete.setClickable(true);
						 }else if (cardname.length()>12){
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u8d85\u8fc712\u4e2a\u5b57\u7b26");
							 btComplete.setClickable(true);
						 }else {
								 UpData(classname,cardname,schoolname);//发起服务器请求
						}
					}else {
						// Only the card name is checked here; UpData receives empty strings for
						// the class name and school name.
						String cardname=txtShenfen.getText().toString().replaceAll("\\s*", "");
						if ("".equals(cardname)) {
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u4e3a\u7a7a");
							 btComplete.setClickable(true);
						 }else if (cardname.length()>12){
							 TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,"\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u8d85\u8fc712\u4e2a\u5b57\u7b26");
							 btComplete.setClickable(true);
						 }else {
							   // The progress dialog is shown only in this branch; UpData's
							   // handlers dismiss it only if pd is non-null.
							   pd=ProgressDialog.show(UpClassJbxx.this,"\u63d0\u793a","\u6b63\u5728\u4fee\u6539\u8bf7\u7a0d\u7b49..."); 
							 UpData("",cardname,"");//发起服务器请求
						 }
					}
				}							
			}
		});//按钮事件结束
		// Must run before any click, because it sets school, the baseline used by the
		// unchanged-fields check.
		setUI();//根据收到的类型显示学校
		name=spclass.getString("Name", "");
		card=spclass.getString("CardName", "");
		txtName.setText(name);
		// Puts the cursor at the end of the loaded text.
		txtName.setSelection(name.length());
		txtShenfen.setText(card);
		txtShenfen.setSelection(card.length());
		
	}
	//提交修改
	@SuppressWarnings("deprecation")
	public void UpData(final String classname,final String cardname,final String schoolname){
		// The names are URL-encoded into the query string; spaces were already stripped.
		String url = "Personal/ClassUserSetCardV4.ashx?token="+Token+"&ClassID="
		             +spclass.getInt("ClassID", 0)+"&UserID="+spuser.getInt("UserID", 0)
		             +"&ClassName="+Uri.encode(classname)
		             +"&CardName="+Uri.encode(cardname)
		             +"&SchoolID="+schoolID;
		// A new client is built per call, with its timeout taken from the short_time string
		// resource parsed as an integer.
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() { 
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String content = new String(responseBody);
				System.out.println(content);
				if (pd!=null) {
					pd.dismiss();
					}
				try {
					JSONObject json = new JSONObject(content);
					// A Result of 0 means success; any other value shows the server's Message. A
					// missing field throws, which the catch below handles by re-enabling the
					// button without any tip.
					int Result =json.getInt("Result");
                if (Result==0) {			
                	// These three markers are written on every successful update, whatever popem
                	// is.
                	spclass.edit().putInt("UpClassJbxx", 1).commit();
                	spuser.edit().putBoolean("ClassUpDataLeft", true).commit();
                	spuser.edit().putBoolean("ClassUpDataRight", true).commit();
                	// With popem 2, the stored name, card name, school name and ID are replaced by
                	// the submitted whitespace-stripped values, so the next visit shows the
                	// stripped text.
                	if (popem==2) {
                    	//写入SP
    					spclass.edit().putString("Name", classname).commit();
    					spclass.edit().putString("CardName", cardname).commit();
    					spclass.edit().putString("SchoolName", schoolname).commit();
    					spclass.edit().putInt("SchoolID", schoolID).commit();
					}else {
						spclass.edit().putString("CardName", cardname).commit();
					}
    				finish();
				}else {
					TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,json.getString("Message"));
					btComplete.setClickable(true);
				}
				} catch (Exception e) {
					if (pd!=null) {
						pd.dismiss();
						}
					btComplete.setClickable(true);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Runs on network errors and on non-success HTTP statuses.
				TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,getString(R.string.web_error));
				btComplete.setClickable(true);
				if (pd!=null) {
				pd.dismiss();
				}
			}
		} );
	}	
	
	//筛选学校
	@SuppressWarnings("deprecation")
	public void setData() {
		// Shows the txt_up indicator and hides the empty text while the request runs. et, txt_up,
		// txt_null and lvs are assigned only by EditWindow's constructor, so that must run first.
		txt_up.setVisibility(View.VISIBLE);
		txt_null.setVisibility(View.GONE);
		String url = "Personal/Schoolist.ashx?token=" + Token +
                     "&Keyword=" + et.getText().toString();	
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				System.out.println(content);
				// Cleared before parsing, so if parsing fails the old results are gone and the
				// adapter is not rebound.
				listdata.clear();
				try {
					JSONObject json = new JSONObject(content);
					JSONArray json1 = json.getJSONArray("List");
					for (int i = 0; i < json1.length(); i++) {
						SchoolNameBean bean = new SchoolNameBean();
						bean.setName(json1.getJSONObject(i).getString("Name"));
						bean.setSchoolID(json1.getJSONObject(i).getString("SchoolID"));
						listdata.add(bean);
					}
					// An empty List array leaves listdata empty and shows txt_null instead.
					if (json1.length() < 1) {
						txt_null.setVisibility(View.VISIBLE);
					}
					txt_up.setVisibility(View.GONE);
					// Rebinding the adapter makes the list reread listdata after each search.
					lvs.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// 成功

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				txt_up.setVisibility(View.GONE);
				txt_null.setVisibility(View.VISIBLE);
				TipsToast.showTips(UpClassJbxx.this,R.drawable.icon_popup_sad,getString(R.string.web_error));
			}// 失败
		});
	}

	/**
	 * Reads the outer listdata directly, so its count and rows always reflect the latest search.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listdata.size();
		}

		@SuppressWarnings("unchecked")
		public Object getItem(int position) {
			return (Map<String, Object>) (Object) listdata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given; a recycled row reuses the
			// ViewHolder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_school_item,
						null);
				holder.txt_school_name = (TextView) convertView
						.findViewById(R.id.txt_school_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_school_name.setText(listdata.get(position).Name);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txt_school_name;
	}
	
	//弹出框
	public class EditWindow extends PopupWindow {
		RelativeLayout l_list;
		Button quxiao;
		private View mMenuView;

		@SuppressLint("ClickableViewAccessibility")
		public EditWindow(final Activity context) {
			super(context);
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.black_name_pop, null, true);
			et = (ClearEditText) mMenuView.findViewById(R.id.et_search);
			quxiao = (Button) mMenuView.findViewById(R.id.quxiao);
			lvs = (ListView) mMenuView.findViewById(R.id.listView1);
			l_list = (RelativeLayout) mMenuView.findViewById(R.id.l_list);
			txt_null = (TextView) mMenuView.findViewById(R.id.txt_null);
			txt_up=(TextView) mMenuView.findViewById(R.id.txt_up);
			setContentView(mMenuView);//设置View
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Copies main's current height, which is 0 if main has not been laid out yet.
			setHeight(main.getHeight());
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottoms);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(null);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// 取消按钮
			quxiao.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					dismiss();
				}
			});
			// Prefills the search box with the school text currently shown, with the cursor at its
			// end.
			if (txtSchool.getText().toString().length()>0) {
				et.setText(txtSchool.getText().toString());
				et.setSelection(txtSchool.getText().toString().length());	
			}
			//弹出输入法
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			// imm is assigned here, before any listener that uses it can run.
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			//搜索框
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// An empty query hides the result list instead of searching.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						{
							if (et.getText().length() == 0) {
								l_list.setVisibility(View.GONE);
							} else {
								l_list.setVisibility(View.VISIBLE);
								searchnr = et.getText().toString().toLowerCase();
								imm.hideSoftInputFromWindow(et.getWindowToken(),
										0);
								setData();
							}
						}
						return true;
					}
					return false;
				}
			});//搜索框
			//触摸搜索栏以外区域时关闭
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = mMenuView.findViewById(R.id.rl_et_search_pop)
							.getTop();
					int down = mMenuView.findViewById(R.id.rl_et_search_pop)
							.getBottom();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if ((y < height) || (y > down)) {
							imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							dismiss();
						}
					}
					return true;
				}
			});//触摸
			lvs.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Any change in scroll state hides the keyboard.
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});// 滑动
			lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Shows the picked school's name and closes the popup through edpop; schoolID
					// is left unchanged here.
					txtSchool.setText(listdata.get(position).Name);//设置数据		
					edpop.dismiss();
				}
			});
		}
	}// 内部类
	
	/**
	 * Holds one search result; the adapter and item click read Name directly, and SchoolID is kept
	 * as a string from the response.
	 */
	public class SchoolNameBean {
		String Name;
		String SchoolID;
		public String getSchoolID() {
			return SchoolID;
		}
		public void setSchoolID(String schoolID) {
			SchoolID = schoolID;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
	} // 内部类
	
	/**
	 * With Type 1, schoolID and the shown name come from the intent, while the baseline school
	 * still comes from prefs. An intent name that differs from the stored one therefore counts as
	 * a change when the user taps complete.
	 */
	void setUI() {
		if (getIntent().getIntExtra("Type", 0)==1) {
			schoolID=getIntent().getIntExtra("SchoolID", 0);
			school=spclass.getString("SchoolName", "");
			txtSchool.setText(getIntent().getStringExtra("SchoolName"));
		}else {
			school=spclass.getString("SchoolName", "");
			txtSchool.setText(school);//显示学校
		}	
	}
	
	protected void onResume() {
		super.onResume();
		// Called on every resume, before the page statistics start.
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		  String PageName = "UpClassJbxx";   
		 MobclickAgent.onPageStart(PageName); //统计页面
		 MobclickAgent.onResume(UpClassJbxx.this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that setUI reads the new intent's extras rather than the
		// old ones.
		setIntent(intent);
		setUI();
	}
	
	protected void onPause() {
		super.onPause();
		String PageName = "UpClassJbxx";   
		MobclickAgent.onPageEnd(PageName);  // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(UpClassJbxx.this);	
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//以新activity返回的回调
	   // Only an OK result for REQUEST_CODE changes the school; a cancelled chooser leaves the
	   // shown name and schoolID as they were.
	   if (RESULT_OK == resultCode) {
		   if (requestCode==REQUEST_CODE) {
			   txtSchool.setText(data.getStringExtra("SchoolName"));
			   schoolID=data.getIntExtra("SchoolID", 0);
		}//回调键的判断		
   }
	   super.onActivityResult(requestCode, resultCode, data);
}
	}
