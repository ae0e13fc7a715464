/*
 * Login screen. On creation it stops the IsBackGround and FloatService services and prefills the
 * mobile field from the "user" preferences. The login button checks that both fields are
 * non-empty, then posts token, mobile, password and device to Client/login.ashx. Every reply that
 * parses stores the returned Token. A Result of 0 also stores the profile fields, sets the push
 * alias from the stored ClientID, opens MainActivity and finishes; any other Result shows the
 * server Message. The login button stays unclickable while a request is in flight and is
 * re-enabled on each completion path.
 */
package com.galnorix.schoolink.login;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.GetVersion;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.service.FloatService;
import com.galnorix.schoolink.service.IsBackGround;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText my_mobile;
	private EditText my_password;
	private TextView findpw;
	private Button regist;
	private Button login;
	String TAG = "LoginActivity";
	private Intent intent;
	private AlertDialog.Builder conflictBuilder;
	protected SystemBarTintManager mTintManager;
	/**
	 * Created on the main thread; the login click posts the progress dialog through it.
	 */
	Handler handler = new Handler();
	SharedPreferences spuser;
	String name, pass;
	ProgressDialog pd;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_activity);
		// The "user" preferences hold the session: Token, Mobile, ClientID and the profile fields
		// written after a successful login.
		spuser = getSharedPreferences("user", Context.MODE_APPEND);
		AppManager.getAppManager().addActivity(this);

		init();

		System.out.println("开启");

		// The translucent status flag exists only from API 19, so it is set only there; the tint
		// manager then colours the bar area LightGray.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setTintResource(R.color.LightGray);
	
		// 关闭服务
		Intent serviceStop = new Intent();
		serviceStop.setClass(LoginActivity.this, IsBackGround.class);
		stopService(serviceStop);
		Intent serviceStops = new Intent();
		serviceStops.setClass(LoginActivity.this, FloatService.class);
		stopService(serviceStops);
		System.out.println("登陆界面，暂停服务");
	
		

	}

	private void init() {

		regist = (Button) findViewById(R.id.registe);
		findpw = (TextView) findViewById(R.id.find_pw);
		my_mobile = (EditText) findViewById(R.id.et_mobile);
		my_password = (EditText) findViewById(R.id.et_pw);
		login = (Button) findViewById(R.id.login);
	

		// With the null default, the field stays empty when no mobile was saved.
		my_mobile.setText(spuser.getString("Mobile", null));
		

		regist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				intent = new Intent(LoginActivity.this, SubmitPNActivity.class);
				startActivity(intent);

			}

		});

		 findpw.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 startActivity(new Intent(LoginActivity.this,ZhmmOne.class));
		 }
		 });

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The fields are read fresh on each click and trimmed, so input made only of
				// spaces counts as empty and shows the matching tip.
				my_mobile = (EditText) findViewById(R.id.et_mobile);
				my_password = (EditText) findViewById(R.id.et_pw);
				name = my_mobile.getText().toString().trim();
				pass = my_password.getText().toString().trim();
				if ("".equals(name)) {
					TipsToast.showTips(LoginActivity.this,
							R.drawable.icon_popup_sad, R.string.login_name_ts);
				} else if ("".equals(pass)) {
					TipsToast.showTips(LoginActivity.this,
							R.drawable.icon_popup_sad, R.string.login_pass_ts);
				} else {

					// Posted from the main thread, the dialog appears after this handler returns,
					// while Login() has already started the request.
					handler.post(new Runnable() {
						public void run() {
							pd = ProgressDialog.show(LoginActivity.this, "提示",
									"登录中，请稍后……");
						}
					});
					Login();
				}
			}
		});

	}

	private void Login() {
		
		// This local spuser shadows the field, and both open the same "user" file. A token of "0"
		// is sent when none has been stored yet.
		SharedPreferences spuser = getSharedPreferences("user", Context.MODE_APPEND);
		String Token = spuser.getString("Token", "0");

		// Stays disabled until a callback re-enables it, which blocks a second login click while
		// this request runs.
		login.setClickable(false);
       
		System.out.println(GetVersion.getDevice());
		AsyncHttpClient client = new AsyncHttpClient();

		String url = "Client/login.ashx?";
		RequestParams params = new RequestParams();
		params.add("token", Token);
		params.add("mobile", name);
		params.add("password", pass);
		params.add("Device", GetVersion.getDevice());
		System.out.println(ServiceHelper.URL(url));
		// The timeout comes from the short_time string resource; Integer.valueOf throws
		// NumberFormatException if that text is not a whole number.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Network or HTTP failure: the button is re-enabled, the dialog dismissed
						// and the web_error text shown.
						login.setClickable(true);
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}
						TipsToast.showTips(LoginActivity.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// new String decodes the body with the platform default charset.
							String content = new String(arg2);
							JSONObject json;
							json = new JSONObject(content);
							if (pd != null) {
								pd.dismiss();
								pd = null;
							}
							// A missing Result or Token throws JSONException into the catch below.
							// The Token is saved before Result is checked, so a rejected login
							// still replaces the stored token.
							int Result = json.getInt("Result");
							String Token=json.getString("Token");
							spuser.edit().putString("Token", Token).commit();
							
							
							System.out.println(content);
							if (Result == 0) {
								int clientID = json.getInt("Code");
								JSONObject profile = new JSONObject(json
										.getString("Profile"));

								int UserID = profile.getInt("UserID");
								String Mobile = profile.getString("Mobile");
								String Nick = profile.getString("Nick");
								int Sex = profile.getInt("Sex");
								String Birthdate = profile
										.getString("Birthdate");
								String THeaderUrl = profile
										.getString("THeaderUrl");
								int ClassCount = profile.getInt("ClassCount");
								int MaxClassCount = profile
										.getInt("MaxClassCount");
								int ArticleSwitch = profile
										.getInt("ArticleSwitch");
								int CommentSwitch = profile
										.getInt("CommentSwitch");
								String LearnNum = profile
										.getString("StudentNum");

								// Any StudentNum shorter than 16 characters is stored as "0":
								// "12345" becomes "0", while a 16-character value is kept as is.
								if (LearnNum.length() < 16) {
									LearnNum = "0";
								}

								// Each field is written with its own commit, and each commit is a
								// synchronous write.
								spuser.edit().putString("pass", pass).commit();	
								spuser.edit().putInt("ClientID", clientID).commit();
								spuser.edit().putString("Mobile", Mobile).commit();
								spuser.edit().putString("Nick", Nick).commit();
								spuser.edit().putString("Birthdate", Birthdate)
										.commit();
								spuser.edit()
										.putString("THeaderUrl", THeaderUrl)
										.commit();
								spuser.edit().putInt("UserID", UserID).commit();
								spuser.edit().putInt("Sex", Sex).commit();
								spuser.edit().putInt("ClassCount", ClassCount)
										.commit();
								spuser.edit()
										.putInt("MaxClassCount", MaxClassCount)
										.commit();
								spuser.edit().putString("LearnNum", LearnNum)
										.commit();
								spuser.edit()
										.putInt("ArticleSwitch", ArticleSwitch)
										.commit();
								spuser.edit()
										.putInt("CommentSwitch", CommentSwitch)
										.commit();
								
								// jpushData reads ClientID back from the preferences, so it must
								// run after the commit above.
								jpushData();

								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								login.setClickable(true);
								finish();
							} else {
								login.setClickable(true);
								TipsToast.showTips(LoginActivity.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));

							}

						} catch (Exception e) {
							// A parse failure, including any missing profile field, dismisses the
							// dialog, re-enables the button and shows a generic data error.
							if (pd != null) {
								pd.dismiss();
								pd = null;
							}
							login.setClickable(true);
							TipsToast.showTips(LoginActivity.this,
									R.drawable.icon_popup_sad, "数据异常,请稍后再试");
							e.printStackTrace();
						}

					}

				});
	}
	/**
	 * Sets the push alias to "client" plus the stored ClientID; ClientID 42 gives "client42", and
	 * an absent ClientID reads as 0 and gives "client0".
	 */
	protected void jpushData() {
		
		 SharedPreferences sp = this.getSharedPreferences("user",MODE_PRIVATE);  
		int resultBack1 = sp.getInt("ClientID", 0);  
		 String   clientID= resultBack1+"";
			Log.d(TAG, "clientID++++++"+clientID);
			 if (clientID == null) {
		            Log.e(TAG, "初始化错误，suuid为空");
		        } else {
		            Log.i(TAG, "Setting alias");
		            JPushInterface.setAlias(getApplicationContext(), "client"+clientID,
		                    new TagAliasCallback() {
		                        @Override
		                        public void gotResult(int code, String alias, Set<String> tags) {
		                            // The callback only logs. Code 0 means success, 6003 and 6004
		                            // are logged as an invalid or too-long alias, and any other
		                            // code as unknown.
		                            switch (code) {
		                                case 0:
		                                    Log.i(TAG, "Set alias success!");
		                                    break;
		                                case 6003:
		                                    Log.e(TAG, "Invalid alias!");
		                                    break;
		                                case 6004:
		                                    Log.e(TAG, "Alias is too long!");
		                                    break;
		                                default:
		                                    Log.e(TAG, "Unknown error!");
		                            }
		                        }
		                    }
		            );
		        }
		
	}

	/**
	 * Sets or clears the translucent status flag in the window's layout params. It is called only
	 * with true, and only on API 19 and above.
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

		// The mobile field is refreshed on every resume with the cursor at its end. The "" default
		// keeps length() from failing when no mobile is saved.
		my_mobile.setText(spuser.getString("Mobile", null));
		my_mobile.setSelection(spuser.getString("Mobile", "").length());

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	
	
}
