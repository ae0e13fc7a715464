/*
 * Shows the photos held in Bimp.bmp as a swipeable pager, opening at the page given by the ID
 * extra, and lets the user delete the current one. The current page index, counts, indexes the
 * parallel lists Bimp.drr, Bimp.bmp, NotifyPhotoList.photodata and listViews, which are removed
 * from together so they stay aligned. Local photos (ProType 0) are removed at once. Uploaded
 * photos (ProType 1) are first deleted on the server through DelData, and the same local cleanup
 * runs when the reply reports success. Any other ProType is refused with a tip.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.Bimp;
import com.galnorix.schoolink.bean.NotifyPhotoList;
import com.galnorix.schoolink.helper.FileUtils;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.imageviewtouch.HackyViewPager;
import com.galnorix.schoolink.imageviewtouch.PhotoView;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends Activity {
	private ArrayList<View> listViews = null;
	private HackyViewPager pager;
	private MyPageAdapter adapter;
	RelativeLayout photo_relativeLayout;

	/**
	 * Index of the selected page; it is set only by pageChangeListener, and every delete path
	 * indexes the shared lists with it.
	 */
	private int counts;
	// 滑动状态
	boolean huadong = true;
	ProgressDialog pd;
	SharedPreferences spuser;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		// ARGB colour: alpha 0x70 over black gives a translucent dark backdrop.
		photo_relativeLayout.setBackgroundColor(0x70000000);
		// 取消
		Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 删除
		Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 本地选择的照片直接删除，无需请求服务器
				if (NotifyPhotoList.photodata.get(counts).getProType() == 0) {
					// 1.拿到当前选择的文件名字
					String delPath = NotifyPhotoList.photodata.get(counts)
							.getPhotoAddress().substring(
									NotifyPhotoList.photodata.get(counts)
											.getPhotoAddress()
											.lastIndexOf("/") + 1,
									NotifyPhotoList.photodata.get(counts)
											.getPhotoAddress().lastIndexOf("."));
					// The file name is the part of the photo address between the last slash and
					// the last dot, with .JPEG appended; for /a/b/p12.jpg this deletes p12.JPEG.
					FileUtils.delFile(delPath + ".JPEG");
					// 删除详细
					Bimp.drr.remove(counts);
					Bimp.bmp.remove(counts);
					// This path decrements Bimp.max and DataMax only; the server path also
					// decrements DataNum.
					Bimp.max--;
					NotifyPhotoList.DataMax--;// 本地照片原始数据中减一
					NotifyPhotoList.photodata.remove(counts);
					// Views are removed from the pager and from listViews, then setListViews
					// refreshes the adapter's cached size before notifyDataSetChanged rebuilds the
					// pages.
					pager.removeAllViews();
					listViews.remove(counts);
					adapter.setListViews(listViews);
					adapter.notifyDataSetChanged();
				} else if (NotifyPhotoList.photodata.get(counts).getProType() == 1) {
					int ElementID = NotifyPhotoList.photodata.get(counts)
							.getElementID();
					// 执行删除
					pd = ProgressDialog.show(PhotoActivity.this, "提示",
							"删除中，请稍后……");
					// Type 1 selects the cleanup path in DelData's success handler, so the photo
					// is removed locally only after the server confirms.
					DelData(1, ElementID);
				} else {
					TipsToast.showTips(PhotoActivity.this,
							R.drawable.icon_popup_sad, "正在上传不能删除请稍后再试");
				}
			}
		});
		// 确定
		Button photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		photo_bt_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager = (HackyViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		// One view is added per bitmap; listViews only sets the page count, because
		// instantiateItem draws from Bimp.bmp directly.
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			initListViews(Bimp.bmp.get(i));
		}
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		int id = getIntent().getIntExtra("ID", 0);
		// The ID extra picks the starting page, 0 by default.
		pager.setCurrentItem(id);
		System.out.println(id + "");
	}

	/**
	 * 删除
	 * 
	 * @param type
	 * @param elementid
	 */
	void DelData(int type, int elementid) {
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		// The token defaults to "0" when none is saved.
		String Token = spuser.getString("Token", "0");
		String url = "Notify/ClassNotifyDeleteElement.ashx?"
				+ "token=" + Token + "&ElementId=" + elementid;
		AsyncHttpClient client = new AsyncHttpClient();
		int webTime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webTime);
		System.out.println("删除URL---" + ServiceHelper.URL("Notify/ClassNotifyDeleteElement.ashx?ElementId=" + elementid));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				System.out.println(content);
				// The dialog from the delete button is dismissed before parsing, so it closes even
				// when the reply is malformed.
				pd.dismiss();
				try {
					JSONObject j = new JSONObject(content);
					int resultStatus = j.getInt("Result");
					if (resultStatus == 0) {
						System.out.println("成功");
						// Only type 1 runs the cleanup; any other type does nothing after a
						// successful reply.
						if (type == 1) {
							// Deleting the last remaining photo closes the screen instead of
							// leaving an empty pager, so this branch skips the view and adapter
							// updates.
							if(listViews.size()==1){// 只剩最后一张时删除后关闭页面
								// 1.拿到当前选择的文件名字
								String delPath = NotifyPhotoList.photodata
										.get(counts)
										.getPhotoAddress()
										.substring(
												NotifyPhotoList.photodata
														.get(counts)
														.getPhotoAddress()
														.lastIndexOf("/") + 1,
												NotifyPhotoList.photodata
														.get(counts).getPhotoAddress()
														.lastIndexOf("."));
								FileUtils.delFile(delPath + ".JPEG");
								// 删除详细
								Bimp.drr.remove(counts);
								Bimp.bmp.remove(counts);
								Bimp.max--;
								// Unlike the local delete path, the server path decrements DataNum
								// as well as DataMax.
								NotifyPhotoList.DataNum--;// 本地照片原始数据中减1
								NotifyPhotoList.DataMax--;// 本地照片原始数据中减1
								NotifyPhotoList.photodata.remove(counts);
								finish();
							}else{
							// 1.拿到当前选择的文件名字
							String delPath = NotifyPhotoList.photodata.get(counts)
									.getPhotoAddress().substring(
											NotifyPhotoList.photodata.get(counts)
													.getPhotoAddress()
													.lastIndexOf("/") + 1,
											NotifyPhotoList.photodata.get(counts)
													.getPhotoAddress().lastIndexOf("."));
							FileUtils.delFile(delPath + ".JPEG");
							// 删除详细
							Bimp.drr.remove(counts);
							Bimp.bmp.remove(counts);
							Bimp.max--;
							NotifyPhotoList.DataNum--;// 本地照片原始数据中减1
							NotifyPhotoList.DataMax--;// 本地照片原始数据中减1
							NotifyPhotoList.photodata.remove(counts);
							pager.removeAllViews();
							listViews.remove(counts);
							adapter.setListViews(listViews);
							adapter.notifyDataSetChanged();
						}
						
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			// A failed request leaves every list untouched and shows a failure tip.
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TipsToast.showTips(PhotoActivity.this, R.drawable.icon_popup_sad,
						"删除失败");
				pd.dismiss();
			};
		});

	}

	private void initListViews(Bitmap bm) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listViews.add(img);
	};

	/**
	 * Pages are built on demand from Bimp.bmp. The adapter's listViews and its cached size only
	 * decide how many pages exist, so size must be refreshed through setListViews whenever the
	 * list changes.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, so the pages after a deleted one show their shifted bitmaps.
			return POSITION_NONE;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			// the page's own view, the one instantiateItem added
			((ViewPager) arg0).removeView((View) arg2);
		}

		public void finishUpdate(View arg0) {
		}

		public Object instantiateItem(View arg0, int arg1) {
			// Each page is a new PhotoView; the -1, -1 sizes passed to addView below mean match
			// parent in both directions.
			PhotoView photoView = new PhotoView(arg0.getContext());
			photoView.setImageBitmap(Bimp.bmp.get(arg1));
			((ViewPager) arg0).addView(photoView, -1, -1);
			return photoView;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(PhotoActivity.this);
		// The page start here pairs with onPageEnd in onPause, so analytics records the span this
		// page was visible.
		MobclickAgent.onPageStart("PhotoActivity");
		MobclickAgent.onResume(this);
	};

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhotoActivity");
		MobclickAgent.onPause(this);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			// The delete handlers read this index to pick which entry to remove.
			counts = arg0;
			Log.e("ff1", counts + "");
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d("ff2", arg0 + "/" + arg1 + "/" + arg2 + "");
			// huadong becomes false on the first scroll callback of a swipe.
			if (huadong) {
				huadong = false;
			}
		}

		public void onPageScrollStateChanged(int arg0) {
			Log.i("ff3", arg0 + "");
			// State 0 is the idle scroll state, so huadong becomes true again once a swipe
			// settles.
			if (arg0 == 0) {
				huadong = true;
			}
		}
	};
}
