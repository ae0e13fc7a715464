/*
 * Shows one of two server pages in a web view with JavaScript turned on. The TYPE extra selects
 * the agreement page when it is 0 or absent, and the talk page for any other value. Links followed
 * inside the page load in the same view. The back key or the close button ends the screen.
 */
package com.galnorix.schoolink.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ProgressWebView;
import com.galnorix.schoolink.service.ServiceHelper;

public class AgreementActivity extends BaseActivity{
	private ProgressWebView webview;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.layout_agreement_activity);
		 AppManager.getAppManager().addActivity(this);
		 
		 
		 
		 webview = (ProgressWebView) findViewById(R.id.webView);

		 webview.getSettings().setJavaScriptEnabled(true); 
		
		 int type = getIntent().getIntExtra("TYPE",0);
		 if (type==0) {
			 
			 webview.loadUrl(ServiceHelper.URLh("Agreement.aspx").trim());	
		}else {
			
			 webview.loadUrl(ServiceHelper.URLh("Talk.aspx").trim());	
			
		}
		  
		 webview.setWebViewClient(new HelloWebViewClient());
		
		 
		 Button close = (Button) findViewById(R.id.close);
		 close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	
	
	}

	
	 /**
	  * Loading the url itself and returning true keeps each followed link inside this web view
	  * instead of handing it to another app.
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
		   // Only the first back event is handled, because holding the key produces repeat events.
		   // Those and other keys return false, which leaves them to the system. The web view is
		   // destroyed before the activity finishes.
		   if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			webview.destroy();
			finish();
			   return true;
		   }
		   else
		   {
		    return false;
		   } 

	}	

	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking starts here after the FloatHelperWriteSp call and is
		// paired with the end calls in onPause.
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("AgreementActivity");
		MobclickAgent.onResume(this);

	} 
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AgreementActivity");
		MobclickAgent.onPause(this);

	}


	
}
