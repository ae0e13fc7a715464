/*
 * Exercises the Me tab of the main screen. It covers the profile display and the screens it opens,
 * editing name, sex and birth date, changing the password, the do-not-disturb switches and logging
 * out. Each test logs in a fresh user through meTab. meTab keeps the store's user record and the
 * main activity in fields, so assertions can compare the server's copy, the saved preferences and
 * what the screens show.
 */
package com.galnorix.schoolink.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.login.LoginActivity;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeTest extends AppTestBase {

	/**
	 * The server-side record of the logged-in user; tests read it to see what the server saved.
	 */
	private Store.User user;
	private MainActivity main;

	private MeActivity meTab() throws Exception {
		user = server.store.addUser("13800000001", "secret1", "王老师");
		main = logIn("13800000001", "secret1");
		((RadioButton) main.findViewById(R.id.rb_me)).setChecked(true);
		return (MeActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void theMeTabShowsTheProfileAndOpensItsScreens() throws Exception {
		MeActivity me = meTab();
		assertEquals("王老师", ((TextView) me.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("13800000001", ((TextView) me.findViewById(R.id.txt_mobile)).getText().toString());
		click(me, R.id.ly_jbxx);
		follow(me, UpJbxx.class);
		click(me, R.id.ly_pass);
		follow(me, UpPass.class);
		click(me, R.id.ly_dont_voice);
		follow(me, DontVoiceActivity.class);
		click(me, R.id.ly_help);
		follow(me, HelpCenter.class);
	}

	@Test
	public void editTheProfile() throws Exception {
		MeActivity me = meTab();
		click(me, R.id.ly_jbxx);
		UpJbxx up = follow(me, UpJbxx.class);
		click(up, R.id.upname);
		MeSetName setName = follow(up, MeSetName.class);
		// Typed with an inner space that the saved nick no longer has, so the space is removed
		// before the server stores the name.
		type(setName, R.id.ed_cna, "王 老师2");
		click(setName, R.id.save);
		comeBack(up);
		click(up, R.id.upsexy);
		PopupWindow sex = shadowOf(app).getLatestPopupWindow();
		// The pop_diy_twos choice of the sex popup leads to a stored sex of 2.
		sex.getContentView().findViewById(R.id.pop_diy_twos).performClick();
		click(up, R.id.chusheng);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May. The stored birth date therefore
		// shows month 05, day 06.
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the chosen date appears in the birth-date field before saving.
		waitFor(() -> ((TextView) up.findViewById(R.id.chusheng)).getText().length() > 0);
		click(up, R.id.yes);
		waitFor(up::isFinishing);

		assertEquals("王老师2", user.nick);
		assertEquals(2, user.sex);
		assertEquals("1990年05月06日", user.birthdate);
		SharedPreferences prefs = app.getSharedPreferences("user", 0);
		assertEquals("王老师2", prefs.getString("Nick", null));
		assertEquals(2, prefs.getInt("Sex", 0));
		// Returning to the main screen refreshes the Me tab, which then shows the new nickname.
		comeBack(main);
		assertEquals("王老师2", ((TextView) me.findViewById(R.id.txt_name)).getText().toString());
	}

	@Test
	public void changeThePasswordCheckingTheOldOne() throws Exception {
		MeActivity me = meTab();
		click(me, R.id.ly_pass);
		UpPass pass = follow(me, UpPass.class);
		type(pass, R.id.oldpass, "wrong1");
		type(pass, R.id.newpass, "newpass1");
		click(pass, R.id.yes);
		// A wrong old password is refused by the server and leaves the stored password unchanged.
		waitForTip("原密码错误");
		assertEquals("secret1", user.password);
		type(pass, R.id.oldpass, "secret1");
		click(pass, R.id.yes);
		waitFor(pass::isFinishing);
		assertEquals("newpass1", user.password);
	}

	@Test
	public void doNotDisturbSwitchesFollowTheServer() throws Exception {
		MeActivity me = meTab();
		click(me, R.id.ly_dont_voice);
		DontVoiceActivity dv = follow(me, DontVoiceActivity.class);
		CheckBox notify = (CheckBox) dv.findViewById(R.id.checkBox_notify);
		assertTrue(notify.isChecked());
		notify.setChecked(false);
		// In the shown cases, unchecking a switch sets the server flag to 1 and then the matching
		// preference. Both are waited on because the request is asynchronous.
		waitFor(() -> user.articleSwitch == 1);
		waitFor(() -> app.getSharedPreferences("user", 0).getInt("ArticleSwitch", 0) == 1);
		((CheckBox) dv.findViewById(R.id.checkBox_comments)).setChecked(false);
		waitFor(() -> app.getSharedPreferences("user", 0).getInt("CommentSwitch", 0) == 1);
		assertEquals(1, user.commentSwitch);
	}

	@Test
	public void logOutEndsTheTokenAndReturnsToLogin() throws Exception {
		MeActivity me = meTab();
		String token = app.getSharedPreferences("user", 0).getString("Token", "");
		assertTrue(server.store.tokens.containsKey(token));
		click(me, R.id.bt_logout);
		// Logout removes the token on the server, resets the saved UserID to 0, starts the login
		// screen and finishes the main screen.
		waitFor(() -> !server.store.tokens.containsKey(token));
		assertEquals(0, app.getSharedPreferences("user", 0).getInt("UserID", -1));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
