/*
 * Shows a grid-style list of notice attachments, each row inflated from one layout and cached in a
 * ViewHolder. getView picks the row picture by the element's type code and attaches a tap handler
 * that acts on the same code. Type 2 opens UserShowPic with every type-2 element's big URL and ID.
 * Type 3 opens a sound popup that shares the mMediaPlayer field. Type 4 opens ShowVideoActivity.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.ElementsData;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.pop.NotifyClassNotifyListSoundPOP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifyClassNotifyListRichMediaAdapter extends BaseAdapter {

	ArrayList<ElementsData> data;
	Activity context;
	private LayoutInflater mInflater = null;//得到一个LayoutInfalter使用来导入我们定义好的每一条记录的xml文件
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Set to a new player on each type-3 tap and cleared by that popup's dismiss listener, so it
	 * holds the player of the most recently opened popup.
	 */
	MediaPlayer mMediaPlayer;
	
	public NotifyClassNotifyListRichMediaAdapter(Activity context,ArrayList<ElementsData> Elementslist) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = Elementslist;
		imageLoader = ImageLoader.getInstance();
		// Every case (loading, empty URI, failure) shows the same placeholder. RGB_565 stores two
		// bytes per pixel instead of four. Resetting the view before loading stops a recycled row
		// from briefly showing the previous element's image.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.notify_image_none)
		.showImageForEmptyUri(R.drawable.notify_image_none)
		.showImageOnFail(R.drawable.notify_image_none)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.build();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		Map<String,Object> map = (Map) data.get(position);
		return map;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when the list has no recycled view; otherwise the cached holder
		// avoids repeated findViewById calls.
		if( convertView == null ){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notify_class_notify_list_picture_item, null);
			holder.image_image = (ImageView)convertView.findViewById(R.id.image_image);
			holder.image_image_video = (ImageView)convertView.findViewById(R.id.image_image_video);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		switch (data.get(position).getType()) {
		case 2:
			// Type 2 shows the small version of the element's thumbnail URL, while a tap later
			// uses the big version of its file URL.
			imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTThumbUrl()), holder.image_image, options);
			holder.image_image_video.setVisibility(View.GONE);
			break;
		case 3:
			imageLoader.displayImage("drawable://2130837906", holder.image_image, options);
			holder.image_image_video.setVisibility(View.GONE);
			break;
		case 4:
			imageLoader.displayImage("drawable://2130837900", holder.image_image, options);
			holder.image_image_video.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The listener is replaced on every bind so the captured position always matches the
		// element now shown in this possibly recycled row.
		holder.image_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (data.get(position).getType() == 2) {
					List<String> listurl = new ArrayList<String>();
					List<String> listname = new ArrayList<String>();
					String names = data.get(position).getElementID() + "";
					int index = 0;
					String name;
					// Collects type-2 elements in data order and finds the tapped one by comparing
					// element IDs as strings.
					for (int i = 0; i < data.size(); i++) {
						if (data.get(i).getType() == 2) {
							String src = ImageUrlHelper.imageUrlBig(data.get(i).getFileUrl());						
							name = data.get(i).getElementID() + "";
							if (name.equals(names)) {
								// For data [type 3, type 2 id 7, type 2 id 9], tapping id 9
								// matches when listurl holds one entry, so index is 2, a one-based
								// position.
								index = listurl.size() + 1;
							}
							listurl.add(src);
							listname.add(name);
						}
					}
					Intent in=new Intent(context, UserShowPic.class);
					in.putExtra("IMAGE_NAME",(Serializable)listname);
					in.putExtra("IMAGE_URL",(Serializable)listurl);
					in.putExtra("IMAGE_INDEX", index);
					context.startActivity(in);
				}else if(data.get(position).getType() == 3){
					mMediaPlayer = new MediaPlayer();
					String path = data.get(position).getSoundUrl();
					NotifyClassNotifyListSoundPOP soundPop = new NotifyClassNotifyListSoundPOP(context, path, mMediaPlayer);
					// The popup is anchored to the view R.id.main found in the hosting activity,
					// so that layout must contain it.
					soundPop.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					soundPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							System.out.println("关闭方法走啊走啊");
							// The null check keeps a second dismiss from touching a player that
							// was already released.
							if (mMediaPlayer != null) {
								mMediaPlayer.stop();
								mMediaPlayer.release();
								mMediaPlayer = null;
							}
						}
					});
				}else if (data.get(position).getType() == 4) {
					Intent in = new Intent(context, ShowVideoActivity.class);
					// The viewer receives the element's file URL with ".mp4" appended.
					in.putExtra("VIDEO_URL", data.get(position).getFileUrl() + ".mp4");
					context.startActivity(in);
				}
			}
		});
		return convertView;
	}
	
	public static class ViewHolder{
		ImageView image_image;
		ImageView image_image_video;
	}
}
