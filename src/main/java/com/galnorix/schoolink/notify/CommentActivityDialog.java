/*
 * Shows a paged list of comments for one article, identified by the ArticleID intent extra, and
 * lets the user post, reply to and delete comments over HTTP. Each network call runs through
 * AsyncHttpClient. A list load hands its result to the handler, which either replaces the shown
 * rows (page 1) or appends them (later pages). Pageid is state shared by the pull-to-refresh and
 * load-more callbacks, onResume, the delete and send success paths, and the handler. A reply first
 * stores the target's id in CommentID, then opens PlPop, whose send button calls PinLunGo.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.galnorix.schoolink.base.BaseActivity;
import com.galnorix.schoolink.bean.ClassNotifyCommentBean;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivityDialog extends BaseActivity {

	private Button back;
	
	XListView lv_comments;
	private RelativeLayout ly_null;
	/**
	 * Article whose comments are listed; 0 when the starting intent carried no ArticleID extra.
	 */
	int ArticleID;
	/**
	 * Input field of the current PlPop. It is assigned inside the PlPop constructor, so it is read
	 * only after a popup has been built.
	 */
	private EditText edit_pl;
	private PlPop plPop;
	
	private LinearLayout ly_pl;
	private SharedPreferences spuser;
	
	String token;
	/**
	 * Page currently being requested, starting at 1. Page 1 means the list is replaced; higher
	 * pages are appended.
	 */
	int Pageid = 1;
	int PageSize = 10;
	/**
	 * Page count reported by the last successful list response; it decides whether load-more stays
	 * enabled.
	 */
	int MaxPageId = 0;
	/**
	 * Dialog shown by onResume or by the popup's send button; the handler and PinLunGo dismiss
	 * whichever one is current.
	 */
	private ProgressDialog pd;
	
	/**
	 * Rows behind MyAdapter. It stays null until the first successful page-1 load, which is also
	 * when the adapter is attached.
	 */
	private List<ClassNotifyCommentBean> data;
	private MyAdapter adapter;
	
	private InputMethodManager imm;
	
	/**
	 * Comment being replied to, sent as CommentID by PinLunGo. It is 0 unless a row's reply button
	 * set it, and it is reset to 0 only after a successful send.
	 */
	int CommentID;
	
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comments_activity);
		
		lv_comments = (XListView) findViewById(R.id.lv_comments);
		back = (Button) findViewById(R.id.back);
		ly_null = (RelativeLayout) findViewById(R.id.ly_null);
		ly_pl = (LinearLayout) findViewById(R.id.ly_pl);
		
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		
		token = spuser.getString("Token", null);
		
		// A missing extra yields 0, which is still sent to the server as is.
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		
		adapter = new MyAdapter(this);
		
		imageLoader = ImageLoader.getInstance();
		// One options object is shared by every avatar load, so pending, empty-URI and failed
		// loads all show the same placeholder.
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
		
		// Tapping the input bar opens a plain comment popup (type 0). It does not clear CommentID,
		// so a reply target stays set until a send succeeds.
		ly_pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				plPop = new PlPop(CommentActivityDialog.this,0,"");
				plPop.show(getFragmentManager(), "");
				popupInputMethodWindow();
			}
		});
		
		lv_comments.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The refresh label shows month, day and time of the pull, e.g. "03-14 09:05:27".
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				lv_comments.setRefreshTime(time);
				Pageid =1;
				GetData();
			}

			@Override
			public void onLoadMore() {
				// Pageid is advanced before the request, and the handler treats any page other
				// than 1 as an append, or takes it back when the request fails.
				Pageid++;
				GetData();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	/**
	 * 获取评论列表
	 */
	private void GetData() {
		// A fresh list per request, handed whole to the handler so concurrent loads never share
		// rows; a failure hands over the still-empty list.
		final List<ClassNotifyCommentBean> list = new ArrayList<ClassNotifyCommentBean>();
		// The query string carries the token, article, page number and fixed page size of 10.
		String url ="Notify/ClassNotifyCommentListV4.ashx?"+
				"token="+token+"&" +
				"ArticleID="+ArticleID+"&"+
				"pageID="+Pageid+"&"+
				"pageSize="+PageSize;
		AsyncHttpClient client = new AsyncHttpClient();
		// The short_time string resource must hold a plain integer, because Integer.valueOf throws
		// otherwise. AsyncHttpClient reads it as milliseconds.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(
						CommentActivityDialog.this,
						R.drawable.icon_popup_sad,
						getString(R.string.web_error));
				// what == 2 marks a failure for the handler, which then only stops the spinners
				// and rolls back a later page.
				Message message = Message.obtain();
				message.what = 2;
				message.obj = list;
				handler.sendMessageDelayed(message, 0);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				System.out.println(content);
				Log.d("FILENAME", "--noticeinfo---" + content);
				try {
					JSONObject js = new JSONObject(content);
					// A response without PageCount throws here and skips every later step of this
					// callback, including the handler message.
					MaxPageId = js.getInt("PageCount");
					// Example: with PageCount 3, requesting page 3 disables load-more and page 2
					// keeps it on. A PageCount of 0 also disables it on page 1.
					if (Pageid >=MaxPageId) {
						lv_comments.setPullLoadEnable(false);
						lv_comments.stopLoadMore();
					} else {
						lv_comments.setPullLoadEnable(true);
					}
					// Each entry must have all twelve fields; one missing key throws and the whole
					// page is dropped.
					JSONArray json = js.getJSONArray("List");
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
					// On an empty page the list stays visible and the empty-state layout is shown
					// alongside it.
					if (json.length()>0) {
						lv_comments.setVisibility(View.VISIBLE);
						ly_null.setVisibility(View.GONE);
					} else {
						lv_comments.setVisibility(View.VISIBLE);
						ly_null.setVisibility(View.VISIBLE);
					}
					// what == 1 tells the handler to apply the parsed rows.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = list;
					handler.sendMessageDelayed(message, 0);
				} catch (Exception e) {
				}
			}
		});
	}
	
	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		// Lengths up to 6 are used directly and longer ones wrap by modulo 6. For example, 8 gives
		// 2 (green), 12 gives 0 (blue), and 3 gives orange. Lengths 0 and 1 both pick blue.
		if (num <= 6) {
			numS = num;
		}else {
			numS = num%6;
		}
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_parent_blue_48;
			break;
		case 1:
			url += R.drawable.head_portrait_parent_blue_48;
			break;
		case 2:
			url += R.drawable.head_portrait_parent_green_48;
			break;
		case 3:
			url += R.drawable.head_portrait_parent_orange_48;
			break;
		case 4:
			url += R.drawable.head_portrait_parent_red_48;
			break;
		case 5:
			url += R.drawable.head_portrait_parent_violet_48;
			break;
		case 6:
			url += R.drawable.head_portrait_parent_yellow_48;
			break;

		default:
			break;
		}
		return url;
	}
	
	/**
	 * Created on the thread that builds the activity, so the list and adapter are only touched
	 * there, whatever thread the HTTP callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lv_comments.stopRefresh();
			lv_comments.stopLoadMore();
			// the loading dialog that onResume showed
			if (pd != null) {
				pd.dismiss();
			}
			// Only a successful load (what == 1) touches the data. A failed request sends what ==
			// 2, which just stops the refresh and load-more spinners above, keeps the rows
			// already shown and takes a failed later page back so it is asked for again.
			if (msg.what == 2 && Pageid > 1) {
				Pageid--;
			}
			if (msg.what == 1) {

				// Page 1 swaps in the new list and re-attaches the adapter, which also scrolls
				// back to the top; this is how refresh, delete and send show fresh data.
				if (Pageid ==1) {
					data =(ArrayList<ClassNotifyCommentBean>)msg.obj;
					lv_comments.clearFocus();
					lv_comments.setAdapter(adapter);
				} else {
					// Later pages extend the existing list in place and only notify the adapter,
					// keeping the scroll position.
					data.addAll((ArrayList<ClassNotifyCommentBean>)msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * 删除评论
	 */
	private void plDelete(final int CommentIDs,final int pos) {
		// Deletes one comment by id via POST, with the id in the query string. On success the list
		// is reloaded from page 1.
		String url ="Notify/ClassNotifyCommentDeleteV4.ashx?"+
				"token="+token+"&" +
				"commentID="+CommentIDs;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(
						CommentActivityDialog.this,
						R.drawable.icon_popup_happy,
						getString(R.string.web_error));
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// A Result of 0 means success; any other value comes with a server Message
					// that is shown to the user.
					if (Result == 0) {
						TipsToast.showTips(
								CommentActivityDialog.this,
								R.drawable.icon_popup_happy,
								"删除评论成功");
						// Reloading from page 1 drops any later pages already loaded, so positions
						// captured by older rows no longer apply.
						Pageid = 1;
						GetData();
					} else {
						TipsToast.showTips(
								CommentActivityDialog.this,
								R.drawable.icon_popup_happy,
								json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TipsToast.showTips(
							CommentActivityDialog.this,
							R.drawable.icon_popup_happy,
							"数据异常");
				}
			}
		});
	}
	
	/**
	 * Sends the popup text as a new comment, or as a reply when CommentID is non-zero. Every
	 * outcome closes both the popup and the progress dialog.
	 */
	public void PinLunGo(String content) {
		String url = "Notify/ClassNotifyCommentReplyV4.ashx?";
		Log.d("id", CommentID + "");
		RequestParams params = new RequestParams();
		// Unlike the list and delete calls, the token and fields go in the POST body rather than
		// the URL.
		params.add("Token", token);
		params.add("ArticleID", ArticleID + "");
		params.add("CommentID", CommentID + "");
		params.add("Content", content);
		Log.d("FILENAME", ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.post(ServiceHelper.URL(url), params, new AsyncHttpResponseHandler() {
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(CommentActivityDialog.this,
						R.drawable.icon_popup_happy,
						getString(R.string.web_error));
				plPop.dismiss();
				pd.dismiss();
			}

			public void onSuccess(int arg0, Header[] arg1, byte[] arg3) {
				String content = new String(arg3);
				try {
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					if (Result == 0) {
						// Clears the reply target only on success, so a failed reply keeps
						// pointing at the same comment.
						CommentID =0;
						TipsToast.showTips(CommentActivityDialog.this,
								R.drawable.icon_popup_happy,
								"评论成功");
						plPop.dismiss();
						pd.dismiss();
						// Reloads from page 1.
						Pageid = 1;
						GetData();
					} else {
						TipsToast.showTips(CommentActivityDialog.this,
								R.drawable.icon_popup_happy,
								json.getString("Message"));
						plPop.dismiss();
						pd.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TipsToast.showTips(CommentActivityDialog.this,
							R.drawable.icon_popup_happy,
							"数据异常");
					plPop.dismiss();
					pd.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FloatHelperWriteSp.FloatHelperWriteSp(CommentActivityDialog.this);
		// Every resume shows a loading dialog and reloads from page 1, so the list is fetched
		// again when returning from another screen.
		pd = ProgressDialog.show(this, "提示", "正在加载 请稍后...");
		Pageid = 1;
		GetData();
	}
	
	/**
	 * 弹出输入法窗口
	 */
	private void popupInputMethodWindow() {
			// Posting with no delay runs the keyboard toggle after the current click has finished
			// and the dialog show has been queued.
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					imm = (InputMethodManager)edit_pl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state rather than forcing it open, so it
					// relies on the keyboard being hidden when this runs.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
			}, 0);
	}

	/**
	 * Comment input popup. Type 0 shows a generic hint, type 1 shows the caller's hint, and any
	 * other type keeps the layout's hint. Sending goes through PinLunGo.
	 */
	public class PlPop extends DialogFragment {
		private View mMenuView;
		TextView go, back;
		LinearLayout l_down;

		@SuppressWarnings("deprecation")
		public PlPop(Activity context,int type,String hint) {
			super();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.pop_comments, null);
			go = (TextView) mMenuView.findViewById(R.id.go);
			back = (TextView) mMenuView.findViewById(R.id.back);
			
			// This writes the activity's edit_pl field, so the latest popup built owns it and the
			// keyboard helper reads it.
			edit_pl = (EditText) mMenuView.findViewById(R.id.edit_pl);
			
			//到入布局界面
			l_down = (LinearLayout) findViewById(R.id.l_down);
			
			edit_pl.setFocusable(true);
			edit_pl.setFocusableInTouchMode(true);
			edit_pl.requestFocus();
			edit_pl.findFocus();
			edit_pl.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Warns only when the length reaches exactly 500; the watcher itself does not
					// cut longer text.
					if (edit_pl.getText().toString().length() ==500) {
						TipsToast.showTips(CommentActivityDialog.this,R.drawable.icon_popup_sad, "最多输入500个字");
					}
				}
			});

			if (type ==0) {
				edit_pl.setHint("输入评论内容");
			} else if (type==1) {
				edit_pl.setHint(hint);
			}

			// 设置按钮监听
			go.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// An empty field shows a tip and sends nothing. Otherwise a new progress
					// dialog replaces pd before the request starts.
					if (edit_pl.getText().toString().length() > 0) {
						pd = ProgressDialog.show(CommentActivityDialog.this, "提示", "正在发送 请稍后...");
						PinLunGo(edit_pl.getText().toString());
					} else {
						TipsToast.showTips(CommentActivityDialog.this,R.drawable.icon_popup_sad, "评论内容不能为空");
					}
				}
			});
			back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// A touch released above the top of the l_down block, i.e. outside the input
					// panel, closes the popup.
					int height = mMenuView.findViewById(R.id.l_down).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Returning true consumes every touch on the root view, so it never passes
					// through to views behind it.
					return true;
				}
			});

		}
	}
	
	/**
	 * Binds data rows to list items: avatar, a coloured "who replies to whom" line, the quoted
	 * earlier comment, and per-row reply and delete buttons.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Safe only because the adapter is attached after data is first assigned.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map<String, Object>) data
					.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: child views are looked up once per inflated row and reused
			// when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(
						R.layout.layout_comments_activity_item, null);
				holder.image_head = (CircularImage) convertView.findViewById(R.id.image_head);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_up_comment = (TextView) convertView.findViewById(R.id.txt_up_comment);
				holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
				holder.ly_up_comment = (RelativeLayout) convertView.findViewById(R.id.ly_up_comment);
				holder.bt_reply = (Button) convertView.findViewById(R.id.bt_reply);
				holder.bt_del = (Button) convertView.findViewById(R.id.bt_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty header URL goes straight to the generated default avatar; otherwise the
			// remote image is tried first.
			if (data.get(position).getTUserHeaderUrl().length() >0) {
				final ViewHolder holder1 = holder;
				imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTUserHeaderUrl()), holder.image_head,
						options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The list may have been replaced or shortened by the time the load fails,
						// so the position is checked before reading the row.
						if (position < data.size()) {
							imageLoader.displayImage(handImageUrl(data.get(position).getUserNick().length()),
									holder1.image_head,options);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			} else {
				imageLoader.displayImage(handImageUrl(data.get(position).getUserNick().length()),
						holder.image_head,options);
			}
			
			// Separate span objects are needed because setting the same span twice on one
			// Spannable moves it instead of adding a second range.
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen));
			ForegroundColorSpan greensSpan = new ForegroundColorSpan(getResources().getColor(R.color.PeaGreen));
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
			ForegroundColorSpan blacksSpan = new ForegroundColorSpan(Color.BLACK);
			// A positive AtUserID marks a reply: the quoted block is shown and the name line names
			// both sides.
			if (data.get(position).getAtUserID() > 0) {
				holder.ly_up_comment.setVisibility(View.VISIBLE);
				
				holder.txt_up_comment.setText(data.get(position).getAtContent());
				
				String name;
				if (data.get(position).getIsAtMe() ==1) {//是否@自己
					if (data.get(position).getIsMe() ==1) {//是否自己评论
						System.out.println("我回复我");
						name = "我 回复 我";
						holder.txt_name.setText(name);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
						// In "我 回复 我" (length 5), ranges 0–1 and 4–5 colour both "我" green.
						builder.setSpan(greensSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(greenSpan, name.length()-1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_name.setText(builder);
					} else {
						System.out.println("别人回复我");
						name = data.get(position).getUserNick()+ " 回复 我";
						holder.txt_name.setText(name);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
						// Example: nick "Li" gives "Li 回复 我"; 0–2 is black and the last character
						// "我" is green.
						builder.setSpan(blackSpan, 0, data.get(position).getUserNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(greenSpan, name.length()-1, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_name.setText(builder);
					}
					
				} else {//@别人
					if (data.get(position).getIsMe() ==1) {
						name = "我 回复 "+ data.get(position).getAtUserNick();
						holder.txt_name.setText(name);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
						// For "我 回复 Wang", 0–1 colours "我" green, and the last AtUserNick.length()
						// characters colour "Wang" black.
						builder.setSpan(greenSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(blackSpan, name.length()-data.get(position).getAtUserNick().length(),
								name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_name.setText(builder);
					} else {
						name = data.get(position).getUserNick()+ " 回复 "+ data.get(position).getAtUserNick();
						holder.txt_name.setText(name);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
						builder.setSpan(blackSpan, 0, data.get(position).getUserNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(blacksSpan, name.length()-data.get(position).getAtUserNick().length(),
								name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_name.setText(builder);
					}
				}
				holder.txt_up_comment.setText(data.get(position).getAtContent());
			} else {
				// A plain comment hides the quoted block, and the name line is just "我" in green
				// or the poster's nick in black.
				holder.ly_up_comment.setVisibility(View.GONE);
				
				String name;
				if (data.get(position).getIsMe() ==1) {
					name = "我";
					holder.txt_name.setText(name);
					SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
					builder.setSpan(greenSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txt_name.setText(builder);
				} else {
					name = data.get(position).getUserNick();
					holder.txt_name.setText(name);
					SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_name.getText().toString());
					builder.setSpan(blackSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txt_name.setText(builder);
				}
			}
			
			holder.txt_time.setText(data.get(position).getCreateTime());
			holder.txt_comment.setText(data.get(position).getContent());
			
			// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or
			// not reply and delete are allowed.
			if (data.get(position).getCanReply() ==1) {
				holder.bt_reply.setVisibility(View.VISIBLE);
			} else {
				holder.bt_reply.setVisibility(View.INVISIBLE);
			}
			
			if (data.get(position).getCanDelete() ==1) {
				holder.bt_del.setVisibility(View.VISIBLE);
			} else {
				holder.bt_del.setVisibility(View.INVISIBLE);
			}

			// Listeners are rebound on every bind so a recycled view acts on the row it shows now,
			// not the one it was built for.
			holder.bt_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the reply target before the popup opens; PinLunGo reads it when the
					// text is sent.
					CommentID = data.get(position).getCommentID();
					plPop = new PlPop(CommentActivityDialog.this, 1,
							"//@"+data.get(position).getUserNick());
					plPop.show(getFragmentManager(),"");
					popupInputMethodWindow();
				}
			});
			
			holder.bt_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					plDelete(data.get(position).getCommentID(),position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the child views of one row, stored in the row's tag for reuse.
	 */
	public static class ViewHolder {
		
		CircularImage image_head;//头像
		TextView txt_name;//发布人
		TextView txt_time;//时间
		TextView txt_up_comment;//上条评论
		TextView txt_comment;//评论
		RelativeLayout ly_up_comment;
		Button bt_reply;//回复
		Button bt_del;//删除
	}

}
