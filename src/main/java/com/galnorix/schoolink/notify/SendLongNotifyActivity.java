/*
 * Shows a class name, lets the user scan a code, and sends the scanned text to the server as a
 * request for that class. The scan button opens CaptureActivity for a result. onActivityResult
 * accepts the scanned string only if DiscoverActivity.isServiceUrl approves it, then hands it to
 * sendLongNotifyData. That method appends the stored token, Method=101 and the ClassID from the
 * launching intent, sends a GET, and shows the server's Message in a toast. The token is read once
 * in onCreate from the "user" preferences.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.discover.CaptureActivity;
import com.galnorix.schoolink.discover.DiscoverActivity;
import com.galnorix.schoolink.helper.TipsToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLongNotifyActivity extends Activity{
	Button bt_scan,back;
	TextView txt_title;
	public final static int REQUEST_CODE = 0;
	String token;
	SharedPreferences spuser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_longnotify_activity);
		spuser = getSharedPreferences("user",Context.MODE_PRIVATE);	
		token = spuser.getString("Token", null);
		bt_scan = (Button) findViewById(R.id.bt_scan);
		back = (Button) findViewById(R.id.back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		// The title comes from the "ClassName" extra of the intent that opened this screen.
		txt_title.setText(getIntent().getStringExtra("ClassName"));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		bt_scan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(SendLongNotifyActivity.this,CaptureActivity.class);
				in.putExtra("scanType", 1);
				// REQUEST_CODE is how onActivityResult recognises the reply from the scan screen.
				startActivityForResult(in, REQUEST_CODE);
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // A cancelled scan returns a result code other than RESULT_OK and is ignored without a
		  // message.
		  if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			  // A rejected string gets a toast and returns before any network request is made.
			  if (!DiscoverActivity.isServiceUrl(data.getStringExtra("result"))) {
				  TipsToast.showTips(this, R.drawable.icon_popup_sad, "无效的二维码");
				  return;
			  }
			  sendLongNotifyData(data.getStringExtra("result"));
		  }
	}
	// 向服务器发送数据
		void sendLongNotifyData(String result) {
		
		// The parameters are joined with "&" directly after the scanned text. For example, ClassID
		// 12 adds "&token=<token>&Method=101&Parameter=ClassID:12". If the ClassID extra is
		// missing, it becomes ClassID:0.
		String	url = result + "&token=" + token
					+ "&Method=101&Parameter=ClassID:" + getIntent().getIntExtra("ClassID", 0);
		AsyncHttpClient client = new AsyncHttpClient();
		// The short_time string resource is parsed as an int of milliseconds. A non-numeric value
		// would throw NumberFormatException here.
		int webtime = Integer.valueOf(this.getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(url,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String content = new String(responseBody);
				try {
					JSONObject json = new JSONObject(content);
					// A Result of 0 means success. Either way the server's Message is shown, and
					// only the icon differs. A missing key or bad JSON falls to the catch below.
					if (json.getInt("Result") == 0) {//成功
						TipsToast.showTips(SendLongNotifyActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
					} else {//失败
						TipsToast.showTips(SendLongNotifyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TipsToast.showTips(SendLongNotifyActivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// Network errors and non-success HTTP statuses both end here with the generic
				// web_error text.
				TipsToast.showTips(SendLongNotifyActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

		});
	}
}
