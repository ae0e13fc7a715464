/*
 * Opens the shared photo pager in view-only mode and replaces its list with the image URLs from
 * the intent, then tells the pager's adapter the list changed and moves to the tapped image.
 * INTENT_TYPE is put on the intent before super.onCreate so it is already there when the parent
 * screen starts.
 */
package com.galnorix.schoolink.notify;

import android.os.Bundle;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.imageviewtouch.HackyViewPager;

import java.util.ArrayList;

/**
 * 通知中图片的浏览：左右滑动查看这条通知的全部图片，从点击的那张开始（IMAGE_INDEX 从 1 开始）。
 * 与调查问卷图片共用 SurveyPhotoActivity 的界面，只查看不删除。
 */
public class UserShowPic extends SurveyPhotoActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("INTENT_TYPE", 1);
		super.onCreate(savedInstanceState);
		picList.clear();
		picList.addAll((ArrayList<String>) getIntent().getSerializableExtra("IMAGE_URL"));
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.viewpager);
		pager.getAdapter().notifyDataSetChanged();
		pager.setCurrentItem(getIntent().getIntExtra("IMAGE_INDEX", 1) - 1);
	}
}
