/*
 * Shows one survey notification's questions and recorded answers in a list. On create it reads the
 * saved token from the "user" preferences, shows the "more" menu if either the CanReport or
 * canDelete extra is 1, and calls getData. getData fetches the question list and turns its "List"
 * array into SeeSurvey beans through GetJson, then hands them to SeeSurveyAdapter with the Title
 * and Text extras. Menu taps reach onclick, which either opens the reading report in
 * BannerWebActivity or calls del. A successful delete returns the caller's "position" extra with
 * RESULT_OK and closes the screen.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.SeeSurvey;
import com.galnorix.schoolink.bean.SurveyOption;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.NotifyMorePOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeSurveyActivity extends Activity{
	/**
	 * Replaced as a whole by the GetJson result on each successful load.
	 */
	List<SeeSurvey> lists=new ArrayList<SeeSurvey>();
	ListView listview;
	SeeSurveyAdapter adapter;
	Button back;
	String token;
	TextView tv_more;
	SharedPreferences spuser;
	//POPUPWINDOW
	NotifyMorePOP morepop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seesurvey);
		spuser=getSharedPreferences("user", MODE_PRIVATE);
		// Read once here; getData, the report URL and del all put this value into their query
		// strings.
		token=spuser.getString("Token", null);
		listview=(ListView)findViewById(R.id.survey_list);
		back=(Button)findViewById(R.id.back);
		tv_more=(TextView)findViewById(R.id.tv_more);
		//显示更多
		if(getIntent().getIntExtra("CanReport", 0)==1||getIntent().getIntExtra("canDelete", 0)==1){
			tv_more.setVisibility(View.VISIBLE);
		}else{
			tv_more.setVisibility(View.GONE);
		}
		//更多点击
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes onclick as the item listener and forwards the canDelete and CanReport
				// extras; the other two arguments are fixed at 0.
				morepop = new NotifyMorePOP(SeeSurveyActivity.this, onclick,0,getIntent().getIntExtra("canDelete", 0),getIntent().getIntExtra("CanReport", 0),0);
				// Anchored to the R.id.main view at the bottom centre of the screen.
				morepop.showAtLocation((View) SeeSurveyActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
			}
		});
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeeSurveyActivity.this.finish();
			}
		});
		// The list is loaded once per onCreate, and it is loaded only after the token has been
		// read.
		getData();
	}
	//pop_item_click
	View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_yd:
				//阅读报告
				Intent in=new Intent(SeeSurveyActivity.this,BannerWebActivity.class);
				// The report URL uses the URLh base rather than URL, plus the token and the
				// ArticleIDs and ClassID extras; each extra is 0 when absent.
				in.putExtra("BannerUrl", ServiceHelper.URLh()+"ReportArticle.aspx?"+"token="+token+"&articleid="+getIntent().getIntExtra("ArticleIDs", 0)+"&classid="+getIntent().getIntExtra("ClassID", 0));
				in.putExtra("BannerTitle", "调查问卷阅读报告");
				startActivity(in);
				morepop.dismiss();
				break;
			case R.id.pop_del:
				//删除
				del();
				break;
			default:
				break;
			}			
		}
	};
	void getData(){
		// Example: with ClassID 5 and ArticleIDs 12, the query ends "classID=5&ArticleID=12".
		String url="Notify2/GetNotifyInquire.ashx?token="+token+"&classID="+getIntent().getIntExtra("ClassID", 0)+"&ArticleID="+getIntent().getIntExtra("ArticleIDs", 0);
		AsyncHttpClient client=new AsyncHttpClient();
		// The timeout comes from the short_time string resource; a non-numeric value would throw
		// NumberFormatException here.
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// On failure only a toast is shown, and any list already displayed stays as it
				// was.
				TipsToast.showTips(SeeSurveyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decoded with the platform default charset.
				String context=new String(arg2);
				System.out.println(context);
				try {
					JSONObject json=new JSONObject(context);
					//响应编号
					int Result=json.getInt("Result");
					// Only Result 0 fills the list; any other value leaves the screen unchanged
					// and shows no message.
					if(Result==0){
						lists=GetJson(json.getJSONArray("List").toString());
						// A new adapter is built on every success; the Title and Text extras
						// become the header of the first row.
						adapter=new SeeSurveyAdapter(SeeSurveyActivity.this,lists,getIntent().getStringExtra("Title"),getIntent().getStringExtra("Text"));
						listview.setAdapter(adapter);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		});
		
	}
	
	/**
	 * Parses the question array. Each element needs Type (a string parsed to int), Name, TFileUrl,
	 * Answer and Items. For example,
	 * [{"Type":"1","Name":"Q","TFileUrl":"","Answer":"","Items":[{"Text":"A","Checked":1}]}] gives
	 * one SeeSurvey of type 1 with one option whose checked value is 1. A JSONException ends
	 * parsing, and the questions parsed so far are returned.
	 */
	private List<SeeSurvey> GetJson(String content){
		List<SeeSurvey> list=new ArrayList<SeeSurvey>();
        try {  
            JSONArray questions=new JSONArray(content);   
            System.out.println(content);
            for(int i=0;i<questions.length();i++){  
            	SeeSurvey survey=new SeeSurvey();
            	survey.setType(Integer.valueOf(questions.getJSONObject(i).getString("Type")));
            	survey.setTitle(questions.getJSONObject(i).getString("Name"));
            	survey.setTFileUrl(questions.getJSONObject(i).getString("TFileUrl"));
            	survey.setAnswer(questions.getJSONObject(i).getString("Answer"));
            	JSONArray items=questions.getJSONObject(i).getJSONArray("Items");                                            		
            	List<SurveyOption> data=new ArrayList<SurveyOption>();
            	// An empty Items array still yields an empty list, so every bean built here gets a
            	// non-null option list.
            	if(items.length()!=0){
            		for(int j=0;j<items.length();j++){
                		SurveyOption option=new SurveyOption();
                		option.setOptionText(items.getJSONObject(j).getString("Text"));
                		option.setChecked(items.getJSONObject(j).getInt("Checked"));
                		data.add(option);
                	}
            	}            	
                survey.setList(data);
                list.add(survey);
            }
  
        } catch (JSONException e) {  
        	System.out.println("zhegeyoucuo");
            e.printStackTrace();  
        } 
		return list;		
	}
	//删除	
	private void del() {
		String url="Notify/ClassNotifyDelete.ashx?token="+token+"&"+
				"articleID="+getIntent().getIntExtra("ArticleIDs", 0);
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(SeeSurveyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			} 
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content=new String(arg2);
					JSONObject json=new JSONObject(content);
					if(json.getInt("Result")==0){
						Intent in=new Intent();
						// Echoes back the position extra this screen was started with, or -1 if it
						// had none.
						in.putExtra("position", getIntent().getIntExtra("position", -1));
						setResult(RESULT_OK, in);
						finish();
						TipsToast.showTips(SeeSurveyActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
					}else{
						TipsToast.showTips(SeeSurveyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
					
				} catch (JSONException e) {
					// Bad JSON, or a missing Result or Message key, ends up here with a generic
					// error toast.
					TipsToast.showTips(SeeSurveyActivity.this, R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				} 
			} 
		});
	}
}
