/*
 * Second registration step: shows the stored mobile number, takes the SMS code (typed or filled in
 * from an incoming message) and sends it with the stored Token, opening SubmitDoneActivity when
 * Result is 0. A 120-second CountDownTimer keeps the resend button off and shows the seconds left;
 * resending restarts it and asks the server for a new code. An SMS receiver registered in init and
 * removed in onDestroy scans messages for a six-digit run and writes it into the code field. The
 * back key opens the home screen rather than returning.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitVerifyActivity extends Activity {

	/**
	 * Shared by onCreate and the resend handler; its callbacks change the agin button.
	 */
	private TimeCount time;
	EditText yzNum;
	Button next;
	IntentFilter intentfiler;
	AutoSMS autsms;
	Button agin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_yzm);
		// 添加到Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		SharedPreferences spuser = getSharedPreferences("user",
				MODE_PRIVATE);
		String moblie = spuser.getString("Mobile", null);
		LinearLayout layout = ((LinearLayout) findViewById(R.id.yzm));
		TextView child = ((TextView) findViewById(R.id.xx));
		child.setText(getString(R.string.pn1)+moblie+getString(R.string.pn2));
		// 当前activity为样倒计时对象
		time = new TimeCount(120000, 1000);
		// Starts before init assigns agin. CountDownTimer posts its first onTick through the
		// main-thread handler, which runs only after onCreate returns, so agin is set by then.
		time.start();
		// 初始化控件
		init();
	}

	private void init() {
		 next = ((Button) findViewById(R.id.next));
		this.yzNum = ((EditText) findViewById(R.id.et_verify));
		yzNum.setFocusable(true);
		yzNum.setFocusableInTouchMode(true);
		yzNum.requestFocus();
		 intentfiler = new IntentFilter();
		intentfiler.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Priority orders this receiver among others for the same broadcast.
		intentfiler.setPriority(100);
		autsms = new AutoSMS();
		// Registered here and unregistered in onDestroy; the two calls must stay paired on the
		// same instance.
		registerReceiver(autsms, intentfiler);
		//下一步点击事件
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled while the request is pending, with Gray text as the busy hint; every
				// callback below turns it back on.
				next.setClickable(false);
				next.setTextColor(getResources().getColor(R.color.Gray));
				//获取手机号
				SharedPreferences spuser = getSharedPreferences(
						"user", MODE_PRIVATE);
				String Code = yzNum.getText().toString();
				String mobile = spuser.getString("Mobile", null);
				String Token = spuser.getString("Token", null);
				// A GET query built from the stored Token and Mobile plus the typed code; a
				// preference that is not found is appended as the text "null".
				String url = "Client/RegisterVerity.ashx?token="
						+ Token + "&mobile=" + mobile + "&code=" + Code;

				/*
				 * 初始化异步处理类
				 */
				AsyncHttpClient client = new AsyncHttpClient();
				String time = getString(R.string.short_time);
				int webtime = Integer.valueOf(time);
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url) ,new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						next.setTextColor(getResources().getColor(R.color.White));
						next.setClickable(true);

						TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, R.string.e);					}

					/**
					 * 执行在主线程
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String content = new String(responseBody);
						JSONObject json = null;
						try {
							json = new JSONObject(content);
							System.out.println(json);
							int Result = json.getInt("Result");
							String Message = json.getString("Message");
							if (Result == 0) {
								next.setTextColor(getResources().getColor(R.color.White));
								//注册成功
								startActivity(new Intent(
										SubmitVerifyActivity.this,
										SubmitDoneActivity.class));
								// Re-enabled after the done screen starts, so the button is usable
								// again if the user comes back.
								next.setClickable(true);
								
										
							} else {
								
								next.setTextColor(getResources().getColor(R.color.White));
								next.setClickable(true);
								TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, Message);
								
							}
						} catch (JSONException e) {
							next.setTextColor(getResources().getColor(R.color.White));
							next.setClickable(true);
							TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, "数据异常");
							e.printStackTrace();
						}
					
					}

				});
			}
		});
		//重新获取验证码
		agin = (Button) findViewById(R.id.agin);
		agin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start() restarts the countdown from the full 120 seconds, and the next tick
				// disables agin again.
				time.start();	
				final SharedPreferences spuser = getSharedPreferences(
						"user", MODE_APPEND);
				String mobile = spuser.getString("Mobile", "0");
				String Token = spuser.getString("Token", "0");
				// Unlike the verify request, missing values here default to "0".
				String url = "Client/RegisterMobileResend.ashx?token="+Token+"&mobile="+mobile;
				AsyncHttpClient client = new AsyncHttpClient();
				String time = getString(R.string.short_time);
				int webtime = Integer.valueOf(time);
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, R.string.e);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String content = new String(responseBody);
						JSONObject json = null;
						try {
							json = new JSONObject(content);
							int Result = json.getInt("Result");
							String Message = json.getString("Message");
							if (Result == 0) {
								//后台已经推送
								
								TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_happy, Message);
							} else {
								TipsToast.showTips(SubmitVerifyActivity.this, R.drawable.icon_popup_sad, Message);
							}
						} catch (JSONException e) {
							// A malformed resend reply is only printed; no toast is shown.
							e.printStackTrace();
						}
					
					}
					
				});
			}
		});

		
		Button pn = ((Button) findViewById(R.id.pn));
		// Finishes this screen, returning to number entry.
		pn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitVerifyActivity.this.finish();
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once the 120 seconds have elapsed: shows the resend label in blue and makes
			// agin clickable.
			agin.setText(R.string.pn_agin);
			agin.setTextColor(getResources().getColor(R.color.light_blue));
			agin.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			agin.setClickable(false);
			agin.setTextColor(getResources().getColor(R.color.Gray));
			// Integer division drops the fraction: 45500 ms left shows 45 seconds.
			agin.setText(getString(R.string.send_agin) + millisUntilFinished / 1000 + "秒"); // 每隔1秒调用onTick()，使btn上显示剩余秒数


		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back opens the home screen instead of finishing, and returning true marks every key
	      // event as handled here.
	      if (keyCode == KeyEvent.KEYCODE_BACK)  
	        {  
	          Intent home=new Intent(Intent.ACTION_MAIN);
	          home.addCategory(Intent.CATEGORY_HOME);
	          startActivity(home);
	          
	        }
	        return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("SubmitVerifyActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitVerifyActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 监听短信
	 *
	 *
	 */
	public class AutoSMS extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("tag", "引发接收事件");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU in the broadcast's "pdus" extra is decoded into one SmsMessage.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < messages.length; i++) {
					byte[] pdu = (byte[]) pdus[i];
					messages[i] = SmsMessage.createFromPdu(pdu);
				}
				for (SmsMessage msg : messages) {
					String content = msg.getMessageBody();
					// Bodies under 30 characters are skipped; longer ones must contain both marker
					// phrases before digits are looked for.
					if (content.length()<30) {
						Log.d("neirong", "长度不对");
					}else {
						if (content.indexOf("班讯通")!=-1&&content.indexOf("您的验证码是")!=-1) {
							// Matches any six consecutive digits. The loop writes every match, so
							// the last one stays. For example, "...123456...654321" leaves
							// "654321", and "12345678" yields only "123456".
							String regex="[0-9]{6,6}";
							
							Pattern pattern = Pattern.compile(regex);  
							Matcher matcher = pattern.matcher(content);
							while(matcher.find()){  
								System.out.println(matcher.group(0));
								yzNum.setText("");
								yzNum.setText(matcher.group(0));
								// Places the cursor after the filled-in code.
								yzNum.setSelection(matcher.group(0).length());
							}         
							
						}
					}
	
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in init so it is not left registered after the activity
		// is gone.
		unregisterReceiver(autsms);
		
	}
}
