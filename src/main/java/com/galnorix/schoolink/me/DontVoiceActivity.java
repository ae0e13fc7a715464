/*
 * Lets the user mute two kinds of alert, article notifications and comment replies, each with its
 * own checkbox. The stored ArticleSwitch and CommentSwitch values in the "user" preferences use 0
 * for on and 1 for off, so a checked box means 0. Toggling a box calls SetService, which sends the
 * new value to the server. The preference is written only when the server replies with Result 0.
 */
package com.galnorix.schoolink.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息免打扰
 * 
 * 
 */
public class DontVoiceActivity extends Activity {

	CheckBox checkBox_notify, checkBox_comments;
	Button back;
	SharedPreferences spuser;
	String token;

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dont_voice);
		checkBox_notify = (CheckBox) findViewById(R.id.checkBox_notify);
		checkBox_comments = (CheckBox) findViewById(R.id.checkBox_comments);
		back = (Button) findViewById(R.id.back);
		spuser = getSharedPreferences("user",
				Context.MODE_APPEND);
		int ArticleSwitch = spuser.getInt("ArticleSwitch", 0);// 通知
		int CommentSwitch = spuser.getInt("CommentSwitch", 0);// 评论回复
		token = spuser.getString("Token", null);
		// The boxes are checked before their listeners are attached, so restoring the saved state
		// sends no request.
		if (ArticleSwitch == 0) {
			checkBox_notify.setChecked(true);
		} else {
			checkBox_notify.setChecked(false);
		}
		if (CommentSwitch == 0) {
			checkBox_comments.setChecked(true);
		} else {
			checkBox_comments.setChecked(false);
		}
		checkBox_notify
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked sends onoff 0 and unchecked sends 1; type 0 selects the article
						// switch.
						if (isChecked) {
							SetService(0, 0);
						} else {
							SetService(0, 1);
						}
					}

				});
		checkBox_comments
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Type 1 selects the comment switch, with the same 0 for checked and 1 for
						// unchecked.
						if (isChecked) {
							SetService(1, 0);
						} else {
							SetService(1, 1);
						}
					}

				});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 通知免打扰服务
	 * 
	 */
	void SetService(final int type, int onoff) {

		String url = null;
		// Type 0 picks the article endpoint and any other type the comment endpoint; onoff travels
		// as the type query parameter.
		if (type == 0) {
			url = "Personal/SetArticleSwitch.ashx?token=" + token
					+ "&type=" + onoff;// 通知
		} else {
			url = "Personal/SetCommentSwitch.ashx?token=" + token
					+ "&type=" + onoff;// 评论
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		// The long_time string resource must hold a whole number of milliseconds, since
		// Integer.valueOf parses it.
		int webtime=Integer.valueOf(getString(R.string.long_time));
		client.setTimeout(webtime);

		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				TipsToast.showTips(DontVoiceActivity.this, R.drawable.icon_popup_sad,
						getString(R.string.web_error));
			}

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				System.out.println(content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					int Result = json.getInt("Result");
					// Result 0 means the server accepted the change. Only then is the matching
					// preference written, with the same 0 or 1 that was sent.
					if (Result == 0) {
						// 操作成功
						if (type == 0) {
							if (onoff == 0) {
								spuser.edit().putInt(
										"ArticleSwitch", 0).commit();
							} else {
								spuser.edit().putInt(
										"ArticleSwitch", 1).commit();
							}
						} else {
							if (onoff == 0) {
								spuser.edit().putInt(
										"CommentSwitch", 0).commit();
							} else {
								spuser.edit().putInt(
										"CommentSwitch", 1).commit();
							}
						}
					} else {
						// Shows the server's Message text; if Message is missing, a JSONException
						// is thrown and the catch below shows the generic toast instead.
						TipsToast.showTips(DontVoiceActivity.this, R.drawable.icon_popup_sad,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					TipsToast.showTips(DontVoiceActivity.this, R.drawable.icon_popup_sad,
							"数据异常");
					e.printStackTrace();
				}
			}

		});
	}

}
