/*
 * Exercises the Discover tab and the organisation screens through Robolectric against the test
 * server's store, with the parent as the logged-in user. discoverTab seeds the users and a class
 * created by the teacher, logs in and switches tabs. scan then feeds a decoded text through the
 * capture screen and routes its result back into the tab, which decides what the code means.
 * Organisations such as "少年宫" are found in the store by name through org, and the tests change
 * their followers, notices or readers directly before driving the screens.
 */
package com.galnorix.schoolink.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.OrgNotifyData;
import com.galnorix.schoolink.classs.SearchClassIndexActivity;
import com.galnorix.schoolink.classs.TeamIndexActivity;
import com.galnorix.schoolink.classs.TeamSearchActivity;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class DiscoverTest extends AppTestBase {

	Store.User teacher, parent;
	Store.SchoolClass klass;
	MainActivity main;

	/**
	 * Seeds a teacher, a parent and a class created by the teacher, then logs in as the parent and
	 * returns the Discover tab, which is embedded in the main screen.
	 */
	private DiscoverActivity discoverTab() throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		main = logIn("13800000002", "secret2");
		((RadioButton) main.findViewById(R.id.rb_discover)).setChecked(true);
		return (DiscoverActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Fails the test with the name as its message when no stored organisation has that name.
	 */
	private Store.Org org(String name) {
		for (Store.Org o : server.store.orgs.values()) {
			if (o.name.equals(name)) {
				return o;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Opens the scanner from the tab, shows the text to the capture screen and checks that the
	 * capture screen finished. It then passes the capture result back to the tab, so the tab acts
	 * on it, and returns that result so the caller can check its type.
	 */
	private Intent scan(DiscoverActivity tab, String text) throws Exception {
		click(tab, R.id.ewm);
		Intent open = shadowOf(app).getNextStartedActivity();
		CaptureActivity capture = start(CaptureActivity.class, open);
		ScanFrames.show(capture, text);
		assertTrue(capture.isFinishing());
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		return shadowOf(capture).getResultIntent();
	}

	@Test
	public void theTabShowsTheRedDotForAnUnreadOrganisationNoticeAndOpensItsRows() throws Exception {
		DiscoverActivity tab = discoverTab();
		// At first the parent follows no organisation, so the unread marker stays hidden.
		waitFor(() -> tab.findViewById(R.id.image_team_pp).getVisibility() == View.GONE);
		org("海淀区教育委员会").followers.add(parent.id);
		comeBack(main);
		// After the parent follows an organisation with an unread notice, the tab is asked to
		// reload, which shows the marker and sends the HAVEDOT broadcast.
		tab.requestInterface();
		waitFor(() -> tab.findViewById(R.id.image_team_pp).getVisibility() == View.VISIBLE);
		boolean dot = false;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			dot |= "com.galnorix.schoolink.HAVEDOT".equals(b.getAction());
		}
		assertTrue(dot);
		click(tab, R.id.ry_team);
		assertEquals(TeamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(tab, R.id.ly_school);
		assertEquals(ServiceHelper.URLh("GZSchool.aspx"), shadowOf(app).getNextStartedActivity().getStringExtra("BannerUrl"));
		click(tab, R.id.ly_pickup);
		assertEquals(PickUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanAClassCodeShowsTheClassAndItsCreatorsPhoneThenApply() throws Exception {
		DiscoverActivity tab = discoverTab();
		String code = ServiceHelper.URL() + "Discover/ClassQrCode.ashx?ClassID=" + klass.id;
		// A class code from the app's own server is reported as type 2 and opens the class's join
		// page.
		Intent result = scan(tab, code);
		assertEquals(2, result.getIntExtra("type", 0));
		SearchClassIndexActivity join = next(tab, SearchClassIndexActivity.class);
		assertEquals("一年级一班", ((TextView) join.findViewById(R.id.classname)).getText().toString());
		assertEquals("13800000001", ((TextView) join.findViewById(R.id.tel)).getText().toString());
		type(join, R.id.ed_cna, "请通过");
		click(join, R.id.yes);
		waitFor(join::isFinishing);
		// Applying leaves a message of type 2 for the class creator.
		assertEquals(2, server.store.messagesOf(teacher).get(0).type);
	}

	@Test
	public void aCodeFromAnotherHostIsRefused() throws Exception {
		DiscoverActivity tab = discoverTab();
		// The path and query are those of a class code, but the host differs, so the code is
		// refused.
		scan(tab, "http://other.example/api/Discover/ClassQrCode.ashx?ClassID=1");
		assertEquals("无效的二维码", tip());
	}

	@Test
	public void scanningAWebCodeConfirmsTheComputersSignIn() throws Exception {
		DiscoverActivity tab = discoverTab();
		// The session is tied to the site root, which is the API URL with "api/" removed. Scanning
		// it is reported as type 1 and binds the session to the logged-in parent.
		String session = server.store.newWebSession(server.apiUrl().replace("api/", ""));
		assertEquals(1, scan(tab, session).getIntExtra("type", 0));
		waitForTip("电脑端登录成功");
		assertEquals(parent.id, server.store.webSessions.values().iterator().next().userId);
	}

	@Test
	public void followSearchReadAndUnfollowOrganisations() throws Exception {
		discoverTab();
		TeamActivity teams = start(TeamActivity.class, new Intent(app, TeamActivity.class));
		click(teams, R.id.addTeam);
		// The second popup option opens the organisation search.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_two).performClick();
		Intent searchIntent = shadowOf(teams).getNextStartedActivity();
		TeamSearchActivity search = start(TeamSearchActivity.class, searchIntent);
		type(search, R.id.edit_search, "少年");
		click(search, R.id.bt_search);
		XListView found = (XListView) search.findViewById(R.id.lv_notify);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() >= 2);
		found.performItemClick(null, 1, 1);
		TeamIndexActivity page = follow(search, TeamIndexActivity.class);
		click(page, R.id.btn_CareOrNo);
		waitFor(() -> org("少年宫").followers.contains(parent.id));
		// The search screen's result is handed back to the team list, which makes it reload with
		// the newly followed organisation.
		shadowOf(teams).receiveResult(searchIntent, Activity.RESULT_OK, new Intent());
		XListView list = (XListView) teams.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		list.performItemClick(null, 1, 1);
		Intent notices = shadowOf(teams).getNextStartedActivity();
		TeamNotifyActivity read = start(TeamNotifyActivity.class, notices);
		XListView nl = (XListView) read.findViewById(R.id.listView);
		waitFor(() -> nl.getAdapter() != null && nl.getAdapter().getCount() == 2);
		// Opening an organisation's notices marks the first notice as read by the parent.
		assertTrue(org("少年宫").notices.get(0).readers.contains(parent.id));
		nl.getAdapter().getView(1, null, nl).findViewById(R.id.ry_teamlayout).performClick();
		Intent detail = shadowOf(read).getNextStartedActivity();
		assertEquals(BannerWebActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("BannerUrl").contains("hybrid/Org/Notice.aspx?id=" + org("少年宫").notices.get(0).id));

		// IsCare 1 opens the page as already followed, so the button asks to unfollow, which takes
		// a confirmation.
		TeamIndexActivity again = start(TeamIndexActivity.class, new Intent(app, TeamIndexActivity.class)
				.putExtra("TeamID", org("少年宫").id).putExtra("TeamName", "少年宫").putExtra("TeamHeadUrl", "")
				.putExtra("TeamContent", "").putExtra("IsCare", 1).putExtra("teamType", 2).putExtra("Type", 0));
		click(again, R.id.btn_CareOrNo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_yes).performClick();
		waitFor(() -> !org("少年宫").followers.contains(parent.id));
		TeamActivity fresh = start(TeamActivity.class, new Intent(app, TeamActivity.class));
		// With nothing followed, the list shows its empty view.
		waitFor(() -> fresh.findViewById(R.id.ly_null_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void applyForAnOrganisationWithAnIdCardPhoto() throws Exception {
		discoverTab();
		ApplyForTeamActivity apply = start(ApplyForTeamActivity.class, new Intent(app, ApplyForTeamActivity.class));
		noAppFolder();
		click(apply, R.id.bt_up_photo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_ones).performClick();
		Uri output = shadowOf(apply).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera option creates the output file before the camera starts.
		assertTrue(new File(output.getPath()).exists());
		click(apply, R.id.bt_up_photo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_twos).performClick();
		Intent gallery = shadowOf(apply).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/9");
		// The picked gallery image resolves to a one-byte stream.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[] { 1 }));
		shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		type(apply, R.id.ed_team_name, "阳光书法社");
		type(apply, R.id.ed_name, "李家长");
		type(apply, R.id.ed_tel, "13800000002");
		type(apply, R.id.ed_card_id, "1234");
		// Waits for the uploads to reach the store before submitting.
		waitFor(() -> server.store.files.size() > 1);
		// Submitting without ticking the checkbox does nothing, not even a tip.
		tap(apply.findViewById(R.id.bt_up));
		assertEquals(null, tip());
		((CheckBox) apply.findViewById(R.id.cb)).setChecked(true);
		tap(apply.findViewById(R.id.bt_up));
		// A four-digit number fails the ID card check, while an 18-character number ending in X
		// passes.
		assertEquals("身份证号格式不正确", tip());
		type(apply, R.id.ed_card_id, "11010519800101123X");
		// Taps repeatedly until the screen finishes, since a tap may come before the form is ready
		// to submit.
		waitFor(() -> {
			tap(apply.findViewById(R.id.bt_up));
			return apply.isFinishing();
		});
		assertEquals("阳光书法社", server.store.orgApplications.get(0)[0]);
		// Index 0 of the stored application holds the organisation name, and index 4 holds a path
		// under /files/ for the uploaded photo.
		assertTrue(server.store.orgApplications.get(0)[4].contains("/files/"));
	}

	@Test
	public void aBrokenCacheStillOpensTheOrganisationList() throws Exception {
		discoverTab();
		org("少年宫").followers.add(parent.id);
		// Writes text that is not a list into the cache file that the organisation list reads, to
		// check that the list still loads from the server.
		File cache = new File(app.getCacheDir(), "Schoolink/cache/" + parent.id + "/ClassList/" + parent.id + "MyTeamData");
		cache.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cache)) {
			out.write("not a list".getBytes());
		}
		TeamActivity teams = start(TeamActivity.class, new Intent(app, TeamActivity.class));
		XListView list = (XListView) teams.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	/**
	 * Counts only the list's own rows, leaving out the header and footer views that the list wraps
	 * around them.
	 */
	private static int rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aFailedLoadMoreOfOrganisationNoticesStopsAndAsksForThatPageAgain() throws Exception {
		discoverTab();
		Store.Org org = org("少年宫");
		for (int i = 0; i < 25; i++) {
			Store.OrgNotice n = new Store.OrgNotice();
			// Ids start at 9000, so these notices cannot collide with existing ids.
			n.id = 9000 + i;
			n.title = "通知" + i;
			org.notices.add(n);
		}
		TeamNotifyActivity read = start(TeamNotifyActivity.class, new Intent(app, TeamNotifyActivity.class)
				.putExtra("TeamID", org.id).putExtra("Title", "少年宫"));
		XListView list = (XListView) read.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		loadMoreFailingOnce(list);
		waitFor(() -> rows(list) == 20);
		// newest first: the second page starts with the eleventh newest notice
		int eleventh = org.notices.get(org.notices.size() - 11).id;
		assertEquals(eleventh, ((OrgNotifyData) list.getAdapter().getItem(11)).getArticleID());
	}

	@Test
	public void aFailedPageOfAnOrganisationSearchIsToldAndAskedForAgain() throws Exception {
		discoverTab();
		// The 14 new organisations all match "少年", as do the stored ones.
		for (int i = 0; i < 14; i++) {
			Store.Org o = new Store.Org();
			o.id = server.store.nextId();
			o.name = "少年足球队" + i;
			server.store.orgs.put(o.id, o);
		}
		TeamSearchActivity search = start(TeamSearchActivity.class, new Intent(app, TeamSearchActivity.class).putExtra("Type", 0));
		type(search, R.id.edit_search, "少年");
		click(search, R.id.bt_search);
		XListView found = (XListView) search.findViewById(R.id.lv_notify);
		waitFor(() -> found.getAdapter() != null && rows(found) == 10);
		loadMoreFailingOnce(found);
		waitFor(() -> rows(found) == 15);
		// A failed page shows the web error tip, and the page is asked for again.
		assertEquals(app.getString(R.string.web_error), tip());
	}
}
