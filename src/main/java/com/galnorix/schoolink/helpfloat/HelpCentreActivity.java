/*
 * Shows the server help page in an in-app WebView, keeping link navigation inside it and taking
 * the screen title from each loaded page. Both the on-screen back button and the hardware back key
 * step back through the page history before closing the screen. On stop it sends the same local
 * CLOSE_HELP_SHOW broadcast and clears the same "isTrue" flag in the "help" preferences as
 * ShowHelp, which sets that flag on resume.
 */
package com.galnorix.schoolink.helpfloat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.service.ServiceHelper;

public class HelpCentreActivity extends BaseActivityTop {
	private WebView webView;
	ProgressBar bar;
	private SharedPreferences sphelp;
	LocalBroadcastManager locb;
	private TextView title;
	private Button back, finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify_easyschool_show_activity);
		 locb = LocalBroadcastManager.getInstance(this);
		 sphelp=getSharedPreferences("help",
	 				HelpCentreActivity.MODE_PRIVATE);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		finish = (Button) findViewById(R.id.finish);

		webView = (WebView) findViewById(R.id.webView);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		bar.setVisibility(View.GONE);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击的时候处理点击事件
				webView.loadUrl(url);
				// Returning true after loading the URL here keeps links in this WebView instead of
				// handing them to another app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, so the title follows navigation, including back
				// steps.
				title.setText(view.getTitle());
			}
		};
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);// 启用js
		webView.loadUrl(ServiceHelper.URLh("Help/Index.aspx"));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// onStop also runs when the screen merely goes to the background, so the broadcast and the
		// flag reset happen then too, not only on finish.
		Intent i = new Intent("com.galnorix.schoolink.CLOSE_HELP_SHOW");
		locb.sendBroadcast(i);
		sphelp.edit().putBoolean("isTrue", false).commit();
		System.out.println("onStoponStoponStop");
		super.onStop();
	}


}
