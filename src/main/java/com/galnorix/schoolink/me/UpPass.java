/*
 * Lets the user change their password. On open, the old-password field gets focus and the soft
 * keyboard is shown. The confirm button checks the input locally and then calls
 * Personal/ModifyPassword.ashx with the stored token and both passwords URL-encoded. The server's
 * Result decides the outcome: 0 shows its Message and closes, anything else shows the Message and
 * allows another try. The confirm button stays disabled during each check or request, and every
 * path that doesn't close the screen re-enables it.
 */
package com.galnorix.schoolink.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpPass extends BaseActivityTop {
    
	EditText oldpass;
	EditText newpass;
	/**
	 * Kept as a field so that both click handlers can hide the keyboard opened in onCreate.
	 */
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_uppass);
		AppManager.getAppManager().addActivity(this);
		
		Button back = (Button) findViewById(R.id.back_me);
		final Button yes = (Button) findViewById(R.id.yes);
		oldpass = (EditText) findViewById(R.id.oldpass);
		newpass = (EditText) findViewById(R.id.newpass);
		//得到imm的实例
		oldpass.setFocusable(true);
		oldpass.setFocusableInTouchMode(true);
		oldpass.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both a direct show and a forced toggle are issued to bring the keyboard up for oldpass
		// when the screen opens.
		imm.showSoftInput(oldpass,InputMethodManager.SHOW_FORCED);		
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(oldpass.getWindowToken(), 0);
				finish();
			}
		});

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				yes.setClickable(false);
				SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
				String Token = spuser.getString("Token", "0");
				// Both inputs are trimmed, so surrounding spaces neither count toward the length
				// check nor get sent.
				String old = oldpass.getText().toString().trim();
				String neww = newpass.getText().toString().trim();
				imm.hideSoftInputFromWindow(oldpass.getWindowToken(), 0);
                // The empty old password is checked first, then the new password's length must be
                // 6 to 24 characters inclusive. For example, a 5-character new password is
                // rejected without any request.
                if("".equals(old)){
                	
                	TipsToast.showTips(UpPass.this, R.drawable.icon_popup_sad,
    						"\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                	yes.setClickable(true);
                	
                }else
                if (neww.length() < 6 || neww.length() > 24) {

					TipsToast.showTips(UpPass.this, R.drawable.icon_popup_sad,
							"\u65b0\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
					yes.setClickable(true);

				} else {

					// The token goes in raw, while both passwords are URL-encoded as UTF-8 so that
					// characters such as & or spaces cannot break the query.
					String url = "Personal/ModifyPassword.ashx?token=" + Token
							+ "&oldpassword=" + encodeParam(old) + "&password="
							+ encodeParam(neww);

					AsyncHttpClient client = new AsyncHttpClient();
					// Uses the same short_time resource as the timeout, which must parse as an
					// integer.
					int webtime = Integer.valueOf(getString(R.string.short_time));
					client.setTimeout(webtime);
					client.get(ServiceHelper.URL(url),
							new AsyncHttpResponseHandler() {

								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {

									TipsToast.showTips(UpPass.this,
											R.drawable.icon_popup_sad,
											getString(R.string.web_error));
									yes.setClickable(true);
								}

								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String content = new String(responseBody);

									try {
										JSONObject json = new JSONObject(
												content);
										int Result = json.getInt("Result");
										// On success the server's own Message is shown as the
										// confirmation before the screen closes.
										if (Result == 0) {

											TipsToast
											.showTips(UpPass.this,
													R.drawable.icon_popup_happy,
													json.getString("Message"));
											finish();

										} else {
											TipsToast
													.showTips(UpPass.this,
															R.drawable.icon_popup_sad,
															json.getString("Message"));
											yes.setClickable(true);
										}

									} catch (JSONException e) {
										// Only a JSONException is caught here, for example a
										// non-JSON body or a missing Result or Message key.
										yes.setClickable(true);
										TipsToast.showTips(UpPass.this,
												R.drawable.icon_popup_sad, "数据异常");
										e.printStackTrace();
									}

								}
							});
				}

			}
		});
	}

	/**
	 * Falls back to the raw value if the UTF-8 encoding is rejected.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);

		MobclickAgent.onPageStart("UpPass"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the page timing that onPageStart opened in onResume.
		MobclickAgent.onPageEnd("UpPass");
		MobclickAgent.onPause(this);
	}

}
