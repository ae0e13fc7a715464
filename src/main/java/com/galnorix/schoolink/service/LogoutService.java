/*
 * Waits for a local LOGOUT_SERVICE broadcast and, for each one, clears the signed-in user from
 * shared preferences, sends a logout request to the server and opens the login screen. The
 * receiver is registered in onCreate and removed in onDestroy, so logout requests are handled only
 * while the service is running. The server call is asynchronous, and its result does not hold up
 * the switch to LoginActivity.
 */
package com.galnorix.schoolink.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.login.LoginActivity;

import org.apache.http.Header;

public class LogoutService extends Service{
	
	SharedPreferences spuser;
	SharedPreferences sppickup;
	LocalBroadcastManager locb;
	MyBroadcastReceiver myrec;
	IntentFilter myintentfilter;
	private AlertDialog.Builder conflictBuilder;
	@Override
	public void onCreate() {
		super.onCreate();
		spuser = getSharedPreferences("user", MODE_APPEND);
		sppickup = getSharedPreferences("pickup", MODE_APPEND);
		locb = LocalBroadcastManager.getInstance(this);
		myintentfilter = new IntentFilter();
		myintentfilter.addAction("com.galnorix.schoolink.LOGOUT_SERVICE");
		myrec = new MyBroadcastReceiver();
		locb.registerReceiver(myrec, myintentfilter);	
	}

	@Override
	public void onDestroy() {
		locb.unregisterReceiver(myrec);
		super.onDestroy();
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UserID, Score and LearnNum are reset and the whole pickup file is cleared. Token is
			// read after these writes and is not removed, so the logout request still carries it,
			// or 0 if none was stored.
			spuser.edit().putInt("UserID", 0).commit();
			spuser.edit().putInt("Score", 0).commit();
			spuser.edit()
					.putString("LearnNum", "0").commit();
			String token = spuser.getString("Token", "0");
			sppickup.edit().clear().commit();
			String urls = "Client/Logout.ashx?token="
					+ token;
			System.out
					.println("Client/Logout.ashx");
			AsyncHttpClient client = new AsyncHttpClient();
			// short_time must hold an integer string, or Integer.valueOf throws
			// NumberFormatException. The value is the request timeout in milliseconds.
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(urls), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// A failure only shows a toast; the local data has already been cleared, so
					// the user ends up logged out either way.
					TipsToast.showTips(
							getApplicationContext(),
							R.drawable.icon_popup_sad,
							getString(R.string.web_error));
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String content = new String(arg2);
					System.out.println(content);

				}
			});
			// LoginActivity receives logout set to 1 in its intent. NEW_TASK is required to start
			// it from a service.
			Intent in = new Intent();
			in.putExtra("logout", 1);
			in.setClass(getApplicationContext(),
					LoginActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	
	

}
