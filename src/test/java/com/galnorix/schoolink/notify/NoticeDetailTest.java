/*
 * Tests the notice detail page, the two comment screens and the read statistics against the test's
 * server. classWithANotice builds a class with a teacher and two parents, plus one titled notice
 * carrying an image element, then logs in the chosen user. Each test starts a screen with intent
 * extras. It then checks the effects on the store, the files saved under external storage and the
 * result returned to the caller.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class NoticeDetailTest extends AppTestBase {

	Store.User teacher, parent, other;
	Store.SchoolClass klass;
	Store.Notice notice;

	private void classWithANotice(String mobile, String password) throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		other = server.store.addUser("13800000003", "secret3", "张家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		server.store.join(klass, parent, "小明妈妈", 0);
		server.store.join(klass, other, "小红爸爸", 0);
		notice = server.store.addNotice(klass, teacher, "运动会", "下周三开运动会。", 1, null);
		server.store.addElement(notice, 2, server.store.addFile("image/png", new byte[] { 1, 2, 3 }), "");
		logIn(mobile, password);
	}

	@Test
	public void readingANoticeLoadsItsPageWhichMarksItReadAndDownloadsAnAttachment() throws Exception {
		classWithANotice("13800000002", "secret2");
		NotifyShow show = start(NotifyShow.class, new Intent(app, NotifyShow.class).putExtra("ArticleID", notice.id)
				.putExtra("ClassID", klass.id).putExtra("IsComment", 1));
		String page = shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl();
		// The detail is a hybrid page whose URL carries the token as its query.
		assertTrue(page, page.startsWith(server.hybridUrl() + "ArticleDetailV41/ArticleNormal.aspx?token="));
		// The shadow web view only records the URL, so the notice stays unread until the test
		// fetches the page itself.
		assertFalse(notice.readers.contains(parent.id));
		String html = get(page);
		assertTrue(html.contains("下周三开运动会。"));
		assertTrue(notice.readers.contains(parent.id));
		assertFalse(notice.readers.contains(other.id));

		// Extracts the quoted first argument of the last wst.WebDownloadFile call; the leading .*
		// is greedy. If nothing matches, the whole HTML comes back unchanged.
		String src = html.replaceAll("(?s).*wst\\.WebDownloadFile\\('([^']*)'.*", "$1");
		// the first download on a phone with no app folder yet
		noAppFolder();
		// Calls the page's download method directly. The file is saved under Schoolink/download on
		// external storage, named from the title with a .jpg suffix.
		show.WebDownloadFile(src, "运动会通知");
		File saved = new File(Environment.getExternalStorageDirectory(), "Schoolink/download/运动会通知.jpg");
		waitFor(() -> saved.length() == 3);
		// After the download the saved file is opened with an ACTION_VIEW intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// a batch whose link has no extension
		String bare = src.substring(0, src.lastIndexOf('.'));
		// The batch call takes JSON with a List of src/alt pairs. A link without an extension
		// saves the file under the bare alt text.
		show.WebDownloadFiles("{\"List\":[{\"src\":\"" + bare + "\",\"alt\":\"附件\"}]}");
		File plain = new File(Environment.getExternalStorageDirectory(), "Schoolink/download/附件");
		waitFor(() -> plain.length() == 3);
	}

	@Test
	public void theSenderDeletesFromTheDetailMenu() throws Exception {
		classWithANotice("13800000001", "secret1");
		NotifyShow show = start(NotifyShow.class, new Intent(app, NotifyShow.class).putExtra("ArticleID", notice.id)
				.putExtra("ClassID", klass.id).putExtra("CanDelete", 1).putExtra("position", 4));
		click(show, R.id.more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del).performClick();
		waitFor(show::isFinishing);
		assertTrue(notice.deleted);
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals(4, shadowOf(show).getResultIntent().getIntExtra("position", -1));
	}

	/** The notice's comment screen, opened from its row at position 2. */
	private CommentActivity comments() {
		return start(CommentActivity.class, new Intent(app, CommentActivity.class)
				.putExtra("ArticleID", notice.id).putExtra("ClassID", klass.id).putExtra("position", 2));
	}

	/**
	 * The comment popup must already be open. This types into its field, sends, and waits for the
	 * success tip.
	 */
	private void comment(CommentActivity ca, String text) throws Exception {
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.edit_pl)).setText(text);
		pop.getContentView().findViewById(R.id.go).performClick();
		waitForTip("评论成功");
	}

	@Test
	public void commentAndReplyNamingTheRepliedToUserThenDeleteOwn() throws Exception {
		classWithANotice("13800000002", "secret2");
		CommentActivity ca = comments();
		click(ca, R.id.ly_pl);
		comment(ca, "收到");
		assertEquals(1, notice.comments.size());

		// Added straight to the store, so the screen only shows it after reloading on comeBack.
		Store.Comment teachers = teachersComment("请准时到校");
		XListView lv = (XListView) ca.findViewById(R.id.lv_comments);
		comeBack(ca);
		// Three items: the two stored comments plus one extra adapter item.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 3000);
		// Child 1 is the teacher's newer comment, so its reply button targets it.
		lv.getChildAt(1).findViewById(R.id.bt_reply).performClick();
		comment(ca, "好的老师");
		// The reply is the third stored comment and points at the teacher's.
		Store.Comment reply = notice.comments.get(2);
		assertEquals(teachers.id, reply.atCommentId);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		// Laying out again makes the new row a child view. Child 1 is now the reply, labelled from
		// the viewer's side.
		lv.layout(0, 0, 720, 3000);
		TextView name = (TextView) lv.getChildAt(1).findViewById(R.id.txt_name);
		assertEquals("我 回复 王老师", name.getText().toString());

		// Deleting their own reply leaves two stored comments. Back then returns Num 1 and the
		// position the screen was opened with.
		lv.getChildAt(1).findViewById(R.id.bt_del).performClick();
		waitFor(() -> notice.comments.size() == 2);
		click(ca, R.id.back);
		assertEquals(1, shadowOf(ca).getResultIntent().getIntExtra("Num", 0));
		assertEquals(2, shadowOf(ca).getResultIntent().getIntExtra("position", 0));
	}

	/**
	 * Builds a teacher's comment directly in the store, with a fresh id and the current time.
	 */
	private Store.Comment teachersComment(String content) {
		Store.Comment c = new Store.Comment();
		c.id = server.store.nextId();
		c.userId = teacher.id;
		c.content = content;
		c.time = Store.now();
		notice.comments.add(c);
		return c;
	}

	private void teachersComments(int count) {
		for (int i = 0; i < count; i++) {
			teachersComment("评论" + i);
		}
	}

	@Test
	public void aDraftClosedOnAnEmptyListReopensAndAPostAfterMorePagesReloadsFromTheFirst() throws Exception {
		classWithANotice("13800000002", "secret2");
		CommentActivity ca = comments();
		click(ca, R.id.ly_pl);
		PopupWindow draft = shadowOf(app).getLatestPopupWindow();
		((EditText) draft.getContentView().findViewById(R.id.edit_pl)).setText("草稿");
		// Dismissing the popup keeps the typed text, and reopening shows the same draft.
		draft.dismiss();
		click(ca, R.id.ly_pl);
		PopupWindow again = shadowOf(app).getLatestPopupWindow();
		assertEquals("草稿", ((EditText) again.getContentView().findViewById(R.id.edit_pl)).getText().toString());
		again.dismiss();

		teachersComments(12);
		XListView lv = (XListView) ca.findViewById(R.id.lv_comments);
		comeBack(ca);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		// Loading another page grows the list to 13. Coming back reloads from the first page, so
		// the list returns to 12.
		loadMore(lv);
		waitFor(() -> lv.getAdapter().getCount() == 13);
		comeBack(ca);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		click(ca, R.id.ly_pl);
		comment(ca, "收到");
		// A post after extra pages reloads only page one: the adapter stays at 12 while the store
		// holds 13.
		waitFor(() -> lv.getAdapter().getCount() == 12 && notice.comments.size() == 13);
		// Runs any remaining queued work to show that no later reload changes the count.
		ShadowLooper.idleMainLooper();
		assertEquals(12, lv.getAdapter().getCount());
	}

	@Test
	public void theOlderCommentScreenClosesItsLoadingDialogAndAsksForAFailedPageAgain() throws Exception {
		classWithANotice("13800000002", "secret2");
		teachersComments(12);
		CommentActivityDialog ca = start(CommentActivityDialog.class, new Intent(app, CommentActivityDialog.class)
				.putExtra("ArticleID", notice.id).putExtra("ClassID", klass.id));
		XListView lv = (XListView) ca.findViewById(R.id.lv_comments);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		// The loading dialog shown for the first page has been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The first request for the next page fails, and the screen asks for it again.
		loadMoreFailingOnce(lv);
		waitFor(() -> lv.getAdapter().getCount() == 13);
		comeBack(ca);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readStatsCountWhoHasReadAndChangeWhenAnotherMemberReads() throws Exception {
		classWithANotice("13800000001", "secret1");
		Intent in = new Intent(app, UnReadActivity.class).putExtra("ArticleID", notice.id)
				.putExtra("ClassID", klass.id).putExtra("IsSender", 1).putExtra("position", 3);
		UnReadActivity stats = start(UnReadActivity.class, in);
		TextView unread = (TextView) stats.findViewById(R.id.txt_unread);
		// With three members and no parent reads, the stats show two unread and one read.
		waitFor(() -> unread.getText().toString().equals("未读(2)"));
		assertEquals("已读(1)", ((TextView) stats.findViewById(R.id.txt_read)).getText().toString());

		// Another member reads in the store. A fresh screen then shows one unread, and back
		// returns the position and the text 未读1.
		notice.readers.add(other.id);
		UnReadActivity again = start(UnReadActivity.class, in);
		waitFor(() -> ((TextView) again.findViewById(R.id.txt_unread)).getText().toString().equals("未读(1)"));
		click(again, R.id.back);
		assertEquals(3, shadowOf(again).getResultIntent().getIntExtra("position", 0));
		assertEquals("未读1", shadowOf(again).getResultIntent().getStringExtra("unReadNum"));
	}
}
