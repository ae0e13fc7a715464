/*
 * A profile tab that shows the nickname, mobile number and header image stored in the "user"
 * preferences. Clicking a row opens the matching settings screen. onCreate builds the image
 * options and wires up the rows. onResume rereads the preferences each time the tab returns, so
 * edits made on other screens show up. Logout sends a local broadcast and finishes the parent
 * activity that hosts this tab. Page analytics calls are paired between onResume and onPause.
 */
package com.galnorix.schoolink.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.discover.ElectronicSchoolActivity;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;

/**
 * “我”标签页：显示登录时保存的个人资料，进入基本信息、修改密码、免打扰、帮助中心、智能校牌，退出登录。
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {

	CircularImage image_touxiang;
	TextView txt_name, txt_mobile;
	SharedPreferences spuser;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_activity);
		spuser = getSharedPreferences("user", Context.MODE_APPEND);
		// A placeholder is shown while loading, for an empty URL and on failure. Images are cached
		// in memory and on disk, and decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		image_touxiang = (CircularImage) findViewById(R.id.image_touxiang);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		findViewById(R.id.ly_jbxx).setOnClickListener(this);
		findViewById(R.id.ly_pass).setOnClickListener(this);
		findViewById(R.id.ly_dont_voice).setOnClickListener(this);
		findViewById(R.id.ly_help).setOnClickListener(this);
		findViewById(R.id.ly_badge).setOnClickListener(this);
		findViewById(R.id.bt_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_jbxx:
			startActivity(new Intent(this, UpJbxx.class));
			break;
		case R.id.ly_pass:
			startActivity(new Intent(this, UpPass.class));
			break;
		case R.id.ly_dont_voice:
			startActivity(new Intent(this, DontVoiceActivity.class));
			break;
		case R.id.ly_help:
			startActivity(new Intent(this, HelpCenter.class));
			break;
		case R.id.ly_badge:
			// 未绑定学籍号时由智能校牌页转去绑定
			startActivity(new Intent(this, ElectronicSchoolActivity.class));
			break;
		case R.id.bt_logout:
			// 由 LogoutService 清除登录状态、通知服务器并回到登录界面，主界面随之关闭
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.galnorix.schoolink.LOGOUT_SERVICE"));
			// getParent is the activity that embeds this one, so this line requires MeActivity to
			// run as an embedded child activity.
			getParent().finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// This page start is matched in onPause by onPageEnd with the same page name.
		MobclickAgent.onPageStart("MeActivity");
		MobclickAgent.onResume(this);
		// 修改资料后返回时重新显示
		txt_name.setText(spuser.getString("Nick", ""));
		txt_mobile.setText(spuser.getString("Mobile", ""));
		// An empty header passes a null URI, so the empty-URI placeholder appears. Otherwise the
		// URL goes through ImageUrlHelper.imageUrlSmall before loading.
		String header = spuser.getString("THeaderUrl", "");
		ImageLoader.getInstance().displayImage(
				header.length() > 0 ? ImageUrlHelper.imageUrlSmall(header) : null,
				image_touxiang, options);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page name as in onResume, so analytics can pair the start and end calls.
		MobclickAgent.onPageEnd("MeActivity");
		MobclickAgent.onPause(this);
	}
}
