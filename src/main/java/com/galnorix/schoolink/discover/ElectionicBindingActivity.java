/*
 * Looks up a student record by the stored mobile number and a code, then binds that record to the
 * account. onCreate immediately queries with an empty code, and the complete button repeats the
 * query with the trimmed input. A found record is shown in a dialog whose bind button calls
 * bindData. When bindData gets Result 0, it saves the code as "LearnNum" and replaces this screen
 * with ElectronicSchoolActivity. The shared pd field is reassigned by each query and dismissed by
 * that query's reply.
 */
package com.galnorix.schoolink.discover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 电子校讯通绑定学号
public class ElectionicBindingActivity extends Activity {
	EditText txt_learn_num;
	Button back, complete;
	SharedPreferences spuser;
	String Mobile, token;
	ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_binding_layout);
		txt_learn_num = (EditText) findViewById(R.id.txt_learn_num);
		back = (Button) findViewById(R.id.back);
		complete = (Button) findViewById(R.id.bt_complete);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		Mobile = spuser.getString("Mobile", "0");
		token = spuser.getString("Token", "0");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected before any network call or progress
				// dialog.
				if (txt_learn_num.getText().toString().trim().length() < 1) {
					TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, "请输入学籍号");
				} else {
					pd = ProgressDialog.show(ElectionicBindingActivity.this, "提示", "查询中...");
					searchData(txt_learn_num.getText().toString().trim());
				}
			}
			
		});
		 // The automatic first lookup uses an empty code. Its failure branch stays silent because
		 // searchData only shows strError when num is non-empty.
		 pd = ProgressDialog.show(ElectionicBindingActivity.this, "提示", "查询中...");
		searchData("");
	}

	// 查询学籍信息
	void searchData(final String num) {
		// Only the code is percent-encoded. Mobile is inserted as stored and defaults to "0" when
		// missing.
		String url = ServiceHelper.URLsb("SmartBadge/GetStudentInfo?phone=" + Mobile + "&code=" + Uri.encode(num));
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println(url);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// pd is dismissed in both callbacks before anything else runs, so the progress
				// dialog closes however the request ends.
				if (pd != null) {
					pd.dismiss();
				}
				TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, R.string.web_error);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pd != null) {
					pd.dismiss();
				}
				String content = new String(responseBody);
				try {
					JSONObject json = new JSONObject(content);
					int status = json.getInt("status");
					// Status 1 means a record was found, and its fields are read from Data.model1.
					// A missing key jumps to the JSONException tip.
					if (status == 1) {
						JSONObject Data = json.getJSONObject("Data");
						JSONObject mode1 = Data.getJSONObject("model1");
						String studentcode = mode1.getString("studentcode");
						String studentname = mode1.getString("studentname");
						String schoolname = mode1.getString("schoolname");
						showStudentDialog(studentcode, studentname, schoolname);
					} else {
						if (num.length() > 0) {
							String strError = json.getString("strError");
							TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, strError);
						}
					}
				} catch (JSONException e) {
					TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, "数据返回有问题啦");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The "修改" button only closes the dialog so the user can edit the code. The "绑定" button binds
	 * the code returned by the server, which may differ from the typed text.
	 */
	protected void showStudentDialog(final String code, String stname, String scname) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
   		builder.setMessage("学籍号:      " + code + "\n" + "学生姓名:  " + stname + "\n" + "学校名称:  " + scname); 	
		builder.setTitle("学籍信息");
		builder.setIcon(R.drawable.icon_infomation);
		builder.setPositiveButton("修改", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("绑定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				bindData(code);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 绑定
	void bindData(final String num) {
		// num is appended unencoded here; it is the studentcode taken from the server reply.
		String url = "Personal/StudentNumBind.ashx?token=" + token + "&StudentNum=" + num;
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println(url);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, R.string.web_error);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// On Result 0 the code is saved and this screen is finished, so Back from
					// ElectronicSchoolActivity does not return to the binding form.
					if (Result == 0) {
						spuser.edit().putString("LearnNum", num).commit();
						startActivity(new Intent(ElectionicBindingActivity.this, ElectronicSchoolActivity.class));
						finish();
					} else {
						String Message = json.getString("Message");
						TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, Message);
					}
				} catch (JSONException e) {
					TipsToast.showTips(ElectionicBindingActivity.this, R.drawable.icon_popup_sad, "数据返回有问题啦");
					e.printStackTrace();
				}
			}

		});

	}

}
