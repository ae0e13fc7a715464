/*
 * Turns JPush custom messages into status-bar notifications and picks the screen a tap opens from
 * the "pushtype" field of the extras JSON. onReceive stores the context, preferences and one
 * prepared Notification in fields. The switch then either posts that notification at once or, for
 * type 4 and for type 1 when paramet2 is not 6, calls getData. The asynchronous callback of
 * getData fills nid and calls show, which finishes and posts the same notification. Every path
 * that posts also writes "tab" = 1 into the "user" preferences.
 */
package com.galnorix.schoolink.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyListData;
import com.galnorix.schoolink.helper.ContextUtil;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.notify.NotifyClassIndexLists;
import com.galnorix.schoolink.notify.NotifySurveyActivity;
import com.galnorix.schoolink.notify.XTMessageList;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	Intent intents;
	NotificationManager nm;
	Notification notification;
	CharSequence contentTitle;
	CharSequence contentText;
	PendingIntent contentIntent;
	Bundle bundle;
	SharedPreferences spuser;
	SharedPreferences spnewclass;
	String token;
	/**
	 * Application-wide context, taken when the receiver is created; it is used for preferences and
	 * resource strings instead of the broadcast context.
	 */
	Context appContext = ContextUtil.getInstance();

	int ClassID;
	int JGboolean;
	/**
	 * Keeps the broadcast context so that show(), which runs from the HTTP callback after
	 * onReceive has returned, can still build intents and send broadcasts.
	 */
	Context contexts;
	@Override
	public void onReceive(Context context, Intent intent) {
		spnewclass = appContext.getSharedPreferences("newclass",
				Context.MODE_APPEND);
		spuser = appContext.getSharedPreferences("user",
				Context.MODE_APPEND);
		token = spuser.getString("Token", null);
		bundle = intent.getExtras();
		contexts=context;
		intents=intent;
		// Only custom-message broadcasts are handled; any other JPush action leaves this method
		// without doing anything.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out
					.println("收到了自定义消息。消息内容是："
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String tickerText = bundle
					.getString(JPushInterface.EXTRA_MESSAGE);
			System.out.println(tickerText);
			// The notification is built before parsing so that every branch, the catch fallback
			// and the later show() call all reuse one instance with auto-cancel and default
			// lights, sound and vibration.
			notification = new Notification(R.drawable.icon, tickerText,
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 默认的灯光、声音和震动
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			contentTitle = "班讯通";
			contentText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			try {
				// Missing or malformed extras, or a missing "pushtype" key, throw here, and the
				// catch below posts the generic MainActivity notification.
				JSONObject json = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));
				int type = (int) json.getInt("pushtype");
				System.out.println("收到了自定义消息。type："
						+ type
						+ "**"
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));
				switch (type) {
				case 1:
					System.out.println("收到了自定义消息1");
					int id = (int) json.getInt("paramet1");
					int ffid = (int) json.getInt("paramet2");
					// When paramet2 is 6, the survey screen opens with paramet1 as ArticleID; any
					// other value fetches class details for paramet1 through getData.
					if (ffid == 6) {
						Intent in = new Intent(contexts, NotifySurveyActivity.class);
						in.putExtra("ArticleID", id);
						// 保存数据
						spuser.edit().putInt("tab", 1).commit();

						// The article id serves as both request code and notification id. Two
						// pushes for article 42 replace each other, while a push for article 43
						// gets its own entry, and FLAG_UPDATE_CURRENT refreshes the extras.
						contentIntent = PendingIntent.getActivity(contexts, id,
								in, PendingIntent.FLAG_UPDATE_CURRENT);
						// 设置notification的具体信息
						notification.setLatestEventInfo(contexts, contentTitle,
								contentText, contentIntent);
						nm.notify(id, notification);
					} else {
						getData(id);
					}

					break;
				case 2:
					System.out.println("收到了自定义消息2");
					Intent in = new Intent(context, XTMessageList.class);
					in.putExtra("type", 1);
					spuser.edit().putInt("tab", 1).commit();

					contentIntent = PendingIntent.getActivity(context, 0, in,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 设置notification的具体信息
					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);
					// Type 2 always posts under id 2, so a newer system message replaces the
					// previous one; the ordered MESSAGE_XTXX broadcast follows the post.
					nm.notify(2, notification);
					Intent messageins = new Intent(
							"com.galnorix.schoolink.MESSAGE_XTXX");
					context
							.sendOrderedBroadcast(messageins, null);
					break;
				case 4:
					System.out.println("收到了自定义消息4");
					// This local variable shadows the ClassID field; only the local value reaches
					// getData.
					int ClassID = json.getInt("paramet1");
					getData(ClassID);
					break;
				default:
					System.out.println("收到了自定义消息*");
					Intent ins = new Intent(context, MainActivity.class);
					spuser.edit().putInt("tab", 1).commit();

					contentIntent = PendingIntent.getActivity(context, 0, ins,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 设置notification的具体信息
					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);
					// The default branch, the catch block and show(0) all use id 0 and request
					// code 0, so they share one notification slot.
					nm.notify(0, notification);
				}
			} catch (Exception e) {
				System.out.println("收到了自定义消息5");
				
				Intent ins = new Intent(context, MainActivity.class);
				// Also sets "Sxx" in the "newclass" preferences, the same as the show(0) fallback.
				spnewclass.edit().putBoolean("Sxx", true).commit();
				spuser.edit().putInt("tab", 1).commit();
				contentIntent = PendingIntent.getActivity(context, 0, ins,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// 设置notification的具体信息
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				nm.notify(0, notification);
			}
		}

	}

	/**
	 * Looks only at the top task from getRunningTasks(1). It returns true when that task's top
	 * activity belongs to another package, and false when the activity is this app's or the list
	 * is empty.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				Log.i("后台", "1");
				return true;
			}
		}
		Log.i("前台", "1");
		return false;
	}

	/**
	 * Returns the simple class name of the top activity, e.g.
	 * "com.galnorix.schoolink.main.MainActivity" gives "MainActivity"; a name with no dot comes
	 * back whole, because lastIndexOf returns -1.
	 */
	private String getRunningActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		String runningActivity2 = runningActivity.substring(
				runningActivity.lastIndexOf(".") + 1, runningActivity.length());
		Log.d("URL", runningActivity2);
		Log.i("前台", runningActivity);
		return runningActivity2;
	}

	/**
	 * 获取班级信息
	 */
	private void getData(final int ClassID) {
		// The real request carries the token, but the logged address below leaves it out. The
		// timeout comes from the short_time string resource parsed as an integer.
		String url = "Notify/ClassNotifyPushParametV4.ashx?token=" + token
				+ "&ClassID=" + ClassID;
		Log.d("FILENAME", ServiceHelper.URL("Notify/ClassNotifyPushParametV4.ashx?ClassID=" + ClassID));
		AsyncHttpClient client = new AsyncHttpClient();
		int webtime = Integer.valueOf(appContext.getString(R.string.short_time));
		client.setTimeout(webtime);
		// The handler runs after onReceive has finished, which is why show() depends on the fields
		// stored there.
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			// 成功的回调
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String content = new String(arg2);
				try {
					Log.d("FILENAME", "--noticeinfo---" + content);
					JSONObject json = new JSONObject(content);
					int CODE = json.getInt("Result");

					// A Result of 0 copies ClassID, ClassName and Popem into nid and posts the
					// class-list notification. Any other code, a JSON error or a network failure
					// ends in show(0).
					if (CODE == 0) {
						nid.setClassID(json.getInt("ClassID"));
						nid.setCaption(json.getString("ClassName"));
						nid.setPopem(json.getInt("Popem"));
						show(1);
					} else {
						show(0);
					}
					Log.d("FILENAME", "正常1");

				} catch (JSONException e) {

					show(0);
					Log.d("FILENAME", "解析0");

					e.printStackTrace();
				}
			}

			// 失败回调
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.d("FILENAME", "网络错误0");
				show(0);
			}
		});
	}

	/**
	 * Shared between the getData callback, which fills it, and show(1), which reads it.
	 */
	NotifyListData nid = new NotifyListData();

	/**
	 * Mode 1 opens NotifyClassIndexLists and uses the class id as both request code and
	 * notification id; any other mode posts the generic MainActivity notification at id 0.
	 */
	public void show(int mode) {
		if (mode == 1) {

			Intent Ins = new Intent(contexts, NotifyClassIndexLists.class);

			Ins.putExtra("ClassID", nid.getClassID());
			Ins.putExtra("Popem", nid.getPopem());
			Ins.putExtra("ClassName", nid.getCaption());
			spuser.edit().putInt("tab", 1).commit();

			contentIntent = PendingIntent.getActivity(contexts, nid.getClassID(), Ins,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置notification的具体信息
			notification.setLatestEventInfo(contexts, contentTitle,
					contentText, contentIntent);
			// 发出状态通知
			nm.notify(nid.getClassID(), notification);
			Log.d("FILENAME", "跳转");
		} else {
			Intent ins = new Intent(contexts, MainActivity.class);
			spnewclass.edit().putBoolean("Sxx", true).commit();
			spuser.edit().putInt("tab", 1).commit();
			contentIntent = PendingIntent.getActivity(contexts, 0, ins,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置notification的具体信息
			notification.setLatestEventInfo(contexts, contentTitle,
					contentText, contentIntent);
			nm.notify(0, notification);
		}
		// Sent after either branch as an ordered broadcast with no required permission.
		Intent messagein = new Intent("com.galnorix.schoolink.MESSAGE_NOTIFY");
		contexts.sendOrderedBroadcast(messagein, null);
	}
}
