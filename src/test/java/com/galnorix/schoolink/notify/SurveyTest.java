/*
 * Exercises answering, viewing, reporting and deleting a survey notice against the test server's
 * store. classWithASurvey seeds a teacher, a parent member and one notice of type 6 carrying a
 * two-option survey, then logs in as the chosen user. Tests read survey.survey.answers and
 * survey.deleted to see what the screens sent. List rows are reached through layOut, because a
 * ListView has no child rows until it is measured and laid out.
 */
package com.galnorix.schoolink.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.server.Store;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SurveyTest extends AppTestBase {

	Store.User teacher, parent;
	Store.SchoolClass klass;
	Store.Notice survey;

	/**
	 * The survey fields are set on the notice before anyone logs in, so the first screen that
	 * loads sees the question and both options.
	 */
	private void classWithASurvey(String mobile, String password) throws Exception {
		teacher = server.store.addUser("13800000001", "secret1", "王老师");
		parent = server.store.addUser("13800000002", "secret2", "李家长");
		klass = server.store.addClass("一年级一班", teacher, "王老师");
		server.store.join(klass, parent, "小明妈妈", 0);
		survey = server.store.addNotice(klass, teacher, "春游去哪里？", "", 6, null);
		survey.survey = new Store.Survey();
		survey.survey.kind = 1;
		survey.survey.question = "春游去哪里？";
		survey.survey.options.add("公园");
		survey.survey.options.add("博物馆");
		logIn(mobile, password);
	}

	/**
	 * Gives the list an exact height of 3000 so that every row in these short lists gets a child
	 * view.
	 */
	private static void layOut(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 3000);
	}

	/**
	 * The notice list is expected to report two items, and tapSurvey uses adapter position 1.
	 */
	private NotifyClassIndexLists classList() throws Exception {
		NotifyClassIndexLists list = start(NotifyClassIndexLists.class, new Intent(app, NotifyClassIndexLists.class)
				.putExtra("ClassID", klass.id).putExtra("Popem", 0).putExtra("ClassName", klass.name));
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		return list;
	}

	private void tapSurvey(NotifyClassIndexLists list) {
		XListView lv = (XListView) list.findViewById(R.id.lv_notify);
		layOut(lv);
		// Subtracts the first visible position to turn adapter position 1 into a child index; when
		// nothing is scrolled it is child 1.
		lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.image_survey).performClick();
	}

	@Test
	public void answerASurveyThenTheRowOpensTheResults() throws Exception {
		classWithASurvey("13800000002", "secret2");
		NotifyClassIndexLists list = classList();
		tapSurvey(list);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NotifySurveyActivity.class.getName(), open.getComponent().getClassName());
		NotifySurveyActivity answer = start(NotifySurveyActivity.class, open);
		ListView questions = (ListView) answer.findViewById(R.id.survey_list);
		waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);

		// Committing with no option chosen shows a tip naming question 1 and stores no answer.
		click(answer, R.id.tv_commit);
		assertEquals("第1题没做", ShadowToast.getTextOfLatestToast());
		assertTrue(survey.survey.answers.isEmpty());

		layOut(questions);
		ListView options = (ListView) questions.getChildAt(0).findViewById(R.id.list_survey_item);
		// Clicking option position 1, the second option, is stored as the answer "2".
		options.performItemClick(null, 1, 1);
		click(answer, R.id.tv_commit);
		waitFor(answer::isFinishing);
		assertEquals("2", survey.survey.answers.get(parent.id));
		// The answer's result is handed back to the list, so tapping the same row now opens the
		// results screen, where only the second option is checked.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(answer).getResultIntent());

		tapSurvey(list);
		Intent results = shadowOf(list).getNextStartedActivity();
		assertEquals(SeeSurveyActivity.class.getName(), results.getComponent().getClassName());
		SeeSurveyActivity see = start(SeeSurveyActivity.class, results);
		ListView answered = (ListView) see.findViewById(R.id.survey_list);
		waitFor(() -> answered.getAdapter() != null && answered.getAdapter().getCount() == 1);
		assertEquals(0, see.lists.get(0).getList().get(0).getChecked());
		assertEquals(1, see.lists.get(0).getList().get(1).getChecked());

		// Opening the answer screen again for an answered survey finishes it at once with a tip.
		NotifySurveyActivity again = start(NotifySurveyActivity.class, open);
		waitFor(again::isFinishing);
		assertEquals("你已参与过此问卷调差", tip());
	}

	@Test
	public void aSurveyThatFailedToLoadCannotBeSubmitted() throws Exception {
		classWithASurvey("13800000002", "secret2");
		Intent open = new Intent(app, NotifySurveyActivity.class).putExtra("ArticleID", survey.id).putExtra("ClassID", klass.id);
		// With the server failing, the load ends with its dialog closed. Tapping commit then opens
		// no new dialog, so the latest dialog is still the same object.
		serverFails(true);
		NotifySurveyActivity failed = start(NotifySurveyActivity.class, open);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		tap(failed.findViewById(R.id.tv_commit));
		assertSame(loading, ShadowDialog.getLatestDialog());

		serverFails(false);
		NotifySurveyActivity loaded = start(NotifySurveyActivity.class, open);
		ListView questions = (ListView) loaded.findViewById(R.id.survey_list);
		waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
		tap(loaded.findViewById(R.id.tv_commit));
		assertEquals("第1题没做", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theReadReportCountsTheAnswers() throws Exception {
		classWithASurvey("13800000001", "secret1");
		// One stored answer for the second option makes the report page show 0 for 公园 and 1 for
		// 博物馆 and list the member's card name.
		survey.survey.answers.put(parent.id, "2");
		SeeSurveyActivity see = start(SeeSurveyActivity.class, new Intent(app, SeeSurveyActivity.class)
				.putExtra("ArticleIDs", survey.id).putExtra("Text", "").putExtra("ClassID", klass.id).putExtra("CanReport", 1).putExtra("canDelete", 1));
		click(see, R.id.tv_more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_yd).performClick();
		Intent report = shadowOf(see).getNextStartedActivity();
		assertEquals(BannerWebActivity.class.getName(), report.getComponent().getClassName());
		String page = get(report.getStringExtra("BannerUrl"));
		assertTrue(page, page.contains("公园：0人") && page.contains("博物馆：1人") && page.contains("小明妈妈"));
	}

	@Test
	public void onlyTheSenderOrAnAdminDeletesASurvey() throws Exception {
		// A parent's delete is refused with a tip. The teacher's delete marks the notice deleted
		// and returns the position 5 it was given.
		classWithASurvey("13800000002", "secret2");
		Intent in = new Intent(app, SeeSurveyActivity.class).putExtra("ArticleIDs", survey.id).putExtra("Text", "")
				.putExtra("ClassID", klass.id).putExtra("CanReport", 1).putExtra("canDelete", 1).putExtra("position", 5);
		SeeSurveyActivity see = start(SeeSurveyActivity.class, in);
		click(see, R.id.tv_more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del).performClick();
		waitForTip("只有发送者和班级管理员可以删除");
		assertFalse(survey.deleted);

		logIn("13800000001", "secret1");
		SeeSurveyActivity mine = start(SeeSurveyActivity.class, in);
		click(mine, R.id.tv_more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del).performClick();
		waitFor(mine::isFinishing);
		assertTrue(survey.deleted);
		assertEquals(5, shadowOf(mine).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void aQuestionsPictureOpensTheViewerWithoutDelete() throws Exception {
		classWithASurvey("13800000002", "secret2");
		survey.survey.picture = server.store.addFile("image/png", new byte[] { 1, 2 });
		NotifySurveyActivity answer = start(NotifySurveyActivity.class, new Intent(app, NotifySurveyActivity.class)
				.putExtra("ArticleID", survey.id).putExtra("ClassID", klass.id).putExtra("Text", ""));
		ListView questions = (ListView) answer.findViewById(R.id.survey_list);
		waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
		layOut(questions);
		ViewGroup row = (ViewGroup) questions.getChildAt(0);
		// A 1×1 rectangle at the picture's origin is mapped into row coordinates. Down and up
		// events at that point form a tap, which the row passes on to the picture.
		Rect picture = new Rect(0, 0, 1, 1);
		row.offsetDescendantRectToMyCoords(row.findViewById(R.id.img_survey), picture);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picture.left, picture.top, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picture.left, picture.top, 0));
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SurveyPhotoActivity.class.getName(), open.getComponent().getClassName());
		// The viewer receives a URL ending in the picture's file id and hides its delete button.
		assertTrue(open.getStringExtra("IMAGE_URL").contains("/files/" + survey.survey.picture));
		SurveyPhotoActivity photo = start(SurveyPhotoActivity.class, open);
		assertEquals(View.GONE, photo.findViewById(R.id.photo_bt_del).getVisibility());
	}
}
