/*
 * Middle screen of the password-reset flow. It shows the number that ZhmmOne saved under "Mobile"
 * and starts a 60-second countdown that keeps the resend button disabled. It sends the typed
 * verification code with the stored Mobile and Token to a verify endpoint. On Result 0 it opens
 * ZhmmThree and passes the same code as the "Code" extra. The resend button restarts the countdown
 * and calls a resend endpoint with the same stored values, reporting its result in a toast.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ZhmmTwo extends Activity {

	Button next;
	Button agin;
	/**
	 * A single timer is shared by onCreate and the resend button; calling start() again restarts
	 * the full 60 seconds.
	 */
	private TimeCount time;
	EditText yzNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhmm_two);
		AppManager.getAppManager().addActivity(this);
		// Null if ZhmmOne never stored a number, in which case the text shows "null" between the
		// two resource strings.
		String moblie = getSharedPreferences("user", MODE_PRIVATE).getString("Mobile", null);
		TextView child = (TextView) findViewById(R.id.xx);
		child.setText(getString(R.string.pn1) + moblie + getString(R.string.pn2));
		// 60000 ms in 1000 ms steps, so onTick fires about once a second and onFinish after one
		// minute.
		time = new TimeCount(60000, 1000);
		// start() only schedules work on the main looper, so the first onTick runs after onCreate
		// returns, by which time init has assigned agin.
		time.start();
		init();
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	/**
	 * 初始化函数,找到组件,设置监听等等
	 */
	private void init() {
		next = (Button) findViewById(R.id.next);
		yzNum = (EditText) findViewById(R.id.et_verify);
		yzNum.setFocusable(true);
		yzNum.setFocusableInTouchMode(true);
		yzNum.requestFocus();
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Gray colour and disabled state mark a pending request; failure and both
				// result branches restore White and clickable.
				next.setClickable(false);
				next.setTextColor(getResources().getColor(R.color.Gray));
				SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);

				// Final so the success callback can forward the exact typed code, untrimmed, to
				// ZhmmThree.
				final String Code = yzNum.getText().toString();
				String mobile = spuser.getString("Mobile", null);
				final String Token=spuser.getString("Token", null);
				// The values are concatenated without encoding, and a null stored value becomes
				// the text "null".
				String url = "Client/ForgetDone.ashx?token=" +Token+"&mobile=" + mobile
						+ "&code=" + Code;
				System.out.println("Client/ForgetDone.ashx");
				AsyncHttpClient client = new AsyncHttpClient();
				int webtime = Integer.valueOf(ZhmmTwo.this.getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url),new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								next.setTextColor(getResources().getColor(R.color.White));
								next.setClickable(true);
								TipsToast.showTips(ZhmmTwo.this,
										R.drawable.icon_popup_sad, R.string.e);
							}

							@Override
							public void onSuccess(int statusCode, Header[] arg1,
									byte[] responseBody) {
								String content = new String(responseBody);
								
								try {
									JSONObject json = new JSONObject(content);
									System.out.println(json);
									int Result = json.getInt("Result");
									String Message=json.getString("Message");
									if (Result == 0) {
										next.setTextColor(getResources().getColor(R.color.White));
										next.setClickable(true);
										// ZhmmThree reads this extra as "Code" and sends it with
										// the new password.
										ZhmmTwo.this.startActivity(new Intent(ZhmmTwo.this,
												ZhmmThree.class).putExtra("Code", Code));
									} else {
										next.setTextColor(getResources().getColor(R.color.White));
										next.setClickable(true);
										TipsToast.showTips(ZhmmTwo.this, R.drawable.icon_popup_sad, Message);
									}
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
							}
						});

			}
		});
		agin = (Button) findViewById(R.id.agin);
		agin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The countdown restarts before the request is sent, so the button is disabled on
				// the next tick regardless of how the request ends.
				time.start();
				SharedPreferences spuser= getSharedPreferences("user", MODE_APPEND);
				String mobile = spuser.getString("Mobile", "0");
				String Token = spuser.getString("Token", "0");
				// Uses "0" for either value when nothing is stored, unlike the verify request,
				// which uses null.
				String url="Client/RegisterMobileResend.ashx?token="+Token+"&mobile="+mobile;
				System.out.println("Client/RegisterMobileResend.ashx");
				AsyncHttpClient client= new AsyncHttpClient();
				int webtime = Integer.valueOf(ZhmmTwo.this.getString(R.string.short_time));
				client.setTimeout(webtime);
				client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler(){

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(ZhmmTwo.this, R.drawable.icon_popup_sad, R.string.e);
						
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] reponseBody) {
						String content = new String(reponseBody);
						try{
							JSONObject json =new JSONObject(content);
							int Result=json.getInt("Result");
							String Message=json.getString("Message");
							if(Result==0){
								TipsToast.showTips(ZhmmTwo.this, R.drawable.icon_popup_happy,Message);
							}else{
								TipsToast.showTips(ZhmmTwo.this, R.drawable.icon_popup_sad,Message);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
						
					}});

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("ZhmmTwo");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhmmTwo");
		MobclickAgent.onPause(this);
	}

	/**
	 * Drives the resend button: disabled with a seconds label while counting, then restored by
	 * onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs once at zero: the button gets its normal label and colour back and accepts taps
			// again.
			agin.setText(R.string.pn_agin);
			agin.setTextColor(getResources().getColor(R.color.light_blue));
			agin.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applied on every tick, so a restart from the resend handler keeps the button
			// locked.
			agin.setClickable(false);
			agin.setTextColor(getResources().getColor(R.color.Gray));
			// Integer division floors the remaining time: 42300 ms shows as 42.
			agin.setText(getString(R.string.send_agin)
					+ millisUntilFinished / 1000 + "秒");
		}
	}
}
