/*
 * Hosts the discover screen, whose four rows open the team screen, the QR scanner, a school web
 * page and the pickup screen. A scan comes back through onActivityResult with a type and a result
 * string. For types 1 and 2 the result must first pass isServiceUrl; it is then requested with the
 * stored token appended, either as a web-login confirmation or as a class-join lookup. Each
 * onResume shows the bubble flag cached in the "user" preferences and also re-fetches it from the
 * server, which overwrites the cache and the team-row dot when the reply arrives. The token is
 * read once in onCreate and reused by all three requests.
 */
package com.galnorix.schoolink.discover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.classs.SearchClassIndexActivity;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 发现
public class DiscoverActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout ry_team, ewm, ly_school, ly_pickup;
	LocalBroadcastManager locb;
	private SharedPreferences spuser, sphelp;
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult, so the two must stay equal.
	 */
	static final int EWM_NUM = 2;
	private String token;
	private ImageView image_team_pp;
	boolean listSX = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_discover);
		AppManager.getAppManager().addActivity(this);
		spuser = getSharedPreferences("user", MODE_APPEND);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		// Falls back to "0" when no token is stored, and that value is still sent as the token
		// parameter.
		token = spuser.getString("Token", "0");
		ry_team = (RelativeLayout) findViewById(R.id.ry_team);
		ewm = (RelativeLayout) findViewById(R.id.ewm);
		ly_school = (RelativeLayout) findViewById(R.id.ly_school);
		ly_pickup = (RelativeLayout) findViewById(R.id.ly_pickup);
		locb = LocalBroadcastManager.getInstance(this);
		image_team_pp = (ImageView) findViewById(R.id.image_team_pp);
		ewm.setOnClickListener(this);
		ly_school.setOnClickListener(this);
		ly_pickup.setOnClickListener(this);
		ry_team.setOnClickListener(this);
		listSX = true;

	}

	// 二维码处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and other request codes are ignored. A RESULT_OK reply is expected to
		// carry extras, since data and bundle are used without null checks.
		if (resultCode == RESULT_OK && requestCode == EWM_NUM) {
			Bundle bundle = data.getExtras();
			int type = bundle.getInt("type");
			// The host check runs before either branch. A type other than 1 or 2 skips the check
			// and then matches neither branch, so it does nothing.
			if ((type == 1 || type == 2) && !isServiceUrl(bundle.getString("result"))) {
				TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, "无效的二维码");
				return;
			}
			if (type == 1) {
				snr = bundle.getString("result");
				login_web(snr);

			} else if (type == 2) {
				snr = bundle.getString("result");
				JoinClass(snr);
			}
		}

	}

	/**
	 * Accepts a string only when its parsed host equals, ignoring case, the host of
	 * ServiceHelper.URL("") or ServiceHelper.URLh(""). Null input, or text with no host such as a
	 * bare word, returns false.
	 */
	public static boolean isServiceUrl(String s) {
		if (s == null) {
			return false;
		}
		String host = Uri.parse(s).getHost();
		if (host == null) {
			return false;
		}
		String apiHost = Uri.parse(String.valueOf(ServiceHelper.URL(""))).getHost();
		String webHost = Uri.parse(String.valueOf(ServiceHelper.URLh(""))).getHost();
		return host.equalsIgnoreCase(apiHost) || host.equalsIgnoreCase(webHost);
	}

	// 加入班级
	String snr;

	void JoinClass(String s) {
		System.out.println("申请加入");
		// The token is appended with "&", so the scanned URL is expected to already contain a
		// query string.
		String url = s + "&token=" + token;
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource. A non-numeric value there makes
		// Integer.valueOf throw before any request is sent.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		System.out.println(url);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody);
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					System.out.println(Result);
					// Result 0 means the class was found, and the ClassDetail fields are forwarded
					// unchanged as extras to SearchClassIndexActivity. A missing field throws
					// JSONException, so the generic retry tip is shown instead.
					if (Result == 0) {
						JSONObject jsons = json.getJSONObject("ClassDetail");
						int ClassID = jsons.getInt("ClassID");
						String Name = jsons.getString("Name");
						String CreateUserNick = jsons.getString("CreateUserNick");
						String Mobile = jsons.getString("Mobile");
						String TLogoUrl = jsons.getString("TLogoUrl");
						Intent ins = new Intent(DiscoverActivity.this, SearchClassIndexActivity.class);
						ins.putExtra("ClassID", ClassID);
						ins.putExtra("Name", Name);
						ins.putExtra("CreateUserNick", CreateUserNick);
						ins.putExtra("Mobile", Mobile);
						ins.putExtra("TLogoUrl", TLogoUrl);
						startActivity(ins);

					} else {
						String Message = json.getString("Message");
						TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, Message);
					}

				} catch (JSONException e) {
					TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, "数据异常请重试");
					e.printStackTrace();
				}
			}
		});
	}

	// 登录二维码确认
	protected void login_web(String s) {
		String url = s + "&token=" + token;
		System.out.println(url);
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody);
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					System.out.println(Result);
					// Both branches show the server's Message text; only the icon marks success or
					// failure.
					if (Result == 0) {
						TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
					} else {
						TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}
				} catch (JSONException e) {
					TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ry_team:
			Intent intent = new Intent(this, TeamActivity.class);
			startActivity(intent);
			break;
		case R.id.ewm:
			spuser.edit().putInt("EWM", 0).commit();
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, EWM_NUM);
			break;
		case R.id.ly_school:
			Intent ins = new Intent(DiscoverActivity.this, BannerWebActivity.class);
			ins.putExtra("BannerUrl", ServiceHelper.URLh("GZSchool.aspx"));
			startActivity(ins);
			break;
		case R.id.ly_pickup:
			Intent intents = new Intent(DiscoverActivity.this, PickUpActivity.class);
			startActivity(intents);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the IsBubble flag. A value of 1 shows the dot, stores 1 and sends the HAVEDOT
	 * broadcast; any other value hides the dot and stores 0. A malformed reply changes nothing,
	 * and a network failure keeps the cached state and shows the error tip.
	 */
	void requestInterface() {
		String url = "Org/GetNewsType.ashx?token=" + token;
		AsyncHttpClient client = new AsyncHttpClient();
		// Uses a fixed 30000 ms timeout here, unlike the scan requests, which read theirs from
		// R.string.short_time.
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody);
					System.out.println(content);
					JSONObject json = new JSONObject(content);
					int IsBubble = json.getInt("IsBubble");
					if (IsBubble == 1) {
						image_team_pp.setVisibility(View.VISIBLE);
						spuser.edit().putInt("IsBubble", 1).commit();
						Intent intent = new Intent("com.galnorix.schoolink.HAVEDOT");
						sendBroadcast(intent);
					} else {
						image_team_pp.setVisibility(View.GONE);
						spuser.edit().putInt("IsBubble", 0).commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				TipsToast.showTips(DiscoverActivity.this, R.drawable.icon_popup_sad, R.string.web_error);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		sphelp.edit().putInt("helpType", 7).commit();
		MobclickAgent.onPageStart("DiscoverActivity");
        MobclickAgent.onResume(this);
		// The request is asynchronous, so the cached flag applied below is shown first and the
		// server reply corrects it later.
		requestInterface();
		if (spuser.getInt("IsBubble", 0) == 1) {
			image_team_pp.setVisibility(View.VISIBLE);
		} else {
			image_team_pp.setVisibility(View.GONE);
		}

		
	}

	/**
	 * Ends the analytics page and session that onResume started for this screen.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscoverActivity");
        MobclickAgent.onPause(this);

	};

}
