/*
 * Lets the user type the name they will use in a class and sends it as the reply to a class
 * invite. onCreate fills the field with the stored nickname and wires the two buttons. The
 * complete button checks the text and passes it to UpData, which sends one GET request. On success
 * it returns RESULT_OK and closes; otherwise it shows the server's message so the user can try
 * again. The complete button is made unclickable before the check, and every failure path makes it
 * clickable again, so a second tap cannot send a second request while one is pending.
 */
package com.galnorix.schoolink.notify;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPeopleName extends BaseActivityTop {
	EditText txtShenfen;
	Button btComplete;
	SharedPreferences spuser;
	String Token;
	String name;
	int popem;
	String userid;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_up_people_shenfen);
			AppManager.getAppManager().addActivity(this);
			spuser=getSharedPreferences("user",MODE_PRIVATE);
			Button back=(Button)findViewById(R.id.back_me);
			btComplete=(Button)findViewById(R.id.bt_complete);
			txtShenfen=(EditText)findViewById(R.id.txt_shenfen);
			
			// Token falls back to "0" when no login is stored, and it goes into the request URL as
			// it is.
			Token=spuser.getString("Token","0");
			name=spuser.getString("Nick","");
			userid=getIntent().getIntExtra("RelateUserID", 0)+"";
			txtShenfen.setText(name);
			// Puts the cursor after the pre-filled nickname, so typing adds to it.
			txtShenfen.setSelection(name.length());
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btComplete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btComplete.setClickable(false);
				   // All whitespace is removed, not just at the ends: " 张 三 " becomes "张三" (length
				   // 2), so a field holding only spaces counts as empty.
				   String sh=txtShenfen.getText().toString().replaceAll("\\s*", "");
				   if("".equals(sh)){
					   TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_sad,  "班级身份不能为空");
					   btComplete.setClickable(true);
				   }else{
				   // The limit counts UTF-16 chars of the stripped text, so 12 characters pass and
				   // 13 are rejected.
				   if(sh.length()>12){
					   TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_sad,  "班级身份不能超过12个字符");
					   btComplete.setClickable(true);
				   }else{
				   UpData(sh);
				   }
				   }
				}
			});
	 }
	    public void UpData(String cardname){
	    	// Class and related-user IDs come from the launching Intent and default to 0 when
	    	// absent; the card name is URL-encoded so non-ASCII text and reserved characters
	    	// survive in the query string.
	    	String url="Notify/ClassInviteRespond.ashx?token="+Token+"&classid="+getIntent().getIntExtra("ClassID", 0)+"&relateuserid="+getIntent().getIntExtra("RelateUserID", 0)
	    	+"&type=1&respondvalue=1&CardName="+Uri.encode(cardname);
	    	System.out.println(url);
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	 // The timeout is read from a string resource and parsed, and Integer.valueOf throws
	    	 // if that text is not a number.
	    	 int webtime=Integer.valueOf(getString(R.string.short_time));
	    	 client.setTimeout(webtime);
	    	client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_sad, NewPeopleName.this.getString(R.string.web_error));
					btComplete.setClickable(true);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String content=new String(responseBody);
					System.out.println(content);
					try {
						JSONObject json=new JSONObject(content);
						int Result=json.getInt("Result");
						// Only Result 0 closes the screen; any other value leaves it open with the
						// server's Message shown.
						if(Result==0){
							NewPeopleName.this.setResult(RESULT_OK);
							TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_happy, json.getString("Message"));
							NewPeopleName.this.finish();
						}else{
							btComplete.setClickable(true);
							TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_sad, json.getString("Message"));
						}
					} catch (JSONException e) {
						TipsToast.showTips(NewPeopleName.this, R.drawable.icon_popup_sad, "数据解析失败");
						btComplete.setClickable(true);
						e.printStackTrace();	
					}
					
				}
	    		
			});
	    }
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 FloatHelperWriteSp.FloatHelperWriteSp(this);
		 // These analytics page-start and resume calls are paired with the page-end and pause
		 // calls in onPause.
		 MobclickAgent.onPageStart("NewPeopleName"); 
		 MobclickAgent.onResume(this);          
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPageEnd("NewPeopleName"); 
		 MobclickAgent.onPause(this);
	 }
	 
}
