package com.galnorix.schoolink.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.me.MeActivity;
import com.galnorix.schoolink.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BadgeTest extends AppTestBase {

	private Store.User parent(String mobile, String studentNum) throws Exception {
		Store.User u = server.store.addUser(mobile, "secret", "家长");
		u.studentNum = studentNum;
		logIn(mobile, "secret");
		return u;
	}

	/** The student-information dialog (not the progress dialog shown while asking). */
	private static boolean isInfo(android.app.Dialog d) {
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing();
	}

	private ElectronicSchoolActivity badgeScreen() throws Exception {
		ElectronicSchoolActivity screen = start(ElectronicSchoolActivity.class, new Intent(app, ElectronicSchoolActivity.class));
		waitFor(() -> screen.findViewById(R.id.ly_times).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void theMeTabReachesTheBadgeWhichSendsAnUnboundUserToBinding() throws Exception {
		server.store.addUser("13800000002", "secret", "家长");
		MainActivity main = logIn("13800000002", "secret");
		((RadioButton) main.findViewById(R.id.rb_me)).setChecked(true);
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		click(me, R.id.ly_badge);
		ElectronicSchoolActivity screen = follow(me, ElectronicSchoolActivity.class);
		assertTrue(screen.isFinishing());
		follow(screen, ElectionicBindingActivity.class);
	}

	@Test
	public void bindTheStudentNumberFoundByThePhoneAndRefuseAnUnknownOne() throws Exception {
		Store.User u = parent("13800000002", "");
		ElectionicBindingActivity bind = start(ElectionicBindingActivity.class, new Intent(app, ElectionicBindingActivity.class));
		waitFor(() -> isInfo(ShadowDialog.getLatestDialog()));
		AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(found).getMessage().toString().contains("李小明"));
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		type(bind, R.id.txt_learn_num, "1101082019999999999");
		click(bind, R.id.bt_complete);
		waitForTip("学籍号不存在");

		type(bind, R.id.txt_learn_num, "1101082019000100001");
		click(bind, R.id.bt_complete);
		waitFor(() -> ShadowDialog.getLatestDialog() != found && isInfo(ShadowDialog.getLatestDialog()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(bind, ElectronicSchoolActivity.class);
		assertEquals("1101082019000100001", u.studentNum);
		assertEquals("1101082019000100001", app.getSharedPreferences("user", 0).getString("LearnNum", ""));
	}

	@Test
	public void todayAndTheWeekWithChartsThenUnbind() throws Exception {
		Store.User u = parent("13800000002", "1101082019000100001");
		ElectronicSchoolActivity screen = badgeScreen();
		assertEquals("07:40", ((TextView) screen.findViewById(R.id.txt_in_time)).getText().toString());
		assertEquals("未放学", ((TextView) screen.findViewById(R.id.txt_out_time)).getText().toString());
		assertEquals("海淀实验小学", ((TextView) screen.findViewById(R.id.txt_school_name)).getText().toString());
		assertEquals("一年级一班", ((TextView) screen.findViewById(R.id.txt_class_name)).getText().toString());
		assertEquals(7, screen.UsetData.size());
		assertEquals(7 * 60 + 35, screen.UsetData.get(5).getInSchoolTimeInt());
		assertEquals((7 * 60 + 35 + 7 * 60 + 25 + 8 * 60 + 5) / 3, screen.SchoolData.get(5).getInSchoolTimeInt());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ly_jx)).getChildCount());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ly_cx)).getChildCount());

		click(screen, R.id.txt_more);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_twos).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_diy_one).performClick();
		next(screen, ElectionicBindingActivity.class);
		assertEquals("", u.studentNum);
	}

	@Test
	public void aDayWithNoRecordShowsNotArrived() throws Exception {
		parent("13800000004", "1101082019000100003");
		ElectronicSchoolActivity screen = badgeScreen();
		assertEquals("未到校", ((TextView) screen.findViewById(R.id.txt_in_time)).getText().toString());
	}

	@Test
	public void theHistoryListsOneRowPerDay() throws Exception {
		parent("13800000002", "1101082019000100001");
		SchoolHistoryActivityList history = start(SchoolHistoryActivityList.class, new Intent(app, SchoolHistoryActivityList.class));
		ListView days = (ListView) history.findViewById(R.id.lv_history);
		waitFor(() -> days.getAdapter().getCount() == 30);
		View twelveDaysAgo = days.getAdapter().getView(12, null, days);
		assertEquals("到校 07:30", ((TextView) twelveDaysAgo.findViewById(R.id.txt_in)).getText().toString());
		assertEquals("未到校", ((TextView) days.getAdapter().getView(3, null, days).findViewById(R.id.txt_in)).getText().toString());
	}

	@Test
	public void callAFamilyToPickUpConfirmAndSeeTheHistory() throws Exception {
		Store.User teacher = server.store.addUser("13800000001", "secret1", "王老师");
		Store.User parent = server.store.addUser("13800000002", "secret2", "李家长");
		Store.SchoolClass c = server.store.addClass("一年级一班", teacher, "王老师");
		server.store.join(c, parent, "小明妈妈", 0);
		logIn("13800000001", "secret1");
		PickUpActivity pick = start(PickUpActivity.class, new Intent(app, PickUpActivity.class));
		ListView people = (ListView) pick.findViewById(R.id.lv_people);
		waitFor(() -> people.getAdapter().getCount() == 1);
		people.performItemClick(null, 0, 0);
		waitFor(() -> pick.people.get(0).getIsCall() == 1);
		assertEquals("请到校门口接孩子（一年级一班）", server.store.messagesOf(parent).get(0).text);
		people.performItemClick(null, 0, 0);
		PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
		assertEquals("确定已接到孩子了吗？", ((TextView) confirm.getContentView().findViewById(R.id.title)).getText().toString());
		confirm.getContentView().findViewById(R.id.pop_yes).performClick();
		waitFor(() -> pick.people.get(0).getIsCall() == 0);
		click(pick, R.id.bt_history);
		ListView history = (ListView) pick.findViewById(R.id.lv_history);
		waitFor(() -> history.getAdapter().getCount() == 2);
		assertEquals("小明妈妈 已接到孩子", pick.history.get(0).getRemark());
	}
}
