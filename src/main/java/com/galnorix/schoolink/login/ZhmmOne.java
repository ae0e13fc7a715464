/*
 * First screen of a password-reset flow. It checks a phone number typed by the user and posts it,
 * with the stored token and device info, to the reset endpoint. On Result 0 it saves the number
 * under "Mobile" in the "user" preferences and opens ZhmmTwo, which reads that value back. The
 * "user" preferences also carry the "Token" that each response replaces. The next button stays
 * disabled while a request is in flight.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.GetVersion;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhmmOne extends Activity {

	private EditText et_pn;
	private Button next;
	/**
	 * Used only to queue the progress dialog onto the main thread.
	 */
	Handler handler;
	/**
	 * Created by the posted runnable and dismissed by the response callbacks; it is null until the
	 * first request, hence the null checks in the validation branches.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_one);
		
		AppManager.getAppManager().addActivity(this);
		
		handler = new Handler();
		init();
	}

	/**
	 * 初始化函数,找到组件,设置监听等等
	 */
	private void init() {
		et_pn = (EditText) findViewById(R.id.et_pn);
		next = (Button) findViewById(R.id.next);
		et_pn.setFocusable(true);
		et_pn.setFocusableInTouchMode(true);
		et_pn.requestFocus();
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot start duplicate requests; every exit path
				// below makes it clickable again.
				next.setClickable(false);
				final String mobile = et_pn.getText().toString();
				// Only an exactly empty field is caught here; the input is not trimmed, so spaces
				// fall through to the format check.
				if ("".equals(mobile)) {
					TipsToast.showTips(ZhmmOne.this,
							R.drawable.icon_popup_sad,"手机号码不能为空");
					next.setClickable(true);
					if(pd!=null){
						pd.dismiss();
					}
					return;
				}

				// Accepts exactly 11 characters starting with "1": "13800000000" passes,
				// "1380000000" (10 long) and "23800000000" fail.
				if (!(mobile.length() == 11 && "1".equals(mobile.substring(0, 1)))) {
				TipsToast.showTips(ZhmmOne.this,
					R.drawable.icon_popup_sad,"手机号格式不正确");
					next.setClickable(true);
					if(pd!=null){
						pd.dismiss();
					}
					return;
				}
				// Posting delays the dialog until this click handler returns, so the request below
				// is already started when it appears.
				handler.post(new Runnable() {

					@Override
					public void run() {
						pd = ProgressDialog.show(ZhmmOne.this, "提示",
								"正在发送 请稍后...");
					}
				});
					SharedPreferences spuser = getSharedPreferences("user", MODE_APPEND);
					// "0" is sent as the token when none has been stored yet.
					String Token = spuser.getString("Token", "0");
				String url = "Client/ForgetMobile.ashx?";
				RequestParams params = new RequestParams();
				params.add("token", Token);
				params.add("mobile", mobile);
				params.add("Device", GetVersion.getDevice());
				System.out.println(url);
				AsyncHttpClient client = new AsyncHttpClient();
				// The timeout comes from a string resource parsed as an int; a non-numeric value
				// would throw NumberFormatException here.
				int webtime = Integer.valueOf(ZhmmOne.this.getString(R.string.short_time));
				client.setTimeout(webtime);
				client.post(ServiceHelper.URL(url), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] arg1,
												  byte[] arg2, Throwable arg3) {
								TipsToast.showTips(ZhmmOne.this,
										R.drawable.icon_popup_sad, R.string.e);
								pd.dismiss();
								next.setClickable(true);
							}

							@Override
							public void onSuccess(int statusCode, Header[] arg1,
												  byte[] responseBody) {
								String content = new String(responseBody);
								pd.dismiss();
								try {
									JSONObject json = new JSONObject(content);
									int Result = json.getInt("Result");
									// The token from the response is stored before Result is
									// checked, so a rejected number still refreshes it; a missing
									// key throws JSONException and lands in the catch.
									String Token=json.getString("Token");
									spuser.edit().putString("Token", Token).commit();
									String Message =json.getString("Message");
									if (Result == 0) {
										// Saved only on success; ZhmmTwo and ZhmmThree read this
										// key to build their requests.
										spuser.edit().putString("Mobile", mobile).commit();
										next.setClickable(true);
										ZhmmOne.this.startActivity(new Intent(ZhmmOne.this, ZhmmTwo.class));
									}else {
										next.setClickable(true);
										TipsToast.showTips(ZhmmOne.this,R.drawable.icon_popup_sad,Message);
									}
								} catch (JSONException e) {
									if(pd!=null){
										pd.dismiss();
									}
									pd.dismiss();
									next.setClickable(true);
									e.printStackTrace();
								}
							}
						});

			}
		});
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Page tracking is paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("ZhmmOne");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhmmOne");
		MobclickAgent.onPause(this);
	}

}
