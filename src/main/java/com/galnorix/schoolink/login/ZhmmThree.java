/*
 * Last screen of the password-reset flow. It takes a new password, which after trimming must be
 * non-empty and at least 6 characters. It sends the password in a GET request together with the
 * stored Mobile and Token and the "Code" extra passed on by ZhmmTwo. On Result 0 it opens
 * LoginActivity and finishes, which removes itself from the back stack. The submit button is
 * greyed and disabled while a request runs.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhmmThree extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_three);
		AppManager.getAppManager().addActivity(this);
		final EditText password = (EditText) findViewById(R.id.et_pass);
		password.setFocusable(true);
		password.setFocusableInTouchMode(true);
		password.requestFocus();
		final Button end = (Button) findViewById(R.id.next);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		end.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The OffWhite colour and disabled state mark the busy state; validation failures,
				// network failure and both result branches restore White and clickable.
				end.setClickable(false);
				end.setTextColor(getResources().getColor(R.color.OffWhite));
				SharedPreferences spuser= getSharedPreferences("user", MODE_PRIVATE);
				EditText password =(EditText)findViewById(R.id.et_pass);
				// Trimmed only for validation: "  abc12 " becomes "abc12", which is 5 long and is
				// rejected by the length check.
				String p=password.getText().toString().trim();
				if("".equals(p)){
					TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, "密码不能为空");
					end.setClickable(true);
					end.setTextColor(getResources().getColor(R.color.White));
					return;
				}else if(p.length()<6){
					TipsToast.showTips(ZhmmThree.this, R.drawable.icon_popup_sad, "密码不能小于6个字符");
					end.setClickable(true);
					end.setTextColor(getResources().getColor(R.color.White));
					return;
				}
				// Both values were written by ZhmmOne; "0" is used if either is absent.
				String Mobile=spuser.getString("Mobile", "0");
				String Token = spuser.getString("Token", "0");
				// The untrimmed text is what gets sent, so leading or trailing spaces become part
				// of the password even though the checks used the trimmed copy.
				String Password=password.getText().toString();
				// Only the password is URI-encoded. The "Code" extra comes from ZhmmTwo, and if it
				// is absent Java string concatenation inserts the text "null".
				String url ="Client/ForgetReset.ashx?token="+Token+"&mobile="+Mobile+"&password="+Uri.encode(Password)+"&Code="+getIntent().getStringExtra("Code");
				// Logs only the base endpoint, not the query that carries the password.
				Log.e("mmmmm", ServiceHelper.URL("Client/ForgetReset.ashx"));
				AsyncHttpClient client = new AsyncHttpClient();
				int webtime = Integer.valueOf(ZhmmThree.this.getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] header,
									byte[] reponseBody, Throwable error) {
								end.setClickable(true);
								end.setTextColor(getResources().getColor(R.color.White));
								TipsToast.showTips(ZhmmThree.this,
										R.drawable.icon_popup_sad, R.string.e);
							}

							@Override
							public void onSuccess(int statusCode, Header[] header,
									byte[] reponseBody) {
								String content = new String(reponseBody);
								try {
									JSONObject json = new JSONObject(content);
									System.out.println(json);
									int Result = json.getInt("Result");
									String Message=json.getString("Message");
									if (Result == 0) {
										end.setTextColor(getResources().getColor(R.color.White));
										end.setClickable(true);
										// Login is started before finish() so this screen leaves
										// the back stack.
										ZhmmThree.this.startActivity(new Intent(ZhmmThree.this, LoginActivity.class));
										TipsToast.showTips(ZhmmThree.this,
												R.drawable.icon_popup_happy,Message);
										finish();
									} else {
										end.setTextColor(getResources().getColor(R.color.White));
										end.setClickable(true);
									TipsToast.showTips(ZhmmThree.this,R.drawable.icon_popup_sad,Message);
									}
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
							}
						});
			}});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Page tracking is paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("ZhmmThree");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhmmThree");
		MobclickAgent.onPause(this);
	}

}
