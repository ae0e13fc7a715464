/*
 * Full-screen viewer for a single picture passed by intent, shown in a pager of zoomable PhotoView
 * pages loaded with Universal Image Loader. INTENT_TYPE 1 reads IMAGE_URL and hides the delete
 * button. Any other value reads "uri" and shows delete, which returns RESULT_OK with result 1 to
 * the caller. The pager adapter reads the shared picList and options fields. Tapping a photo, the
 * exit button or an unhandled touch on the screen closes it.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.imageviewtouch.HackyViewPager;
import com.galnorix.schoolink.imageviewtouch.PhotoView;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;

import java.util.ArrayList;
import java.util.List;

public class SurveyPhotoActivity extends Activity implements OnClickListener {
	private PhotoPagerAdapter mAdapter;
	private HackyViewPager mViewPager;
	private Button back;
	private Button bt_del;
	protected ImageLoader imageLoader;
	RelativeLayout photo_relativeLayout;
	MoreDIYTwoPOP twopop;
	String url;
	String savePathString;
	int fileSize, downLoadFileSize;
	DisplayImageOptions options;
	List<String> picList = new ArrayList<String>();
	/**
	 * Index of the page currently selected, updated by pageChangeListener.
	 */
	int index_num = 0;

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps url in step with the page the user has swiped to.
			index_num = arg0;
			url = picList.get(index_num);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_photo);
		AppManager.getAppManager().addActivity(this);
		bt_del = (Button) findViewById(R.id.photo_bt_del);
		bt_del.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		// With no INTENT_TYPE extra the value is 0, so the delete button is shown.
		if (getIntent().getIntExtra("INTENT_TYPE", 0) == 1) {
			url = getIntent().getStringExtra("IMAGE_URL");
			bt_del.setVisibility(View.GONE);
		} else {
			bt_del.setVisibility(View.VISIBLE);
			url = getIntent().getStringExtra("uri");
		}
		// picList holds just this one URL, so the pager has a single page.
		picList.add(url);
		// 图片下载配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.notify_image_none)
				.showImageForEmptyUri(R.drawable.notify_image_none)
				.showImageOnFail(R.drawable.notify_image_none)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// options is built before init(), so the adapter can use it when pages are created.
		init();

	}

	private void init() {
		back = (Button) findViewById(R.id.photo_bt_exit);
		back.setOnClickListener(this);
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		mAdapter = new PhotoPagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		// IMAGE_INDEX is treated as 1-based, so index 1 selects page 0. A missing extra gives -1,
		// which ViewPager clamps to page 0.
		int index = getIntent().getIntExtra("IMAGE_INDEX", 0);
		mViewPager.setCurrentItem(index - 1);
		photo_relativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view go to AppManager.finishActivity() before the
		// default handling.
		AppManager.getAppManager().finishActivity();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			Intent in = new Intent();
			// The result 1 extra with RESULT_OK is how the caller learns the user chose delete.
			in.putExtra("result", 1);
			setResult(Activity.RESULT_OK, in);
			finish();
			break;
		}
	}

	public class PhotoPagerAdapter extends PagerAdapter {
		private Context mContext;

		public PhotoPagerAdapter(Context cx) {
			mContext = cx.getApplicationContext();
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == ((View) obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e("UserShow", "instantiateItem" + position);
			// A new PhotoView is made for each page and filled asynchronously by the image loader
			// with the shared options.
			PhotoView photoView = new PhotoView(container.getContext());
			imageLoader.displayImage(picList.get(position).toString(),
					photoView, options);
			container.addView(photoView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a photo finishes this activity through AppManager.
					AppManager.getAppManager()
							.finishActivity(SurveyPhotoActivity.this);
				}
			});
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned. isViewFromObject matches pages
			// by that identity.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return POSITION_NONE;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(SurveyPhotoActivity.this);
		// Paired with onPageEnd and onPause in onPause, using the same page name.
		MobclickAgent.onPageStart("SurveyPhotoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SurveyPhotoActivity");
		MobclickAgent.onPause(this);
	}

}
