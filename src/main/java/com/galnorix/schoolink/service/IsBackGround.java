/*
 * Runs a self-rescheduling task on the main thread's Handler from onCreate until onDestroy or
 * until help is switched off. floatShown records the last start or stop, so FloatService is
 * started or stopped once per change between foreground and background, not on every tick.
 */
package com.galnorix.schoolink.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

/**
 * 后台监管：帮助按钮开启（help.isStart）时，应用在前台就显示悬浮帮助按钮（FloatService），
 * 应用转入后台就关闭它。每秒检查一次。
 */
public class IsBackGround extends Service {

	private static final int DELAY_TIME = 1000;
	SharedPreferences sphelp;
	Handler handler = new Handler();
	/**
	 * Starts false, so the first tick in the foreground starts the floating service.
	 */
	boolean floatShown = false;

	private Runnable task = new Runnable() {
		@Override
		public void run() {
			Intent floatService = new Intent(IsBackGround.this, FloatService.class);
			// A missing isStart counts as on.
			if (!sphelp.getBoolean("isStart", true)) {
				// 帮助按钮已关闭，停止悬浮按钮和本服务
				stopService(floatService);
				stopSelf();
				return;
			}
			boolean background = MyReceiver.isApplicationBroughtToBackground(IsBackGround.this);
			if (!background && !floatShown) {
				startService(floatService);
				floatShown = true;
			} else if (background && floatShown) {
				stopService(floatService);
				floatShown = false;
			}
			handler.postDelayed(this, DELAY_TIME);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		handler.post(task);
	}

	@Override
	public void onDestroy() {
		// Removing the pending task ends the loop; otherwise it would keep rescheduling itself
		// after the service is gone.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
