/*
 * Plays the video from the VIDEO_URL extra full-screen in landscape, with a progress dialog until
 * the player is prepared. When the "help" preference isStart is true (the default), onCreate stops
 * IsBackGround and FloatService. Service() restarts only IsBackGround when the screen ends through
 * a dialog cancel, completion, error or the back key. loadVideoFile attaches the URI, controller
 * and listeners before playVideo seeks and starts.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.FloatService;
import com.galnorix.schoolink.service.IsBackGround;

public class ShowVideoActivity extends Activity {
	private VideoView videoView;
	private String url;
	private int position = 0;
	private MediaController mController;
	private ProgressDialog progress;
	SharedPreferences sphelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.layout_show_video_activity);
		videoView = (VideoView) this.findViewById(R.id.vd);
		url = getIntent().getStringExtra("VIDEO_URL");
		Log.d("Video", "--url---" + url);
		
	    sphelp = getSharedPreferences("help", Context.MODE_PRIVATE);
		// A missing key reads as true, so the services are stopped unless the preference was
		// explicitly set to false.
		if (sphelp.getBoolean("isStart", true)) {
			Intent backGround = new Intent();
			backGround.setClass(this, IsBackGround.class);
			System.out.println("停止后台监管");
			stopService(backGround);
			
			Intent intent = new Intent();
			intent.setClass(this, FloatService.class);
			System.out.println("停止服务");
			stopService(intent);
		}
		loadVideoFile();
		playVideo();

	}

	private void loadVideoFile() {
		// The dialog is cancelable, so pressing back while loading runs onCancel, which restores
		// the background service and leaves.
		progress = ProgressDialog.show(this, null, "视频加载中...请稍候..");
		progress.setCancelable(true);
		progress.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Service();
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		mController = new MediaController(this);
		videoView.setMediaController(mController);
		videoView.requestFocus();
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only the dialog is closed here, because start() was already requested in
				// playVideo.
				progress.dismiss();
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				progress.dismiss();
				// Finishing on completion means the video plays once and the screen closes.
				Service();
				finish();
			}
		});
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progress.dismiss();
				Service();
				finish();
				TipsToast.showTips(ShowVideoActivity.this,
						R.drawable.icon_popup_sad, "视频解析错误");
				return false;
			}
		});
		// Returning true consumes every touch on the controller view before its own touch handling
		// runs.
		mController.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void playVideo() {
		// position is 0 on first launch, so playback starts from the beginning.
		videoView.seekTo(position);
		videoView.start();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is paused when the screen is no longer visible, and the current offset is kept
		// in position.
		videoView.pause();
		position = videoView.getCurrentPosition();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Only the first back press is acted on, and held-key repeats are ignored. Other keys
		// return false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			isKeyDown = true;
			this.finish();
			Service();
		}
		return isKeyDown;
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(ShowVideoActivity.this);
		// Each page start and resume pair is closed by the matching calls in onPause, using the
		// same page name.
		MobclickAgent.onPageStart("ShowVideoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowVideoActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Uses the same isStart check as onCreate, so IsBackGround is only restarted when onCreate
	 * stopped it. FloatService is not restarted here.
	 */
	void Service() {
		if (sphelp.getBoolean("isStart", true)) {
			Intent backGround = new Intent(this, IsBackGround.class);
			this.startService(backGround);
		}
	}
}
