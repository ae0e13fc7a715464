/*
 * Lets the user change their identity name in the current class. The edit box starts with the
 * "UpClassName" extra. Tapping complete either returns at once when the text is untouched, or
 * validates a whitespace-stripped copy and sends it to the server. The complete button is switched
 * off at the start of each attempt. Every path that keeps the screen open turns it back on: empty
 * or over-long input, network failure, a nonzero Result, or an unparsable reply.
 */
package com.galnorix.schoolink.classs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.json.JSONObject;

/**
 * Screen for editing the user's identity name within the current class; returns to the caller with
 * setResult(RESULT_OK) and a "resdata" extra of 0 (unchanged) or 1 (saved, plus "new_name").
 */
public class UpClassShenFen extends BaseActivityTop {
	/**
	 * spuser supplies the Token once in onCreate; spclass is read for ClassID only when the
	 * request URL is built.
	 */
	SharedPreferences spuser, spclass;
	Button btComplete;
	EditText txtShenfen;
	String Token, name, userid;
	int popem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_up_class_shenfen);
		AppManager.getAppManager().addActivity(this);

		spuser = getSharedPreferences("user", MODE_PRIVATE);
		spclass = getSharedPreferences("class", MODE_PRIVATE);
		Button back = (Button) findViewById(R.id.back_me);
		btComplete = (Button) findViewById(R.id.bt_complete);
		txtShenfen = (EditText) findViewById(R.id.txt_shenfen);
		Token = spuser.getString("Token", "0");
		name = getIntent().getStringExtra("UpClassName");
		// The UserID int extra is turned into a string for the query; a missing extra gives "0".
		userid = getIntent().getIntExtra("UserID", 0) + "";

		txtShenfen.setText(name);
		// Puts the cursor after the pre-filled name so typing appends to it.
		txtShenfen.setSelection(name.length());
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switched off so a second tap cannot start another request while one is pending.
				btComplete.setClickable(false);

				// Compares the raw text, so a change in spacing alone still counts as an edit:
				// name "Tom" with text "Tom " goes on to stripping and sends "Tom".
				if (name.equals(txtShenfen.getText().toString())) {
					Intent in = new Intent();
					in.putExtra("resdata", 0);
					setResult(RESULT_OK, in);
					finish();
				} else {
					// "\\s*" removes every whitespace character, inner ones too: "A B C" becomes
					// "ABC".
					String cardname = txtShenfen.getText().toString()
							.replaceAll("\\s*", "");
					if ("".equals(cardname)) {
						TipsToast.showTips(UpClassShenFen.this,
								R.drawable.icon_popup_sad, "\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u4e3a\u7a7a");
						btComplete.setClickable(true);
					} else if (cardname.length() > 12) {
						TipsToast.showTips(UpClassShenFen.this,
								R.drawable.icon_popup_sad, "\u73ed\u7ea7\u8eab\u4efd\u4e0d\u80fd\u8d85\u8fc712\u4e2a\u5b57\u7b26");
						btComplete.setClickable(true);
					} else
						UpData("", cardname);
				}
			}
		});

	}

	/**
	 * The names are URL-encoded into the query string; ClassID falls back to 0 when the "class"
	 * preferences lack it.
	 */
	public void UpData(String classname, String shenfen) {
		String url = "Personal/ClassUserSetCardV4.ashx?token=" + Token
				+ "&ClassID=" + spclass.getInt("ClassID", 0) + "&UserID="
				+ userid + "&ClassName=" + Uri.encode(classname) + "&CardName=" + Uri.encode(shenfen);
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource parsed as an int; a non-numeric value would
		// throw here.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(UpClassShenFen.this,
						R.drawable.icon_popup_sad,
						getString(R.string.web_error));
				btComplete.setClickable(true);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset.
				String content = new String(arg2);
				System.out.println(content);
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// Result 0 means saved; the server's Message is shown on both outcomes.
					if (Result == 0) {
						TipsToast.showTips(UpClassShenFen.this,
								R.drawable.icon_popup_happy,
								json.getString("Message"));

						Intent in = new Intent();
						in.putExtra("resdata", 1);
						// Returns the name as sent, with its whitespace stripped.
						in.putExtra("new_name", txtShenfen.getText().toString().replaceAll("\\s*", ""));
						setResult(RESULT_OK, in);
						finish();

					} else {
						TipsToast.showTips(UpClassShenFen.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
						btComplete.setClickable(true);
					}

				} catch (Exception e) {
					// A malformed reply or missing key re-enables the button with no tip shown.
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
		// Page start here pairs with the page end in onPause.
		MobclickAgent.onPageStart("UpClassShenFen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpClassShenFen");
		MobclickAgent.onPause(this);
	}

}
