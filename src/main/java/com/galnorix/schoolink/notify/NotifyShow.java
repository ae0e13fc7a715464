/*
 * Shows one notice article in a WebView and lets its page start file downloads and sound playback
 * through the JavaScript name "wst". initView reads the article's IDs and permissions from the
 * launching intent, builds the page URL with the stored token, and wires the back, comment, stop
 * and more buttons. A page download call is posted to the main thread, which starts a worker
 * thread running downFile. That thread reports through sendMsg to handler, which updates the
 * progress bar and, in batch mode, starts the next file. The more popup leads to the read list, a
 * page reload, the delete request or the forward screen.
 */
package com.galnorix.schoolink.notify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.EscapeHelper;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.helper.WebJsHelper;
import com.galnorix.schoolink.pop.NotifyMorePOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyShow extends WebJsHelper {

	/**
	 * The IDs and flags below come from intent extras and are 0 when the extra is missing;
	 * ArticleID and ClassID go into the page URL and into every screen this one opens.
	 */
	int ArticleID;// 通知ID
	int IsComment;
	int IsSender;
	int ClassID;// 班级ID
	/**
	 * If any of the three permission flags is above zero, the more button is shown; a TeamID above
	 * zero makes the read list get IsSender 0.
	 */
	int CanTurn,CanReport,CanDelete,TeamID;//转发，举报，删除
	Button back, more;
	LinearLayout l_down;
	String token;
	SharedPreferences spuser;
	String CommentID;
	TextView txt_pl, txt_xznum;
	Button bt_stop;
	RelativeLayout l_web;
	String s;
	int actionID;
	NotifyMorePOP morepop;
	private OutputStream outputStream;
	private URLConnection connection;
	private InputStream inputStream;
	View bbView;

	final int REPLY_COMMENT = 0;
	private ProgressBar pro;
	/**
	 * Bound to the main thread, so page callbacks that arrive on another thread post their view
	 * work through it.
	 */
	Handler mHandler = new Handler();

	private String savePathString;
	Thread tdown;
	/**
	 * fileSize is written by the worker thread and read by handler for the bar's maximum; the
	 * handler resets it and downLoadFileSize to 0 after each file.
	 */
	int fileSize;
	private String tempUrl;
	private String contentName;
	private String tempFileName;
	private String tempFileType;
	int downLoadFileSize;
	/**
	 * Set by the stop button and the back key; the worker checks it after each chunk, and handler
	 * case 2 checks it before going on.
	 */
	boolean stopRequested;
	/**
	 * True while a worker thread is running a download; cleared on errors and when a download
	 * finishes without a stop.
	 */
	boolean downrun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_show);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		more = (Button) findViewById(R.id.more);
		l_down = (LinearLayout) findViewById(R.id.l_down);
		txt_pl = (TextView) findViewById(R.id.txt_pl);
		bt_stop = (Button) findViewById(R.id.bt_stop);
		pro = (ProgressBar) findViewById(R.id.pr);
		l_web = (RelativeLayout) findViewById(R.id.l_web);
		bbView = findViewById(R.id.bbView);
		webview = (WebView) findViewById(R.id.webView);
		txt_xznum = (TextView) findViewById(R.id.txt_xznum);

		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		IsComment = getIntent().getIntExtra("IsComment", 0);
		IsSender = getIntent().getIntExtra("IsSender", 0);
		CanDelete= getIntent().getIntExtra("CanDelete",0);
		CanTurn = getIntent().getIntExtra("CanTurn", 0);
		ClassID = getIntent().getIntExtra("ClassID", 0);
		CanReport = getIntent().getIntExtra("CanReport", 0);
		TeamID = getIntent().getIntExtra("TeamID", 0);

		// If no Token was saved, token is null, and string concatenation puts the text "null" into
		// the URLs.
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		CommentID = "0";

		showWEB();

		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		if (CanReport > 0 || CanTurn > 0 || CanDelete > 0) {
			more.setVisibility(Button.VISIBLE);
		} else
			more.setVisibility(Button.INVISIBLE);

		txt_pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(NotifyShow.this,
						CommentActivity.class);
				in.putExtra("ArticleID", ArticleID);
				in.putExtra("ClassID", ClassID);
				startActivity(in);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playing sound is stopped before the popup opens, and StopPlaySound tells the
				// page so its controls match.
				if (mMediaPlayer.isPlaying()) {
					Media_url = "";
					mMediaPlayer.stop();
					webview.loadUrl("javascript:StopPlaySound()");
				}
				// The popup gets the three permission flags so it can show matching items; its
				// clicks go to itemsOnClicks, which closes it first.
				morepop = new NotifyMorePOP(
						NotifyShow.this,
						itemsOnClicks,
						CanTurn,
						CanDelete,
						CanReport,
						1);
				// 显示窗口
				morepop.showAtLocation(
						(View) NotifyShow.this.findViewById(R.id.ll_class_message),
						Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		// An IsComment value of 2 hides the bar with the comment entry.
		if (IsComment == 2)
			l_down.setVisibility(View.GONE);
		// 拦截遮罩层的点击
		bbView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		// The overlay hides at once, but the worker only notices the flag after its current read
		// returns, then sends code 2.
		bt_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRequested = true;
				bt_stop.setVisibility(View.GONE);
				pro.setVisibility(View.GONE);
				bbView.setVisibility(View.GONE);
				txt_xznum.setVisibility(View.GONE);
				pro.setProgress(0);
			}
		});
	}

	private void showWEB() {

		// JavaScript must be on for the page to reach the "wst" methods and for the StopPlaySound
		// calls to run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);

		/* 添加Js回调到页面 */
		webview.addJavascriptInterface(this, "wst");

		EscapeHelper.Escape(ServiceHelper.URL());
		// With ArticleID 15 and ClassID 3, the page loaded is URLh() +
		// "ArticleDetailV41/ArticleNormal.aspx?token=…&ArticleID=15&ClassID=3".
		webview.loadUrl(ServiceHelper.URLh() + "ArticleDetailV41/"
				+ "ArticleNormal.aspx?token=" + token + "&ArticleID="
				+ ArticleID + "&ClassID=" + ClassID);
		System.out.println(ServiceHelper.URLh() + "ArticleDetailV41/"
				+ "ArticleNormal.aspx?token=" + token + "&ArticleID="
				+ ArticleID + "&ClassID=" + ClassID);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back always requests a stop of any running download and closes the screen; downrun only
		// decides whether a log line is written. Other keys return false and are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (downrun)
				stopRequested = true;
			else
				Log.d("Show", "false");
			stopRequested = true;
			finish();
			ret = true;
		}

		return ret;
	}

	/**
	 * WebView calls interface methods on a background thread, so Down, which changes views, is
	 * posted to the main thread; filesdown false makes handler case 2 take the single-file branch.
	 */
	@android.webkit.JavascriptInterface
	public void WebDownloadFile(final String src, final String name) {
		filesdown = false;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Down(src, name);

			}
		});
	}

	@android.webkit.JavascriptInterface
	public void WebDownloadFiles(final String content) {
		// Batch state is reset before parsing, so a new batch always starts at index 0 with empty
		// lists.
		filesdown = true;
		stopRequested = false;
		filesurl.clear();
		filesname.clear();
		filesNum = 0;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				JSONObject js;
				try {
					// The page sends {"List":[{"src":…,"alt":…}, …]}; each alt becomes a saved
					// file name. A missing key throws JSONException, which is logged, and Downs is
					// not called.
					js = new JSONObject(content);
					Log.i("a", content);
					JSONArray json = js.getJSONArray("List");
					for (int i = 0; i < json.length(); i++) {
						String src = json.getJSONObject(i).getString("src");
						String name = json.getJSONObject(i).getString("alt");
						filesurl.add(src);
						filesname.add(name);
					}
					Downs(filesNum);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts download number i of the batch on a worker thread. When that download finishes,
	 * handler case 2 advances filesNum and calls this again, so files download one after another,
	 * never in parallel.
	 */
	public void Downs(int i) {
		bt_stop.setVisibility(View.VISIBLE);
		pro.setVisibility(View.VISIBLE);
		bbView.setVisibility(View.VISIBLE);
		txt_xznum.setVisibility(View.VISIBLE);

		// i must be a valid index into both lists; both are filled in the same order, so they stay
		// the same length.
		final String src = filesurl.get(i);
		final String name = filesname.get(i);

		// For index 1 of 5 names, this shows "正在下载" and then "2/5" on a second line.
		txt_xznum.setText("正在下载\n" + (i + 1) + "/" + filesname.size());
		Log.e("src", src);
		Log.e("name", name);
		tdown = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("NotifyShow", "WebDownloadFiles");
				downrun = true;
				try {
					// a link with no dot after its last slash has no extension
					int slash = src.lastIndexOf("/");
					int dot = src.lastIndexOf(".") > slash ? src.lastIndexOf(".") : src.length();
					tempFileType = src.substring(dot,
							src.length()); // 得到文件的类型
					Log.d("URL", "tempFileType" + tempFileType);
					tempFileName = src.substring(slash + 1,
							dot); // 得到文件的名字（不包括扩展名）
					Log.d("URL", "tempFileName" + tempFileName);
					tempUrl = src.substring(0, src.lastIndexOf("/") + 1);
					Log.d("URL", "tempUrl" + tempUrl);
					Log.d("URL", "name" + name);
					// The saved file is named by the page's name plus the extension taken from the
					// URL, not from that name.
					contentName = name;
					downFile(src);
				} catch (ClientProtocolException e) {
					downrun = false;
					e.printStackTrace();
				} catch (IOException e) {
					downrun = false;
					e.printStackTrace();
				}
			}
		});
		tdown.start();
	}

	int filesNum;
	List<String> filesurl = new ArrayList<String>();
	List<String> filesname = new ArrayList<String>();

	// 下载文件
	public void Down(final String src, final String name) {
		// Unlike Downs, no file counter is shown, and stopRequested is cleared here because
		// WebDownloadFile does not clear it.
		bt_stop.setVisibility(View.VISIBLE);
		pro.setVisibility(View.VISIBLE);
		bbView.setVisibility(View.VISIBLE);
		stopRequested = false;
		tdown = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("NotifyShow", "WebDownloadFile");
				downrun = true;
				try {
					// a link with no dot after its last slash has no extension
					int slash = src.lastIndexOf("/");
					int dot = src.lastIndexOf(".") > slash ? src.lastIndexOf(".") : src.length();
					tempFileType = src.substring(dot,
							src.length()); // 得到文件的类型
					Log.d("URL", "tempFileType" + tempFileType);
					tempFileName = src.substring(slash + 1,
							dot); // 得到文件的名字（不包括扩展名）
					Log.d("URL", "tempFileName" + tempFileName);
					tempUrl = src.substring(0, src.lastIndexOf("/") + 1);
					Log.d("URL", "tempUrl" + tempUrl);
					Log.d("URL", "name" + name);
					contentName = name;
					downFile(src);
				} catch (ClientProtocolException e) {
					downrun = false;
					e.printStackTrace();
				} catch (Exception e) {
					downrun = false;
					e.printStackTrace();
				}
			}
		});
		tdown.start();
	}

	private Boolean filesdown = false;

	/**
	 * Runs on the worker thread: opens the URL, writes the body to
	 * /Schoolink/download/<contentName><tempFileType> on external storage, and reports through
	 * sendMsg with 0 at start, 1 per chunk, 2 at the end and -1 on any exception.
	 */
	public void downFile(String urlString) throws IOException {
		try {
			URL url;
			try {
				url = new URL(urlString);
				connection = url.openConnection();

				if (connection.getReadTimeout() == 5) {
					Log.i("---------->", "当前网络有问题");
				}
				// 上句表示根据urlString 来构造URL 对象，再，打开URL
				connection.connect();// 连接
				inputStream = connection.getInputStream();
				// 通过url 得到资源文件的输入流
			} catch (MalformedURLException e1) {
				downrun = false;
				e1.printStackTrace();
			} catch (IOException e) {
				downrun = false;
				e.printStackTrace();
			}

			// The folder is created on first use; mkdirs also makes any missing parent folders.
			String savePath = Environment.getExternalStorageDirectory()
					+ "/Schoolink/download/";
			File saveDir = new File(savePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			// With contentName "Plan" and tempFileType ".pdf", this is <external
			// storage>/Schoolink/download/Plan.pdf.
			String targetPath = Environment.getExternalStorageDirectory()
					+ "/Schoolink/download/" + contentName + tempFileType;
			File file = new File(targetPath);
			// A name such as "../x" would resolve outside the download folder; the stream is
			// closed, and the IOException raised here reaches the outer catch, which sends -1.
			if (!isInsideDir(saveDir, file)) {
				savePathString = null;
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				throw new IOException("Invalid file name: " + contentName
						+ tempFileType);
			}
			// Kept so handler can delete this file on error.
			savePathString = targetPath;
			Log.d("URL", "savePathString" + savePathString);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// FileOutputStream truncates an existing file of the same name.
			outputStream = new FileOutputStream(file);// 输出

			byte[] buffer = new byte[1024];
			int i = 0;
			int numread = 0;
			// URLConnection returns -1 when the server sends no length.
			fileSize = connection.getContentLength();
			// Code 0 makes the handler set the bar's maximum before any chunk arrives.
			sendMsg(0);
			while (((numread = inputStream.read(buffer)) != -1)) {
				// 表示每次向buffer 里写内容，直到read 返回为-1 表示已经读到资源文件的最后一个字节了
				outputStream.write(buffer, 0, numread);

				downLoadFileSize += numread;

				// One message per read, so a 10 KB file sent in full 1024-byte reads gives about
				// ten progress updates.
				sendMsg(1);
				i++;
				Log.d("Show", "shuju" + i);
				if (stopRequested) {
					break;
				}
			}
			// Code 2 is sent after a stop as well; handler uses stopRequested to tell a stop from
			// a finished file.
			sendMsg(2);
			try { // 关闭输入输出流
				outputStream.close();
				inputStream.close();
			} catch (Exception ex) {
				downrun = false;
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}

		} catch (Exception e) {
			// Any failure, including the file-name check above, ends here and becomes code -1.
			sendMsg(-1);
		}
	}

	/**
	 * Compares canonical paths after resolving "..". The added separator makes a sibling folder
	 * such as ".../download2/a" fail the prefix test against ".../download/".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * The code rides in Message.what; handler reads it on the main thread, so the worker never
	 * touches views directly.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Handles the download codes: -1 error, 0 start, 1 progress, 2 file ended; any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					downrun = false;
					bt_stop.setVisibility(View.GONE);
					pro.setVisibility(View.GONE);
					bbView.setVisibility(View.GONE);
					pro.setProgress(0);
					fileSize = 0;
					downLoadFileSize = 0;
					msg.getData().getString("error");
					TipsToast.showTips(NotifyShow.this,
							R.drawable.icon_popup_sad, "服务器文件错误");
					try {
						// If the error came before a target path was set, savePathString is null,
						// new File throws, and the empty catch ignores it.
						File file = new File(savePathString);
						file.delete();
					} catch (Exception e) {
					}
					break;
				case 0:
					pro.setMax(fileSize);
					pro.setProgress(downLoadFileSize);
					break;
				case 1:
					pro.setProgress(downLoadFileSize);
					break;
				case 2:
					// In batch mode, filesNum is moved to the next index, and the next download
					// starts only if that index exists and no stop was requested. A stop leaves
					// filesdown true and the remaining files unfetched.
					if (filesdown) {
						filesNum++;
						// With 3 files, finishing index 0 makes filesNum 1 and 3 >= 2 starts
						// Downs(1); after index 2, filesNum is 3 and 3 >= 4 fails, so the batch
						// ends.
						if (filesurl.size() >= filesNum + 1) {
							if (!stopRequested) {
								pro.setProgress(0);
								fileSize = 0;
								downLoadFileSize = 0;

								Downs(filesNum);
							} else {
								pro.setProgress(0);
								fileSize = 0;
								downLoadFileSize = 0;
							}
						} else {
							if (!stopRequested) {
								downrun = false;
								bt_stop.setVisibility(View.GONE);
								pro.setVisibility(View.GONE);
								bbView.setVisibility(View.GONE);
								txt_xznum.setVisibility(View.GONE);
								pro.setProgress(0);
								fileSize = 0;
								downLoadFileSize = 0;
								// The count is the size of the whole list, e.g.
								// "3个文件已下载到/Schoolink/download/".
								TipsToast.showTips(
										NotifyShow.this,
										R.drawable.icon_popup_happy,
										filesurl.size()
												+ "个文件已下载到/Schoolink/download/");
								filesdown = false;

							} else {
								pro.setProgress(0);
								fileSize = 0;
								downLoadFileSize = 0;
								filesdown = true;
							}
						}
					} else {
						// Single download: with no stop, the overlay closes and the saved file is
						// opened; after a stop, only the counters are reset.
						if (!stopRequested) {
							downrun = false;
							bt_stop.setVisibility(View.GONE);
							pro.setVisibility(View.GONE);
							bbView.setVisibility(View.GONE);
							txt_xznum.setVisibility(View.GONE);
							pro.setProgress(0);
							fileSize = 0;
							downLoadFileSize = 0;
							TipsToast.showTips(NotifyShow.this,
									R.drawable.icon_popup_happy, "文件已下载到/Schoolink/download/"
											+ contentName);
							// Rebuilt from the same parts as targetPath in downFile, so it names
							// the file that was just written.
							savePathString = Environment
									.getExternalStorageDirectory()
									+ "/Schoolink/download/"
									+ contentName
									+ tempFileType;
							Log.d("TAG", "savePathString" + savePathString);

							// openFile comes from the parent class and builds the intent that
							// opens the saved file.
							startActivity(openFile(savePathString));

						} else {
							pro.setProgress(0);
							fileSize = 0;
							downLoadFileSize = 0;
						}
					}

					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// 更多
	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

		public void onClick(View v) {
			// 隐藏弹出窗口
			morepop.dismiss();

			switch (v.getId()) {
			case R.id.pop_yd: // 查看已读未读
				Intent in = new Intent(NotifyShow.this,
						UnReadActivity.class);
				in.putExtra("ArticleID", ArticleID);
				// Inside a team, IsSender 0 is always sent; otherwise the value from the launching
				// intent is used.
				if(TeamID>0)
					in.putExtra("IsSender",0);
				else
					in.putExtra("IsSender", IsSender);
				in.putExtra("ClassID", ClassID);
				startActivity(in);
				break;
			case R.id.pop_sx: // 刷新
				showWEB();
				break;
			case R.id.pop_del:// 删除我自己的消息
				del();
				break;
			case R.id.pop_zf:// 转发到班级
				Intent intent = new Intent(NotifyShow.this,
						ForwardingClassList.class);
				intent.putExtra("ClassID", ClassID);
				intent.putExtra("ArticleID", ArticleID);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	// 删除开始
	private void del() {
		// Relative path; ServiceHelper.URL adds the server base. The token and ArticleID identify
		// the notice to delete.
		String url = "Notify/ClassNotifyDelete.ashx?" + "token=" + token
				+ "&articleID=" + ArticleID;
		AsyncHttpClient client = new AsyncHttpClient();
		// The short_time string resource must hold a plain integer, or Integer.valueOf throws.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				TipsToast.showTips(NotifyShow.this, R.drawable.icon_popup_sad,
						getString(R.string.web_error));

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String content = new String(arg2);
					JSONObject json = new JSONObject(content);
					int Result = json.getInt("Result");
					// A Result of 0 means success; in both cases the server's Message text is
					// shown.
					if (Result == 0) {
						TipsToast.showTips(NotifyShow.this,
								R.drawable.icon_popup_happy,
								json.getString("Message"));

						Intent in = new Intent();
						// Returns the list position the caller passed in, or -1 if none, so the
						// caller can remove that row.
						in.putExtra("position", getIntent().getIntExtra(
								"position", -1));
						NotifyShow.this.setResult(RESULT_OK, in);
						finish();
					} else // 失败
					{
						TipsToast.showTips(NotifyShow.this,
								R.drawable.icon_popup_sad,
								json.getString("Message"));
					}

				} catch (JSONException e) {
					TipsToast.showTips(NotifyShow.this,
							R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}
			}
		});
	}

	// 删除结束

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page start and resume are paired with the page end and pause in onPause.
		FloatHelperWriteSp.FloatHelperWriteSp(this);
		MobclickAgent.onPageStart("NotifyShow"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
		// Stops sound on leaving the screen and tells the page, so its player controls show
		// stopped.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			webview.loadUrl("javascript:StopPlaySound()");
		}
		webview.onPause();
		MobclickAgent.onPageEnd("NotifyShow");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			webview.loadUrl("javascript:StopPlaySound()");
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		webview.destroy();
		super.onDestroy();
	}
}
