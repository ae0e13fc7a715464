/*
 * Binds each SeeSurvey question to a seesurvey_item row for read-only display. Row 0 also shows
 * the survey title and, if it is non-empty, the description. A question with a TFileUrl shows a
 * thumbnail, and tapping it opens the large image in SurveyPhotoActivity. Type 3 questions show
 * the written answer, and other types list their options through a nested SurveyOptionAdapter.
 * Rows are recycled through ViewHolder, so each branch sets the visibility of both alternatives to
 * clear state left by a previous question.
 */
package com.galnorix.schoolink.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.SeeSurvey;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.NoScrollListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeeSurveyAdapter extends BaseAdapter {
	Context context;
	/**
	 * This is the library's shared singleton; displayImage needs it to have been configured with
	 * init beforehand.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private LayoutInflater mInflater = null;
	/**
	 * Overwritten each time a choice question is bound, so it holds only the adapter built most
	 * recently.
	 */
	SurveyOptionAdapter adapter;
	List<SeeSurvey> list=new ArrayList<SeeSurvey>();
	String title;
	String text;
	/**
	 * title and text are used as given; text must be non-null because row 0 calls length() on it.
	 */
	SeeSurveyAdapter(Context context,List<SeeSurvey> list,String title,String text){
		this.text=text;
		this.title=title;
		 this.context=context;
		 this.list=list;
		 mInflater = LayoutInflater.from( context );
		 imageLoader = ImageLoader.getInstance();
		 // notify_image_none is shown while loading, for an empty URI and on failure. Images are
		 // cached in memory and on disk, and RGB_565 uses 2 bytes per pixel.
		 // resetViewBeforeLoading stops a recycled row from briefly showing the previous image.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading( R.drawable.notify_image_none )
			.showImageForEmptyUri( R.drawable.notify_image_none)
			.showImageOnFail( R.drawable.notify_image_none )
			.cacheInMemory( true )
			.cacheOnDisk( true )
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.build();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		Map<String, Object> map =(Map) list.get( position );
		return map;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated and its views looked up only for a new row; a recycled row reuses
		// the holder stored in its tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.seesurvey_item, null);
			holder.title=(TextView)convertView.findViewById(R.id.survey_title);
			holder.txt_Answer=(TextView)convertView.findViewById(R.id.txt_Answer);
			holder.line = convertView.findViewById(R.id.lin);
			holder.lines = convertView.findViewById(R.id.lins);
			holder.txt_describe=(TextView)convertView.findViewById(R.id.txt_describe);
			holder.questionType=(ImageView)convertView.findViewById(R.id.questionType);
			holder.list_survey_item=(NoScrollListview)convertView.findViewById(R.id.list_survey_item);
			holder.ly_bk = (RelativeLayout) convertView.findViewById(R.id.ly_bk);
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_survey);
			holder.txt_bt=(TextView)convertView.findViewById(R.id.txt_bt);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The header and description belong only to the first row; every other row hides both.
		if(position ==0){
			holder.txt_bt.setVisibility(View.VISIBLE);
			holder.txt_bt.setText(title);
			if(text.length()>0){
				holder.txt_describe.setVisibility(View.VISIBLE);
				holder.txt_describe.setText(text);
			}else{
				holder.txt_describe.setVisibility(View.GONE);
			}	
		}else{
			holder.txt_describe.setVisibility(View.GONE);
			holder.txt_bt.setVisibility(View.GONE);
		}
		// GetJson always stores a string here, so an empty string means the question has no
		// picture. The line and lines dividers swap depending on whether a picture is shown.
		if(list.get(position).getTFileUrl().length()!=0){
			holder.lines.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.ly_bk.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(list.get(position)
					.getTFileUrl()), holder.image, options);
			// The listener captures this binding's final position, and rebinding the row replaces
			// it.
			holder.ly_bk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = ImageUrlHelper.imageUrlBig(list.get(position)
							.getTFileUrl());
					Intent in= new Intent(context,SurveyPhotoActivity.class);
					in.putExtra("IMAGE_URL", url);
					in.putExtra("INTENT_TYPE", 1);
					context.startActivity(in);
				}
			});
		}else{
			holder.lines.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
			holder.ly_bk.setVisibility(View.GONE);
		}
		// Type 3 shows the answer text in place of the option list.
		if(list.get(position).getType()==3){
			holder.questionType.setImageResource(R.drawable.pic_question_and_answer_questions);
			holder.title.setText(list.get(position).getTitle());
			holder.list_survey_item.setVisibility(View.GONE);
			holder.txt_Answer.setVisibility(View.VISIBLE);
			holder.txt_Answer.setText(list.get(position).getAnswer());
		}else{
			// Types 1 and 2 differ only in their icon; both show the option list below.
			if(list.get(position).getType()==1){
				holder.questionType.setImageResource(R.drawable.pic_radiobuttonlist);
				holder.title.setText(list.get(position).getTitle());
			}else if(list.get(position).getType()==2){
				holder.questionType.setImageResource(R.drawable.pic_a_multiple_choice_question);
				holder.title.setText(list.get(position).getTitle());
			}
			// A fresh option adapter per bind receives the question's options and its type.
			adapter=new SurveyOptionAdapter(context, list.get(position).getList(), list.get(position).getType());
			holder.list_survey_item.setVisibility(View.VISIBLE);
			holder.txt_Answer.setVisibility(View.GONE);
			holder.list_survey_item.setAdapter(adapter);	
		}
		return convertView;
	}
	/**
	 * Caches the row's view lookups so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		View lines;
		NoScrollListview list_survey_item;
		TextView title;
		TextView txt_Answer;
		TextView txt_bt;
		TextView txt_describe;
		ImageView questionType;
        View line;
        RelativeLayout ly_bk;
        ImageView image;
	}

}
