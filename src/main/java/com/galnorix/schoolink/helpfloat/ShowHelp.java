/*
 * Shows a swipeable set of help images chosen by the "helpType" number in the "help" preferences,
 * with a row of dot indicators. onCreate picks the image array, then initView builds one dot per
 * image and hands the same array to MyPagerAdapter, so page and dot indexes line up;
 * onPageSelected recolours the dots. Tapping an image or the back view closes the screen. Resume
 * sets "isTrue" and resets "isI"; stop clears "isTrue" and sends the local CLOSE_HELP_SHOW
 * broadcast, as HelpCentreActivity does.
 */
package com.galnorix.schoolink.helpfloat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.imageviewtouch.HackyViewPager;

public class ShowHelp extends BaseActivityTop implements ViewPager.OnPageChangeListener {

	/**
	 * Drawable IDs of the pages, filled in onCreate before initView; its length fixes both the
	 * page count and the dot count.
	 */
	private int[] img;
	private ImageView[] dots;
	private HackyViewPager vPager;
	private SharedPreferences sphelp;
	ImageView back;
	LocalBroadcastManager locb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showhelplayout);
		sphelp = getSharedPreferences("help", ShowHelp.MODE_PRIVATE);
		System.out.println("helpType为:"+sphelp.getInt("helpType", 0));
		// A missing key reads as 0, which falls to default and shows the single no-help image;
		// types 1 to 11 each choose their own set, e.g. 2 gives six pages.
		switch (sphelp.getInt("helpType", 0)) {
		case 1:
			img = new int[] { R.drawable.help_page_notice_2,
					R.drawable.help_page_notice_3, R.drawable.help_page_notice_4 };
			break;
		case 2:
			img = new int[] { R.drawable.help_page_notice_5,
					R.drawable.help_page_notice_6, R.drawable.help_page_notice_7,R.drawable.help_page_notice_8,R.drawable.help_page_notice_9,
					R.drawable.help_page_notice_10 };
			break;
		case 3:
			img = new int[] { R.drawable.help_page_notice_11,
					R.drawable.help_page_notice_12, R.drawable.help_page_notice_13,R.drawable.help_page_notice_14 };
			break;
		case 4:
			img = new int[] { R.drawable.help_page_vote_1,
					R.drawable.help_page_vote_2, R.drawable.help_page_vote_3 };
			break;
		case 5:
			img = new int[] { R.drawable.help_page_class_1 };
			break;
		case 6:
			img = new int[] { R.drawable.help_page_class_2,R.drawable.help_page_class_3,
					R.drawable.help_page_class_4, R.drawable.help_page_class_5};
			break;
		case 7:
			img = new int[] { R.drawable.help_page_found_1,R.drawable.help_page_found_2,
					R.drawable.help_page_found_3, R.drawable.help_page_found_4 };
			break;
		case 8:
			img = new int[] { R.drawable.help_page_setting };
			break;
		case 9:
			img = new int[] { R.drawable.help_page_notice_15 };
			break;
		case 10:
			img = new int[] { R.drawable.help_page_class_6 };
			break;
      case 11:
			img = new int[] { R.drawable.help_page_found_1_1 };
			break;
		default:
			img = new int[] { R.drawable.help_page_no_help };
			break;
		}
		locb = LocalBroadcastManager.getInstance(this);
		// Must come after the switch, since initView sizes the dots from img.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Two separate edits, each committed synchronously.
		sphelp.edit().putInt("isI", 0).commit();
		sphelp.edit().putBoolean("isTrue", true).commit();
	}

	private void initView() {
		ViewGroup main = (ViewGroup) findViewById(R.id.viewGroup);
		vPager = (HackyViewPager) findViewById(R.id.viewPager);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		dots = new ImageView[img.length];

		for (int i = 0; i < dots.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_START);
			// Raw pixel size, so each dot is 20 by 20 pixels whatever the screen density.
			iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			iv.setPadding(4, 0, 4, 0);
			dots[i] = iv;
			if (i == 0) {
				dots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.pic_time_axis_green));// 设置默认显示第一张图片背景为绿色
			} else {
				dots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.pic_time_axis_grey));// 其他的图片的背景为灰色
			}
			main.addView(iv);
		}

		vPager.setAdapter(new MyPagerAdapter(this, img));
		vPager.setOnPageChangeListener(this);
	}

	class MyPagerAdapter extends PagerAdapter {

		private int[] imageViews;
		Context context;
		DisplayImageOptions options;
		protected ImageLoader imageLoader;

		public MyPagerAdapter(Context context, int[] imageViews) {
			this.imageViews = imageViews;
			this.context = context;
			imageLoader = ImageLoader.getInstance();
			// Memory and disk caching are off, so a page swiped back into view decodes its image
			// again; RGB_565 uses two bytes per pixel.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon)
					.showImageOnFail(R.drawable.icon).cacheInMemory(false)
					.cacheOnDisk(false)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).build();
		}

		@Override
		public int getCount() {
			return imageViews.length;
		}

		/**
		 * 
		 * 	目的是返回true就不再调用instantiateItem和destroyItem并重用现有视图。
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		/**
		 * 从ViewPager中删除集合中对应索引的View对象
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 
		 * 从View集合中获取对应索引的元素, 并添加到ViewPager中, 并将其作为返回值返回
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = new ImageView(context);
			// Positions run from 0 to getCount() - 1 and getCount() is the array length, so the
			// modulo leaves the position unchanged, e.g. 3 % 4 = 3.
			imageLoader.displayImage("drawable://"
					+ imageViews[position % imageViews.length], iv, options);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Any exception from adding the view is dropped, and the view is still returned as the
			// page key.
			try {
				((ViewPager) container).addView(iv, 0);
			} catch (Exception e) {
			}
			return iv;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Same reasoning as in the adapter: with 4 pages a selection of 2 gives 2 % 4 = 2.
		setImageBackground(arg0 % img.length);
	}

	/**
	 * Repaints every dot, so with 4 dots and page 2 selected, dot 2 turns green and dots 0, 1 and
	 * 3 turn grey.
	 */
	private void setImageBackground(int selectItems) {
		// setImageBackground:根据用户的操作设置该显示的圆点的背景
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {
				dots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.pic_time_axis_green));
			} else {
				dots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.pic_time_axis_grey));
			}
		}
	}

	@Override
	protected void onStop() {
		// Runs on every stop, including when another screen covers this one, so the flag clears
		// and the broadcast goes out then as well.
		Intent i = new Intent("com.galnorix.schoolink.CLOSE_HELP_SHOW");
		locb.sendBroadcast(i);
		sphelp.edit().putBoolean("isTrue", false).commit();
		System.out.println("onStoponStoponStop");
		super.onStop();
	}
}
