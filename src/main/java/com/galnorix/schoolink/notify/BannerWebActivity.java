/*
 * Shows a web page inside a titled screen. onCreate reads the page address and title from the
 * launching intent, initView sets the title bar and close button, and showWEB loads the address
 * with JavaScript enabled into the inherited webview. The nested client keeps link taps inside
 * that same view. A first Back press destroys the view and closes the screen. onResume and onPause
 * pair the analytics page start and end calls.
 */
package com.galnorix.schoolink.notify;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ProgressWebView;
import com.galnorix.schoolink.helper.WebJsHelper;

public class BannerWebActivity extends WebJsHelper{

	String url;
	String BannerTitle;
	SharedPreferences spuser;
	String token="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement_activity);
		// Either extra may be missing, which leaves url or BannerTitle null.
		url=getIntent().getStringExtra("BannerUrl");
		BannerTitle=getIntent().getStringExtra("BannerTitle");
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		spuser=getSharedPreferences("user", MODE_APPEND);
		token=spuser.getString("Token", "");
		TextView title=(TextView) findViewById(R.id.biaoti);
		RelativeLayout rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		Button close=(Button) findViewById(R.id.close);
		title.setText(BannerTitle);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showWEB();
	}

	private void showWEB() {
		webview=(ProgressWebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new HelloWebViewClient());
	}
	
	
	/**
	 * Loading the requested address in the same view and returning true keeps navigation in this
	 * activity instead of handing the link to another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// ca stays false for every key other than a first Back press, so those events are
			// reported as unhandled; repeats from a held Back key also fall through.
			boolean ca=false;
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount()==0) {
				// The view is destroyed before finish, while the activity is still open.
				webview.destroy();
				finish();
				ca=true;
			}
			return ca;
		}
	 
	 @Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("BannerWebActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	 
	 @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BannerWebActivity");
		MobclickAgent.onPause(this);
	}

	
}
