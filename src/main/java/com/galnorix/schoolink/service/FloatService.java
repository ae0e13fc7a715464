/*
 * Shows a floating help bubble in an overlay window for as long as the service lives. onCreate
 * inflates the bubble and adds it through WindowManager with layout params taken from the
 * application object. It also listens for local broadcasts that show or hide the bubble image, and
 * starts a loop that re-applies the layout every second. Dragging moves the bubble only vertically
 * near the right edge. A release within 15 pixels of the press counts as a tap, which either
 * broadcasts a stop request or opens HelpCentreActivity, depending on the isTrue preference. The
 * help preferences hold the screen width, the status bar height and the last vertical position.
 */
package com.galnorix.schoolink.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.ContextUtil;
import com.galnorix.schoolink.helpfloat.HelpCentreActivity;

public class FloatService extends Service {

	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;

	View view;
	/**
	 * Period in milliseconds of the layout refresh loop run by task.
	 */
	int delaytime = 1000;
	SharedPreferences sphelp;

	Context c = ContextUtil.getInstance();
	int state;
	Handler handlers = new Handler();

	ImageView iv;
	Animation anim_bubble_one, anim_bubble_two;
	LocalBroadcastManager locb;
	MyBroadcastReceiver myrec;
	IntentFilter myintentfilter;

	@Override
	public void onCreate() {
		Log.d("FloatService", "onCreate");
		super.onCreate();
		anim_bubble_one = AnimationUtils.loadAnimation(this,
				R.anim.bubble_activity_in_anim);
		anim_bubble_two = AnimationUtils.loadAnimation(this,
				R.anim.bubble_activity_out_anim);
		view = LayoutInflater.from(this).inflate(R.layout.floating, null);
		iv = (ImageView) view.findViewById(R.id.img1);
		// Loaded before createView, which reads it for the starting position and the image's
		// visibility.
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		createView();

		locb = LocalBroadcastManager.getInstance(this);
		myintentfilter = new IntentFilter();
		myintentfilter.addAction("com.galnorix.schoolink.CLOSE_HELP_SHOW");
		myintentfilter.addAction("com.galnorix.schoolink.GONE_HELP_SHOW");
		myrec = new MyBroadcastReceiver();
		locb.registerReceiver(myrec, myintentfilter);

		// The loop starts only after createView has added the view, because task calls
		// updateViewLayout on it.
		handler.postDelayed(task, delaytime);
	}

	private void createView() {
		SharedPreferences shared = getSharedPreferences("float_flag", MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("float", 1);
		editor.commit();

		Context applicationContext = getApplicationContext();
		ContextUtil application = (ContextUtil) getApplication();
		wm = (WindowManager) applicationContext.getSystemService(WINDOW_SERVICE);
		wmParams = ((ContextUtil) getApplication()).getMywmParams();
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE lets the bubble float over other apps while key input
		// still goes to the window beneath it.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// When isTrue is false, X is stored as width minus 50, which is 670 for the default width
		// of 720. Both branches below place the window at width minus 50 whatever X holds.
		if (!sphelp.getBoolean("isTrue", false)) {
			sphelp.edit().putInt("X", sphelp.getInt("width", 720) - 50)
					.commit();
		}

		// Type becomes true on the first press, so later starts return to the saved Y. Before any
		// press, the bubble starts at y 100.
		if (sphelp.getBoolean("Type", false)) {
			wmParams.x = sphelp.getInt("width", 720) - 50;
			wmParams.y = sphelp.getInt("Y", 0);
		} else {
			wmParams.x = sphelp.getInt("width", 720) - 50;
			wmParams.y = 100;
		}

		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;

		wm.addView(view, wmParams);

		if (sphelp.getBoolean("isTrue", false)) {

			iv.setVisibility(View.INVISIBLE);

		} else {
			iv.setVisibility(View.VISIBLE);

		}

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The stored status bar height is subtracted from the raw y so that it matches
				// wmParams.y; 48 is used when no height was stored.
				x = arg1.getRawX();
				y = arg1.getRawY() - sphelp.getInt("statusBarHeight", 48);

				System.out.println("状态栏的高度是："
						+ sphelp.getInt("statusBarHeight", 0));
				switch (arg1.getAction()) {

				case MotionEvent.ACTION_DOWN:
					sphelp.edit().putBoolean("Type", true).commit();
					state = MotionEvent.ACTION_DOWN;
					StartX = x;
					StartY = y;
					// These are the finger's offset inside the bubble. Subtracting it while moving
					// keeps the grab point under the finger instead of snapping the bubble's top
					// to it.
					mTouchStartX = arg1.getX();
					mTouchStartY = arg1.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					state = MotionEvent.ACTION_UP;
					showImg();
					break;
				}
				return true;
			}

		});
	}

	public void showImg() {
		// Tap test: a press at y 400 and a release at y 410 move 10 pixels, which is under 15, so
		// it is a tap. A release at y 420 is a drag and only saves the position.
		if (Math.abs(x - StartX) < 15 && Math.abs(y - StartY) < 15) {
			if (sphelp.getBoolean("isTrue", false)) {
				iv.startAnimation(anim_bubble_one);
				iv.setVisibility(View.INVISIBLE);
				// The 100 ms delay lets the hide animation begin before the broadcast is sent or
				// the activity is launched.
				handlers.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"com.galnorix.schoolink.STOP_HELP_SHOW");
						locb.sendBroadcast(intent);
						updateViewPositions(1);
					}
				}, 100);
			} else {
				iv.startAnimation(anim_bubble_one);
				iv.setVisibility(View.INVISIBLE);
				handlers.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						// NEW_TASK is required when an activity is started from a Service context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(FloatService.this,
								HelpCentreActivity.class);
						startActivity(intent);
						updateViewPositions(2);
					}
				}, 100);
			}
		} else {
			if (sphelp.getBoolean("isTrue", false)) {
				updateViewPositions(3);
			} else {
				updateViewPositions(4);
			}
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("准备显示");
			// Both actions change the image only while isStart is true, or when it has never been
			// stored.
			if (intent.getAction().equals("com.galnorix.schoolink.CLOSE_HELP_SHOW")) {
				if (sphelp.getBoolean("isStart", true)) {
					iv.setVisibility(View.VISIBLE);
				}

			} else if (intent.getAction().equals("com.galnorix.schoolink.GONE_HELP_SHOW")) {

				if (sphelp.getBoolean("isStart", true)) {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private float StartX;
	private float StartY;
	private float mTouchStartX;
	private float mTouchStartY;

	private float x;
	private float y;

	private void updateViewPosition() {
		// x is reset to width minus 50 on every move, so a drag changes only y. For example, a raw
		// y of 548 with a 48 px status bar and a 20 px grab offset gives y 480.
		wmParams.x = sphelp.getInt("width", 720) - 50;
		wmParams.y = (int) (y - mTouchStartY);

		wm.updateViewLayout(view, wmParams);
	}

	private void updateViewPositions(int i) {
		// Saves the drop point so that the next createView can restore it when Type is true. X
		// stores the full width, while the window itself sits 50 pixels to its left.
		sphelp.edit().putInt("X", sphelp.getInt("width", 720)).commit();
		sphelp.edit().putInt("Y", (int) (y - mTouchStartY)).commit();
		wmParams.x = sphelp.getInt("width", 720) - 50;
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(view, wmParams);
	}

	private Handler handler = new Handler();
	// 定时刷新悬浮窗布局
	private Runnable task = new Runnable() {
		// The task re-posts itself before updating, so the loop keeps running every delaytime
		// until onDestroy removes it.
		public void run() {
			handler.postDelayed(this, delaytime);
			wm.updateViewLayout(view, wmParams);
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// The callback is removed before the view, so the loop cannot try to update a view that
		// WindowManager no longer holds.
		handler.removeCallbacks(task);
		locb.unregisterReceiver(myrec);
		Log.d("FloatService", "onDestroy");
		wm.removeView(view);
		stopSelf();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
