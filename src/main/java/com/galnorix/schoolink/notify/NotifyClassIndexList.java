/*
 * Shows one class's notices as a paged pull-to-refresh list, and first fills it from a serialized
 * copy of page 1 before the server answers. GetData asks for one page and parses it into
 * NotifyIndexData rows. It posts them to handler, which replaces data on page 1 (and rewrites the
 * cache) or appends later pages. MyAdapter binds each row straight from that shared data list, and
 * its tap handlers open detail, survey, comment, forward or reader screens, several of them after
 * writing forwarding fields to the "class" preferences. One shared onclick listener serves every
 * popup and acts on pois, the index of the row last chosen. Audio elements are downloaded on
 * worker threads into external storage, each named by the hash of its URL.
 */
package com.galnorix.schoolink.notify;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.ElementsData;
import com.galnorix.schoolink.bean.NotifyIndexData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.NoScrollGridView;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.helper.ViewExpandAnimation;
import com.galnorix.schoolink.helper.ViewExpandAnimationS;
import com.galnorix.schoolink.pop.MoreDIYPOP;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.pop.NotifyMorePOP;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;
import com.galnorix.schoolink.xlistview.XListView.IXListViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyClassIndexList extends BaseActivityTop {
	/**
	 * Created once in onCreate and attached to lv_notify again each time a first page is shown,
	 * from the cache or from the server.
	 */
	MyAdapter adapter;
	XListView lv_notify;
	Button back, add_notify;
	RelativeLayout ly_null;
	TextView title;
	ProgressBar pro_title;
	String token;
	List<NotifyIndexData> data;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	DisplayImageOptions optionss;
	/**
	 * Popem sets whether the add button shows. ArticleIDs is the article that del() removes. pois
	 * is the data index of the row whose popup or survey screen was opened last, and onclick,
	 * del() and onActivityResult read it later.
	 */
	int Popem, ArticleIDs, ClassID, pois;
	String  copyString;
	NotifyMorePOP morepop;
	MoreDIYPOP onePop;
	MoreDIYTwoPOP SendPop;
	/**
	 * Overwritten for each audio element during parsing; each value is used at once to set that
	 * element's sound path.
	 */
	String saveSoundPath;
	/**
	 * Both are relative paths. Recording_FILE is always prefixed with the external storage root.
	 * Cache_FILE is prefixed with the app cache directory to form Cache_FilePath, and in
	 * createSDCardDir with the external root.
	 */
	private String Recording_FILE, Cache_FilePath,
			Cache_FILE;
	String Cache_FileName;
	Handler mHandler;
	SharedPreferences sphelp, spuser, spclass;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. NOTIFY_SHOW has no
	 * case there, so results from the detail screen change nothing.
	 */
	final int REPLY_COMMENT = 0, ADD_NOTIFY = 1, NOTIFY_SURVEY = 2, NOTIFY_SHOW = 3,
			SEE_SURVEY = 4;
	/**
	 * Pageid is the 1-based page being requested. It is changed before the request goes out, and
	 * handler uses it to choose between replacing and appending. MaxPageId keeps the server's
	 * PageCount.
	 */
	int Pageid = 1, PageSize = 10, MaxPageId = 0,
			downLoadFilePosition;
	SerializableHelper serializablehelper;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	ImageView image_message_record, image_message_records;
	/**
	 * Set back to true whenever playback is stopped or finishes.
	 */
	boolean bf = true;
	String myID, TAG = "NotifyClassIndexList";
	@SuppressWarnings("deprecation")
	private ClipboardManager mClipboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_index_list);
		// "user" holds the token, UserID and the SurveyID flag; "help" receives helpType; "class"
		// receives the forwarding fields read by the screens opened from this list.
		spuser = getSharedPreferences("user", Context.MODE_PRIVATE);
		sphelp = getSharedPreferences("help", Context.MODE_PRIVATE);
		spclass = getSharedPreferences("class", Context.MODE_PRIVATE);
		data = new ArrayList<NotifyIndexData>();
		back = (Button) findViewById(R.id.back);
		add_notify = (Button) findViewById(R.id.add_notify);
		title = (TextView) findViewById(R.id.title);
		ly_null = (RelativeLayout) findViewById(R.id.ly_null);
		pro_title = (ProgressBar) findViewById(R.id.pro_title);
		lv_notify = (XListView) findViewById(R.id.lv_notify);
		adapter = new MyAdapter(NotifyClassIndexList.this);
		// Load-more starts off and is switched on only after a response whose PageCount is greater
		// than the current page.
		lv_notify.setPullLoadEnable(false);
		lv_notify.setPullRefreshEnable(true);
		lv_notify.stopLoadMore();
		mHandler = new Handler();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		lv_notify.setRefreshTime(time);
		token = spuser.getString("Token", null);
		Popem = getIntent().getIntExtra("Popem", -1);
		ClassID = getIntent().getIntExtra("ClassID", -1);
		title.setText(getIntent().getStringExtra("ClassName"));
		// Example: UserID 7 and ClassID 42 give "/Schoolink/cache/7/42/recording/". With no stored
		// UserID the default 0 is used, and a missing ClassID extra gives -1.
		Recording_FILE = "/Schoolink/cache/"
				+ spuser.getInt("UserID", 0) + "/"
				+ ClassID + "/"
				+ "recording/";
		Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0)
				+ "/ClassList/";
		// The cached first page is the file Cache_FilePath + Cache_FileName. For UserID 7 and
		// ClassID 42 that is "<cacheDir>/Schoolink/cache/7/ClassList/42Class". The folder is made
		// here so it exists before the first cache write.
		Cache_FilePath = getCacheDir().getPath() + Cache_FILE;
		File cacheDir = new File(Cache_FilePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		Cache_FileName = ClassID + "Class";
		serializablehelper = new SerializableHelper();
		imageLoader = ImageLoader.getInstance();
		// options serves notice pictures and the play-icon drawable; optionss serves sender
		// avatars and sets only a loading image, so failed avatars are handled by the listener in
		// getView.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.notify_image_none)//加载时的默认图片
				.showImageForEmptyUri(R.drawable.notify_image_none)//Uri为空或无效时的默认图片
				.showImageOnFail(R.drawable.notify_image_none)//加载失败时的默认图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在sd中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//填充整个控件（可能会拉伸）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
				.resetViewBeforeLoading(true)//开始加载的时候是否重置ImageView
				.build();//创建并返回一个DisplayImageOption对象
		optionss = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_default)//加载时的默认图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在sd中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//填充整个控件（可能会拉伸）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
				.resetViewBeforeLoading(true)//开始加载的时候是否重置ImageView
				.build();//创建并返回一个DisplayImageOption对象
		// A missing "Popem" extra (-1) leaves the button as the layout declares it. A positive
		// value shows it, and 0 or any other negative value hides it.
		if (Popem != -1) {
			if (Popem > 0) {
				add_notify.setVisibility(View.VISIBLE);
			} else {
				add_notify.setVisibility(View.INVISIBLE);
			}
		}
		lv_notify.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh stops any playing audio and always returns to page 1. Load-more moves
				// Pageid forward before the request, and handler moves it back if that request
				// fails.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				lv_notify.setRefreshTime(time);
				Pageid = 1;
				GetData();
			}

			@Override
			public void onLoadMore() {
				Pageid = Pageid + 1;
				GetData();
			}
		});
		add_notify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops audio and puts the play-icon image back before the chooser opens.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					imageLoader.displayImage(
							"drawable://2130837906", image_message_records,
							options);
				}
				// Clearing SurveyID here means a flag of 1 left earlier will not make onResume
				// reload the list.
				spuser.edit().putInt("SurveyID", 0).commit();
				// The chooser's two buttons arrive in onclick as pop_diy_ones (send a notice) and
				// pop_diy_twos (send a survey).
				SendPop = new MoreDIYTwoPOP(NotifyClassIndexList.this, onclick,
						"通知类型", "发通知", 0, "发投票", 0);
				SendPop.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Shows the cached first page at once. A missing file, a read error or a null result
		// leaves the list empty until GetData answers, and every exception here is swallowed.
		try {
			File f = new File(Cache_FilePath + Cache_FileName);
			if (f.exists()) {
				data = (ArrayList<NotifyIndexData>) serializablehelper.Read(Cache_FilePath
						+ Cache_FileName);
				if (data != null) {
					System.out.println("dataSize==============" + data.size());
					lv_notify.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
		}
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_notify.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one higher than the matching index in data, so the
				// position is shifted before any lookup.
				position = position - 1;
				System.out.println("点击啦!" + position);
				// Type 6 rows do nothing on a row tap; their survey image handles them. Rows with
				// TeamID > 0 open the detail screen directly. Other rows open it only when Type is
				// not 0, after storing forwarding fields, so type 0 rows also ignore a row tap.
				if (data.get(position).getType() != 6) {
					if (data.get(position).getTeamID() > 0) {
						Intent in = new Intent(NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						startActivityForResult(in, NOTIFY_SHOW);
						// Marks the row as opened (1) in memory only. The server and the cached
						// page are not told here, unlike the unread-button paths.
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
					} else if (data.get(position).getType() != 0) {
						Intent in = new Intent(NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						if (data.get(position).getElements().size() > 0) {
							// Here the first element's full FileUrl is stored. The forward and
							// unread-button handlers store its TThumbUrl instead. A notice with no
							// elements stores type -1 and an empty URL.
							spclass.edit().putInt("FORWARDING_TYPE",
									data.get(position).getElements().get(0).getType()).commit();
							spclass.edit().putString("FORWARDING_FILEURL",
									data.get(position).getElements().get(0).getFileUrl()).commit();
							spclass.edit().putString("FORWARDING_NAME",
									data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",
									data.get(position).getText()).commit();
						}else {
							spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
							spclass.edit().putString("FORWARDING_FILEURL", "").commit();
							spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
						}
						startActivityForResult(in, NOTIFY_SHOW);
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// The progress bar stays visible until the first response; both GetData callbacks hide it.
		pro_title.setVisibility(View.VISIBLE);
		GetData();
	}

	/**
	 * Tells the server one article has been read. On Result 0 it sets IsRead to 2, redraws the
	 * list and copies that flag into the cached first page through readNotifyData. Any other
	 * Result shows the server's Message. position is read again when the response arrives, so it
	 * must still index the same row in data. JSON errors are only printed.
	 */
	void notifyRead(final int position) {
		String url = 
				"Notify/ClassNotifyReadV4.ashx?token="
				+ token + "&articleID=" + data.get(position).getArticleID();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content = new String(arg2);
						pro_title.setVisibility(View.GONE);
						System.out.println(content);
						Log.d("FILENAME", "--noticeinfo---" + content);
						try {
							JSONObject js = new JSONObject(content);
							int Result = js.getInt("Result");
							if (Result == 0) {
								// 更新状态
								data.get(position).setIsRead(2);
								adapter.notifyDataSetChanged();
								readNotifyData(position);
							} else {
								TipsToast.showTips(
										NotifyClassIndexList.this,
										R.drawable.icon_popup_sad,
										js.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(NotifyClassIndexList.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}
				});
	}

	public void GetData() {
		// Both callbacks capture this list. A failure sends it still empty; a success fills it
		// with this page's rows.
		final List<NotifyIndexData> list = new ArrayList<NotifyIndexData>();
		String url = 
				"Notify/ClassNotifyListV4.ashx?token="
				+ token + "&classID=" + ClassID + "&pageID=" + Pageid
				+ "&pageSize=" + PageSize;
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from the short_time string resource, so that resource must hold a
		// plain integer or Integer.valueOf throws.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(NotifyClassIndexList.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
						// A failure still goes through handler so the refresh and load-more
						// indicators stop. what 2 lets handler step Pageid back.
						Message message = Message.obtain();
						message.what = 2;
						message.obj = list;
						handler.sendMessageDelayed(message, 0);
						pro_title.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String content = new String(arg2);
						pro_title.setVisibility(View.GONE);
						System.out.println(content);
						Log.d("FILENAME", "--noticeinfo---" + content);
						try {
							JSONObject js = new JSONObject(content);
							MaxPageId = js.getInt("PageCount");
							// Example: with PageCount 3, load-more stays on at Pageid 1 and 2 and
							// is switched off at 3. PageCount 0 also switches it off from page 1.
							if (Pageid >= MaxPageId) {
								lv_notify.setPullLoadEnable(false);
								lv_notify.stopLoadMore();
							} else {
								lv_notify.setPullLoadEnable(true);
							}
							JSONArray json = js.getJSONArray("List");
							// Each key is read with getInt or getString, which throw when a key is
							// missing or has the wrong type. One bad row therefore drops the whole
							// page and shows the "数据异常" tip.
							for (int i = 0; i < json.length(); i++) {
								NotifyIndexData nid = new NotifyIndexData();
								nid.setArticleID(json.getJSONObject(i).getInt(
										"ArticleID"));
								nid.setSender(json.getJSONObject(i).getString(
										"Sender"));
								nid.setTSenderHeader(json.getJSONObject(i)
										.getString("TSenderHeader"));
								nid.setText(json.getJSONObject(i).getString(
										"Text"));
								nid.setCommentCount(json.getJSONObject(i)
										.getInt("CommentCount"));
								nid.setBadgeCommentCount(json.getJSONObject(i)
										.getString("BadgeCommentCount"));
								nid.setReadStat(json.getJSONObject(i)
										.getString("ReadStat"));
								nid.setIsComment(json.getJSONObject(i).getInt(
										"IsComment"));
								nid.setIsRead(json.getJSONObject(i).getInt(
										"IsRead"));
								nid.setIsAnnex(json.getJSONObject(i).getInt(
										"IsAnnex"));
								nid.setCanDelete(json.getJSONObject(i).getInt(
										"CanDelete"));
								nid.setCanTurn(json.getJSONObject(i).getInt(
										"CanTurn"));
								nid.setTime(json.getJSONObject(i).getString(
										"Time"));
								nid.setType(json.getJSONObject(i).getInt("Type"));
								nid.setCanReport(json.getJSONObject(i).getInt(
										"CanReport"));
								nid.setElementsCount(json.getJSONObject(i)
										.getInt("ElementsCount"));
								nid.setTurnText(json.getJSONObject(i).getString(
										"TurnText"));
								nid.setTitle(json.getJSONObject(i).getString(
										"Title"));
								nid.setTeamID(json.getJSONObject(i).getInt(
										"TeamID"));
								nid.setIsSender(json.getJSONObject(i).getInt(
										"IsSender"));
								nid.setForwardCount(json.getJSONObject(i).getInt(
										"ForwardCount"));
								nid.setIsOpen(0);
								// Non-survey rows get typed ElementsData objects. Type 6 rows keep
								// the raw Elements JSON text through setElement, and that text is
								// later passed as "Content" to the survey screens.
								if (json.getJSONObject(i).getInt("Type") != 6) {
									JSONArray jsonele = json.getJSONObject(i)
											.getJSONArray("Elements");
									ArrayList<ElementsData> Elementslist = new ArrayList<ElementsData>();
									for (int s = 0; s < jsonele.length(); s++) {
										ElementsData elementdata = new ElementsData();
										elementdata.setElementID(jsonele
												.getJSONObject(s).getInt(
														"ElementID"));
										elementdata
												.setFileUrl(jsonele
														.getJSONObject(s)
														.getString(
																"FileUrl"));
										elementdata
												.setTThumbUrl(jsonele
														.getJSONObject(s)
														.getString(
																"TThumbUrl"));
										elementdata.setType(jsonele
												.getJSONObject(s).getInt("Type"));
										// For a Type 3 element the local file is external root +
										// Recording_FILE + FileUrl.hashCode() + ".mp3". The hash
										// can be negative, giving names such as "-12345.mp3".
										// downLoadPrepareFile builds the same name, so both sides
										// must keep this formula.
										if (jsonele.getJSONObject(s).getInt(
												"Type") == 3) {
											saveSoundPath =
													Environment
															.getExternalStorageDirectory()
													+ Recording_FILE
													+ jsonele.getJSONObject(s)
															.getString(
																	"FileUrl")
															.hashCode() + ".mp3";
											if (new File(saveSoundPath)
													.exists()
													&& new File(saveSoundPath)
															.length() > 0) {
												// The sound path is set whether or not the file is
												// on disk yet. A missing or empty file is fetched in
												// the background, and the row is not redrawn when
												// that finishes.
												elementdata
														.setSoundUrl(saveSoundPath);
											} else {
												// 下载文件
												elementdata
														.setSoundUrl(saveSoundPath);
												final String soundurl = jsonele
														.getJSONObject(s)
														.getString("FileUrl");
												// The download blocks on network I/O, so each
												// missing file gets its own thread away from the
												// main thread. Failures are only printed.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															Log.d("MessagePaperIndex",
																	"下载"
																			+ soundurl
																					.hashCode());
															downLoadPrepareFile(soundurl);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										}
										Elementslist.add(elementdata);
									}
									nid.setElements(Elementslist);
								} else {
									nid.setElement(json.getJSONObject(i)
											.getJSONArray("Elements")
											.toString());
								}
								list.add(nid);
							}
							// The empty view is chosen from the number of rows in this response
							// alone.
							if (json.length() > 0) {
								ly_null.setVisibility(View.GONE);
								lv_notify.setVisibility(View.VISIBLE);
							} else {
								ly_null.setVisibility(View.VISIBLE);
								lv_notify.setVisibility(View.GONE);
							}
							// The parsed page is handed to handler with what 1, so page
							// replacement and appending happen in one place, the same place that
							// handles failures.
							Message message = Message.obtain();
							message.what = 1;
							message.obj = list;
							handler.sendMessageDelayed(message, 0);
						} catch (JSONException e) {
							TipsToast.showTips(NotifyClassIndexList.this,
									R.drawable.icon_popup_sad, "数据异常,请稍后再试");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Both outcomes first stop the pull-to-refresh and load-more indicators.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lv_notify.stopRefresh();
			lv_notify.stopLoadMore();
			// a failed later page is asked for again on the next load-more
			if (msg.what == 2 && Pageid > 1) {
				Pageid--;
			}
			if (msg.what == 1) {
				// Page 1 replaces the whole list and is written as the new cache. This is the only
				// full cache write, so the cache holds at most one page of PageSize rows.
				if (Pageid == 1) {
					data = (ArrayList<NotifyIndexData>) msg.obj;
					serializablehelper.Write(data, Cache_FilePath,
							Cache_FileName);
					lv_notify.clearFocus();
					// The adapter reads the data field on every call, so it picks up the new list.
					// Attaching it again rebinds the list from its first row.
					lv_notify.setAdapter(adapter);
				} else {
					// Later pages are appended, so the indices of rows already loaded stay the
					// same.
					data.addAll((ArrayList<NotifyIndexData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	void readNotifyData(int positions){
		// Copies IsRead 2 into the cached first page. Only positions below PageSize (10) can lie
		// in that page; position 12, for example, is on page 2 and is skipped. Read and index
		// errors are swallowed. Callers that set 1 in memory still get 2 written here.
		if (positions<PageSize) {
			try {
				File f = new File(Cache_FilePath+Cache_FileName);
				if (f.exists()) {
					List<NotifyIndexData> dataread = (ArrayList<NotifyIndexData>) serializablehelper.Read(Cache_FilePath+Cache_FileName);
					if (dataread != null) {
						dataread.get(positions).setIsRead(2);
						serializablehelper.Write(dataread, Cache_FilePath, Cache_FileName);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Binds rows straight from the activity's data field, so a new or changed list needs only
	 * setAdapter or notifyDataSetChanged. richMediaAdapter is replaced each time a row with
	 * elements is bound.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		NotifyClassNotifyListRichMediaAdapter richMediaAdapter;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = (Map<String, Object>) data.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position and is not a stable article id.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Child views are looked up once per inflated row and kept in a ViewHolder tag. Rows
			// are recycled, so every branch below must set each visibility and text it controls,
			// or the previous row's state stays on screen.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_class_index_list_items, null);
				holder.ly_text = (LinearLayout) convertView
						.findViewById(R.id.ly_text);
				holder.ly_item = (LinearLayout) convertView
						.findViewById(R.id.ly_item);
				holder.ly_survey = (LinearLayout) convertView
						.findViewById(R.id.ly_survey);
				holder.ly_down = (RelativeLayout) convertView
						.findViewById(R.id.ly_down);
				holder.ly_pl = (RelativeLayout) convertView
						.findViewById(R.id.ly_pl);
				holder.ly_zf = (RelativeLayout) convertView
						.findViewById(R.id.ly_zf);
				holder.ly_down_read = (LinearLayout) convertView
						.findViewById(R.id.ly_down_read);
				holder.ly_picture = (LinearLayout) convertView
						.findViewById(R.id.ly_picture);
				holder.gridView = (NoScrollGridView) convertView
						.findViewById(R.id.gv_picture);
				holder.ly_down_unread = (LinearLayout) convertView
						.findViewById(R.id.ly_down_unread);
				holder.ly_title = (RelativeLayout) convertView
						.findViewById(R.id.ly_title);
				holder.ly_touxiang = (RelativeLayout) convertView
						.findViewById(R.id.ly_touxiang);
				holder.ly_yd = (RelativeLayout) convertView
						.findViewById(R.id.ly_yd);
				holder.ly_noread = (RelativeLayout) convertView
						.findViewById(R.id.ly_noread);
				holder.txt_teacher_name = (TextView) convertView
						.findViewById(R.id.txt_teacher_name);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_text = (TextView) convertView
						.findViewById(R.id.txt_text);
				holder.txt_unread = (TextView) convertView
						.findViewById(R.id.txt_unread);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.txt_turn = (TextView) convertView
						.findViewById(R.id.txt_turn);
				holder.txt_zf = (TextView) convertView
						.findViewById(R.id.txt_zf);
				holder.txt_yd = (TextView) convertView
						.findViewById(R.id.txt_yd);
				holder.txt_pl = (TextView) convertView
						.findViewById(R.id.txt_pl);
				holder.bt_more = (Button) convertView
						.findViewById(R.id.bt_more);
				holder.bt_noread = (Button) convertView
						.findViewById(R.id.bt_noread);
				holder.image_touxiang = (CircularImage) convertView
						.findViewById(R.id.image_touxiang);
				holder.image_survey = (ImageView) convertView
						.findViewById(R.id.image_survey);
				holder.image_pl = (ImageView) convertView
						.findViewById(R.id.image_pl);
				holder.image_rz = (ImageView) convertView
						.findViewById(R.id.image_rz);
				holder.image_zf = (ImageView) convertView
						.findViewById(R.id.image_zf);
				holder.lin_down = convertView
						.findViewById(R.id.lin_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_teacher_name.setText(data.get(position).getSender());
			// A non-empty header loads the small-size avatar. If that fails, a coloured
			// placeholder chosen from the sender name length is shown. The size check skips the
			// fallback when the list has shrunk before the callback arrives.
			if (data.get(position).getTSenderHeader().length() > 0) {
				final ViewHolder holder1 = holder;
				ImageLoader.getInstance().displayImage(
						ImageUrlHelper.imageUrlSmall(data.get(position)
								.getTSenderHeader()), holder.image_touxiang,
						optionss, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								if (position < data.size()) {
									ImageLoader.getInstance().displayImage(
											handImageUrl(data.get(position).getSender().length()),
											holder1.image_touxiang, optionss);
								}
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				ImageLoader.getInstance().displayImage(
						handImageUrl(data.get(position).getSender().length()),
						holder.image_touxiang, optionss);
			}
			holder.txt_time.setText(data.get(position).getTime());
			// A type 6 row shows only the survey thumbnail and the read footer. The thumbnail uses
			// its done variant once IsRead > 0.
			if (data.get(position).getType() == 6) {
				holder.ly_text.setVisibility(View.GONE);
				holder.ly_picture.setVisibility(View.GONE);
				holder.ly_survey.setVisibility(View.VISIBLE);
				holder.ly_down.setVisibility(View.GONE);
				holder.ly_noread.setVisibility(View.GONE);
				holder.ly_down_read.setVisibility(View.VISIBLE);
				if (data.get(position).getIsRead() > 0) {
					holder.image_survey
							.setBackgroundResource(R.drawable.notify_vote_thumb_done);
				} else {
					holder.image_survey
							.setBackgroundResource(R.drawable.notify_vote_thumb);
				}
				// Team rows (TeamID > 0) get the organization background and the image_rz badge
				// and never the more button. Other rows show the more button only when turn,
				// delete or report is allowed.
				if (data.get(position).getTeamID() > 0) {
					holder.ly_item
							.setBackgroundResource(R.drawable.background_organization_number_list);
					holder.image_rz.setVisibility(View.VISIBLE);
					holder.bt_more.setVisibility(View.INVISIBLE);
				} else {
					holder.ly_item
							.setBackgroundResource(R.drawable.background_notice);
					holder.image_rz.setVisibility(View.GONE);
					if (data.get(position).getCanTurn() > 0
							|| data.get(position).getCanDelete() > 0
							|| data.get(position).getCanReport() > 0) {
						holder.bt_more.setVisibility(View.VISIBLE);
					} else {
						holder.bt_more.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				holder.ly_down.setVisibility(View.VISIBLE);
				holder.ly_survey.setVisibility(View.GONE);
				ForegroundColorSpan blueSapn = new ForegroundColorSpan(NotifyClassIndexList.this.getResources()
						.getColor(R.color.blue));
				// The text block is hidden only when text, forwarded comment and title are all
				// empty. The "转发评论：" line appears only when TurnText is non-empty. The title is
				// never shown for type 0, even when it has text.
				if (data.get(position).getText().length() <= 0
						&& data.get(position).getTurnText().length() <= 0
						&& data.get(position).getTitle().length() <= 0) {
					holder.ly_text.setVisibility(View.GONE);
				} else if (data.get(position).getTurnText().length() > 0) {
					holder.ly_text.setVisibility(View.VISIBLE);
					holder.txt_turn.setVisibility(View.VISIBLE);
					holder.txt_turn.setText("转发评论："
							+ data.get(position).getTurnText());
					if (data.get(position).getText().length() > 0) {
						holder.txt_text.setVisibility(View.VISIBLE);
						holder.txt_text.setText(data.get(position).getText());
					} else {
						holder.txt_text.setVisibility(View.GONE);
					}
					if (data.get(position).getTitle().length() > 0) {
						if (data.get(position).getType() == 0) {
							holder.txt_title.setVisibility(View.GONE);
						} else {
							holder.txt_title.setVisibility(View.VISIBLE);
							holder.txt_title.setText(data.get(position)
									.getTitle());
						}
					} else {
						holder.txt_title.setVisibility(View.GONE);
					}
				} else {
					holder.ly_text.setVisibility(View.VISIBLE);
					holder.txt_turn.setVisibility(View.GONE);
					if (data.get(position).getText().length() > 0) {
						holder.txt_text.setVisibility(View.VISIBLE);
						holder.txt_text.setText(data.get(position).getText());
					} else {
						holder.txt_text.setVisibility(View.GONE);
					}
					if (data.get(position).getTitle().length() > 0) {
						if (data.get(position).getType() == 0) {
							holder.txt_title.setVisibility(View.GONE);
						} else {
							holder.txt_title.setVisibility(View.VISIBLE);
							holder.txt_title.setText(data.get(position)
									.getTitle());
						}
					} else {
						holder.txt_title.setVisibility(View.GONE);
					}
				}
				// Each bind builds a new grid adapter for this row's elements. The grid is made
				// non-clickable and disabled so it does not react to touches.
				if (data.get(position).getElements().size() > 0) {
					richMediaAdapter = new NotifyClassNotifyListRichMediaAdapter(
							NotifyClassIndexList.this, data.get(position)
									.getElements());
					holder.ly_picture.setVisibility(View.VISIBLE);
					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setAdapter(richMediaAdapter);
					holder.gridView.setClickable(false);
					holder.gridView.setPressed(false);
					holder.gridView.setEnabled(false);
				} else {
					holder.gridView.setVisibility(View.GONE);
					holder.ly_picture.setVisibility(View.GONE);
				}
				// An unread row (IsRead 0) hides the card behind ly_noread, which holds bt_noread.
				// Any read state shows the full card with green accents.
				if (data.get(position).getIsRead() > 0) {
					holder.ly_item.setVisibility(View.VISIBLE);
					holder.ly_noread.setVisibility(View.GONE);
					holder.ly_down_read.setVisibility(View.VISIBLE);
					holder.txt_yd.setTextColor(getResources().getColor(
							R.color.PeaGreen));
					holder.bt_more
							.setBackgroundResource(R.drawable.icon_more_green);
					holder.lin_down.setBackgroundColor(getResources().getColor(
							R.color.viewcolor));
					if (data.get(position).getTeamID() > 0) {
						holder.bt_more.setVisibility(View.INVISIBLE);
						holder.ly_item
								.setBackgroundResource(R.drawable.background_organization_number_list);
						holder.image_rz.setVisibility(View.VISIBLE);
					} else {
						if (data.get(position).getCanTurn() > 0
								|| data.get(position).getCanDelete() > 0
								|| data.get(position).getCanReport() > 0) {
							holder.bt_more.setVisibility(View.VISIBLE);
						} else {
							holder.bt_more.setVisibility(View.INVISIBLE);
						}
						holder.image_rz.setVisibility(View.GONE);
						holder.ly_item
								.setBackgroundResource(R.drawable.background_notice);
					}
				} else {
					holder.ly_item.setVisibility(View.GONE);
					holder.ly_noread.setVisibility(View.VISIBLE);
				}
				// When CanReport > 0 the server's ReadStat text is shown in green; otherwise the
				// fixed "已读" label appears in a muted colour.
				if (data.get(position).getCanReport() > 0) {
					holder.txt_yd.setText(data.get(position).getReadStat());
					holder.txt_yd.setTextColor(getResources().getColor(
							R.color.PeaGreen));
				} else {
					holder.txt_yd.setText("已读");
					holder.txt_yd.setTextColor(getResources().getColor(
							R.color.viewcolor));
				}
				// With IsComment 1, the label shows the count, and the unread badge too unless the
				// badge is "" or "0". Example: count 5 and badge "2" give "评论5+2". IsComment 2
				// shows the no-comment icon with a blank label. Any other value leaves ly_pl as
				// the last bound row set it.
				if (data.get(position).getIsComment() == 1) {
					if (data.get(position).getBadgeCommentCount().equals("")
							|| data.get(position).getBadgeCommentCount()
									.equals("0")) {
						holder.ly_pl.setVisibility(View.VISIBLE);
						holder.txt_pl.setText("评论"
								+ data.get(position).getCommentCount());
						if (data.get(position).getIsRead() > 0) {
							holder.image_pl.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_comment_green));
							holder.txt_pl.setTextColor(getResources().getColor(
									R.color.viewcolor));
						} else {
							holder.image_pl.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_comment_white));
							holder.txt_pl.setTextColor(getResources().getColor(
									R.color.White));
						}
					} else {
						holder.ly_pl.setVisibility(View.VISIBLE);
						holder.txt_pl.setText("评论"
								+ data.get(position).getCommentCount()
								+ "+"
								+ data.get(position).getBadgeCommentCount());
						if (data.get(position).getIsRead() > 0) {
							holder.image_pl.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_comment_green));
							holder.txt_pl.setTextColor(getResources().getColor(
									R.color.PeaGreen));
						} else {
							holder.image_pl.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_comment_white));
							holder.txt_pl.setTextColor(getResources().getColor(
									R.color.White));
						}
					}
				} else if (data.get(position).getIsComment() == 2) {
					holder.image_pl.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_no_comment));
					holder.ly_pl.setVisibility(View.VISIBLE);
					holder.txt_pl.setText("     ");
					holder.txt_pl.setTextColor(getResources().getColor(
							R.color.viewcolor));
				}
				// The forward count is shown only when forwarding is allowed; otherwise only the
				// greyed icon and "转发 " appear.
				if (data.get(position).getCanTurn() > 0) {
					holder.image_zf.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_forward));
					holder.txt_zf.setText("转发 "
							+ data.get(position).getForwardCount());
				} else {
					holder.image_zf.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_no_forward));
					holder.txt_zf.setText("转发 ");
				}
			}

			// Listeners are set again on every bind and capture this bind's position, and they
			// read data only when clicked. For the survey image: IsRead 2 means already answered
			// and shows a tip, any other positive value opens the results screen, and 0 opens the
			// answer screen. pois is recorded so the NOTIFY_SURVEY result marks the right row.
			holder.image_survey.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.get(position).getIsRead() == 2) {
						TipsToast.showTips(NotifyClassIndexList.this,
								R.drawable.icon_popup_sad, "已经参加过此调查问卷");
					} else if (data.get(position).getIsRead() > 0) {
						Intent intent = new Intent(
								NotifyClassIndexList.this,
								SeeSurveyActivity.class);
						intent.putExtra("ArticleIDs", data.get(position)
								.getArticleID());
						intent.putExtra("CanReport", data.get(position)
								.getCanReport());
						intent.putExtra("Text", data.get(position).getText());
						intent.putExtra("canDelete", data.get(position)
								.getCanDelete());
						intent.putExtra("Content", data.get(position)
								.getElement());
						intent.putExtra("ClassID", ClassID);
						startActivityForResult(intent, SEE_SURVEY);
					} else {
						pois = position;
						Intent in = new Intent(
								NotifyClassIndexList.this,
								NotifySurveyActivity.class);
						in.putExtra("Text", data.get(position).getText());
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("ClassID", ClassID);
						in.putExtra("Content", data.get(position)
								.getElement());
						startActivityForResult(in, NOTIFY_SURVEY);
					}
				}
			});

			// Opens the forward screen only when CanTurn > 0, after storing the first element's
			// thumbnail URL and type, or -1 and "" when there are no elements.
			holder.ly_zf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.get(position).getCanTurn() > 0) {
						Intent intent = new Intent(
								NotifyClassIndexList.this, ForwardingClassList.class);
						intent.putExtra("ClassID", ClassID);
						intent.putExtra("ArticleID", data.get(position)
								.getArticleID());
						if (data.get(position).getElements().size() > 0) {
							spclass.edit().putInt("FORWARDING_TYPE",
									data.get(position).getElements().get(0).getType()).commit();
							spclass.edit().putString("FORWARDING_FILEURL",
									data.get(position).getElements().get(0).getTThumbUrl()).commit();
							spclass.edit().putString("FORWARDING_NAME",
									data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",
									data.get(position).getText()).commit();
						}else {
							spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
							spclass.edit().putString("FORWARDING_FILEURL", "").commit();
							spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
						}
						startActivity(intent);
					}
				}
			});

			holder.ly_pl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens comments for every IsComment value except 2.
					if (data.get(position).getIsComment() != 2) {
						Intent in = new Intent(
								NotifyClassIndexList.this,
								CommentActivity.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("ClassID", ClassID);
						startActivity(in);
					}
				}
			});

			holder.bt_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops audio, then records pois and ArticleIDs so the popup's actions, which
					// come to onclick and del(), know the row.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						imageLoader.displayImage(
								"drawable://2130837906",
								image_message_records, options);
						bf = true;
					}
					pois = position;
					ArticleIDs = data.get(position).getArticleID();
					morepop = new NotifyMorePOP(NotifyClassIndexList.this,
							onclick, data.get(position).getCanTurn(), data
									.get(position).getCanDelete(), data.get(
									position).getCanReport(), 0);
					morepop.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

			holder.ly_yd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the reader list only when CanReport > 0. Team rows always send
					// IsSender 0.
					if (data.get(position).getCanReport() > 0) {
						Intent in = new Intent(NotifyClassIndexList.this,
								UnReadActivity.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						if (data.get(position).getTeamID() > 0) {
							in.putExtra("IsSender", 0);
						} else {
							in.putExtra("IsSender", data.get(position)
									.getIsSender());
						}
						in.putExtra("ClassID", ClassID);
						startActivity(in);
					}
				}
			});

			holder.ly_down_unread.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Team rows open the detail screen. Type 0 rows are marked read on the server
					// instead of opened. Other rows open after storing forwarding fields. Unlike
					// the row tap, the opening paths also update the cached page.
					if (data.get(position).getTeamID() > 0) {
						Intent in = new Intent(
								NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						startActivityForResult(in, NOTIFY_SHOW);
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
						readNotifyData(position);
					} else if (data.get(position).getType() == 0) {
						notifyRead(position);
					} else {
						Intent in = new Intent(
								NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						if (data.get(position).getElements().size() > 0) {
							spclass.edit().putInt("FORWARDING_TYPE",
									data.get(position).getElements().get(0).getType()).commit();
							spclass.edit().putString("FORWARDING_FILEURL",
									data.get(position).getElements().get(0).getTThumbUrl()).commit();
							spclass.edit().putString("FORWARDING_NAME",
									data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",
									data.get(position).getText()).commit();
						}else {
							spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
							spclass.edit().putString("FORWARDING_FILEURL", "").commit();
							spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
						}
						startActivityForResult(in, NOTIFY_SHOW);
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
						readNotifyData(position);
					}
				}
			});

			holder.txt_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeats the row-tap rules: team rows open, rows with Type not 0 open with
					// forwarding fields, type 0 rows do nothing. The cache is not updated.
					if (data.get(position).getTeamID() > 0) {
						Intent in = new Intent(
								NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						startActivityForResult(in, NOTIFY_SHOW);
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
					} else if (data.get(position).getType() != 0) {
						Intent in = new Intent(
								NotifyClassIndexList.this,
								NotifyShow.class);
						in.putExtra("ArticleID", data.get(position)
								.getArticleID());
						in.putExtra("IsComment", data.get(position)
								.getIsComment());
						in.putExtra("CanDelete", data.get(position)
								.getCanDelete());
						in.putExtra("CanTurn", data.get(position).getCanTurn());
						in.putExtra("CanReport", data.get(position)
								.getCanReport());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", data.get(position).getTeamID());
						if (data.get(position).getElements().size() > 0) {
							spclass.edit().putInt("FORWARDING_TYPE",
									data.get(position).getElements().get(0).getType()).commit();
							spclass.edit().putString("FORWARDING_FILEURL",
									data.get(position).getElements().get(0).getTThumbUrl()).commit();
							spclass.edit().putString("FORWARDING_NAME",
									data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",
									data.get(position).getText()).commit();
						}else {
							spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
							spclass.edit().putString("FORWARDING_FILEURL", "").commit();
							spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
							spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
						}
						startActivityForResult(in, NOTIFY_SHOW);
						data.get(position).setIsRead(1);
						adapter.notifyDataSetChanged();
					}
				}
			});

			holder.txt_text.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// pop_diy_one in onclick copies this text later. Returning false leaves the
					// press unhandled, so the click listener can also fire when the finger lifts.
					copyString = ((TextView) v).getText().toString();
					onePop = new MoreDIYPOP(
							NotifyClassIndexList.this, onclick, "文本内容操作",
							"复制", 0);
					onePop.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					return false;
				}
			});
			final ViewHolder holder1 = holder;
			holder.bt_noread.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mode passed to animateRead decides what happens once the animation ends:
					// 0 opens a team row, 1 marks a type 0 row read on the server, and 2 opens any
					// other row with forwarding fields.
					if (data.get(position).getTeamID() > 0) {
						animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 0);
					} else if (data.get(position).getType() == 0) {
						animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 1);
					} else {
						animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 2);
					}
				}
			});
			return convertView;
		}
		//播放未读按钮动画，结束后按type打开通知或标记已读
		void animateRead(final View bt_noread, final View ly_item, final View ly_noread, final int position, final int type) {
			// First the button moves 100 px up and back: three 150 ms passes (up, down, up)
			// because of two reversing repeats.
			TranslateAnimation alphaAnimation21 = new TranslateAnimation(0, 0, 00, -100);
			alphaAnimation21.setDuration(150);
			alphaAnimation21.setRepeatCount(2);  
			alphaAnimation21.setRepeatMode(Animation.REVERSE); 
			bt_noread.startAnimation(alphaAnimation21);
			// The listener is attached just after startAnimation, which is fine because the
			// animation only begins on the next frame.
			alphaAnimation21.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The cover grows to twice its size around the point at half its width and 80%
					// of its height, while fading out over 400 ms.
					ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(ly_item);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);  
					AnimationSet animaset = new AnimationSet(true);  
					animaset.addAnimation(viewExpandAnimation);
					animaset.addAnimation(scaleAnimation);
					animaset.addAnimation(alphaAnimation);  
					animaset.setDuration(400);  
					ly_noread.startAnimation(animaset);
					viewExpandAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// When the cover's expansion ends, the cover and the card swap
							// visibility. The card then plays the reverse over 500 ms, shrinking
							// from twice its size and fading in.
							ly_noread.setVisibility(View.GONE);
							ly_item.setVisibility(View.VISIBLE);
							ViewExpandAnimationS viewExpandAnimation = new ViewExpandAnimationS(ly_item);
							ScaleAnimation scaleAnimation = new ScaleAnimation(2f, 1f, 2f, 1f,
									Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
							AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);  
							AnimationSet animaset = new AnimationSet(true);  
							animaset.addAnimation(viewExpandAnimation);
							animaset.addAnimation(scaleAnimation);
							animaset.addAnimation(alphaAnimation);  
							animaset.setDuration(500);  
							ly_item.startAnimation(animaset);								
							animaset.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									// Runs only after the card has finished. position was captured
									// when the row was bound and is looked up in data at this
									// moment.
									if (type == 0) {
										Intent in = new Intent(NotifyClassIndexList.this, NotifyShow.class);
										in.putExtra("ArticleID", data.get(position).getArticleID());
										in.putExtra("IsComment", data.get(position).getIsComment());
										in.putExtra("CanDelete", data.get(position).getCanDelete());
										in.putExtra("CanTurn", data.get(position).getCanTurn());
										in.putExtra("CanReport", data.get(position).getCanReport());
										in.putExtra("ClassID", ClassID);
										in.putExtra("TeamID", data.get(position).getTeamID());
										startActivityForResult(in, NOTIFY_SHOW);
										data.get(position).setIsRead(1);
										adapter.notifyDataSetChanged();
										readNotifyData(position);
									}else if(type == 1){
										notifyRead(position);
									}else if (type == 2) {
										Intent in = new Intent(NotifyClassIndexList.this, NotifyShow.class);
										in.putExtra("ArticleID", data.get(position).getArticleID());
										in.putExtra("IsComment", data.get(position).getIsComment());
										in.putExtra("CanDelete", data.get(position).getCanDelete());
										in.putExtra("CanTurn", data.get(position).getCanTurn());
										in.putExtra("CanReport", data.get(position).getCanReport());
										in.putExtra("ClassID", ClassID);
										in.putExtra("TeamID", data.get(position).getTeamID());
										if (data.get(position).getElements().size() > 0) {
											spclass.edit().putInt("FORWARDING_TYPE",data.get(position).getElements().get(0).getType()).commit();
											spclass.edit().putString("FORWARDING_FILEURL",data.get(position).getElements().get(0).getTThumbUrl()).commit();
											spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
											spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
										}else {
											spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
											spclass.edit().putString("FORWARDING_FILEURL", "").commit();
											spclass.edit().putString("FORWARDING_NAME",data.get(position).getSender()).commit();
											spclass.edit().putString("FORWARDING_CONTENT",data.get(position).getText()).commit();
										}
										startActivityForResult(in, NOTIFY_SHOW);
										data.get(position).setIsRead(1);
										adapter.notifyDataSetChanged();
										readNotifyData(position);
									}
								}
							});
						}
					});
				}
			});
		}
	}
	/**
	 * Picks a placeholder avatar from a number, the sender name length at every call site. Values
	 * up to 6 are used as they are; larger ones are reduced modulo 6. Example: length 8 gives 2
	 * (green), 6 gives yellow, and 12 gives 0, which shares the blue image with 1.
	 */
	private String handImageUrl(int num){
		String url = "drawable://";
		int numS;
		if (num <= 6) {
			numS = num;
		}else {
			numS = num%6;
		}
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_parent_blue_60;
			break;
		case 1:
			url += R.drawable.head_portrait_parent_blue_60;
			break;
		case 2:
			url += R.drawable.head_portrait_parent_green_60;
			break;
		case 3:
			url += R.drawable.head_portrait_parent_orange_60;
			break;
		case 4:
			url += R.drawable.head_portrait_parent_red_60;
			break;
		case 5:
			url += R.drawable.head_portrait_parent_violet_60;
			break;
		case 6:
			url += R.drawable.head_portrait_parent_yellow_60;
			break;
		default:
			break;
		}
		return url;
	}
	OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every popup uses this one listener, so whichever popup is showing is dismissed
			// before the action runs.
			if (morepop != null) {
				morepop.dismiss();
			}
			if (SendPop != null) {
				SendPop.dismiss();
			}
			if (onePop != null) {
				onePop.dismiss();
			}
			switch (v.getId()) {
			case R.id.pop_diy_one:
				if (mClipboard == null)
					mClipboard = (ClipboardManager) // 获取剪贴板管理服务
							getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text",
						copyString);
				// 设置剪贴板里的内容
				mClipboard.setPrimaryClip(clip);
				break;
			// Both send screens use ADD_NOTIFY, so a successful send reloads page 1.
			case R.id.pop_diy_ones:
				Intent in = new Intent(NotifyClassIndexList.this,
						SendNotifyActivity.class);
				in.putExtra("ClassID", ClassID);
				in.putExtra("ClassName", getIntent().getStringExtra("ClassName"));
				startActivityForResult(in, ADD_NOTIFY);
				break;
			case R.id.pop_diy_twos:
				Intent ins = new Intent(NotifyClassIndexList.this,
						SendSurveyActivity.class);
				ins.putExtra("ClassID", ClassID);
				ins.putExtra("ClassName", getIntent().getStringExtra("ClassName"));
				startActivityForResult(ins, ADD_NOTIFY);
				break;
			case R.id.pop_del:
				del();
				break;
			case R.id.pop_yd:
				// For a survey row, the reading report opens as a web page built from
				// ServiceHelper.URLh(), the token and the article id. Other rows open the
				// reader-list screen, where team rows always pass IsSender 0.
				if (data.get(pois).getType() == 6) {
					Intent inyd = new Intent(NotifyClassIndexList.this,
							BannerWebActivity.class);
					inyd.putExtra(
							"BannerUrl",
							ServiceHelper.URLh()
									+ "ReportArticle.aspx?"
									+ "token="
									+ token
									+ "&articleid="
									+ data.get(pois)
											.getArticleID());
					inyd.putExtra("BannerTitle", "阅读报告");
					startActivity(inyd);
				} else {
					Intent inread = new Intent(NotifyClassIndexList.this,
							UnReadActivity.class);
					inread.putExtra("ArticleID", data.get(pois).getArticleID());
					if (data.get(pois).getTeamID() > 0) {
						inread.putExtra("IsSender", 0);
					} else {
						inread.putExtra("IsSender", data.get(pois).getIsSender());
					}
					inread.putExtra("ClassID", ClassID);
					startActivity(inread);
				}
				break;
			case R.id.pop_zf:
				Intent intent = new Intent(NotifyClassIndexList.this,
						ForwardingClassList.class);
				intent.putExtra("ClassID", ClassID);
				intent.putExtra("ArticleID", data.get(pois).getArticleID());
				// Stores the same forwarding fields as the row's forward button, taking the
				// thumbnail URL of the first element.
				if (data.get(pois).getElements().size() > 0) {
					spclass.edit().putInt("FORWARDING_TYPE",
							data.get(pois).getElements().get(0).getType()).commit();
					spclass.edit().putString("FORWARDING_FILEURL",
							data.get(pois).getElements().get(0).getTThumbUrl()).commit();
					spclass.edit().putString("FORWARDING_NAME",
							data.get(pois).getSender()).commit();
					spclass.edit().putString("FORWARDING_CONTENT",
							data.get(pois).getText()).commit();
				}else {
					spclass.edit().putInt("FORWARDING_TYPE", -1).commit();
					spclass.edit().putString("FORWARDING_FILEURL", "").commit();
					spclass.edit().putString("FORWARDING_NAME",data.get(pois).getSender()).commit();
					spclass.edit().putString("FORWARDING_CONTENT",data.get(pois).getText()).commit();
				}
				startActivity(intent);
				break;
			}
		}
	};

	private void del() {
		// Deletes ArticleIDs on the server. On Result 0 the row at pois is removed from memory
		// only; the cached first page changes at the next page-1 load. Other Results show the
		// server's message.
		String url = 
				"Notify/ClassNotifyDelete.ashx?token="
				+ token + "&articleID=" + ArticleIDs;
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						TipsToast.showTips(NotifyClassIndexList.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String content = new String(arg2);
							JSONObject json = new JSONObject(content);
							int Result = json.getInt("Result");
							if (Result == 0) {
								// remove(int) removes by index. pois and ArticleIDs are set
								// together when the more button is pressed, so they name the same
								// row as long as data has not changed since.
								data.remove(pois);
								adapter.notifyDataSetChanged();
								TipsToast.showTips(NotifyClassIndexList.this,
										R.drawable.icon_popup_happy,
										json.getString("Message"));
							} else {
								TipsToast.showTips(NotifyClassIndexList.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
							}
						} catch (JSONException e) {
							TipsToast.showTips(NotifyClassIndexList.this,
									R.drawable.icon_popup_sad, "数据异常");
							e.printStackTrace();
						}
					}
				});
	}

	private void playMusic(String name) {
		// The player is stopped and reset before each new source because setDataSource needs a
		// reset player. prepare() runs synchronously. On an IOException the play icon is restored
		// and bf goes back to true.
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e1) {
			mMediaPlayer.stop();
			System.out.println("播放异常");
			imageLoader.displayImage(
					"drawable://2130837906", image_message_records, options);
			bf = true;
		}
		// When a clip ends, the play-icon image comes back and bf is set to true.
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				imageLoader.displayImage(
						"drawable://2130837906", image_message_records,
						options);
				bf = true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		super.onActivityResult(requestCode, resultCode, datas);
		// Only RESULT_OK returns are handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A new notice or survey, or a return from viewing survey results, reloads page 1,
			// which also rewrites the cache.
			case ADD_NOTIFY:
				Pageid = 1;
				GetData();
				break;
			case REPLY_COMMENT:
				// The "comment" extra replaces IsComment on the row at pois. A missing extra (-1)
				// changes nothing.
				int comment = datas.getIntExtra("comment", -1);
				if (comment != -1) {
					data.get(pois).setIsComment(comment);
					adapter.notifyDataSetChanged();
				}
				break;
			case NOTIFY_SURVEY:
				// UP_LIST 0 marks the survey row at pois as answered (IsRead 2), so it shows the
				// done thumbnail and the next tap shows a tip.
				int TYPE = datas.getIntExtra("UP_LIST", -1);
				if (TYPE == 0) {
					data.get(pois).setIsRead(2);
					adapter.notifyDataSetChanged();
				}
				break;
			case SEE_SURVEY:
				Pageid = 1;
				GetData();
				break;
			}
		}
	}

	public void downLoadPrepareFile(String url) {
		// Blocks on network and disk I/O, so GetData calls it from a worker thread. The local name
		// hashes the URL exactly as GetData does, while the remote address is the URL with ".mp3"
		// appended.
		File soundFile = new File(
				Environment.getExternalStorageDirectory()
				+ Recording_FILE + url.hashCode() + ".mp3");
		// A file that exists but is empty (a failed download) is fetched again.
		if (soundFile.exists() && soundFile.length() > 0) {
			return;
		}
		Log.v(TAG, "start download");
		try {
			if (!new File(Environment.getExternalStorageDirectory()
					+ Recording_FILE).exists()) {
				new File(Environment.getExternalStorageDirectory()
						+ Recording_FILE).mkdirs();
			}
			// This sets a process-wide system property, so it affects later URLConnection use in
			// the whole process, not just this download.
			System.setProperty("http.keepAlive", "false");
			URL Url = new URL(url + ".mp3");
			URLConnection conn = Url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// A null stream is only logged.
			if (is == null) {
				Log.e(TAG, "没有下载流");
			}
			FileOutputStream FOS = new FileOutputStream(soundFile);
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				FOS.write(buf, 0, numread);
			}
			is.close();
			Log.v(TAG, "download finish");
			FOS.flush();
			if (FOS != null) {
				FOS.close();
			}
		} catch (Exception e) {
			// Any failure is printed and the download is dropped. A later call tries again only if
			// the file is missing or empty.
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Holds the child views of one inflated row so getView does not repeat findViewById when a row
	 * is reused.
	 */
	public static class ViewHolder {
		LinearLayout ly_text, ly_down_read, ly_picture, ly_down_unread, ly_survey, ly_item;
		RelativeLayout ly_image, ly_down, ly_pl, ly_zf, ly_title, ly_yd, ly_noread, ly_touxiang;
		TextView txt_teacher_name, txt_time, txt_text, txt_unread,
				txt_title, txt_turn, txt_zf, txt_yd, txt_pl;
		Button bt_more, bt_noread;
		CircularImage image_touxiang;
		ImageView image_pl, image_zf, image_rz, image_survey;
		NoScrollGridView gridView;
		View lin_down;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Writes helpType 2 into the "help" preferences on every resume.
		sphelp.edit().putInt("helpType", 2).commit();
		// When SurveyID is 1, the list reloads the page Pageid currently names, and the flag is
		// cleared so the reload happens once.
		if (spuser.getInt("SurveyID", 0)==1) {
			GetData();
			spuser.edit().putInt("SurveyID", 0).commit();
		}
		// Analytics page timing, paired with the calls in onPause.
		MobclickAgent.onPageStart("NotifyClassIndexList");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio stops whenever the screen leaves the foreground.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		MobclickAgent.onPageEnd("NotifyClassIndexList");
		MobclickAgent.onPause(this);
	}
	public void createSDCardDir() {
		// Runs only while external storage is mounted, and creates the recording and list folders
		// under the external root if they are missing.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String pathr = sdcardDir.getPath() + Recording_FILE;
			File pathrr = new File(pathr);

			if (!pathrr.exists()) {
				pathrr.mkdirs();
			}
			String pathc = sdcardDir.getPath() + Cache_FILE;
			File pathcc = new File(pathc);

			if (!pathcc.exists()) {
				pathcc.mkdirs();
			}
		}
	}
}
