/*
 * Draws each question of the shared static PublicSurveyList.list as one row and writes the user's
 * answers back into that list. Type 3 rows show a text box whose edits go to setAnswer. Any other
 * type shows an inner NoScrollListview backed by a CommitSurveyOptionAdapter, which is stored in
 * adapterMap by position; tapping an option updates the option's checked flags and refreshes that
 * adapter. The first row also carries the survey title and description given to the constructor.
 * index remembers the row whose answer box was last touched, so focus can be given back to it
 * after the list redraws.
 */
package com.galnorix.schoolink.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.PublicSurveyList;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.NoScrollListview;

import java.util.HashMap;
import java.util.Map;

public class CommitSurveyAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	Context context;
	InputMethodManager imm;
	/**
	 * -1 means no answer box has been touched yet; otherwise it holds the position of the row
	 * whose box last got a finger-up.
	 */
	int index=-1;
	String text;
	String title;
	protected ImageLoader imageLoader;
	/**
	 * Maps a question position to its option adapter; each bind of a non-text row replaces the
	 * entry, so the option click handler refreshes the adapter most recently attached for that
	 * row.
	 */
	HashMap<Integer, CommitSurveyOptionAdapter >adapterMap;
	CommitSurveyOptionAdapter adapter;
	DisplayImageOptions options;
	
	 CommitSurveyAdapter(Context context, String title,String text){
		this.text=text;
		this.title=title;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imageLoader = ImageLoader.getInstance();
		adapterMap=new HashMap<Integer, CommitSurveyOptionAdapter>();
		// resetViewBeforeLoading clears a recycled ImageView before the new load, so a row never
		// briefly shows the previous question's picture.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.notify_image_none) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.notify_image_none) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.notify_image_none) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true).build(); // 创建配置过得DisplayImageOption对象

	}
	
	
	
	
	public int getCount() {
		// The row count is read from the shared list on each call, so the list must be filled
		// before this adapter is attached.
		return PublicSurveyList.list.size();
	}

	
	public Object getItem(int position) {
		Map<String, Object> map = (Map) PublicSurveyList.list.get(position);
		return map;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.commit_survey_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.survey_title);
				holder.line=convertView.findViewById(R.id.lin);
				holder.lines=convertView.findViewById(R.id.lins);
				holder.question_id=(TextView) convertView.findViewById(R.id.question_id);
				holder.txt_describe=(TextView) convertView.findViewById(R.id.txt_describe);
				holder.questionType=(ImageView) convertView.findViewById(R.id.questionType);
				holder.list_survey_item=(NoScrollListview) convertView.findViewById(R.id.list_survey_item);
				holder.ly_bk=(RelativeLayout) convertView.findViewById(R.id.ly_bk);
				holder.rl_answer=(RelativeLayout) convertView.findViewById(R.id.rl_answer);
				
				holder.image = (ImageView) convertView.findViewById(R.id.img_survey);
				holder.txt_bt=(TextView) convertView.findViewById(R.id.txt_bt);
				holder.edit_answer=(EditText) convertView.findViewById(R.id.edit_answer);
				convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			}
		// holder.num is rewritten on every bind because the text watcher reads it rather than a
		// captured position; a recycled row therefore stores answers for the question it now
		// shows.
		holder.num=position;
		System.out.println("holder.num="+holder.num);
		// Only row 0 shows the header: the title always, and the description only when it is
		// non-empty. Other rows hide both, so a recycled first-row view does not carry them. text
		// must be non-null here.
		if(position==0){
			holder.txt_bt.setVisibility(View.VISIBLE);
			holder.txt_bt.setText(title);
			if (text.length()>0) {
				holder.txt_describe.setVisibility(View.VISIBLE);
				holder.txt_describe.setText(text);
			}else {
				holder.txt_describe.setVisibility(View.GONE);
			}
			
		}else {
			holder.txt_describe.setVisibility(View.GONE);
			holder.txt_bt.setVisibility(View.GONE);
		}
		// A non-empty TFileUrl shows the small-size thumbnail with the lin divider. Tapping the
		// thumbnail opens SurveyPhotoActivity with the big-size address and INTENT_TYPE 1. An
		// empty address shows the lins divider and hides the image block.
		if (PublicSurveyList.list.get(position).getTFileUrl().length() !=0) {
			final int i=position;
			holder.lines.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			holder.ly_bk.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(PublicSurveyList.list.get(position).getTFileUrl()), holder.image, options);
			holder.ly_bk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String url=ImageUrlHelper.imageUrlBig(PublicSurveyList.list.get(i).getTFileUrl());

	            	Intent in =new Intent(context,SurveyPhotoActivity.class);
	            	in.putExtra("IMAGE_URL", url);
	            	in.putExtra("INTENT_TYPE", 1);
	            	context.startActivity(in);
				}
			});
			
		}else {
			holder.lines.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
			holder.ly_bk.setVisibility(View.GONE);
		}
		// Numbering is one-based, e.g. position 0 shows "1.".
		holder.question_id.setText((position+1)+".");
		holder.edit_answer.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			
			public void afterTextChanged(Editable s) {
				System.out.println(" position="+position);
				PublicSurveyList.list.get(holder.num).setAnswer(holder.edit_answer.getText().toString().trim());
				
			}
		});
		// Type 3 is a free-text question: show the answer box filled with the stored answer and
		// hide the option list.
		if (PublicSurveyList.list.get(position).getType()==3) {
			holder.questionType.setImageResource(R.drawable.pic_question_and_answer_questions);
			holder.title.setText(PublicSurveyList.list.get(position).getTitle());
			holder.rl_answer.setVisibility(View.VISIBLE);
			holder.list_survey_item.setVisibility(View.GONE);
			// Setting the text fires the watchers' afterTextChanged. Because holder.num was
			// already updated, that write-back goes to this same question.
			holder.edit_answer.setText(PublicSurveyList.list.get(position).getAnswer()
					.toString().trim()+"");
			System.out.println("position=="+position+"txt="+PublicSurveyList.list.get(position).getAnswer()
					.toString().trim());
	} else {
		// Types 1 and 2 differ only in the icon. Any other type also reaches the option list, with
		// neither icon nor title updated.
		if (PublicSurveyList.list.get(position).getType() == 1) {
			holder.questionType.setImageResource(R.drawable.pic_radiobuttonlist);
			holder.title.setText(PublicSurveyList.list.get(position).getTitle());
			
		}else if (PublicSurveyList.list.get(position).getType() == 2) {
			holder.questionType.setImageResource(R.drawable.pic_a_multiple_choice_question);
			holder.title.setText(PublicSurveyList.list.get(position).getTitle());
			
		}
		// A fresh option adapter is built on every bind for this position, and its entry in
		// adapterMap is replaced.
		adapter=new CommitSurveyOptionAdapter(context, position);
		adapterMap.put(position, adapter);
		holder.list_survey_item.setVisibility(View.VISIBLE);
		holder.rl_answer.setVisibility(View.GONE);
		holder.list_survey_item.setAdapter(adapter);
		 
	}
		holder.list_survey_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view,int position1, long id) {
				System.out.println("item点击监听");
				// For single choice (type 1), every option is cleared and then the tapped one is
				// checked. For example, tapping the third option of [1,0,0] gives [0,0,1]. For
				// multiple choice (type 2), only the tapped option toggles between 0 and 1.
				if (PublicSurveyList.list.get(position).getType()==1) {
					for(int i=0;i<PublicSurveyList.list.get(position).getList().size();i++){
						PublicSurveyList.list.get(position).getList().get(i).setChecked(0);
					}
					PublicSurveyList.list.get(position).getList().get(position1).setChecked(1);
				}else if(PublicSurveyList.list.get(position).getType()==2){
					if (PublicSurveyList.list.get(position).getList().get(position1).getChecked()==0) {
						PublicSurveyList.list.get(position).getList().get(position1).setChecked(1);
					} else {
						PublicSurveyList.list.get(position).getList().get(position1).setChecked(0);
					}
					
				}
				// An entry exists only for rows that went through the option-list branch.
				adapterMap.get(position).notifyDataSetChanged();
				
					
			}
		});
		   holder.edit_answer.setOnTouchListener(new View.OnTouchListener() {
			
			
			public boolean onTouch(View v, MotionEvent event) {
		          // Only ACTION_UP records the row. Returning false lets the EditText still handle
		          // the touch and take focus as usual.
		          if(event.getAction() == MotionEvent.ACTION_UP){
		        	  index=position;
		         }
				return false;
			}
		});
		// Focus is cleared on every bind and given back only to the row matching index, with the
		// cursor after the last character. This keeps a recycled view from holding focus for a
		// different question.
		holder.edit_answer.clearFocus();
		if (index != -1) {
			if (index==position) {
					holder.edit_answer.requestFocus();
					holder.edit_answer.setSelection(holder.edit_answer.getText().length());
				
			}
			
			
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		EditText edit_answer;
		TextView txt_bt;
		TextView txt_describe;
		TextView title;
		TextView question_id;
		View line;
		View lines;
		ImageView questionType;
		NoScrollListview list_survey_item;
		RelativeLayout ly_bk;
		RelativeLayout rl_answer;
		/**
		 * The position this holder is currently bound to.
		 */
		int num;
	}

}
