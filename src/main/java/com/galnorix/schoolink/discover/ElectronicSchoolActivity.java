/*
 * Shows a bound student's school arrival and departure times for today, plus line charts comparing
 * the student's times with schoolwide times over the last seven days. onCreate reads the "user"
 * preferences. If no student number is stored, it sends the user to the binding screen. Otherwise
 * it opens a progress dialog and calls GetData, which posts the account, the number and a date
 * range, then fills the header, the status image and both charts from the JSON reply. The "more"
 * popup leads to the history list or to an unbind confirmation, whose confirm button calls
 * unbindData. A successful unbind resets the stored number and returns to binding.
 */
package com.galnorix.schoolink.discover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.MyStudenTime;
import com.galnorix.schoolink.bean.SchoolStudenTime;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYPOP;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:电子校牌
 * @File: ElectronicSchoolActivity.java
 * @Package com.galnorix.schoolink.discover
 *
 */
public class ElectronicSchoolActivity extends BaseActivityTop
{
	/**
	 * Preferences file "user": the source of Mobile, Token and LearnNum, and where unbindData
	 * writes LearnNum back to "0".
	 */
	SharedPreferences spuser;
	String Mobile;
	ProgressDialog pd;
	String token;// token值
	/**
	 * Today as "yyyy-MM-dd", sent as endDate; zhiqiantime is six days earlier and sent as
	 * beginDate, so the range covers seven days inclusive (the 10th gives the 4th).
	 */
	String dangqiantime;
	String zhiqiantime;
	TextView txt_in_time;
	TextView txt_out_time;
	ImageView image_go_pople;
	RelativeLayout ly_jx;
	RelativeLayout ly_cx;
	TextView txt_in_school_time_error;
	TextView txt_out_school_time_error;
	TextView txt_out;
	TextView txt_go;
	ImageView image_out_pople;
	ImageView image_in_pople;
	TextView txt_more;
	TextView txt_class_name;
	TextView txt_school_name;
	RelativeLayout ly_times;

	/**
	 * Both popups are kept in fields so their click listeners can dismiss them before acting on
	 * the chosen item.
	 */
	MoreDIYPOP BinDPop;
	MoreDIYTwoPOP MorePop;
	
	Animation translateAnimation_left;
	Animation translateAnimation_right;
	Animation translateAnimation_top;
	Animation translateAnimation_click;
	Button back;
	/**
	 * GetData appends the parsed rows to these lists, and both charts receive the same pair of
	 * lists.
	 */
	ArrayList<MyStudenTime> UsetData = new ArrayList<MyStudenTime>();
	ArrayList<SchoolStudenTime> SchoolData = new ArrayList<SchoolStudenTime>();
	//更多操作
    View.OnClickListener click = new View.OnClickListener()
	{
		// Dismisses the "more" popup first, then routes by the clicked item's id: history opens
		// SchoolHistoryActivityList, unbind opens a confirmation popup wired to the clicks
		// listener.
		public void onClick(View v)
		{
			if (MorePop != null) MorePop.dismiss();
			switch (v.getId())
			{
				case R.id.pop_diy_ones:
					startActivity(new Intent(ElectronicSchoolActivity.this,SchoolHistoryActivityList.class));
					overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_in_close_anim);
					break;
				case R.id.pop_diy_twos:
					BinDPop = new MoreDIYPOP(ElectronicSchoolActivity.this, clicks, "确定解绑吗", "确定", 1);
					// 设置layout在PopupWindow中显示的位置
					BinDPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;
				default:
					break;
			}
		}
	};

	//确定解绑
	View.OnClickListener clicks = new View.OnClickListener()
	{
		// Only the confirm item (pop_diy_one) starts the unbind request; any other id just closes
		// the confirmation popup.
		public void onClick(View v)
		{
			if (BinDPop != null) BinDPop.dismiss();
			switch (v.getId())
			{
				case R.id.pop_diy_one:
					unbindData();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_schoolink_layout);
		ly_jx = (RelativeLayout)findViewById(R.id.ly_jx);
		ly_cx = (RelativeLayout)findViewById(R.id.ly_cx);
		ly_times = (RelativeLayout)findViewById(R.id.ly_times);
		txt_in_time = (TextView)findViewById(R.id.txt_in_time);
		txt_out_time = (TextView)findViewById(R.id.txt_out_time);
		txt_out = (TextView)findViewById(R.id.txt_out);
		txt_go = (TextView)findViewById(R.id.txt_go);
		txt_in_school_time_error = (TextView)findViewById(R.id.txt_in_school_time_error);
		txt_out_school_time_error = (TextView)findViewById(R.id.txt_out_school_time_error);
		image_go_pople = (ImageView)findViewById(R.id.image_go_pople);
		image_out_pople = (ImageView)findViewById(R.id.image_out_pople);
		image_in_pople = (ImageView)findViewById(R.id.image_in_pople);
		txt_more = (TextView)findViewById(R.id.txt_more);
		txt_school_name = (TextView)findViewById(R.id.txt_school_name);
		txt_class_name = (TextView)findViewById(R.id.txt_class_name);
		back = (Button)findViewById(R.id.back);
		// 初始化动画
		translateAnimation_left = AnimationUtils.loadAnimation(this, R.anim.schoolink_in_time_anim);
		translateAnimation_right = AnimationUtils.loadAnimation(this, R.anim.schoolink_out_time_anim);
		translateAnimation_top = AnimationUtils.loadAnimation(this, R.anim.schoolink_time_image_anim);
		translateAnimation_click = AnimationUtils.loadAnimation(this, R.anim.schoolink_click_anim);
		//日期部分
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间       
        dangqiantime = formatter.format(curDate);
		
		// Six days back plus today gives the seven-day window that GetData requests.
		Date nueDate = getDateBefore(curDate, 6);
		zhiqiantime = formatter.format(nueDate);
		
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		Mobile = spuser.getString("Mobile", "");
		// The token falls back to "0" when none is stored; it is read here only for the unbind
		// URL.
		token = spuser.getString("Token", "0");
		System.out.println("time="+System.currentTimeMillis()+"///"+zhiqiantime);
		//更多操作
		txt_more.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MorePop = new MoreDIYTwoPOP(ElectronicSchoolActivity.this, click, "更多操作", "历史记录", 0, "解绑学籍号", 1);
				// 设置layout在PopupWindow中显示的位置
				MorePop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
		//跳转到校牌历史记录
		ly_times.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(ElectronicSchoolActivity.this,SchoolHistoryActivityList.class));
				overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_in_close_anim);
			}
		});
		//返回
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// A LearnNum of "0", which is also the default when the key is absent, means no student
		// number is bound. The screen then opens the binding activity and finishes, so this branch
		// never creates the dialog or calls GetData. GetData dismisses pd, so the dialog must
		// exist before the request is sent.
		if (spuser.getString("LearnNum", "0").equals("0"))
		{
			
			startActivity(new Intent(this, ElectionicBindingActivity.class));
			finish();

		}else
		{
			// 开启对话框
			pd = ProgressDialog.show(this, "提示", "正在获取...");
			//开始获取数据
			GetData();
		}
	}
	
	//前几天的日期
    public static Date getDateBefore(Date d,int day){  
        // Calendar is lenient by default, so subtracting past the start of the month rolls back
        // into the previous month: day 3 minus 6 normalizes to the third-from-last day of the
        // prior month. The time of day is kept.
        Calendar now =Calendar.getInstance();  
        now.setTime(d);  
        now.set(Calendar.DATE,now.get(Calendar.DATE)-day);  
        return now.getTime();  
    }
    //后几天的日期
    public static Date getDateAfter(Date d,int day){  
        // Same lenient arithmetic as getDateBefore, moving forward instead, so overflow past month
        // end rolls into the next month.
        Calendar now =Calendar.getInstance();  
        now.setTime(d);  
        now.set(Calendar.DATE,now.get(Calendar.DATE)+day);  
        return now.getTime();  
    }
	
	//获取当前时间的校牌数据
	void GetData()
	{
		// Posts the account, the student number and the begin/end dates, and fills the views from
		// the reply. The callbacks update views directly.
		String url = ServiceHelper.URLsb("SmartBadge/GetReusltData");
		RequestParams params = new RequestParams();
		params.put("account", Mobile);
		params.put("code", spuser.getString("LearnNum", "0"));
		params.put("beginDate",zhiqiantime);
		params.put("endDate",dangqiantime);
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println(url+params);
		client.post(url, params, new AsyncHttpResponseHandler()
		{  
	         public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
	         {
	        	String content = new String(responseBody);
	        	System.out.println("kong="+content);
	        	// The dialog is dismissed before parsing, so it closes even when the parse below
	        	// throws.
	        	pd.dismiss();
	        	try
	     	   	{
					JSONObject json = new JSONObject(content);
					int Status = json.getInt("status");
					// Status 1 fills the full display; 101 and any other status show the server's
					// strError and the same "no data" state.
					if(Status == 1)
					{
						//显示UI动画
						ly_times.setVisibility(View.VISIBLE);
						ly_times.startAnimation(translateAnimation_top);
						
						JSONObject jsonData = json.getJSONObject("Data");
						//学校当前信息
						JSONObject jsonModel1 = jsonData.getJSONObject("model1");
						String className = jsonModel1.getString("className");
						// These values are discarded, but a missing key still throws JSONException
						// and sends control to the catch block.
						jsonModel1.getString("gradeName");
						jsonModel1.getString("stuName");
						String SchoolName = jsonModel1.getString("schoolName");
						jsonModel1.getString("schoolGUID");
						jsonModel1.getInt("userType");
						String InSchoolTime = jsonModel1.getString("InSchoolTime");
						String OutSchoolTime = jsonModel1.getString("OutSchoolTime");
						
						txt_in_time.setText(InSchoolTime);
						txt_out_time.setText(OutSchoolTime);
						//解析当前时间
						if(TimeLong(OutSchoolTime) > 0)
						{
							//我放学了
							txt_in_time.setText(InSchoolTime);
							txt_out_time.setText(OutSchoolTime);
							
							image_go_pople.setVisibility(View.GONE);
							image_out_pople.setVisibility(View.VISIBLE);
							image_in_pople.setVisibility(View.GONE);
							txt_out.setVisibility(View.GONE);
							txt_go.setVisibility(View.GONE);
							image_out_pople.startAnimation(translateAnimation_left);
						}
						else if(TimeLong(InSchoolTime) > 0)
						{
							//我到学校了
							txt_in_time.setText(InSchoolTime);
							txt_out_time.setText("未放学");
							txt_out_time.setTextSize(18f);
							image_go_pople.setVisibility(View.GONE);
							image_out_pople.setVisibility(View.GONE);
							image_in_pople.setVisibility(View.VISIBLE);
							txt_out.setVisibility(View.GONE);
							txt_go.setVisibility(View.GONE);
							image_in_pople.startAnimation(translateAnimation_left);
						}
						else
						{
							//我没到学校
							txt_in_time.setText("未到校");
							txt_in_time.setTextSize(18f);
							txt_out_time.setText("");
							
							image_go_pople.setVisibility(View.VISIBLE);
							image_out_pople.setVisibility(View.GONE);
							image_in_pople.setVisibility(View.GONE);
							txt_out.setVisibility(View.GONE);
							txt_go.setVisibility(View.GONE);
							image_go_pople.startAnimation(translateAnimation_left);
						}
						txt_school_name.setText(SchoolName);
						txt_class_name.setText(className);

						//个人信息
						JSONArray jsonModel2 = jsonData.getJSONArray("model2");
						for(int i=0;i<jsonModel2.length();i++)
						{
							MyStudenTime mst = new MyStudenTime();
							mst.setInSchoolTime(jsonModel2.getJSONObject(i).getString("InSchoolTime"));
							// Spaces are stripped only for the minute value, because
							// Integer.valueOf(" 7") would fail and TimeLong would return 0. "07:
							// 45" becomes "07:45", which gives 465. The raw string is kept for
							// display.
							mst.setInSchoolTimeInt(TimeLong(jsonModel2.getJSONObject(i).getString("InSchoolTime").replaceAll(" ", "")));
							mst.setOutSchoolTime(jsonModel2.getJSONObject(i).getString("OutSchoolTime"));
							mst.setOutSchoolTimeInt(TimeLong(jsonModel2.getJSONObject(i).getString("OutSchoolTime").replaceAll(" ", "")));
							mst.setDay(jsonModel2.getJSONObject(i).getString("date"));
							// getWeek returns the month-day part of the date, not a weekday, so a
							// "yyyy-MM-dd" value is stored as "MM-dd".
							mst.setDayWeek(getWeek(jsonModel2.getJSONObject(i).getString("date")));
							UsetData.add(mst);
						}
						//所有人信息
						JSONArray jsonModel3 = jsonData.getJSONArray("model3");
						for(int i=0;i<jsonModel3.length();i++)
						{
							SchoolStudenTime sst = new SchoolStudenTime();
							sst.setInSchoolTime(jsonModel3.getJSONObject(i).getString("InSchoolTime"));
							sst.setInSchoolTimeInt(TimeLong(jsonModel3.getJSONObject(i).getString("InSchoolTime").replaceAll(" ", "")));
							sst.setOutSchoolTime(jsonModel3.getJSONObject(i).getString("OutSchoolTime"));
							sst.setOutSchoolTimeInt(TimeLong(jsonModel3.getJSONObject(i).getString("OutSchoolTime").replaceAll(" ", "")));
							sst.setDay(jsonModel3.getJSONObject(i).getString("date"));
							sst.setDayWeek(getWeek(jsonModel3.getJSONObject(i).getString("date")));
							SchoolData.add(sst);
							
						}
						// Charts are built only when schoolwide rows exist. The third argument
						// differs between the two charts (0 for the arrival chart, 2 for the
						// departure chart), and both take the same lists.
						if(jsonModel3.length() > 0)
						{
							txt_in_school_time_error.setVisibility(View.GONE);
							txt_out_school_time_error.setVisibility(View.GONE);
							//显示图形
							View linchart = new SchoolInOutLinChart().execute(ElectronicSchoolActivity.this,"进学校",
									0, UsetData, SchoolData);
							ly_jx.addView(linchart);
							ly_jx.startAnimation(translateAnimation_left);
							
							View lincharts = new SchoolInOutLinChart().execute(ElectronicSchoolActivity.this,"出学校",
									2, UsetData, SchoolData);
							ly_cx.addView(lincharts);
							ly_cx.startAnimation(translateAnimation_right);
						}
						else
						{
							// In this branch the error texts change, but their visibility is left
							// as the layout set it.
							txt_in_school_time_error.setText("当前没有数据");
							txt_out_school_time_error.setText("当前没有数据");
						}
					}
					else if(Status == 101)
					{
						String StrError = json.getString("strError");
						TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, StrError);
						//显示UI动画
						ly_times.setVisibility(View.VISIBLE);
						ly_times.startAnimation(translateAnimation_top);
						//显示UI
						txt_in_time.setText("未到校");
						txt_in_school_time_error.setText("当前没有数据");
						txt_out_school_time_error.setText("当前没有数据");
					}
					else
					{
						String StrError = json.getString("strError");
						TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, StrError);
						//显示UI动画
						ly_times.setVisibility(View.VISIBLE);
						ly_times.startAnimation(translateAnimation_top);
						//显示UI
						txt_in_time.setText("未到校");
						txt_in_school_time_error.setText("当前没有数据");
						txt_out_school_time_error.setText("当前没有数据");
					}
	     	   	}catch(Exception e)
	     	   	{
	     	   		//显示UI
					txt_in_time.setText("数据异常");
					txt_in_time.setTextSize(16f);
					txt_out_time.setText("");
					
					image_go_pople.setVisibility(View.VISIBLE);
					image_out_pople.setVisibility(View.GONE);
					image_in_pople.setVisibility(View.GONE);
					txt_out.setVisibility(View.GONE);
					txt_go.setVisibility(View.GONE);
					//显示UI动画
					ly_times.setVisibility(View.VISIBLE);
					ly_times.startAnimation(translateAnimation_top);
					image_go_pople.startAnimation(translateAnimation_left);
					//显示UI
					txt_in_school_time_error.setText("数据异常");
					txt_out_school_time_error.setText("数据异常");
					
					TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, "数据异常");
	     	   		e.printStackTrace();
	     	   	}
	         } 
	         public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
	         {  
	        	 //请求失败
	        	TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
	        	pd.dismiss();
	         }  
	     });  
	}
	
	//时间转分钟
	int TimeLong(String time)
	{
		// Converts "H:MM" to minutes since midnight by splitting at the first colon, e.g. "08:05"
		// gives 8*60+5 = 485. A missing colon or a non-numeric part returns 0, so "7:30:15" fails
		// on "30:15" and gives 0. Ranges are not checked: "25:99" gives 1599. A null argument
		// throws before the try.
		int nodeNum = time.indexOf(":");
		int timelong = 0;
		if(nodeNum != -1)
		{
			try
			{
				int hours = Integer.valueOf(time.substring(0, nodeNum));
				int minutes = Integer.valueOf(time.substring(nodeNum+1, time.length()));
				timelong = hours*60+minutes;
				System.out.println("hours="+hours+"minutes="+minutes+"timelong="+timelong);
			}catch(Exception e)
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
		return timelong;
	}
	
	//得到周几
	 private String getWeekS(String pTime) 
	 {  
        // Maps Calendar.DAY_OF_WEEK (Sunday = 1 through Saturday = 7) to a single Chinese weekday
        // character. If parsing fails, the calendar keeps the current time, so today's weekday is
        // returned.
        String Week = "";  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
        Calendar c = Calendar.getInstance();  
        try 
        {  
            c.setTime(format.parse(pTime));  
        } catch (ParseException e) 
        {  
            e.printStackTrace();  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 1) 
        {  
            Week += "日";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 2) 
        {  
            Week += "一";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 3) 
        {  
            Week += "二";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 4) 
        {  
            Week += "三";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 5) 
        {  
            Week += "四";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 6) 
        {  
            Week += "五";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 7) 
        {  
            Week += "六";  
        }  
        return Week;  
    } 
	
	//去掉年份，得到月-日
	 private String getWeek(String pTime) 
	 {  
	        // Drops the first five characters ("yyyy-"). Input shorter than five characters throws
	        // StringIndexOutOfBoundsException, which GetData's catch block handles.
	        String Week = pTime.substring(5,pTime.length()); 
	        return Week;  
	 } 
	 
	 //解绑学籍号
	 void unbindData()
	 {
		 // The stored token travels as a query parameter on a GET request. Success is read from
		 // "Result" rather than the "status" key GetData uses.
		 String url = "Personal/StudentNumUnBind.ashx?token="+token;
		 AsyncHttpClient client = new AsyncHttpClient();
		 System.out.println("Personal/StudentNumUnBind.ashx");
		 client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler()
		 {  
	        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
	        {  
	        	String content = new String(responseBody);
	        	try
	     	   	{
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// Result 0 means the unbind succeeded; any other value shows the server's
					// Message and leaves the stored number unchanged.
					if(Result == 0)
					{
						// Writing "0" back restores the state that onCreate checks, so reopening
						// this screen leads straight to binding.
						spuser.edit().putString("LearnNum", "0").commit();
						// 电子校牌绑定
						startActivity(new Intent(ElectronicSchoolActivity.this, ElectionicBindingActivity.class));
						finish();
					}
					else
					{
						String Message = json.getString("Message");
						TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, Message);
					}
	     	   	}catch(JSONException e)
	     	   	{
	     	   		TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, "数据解析错误请稍后再试");
	     	   		e.printStackTrace();
	     	   	}
	        }  
	        public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error)
	        {  
	        	TipsToast.showTips(ElectronicSchoolActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
	        }
	   }); 
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// The page name here must match the one passed to onPageEnd in onPause so the analytics
		// library pairs the start and end of the page visit.
		MobclickAgent.onPageStart("ElectronicSchoolActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ElectronicSchoolActivity");
		MobclickAgent.onPause(this);
	}

}
