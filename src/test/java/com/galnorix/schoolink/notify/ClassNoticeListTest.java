/*
 * Tests a class's notice list screen against the test's server. It covers ordering, marking read,
 * copying text, deletion by the sender or by a demoted admin, opening attachments and forwarding
 * to another class. The open helpers build a class of a teacher and two parents with two notices,
 * optionally add media elements, and log one user in. They then start the list with the class id,
 * role and name and wait for three adapter items. rowOf lays the list out at a fixed size so row
 * views exist, then maps a notice to its child view through the screen's notifyListData.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyIndexDataS;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ClassNoticeListTest extends AppTestBase {

	/**
	 * Filled by open, so assertions can reach the server-side records.
	 */
	Store.User teacher, parent, other;
	Store.SchoolClass klass;
	Store.Notice trip, homework;

	private NotifyClassIndexLists open(String mobile, String password, int popem) throws Exception {
		return open(mobile, password, popem, false);
	}

	private NotifyClassIndexLists open(String mobile, String password, int popem, boolean media) throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		other = server.store.addUser("13800000003", "secret3", "张家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		// Only a popem of 1 joins the parent with role 1. Any other value, such as the 2 used when
		// the teacher opens the list, joins them with 0.
		server.store.join(klass, parent, "小明妈妈", popem == 1 ? 1 : 0);
		server.store.join(klass, other, "小红爸爸", 0);
		// Added before homework, so homework is newer and the list shows it first.
		trip = server.store.addNotice(klass, teacher, "", "周五春游，请带午餐。", 0, null);
		homework = server.store.addNotice(klass, teacher, "", "明天交作业。", 0, null);
		if (media) {
			// In the media setup the parent has already read the trip notice.
			trip.readers.add(parent.id);
			// Elements are added in the order 2, 2, 3, 4. The media test treats grid items 0 and 1
			// as pictures, 2 as voice and 3 as video. Each file's bytes end with its type, so
			// every file is 4 bytes long.
			for (int type : new int[] { 2, 2, 3, 4 }) {
				String file = server.store.addFile("application/octet-stream", new byte[] { 1, 2, 3, (byte) type });
				// A type-2 element takes the file id as its second value; the others take "3".
				server.store.addElement(trip, type, file, type == 2 ? file : "3");
			}
		}
		logIn(mobile, password);
		Intent in = new Intent(app, NotifyClassIndexLists.class).putExtra("ClassID", klass.id)
				.putExtra("Popem", popem).putExtra("ClassName", klass.name);
		NotifyClassIndexLists list = start(NotifyClassIndexLists.class, in);
		screen = list;
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		// Three items means two notice rows plus one further adapter item; rowOf allows for that
		// extra item by adding one to child indexes.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		return list;
	}

	/** The row shown for a notice (the list lays its rows out under the header). */
	private NotifyClassIndexLists screen;

	private View rowOf(XListView lv, Store.Notice n) {
		// Measuring and laying out at 720x4000 makes every row of this short list a real child
		// view.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 4000);
		for (int i = 0; i < screen.notifyListData.size(); i++) {
			if (screen.notifyListData.get(i).getArticleID() == n.id) {
				// The child index is the data index plus one, minus the first visible position.
				// For example, data index 1 with nothing scrolled is child 2.
				return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row for " + n.id);
	}

	@Test
	public void theListShowsNoticesNewestFirstAndRevealingOneMarksItReadForThatUserOnly() throws Exception {
		NotifyClassIndexLists list = open("13800000002", "secret2", 0);
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		// Homework was added last and comes first.
		assertEquals(homework.id, list.notifyListData.get(0).getArticleID());
		View row = rowOf(lv, trip);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_noread).getVisibility());
		// Tapping the unread overlay reveals the notice and reports the read for this user only.
		row.findViewById(R.id.bt_noread).performClick();
		waitFor(() -> {
			// Advances the main looper 100 ms on each poll, so delayed posts run while the test
			// waits.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return trip.readers.contains(parent.id);
		});
		assertFalse(trip.readers.contains(other.id));
		assertFalse(homework.readers.contains(parent.id));
		// Once the notice is read, the row shows its content.
		waitFor(() -> rowOf(lv, trip).findViewById(R.id.ly_item).getVisibility() == View.VISIBLE);
	}

	@Test
	public void copyTheTextOfANotice() throws Exception {
		NotifyClassIndexLists list = open("13800000001", "secret1", 2);
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		rowOf(lv, trip).findViewById(R.id.txt_text).performLongClick();
		PopupWindow copy = shadowOf(app).getLatestPopupWindow();
		// pop_diy_one is the copy action in the long-press popup.
		copy.getContentView().findViewById(R.id.pop_diy_one).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周五春游，请带午餐。", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	private void deleteFromMenu(XListView lv, Store.Notice n) {
		rowOf(lv, n).findViewById(R.id.bt_more).performClick();
		PopupWindow more = shadowOf(app).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.pop_del).performClick();
		PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
		// Deletion may ask for confirmation in a second popup. If the latest popup is still the
		// menu, no confirm step appeared.
		if (confirm != more) {
			confirm.getContentView().findViewById(R.id.pop_diy_one).performClick();
		}
	}

	@Test
	public void theSenderDeletesANoticeAndItLeavesTheList() throws Exception {
		NotifyClassIndexLists list = open("13800000001", "secret1", 2);
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		deleteFromMenu(lv, trip);
		// Two items remain: one notice plus the extra item.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(trip.deleted);
	}

	@Test
	public void aMemberNoLongerAdminIsRefusedWithTheServersMessage() throws Exception {
		NotifyClassIndexLists list = openAsAdminThenDemoted();
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		deleteFromMenu(lv, homework);
		// The screen still holds the admin role it was opened with, so the delete reaches the
		// server, which refuses it with its own message.
		waitForTip("只有发送者和班级管理员可以删除");
		assertFalse(homework.deleted);
	}

	private NotifyClassIndexLists openAsAdminThenDemoted() throws Exception {
		NotifyClassIndexLists list = open("13800000002", "secret2", 1, true);
		// The parent is demoted in the store only after the list has opened with popem 1.
		klass.members.get(parent.id).popem = 0;
		return list;
	}

	@Test
	public void picturesOpenTheViewerVoicePlaysAfterItsDownloadAndVideoOpensThePlayer() throws Exception {
		NotifyClassIndexLists list = open("13800000002", "secret2", 0, true);
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		View row = rowOf(lv, trip);
		android.widget.GridView grid = (android.widget.GridView) row.findViewById(R.id.gv_picture);
		assertEquals(4, grid.getAdapter().getCount());
		// Grid item 1 is the second picture. The viewer intent carries IMAGE_INDEX 2, while the
		// pager opens on item 1 of 2.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_image).performClick();
		Intent pics = shadowOf(app).getNextStartedActivity();
		assertEquals(UserShowPic.class.getName(), pics.getComponent().getClassName());
		assertEquals(2, pics.getIntExtra("IMAGE_INDEX", 0));
		UserShowPic viewer = start(UserShowPic.class, pics);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Data index 1 is the older trip notice, and its element 2 is the voice clip. Its sound
		// path names a local file filled in the background with the 4 bytes {1, 2, 3, 3}.
		java.io.File voice = new java.io.File(screen.notifyListData.get(1).getElements().get(2).getSoundUrl());
		waitFor(() -> voice.length() == 4);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_image).performClick();
		// Tapping the voice item after its download shows the player popup.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		grid.getAdapter().getView(3, null, grid).findViewById(R.id.image_image).performClick();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
		// The video item starts the player activity with a URL ending in .mp4.
		assertTrue(video.getStringExtra("VIDEO_URL").endsWith(".mp4"));
	}

	@Test
	public void forwardANoticeToAnotherClassWithAComment() throws Exception {
		NotifyClassIndexLists list = open("13800000001", "secret1", 2);
		// The teacher also owns a second class joined only by the other parent; that class becomes
		// the forward target.
		Store.SchoolClass second = server.store.addClass("一年级二班", teacher, "王老师");
		server.store.join(second, other, "小刚爸爸", 0);
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		rowOf(lv, trip).findViewById(R.id.ly_zf).performClick();
		ForwardingClassList classes = follow(list, ForwardingClassList.class);
		android.widget.ListView choices = (android.widget.ListView) classes.findViewById(R.id.lvclassxinx);
		// The forward list must offer exactly one class.
		waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 1);
		choices.performItemClick(null, 0, 0);
		ForwardingIndex forward = follow(classes, ForwardingIndex.class);
		assertEquals("周五春游，请带午餐。", ((TextView) forward.findViewById(R.id.txt_content)).getText().toString());
		type(forward, R.id.ed_comment, "二班也去");
		click(forward, R.id.bt_send);
		waitFor(forward::isFinishing);
		// The forwarded copy keeps the original text, stores the comment as turnText and starts
		// out unread for the recipient.
		java.util.List<Store.Notice> seen = server.store.noticesFor(second, other);
		assertEquals(1, seen.size());
		assertEquals("二班也去", seen.get(0).turnText);
		assertEquals("周五春游，请带午餐。", seen.get(0).text);
		assertFalse(seen.get(0).readers.contains(other.id));
	}
}
