/*
 * Checks the launcher entry point and the login screen. A good login stores the user id, nickname
 * and a server-issued token in the user preferences. It then opens the four-tab main screen on its
 * notices tab. Empty fields and a wrong password only show tips and start nothing.
 */
package com.galnorix.schoolink.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.notify.TheNewNotifyActivity;
import com.galnorix.schoolink.server.Store;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	private LoginActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the launcher intent targets the login screen, then starts it with that
		// same intent.
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		return start(LoginActivity.class, launcher);
	}

	@Test
	public void goodLoginOpensMainWithItsTabs() throws Exception {
		Store.User u = server.store.addUser("13800000001", "secret1", "王老师");
		LoginActivity login = launch();
		type(login, R.id.et_mobile, "13800000001");
		type(login, R.id.et_pw, "secret1");
		click(login, R.id.login);
		// The login request runs asynchronously, so the test waits until the login screen is
		// finishing before reading the stored values.
		waitFor(login::isFinishing);

		SharedPreferences user = app.getSharedPreferences("user", 0);
		assertEquals(u.id, user.getInt("UserID", 0));
		assertEquals("王老师", user.getString("Nick", null));
		// The saved token must be one the server actually issued.
		assertTrue(server.store.tokens.containsKey(user.getString("Token", "")));

		MainActivity main = follow(login, MainActivity.class);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		Activity notices = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(notices instanceof TheNewNotifyActivity);
		assertTrue(notices.findViewById(R.id.lv_notify).isShown());
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirTips() throws Exception {
		server.store.addUser("13800000001", "secret1", "王老师");
		LoginActivity login = launch();
		click(login, R.id.login);
		// Empty-field tips are read at once, without waiting. The wrong-password tip comes from
		// the server, so it is waited for.
		assertEquals(login.getString(R.string.login_name_ts), tip());
		type(login, R.id.et_mobile, "13800000001");
		click(login, R.id.login);
		assertEquals(login.getString(R.string.login_pass_ts), tip());

		type(login, R.id.et_pw, "wrong");
		click(login, R.id.login);
		waitForTip("密码错误");
		assertTrue(!login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
