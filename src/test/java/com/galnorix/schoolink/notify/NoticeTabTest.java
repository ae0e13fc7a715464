/*
 * Tests the notices tab of the main screen and the campus feed screen it links to. noticeTab seeds
 * a class with two notices and one system message for a logged-in parent, then waits for the tab's
 * list to hold a given count. Rows are found by type: the tests read type 0 as the feed row, 1 as
 * system messages and 2 as a class. Further tests cover pull-to-refresh, including with the server
 * stopped, the feed's cards and links, and a failed feed page being requested again.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyTabData;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.Test;

import java.io.File;

public class NoticeTabTest extends AppTestBase {

	/**
	 * Kept so later steps can add notices to the same class.
	 */
	private Store.SchoolClass klass;

	private TheNewNotifyActivity noticeTab() throws Exception {
		return noticeTab(4);
	}

	private TheNewNotifyActivity noticeTab(int rows) throws Exception {
		Store.User teacher = server.store.addUser("13800000001", "secret1", "王老师");
		Store.User parent = server.store.addUser("13800000002", "secret2", "李家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		server.store.join(klass, parent, "小明妈妈", 0);
		server.store.addNotice(klass, teacher, "春游", "周五春游，请带午餐。", 0, null);
		server.store.addNotice(klass, teacher, "", "明天交作业。", 0, null);
		server.store.addMessage(parent, 1, "系统消息", "欢迎使用");
		MainActivity main = logIn("13800000002", "secret2");
		TheNewNotifyActivity tab = (TheNewNotifyActivity) main.getLocalActivityManager().getCurrentActivity();
		XListView list = (XListView) tab.findViewById(R.id.lv_notify);
		// Four items by default. The test that empties the feed passes 3.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return tab;
	}

	private static NotifyTabData row(XListView list, int type) {
		ListAdapter a = list.getAdapter();
		// Index 0 is skipped; only later items are treated as NotifyTabData rows.
		for (int i = 1; i < a.getCount(); i++) {
			if (((NotifyTabData) a.getItem(i)).getType() == type) {
				return (NotifyTabData) a.getItem(i);
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	@Test
	public void theTabListsTheFeedTheSystemMessagesAndTheClassesWithUnreadCounts() throws Exception {
		TheNewNotifyActivity tab = noticeTab();
		XListView list = (XListView) tab.findViewById(R.id.lv_notify);
		assertEquals(3, row(list, 0).getNotifyCount());
		// The message row counts the one seeded message, and the class row counts both notices.
		assertEquals(1, row(list, 1).getNotifyCount());
		NotifyTabData classRow = row(list, 2);
		assertEquals("一年级一班", classRow.getCaption());
		assertEquals(2, classRow.getNotifyCount());
		// the lists are cached in the app's own folder, not on shared storage
		String mine = "Schoolink/cache/" + server.store.byMobile("13800000002").id + "/NotifyClassData";
		assertTrue(new File(app.getCacheDir(), mine).exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), mine).exists());

		int pos = 1;
		// Finds the adapter position of the class row by identity.
		while (list.getAdapter().getItem(pos) != classRow) {
			pos++;
		}
		list.performItemClick(null, pos, pos);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(NotifyClassIndexLists.class.getName(), open.getComponent().getClassName());
		assertEquals(klass.id, open.getIntExtra("ClassID", 0));
		assertEquals("一年级一班", open.getStringExtra("ClassName"));

		click(tab, R.id.image_banner);
		Intent banner = shadowOf(tab).getNextStartedActivity();
		assertEquals(BannerWebActivity.class.getName(), banner.getComponent().getClassName());
		// The banner URL is built from the API base with its api/ part removed.
		assertEquals(server.apiUrl().replace("api/", "") + "hybrid/Banner/Term.aspx", banner.getStringExtra("BannerUrl"));
	}

	/** The list's header shows its spinner while refreshing. */
	private static boolean refreshing(XListView list) {
		return list.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	private static void pullDown(XListView list) {
		// Sends a downward drag from y 10 to 460 in 50-pixel steps, then a release; the test
		// expects this to start a refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	@Test
	public void pullToRefreshShowsNewNoticesAndStopsEvenWhenTheServerIsGone() throws Exception {
		TheNewNotifyActivity tab = noticeTab();
		XListView list = (XListView) tab.findViewById(R.id.lv_notify);
		server.store.addNotice(klass, server.store.byMobile("13800000001"), "", "新通知", 0, null);
		pullDown(list);
		assertTrue(refreshing(list));
		// A notice added before the pull appears afterwards as a class count of 3.
		waitFor(() -> !refreshing(list) && row(list, 2).getNotifyCount() == 3);

		// With the server stopped, the refresh must still end once the request fails.
		server.stop();
		pullDown(list);
		assertTrue(refreshing(list));
		waitFor(() -> !refreshing(list));
	}

	@Test
	public void theSchoolCloudFeedListsItsCardsAndOpensTheirPages() throws Exception {
		TheNewNotifyActivity tab = noticeTab();
		NotifyEasySchoolActivity feed = start(NotifyEasySchoolActivity.class, new Intent(app, NotifyEasySchoolActivity.class));
		XListView list = (XListView) feed.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		// Position 1 is the first card.
		View card = list.getAdapter().getView(1, null, list);
		assertEquals("食堂菜单", ((TextView) card.findViewById(R.id.txt_type)).getText().toString());
		assertEquals("午餐:米饭 番茄炒蛋 青菜", ((TextView) card.findViewById(R.id.txt_title)).getText().toString());
		card.findViewById(R.id.ly_all).performClick();
		Intent page = shadowOf(feed).getNextStartedActivity();
		assertEquals(BannerWebActivity.class.getName(), page.getComponent().getClassName());
		// Tapping a card opens its page in the web screen.
		assertTrue(page.getStringExtra("BannerUrl").contains("hybrid/Educloud/Card.aspx?id="));

		click(feed, R.id.rl_myzy);
		Intent mine = shadowOf(feed).getNextStartedActivity();
		// The my-feed link carries the user's mobile as bxtid.
		assertEquals(server.hybridUrl() + "Educloud/My.aspx?bxtid=13800000002", mine.getStringExtra("BannerUrl"));
	}

	@Test
	public void backFromTheSystemMessagesWithoutTheCampusFeedKeepsTheClassRow() throws Exception {
		// With the feed emptied the tab holds three items and no feed row.
		server.store.feed.clear();
		TheNewNotifyActivity tab = noticeTab(3);
		XListView list = (XListView) tab.findViewById(R.id.lv_notify);
		NotifyTabData classRow = row(list, 2);
		// The messages row sits at position 1 or 2, depending on order.
		int pos = list.getAdapter().getItem(1) == row(list, 1) ? 1 : 2;
		list.performItemClick(null, pos, pos);
		Intent messages = shadowOf(tab).getNextStartedActivity();
		assertEquals(XTMessageList.class.getName(), messages.getComponent().getClassName());
		// An OK result from the message list reloads the rows: two items remain, and the class row
		// is at position 1.
		shadowOf(tab).receiveResult(messages, Activity.RESULT_OK, new Intent());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(classRow, list.getAdapter().getItem(1));
	}

	@Test
	public void aFailedPageOfTheFeedIsAskedForAgainAndRowsShowOnlyTheirOwnEntries() throws Exception {
		noticeTab();
		// Adds twenty more cards with ids 500 to 519. Card 0 gets two extra entries, so its row
		// has several lines.
		for (int i = 0; i < 20; i++) {
			Store.FeedCard card = new Store.FeedCard();
			card.id = 500 + i;
			card.title = "卡片" + i;
			card.items.add(new String[] { "", "内容" + i });
			if (i == 0) {
				card.items.add(new String[] { "第二", "行" });
				card.items.add(new String[] { "最后", "一行" });
			}
			server.store.feed.add(card);
		}
		NotifyEasySchoolActivity feed = start(NotifyEasySchoolActivity.class, new Intent(app, NotifyEasySchoolActivity.class));
		XListView list = (XListView) feed.findViewById(R.id.lv_content);
		// The first page gives 12 adapter items and the second page brings the total to 22.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// The next page fails once before it is fetched again.
		loadMoreFailingOnce(list);
		waitFor(() -> list.getAdapter().getCount() == 22);
		// the eleventh newest card follows the first page
		assertEquals("卡片9", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.txt_type)).getText().toString());

		// a row with one entry, drawn in a row that showed a card with several
		View several = list.getAdapter().getView(20, null, list);
		// Position 20 is card 0 with three entries; its last entry fills txt_end as caption:text.
		assertEquals("最后:一行", ((TextView) several.findViewById(R.id.txt_end)).getText().toString());
		// Reusing that view for card 19, which has a single entry, must clear txt_end and put the
		// entry in the title.
		View one = list.getAdapter().getView(1, several, list);
		assertEquals("内容19", ((TextView) one.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("", ((TextView) one.findViewById(R.id.txt_end)).getText().toString());
	}
}
