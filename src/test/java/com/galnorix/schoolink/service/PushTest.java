/*
 * Tests check that each push message becomes a notification whose tap intent opens the screen for
 * its push type. A parent in two classes is seeded in the stub server's store and signed in.
 * push() builds the SDK's message-received broadcast and hands it to the one receiver the manifest
 * declares. target() waits for the notification with a given id and returns the intent saved in
 * its content PendingIntent. The extra JSON carries pushtype, paramet1 and paramet2, and each test
 * pins which activity, extras and notification id follow from them.
 */
package com.galnorix.schoolink.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.notify.NotifyClassIndexLists;
import com.galnorix.schoolink.notify.NotifySurveyActivity;
import com.galnorix.schoolink.notify.XTMessageList;
import com.galnorix.schoolink.server.Store;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

public class PushTest extends AppTestBase {

	/**
	 * The parent's two classes, whose ids are sent as paramet1 and expected back as notification
	 * ids and ClassID extras.
	 */
	Store.SchoolClass first, second;

	private void parentOfTwoClasses() throws Exception {
		Store.User teacher = server.store.addUser("13800000001", "secret1", "王老师");
		Store.User parent = server.store.addUser("13800000002", "secret2", "李家长");
		first = server.store.addClass("一年级一班", teacher, "王老师");
		second = server.store.addClass("二年级二班", teacher, "王老师");
		// The last argument, 0 for the first class and 1 for the second, is expected back as the
		// Popem extra of that class's notice intent.
		server.store.join(first, parent, "小明妈妈", 0);
		server.store.join(second, parent, "小红妈妈", 1);
		logIn("13800000002", "secret2");
	}

	/**
	 * Plays the push server and the system: the broadcast the push SDK delivers, handed to a new
	 * instance of each receiver the manifest declares for it, as the system does per broadcast.
	 */
	private void push(String message, String extra) throws Exception {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		java.util.List<android.content.pm.ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one matching receiver is required, so that the single call below cannot miss a
		// receiver or pick the wrong one.
		assertEquals(1, receivers.size());
		((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	private Intent target(int id) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polling lets the test pass whether the receiver posts the notification during onReceive
		// or later.
		waitFor(() -> shadowOf(nm).getNotification(id) != null);
		Notification n = shadowOf(nm).getNotification(id);
		// The saved intent is the one the notification starts when tapped.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aSurveyPushOpensTheSurvey() throws Exception {
		parentOfTwoClasses();
		// With pushtype 1, paramet2 6 is expected to mean a survey, and paramet1 77 serves as both
		// the notification id and the ArticleID extra.
		push("新的调查问卷", "{\"pushtype\":1,\"paramet1\":77,\"paramet2\":6}");
		Intent open = target(77);
		assertEquals(NotifySurveyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(77, open.getIntExtra("ArticleID", 0));
	}

	@Test
	public void classPushesOpenTheirOwnClassesNotices() throws Exception {
		parentOfTwoClasses();
		push("一班有新通知", "{\"pushtype\":4,\"paramet1\":" + first.id + ",\"paramet2\":0}");
		Intent one = target(first.id);
		// pushtype 1 with paramet2 0 is expected to open class notices, as pushtype 4 does.
		push("二班有新通知", "{\"pushtype\":1,\"paramet1\":" + second.id + ",\"paramet2\":0}");
		Intent two = target(second.id);
		// Reading the first notification again after the second push checks that the second one,
		// under another id, did not replace it.
		one = target(first.id);
		assertEquals(NotifyClassIndexLists.class.getName(), one.getComponent().getClassName());
		assertEquals(first.id, one.getIntExtra("ClassID", 0));
		assertEquals("一年级一班", one.getStringExtra("ClassName"));
		assertEquals(0, one.getIntExtra("Popem", -1));
		assertEquals(second.id, two.getIntExtra("ClassID", 0));
		assertEquals(1, two.getIntExtra("Popem", -1));
	}

	@Test
	public void aSystemMessagePushOpensTheMessagesAndAnyOtherTheMainScreen() throws Exception {
		parentOfTwoClasses();
		push("你有新的系统消息", "{\"pushtype\":2,\"paramet1\":0,\"paramet2\":0}");
		// A system message has no parameters, and its notification is expected under id 2, the
		// push type itself.
		assertEquals(XTMessageList.class.getName(), target(2).getComponent().getClassName());
		push("欢迎", "{\"pushtype\":9,\"paramet1\":0,\"paramet2\":0}");
		// An unlisted type such as 9 is expected under id 0 and opens MainActivity.
		assertEquals(MainActivity.class.getName(), target(0).getComponent().getClassName());
	}
}
