/*
 * Drives the sign-up, password-reset and agreement screens from the login screen against the
 * test's server. SMS codes and accounts are read straight from the server's store. Each test types
 * into fields, clicks buttons and moves to the next screen. It then checks the tips shown, whether
 * a further activity was started, and the records left in the store.
 */
package com.galnorix.schoolink.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.service.ServiceHelper;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	/**
	 * Registration always begins from the login screen's register link, which leads to the
	 * mobile-number step.
	 */
	private SubmitPNActivity openRegistration() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.registe);
		return follow(login, SubmitPNActivity.class);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		SubmitPNActivity pn = openRegistration();
		type(pn, R.id.et_pn, "13900000002");
		click(pn, R.id.next);
		SubmitVerifyActivity verify = next(pn, SubmitVerifyActivity.class);
		// The code the server generated for this number is read from its store, so the test needs
		// no fixed value.
		type(verify, R.id.et_verify, server.store.smsCodes.get("13900000002").code);
		click(verify, R.id.next);
		SubmitDoneActivity done = next(verify, SubmitDoneActivity.class);
		type(done, R.id.et_pass, "my&pass#1");
		type(done, R.id.ed_name, "李家长");
		click(done, R.id.end_Button);
		next(done, MainActivity.class);
		// Finishing registration leaves the chosen nickname in the user preferences.
		assertEquals("李家长", app.getSharedPreferences("user", 0).getString("Nick", null));

		// A later login with the new password proves the account exists on the server with that
		// nickname.
		logIn("13900000002", "my&pass#1");
		assertEquals("李家长", server.store.byMobile("13900000002").nick);
	}

	@Test
	public void registrationRefusesATakenMobileAWrongCodeAndAShortPassword() throws Exception {
		server.store.addUser("13800000001", "secret1", "王老师");
		SubmitPNActivity pn = openRegistration();
		type(pn, R.id.et_pn, "13800000001");
		click(pn, R.id.next);
		// A mobile already in the store is refused with a tip, and no next screen is started.
		waitForTip("该手机号已注册，请直接登录");
		assertNull(shadowOf(pn).getNextStartedActivity());

		type(pn, R.id.et_pn, "13900000002");
		click(pn, R.id.next);
		SubmitVerifyActivity verify = next(pn, SubmitVerifyActivity.class);
		String code = server.store.smsCodes.get("13900000002").code;
		// Picks a six-digit code that differs from the real one, whatever value the server
		// generated.
		type(verify, R.id.et_verify, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.next);
		waitForTip("验证码错误");
		assertNull(shadowOf(verify).getNextStartedActivity());

		type(verify, R.id.et_verify, code);
		click(verify, R.id.next);
		SubmitDoneActivity done = next(verify, SubmitDoneActivity.class);
		type(done, R.id.et_pass, "12345");
		type(done, R.id.ed_name, "李家长");
		click(done, R.id.end_Button);
		// The short-password tip is read at once rather than waited for, and afterwards the store
		// has no account for the number.
		assertEquals("密码不能小于6个字符", tip());
		assertNull(server.store.byMobile("13900000002"));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		server.store.addUser("13800000001", "oldpass", "王老师");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.find_pw);
		ZhmmOne one = follow(login, ZhmmOne.class);
		type(one, R.id.et_pn, "13800000001");
		click(one, R.id.next);
		ZhmmTwo two = next(one, ZhmmTwo.class);
		type(two, R.id.et_verify, server.store.smsCodes.get("13800000001").code);
		click(two, R.id.next);
		ZhmmThree three = next(two, ZhmmThree.class);
		type(three, R.id.et_pass, "new&pass#");
		click(three, R.id.next);
		next(three, LoginActivity.class);

		LoginActivity again = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(again, R.id.et_mobile, "13800000001");
		type(again, R.id.et_pw, "oldpass");
		click(again, R.id.login);
		// After the reset the old password is refused; the new one then logs in.
		waitForTip("密码错误");
		logIn("13800000001", "new&pass#");
	}

	@Test
	public void theAgreementLinkOpensTheWebScreenOnItsPage() throws Exception {
		SubmitPNActivity pn = openRegistration();
		click(pn, R.id.contract);
		BannerWebActivity web = follow(pn, BannerWebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The web screen must load exactly the URL that ServiceHelper.URLh builds for
		// Agreement.aspx.
		assertEquals(ServiceHelper.URLh("Agreement.aspx"), shadowOf(view).getLastLoadedUrl());
	}
}
