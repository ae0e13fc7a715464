/*
 * Shows one class's notification list, first from a serialized cache file and then from the
 * server. On creation the cache is read into the list, and getData fetches items using the first
 * cached ArticleID as its anchor. Pull-to-refresh anchors at the first item with type 1, and
 * load-more anchors at the last item with type 2. Each response is parsed into NotifyIndexDataS
 * objects, voice files are downloaded on background threads, and the result is posted to handler,
 * which merges it into notifyListData and rebuilds or notifies the adapter. Child activities
 * report edits back through onActivityResult, and onDestroy writes up to 20 items back to the
 * cache.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.ElementsData;
import com.galnorix.schoolink.bean.NotifyCacheDataNum;
import com.galnorix.schoolink.bean.NotifyIndexDataS;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYTwoPOP;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list change goes through notifyListData, and adapter must be rebuilt whenever that field
 * is reassigned, because the adapter holds the old list object.
 */
public class NotifyClassIndexLists extends Activity {

	Button back, addNotify;
	TextView title;
	XListView lvNotify;
	ProgressBar proTitle;
	RelativeLayout lyNull;
	SharedPreferences spuser, sphelp, spclass;
	NotiftyClassIndexListAdapter adapter;
	String token;
	/**
	 * Only PageSize is passed to getData. The recurring "more than 19" checks mean "a full page of
	 * 20 items came back".
	 */
	int ClassID, Popem, ADD_NOTIFY = 1, NOTIFY_SURVEY = 2, DEL_NOTIFY = 3,
			DEL_SURVEY = 4, SEE_UNREAD = 5, SEE_COMMENT = 6, Pageid = 1,
			PageSize = 20;
	MoreDIYTwoPOP SendPop;
	/**
	 * Recording_FILE is appended to the external storage directory for voice files. Cache_FILE is
	 * appended to the app's internal files directory for the list cache.
	 */
	String Recording_FILE, Cache_FILE, Cache_FilePath, Cache_FileName,
			saveSoundPath, TAG = "NotifyClassIndexLists";
	/**
	 * notifyListCacheData is the list read from disk at start, and upCacheDataNum takes its
	 * ArticleIDs from it. getCacheData points notifyListData at the same object, so in-place edits
	 * to one show in the other until notifyListData is reassigned.
	 */
	ArrayList<NotifyIndexDataS> notifyListData, notifyListCacheData;
	SerializableHelper serializablehelper;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_index_list);
		spuser = getSharedPreferences("user", Activity.MODE_PRIVATE);
		sphelp = getSharedPreferences("help", Activity.MODE_PRIVATE);
		spclass = getSharedPreferences("class", Activity.MODE_PRIVATE);
		back = (Button) findViewById(R.id.back);
		addNotify = (Button) findViewById(R.id.add_notify);
		title = (TextView) findViewById(R.id.title);
		lyNull = (RelativeLayout) findViewById(R.id.ly_null);
		proTitle = (ProgressBar) findViewById(R.id.pro_title);
		lvNotify = (XListView) findViewById(R.id.lv_notify);
		token = spuser.getString("Token", null);
		ClassID = getIntent().getIntExtra("ClassID", -1);
		Popem = getIntent().getIntExtra("Popem", -1);
		notifyListData = new ArrayList<NotifyIndexDataS>();
		notifyListCacheData = new ArrayList<NotifyIndexDataS>();
		title.setText(getIntent().getStringExtra("ClassName"));
		// For example, UserID 7 and ClassID 12 give "/Schoolink/cache/7/12/recording/". A missing
		// UserID falls back to 0.
		Recording_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0) + "/"
				+ ClassID + "/recording/";
		Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0)
				+ "/ClassLists/";
		Cache_FilePath = getFilesDir().getPath() + Cache_FILE;
		// The cache file is files dir + "/Schoolink/cache/<UserID>/ClassLists/" +
		// "<ClassID>Class", so each user and class pair has its own file.
		Cache_FileName = ClassID + "Class";
		serializablehelper = new SerializableHelper();
		// Load-more stays off until a full page is seen, either more than 19 cached items or more
		// than 19 items in a refresh response.
		lvNotify.setPullLoadEnable(false);
		lvNotify.setPullRefreshEnable(true);
		lvNotify.stopLoadMore();
		mHandler = new Handler();

		// 设置刷新时间
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		lvNotify.setRefreshTime(time);
		// 获取本地数据
		proTitle.setVisibility(View.VISIBLE);
		// This must run before getData, because the cached list decides which ArticleID is sent as
		// the anchor.
		getCacheData();
		if (notifyListCacheData != null && notifyListCacheData.size() > 0)// 配置通知界面列表
		{
			// With a cache, the first cached item's ArticleID is the refresh anchor. With no
			// cache, 0 is sent so the server returns a plain first page.
			getData(1, notifyListCacheData.get(0).getArticleID(), 1, PageSize);
		} else {
			getData(1, 0, 1, PageSize);
		}
		// -1 means the "Popem" extra was absent, and the button keeps its layout visibility. A
		// positive value shows it and zero or below hides it.
		if (Popem != -1) {
			if (Popem > 0) {
				addNotify.setVisibility(View.VISIBLE);
			} else {
				addNotify.setVisibility(View.INVISIBLE);
			}
		}
		// onLoadMore reads the last element, so the list must hold at least one item whenever
		// pull-load is enabled.
		lvNotify.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				lvNotify.setRefreshTime(time);
				if (notifyListData.size() > 0) {
					getData(1, notifyListData.get(0).getArticleID(), 1,
							PageSize);
				} else {
					getData(1, 0, 1, PageSize);
				}
			}

			@Override
			public void onLoadMore() {
				getData(2, notifyListData.get(notifyListData.size() - 1)
						.getArticleID(), 1, PageSize);
			}
		});
		// A ListView keeps only one item click listener, so this empty one is replaced by the
		// listener set further down.
		lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		addNotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SurveyID is reset to 0 in the "user" preferences before the type chooser opens,
				// so a new survey starts with no id.
				spuser.edit().putInt("SurveyID", 0).commit();
				SendPop = new MoreDIYTwoPOP(NotifyClassIndexLists.this,
						onclick, "通知类型", "发通知", 0, "发投票", 0);
				SendPop.showAtLocation(
						(View) NotifyClassIndexLists.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one before indexing notifyListData, so row 0 is
				// never treated as a data item.
				int pos = position - 1;
				System.out.println("点击啦!" + pos);
				// Type 6 items ignore taps. Items with TeamID > 0 open directly. Other items open
				// only if their Type is not 0, after the forwarding fields are saved.
				if (notifyListData.get(pos).getType() != 6) {
					if (notifyListData.get(pos).getTeamID() > 0) {
						Intent in = new Intent(NotifyClassIndexLists.this,
								NotifyShow.class);
						in.putExtra("ArticleID", notifyListData.get(pos)
								.getArticleID());
						in.putExtra("IsComment", notifyListData.get(pos)
								.getIsComment());
						in.putExtra("CanDelete", notifyListData.get(pos)
								.getCanDelete());
						in.putExtra("CanTurn", notifyListData.get(pos)
								.getCanTurn());
						in.putExtra("ClassID", ClassID);
						in.putExtra("TeamID", notifyListData.get(pos)
								.getTeamID());
						in.putExtra("position", pos);
						// Request code 3 lets NotifyShow send back "position" so onActivityResult
						// can remove the item. The item is marked read locally right away rather
						// than waiting for a server round trip.
						startActivityForResult(in, 3);
						notifyListData.get(pos).setIsRead(1);
						adapter.notifyDataSetChanged();
					} else {
						if (notifyListData.get(pos).getType() != 0) {
							Intent in = new Intent(NotifyClassIndexLists.this,
									NotifyShow.class);
							in.putExtra("ArticleID", notifyListData.get(pos)
									.getArticleID());
							in.putExtra("IsComment", notifyListData.get(pos)
									.getIsComment());
							in.putExtra("CanDelete", notifyListData.get(pos)
									.getCanDelete());
							in.putExtra("CanTurn", notifyListData.get(pos)
									.getCanTurn());
							in.putExtra("ClassID", ClassID);
							in.putExtra("TeamID", notifyListData.get(pos)
									.getTeamID());
							in.putExtra("position", pos);
							// The forwarding preferences always get the sender and text. When
							// there are no elements, the type is -1 and the file URL is an empty
							// string, otherwise they come from the first element.
							if (notifyListData.get(pos).getElements().size() > 0) {
								spclass.edit()
										.putInt(
												"FORWARDING_TYPE",
												notifyListData.get(pos)
														.getElements().get(0)
														.getType()).commit();
								spclass.edit()
										.putString(
												"FORWARDING_FILEURL",
												notifyListData.get(pos)
														.getElements().get(0)
														.getFileUrl()).commit();
								spclass.edit()
										.putString(
												"FORWARDING_NAME",
												notifyListData.get(pos)
														.getSender()).commit();
								spclass
										.edit()
										.putString(
												"FORWARDING_CONTENT",
												notifyListData.get(pos)
														.getText()).commit();
							} else {
								spclass.edit().putInt("FORWARDING_TYPE", -1)
										.commit();
								spclass.edit()
										.putString("FORWARDING_FILEURL", "")
										.commit();
								spclass.edit()
										.putString(
												"FORWARDING_NAME",
												notifyListData.get(pos)
														.getSender()).commit();
								spclass
										.edit()
										.putString(
												"FORWARDING_CONTENT",
												notifyListData.get(pos)
														.getText()).commit();
							}

							// This branch is only reached for non-team items whose Type is neither
							// 0 nor 6, which are the items that get a forwarding payload.
							startActivityForResult(in, 3);
							notifyListData.get(pos).setIsRead(1);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	// 点击事件
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both choices use request code 1, which onActivityResult handles by refreshing from
			// the current first item.
			if (SendPop != null) {
				SendPop.dismiss();
			}
			switch (v.getId()) {
			case R.id.pop_diy_ones:// 发通知
				Intent sendnotify = new Intent(NotifyClassIndexLists.this,
						SendNotifyActivity.class);
				sendnotify.putExtra("ClassID", ClassID);
				sendnotify.putExtra("ClassName", getIntent().getStringExtra(
						"ClassName"));
				startActivityForResult(sendnotify, 1);
				break;
			case R.id.pop_diy_twos:
				Intent sendsurvey = new Intent(NotifyClassIndexLists.this,
						SendSurveyActivity.class);
				sendsurvey.putExtra("ClassID", ClassID);
				sendsurvey.putExtra("ClassName", getIntent().getStringExtra(
						"ClassName"));
				startActivityForResult(sendsurvey, 1);
				break;
			}

		}
	};
	// HANDLER
	Handler handler = new Handler() {

		// msg.what carries getData's type and msg.obj the parsed list. The indicators are stopped
		// first so they end even when the list is empty.
		public void handleMessage(android.os.Message msg) {

			lvNotify.stopRefresh();
			lvNotify.stopLoadMore();
			ArrayList<NotifyIndexDataS> newData = new ArrayList<NotifyIndexDataS>();
			newData = (ArrayList<NotifyIndexDataS>) msg.obj;
			if (msg.what == 1)// 刷新
			{
				if (newData.size() > 0) {
					// A full refresh page (20 items) replaces the whole list and adapter. A
					// shorter page is prepended and then upCacheDataNum syncs counts. For example,
					// 20 shown plus 3 returned gives 23 with the new 3 on top, while 20 returned
					// gives exactly those 20.
					if (newData.size() > 19) {
						notifyListData = newData;
						adapter = new NotiftyClassIndexListAdapter(
								NotifyClassIndexLists.this, notifyListData,
								ClassID);
						lvNotify.setAdapter(adapter);
					} else {
						// When the list is empty there is nothing to prepend to, so the response
						// becomes the list and gets a new adapter.
						if (notifyListData.size() > 0) {
							notifyListData.addAll(0, newData);
							adapter.notifyDataSetChanged();
							upCacheDataNum();
						} else {
							notifyListData = newData;
							adapter = new NotiftyClassIndexListAdapter(
									NotifyClassIndexLists.this, notifyListData,
									ClassID);
							lvNotify.setAdapter(adapter);
						}
					}
				}
			} else if (msg.what == 2)// 加载多
			{
				// Load-more results are appended to the end. An empty response leaves the list
				// untouched.
				if (newData.size() > 0) {
					if (notifyListData.size() > 0) {
						notifyListData.addAll(newData);
						adapter.notifyDataSetChanged();
					} else {
						notifyListData = newData;
						adapter = new NotiftyClassIndexListAdapter(
								NotifyClassIndexLists.this, notifyListData,
								ClassID);
						lvNotify.setAdapter(adapter);
					}
				}
			}
			// The empty-state layout and the list swap visibility based on the final size,
			// whichever branch ran.
			if (notifyListData.size() > 0) {
				lyNull.setVisibility(View.GONE);
				lvNotify.setVisibility(View.VISIBLE);
			} else {
				lyNull.setVisibility(View.VISIBLE);
				lvNotify.setVisibility(View.GONE);
			}

		};
	};

	// 本地数据
	void getCacheData() {
		// Any read or cast failure is swallowed, leaving the lists empty as set in onCreate. A
		// null read result also leaves them unchanged.
		try {
			File f = new File(Cache_FilePath + Cache_FileName);
			if (f.exists())// 存在本地消息
			{
				notifyListCacheData = (ArrayList<NotifyIndexDataS>) serializablehelper
						.Read(Cache_FilePath + Cache_FileName);
				if (notifyListCacheData != null) {
					Log.e("本地数据", notifyListCacheData.size() + "");
					// Both fields now reference the same list. More than 19 cached items enables
					// load-more before any network reply.
					notifyListData = notifyListCacheData;
					if (notifyListCacheData.size() > 19) {
						lvNotify.setPullLoadEnable(true);
					}
					adapter = new NotiftyClassIndexListAdapter(
							NotifyClassIndexLists.this, notifyListData, ClassID);
					lvNotify.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
		}

	}

	// 网络数据
	void getData(final int type, int articleId, int pageId, int pageSize) {
		// type is 1 for initial or refresh and 2 for load-more, and is echoed back to the server.
		// All shown calls pass pageId 1 and rely on articleId for position. list is final so the
		// callback can fill it.
		final ArrayList<NotifyIndexDataS> list = new ArrayList<NotifyIndexDataS>();
		String getDataUrl = "Notify2/GetMyClassList.ashx?token=" + token
				+ "&classID=" + ClassID + "&pageID=" + pageId + "&pageSize="
				+ pageSize + "&articleID=" + articleId + "&type=" + type;
		Log.d("NotifyClassIndexLists",
				ServiceHelper.URL("Notify2/GetMyClassList.ashx"));
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from a string resource parsed as an int, so that resource must hold
		// only digits.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(getDataUrl),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A failure only shows a toast. The list, the refresh indicators and the
						// title progress bar are left as they are.
						TipsToast.showTips(NotifyClassIndexLists.this,
								R.drawable.icon_popup_sad,
								getString(R.string.web_error));
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						// The body is decoded with the platform default charset. Hiding proTitle
						// here ends the loading state started in onCreate.
						String context = new String(arg2);
						proTitle.setVisibility(View.GONE);
						System.out.println(context);
						try {
							JSONObject json = new JSONObject(context);
							int Result = json.getInt("Result");
							// Result 0 carries a list, 2 means nothing new and triggers a count
							// sync, and any other value shows the server's Message.
							if (Result == 0) {
								JSONArray jsonlist = json.getJSONArray("List");
								// Load-more is switched by PageCount only for type 2. For type 1
								// it is only ever switched on, when more than 19 items arrive.
								if (type == 2) {
									if (json.getInt("PageCount") > 1) {
										lvNotify.setPullLoadEnable(true);
									} else {
										lvNotify.setPullLoadEnable(false);
									}
									lvNotify.stopLoadMore();
								} else if (type == 1) {
									if (jsonlist.length() > 19) {
										lvNotify.setPullLoadEnable(true);
									}
									lvNotify.stopLoadMore();
								}
								// 内容加入到对象里面
								for (int i = 0; i < jsonlist.length(); i++) {
									NotifyIndexDataS notifydata = new NotifyIndexDataS();
									notifydata
											.setArticleID(jsonlist
													.getJSONObject(i).getInt(
															"ArticleID"));
									notifydata.setTeamID(jsonlist
											.getJSONObject(i).getInt("TeamID"));
									notifydata.setSender(jsonlist
											.getJSONObject(i).getString(
													"Sender"));
									notifydata.setTSenderHeader(jsonlist
											.getJSONObject(i).getString(
													"TSenderHeader"));
									notifydata.setTitle(jsonlist
											.getJSONObject(i).getString("Title"));
									notifydata.setText(jsonlist
											.getJSONObject(i).getString("Text"));
									notifydata.setTurnText(jsonlist
											.getJSONObject(i).getString(
													"TurnText"));
									notifydata.setCommentCount(jsonlist
											.getJSONObject(i).getInt(
													"CommentCount"));
									notifydata
											.setBadgeCommentCount(jsonlist
													.getJSONObject(i)
													.getInt("BadgeCommentCount")
													+ "");
									notifydata.setReadStat(jsonlist
											.getJSONObject(i).getString(
													"ReadStat"));
									notifydata.setIsRead(jsonlist
											.getJSONObject(i).getInt("IsRead"));
									notifydata.setCanDelete(jsonlist
											.getJSONObject(i).getInt("CanDelete"));
									notifydata.setTime(jsonlist
											.getJSONObject(i).getString("Time"));
									notifydata.setType(jsonlist
											.getJSONObject(i).getInt("Type"));
									notifydata.setIsComment(jsonlist
											.getJSONObject(i).getInt("IsComment"));
									notifydata.setElementsCount(jsonlist
											.getJSONObject(i).getInt(
													"ElementsCount"));
									notifydata.setIsSender(jsonlist
											.getJSONObject(i).getInt("IsSender"));
									// CanTurn is computed locally, not read from JSON. It is 0
									// when the Sender contains 转发, when the item belongs to a
									// team, or when Type is 6.
									if (notifydata.getSender().indexOf("转发") != -1
											|| notifydata.getTeamID() != 0
											|| notifydata.getType() == 6) {
										notifydata.setCanTurn(0);
									} else {
										notifydata.setCanTurn(1);
									}
									// Type 6 items are given no Elements list, which matches the
									// tap handler ignoring Type 6.
									if (jsonlist.getJSONObject(i).getInt(
											"Type") != 6) {
										JSONArray jsonele = jsonlist
												.getJSONObject(i)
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
															.getString("FileUrl"));
											elementdata
													.setTThumbUrl(jsonele
															.getJSONObject(s)
															.getString(
																	"TThumbUrl"));
											elementdata.setType(jsonele
													.getJSONObject(s).getInt(
															"Type"));
											// Type 3 elements get a local mp3 path built from
											// FileUrl.hashCode(), for example
											// ".../recording/-4821.mp3", since hash codes can be
											// negative. The same path is set as SoundUrl whether
											// or not the file exists yet.
											if (jsonele.getJSONObject(s).getInt(
													"Type") == 3)// 语音数据
											{
												saveSoundPath = Environment
														.getExternalStorageDirectory()
														+ Recording_FILE
														+ jsonele
																.getJSONObject(s)
																.getString(
																		"FileUrl")
																.hashCode()
														+ ".mp3";
												// An existing file counts as present only if it is
												// non-empty. Otherwise a new thread starts a
												// download, so SoundUrl can point to a file still
												// being written.
												if (new File(saveSoundPath)
														.exists()
														&& new File(
																saveSoundPath)
																.length() > 0) {
													elementdata
															.setSoundUrl(saveSoundPath);
												} else {
													elementdata
															.setSoundUrl(saveSoundPath);
													final String soundurl = jsonele
															.getJSONObject(s)
															.getString(
																	"FileUrl");
													new Thread(
															new Runnable() {
																@Override
																public void run() {
																	try {
																		Log.d(
																				"MessagePaperIndex",
																				"下载"
																						+ soundurl
																								.hashCode());
																		// downLoadPrepareFile builds the same hash-based
																		// path, so the file lands where SoundUrl already
																		// points.
																		downLoadPrepareFile(soundurl);
																	} catch (Exception e) {
																		e
																				.printStackTrace();
																	}
																}
															}).start();
												}
											}
											Elementslist.add(elementdata);
										}
										notifydata.setElements(Elementslist);
									}
									list.add(notifydata);
								}
								// 返回
								Message message = Message.obtain();
								message.what = type;
								message.obj = list;
								message.arg1 = json.getInt("PageCount");
								handler.sendMessageDelayed(message, 0);
							} else if (Result == 2) {
								lvNotify.stopLoadMore();
								lvNotify.stopRefresh();
								if (type == 2) {
									lvNotify.setPullLoadEnable(false);
								}
								if (notifyListData.size() > 0) {
									lyNull.setVisibility(View.GONE);
									lvNotify.setVisibility(View.VISIBLE);
								} else {
									lyNull.setVisibility(View.VISIBLE);
									lvNotify.setVisibility(View.GONE);
								}
								upCacheDataNum();
							} else {
								TipsToast.showTips(NotifyClassIndexLists.this,
										R.drawable.icon_popup_sad,
										json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 更新缓存数据的动
	void upCacheDataNum() {
		// Sends the cached ArticleIDs as a comma list with a trailing comma, for example
		// "101,98,97,". Nothing is sent when the cache is empty.
		final ArrayList<NotifyCacheDataNum> cacheDataNum = new ArrayList<NotifyCacheDataNum>();
		if (notifyListCacheData.size() > 0) {
			String cacheNum = "";
			for (int i = 0; i < notifyListCacheData.size(); i++) {
				cacheNum += notifyListCacheData.get(i).getArticleID() + ",";
			}
			System.out.println(cacheNum);
			String getDataUrl = "Notify2/GetMyClassPList.ashx?token=" + token
					+ "&classID=" + ClassID + "&StrArticleID=" + cacheNum;
			Log.d("NotifyClassIndexLists",
					ServiceHelper.URL("Notify2/GetMyClassPList.ashx"));
			AsyncHttpClient client = new AsyncHttpClient();
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.get(ServiceHelper.URL(getDataUrl),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							TipsToast.showTips(NotifyClassIndexLists.this,
									R.drawable.icon_popup_sad,
									getString(R.string.web_error));
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String context = new String(arg2);
							System.out.println(context);
							try {
								JSONObject json = new JSONObject(context);
								// Each returned entry carries fresh counts and a State for one
								// ArticleID. Only Result 0 is acted on.
								if (json.getInt("Result") == 0) {
									JSONArray jsonList = json
											.getJSONArray("List");
									for (int i = 0; i < jsonList.length(); i++) {
										NotifyCacheDataNum dataNum = new NotifyCacheDataNum();
										dataNum.setArticleID(jsonList
												.getJSONObject(i).getInt(
														"ArticleID"));
										dataNum.setCommentCount(jsonList
												.getJSONObject(i).getInt(
														"CommentCount"));
										dataNum.setBadgeCommentCount(jsonList
												.getJSONObject(i).getInt(
														"BadgeCommentCount"));
										dataNum.setReadStat(jsonList
												.getJSONObject(i).getString(
														"ReadStat"));
										dataNum.setIsRead(jsonList
												.getJSONObject(i).getInt(
														"IsRead"));
										dataNum.setState(jsonList
												.getJSONObject(i).getInt("State"));
										cacheDataNum.add(dataNum);
									}
									for (int i = 0; i < cacheDataNum.size(); i++) {
										int ArticleID = cacheDataNum.get(i)
												.getArticleID();
										int State = cacheDataNum.get(i)
												.getState();
										// The first matching item is either removed (State 2) or
										// has its comment, badge, read-stat and read fields
										// overwritten. The loop then breaks, so removing an item
										// mid-loop never shifts later indices still being scanned.
										for (int j = 0; j < notifyListData
												.size(); j++) {
											if (ArticleID == notifyListData
													.get(j).getArticleID()) {
												if (State == 2) {
													notifyListData.remove(j);
												} else {
													notifyListData
															.get(j)
															.setCommentCount(
																	cacheDataNum
																			.get(
																					i)
																			.getCommentCount());
													notifyListData
															.get(j)
															.setBadgeCommentCount(
																	cacheDataNum
																			.get(
																					i)
																			.getBadgeCommentCount()
																			+ "");
													notifyListData
															.get(j)
															.setReadStat(
																	cacheDataNum
																			.get(
																					i)
																			.getReadStat());
													notifyListData
															.get(j)
															.setIsRead(
																	cacheDataNum
																			.get(
																					i)
																			.getIsRead());
													break;
												}
												break;
											}
										}
									}
									// The adapter is notified only when the server returned at
									// least one entry.
									if (cacheDataNum.size() > 0) {
										adapter.notifyDataSetChanged();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * datas is read only when resultCode is RESULT_OK. "position" is the list index put into the
	 * Intent when the item was opened.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent datas) {
		super.onActivityResult(requestCode, resultCode, datas);
		System.out.println("走了返回方法了");
		if (resultCode == RESULT_OK) {
			System.out.println("1");
			switch (requestCode) {
			case 1:// 发通知
				// Request 1 comes back from sending a notice or survey, and refreshes with the
				// same anchor rule as pull-to-refresh.
				if (notifyListData.size() > 0) {
					getData(1, notifyListData.get(0).getArticleID(), 1,
							PageSize);
				} else {
					getData(1, 0, 1, PageSize);
				}
				break;
			case 2:
				System.out.println("2");
				// For request 2, only UP_LIST 0 with a valid position marks that item as read.
				int TYPE = datas.getIntExtra("UP_LIST", -1);
				if (TYPE == 0)// 未读至ALL
				{
					if (datas.getIntExtra("position", -1) != -1) {
						System.out.println("3");
						notifyListData.get(datas.getIntExtra("position", -1))
								.setIsRead(1);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:// 删除通知
				// Requests 3 and 4 remove the item at the returned index. Indices after it shift
				// down by one.
				if (datas.getIntExtra("position", -1) != -1) {
					int position = datas.getIntExtra("position", -1);
					notifyListData.remove(position);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if (datas.getIntExtra("position", -1) != -1) {
					int position = datas.getIntExtra("position", -1);
					notifyListData.remove(position);
					adapter.notifyDataSetChanged();
				}
				break;
			case 5:// 修改已读/未读人数
				if (datas.getIntExtra("position", -1) != -1) {
					int position = datas.getIntExtra("position", -1);
					// The read stat is replaced unless the returned "unReadNum" is the literal
					// text "null".
					if (!datas.getStringExtra("unReadNum").equals("null")) {
						notifyListData.get(position).setReadStat(
								datas.getStringExtra("unReadNum"));
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:// 修改评论数
				if (datas.getIntExtra("position", -1) != -1) {
					int position = datas.getIntExtra("position", -1);
					// The returned Num is a change, not a total. For example, 4 comments plus Num
					// 2 gives 6, and a missing Num adds 0.
					int num = notifyListData.get(position).getCommentCount()
							+ datas.getIntExtra("Num", 0);
					notifyListData.get(position).setCommentCount(num);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * 做缓存写入
	 */
	void setCacheDate() {
		// Writes at most the first 20 items (indices 0 to 19). An empty list writes nothing, so
		// the previous cache file is kept.
		System.out.println("缓存写入");
		if (notifyListData.size() > 0) {
			ArrayList<NotifyIndexDataS> CacheData = new ArrayList<NotifyIndexDataS>();
			for (int i = 0; i < notifyListData.size() && i <= 19; i++) {
				CacheData.add(notifyListData.get(i));
			}
			serializablehelper.Write(CacheData, Cache_FilePath, Cache_FileName);
		}
	}

	// 下载文件
	public void downLoadPrepareFile(String url) {
		// The target path matches the one built in getData, so an existing file is reused on later
		// loads.
		File soundFile = new File(Environment.getExternalStorageDirectory()
				+ Recording_FILE + url.hashCode() + ".mp3");
		// A missing file has length 0, so in practice this downloads only when the file does not
		// exist.
		if (!soundFile.exists() && soundFile.length() <= 0) {
			Log.v(TAG, "start download");
			try {
				if (!new File(Environment.getExternalStorageDirectory()
						+ Recording_FILE).exists()) {
					new File(Environment.getExternalStorageDirectory()
							+ Recording_FILE).mkdirs();
				}
				// Setting http.keepAlive to false is a process-wide system property, so it also
				// affects other connections opened through URL.
				System.setProperty("http.keepAlive", "false");
				URL Url;
				// ".mp3" is appended to the server URL before connecting, while the local name
				// uses the URL's hash code.
				Url = new URL(url + ".mp3");
				URLConnection conn = Url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) {
					Log.e(TAG, "没有下载流");
				}
				FileOutputStream FOS = new FileOutputStream(soundFile);
				byte buf[] = new byte[1024];
				int numread = 0;
				// The body is copied in 1 KB chunks until read returns -1. Any exception is only
				// printed, which can leave a partial or empty file behind.
				for (;;) {
					numread = is.read(buf);
					if (numread == -1) {
						break;
					} else {
						FOS.write(buf, 0, numread);
					}
				}
				is.close();
				Log.v(TAG, "download finish");
				FOS.flush();
				if (FOS != null) {
					FOS.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Saving the cache here lets the next onCreate show the list immediately and anchor its first
	 * request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setCacheDate();
	}
}
