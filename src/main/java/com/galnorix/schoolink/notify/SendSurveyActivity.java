/*
 * Screen for composing a class survey question and posting it to the server. The option texts live
 * in `data`, one TxtBean per row, and MyAdapter rows write their edits back into it. `Comment`
 * holds the question type, and recipients are read from the static lists in
 * NotifyClassContactData; del_clean empties those lists on back, on the back key and on a
 * successful send. A camera or gallery picture is re-encoded by saveFile into a local JPEG that
 * UpNotify attaches. The publish button validates the input, then dataUp shows a progress dialog
 * and calls UpNotify, whose async callbacks dismiss it.
 */
package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.helper.NoScrollListview;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnTouchListener lets the activity itself be registered on the title EditText in
 * onCreate, so touches there reach onTouch below.
 */
public class SendSurveyActivity extends BaseActivityTop implements OnTouchListener{
	RelativeLayout ly_add,ly_lx;
	ImageView image_pic,image_del;
	TextView txt_add_people,alert_mode,survey_mode,bt_fb;
	private Uri imageUri;
	/**
	 * Built once in onCreate from the current time, so every camera capture and every saveFile
	 * call in this screen writes the same file, and a later picture overwrites the earlier one.
	 */
	String Image_file_name;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; CROP_PHOTO
	 * is the code the gallery pick uses.
	 */
	protected static final int CROP_PHOTO = 0;
	protected static final int TAKE_PHOTO = 1;
	protected static final int SHOW_PIC = 2;
	protected static final int TAKE_USER_CONTECT = 3;
	protected static final int TAKE_SELECT_MODEL = 4;
	Button back;
	/**
	 * Starting value only; UpNotify reassigns it from the reminder label, and a label that matches
	 * nothing keeps whatever value it already has.
	 */
	int AlertType = 20;
	/**
	 * Question type sent as "Type": 1 and 2 use the option list, while 3 hides it, skips option
	 * validation and sends an empty Items string.
	 */
	int Comment;
	String Token;
	NoScrollListview lv;
	/**
	 * Option texts shown by MyAdapter, indexed by row position; it starts with two empty entries
	 * and the delete handler never lets it drop below two.
	 */
	ArrayList<TxtBean> data;
	ImageView image_photo;
	TextView title;
	int ClassID;
	EditText ed_txt;
	ProgressDialog pd;
	MyAdapter adapter;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	InputMethodManager imm;
	RelativeLayout select_model;
	LinearLayout ly_adds;
	
	RelativeLayout ly_app_item,ly_tel_item,ly_sms_item,ly_dx_item,ly_dxs_item,ly_wd_item;
	ImageView select_app,select_tel,select_sms,select_dx,select_dxs,select_wd;
	LinearLayout select_item,select_type_item;
	SpannableStringBuilder style;
	SharedPreferences spuser,sphelp;
	TextView txt_selectModel;
	ImageView image_model;
	TextView txt_canNot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_main);	
		// Starts as type 1, which matches the option list being shown and validated.
		Comment=1;
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);   
		ClassID=getIntent().getIntExtra("ClassID", -1);
		spuser=getSharedPreferences("user", MODE_PRIVATE);
		sphelp=getSharedPreferences("help", MODE_PRIVATE);
		// May be null if nothing is stored under "Token"; it is sent to the server as is.
		Token=spuser.getString("Token", null);
		data=new ArrayList<TxtBean>();
		ed_txt=(EditText)findViewById(R.id.ed_txt);
		lv=(NoScrollListview)findViewById(R.id.lv);
		ly_add=(RelativeLayout)findViewById(R.id.ly_add);
		ly_lx=(RelativeLayout)findViewById(R.id.ly_lx);
		ly_adds=(LinearLayout)findViewById(R.id.ly_adds);
		image_pic=(ImageView)findViewById(R.id.image_pic);
		image_del=(ImageView)findViewById(R.id.image_del);
		image_photo=(ImageView)findViewById(R.id.image_photo);
		txt_add_people=(TextView)findViewById(R.id.txt_add_people);
		alert_mode=(TextView)findViewById(R.id.alert_mode);
		survey_mode=(TextView)findViewById(R.id.survey_mode);
		back=(Button)findViewById(R.id.back);
		bt_fb=(TextView)findViewById(R.id.bt_fb);
		title=(TextView)findViewById(R.id.title);
		select_model=(RelativeLayout)findViewById(R.id.select_model);
		adapter=new MyAdapter(this);
		ed_txt.setOnTouchListener(this);
		select_app=(ImageView)findViewById(R.id.select_app);
		select_tel=(ImageView)findViewById(R.id.select_tel);
		select_sms=(ImageView)findViewById(R.id.select_sms);
		ly_app_item=(RelativeLayout)findViewById(R.id.ly_app_item);
		ly_tel_item=(RelativeLayout)findViewById(R.id.ly_tel_item);
		ly_sms_item=(RelativeLayout)findViewById(R.id.ly_sms_item);
		select_item=(LinearLayout)findViewById(R.id.select_item);
		select_dx=(ImageView)findViewById(R.id.select_dx);
		select_dxs=(ImageView)findViewById(R.id.select_dxs);
		select_wd=(ImageView)findViewById(R.id.select_wd);
		ly_dx_item=(RelativeLayout)findViewById(R.id.ly_dx_item);
		ly_dxs_item=(RelativeLayout)findViewById(R.id.ly_dxs_item);
		ly_wd_item=(RelativeLayout)findViewById(R.id.ly_wd_item);
		select_type_item=(LinearLayout)findViewById(R.id.select_type_item);
		txt_selectModel=(TextView)findViewById(R.id.txt_selectModel);
		image_model=(ImageView)findViewById(R.id.image_model);
		txt_canNot=(TextView)findViewById(R.id.txt_canNot);
		
		title.setText(getIntent().getStringExtra("ClassName"));
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)
				.showImageForEmptyUri(R.drawable.header_bg_default)
				.showImageOnFail(R.drawable.header_bg_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
		
		Date date = new Date(System.currentTimeMillis()); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		// Produces a name of the form IMG_ followed by yyyyMMddHHmmss; saveFile and the camera
		// branch append ".jpg".
		Image_file_name=dateFormat.format(date);
		// Seeds the two blank option rows that the minimum of two enforced in MyAdapter relies on.
		for (int i = 0; i < 2; i++) {
			TxtBean tv=new TxtBean ();
			tv.setTxt("");
			data.add(tv);
		}
		lv.setAdapter(adapter);
		ly_add.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				TxtBean tv=new TxtBean ();
				tv.setTxt("");
				data.add(tv);
				for (int i = 0; i < data.size(); i++) {
					System.out.println("选项"+data.get(i).getTxt());
				}
				// Setting the adapter again rebuilds the list, so the new blank row appears with
				// its "选项N" hint.
				lv.setAdapter(adapter);
			}
		});	
		
		ly_lx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
				// Toggles the question-type picker; each type row below closes it again after its
				// choice.
				if (select_type_item.getVisibility()==View.GONE) {
					select_type_item.setVisibility(View.VISIBLE);
				}else {
					select_type_item.setVisibility(View.GONE);
				}
			}
		});
		ly_dx_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				survey_mode.setText("单选题");
				// Exactly one of the three check marks stays visible, matching the value written
				// to Comment.
				select_dx.setVisibility(View.VISIBLE);select_dxs.setVisibility(View.INVISIBLE);select_wd.setVisibility(View.INVISIBLE);
				select_type_item.setVisibility(View.GONE);Comment=1;
				ly_adds.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});
		ly_dxs_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				survey_mode.setText("多选题");
				select_dx.setVisibility(View.INVISIBLE);select_dxs.setVisibility(View.VISIBLE);select_wd.setVisibility(View.INVISIBLE);
				select_type_item.setVisibility(View.GONE);Comment=2;
				ly_adds.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});
		ly_wd_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				survey_mode.setText("问答题");
				select_dx.setVisibility(View.INVISIBLE);select_dxs.setVisibility(View.INVISIBLE);select_wd.setVisibility(View.VISIBLE);
				select_type_item.setVisibility(View.GONE);Comment=3;
				// The question-and-answer type needs no options, so the option area and its add
				// row are hidden.
				ly_adds.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});	
		image_photo.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
				// The popup routes both of its buttons to `click` further down, which starts the
				// camera or the gallery.
				twopop = new MoreDIYTwoPOP(SendSurveyActivity.this, click, "更多操作", "相机", 0, "从相册选取", 0);
				twopop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		image_pic.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SendSurveyActivity.this, SurveyPhotoActivity.class);
				// Relies on imageUri having been set; saveFile sets it at the same moment it makes
				// image_pic visible.
				intent.putExtra("uri", imageUri.toString());
				startActivityForResult(intent, SHOW_PIC);
			}
		});
		image_del.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Only the views change and imageUri keeps its value, but UpNotify attaches the
				// picture only while image_del is visible, so this drops it from the upload.
				image_del.setVisibility(View.GONE);
				image_photo.setVisibility(View.VISIBLE);
				image_pic.setVisibility(View.GONE);
			}
		});
		
		txt_add_people.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SendSurveyActivity.this, NotifyAddClassUserList.class);
				intent.putExtra("ClassID",ClassID );
				// The result is handled under TAKE_USER_CONTECT by re-reading the checked flags in
				// NotifyClassContactData.
				startActivityForResult(intent, TAKE_USER_CONTECT);
			}
		});
		
		select_model.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
				if (select_item.getVisibility()==View.GONE) {
					select_item.setVisibility(View.VISIBLE);
				}else {
					select_item.setVisibility(View.GONE);
				}
			}
		});
		
		ly_app_item.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The label text is the only record of this choice; UpNotify maps it to AlertType
				// by string comparison.
				alert_mode.setText(R.string.warn_app);
				select_app.setVisibility(View.VISIBLE);select_tel.setVisibility(View.INVISIBLE);select_sms.setVisibility(View.INVISIBLE);
				select_item.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});
		ly_tel_item.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				alert_mode.setText(R.string.warn_tel);
				select_app.setVisibility(View.INVISIBLE);select_tel.setVisibility(View.VISIBLE);select_sms.setVisibility(View.INVISIBLE);
				select_item.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});
		ly_sms_item.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				alert_mode.setText(R.string.warn_sms);
				select_app.setVisibility(View.INVISIBLE);select_tel.setVisibility(View.INVISIBLE);select_sms.setVisibility(View.VISIBLE);
				select_item.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(ed_txt.getWindowToken(), 0);
			}
		});
		
		 
		bt_fb.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Types 1 and 2 require every option to be non-empty; type 3 requires a title. The
				// title is not checked for types 1 and 2.
				if (Comment!=3) {
					int txtnum=0;
					for (int i = 0; i < data.size(); i++) {
						// Option texts are stored trimmed by the row watcher, so an option of only
						// spaces counts as empty here.
						if (data.get(i).getTxt().length()==0) {
							txtnum=1;
						}
					}
					if (txtnum==1) {
						TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, "选项不能为空");
					}else {
						dataUp();
						
					}
					
				}else {
					if ( ed_txt.getText().toString().trim().length()==0) {
						TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, "问答题标题不能为空");
					}else {
						dataUp();
					}
				}
			
			
			}
		});
		
		
		 back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the shared recipient lists before leaving, so the next compose screen
				// starts with nobody checked.
				del_clean();
				finish();
			}
		});
		 
		 // Builds a comma-joined list of the names already checked, for example "AB,CDE,"; the
		 // trailing comma is cut below to give "AB,CDE", and an empty result shows the whole-class
		 // label.
		 String UserContent="";
		 
		 for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
			 if (NotifyClassContactData.UserData.get(i).getChecked()) {
				 UserContent=UserContent+NotifyClassContactData.UserData.get(i).getCardName() + ",";
			 }
		 }
			
		 for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
			 if (NotifyClassContactData.ContectData.get(i).getChecked()) {
				 UserContent=UserContent+NotifyClassContactData.ContectData.get(i).getCardName() + ",";
			 }
		 }
			
		 if (UserContent.equals("")) {
			 txt_add_people.setText("全体班级成员");
			 txt_add_people.setTextColor(getResources().getColor(R.color.PeaGreen));
		 }else {
			 txt_add_people.setTextColor(getResources().getColor(R.color.PeaGreen));
			 txt_add_people.setText(UserContent.substring(0, UserContent.length()-1));
		 }
	}
	
	/**
	 * `num` is rewritten on every bind, so a recycled row's watcher writes into the option it
	 * currently shows, not the one it was created for.
	 */
	static class ViewHolder{
		EditText ed_txt;
		ImageView image_del;
		int num;
	}
	
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private MyAdapter(Context context) {
		    mInflater  = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map) data.get(position);
			return map;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_survey_main_item, null);
				holder.ed_txt=(EditText)convertView.findViewById(R.id.ed_txt);
				holder.image_del=(ImageView)convertView.findViewById(R.id.image_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reassigned each time the row is bound; the watcher reads holder1.num at edit time
			// rather than the captured position.
			holder.num=position;
			holder.ed_txt.setHint("选项"+(position+1));
			holder.ed_txt.setText(data.get(position).getTxt().toString());
			// The position string in the tag is read back by the touch listener to record which
			// row was touched.
			holder.ed_txt.setTag(position+"");
			final ViewHolder holder1=holder;
			holder.ed_txt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
				@Override
				public void afterTextChanged(Editable s) {
					System.out.println(" position="+position);
					// Stores the trimmed text, so the publish check and the "Items" string both
					// see options without outer spaces.
					data.get(holder1.num).setTxt(holder1.ed_txt.getText().toString().trim());
				}
			});
			holder.image_del.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					// Keeps at least two options and shows a tip instead of deleting.
					if (data.size()<=2) {
						TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, "最少有两个选项");
					}else {
						// Removes by the position captured when this row was bound; resetting the
						// adapter rebinds every row, so hints and tags renumber.
						data.remove(position);
						lv.setAdapter(adapter);
					}
				}
			});
			holder.ed_txt.setOnTouchListener(new OnTouchListener() {		
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_UP) {  
						// Remembers the touched row so that, after the list is rebuilt, the check
						// below gives that row focus again.
						index = Integer.parseInt(view.getTag().toString());  
						System.out.println("index="+index );  
					}  
					return false;
				}
			});
			  // Restores focus to the last touched row and puts the cursor at the end of its text;
			  // `index` stays -1 until a row is touched.
			  if (index != -1 && index == position) {  
			        holder.ed_txt.requestFocus();  
			        holder.ed_txt.setSelection(holder.ed_txt.getText().length());  
			    }  
			 
			
			return convertView;
		}	
	}
	
	 /**
	  * Holds one option's text; its value is a Java String and starts null until setTxt is called,
	  * which onCreate and the add row always do.
	  */
	 public class TxtBean{
		 
		 String Txt;

		public String getTxt() {
			return Txt;
		}

		public void setTxt(String txt) {
			Txt = txt;
		}
	 }
	 
	 MoreDIYTwoPOP twopop;
		/**
		 * Handles the two popup buttons: the first starts the camera and the second opens the
		 * gallery picker.
		 */
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.pop_diy_ones:
					twopop.dismiss();
					// The camera writes its full-size picture into this file; it is deleted and
					// recreated empty first, and an IOException is only printed.
					File outputImage = new File(Environment.getExternalStorageDirectory(), "/Schoolink/image/" + Image_file_name+".jpg");
					try {
						if (outputImage.exists()) {
							outputImage.delete();
						}
						outputImage.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Kept in the field because the camera result carries no data; the TAKE_PHOTO
					// branch reads the picture back through this Uri.
					imageUri = Uri.fromFile(outputImage);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, TAKE_PHOTO);
					break;
				case R.id.pop_diy_twos:
					twopop.dismiss();
					// The picked picture's content Uri comes back in the result Intent's data.
					Intent intents = new Intent(Intent.ACTION_PICK, null);
					intents.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intents, CROP_PHOTO);
					break;
				}
			}
		};
		
		@Override
		protected void onActivityResult (int requestCode, int resultCode, Intent data){
			System.out.println();
			// Only RESULT_OK is handled, so a cancelled camera, gallery or viewer leaves every
			// view as it was.
			if (resultCode == RESULT_OK) {
				// Decodes the captured file and hands it to saveFile, which re-encodes it over the
				// same path and points imageUri at it.
				if (requestCode == TAKE_PHOTO &&imageUri != null ) {
					Bitmap bitmap = null;
					try {
						InputStream in = getContentResolver().openInputStream(imageUri);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						image_del.setVisibility(View.VISIBLE);
						image_photo.setVisibility(View.GONE);
						saveFile(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (requestCode == CROP_PHOTO && data != null) {
					// imageUri holds the gallery content Uri only until saveFile replaces it with
					// a local file Uri, which UpNotify can turn into a path.
					imageUri = data.getData();
					Bitmap bitmap = null;
					try {
						InputStream in = getContentResolver().openInputStream(imageUri);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						image_del.setVisibility(View.VISIBLE);
						image_photo.setVisibility(View.GONE);
						saveFile(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A result of 1 means the picture was removed there.
				if (requestCode == SHOW_PIC) {
					if (data.getIntExtra("result", 0)==1) {
						image_pic.setVisibility(View.GONE);
						image_del.setVisibility(View.GONE);
						image_photo.setVisibility(View.VISIBLE);
					}
				}
				if (requestCode == TAKE_SELECT_MODEL) {
					// Maps ids 0 to 3 onto the four reminder labels; any other id leaves the label
					// unchanged.
					int type=data.getIntExtra("id", 0);
					if (type==0) {
						alert_mode.setText(R.string.warn_one);
					}else if (type==1) {
						alert_mode.setText(R.string.warn_two);
					}else if (type==2) {
						alert_mode.setText(R.string.warn_three);
					}else if (type==3) {
						alert_mode.setText(R.string.warn_four);
					}
				}
				if (requestCode == TAKE_USER_CONTECT) {
					// Rebuilds the recipient summary: member names first, then contact names, each
					// followed by a comma, then colours the names with spans.
					String UserContent="";
					int usermax=0;
					for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
						if (NotifyClassContactData.UserData.get(i).getChecked()) {
							usermax++;
							UserContent=UserContent+NotifyClassContactData.UserData.get(i).getCardName() + ",";
						}
					}
					// Replaces the member names with the whole-class label when every member is
					// checked. This also happens when UserData is empty, because both counts are
					// 0.
					if (usermax==NotifyClassContactData.UserData.size()) {
						UserContent="全体班级成员"+",";
					}
					
					for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
						if (NotifyClassContactData.ContectData.get(i).getChecked()) {
							UserContent=UserContent+NotifyClassContactData.ContectData.get(i).getCardName() + ",";
						}
					}
					
					// Every branch below removes the trailing comma and builds `style`; an empty
					// UserContent skips all of them and gets the placeholder text.
					if (!UserContent.equals("")) {
						if ("全体班级成员,".equals(UserContent)) {
							UserContent="全体班级成员";
							style = new SpannableStringBuilder(UserContent);
							// Six characters are coloured because the whole-class label is six
							// characters long.
							style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), 0,6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
						}else {
							// Whole class plus extra contacts. Each checked contact name is
							// searched from the end of the previous match, so names are found in
							// list order. For example, "全体班级成员,AB,CDE" colours 0–6, then 7–9 for
							// AB and 10–13 for CDE.
							if (UserContent.indexOf("全体班级成员,")!=-1) {
								UserContent=UserContent.substring(0, UserContent.length()-1);
								style = new SpannableStringBuilder(UserContent);
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), 0,6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
								int end=0;
								int start=0;		
								for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
									if (NotifyClassContactData.ContectData.get(i).getChecked()) {
										start=UserContent.indexOf(NotifyClassContactData.ContectData.get(i).getCardName().toString(),end);
										end=start+NotifyClassContactData.ContectData.get(i).getCardName().toString().length();
										style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
									}							
								}							
								
							}else {
								// No members checked, so only the contact names are coloured,
								// searched in order from the start.
								if (usermax==0) {
									UserContent=UserContent.substring(0, UserContent.length()-1);
									style = new SpannableStringBuilder(UserContent);
									int end=0;
									int start=0;	
									for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
										if (NotifyClassContactData.ContectData.get(i).getChecked()) {
											start=UserContent.indexOf(NotifyClassContactData.ContectData.get(i).getCardName().toString(),end);
											end=start+NotifyClassContactData.ContectData.get(i).getCardName().toString().length();
											style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
										}							
									}
								}else {
									// Some members checked: member names are coloured first, and
									// the contact search continues from the last member's end
									// offset, because contacts follow members in the string.
									UserContent=UserContent.substring(0, UserContent.length()-1);
									style = new SpannableStringBuilder(UserContent);
									int end=0;
									int start=0;	
									
									for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
										if (NotifyClassContactData.UserData.get(i).getChecked()) {
											start=UserContent.indexOf(NotifyClassContactData.UserData.get(i).getCardName().toString(),end);
											end=start+NotifyClassContactData.UserData.get(i).getCardName().toString().length();
											style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
										}								
									}			
									
									for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
										if (NotifyClassContactData.ContectData.get(i).getChecked()) {
											start=UserContent.indexOf(NotifyClassContactData.ContectData.get(i).getCardName().toString(),end);
											end=start+NotifyClassContactData.ContectData.get(i).getCardName().toString().length();
											style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen)), start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
										}							
									}
									
								}
							}	
						}						
					}
					// Only reached empty when members exist, none are checked and no contacts are
					// checked; the grey placeholder replaces the whole-class label shown at
					// creation.
					if (UserContent.equals("")) {
						 txt_add_people.setText("未选择接收人");
						 txt_add_people.setTextColor(getResources().getColor(R.color.SmokyGray));
					 }else {
						 txt_add_people.setTextColor(getResources().getColor(R.color.Dark));
						 txt_add_people.setText(style);
					 }
				}
			}
		}
		
		/**
		 * Creates the missing directory levels, writes the bitmap as JPEG at quality 80 over the
		 * fixed file name, then shows it and repoints imageUri at the written file.
		 */
		public void saveFile(Bitmap bm) throws IOException {
			String path = Environment.getExternalStorageDirectory() + "/Schoolink/image/";  
			File dirFile = new File(path);  
			if(!dirFile.exists()){  
			    dirFile.mkdirs();  
			}  
			File myCaptureFile = new File(path + Image_file_name+".jpg");  
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			imageUri=Uri.fromFile(myCaptureFile); 
			// The file Uri is loaded asynchronously, and the header placeholder from `options`
			// shows while loading or on failure.
			imageLoader.displayImage(imageUri.toString(), image_pic, options); 
			image_pic.setVisibility(View.VISIBLE);
		}
		
		void UpNotify(){			
			// Joins the IDs of checked members with commas and trims the trailing comma below.
			String ReciveUserID="";
			for (int i = 0; i < NotifyClassContactData.UserData.size(); i++) {
				if (NotifyClassContactData.UserData.get(i).getChecked()) {
					ReciveUserID=ReciveUserID+NotifyClassContactData.UserData.get(i).getUserID() + ",";
				}
			}
			
			// An empty member list sends "all". A non-empty list with none checked sends an empty
			// string.
			if (NotifyClassContactData.UserData.size()>0) {
				if (ReciveUserID.length()>1) {
					ReciveUserID=ReciveUserID.substring(0, ReciveUserID.length()-1);
				}
			}else {
				ReciveUserID="all";
			}
			
			String ReciveMobile="";
			for (int i = 0; i < NotifyClassContactData.ContectData.size(); i++) {
				if (NotifyClassContactData.ContectData.get(i).getChecked()) {
					ReciveMobile=ReciveMobile+NotifyClassContactData.ContectData.get(i).getMobile() + ",";
				}
			}
			// Drops the trailing comma, so the checked mobiles "a" and "b" become "a,b".
			if (ReciveMobile.length()>1) {
				ReciveMobile=ReciveMobile.substring(0, ReciveMobile.length()-1);
			}
			
			// When txt_canNot is showing, the reminder picker is hidden and the type is forced to
			// 23. Otherwise the visible label is matched against the four known labels, and an
			// unmatched label keeps the current AlertType.
			if (txt_canNot.getVisibility()==View.GONE) {
				 if (alert_mode.getText().equals(getString(R.string.warn_sms))) {
						AlertType=20;
					}else if (alert_mode.getText().equals("一刻阅读")) {
						AlertType=21;
					}else if (alert_mode.getText().equals(getString(R.string.warn_tel))) {
						AlertType=22;
					}else if (alert_mode.getText().equals(getString(R.string.warn_app))) {
						AlertType=23;
					}
			}else {
				AlertType=23;
			}
			 
			    String url="Notify/ClassNotifyQuestionPostV4.ashx?";
				RequestParams params = new RequestParams();
				params.put("Token", Token);
				params.put("ClassID", ClassID);
				params.put("Name", ed_txt.getText().toString().trim());
				if (image_del.getVisibility()==View.VISIBLE) {
					File files = null;
					try {
						String f=imageUri.toString();
						System.out.println(f);
						if (f.indexOf("file://")!=-1) {
							f=f.substring(7);
						}	
						files=new File(f);
						if (files.exists()) {
							System.out.println("文件大小"+files.length());
						}
						params.put("QuestionFile", files);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					params.put("QuestionFile", ClassID);
				}
				
			
				params.put("AlertType", AlertType);					
				params.put("Type", Comment);				
				
				// Each option is followed by '|', so the options "A" and "B" give "A|B|"; type 3
				// sends "".
				String Items="";
				if (Comment!=3) {
					for (int i = 0; i < data.size(); i++) {
						Items=Items+data.get(i).getTxt()+"|";
					}
				}
				params.put("Items", Items);
				params.put("ReciveUserID", ReciveUserID);
				params.put("ReciveMobile", ReciveMobile);
				
				AsyncHttpClient client=new AsyncHttpClient();
				// The timeout comes from a string resource parsed as an integer.
				int webtime=Integer.valueOf(getString(R.string.long_time));
				client.setTimeout(webtime);
				System.out.println(ServiceHelper.URL(url));
				client.post(ServiceHelper.URL(url), params, new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {		
						pd.dismiss();
						TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, "发送失败-检查网络");
					}			
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content=new String(arg2);
						System.out.println(content);
						try {
							pd.dismiss();
							JSONObject json=new JSONObject(content);
							// A Result of 0 means success: recipients are cleared, RESULT_OK is
							// returned and the screen closes. Any other value shows the server's
							// Message and keeps the form open for another try.
							if (json.getInt("Result")==0) {
								System.out.println("成功");	
								del_clean();
								setResult(RESULT_OK);
								finish();
							}else {
								TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
							}
						} catch (JSONException e) {
							// A body that is not JSON, or lacks Result, is reported as a data
							// error after closing the dialog.
							pd.dismiss();
							TipsToast.showTips(SendSurveyActivity.this, R.drawable.icon_popup_sad, "发送失败-数据异常");
							e.printStackTrace();
						}			
					}
				});
			
		}
		
		/**
		 * Converts the current local time into seconds since midnight, for example 14:05:09 gives
		 * 14*3600+5*60+9 = 50709. Values from 21600 (06:00:00) up to 79199 (21:59:59) show the
		 * reminder picker; other times hide it, show txt_canNot and make select_model unclickable.
		 */
		void readRemind(){		
		    SimpleDateFormat simple=new SimpleDateFormat("HHmmss");
			String date=simple.format(new Date());
			long timeNum=Integer.valueOf(date.substring(0, 2))*3600+Integer.valueOf(date.substring(2, 4))*60+Integer.valueOf(date.substring(4, 6));
			System.out.println("timeNum = "+timeNum);
			if (timeNum<79200&&timeNum>=21600) {
				txt_selectModel.setVisibility(View.VISIBLE);
				image_model.setVisibility(View.VISIBLE);
				alert_mode.setVisibility(View.VISIBLE);
				txt_canNot.setVisibility(View.GONE);
				select_model.setClickable(true);
			}else {
				txt_selectModel.setVisibility(View.GONE);
				image_model.setVisibility(View.GONE);
				alert_mode.setVisibility(View.GONE);
				txt_canNot.setVisibility(View.VISIBLE);
				select_model.setClickable(false);
				
			}			
		}
		
		/**
		 * timeNum is only logged here. The dialog is stored in pd before UpNotify runs, because
		 * both network callbacks dismiss it.
		 */
		void dataUp(){	
			SimpleDateFormat simple=new SimpleDateFormat("HHmmss");
			String date=simple.format(new Date());
			long timeNum=Integer.valueOf(date.substring(0, 2))*3600+Integer.valueOf(date.substring(2, 4))*60+Integer.valueOf(date.substring(4, 6));
			System.out.println("timeNum = "+timeNum);
				pd=ProgressDialog.show(SendSurveyActivity.this, "提示", "正在发送 "+"请稍后...");
				UpNotify();
		}
		
		// Keeps the parent from stealing touches while the text box is being scrolled
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.ed_txt:
	             view.getParent().requestDisallowInterceptTouchEvent(true);
	             switch (event.getAction() & MotionEvent.ACTION_MASK) { 
	                         case MotionEvent.ACTION_UP: 
	                               // Lifting the finger hands touch interception back to the
	                               // parent, so the page can scroll again. The mask strips
	                               // pointer-index bits so multi-touch ups also match.
	                               view.getParent().requestDisallowInterceptTouchEvent(false); 
	                           break; 
	             } 
	             return super.onTouchEvent(event);
		default:
			break;
		}
			return super.onTouchEvent(event);		
		}
		
		@Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
			 boolean result = false;  
		        if (keyCode == android.view.KeyEvent.KEYCODE_BACK  
		                && event.getRepeatCount() == 0) {  
		        	del_clean();
		            result = super.onKeyDown(keyCode, event);  
		        }  
			return result;
		};
		
		/**
		 * Position of the option row last touched, or -1 before any touch; getView uses it to
		 * restore focus after the list is rebuilt.
		 */
		int index = -1;
		
		@Override
		protected void onResume() {
			super.onResume();
		    // Records 4 as the "helpType" in the "help" preferences each time this screen comes to
		    // the front.
		    sphelp.edit().putInt("helpType", 4).commit();
			// The page-start and resume calls pair with the page-end and pause calls in onPause,
			// so each visit is tracked as one page session.
			MobclickAgent.onPageStart("SendSurveyActivity");
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {			
			MobclickAgent.onPageEnd("SendSurveyActivity");
			MobclickAgent.onPause(this);
			super.onPause();
		}
		
		/**
		 * These lists are static and shared with the recipient picker, so clearing them also
		 * resets the selection seen by that screen.
		 */
		private void del_clean() {
			NotifyClassContactData.UserData.clear();
			NotifyClassContactData.ContectData.clear();
		}
}
