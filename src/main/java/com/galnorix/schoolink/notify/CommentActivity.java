/*
 * Shows the comments on one class notice article and lets the user post, reply to and delete them.
 * GetData fetches one page from the server and passes it through handler, which replaces the
 * shared data list on page 1 or appends to it on later pages; MyAdapter renders rows straight from
 * that list. Reply and send go through the PlPop input popup and PinLunGo, and deletion goes
 * through plDelete; each success reloads from page 1. CommentID, pos and commentContent carry the
 * reply target and the unsent draft between popups. backCommentNum tracks the net count change,
 * which is returned to the caller on exit.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.ClassNotifyCommentBean;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;
import com.galnorix.schoolink.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivityTop {

	/**
	 * Pull-to-refresh list; its refresh and load-more callbacks drive Pageid and GetData.
	 */
	XListView lv_comments;
	private Button back;
	private ProgressDialog pd;
	private SharedPreferences spuser;
	/**
	 * Read from the "user" preferences and may be null; it is concatenated into the list and
	 * delete URLs and sent as a form field when posting.
	 */
	String token;
	
	private RelativeLayout ly_null;
	private LinearLayout ly_pl;
	private TextView txt_pl;
	/**
	 * Null until the first page-1 response is handled; MyAdapter reads it directly, so the adapter
	 * is attached to the list only after this is set.
	 */
	private List<ClassNotifyCommentBean> data;
	private MyAdapter adapter;
	
	/**
	 * Both default to 0 when the launching intent lacks the extra.
	 */
	int ArticleID;
	int ClassID;
	private PlPop plPop;
	private EditText edit_pl;
	/**
	 * Reply target: 0 means a top-level comment, greater than 0 is the comment being replied to.
	 * The reply button sets it, a successful send clears it, and the bottom bar clears it when
	 * there is no reply draft.
	 */
	int CommentID;
	int pos;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One-based page to request next; reset to 1 by refresh, resume, send and delete, and
	 * incremented by load-more before the request.
	 */
	int Pageid = 1;
	int PageSize = 10;
	/**
	 * PageCount from the latest response, compared against Pageid to decide whether load-more
	 * stays enabled.
	 */
	int MaxPageId = 0; 
	/**
	 * Unsent text, mirrored by the popup's text watcher so it survives closing the popup and is
	 * restored when a new one opens.
	 */
	private String commentContent = "";
	private InputMethodManager imm;
	/**
	 * Net change in comment count: plus one per successful send, minus one per successful delete.
	 */
	int backCommentNum = 0;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comments_activity);
		lv_comments = (XListView)findViewById(R.id.lv_comments);
		back = (Button)findViewById(R.id.back);
		ly_null = (RelativeLayout)findViewById(R.id.ly_null);
		
		ly_pl = (LinearLayout)findViewById(R.id.ly_pl);
		txt_pl = (TextView)findViewById(R.id.txt_pl);
		
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		ClassID = getIntent().getIntExtra("ClassID", 0);
		// Created before data exists; handler attaches it to the list only once the first page has
		// arrived.
		adapter = new MyAdapter(CommentActivity.this);
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, empty URI and failure; RGB_565 stores two bytes per
		// pixel instead of four, and resetting before load stops a recycled row from briefly
		// showing the previous avatar.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.notify_image_none) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.notify_image_none) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.notify_image_none) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();
		
		// The bottom bar reopens the input popup. A non-empty draft of a reply means an earlier
		// popup was closed without sending, so it reopens as a reply to the row at pos and keeps
		// CommentID; otherwise CommentID is reset to 0 and a top-level comment starts, with any
		// top-level draft restored.
		ly_pl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				if(commentContent.length()>0&&CommentID>0){
					plPop = new PlPop(CommentActivity.this,1,"//@"+data.get(pos).getUserNick());
					plPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					popupInputMethodWindow();
				}else{
					CommentID = 0;
					
					plPop = new PlPop(CommentActivity.this,0,"");
					plPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					popupInputMethodWindow();
				}
				
			
			}
		});
		
		// 下拉刷新与加载更多
		lv_comments.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stamps the header with the refresh time as month-day and hours:minutes:seconds.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss"); // 设置时间格式
				String str = sdf.format(new Date());
				lv_comments.setRefreshTime(str);
				// Page 1 makes handler replace data instead of appending.
				Pageid = 1;
				GetData();
			}

			@Override
			public void onLoadMore() {
				// handler appends this page's rows because Pageid is no longer 1.
				Pageid++;
				GetData();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result for the caller: Num is the net change in comment count made here (adds
				// minus deletes), and position is passed back exactly as received (-1 if the
				// caller gave none).
				Intent in = new Intent();
				in.putExtra("Num", backCommentNum);
				in.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK,in);
				finish();
			}
		});
		
	}
	
	/**
	 * Same result as the back button, sent on the first press of the hardware back key; repeats
	 * from holding the key are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == event.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent in = new Intent();
			in.putExtra("Num", backCommentNum);
			in.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK,in);
			finish();
			
		}

		return false;
	}
	
	/**
	 * Requests page Pageid of the article's comments with the token, ArticleID, ClassID and page
	 * size in the query string, then posts the parsed rows to handler: what 1 on success, what 2
	 * with an empty list on failure.
	 */
	private void GetData(){
		final List<ClassNotifyCommentBean> list = new ArrayList<ClassNotifyCommentBean>();
		String url = "Notify/ClassNotifyCommentListV4.ashx?token="+ token + "&ArticleID="+ArticleID +"&pageID="+Pageid+"&pageSize="+PageSize+"&ClassID="+ClassID;
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout comes from a string resource and is parsed as an int; Integer.valueOf throws if
		// that resource is not numeric.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
				// Posting even on failure makes handler stop the refresh and load-more spinners;
				// handler adds no rows for what 2.
				Message message = Message.obtain();
				message.what = 2;
				message.obj = list;
				handler.sendMessageDelayed(message, 0);
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				System.out.println(content);
				Log.d("FILENAME", "--noticeinfo---" + content);
				try {
					JSONObject js = new JSONObject(content);
					// Example with PageCount 3: pages 1 and 2 keep load-more enabled, and page 3
					// disables it. With PageCount 0, page 1 already disables it.
					MaxPageId = js.getInt("PageCount");
					if(Pageid>=MaxPageId){
						lv_comments.setPullLoadEnable(false);
						lv_comments.stopLoadMore();
					}else{
						lv_comments.setPullLoadEnable(true);
					}
					JSONArray json = js.getJSONArray("List");
					// Every field uses getInt or getString, which throw if a key is missing. The
					// catch below then only dismisses the dialog, so no message is posted and data
					// keeps its previous rows.
					for (int i = 0; i < json.length(); i++) {
						ClassNotifyCommentBean CCB = new ClassNotifyCommentBean();
						
						CCB.setCommentID(json.getJSONObject(i).getInt("CommentID"));
						CCB.setUserNick(json.getJSONObject(i).getString("UserNick"));
						CCB.setTUserHeaderUrl(json.getJSONObject(i).getString("TUserHeaderUrl"));
						CCB.setIsMe(json.getJSONObject(i).getInt("IsMe"));
						CCB.setAtUserID(json.getJSONObject(i).getInt("AtUserID"));
						CCB.setAtUserNick(json.getJSONObject(i).getString("AtUserNick"));
						CCB.setAtContent(json.getJSONObject(i).getString("AtContent"));
						CCB.setIsAtMe(json.getJSONObject(i).getInt("IsAtMe"));
						CCB.setCanReply(json.getJSONObject(i).getInt("CanReply"));
						CCB.setCanDelete(json.getJSONObject(i).getInt("CanDelete"));
						CCB.setCreateTime(json.getJSONObject(i).getString("CreateTime"));
						CCB.setContent(json.getJSONObject(i).getString("Content"));

						list.add(CCB);
					}
					
					// Decided from this page alone; the empty-state layout is shown over the list,
					// which stays visible.
					if (json.length() > 0) {
						lv_comments.setVisibility(View.VISIBLE);
						ly_null.setVisibility(View.GONE);
					} else {
						lv_comments.setVisibility(View.VISIBLE);
						ly_null.setVisibility(View.VISIBLE);
					}
					
					// The list is handed to handler, which decides between replacing and
					// appending.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = list;
					handler.sendMessageDelayed(message, 0);
					if (pd != null) {
						pd.dismiss();
					}

				} catch (Exception e) {
					
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Receives GetData results and also runs the delayed keyboard task from
	 * popupInputMethodWindow.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Stops both indicators for every message, whether it succeeded or failed.
			lv_comments.stopRefresh();
			lv_comments.stopLoadMore();
			if (msg.what == 1) {
				// Page 1 swaps in the new list and re-sets the adapter, which scrolls the list
				// back to the top. Later pages append: with PageSize 10, loading page 2 leaves 20
				// rows. Appending needs data to have been set by an earlier page-1 load.
				if(Pageid==1){
					data = (ArrayList<ClassNotifyCommentBean>) msg.obj;
					lv_comments.clearFocus();
					lv_comments.setAdapter(adapter);
				}else{
					data.addAll((ArrayList<ClassNotifyCommentBean>)msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	/**
	 * Binds rows from the activity's data field; getCount assumes data is non-null, which holds
	 * because the adapter is attached only after data is assigned.
	 */
	public class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater = null;
		private MyAdapter(Context context)
		{

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			Map<String, Object> map = (Map) data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position)
		{
			// Row position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			final ViewHolder holder;
			// A new row inflates the layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses the cached views.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_comments_activity_item, null);

				holder.image_head=(CircularImage)convertView.findViewById(R.id.image_head);
				holder.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
				holder.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
				holder.txt_up_comment=(TextView)convertView.findViewById(R.id.txt_up_comment);
				holder.txt_comment=(TextView)convertView.findViewById(R.id.txt_comment);
				holder.ly_up_comment = (RelativeLayout)convertView.findViewById(R.id.ly_up_comment);
				holder.bt_reply=(Button)convertView.findViewById(R.id.bt_reply);
				holder.bt_del=(Button)convertView.findViewById(R.id.bt_del);
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A non-empty header URL loads its small version. If that fails, the listener falls
			// back to a default avatar chosen by nickname length.
			if(data.get(position).getTUserHeaderUrl().length()>0){
				  ImageLoader.getInstance().displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTUserHeaderUrl()), holder.image_head,options,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// 头像加载失败时改用按昵称长度选取的默认头像
							if(position<data.size()){
								ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getUserNick().length()), holder.image_head,options);
							}
							
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							
							
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
							
						}
					});
			}else{
				// Empty header URL: use the default avatar directly.
				ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getUserNick().length()), holder.image_head,options);
			}
			
			// A span object is attached to one range per Spannable, and setting it again moves it,
			// so two green and two black spans are made for the two ends of a name line.
			ForegroundColorSpan greenSpan=new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen));
			ForegroundColorSpan greensSpan=new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen));
			ForegroundColorSpan blackSpan=new ForegroundColorSpan(Color.BLACK);
			ForegroundColorSpan blacksSpan=new ForegroundColorSpan(Color.BLACK);
			String name;
			
			// AtUserID above 0 marks a reply: the quoted text is shown and the header reads "A 回复
			// B", with "我" standing for the current user.
			if(data.get(position).getAtUserID()>0){
				holder.ly_up_comment.setVisibility(View.VISIBLE);
				holder.txt_up_comment.setText(data.get(position).getAtContent());
				
				if(data.get(position).getIsAtMe()==1){
					
					if(data.get(position).getIsMe()==1){
						System.out.println("我回复我");
						name = "我 回复 我";
						holder.txt_name.setText(name);
						// "我 回复 我" has length 5; the span on 0..1 colours the first "我" and the
						// span on 4..5 colours the last.
						SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());  
						builder.setSpan(greensSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						builder.setSpan(greenSpan, name.length()-1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_name.setText(builder);
					}else{
						System.out.println("别人回复我");
						name = data.get(position).getUserNick()+" 回复 我";
						holder.txt_name.setText(name);
						SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());  
						// For nick "abc", "abc 回复 我" gets black on 0..3 and green on its last
						// character.
						builder.setSpan(blackSpan, 0, data.get(position).getUserNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						builder.setSpan(greenSpan, name.length()-1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						holder.txt_name.setText(builder);
					}
					
				}else{
					
					if(data.get(position).getIsMe()==1){
						name = "我 回复 "+data.get(position).getAtUserNick();
						holder.txt_name.setText(name);
						SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());
						builder.setSpan(greenSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						// "我 回复 abc" has length 8, so the black span runs from 8-3=5 to 8,
						// covering "abc".
						builder.setSpan(blackSpan, name.length()-data.get(position).getAtUserNick().length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						holder.txt_name.setText(builder);
					}else{
						name = data.get(position).getUserNick()+" 回复 "+data.get(position).getAtUserNick();
						holder.txt_name.setText(name);
						SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());  
						builder.setSpan(blackSpan, 0, data.get(position).getUserNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						builder.setSpan(blacksSpan, name.length()-data.get(position).getAtUserNick().length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						holder.txt_name.setText(builder);
					}
					
				}
				holder.txt_up_comment.setText(data.get(position).getAtContent());
				
			}else{
				// A top-level comment hides the quoted block and shows only the author, green "我"
				// or the black nickname.
				holder.ly_up_comment.setVisibility(View.GONE);
				
				if(data.get(position).getIsMe()==1){
					name = "我";
					holder.txt_name.setText(name);
					SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());  
					builder.setSpan(greenSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					holder.txt_name.setText(builder);
				}else{
					name = data.get(position).getUserNick();
					holder.txt_name.setText(name);
					SpannableStringBuilder builder=new SpannableStringBuilder(holder.txt_name.getText().toString());  
					builder.setSpan(blackSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					holder.txt_name.setText(builder);
				}
				
			}
			
			holder.txt_time.setText(data.get(position).getCreateTime());
			holder.txt_comment.setText(data.get(position).getContent());
			// INVISIBLE rather than GONE keeps the buttons' space, so row layout does not shift
			// between rows.
			if(data.get(position).getCanReply()==1){
				holder.bt_reply.setVisibility(View.VISIBLE);
			}else{
				holder.bt_reply.setVisibility(View.INVISIBLE);
			}
			if(data.get(position).getCanDelete()==1){
				holder.bt_del.setVisibility(View.VISIBLE);
			}else{
				holder.bt_del.setVisibility(View.INVISIBLE);
			}
			
			// Listeners are rebound on every bind, so a recycled row always acts on its current
			// position.
			holder.bt_reply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the target in the shared fields so that PlPop, PinLunGo and the
					// bottom bar all see the same reply.
					pos = position;
					CommentID = data.get(position).getCommentID();
					plPop = new PlPop(CommentActivity.this,1,"//@"+data.get(position).getUserNick());
					plPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					popupInputMethodWindow();
				}
			});

			holder.bt_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Deletes by the row's server comment id.
					plDelete(data.get(position).getCommentID(),position);
				}
			});
			return convertView;
		}
	}
	
	private String handImageUrl(int num){
		String url = "drawable://";
		int numS = 0;
		if(num<=6){
			numS = num;
		}else{
			numS = num%6;
		}
		switch (numS) {
		case 0:
			url= url+R.drawable.head_portrait_parent_blue_48;
			break;
		case 1:
			url= url+R.drawable.head_portrait_parent_blue_48;;
			break;
		case 2:
			url= url+R.drawable.head_portrait_parent_green_48;;
			break;
		case 3:
			url= url+R.drawable.head_portrait_parent_orange_48;
			break;
		case 4:
			url= url+R.drawable.head_portrait_parent_red_48;
			break;
		case 5:
			url= url+R.drawable.head_portrait_parent_violet_48;
			break;
		case 6:
			url= url+R.drawable.head_portrait_parent_yellow_48;
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Posts the delete with its parameters in the query string. Result 0 decrements backCommentNum
	 * and reloads page 1; any other Result shows the server's Message, and a network failure only
	 * shows a toast.
	 */
	private void plDelete(int CommentIDs,final int pos) {
		String url = "Notify/ClassNotifyCommentDeleteV4.ashx?token="
				+ token + "&commentID="+CommentIDs +"&ClassID="+ClassID;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, getString(R.string.web_error));
						
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						
						String content = new String(arg2);
						try {
							JSONObject json = new JSONObject(content);
							int Result = json.getInt("Result");
							if(Result==0){
								TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, "删除评论成功");
								backCommentNum--;
								Pageid = 1;
								GetData();
								
							}else{
								TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, "数据异常");
							
						}

					}
				});
	}
	
	/**
	 * Bottom input sheet. A new instance is built on each open, and the constructor reassigns the
	 * activity's edit_pl, so later code always works on the newest popup's field.
	 */
	class PlPop extends PopupWindow {

		private View mMenuView;
		LinearLayout l_down;
		TextView go;
		TextView back;

		public PlPop(final Activity context, final int type, String hint) {
			
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.pop_comments, null);
			go = (TextView) mMenuView.findViewById(R.id.go);
			back = (TextView) mMenuView.findViewById(R.id.back);
			
			edit_pl = (EditText) mMenuView.findViewById(R.id.edit_pl);
			l_down = (LinearLayout)findViewById(R.id.l_down);
			
			
			edit_pl.setFocusable(true);
			edit_pl.setFocusableInTouchMode(true);
			edit_pl.requestFocus();
			edit_pl.findFocus();
			// Copies the text into commentContent on every change so the draft outlives the popup.
			// At 500 or more characters it only warns and does not cut the text here.
			edit_pl.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					commentContent = edit_pl.getText().toString();
					if(edit_pl.getText().toString().length()>=500){
						TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_sad, "最多输入500个字");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
			
			// A reply shows the "//@nick" hint and a top-level comment shows the default prompt;
			// in both cases a saved draft is restored with the cursor at its end.
			if(CommentID>0){
				edit_pl.setHint(hint);
				if(commentContent.length()>0){
					edit_pl.setText(commentContent);
					edit_pl.setSelection(commentContent.length());
				}
			}else{
				edit_pl.setHint("输入评论内容");
				if(commentContent.length()>0){
					edit_pl.setText(commentContent);
					edit_pl.setSelection(commentContent.length());
				}
			}
			

			go.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Whitespace-only input is rejected, but the text is sent untrimmed.
					if(edit_pl.getText().toString().trim().length()>0){
						// Kept in pd so PinLunGo's callbacks can dismiss it.
						pd = ProgressDialog.show(CommentActivity.this, "提示", "正在发送 请稍后...");
						PinLunGo(edit_pl.getText().toString());
					}else{
						TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_sad, "评论内容不能为空");
					}
					
				}
			});

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel discards the draft before resetting the bottom bar label, so the
					// label shows the placeholder.
					commentContent = "";
					dismiss();
					setCommemtContent();
				}
			});

			// 设置弹出窗体的View
			setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottoms);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);

			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Touches above the top of l_down fall on the dimmed area and close the popup
					// while keeping the draft, which the bottom bar then shows. Returning true
					// consumes every touch on the view.
					int height = mMenuView.findViewById(R.id.l_down).getTop();

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							// 如果点击位置在窗口上方则dismiss
							setCommemtContent();
							dismiss();
						} else {
							// 如果点击位置在窗口内则消费，不传递给后面的窗口
						}
					}
					return true;
				}
			});
		}

	}
	
	/**
	 * Sends the text as a new comment (CommentID 0) or as a reply to CommentID. On success
	 * CommentID and the draft are cleared so the next popup starts a top-level comment, and the
	 * list reloads from page 1.
	 */
	public void PinLunGo(String str)
	{
		String url = "Notify/ClassNotifyCommentReplyV4.ashx?";
		Log.d("id", CommentID+"");
		// Sent as form fields in the POST body; CommentID 0 posts a top-level comment.
		RequestParams params = new RequestParams();
		params.add("Token", token);
		params.add("ArticleID", ArticleID+"");
		params.add("CommentID", CommentID+"");
		params.add("ClassID", ClassID+"");
		params.add("Content", str);
	
		Log.d("FILENAME", ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url), params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				// On failure the draft and CommentID are kept, so the bottom bar can reopen the
				// same reply.
				TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy,
						getString(R.string.web_error));
				plPop.dismiss();
				pd.dismiss();
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				 
				
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					
					if (Result == 0) {							
						CommentID = 0;
						TipsToast.showTips(CommentActivity.this,
								R.drawable.icon_popup_happy, "评论成功");
						backCommentNum++;
						commentContent = "";
						plPop.dismiss();
						pd.dismiss();
						setCommemtContent();
						Pageid = 1;
						GetData();
					} else {
						// A non-zero Result shows the server's Message and keeps the draft and
						// reply target.
						TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
						plPop.dismiss();
						pd.dismiss();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					TipsToast.showTips(CommentActivity.this, R.drawable.icon_popup_happy, "数据异常");
					plPop.dismiss();
					pd.dismiss();
				}

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		// Each resume shows the loading dialog and reloads from page 1, so returning to this
		// screen always refreshes the list.
		pd = ProgressDialog.show(CommentActivity.this, "提示","正在加载 请稍后...");
		Pageid = 1;
		GetData();
	}
	
	/**
	 * Row child views cached on the row through setTag to avoid repeated findViewById.
	 */
	public static class ViewHolder {
		
		CircularImage image_head;
		TextView txt_name;
		TextView txt_time;
		TextView txt_up_comment;
		RelativeLayout ly_up_comment;
		TextView txt_comment;
		Button bt_reply;
		Button bt_del;
	}
	
	/**
	 * Mirrors the draft onto the bottom bar, or shows the "写评论" placeholder when there is none.
	 */
	void setCommemtContent(){

		if(commentContent.length()>0){
			txt_pl.setText(commentContent);
		}else{
			txt_pl.setText("写评论");
		}
		
	}
	
	/**
	 * Posting with a zero delay runs the task after the current click finishes, once the popup is
	 * showing. toggleSoftInput flips the keyboard's state rather than forcing it open.
	 */
	private void popupInputMethodWindow() {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses edit_pl, which points at the newest popup's field.
				imm = (InputMethodManager) edit_pl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
}
