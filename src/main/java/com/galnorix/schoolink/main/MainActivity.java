/*
 * Runs the app's main screen as a TabHost with four tabs, each backed by its own activity intent
 * and switched by four radio buttons. onCreate starts LogoutService, reads the stored Token from
 * the "user" preferences, builds the tabs through setupIntent and buildTabSpec, and restores the
 * tab saved under "tab". It then calls requestInterface to ask the server whether the dot
 * image_pop should show. The answer is cached as "IsBubble", so onResume can restore the dot
 * without a new request. A receiver registered between onResume and onPause can also turn the dot
 * on, and the more button opens a MoreWindow popup.
 */
package com.galnorix.schoolink.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.classs.ClassActivity;
import com.galnorix.schoolink.discover.DiscoverActivity;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.me.MeActivity;
import com.galnorix.schoolink.notify.TheNewNotifyActivity;
import com.galnorix.schoolink.service.LogoutService;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;

	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	protected static final String TAG = "MainActivity";
	private int index;
	protected NotificationManager notificationManager;
	protected SystemBarTintManager mTintManager;
	private String token;
	/**
	 * Click guard for bt_more: 1 means the popup may open, 0 means a click was already taken
	 * within the last second.
	 */
	int type = 1;
	RadioButton rd;
	LinearLayout ly_bubble;
	Button bt_more;
	SharedPreferences spuser;
	MoreWindow mMoreWindow;
	private ImageView image_pop;
	IntentFilter myintentfilter;// 广播过滤器
	MyBroadcastReceiver myrec;// 广播实例

	class MyBroadcastReceiver extends BroadcastReceiver {// 需要继承BroadcastReceiver这个抽象类
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching myintentfilter only shows the dot; hiding it again is left to
			// onResume and requestInterface.
			image_pop.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_main_activity);
		// Runs on every creation of this screen; calling startService on a service that is already
		// running only delivers the intent to it again.
		Intent intent = new Intent(this, LogoutService.class);
		startService(intent);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		ly_bubble = (LinearLayout) findViewById(R.id.ly_bubble);
		bt_more = (Button) findViewById(R.id.bt_more);
		image_pop = (ImageView) findViewById(R.id.image_pop);
		AppManager.getAppManager().addActivity(this);
		spuser = getSharedPreferences("user", Context.MODE_APPEND);
		token = spuser.getString("Token", null);
		mAIntent = new Intent(this, TheNewNotifyActivity.class);
		mBIntent = new Intent(this, ClassActivity.class);
		mCIntent = new Intent(this, DiscoverActivity.class);
		mDIntent = new Intent(this, MeActivity.class);

		((RadioButton) findViewById(R.id.rb_news))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_class))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_discover))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_me))
				.setOnCheckedChangeListener(this);

		// Must run after the four intents are built and spuser is loaded, because it adds tabs
		// from those intents and reads "tab". The radio listeners are already set, so checking a
		// button there also reaches onCheckedChanged.
		setupIntent();
		myintentfilter = new IntentFilter(
				"com.galnorix.schoolink.HAVEDOT");// 动作过滤器中，添加过滤动作
		myrec = new MyBroadcastReceiver();
		/**
		 * 根据startbubble决定是否显示小气泡
		 */
		spuser.getInt("startnum", 1);
		// startbubble defaults to 1, meaning the bubble hint is still pending. onCheckedChanged
		// sets it to 2 on the first visit to the discover tab, so the hint appears on each start
		// only until then.
		final int startBubble = spuser.getInt("startbubble", 1);
		if (startBubble == 1) {

			ly_bubble.setVisibility(View.VISIBLE);
		}

		// create our manager instance after the content view is set

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so the window flag is set
			// only there; the tint manager then colours the status bar with tabcolor.
			setTranslucentStatus(true);
		}
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setTintResource(R.color.tabcolor);

		bt_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap posts its own reset one second later. Example: taps at 0 ms and 300 ms
				// open the window once, because the second tap finds type 0; the reset at 1000 ms
				// lets a tap at 1100 ms open it again.
				if (type == 1) {
					type = 0;
					showMoreWindow(v);
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						type = 1;
					}
				}, 1000);
			}
		});
		requestInterface();

	}

	/**
	 * 显示更多弹窗
	 * 
	 * @param view
	 */
	private void showMoreWindow(View view) {
		// The popup is created and initialised on first use and then kept, so init runs once for
		// each activity instance.
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}

		mMoreWindow.showMoreWindow(view, 100);
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {

		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		// Only the translucent-status bit is set or cleared; the other window flags are kept, and
		// the changed attributes are written back to the window.
		if (on) {

			winParams.flags |= bits;

		} else {

			winParams.flags &= ~bits;

		}

		win.setAttributes(winParams);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls for a button being unchecked are ignored, so only the newly selected button
		// switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_news:
				index = 0;
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.rb_class:
				index = 2;
				mTabHost.setCurrentTabByTag("B_TAB");
				spuser.getInt("startnum", 1);

				break;
			case R.id.rb_discover:
				index = 3;
				mTabHost.setCurrentTabByTag("C_TAB");
				// On the first visit to the discover tab, startbubble is still 1: it becomes 2,
				// and MY_BROADCAST is sent carrying the stored TeamCount (0 if absent). Later
				// visits send nothing.
				int startBubble = spuser.getInt("startbubble", 1);
				if (startBubble == 1) {

					spuser.edit().putInt("startbubble", 2).commit();

					Intent myIntent = new Intent(
							"com.galnorix.schoolink.MY_BROADCAST");

					myIntent.putExtra("TeamCount",
							spuser.getInt("TeamCount", 0));

					sendBroadcast(myIntent);// 发送广播
				}
				break;
			case R.id.rb_me:
				index = 4;
				mTabHost.setCurrentTabByTag("D_TAB");
				break;
			}
		}
	}

	public void setupIntent() {
		mTabHost = getTabHost();
		final TabHost localTabHost = mTabHost;
		localTabHost.addTab(buildTabSpec("A_TAB", R.string.main_news,
				R.drawable.bottom_icon_news, mAIntent));
		localTabHost.addTab(buildTabSpec("B_TAB", R.string.main_class,
				R.drawable.bottom_icon_class, mBIntent));
		localTabHost.addTab(buildTabSpec("C_TAB", R.string.main_discover,
				R.drawable.bottom_icon_discover, mCIntent));
		localTabHost.addTab(buildTabSpec("D_TAB", R.string.main_me,
				R.drawable.bottom_icon_me, mDIntent));
		// The saved value picks the start tab, with 1 to 4 mapping to A_TAB to D_TAB; for example,
		// 3 selects C_TAB and checks rb_discover. With 0 or any other value the TabHost stays on
		// its first added tab and no button is checked here.
		int tab = spuser.getInt("tab", 0);
		switch (tab) {
		case 1:
			localTabHost.setCurrentTabByTag("A_TAB");
			rd = (RadioButton) findViewById(R.id.rb_news);
			rd.setChecked(true);
			break;
		case 2:
			localTabHost.setCurrentTabByTag("B_TAB");
			rd = (RadioButton) findViewById(R.id.rb_class);
			rd.setChecked(true);
			break;
		case 3:
			localTabHost.setCurrentTabByTag("C_TAB");
			rd = (RadioButton) findViewById(R.id.rb_discover);
			rd.setChecked(true);
			break;
		case 4:
			localTabHost.setCurrentTabByTag("D_TAB");
			rd = (RadioButton) findViewById(R.id.rb_me);
			rd.setChecked(true);
			break;
		default:
			break;
		}

	}

	/** 创建选项卡标签值 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		// Needs mTabHost already set by setupIntent. The label comes from a string resource, the
		// icon from a drawable resource, and content is the activity shown inside the tab.
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	void requestInterface() {

		// The token is concatenated into the query string as it is, and the relative path is
		// passed through ServiceHelper.URL before the request.
		String url = "Org/GetNewsType.ashx?token=" + token;

		final AsyncHttpClient client = new AsyncHttpClient();
		// 30 * 1000 gives a 30000 millisecond timeout.
		client.setTimeout(30 * 1000);

		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					String content = new String(responseBody);
					System.out.println(content);
					JSONObject json = new JSONObject(content);
					// An IsBubble of 1 shows the dot and any other number hides it; both branches
					// store the outcome for onResume. A missing or non-numeric IsBubble raises
					// JSONException, which is only printed, so the dot and the stored value stay
					// as they were.
					int Result = json.getInt("IsBubble");
					if (Result == 1) {
						spuser.edit().putInt("IsBubble", 1).commit();
						image_pop.setVisibility(View.VISIBLE);
					} else {
						spuser.edit().putInt("IsBubble", 0).commit();
						image_pop.setVisibility(View.INVISIBLE);
					}

				}

				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				// On a failed request only the toast is shown; the dot keeps the state onResume
				// set from the cached value.
				TipsToast.showTips(MainActivity.this, R.drawable.icon_popup_sad,
						R.string.web_error);
			}

		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		System.out.println("onResume");
		// Paired with unregisterReceiver in onPause, so the receiver only reacts while this screen
		// is in the foreground. The pair must stay balanced, because unregistering a receiver that
		// is not registered throws.
		registerReceiver(myrec, myintentfilter);// 注册广播
		// Repeats the last server answer; 0 is used when nothing was stored yet, which hides the
		// dot.
		if (spuser.getInt("IsBubble", 0) == 1) {
			image_pop.setVisibility(View.VISIBLE);
		} else {
			image_pop.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myrec);// 取消注册
	}

}
