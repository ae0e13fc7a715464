package com.galnorix.schoolink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnorix.schoolink.bean.Bimp;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyPhotoList;
import com.galnorix.schoolink.host.HostServices;
import com.galnorix.schoolink.login.LoginActivity;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.server.BadgeServer;
import com.galnorix.schoolink.server.StubServer;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected BadgeServer badge;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		ServiceHelper.URls = server.apiUrl();
		ServiceHelper.URlsh = server.hybridUrl();
		badge = new BadgeServer();
		badge.start();
		ServiceHelper.URLsb = badge.apiUrl();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostServices.reset();
		// the app's draft state is static: each test starts with none
		NotifyClassContactData.UserData.clear();
		NotifyClassContactData.ContectData.clear();
		NotifyPhotoList.photodata.clear();
		Bimp.bmp.clear();
		Bimp.drr.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		badge.stop();
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The text of the last tip shown (TipsToast), or null. */
	protected String tip() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	protected void waitForTip(String text) throws InterruptedException {
		waitFor(() -> text.equals(tip()));
	}

	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** The system hands a singleTask activity a new intent. */
	protected void newIntent(Activity a, Intent intent) {
		controllers.get(a).newIntent(intent);
	}

	/** The user comes back to the activity from another screen. */
	protected void comeBack(Activity a) {
		controllers.get(a).pause().stop().restart().start().resume();
	}

	/** The activity the given one started last, started in turn. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(cls.getName()));
		return start(cls, next);
	}

	/** Waits until the given activity starts another, then starts that one. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	/** Logs in through the login screen as the user would; returns the main screen. */
	protected MainActivity logIn(String mobile, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pw, password);
		click(login, R.id.login);
		MainActivity main = next(login, MainActivity.class);
		HostServices.run();
		return main;
	}

	/** A page or answer of the stand-in server, as text. */
	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}

	/** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A phone with no app folder on its storage yet. */
	protected static void noAppFolder() {
		delete(new File(Environment.getExternalStorageDirectory(), "Schoolink"));
	}

	private static void delete(File f) {
		File[] subs = f.listFiles();
		for (int i = 0; subs != null && i < subs.length; i++) {
			delete(subs[i]);
		}
		f.delete();
	}

	/** The app's server answers every request with an error (404) until it is set back. */
	protected void serverFails(boolean fails) {
		ServiceHelper.URls = server.apiUrl() + (fails ? "gone/" : "");
	}

	/** A load-more that the server fails, then the next one. */
	protected void loadMoreFailingOnce(XListView list) throws InterruptedException {
		serverFails(true);
		loadMore(list);
		waitFor(() -> !loadingMore(list));
		serverFails(false);
		loadMore(list);
	}

	/** Taps the list's footer to load its next page. */
	protected static void loadMore(XListView list) {
		ListAdapter a = list.getAdapter();
		assertTrue(a.getView(a.getCount() - 1, null, list).performClick());
	}

	/** The list's footer shows its spinner while a page is loading. */
	protected static boolean loadingMore(XListView list) {
		ListAdapter a = list.getAdapter();
		View footer = a.getView(a.getCount() - 1, null, list);
		View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
		return spinner != null && spinner.getVisibility() == View.VISIBLE;
	}
}
