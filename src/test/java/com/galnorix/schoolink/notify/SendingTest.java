/*
 * Drives the notice-sending screens against the test server's store and checks both what the
 * screens show and what the store records. Each test first calls teacherWithAClass, which fills
 * the shared user and class fields and logs in as the teacher. The test then starts an activity,
 * clicks views and popup items, reads the intents the app starts, and hands results back by hand
 * with receiveResult. After sending, it checks the static lists in NotifyClassContactData,
 * NotifyPhotoList and Bimp for what the screens left behind. One test registers PhoneBook under
 * the contacts authority so that phone-book queries get fixed rows.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyPhotoList;
import com.galnorix.schoolink.classs.SelectClassListActivity;
import com.galnorix.schoolink.helper.NoScrollGridView;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.server.Store;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SendingTest extends AppTestBase {

	Store.User teacher, parent, other, third;
	Store.SchoolClass klass;

	/**
	 * Adds four users and one class owned by the teacher, and joins the other three to it with
	 * distinct card names and the same last argument 0. It then logs in as the teacher, so the
	 * returned main screen belongs to the teacher.
	 */
	private MainActivity teacherWithAClass() throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		other = server.store.addUser("13800000003", "secret3", "张家长");
		third = server.store.addUser("13800000004", "secret4", "赵家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		server.store.join(klass, parent, "小明妈妈", 0);
		server.store.join(klass, other, "小红爸爸", 0);
		server.store.join(klass, third, "小刚奶奶", 0);
		return logIn("13800000001", "secret1");
	}

	@Test
	public void thePlusWindowOpensTheClassChoiceForEachKind() throws Exception {
		MainActivity main = teacherWithAClass();
		// The ids are in the order whose expected sendTypes extra is 1, 2 and 3, so item i is
		// checked against i + 1.
		int[] ids = { R.id.more_notify, R.id.more_survey, R.id.more_long_notify };
		for (int i = 0; i < 3; i++) {
			// The plus button is clicked again in each round, so the popup is showing before its
			// next item is clicked.
			main.findViewById(R.id.bt_more).performClick();
			PopupWindow more = shadowOf(app).getLatestPopupWindow();
			assertTrue(more.isShowing());
			more.getContentView().findViewById(ids[i]).performClick();
			Intent choose = shadowOf(app).getNextStartedActivity();
			assertEquals(SelectClassListActivity.class.getName(), choose.getComponent().getClassName());
			assertEquals(i + 1, choose.getIntExtra("sendTypes", 0));
			// Advances the main looper by 1100 ms so that work posted with a delay by the click
			// runs before the next round starts.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void withOneClassTheChoiceGoesStraightOnAndAPlainMemberHasNone() throws Exception {
		teacherWithAClass();
		// With only one class to choose from, the choice screen starts the survey screen by itself
		// and passes that class's id as ClassID.
		SelectClassListActivity choose = start(SelectClassListActivity.class,
				new Intent(app, SelectClassListActivity.class).putExtra("sendTypes", 2));
		SendSurveyActivity survey = next(choose, SendSurveyActivity.class);
		assertEquals(klass.id, survey.getIntent().getIntExtra("ClassID", 0));

		// After logging in as a parent, the choice screen shows its empty-data view and starts no
		// activity.
		logIn("13800000002", "secret2");
		SelectClassListActivity none = start(SelectClassListActivity.class,
				new Intent(app, SelectClassListActivity.class).putExtra("sendTypes", 1));
		waitFor(() -> none.findViewById(R.id.ly_null_data).getVisibility() == View.VISIBLE);
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void sendANoticeWithAPhotoAndAVoiceNoteToTwoPickedMembers() throws Exception {
		teacherWithAClass();
		SendNotifyActivity send = start(SendNotifyActivity.class, new Intent(app, SendNotifyActivity.class)
				.putExtra("ClassID", klass.id).putExtra("ClassName", klass.name));
		// recipients: two of the three parents
		click(send, R.id.txt_add_people);
		// The member list is expected to hold four rows: the teacher and the three parents.
		NotifyAddClassUserList pick = follow(send, NotifyAddClassUserList.class);
		ListView members = (ListView) pick.findViewById(R.id.lv_add_contect);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
		// A click is sent only where a row's check state differs from the wanted one, so the loop
		// ends with exactly the two named parents checked whatever rows started checked. For
		// example, a checked 小刚奶奶 row gets clicked, and an already checked 小明妈妈 row does not.
		for (int i = 0; i < 4; i++) {
			String name = pick.data.get(i).getCardName();
			if (pick.data.get(i).getChecked() != (name.equals("小明妈妈") || name.equals("小红爸爸"))) {
				members.performItemClick(null, i, i);
			}
		}
		click(pick, R.id.bt_ok);
		// The picker's result is delivered to the send screen by hand. The recipients field then
		// shows the picked card names joined by a comma, in list order.
		shadowOf(send).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("小明妈妈,小红爸爸", ((TextView) send.findViewById(R.id.txt_add_people)).getText().toString());

		// a photo from the camera
		NoScrollGridView photos = (NoScrollGridView) send.findViewById(R.id.gv_photo);
		// Grid item 0 opens the picture popup, and pop_diy_ones leads to a capture intent that
		// carries the output Uri.
		photos.performItemClick(null, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_ones).performClick();
		Intent camera = shadowOf(send).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A few bytes are written where the camera would save its shot, so that a file exists when
		// the capture result comes back.
		try (FileOutputStream out = new FileOutputStream(new File(shot.getPath()))) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits until the newest photodata entry has a positive element id, meaning the upload has
		// been answered.
		waitFor(() -> NotifyPhotoList.photodata.get(NotifyPhotoList.photodata.size() - 1).getElementID() > 0);

		// a voice note
		click(send, R.id.bt_voice);
		// The first click on bt_voice starts a recording and the second ends it. The pause gives
		// the recording some length before voiceElementID is set.
		Thread.sleep(200);
		click(send, R.id.bt_voice);
		waitFor(() -> send.voiceElementID > 0);

		type(send, R.id.ed_txt, "明天下午家长会");
		// Publishing finishes the screen with RESULT_OK and empties UserData.
		click(send, R.id.bt_fb);
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		assertTrue(NotifyClassContactData.UserData.isEmpty());

		// Only the two picked parents get the notice. Its two elements are the photo and the voice
		// note, the parent is not yet among its readers, and the third parent receives nothing.
		List<Store.Notice> forParent = server.store.noticesFor(klass, parent);
		assertEquals(1, forParent.size());
		Store.Notice sent = forParent.get(0);
		assertEquals("明天下午家长会", sent.text);
		assertEquals(2, sent.elements.size());
		assertFalse(sent.readers.contains(parent.id));
		assertEquals(1, server.store.noticesFor(klass, other).size());
		assertTrue(server.store.noticesFor(klass, third).isEmpty());
	}

	@Test
	public void sendASurveyAndRefuseOneWithASingleOption() throws Exception {
		teacherWithAClass();
		SendSurveyActivity survey = start(SendSurveyActivity.class, new Intent(app, SendSurveyActivity.class)
				.putExtra("ClassID", klass.id).putExtra("ClassName", klass.name));
		ListView options = (ListView) survey.findViewById(R.id.lv);
		// The ListView creates no child rows until it is measured and laid out. Here it gets a
		// width of exactly 720 and a height of at most 2000.
		options.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		options.layout(0, 0, 720, 2000);
		// Deleting an option from the starting list is refused with a tip, so the list keeps its
		// two option rows.
		options.getChildAt(0).findViewById(R.id.image_del).performClick();
		assertEquals("最少有两个选项", tip());
		// a picture from the gallery on a phone with no app folder yet
		noAppFolder();
		click(survey, R.id.image_photo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_twos).performClick();
		Intent gallery = shadowOf(survey).getNextStartedActivity();
		// Registers two bytes for the picked Uri so that the survey screen can read the chosen
		// picture through the content resolver.
		Uri picked = Uri.parse("content://media/external/images/media/8");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[] { 1, 2 }));
		shadowOf(survey).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, survey.findViewById(R.id.image_pic).getVisibility());
		type(survey, R.id.ed_txt, "春游去哪里？");
		click(survey, R.id.bt_fb);
		// The first publish fails because both options are still empty. Filling rows 0 and 1 then
		// lets the second publish go through.
		assertEquals("选项不能为空", tip());
		((TextView) options.getChildAt(0).findViewById(R.id.ed_txt)).setText("公园");
		((TextView) options.getChildAt(1).findViewById(R.id.ed_txt)).setText("博物馆");
		click(survey, R.id.bt_fb);
		waitFor(survey::isFinishing);
		Store.Notice sent = server.store.noticesFor(klass, parent).get(0);
		// The stored notice has type 6, and its survey keeps the question and the options in the
		// order they were typed.
		assertEquals(6, sent.type);
		assertEquals("春游去哪里？", sent.survey.question);
		assertEquals(java.util.Arrays.asList("公园", "博物馆"), sent.survey.options);
	}

	/** The device's phone book, as the contacts provider would answer. */
	public static class PhoneBook extends android.content.ContentProvider {
		/**
		 * Only query is reached by the tests, so the other operations just return null, 0 or true.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		/**
		 * Returns the same two rows for any Uri, projection or selection. The first number is
		 * written with spaces, and a later test expects it back as 13800000004, so the list must
		 * strip them.
		 */
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {
					android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
					android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { "赵奶奶", "138 0000 0004" });
			c.addRow(new Object[] { "Amy", "13900000009" });
			return c;
		}
	}

	@Test
	public void aContactPickedBeforeTheClassLoadsStaysOutOfTheMembers() throws Exception {
		teacherWithAClass();
		// The contact shares the third member's mobile and is put into ContectData before the
		// member list loads. Once the list loads, no UserData entry may carry Popem -1024, and the
		// card name is used as the failure message.
		com.galnorix.schoolink.bean.NotifyUserData grandma = new com.galnorix.schoolink.bean.NotifyUserData();
		grandma.setCardName("赵奶奶");
		grandma.setMobile("13800000004");
		grandma.setTHeaderUrl("");
		grandma.setChecked(true);
		NotifyClassContactData.ContectData.add(grandma);
		start(NotifyAddClassUserList.class, new Intent(app, NotifyAddClassUserList.class).putExtra("ClassID", klass.id));
		waitFor(() -> !NotifyClassContactData.UserData.isEmpty());
		for (com.galnorix.schoolink.bean.NotifyUserData d : NotifyClassContactData.UserData) {
			assertFalse(d.getCardName(), d.getPopem() == -1024);
		}
	}

	@Test
	public void aPhoneBookThatCannotBeReadShowsAnEmptyList() throws Exception {
		// No provider is registered for the contacts authority here, so the contacts query cannot
		// be answered and the screen shows its txt_null view.
		teacherWithAClass();
		NotifyAddContectList book = start(NotifyAddContectList.class, new Intent(app, NotifyAddContectList.class));
		waitFor(() -> book.findViewById(R.id.txt_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pickFromThePhoneBookAndTypeANewNumber() throws Exception {
		teacherWithAClass();
		// Registers PhoneBook under ContactsContract.AUTHORITY so that the screen's contacts query
		// reaches it.
		org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		NotifyAddContectList book = start(NotifyAddContectList.class, new Intent(app, NotifyAddContectList.class));
		ListView list = (ListView) book.findViewById(R.id.lv_add_contect);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The test does not fix the row order, so it looks up 赵奶奶's index and takes the other row
		// as 1 - grandma. The expected first letters are Z for 赵奶奶 and A for Amy.
		int grandma = book.data.get(0).getCardName().equals("赵奶奶") ? 0 : 1;
		assertEquals("Z", book.data.get(grandma).getPYF());
		assertEquals("A", book.data.get(1 - grandma).getPYF());
		list.performItemClick(null, grandma, grandma);
		// The add-number popup takes a typed number in et_search and adds it to the list when
		// ly_add_num_pop is clicked.
		click(book, R.id.ly_add_num);
		PopupWindow search = shadowOf(app).getLatestPopupWindow();
		((TextView) search.getContentView().findViewById(R.id.et_search)).setText("13700000007");
		search.getContentView().findViewById(R.id.ly_add_num_pop).performClick();
		click(book, R.id.bt_ok);
		// ContectData holds the two phone-book rows plus the typed number. Only checked entries
		// are joined, each followed by a comma, so the unchecked Amy is left out and the string
		// ends with a comma.
		assertEquals(3, NotifyClassContactData.ContectData.size());
		String picked = "";
		for (com.galnorix.schoolink.bean.NotifyUserData d : NotifyClassContactData.ContectData) {
			picked += d.getChecked() ? d.getMobile() + "," : "";
		}
		assertEquals("13800000004,13700000007,", picked);
	}

	@Test
	public void aLongNoticeIsOpenedOnTheComputerByScanningItsCode() throws Exception {
		teacherWithAClass();
		// Creates a store web session for the site address, which is apiUrl with "api/" removed.
		// The scanned code must match this session.
		String session = server.store.newWebSession(server.apiUrl().replace("api/", ""));
		SendLongNotifyActivity longNotice = start(SendLongNotifyActivity.class, new Intent(app, SendLongNotifyActivity.class)
				.putExtra("ClassID", klass.id));
		click(longNotice, R.id.bt_scan);
		Intent scan = shadowOf(longNotice).getNextStartedActivity();
		assertEquals(1, scan.getIntExtra("scanType", 0));
		com.galnorix.schoolink.discover.CaptureActivity capture = start(com.galnorix.schoolink.discover.CaptureActivity.class, scan);
		// ScanFrames.show hands the session to the capture screen, which finishes and returns it
		// under "result".
		com.galnorix.schoolink.discover.ScanFrames.show(capture, session);
		assertTrue(capture.isFinishing());
		assertEquals(session, shadowOf(capture).getResultIntent().getStringExtra("result"));
		// A code pointing at another host is rejected with a tip. The real code then binds the
		// store's web session to the teacher and the class.
		shadowOf(longNotice).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://other.example/api/Client/WebScan.ashx?id=1"));
		assertEquals("无效的二维码", tip());
		shadowOf(longNotice).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		waitForTip("请在电脑上编辑一年级一班的长通知");
		Store.WebSession w = server.store.webSessions.values().iterator().next();
		assertEquals(teacher.id, w.userId);
		assertEquals(klass.id, w.classId);
	}

	/**
	 * Picks from the gallery through pop_diy_twos and delivers a two-byte picture. It returns as
	 * soon as the result is delivered, without waiting for the upload, so callers wait for their
	 * own upload outcome.
	 */
	private NoScrollGridView pickAPhoto(SendNotifyActivity send) {
		NoScrollGridView photos = (NoScrollGridView) send.findViewById(R.id.gv_photo);
		photos.performItemClick(null, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_twos).performClick();
		Intent gallery = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[] { 1, 2 }));
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		return photos;
	}

	@Test
	public void aPhotoThatFailedToUploadIsDeletedFromThePreview() throws Exception {
		teacherWithAClass();
		SendNotifyActivity send = start(SendNotifyActivity.class, new Intent(app, SendNotifyActivity.class)
				.putExtra("ClassID", klass.id).putExtra("ClassName", klass.name));
		// The server is set to fail before the pick, so the upload fails, yet deleting from the
		// preview still empties Bimp.bmp.
		serverFails(true);
		NoScrollGridView photos = pickAPhoto(send);
		waitForTip("上传失败-检查网络");
		photos.performItemClick(null, 0, 0);
		PhotoActivity preview = follow(send, PhotoActivity.class);
		click(preview, R.id.photo_bt_del);
		// Runs the work that the delete posted to the main looper before Bimp.bmp is checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(com.galnorix.schoolink.bean.Bimp.bmp.isEmpty());
	}

	@Test
	public void anUploadedPhotoIsPreviewedAndDeleted() throws Exception {
		teacherWithAClass();
		SendNotifyActivity send = start(SendNotifyActivity.class, new Intent(app, SendNotifyActivity.class)
				.putExtra("ClassID", klass.id).putExtra("ClassName", klass.name));
		NoScrollGridView photos = pickAPhoto(send);
		// ProType 1 marks the photo as uploaded. With one photo, the grid's adapter reports two
		// cells.
		waitFor(() -> com.galnorix.schoolink.bean.NotifyPhotoList.photodata.get(0).getProType() == 1);
		assertEquals(2, photos.getAdapter().getCount());

		photos.performItemClick(null, 0, 0);
		PhotoActivity preview = follow(send, PhotoActivity.class);
		click(preview, R.id.photo_bt_del);
		waitFor(preview::isFinishing);
		// Deleting an uploaded photo also removes it from the store's uploads, and the preview
		// screen finishes.
		assertTrue(server.store.uploads.isEmpty());
		assertTrue(com.galnorix.schoolink.bean.Bimp.bmp.isEmpty());
	}
}
