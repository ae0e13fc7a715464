/*
 * Plays a voice clip from a URL inside a full-screen, translucent popup that shows a sound
 * animation while the clip plays. The constructor starts the animation and schedules playback half
 * a second later on its own Handler. playMusic resets the MediaPlayer that the caller passed in,
 * prepares it asynchronously, starts it when it is ready and dismisses the popup when the clip
 * ends. A tap released outside the sound panel also dismisses the popup.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galnorix.schoolink.R;

import java.io.IOException;

/**
 * 语音播放
 * 
 * 
 */
public class NotifyClassNotifyListSoundPOP extends PopupWindow {
	private View mMenuView;
	/**
	 * The player belongs to the caller and can be shared between popups, so playMusic stops and
	 * resets whatever it last held before loading a new source.
	 */
	private MediaPlayer mMediaPlayer;
	ImageView image_sound;
	private AnimationDrawable animationDrawable;
	Handler handler = new Handler();

	@SuppressWarnings("deprecation")
	public NotifyClassNotifyListSoundPOP(final Activity context, final String url,
			MediaPlayer mMediaPlayer) {
		super(context);
		this.mMediaPlayer = mMediaPlayer;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.notify_class_notify_list_sound_pop,
				null);

		image_sound = (ImageView) mMenuView.findViewById(R.id.image_sound);
		Drawable showtu = context.getResources().getDrawable(
				R.drawable.sound_play_pic);
		image_sound.setImageDrawable(showtu);
		// This cast only succeeds if the sound_play_pic resource is an animation drawable; any
		// other drawable throws ClassCastException here.
		animationDrawable = (AnimationDrawable) image_sound
				.getDrawable();
		animationDrawable.start();

		// Playback is posted to the main thread 500 ms after construction, so it runs after the
		// caller has had the chance to show the popup.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				playMusic(url);
			}
		}, 500);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottoms);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A touch counts as outside when it lies beyond any edge of ly_sound. The event
				// coordinates are relative to mMenuView, so they line up only while ly_sound is a
				// direct child of it. For example, if ly_sound spans y 300 to 600, a release at y
				// 650 dismisses the popup and a release at y 450 does not.
				View view = mMenuView.findViewById(R.id.ly_sound);
				int top = view.getTop();
				int down = view.getBottom();
				int left = view.getLeft();
				int right = view.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				// Only the release decides; down and move events are consumed by returning true
				// and have no other effect.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < top) {
						dismiss();
					} else if (y > down) {
						dismiss();
					} else if (x < left) {
						dismiss();
					} else if (x > right) {
						dismiss();
					}

				}
				return true;
			}
		});
	}

	private void playMusic(String name) {

		try {
			System.out.println(name);
			// reset() puts the player back in the idle state that setDataSource needs, whatever it
			// was doing before.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			// a remote source is prepared off the main thread; playback starts once it is ready
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			mMediaPlayer.stop();
			System.out.println("播放异常");
		}
		// The listeners are attached right after prepareAsync(), before it can report back on the
		// main thread.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();

			}
		});
		// The end of the clip closes the popup, so the window lasts exactly as long as playback
		// unless the user dismisses it first.
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				dismiss();
			}
		});
	}

}
