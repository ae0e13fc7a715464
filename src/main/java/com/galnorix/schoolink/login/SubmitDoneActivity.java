/*
 * Final registration step. The user enters a password and a name. The password must be non-empty
 * and at least 6 characters, and the name non-empty and at most 12 characters. A GET to
 * Client/RegisterDone.ashx then carries the stored token and mobile with the encoded password and
 * name. A Result of 0 stores the returned profile in the "user" preferences and opens
 * MainActivity; other results show the server Message. The addyzNum button only closes this
 * screen.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.content.Intent;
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
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class SubmitDoneActivity extends Activity implements View.OnClickListener {
	private Button end;
	private String nick, pass;

	SharedPreferences spuser;
	EditText password;
	EditText name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_done);
		AppManager.getAppManager().addActivity(this);

		password = (EditText) findViewById(R.id.et_pass);
		password.setFocusable(true);
		password.setFocusableInTouchMode(true);
		// Focus goes to the password field so typing starts there.
		password.requestFocus();
		end = (Button) findViewById(R.id.end_Button);
		end.setOnClickListener(this);

		Button yz = (Button) findViewById(R.id.addyzNum);
		yz.setOnClickListener(this);
		name = (EditText) findViewById(R.id.ed_name);
		spuser = getSharedPreferences("user", MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.end_Button:
			nick = name.getText().toString().trim();
			pass = password.getText().toString().trim();
			submit();
			break;
		case R.id.addyzNum:
			finish();

			break;
		}

	}

	private void submit() {
		// The button is disabled and greyed before validation; each failed check below restores
		// clickability and the White colour.
		end.setClickable(false);
		end.setTextColor(getResources().getColor(R.color.OffWhite));
		// Checks run in order and stop at the first failure, so an empty password is the only
		// error shown even when the name is also empty. Lengths count trimmed characters: a
		// 5-character password or a 13-character name is rejected.
		if ("".equals(pass)) {

			TipsToast.showTips(this, R.drawable.icon_popup_sad, "密码不能为空");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));

		} else if (pass.length() < 6) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "密码不能小于6个字符");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));

		} else if ("".equals(nick)) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "姓名不能为空");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));

		} else if (nick.length() > 12) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "姓名不能超过12个字符");
			end.setClickable(true);
			end.setTextColor(getResources().getColor(R.color.White));
		} else {

			// Mobile and Token fall back to "0" when absent. Only password and nick go through
			// Uri.encode; the stored token and mobile are appended as they are.
			String Mobile = spuser.getString("Mobile", "0");
			String Token = spuser.getString("Token", "0");
			String url = "Client/RegisterDone.ashx?token=" + Token + "&mobile="
					+ Mobile + "&password=" + Uri.encode(pass) + "&nick=" + Uri.encode(nick);
			AsyncHttpClient client = new AsyncHttpClient();
			int webtime = Integer.valueOf(getString(R.string.short_time));
			// The timeout comes from the short_time resource, the same way as the login request.
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {

					end.setClickable(true);
					end.setTextColor(getResources().getColor(R.color.White));
					// A network or HTTP failure re-enables the button and shows the e string
					// resource.
					TipsToast.showTips(SubmitDoneActivity.this,
							R.drawable.icon_popup_sad, R.string.e);

				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Decoded with the platform default charset.
					String content = new String(arg2);
					try {
						JSONObject json = new JSONObject(content);
						int Result = json.getInt("Result");
						// Message is read for every reply, so a reply without it throws into the
						// catch even when Result is 0.
						String Message = json.getString("Message");

						end.setText("完成");
						end.setClickable(true);
						if (Result == 0) {
							end.setText("完成");
							end.setClickable(true);
							JSONObject profile = new JSONObject(json
									.getString("Profile"));
							System.out.println(profile);
							int UserID = profile.getInt("UserID");
							String mobile = profile.getString("Mobile");
							// This local nick shadows the field that held the typed name.
							String nick = profile.getString("Nick");
							int Sex = profile.getInt("Sex");
							String Birthdate = profile.getString("Birthdate");
							String THeaderUrl = profile.getString("THeaderUrl");
							int ClassCount = profile.getInt("ClassCount");
							int MaxClassCount = profile
									.getInt("MaxClassCount");
							spuser.edit().putString("Mobile", mobile).commit();
							spuser.edit().putString("Nick", nick).commit();
							spuser.edit().putString("Birthdate", Birthdate)
									.commit();
							spuser.edit().putString("THeaderUrl", THeaderUrl)
									.commit();
							spuser.edit().putInt("UserID", UserID).commit();
							spuser.edit().putInt("Sex", Sex).commit();
							spuser.edit().putInt("ClassCount", ClassCount)
									.commit();
							spuser.edit()
									.putInt("MaxClassCount", MaxClassCount)
									.commit();
							// MainActivity is started without finishing this screen.
							startActivity(new Intent(SubmitDoneActivity.this,
									MainActivity.class));
						} else {
							end.setClickable(true);
							end.setTextColor(getResources().getColor(
									R.color.White));
							TipsToast.showTips(SubmitDoneActivity.this,
									R.drawable.icon_popup_happy, Message);
						}

					} catch (Exception e) {

						// Parse errors are only printed to the log, and no tip is shown.
						e.printStackTrace();
					}

				}

			});
		}

	}

	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Analytics page and session tracking start here and end in onPause.
		MobclickAgent.onPageStart("SubmitDoneActivity");
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitDoneActivity");
		MobclickAgent.onPause(this);
	}

	

}
