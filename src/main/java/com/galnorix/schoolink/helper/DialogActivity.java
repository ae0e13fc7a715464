/*
 * Title-less activity that shows the image from the url extra at its large size, as built by
 * ImageUrlHelper.imageUrlBig. It closes when the image is tapped.
 */
package com.galnorix.schoolink.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galnorix.schoolink.R;

public class DialogActivity extends Activity {
	ImageView image;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	
    SharedPreferences spuser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touxiang_show);
		
		imageLoader = ImageLoader.getInstance();
		
		// The type extra must be present because equals is called on it directly; both branches
		// build identical options.
		if(getIntent().getStringExtra("type").equals("1")){
			// The second displayer call replaces the first, so images fade in over 100 ms and are
			// not rounded. RGB_565 uses half the memory per pixel of ARGB_8888.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.MilkyWhite)
			.showImageForEmptyUri(R.color.MilkyWhite)
			.showImageOnFail(R.color.MilkyWhite)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))// 图片圆角显示
			.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
			.build();
		}else{
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.MilkyWhite)
			.showImageForEmptyUri(R.color.MilkyWhite)
			.showImageOnFail(R.color.MilkyWhite)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100))// 图片圆角显示
			.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
			.build();
		}
		
    	WindowManager wm = this.getWindowManager(); 

    	wm.getDefaultDisplay().getWidth(); 

    	wm.getDefaultDisplay().getHeight();

		image = (ImageView) findViewById(R.id.imageView1);
		
		String url = getIntent().getStringExtra("url");
		
		// A null url extra fails inside imageUrlBig, which lower-cases the url.
		imageLoader.displayImage(ImageUrlHelper.imageUrlBig(url), image,
				options);
		
		// Tapping the image finishes the activity, so the image acts as the close control.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogActivity.this.finish();
			}
		});
		
	}
}
