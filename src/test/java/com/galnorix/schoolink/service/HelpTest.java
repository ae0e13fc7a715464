/*
 * Tests the help centre screen under Robolectric. The first test taps a topic and expects it to
 * pass through a self-finishing NewActivity to a six-page ShowHelp. The second test toggles the
 * helper checkbox, and after each toggle HostServices.run plays the system's part for the recorded
 * service starts and stops. It checks that IsBackGround and then FloatService come up, that a tap
 * on the floating view opens HelpCentreActivity on the test server's help index, and that both
 * services go away when the helper is switched off.
 */
package com.galnorix.schoolink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnorix.schoolink.AppTestBase;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.helpfloat.HelpCentreActivity;
import com.galnorix.schoolink.helpfloat.NewActivity;
import com.galnorix.schoolink.helpfloat.ShowHelp;
import com.galnorix.schoolink.host.HostServices;
import com.galnorix.schoolink.me.HelpCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


public class HelpTest extends AppTestBase {

	@Test
	public void aTopicOpensItsHelpPages() throws Exception {
		HelpCenter help = start(HelpCenter.class, new Intent(app, HelpCenter.class));
		click(help, R.id.ly_2);
		NewActivity trampoline = follow(help, NewActivity.class);
		// NewActivity is expected to finish itself as soon as it has handed on to ShowHelp.
		assertTrue(trampoline.isFinishing());
		ShowHelp pages = follow(trampoline, ShowHelp.class);
		// The pager adapter and the viewGroup container must agree, with six entries each for this
		// topic.
		assertEquals(6, ((ViewPager) pages.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(6, ((ViewGroup) pages.findViewById(R.id.viewGroup)).getChildCount());
		click(pages, R.id.back);
		assertTrue(pages.isFinishing());
	}

	@Test
	public void theHelperSwitchStartsAndStopsTheFloatingButton() throws Exception {
		HelpCenter help = start(HelpCenter.class, new Intent(app, HelpCenter.class));
		CheckBox helper = (CheckBox) help.findViewById(R.id.checkBox_helper);
		// Unchecking first gives a known starting state whatever the box held at creation. run()
		// follows each toggle because the host only records startService and stopService until
		// run() acts on them.
		helper.setChecked(false);
		HostServices.run();
		helper.setChecked(true);
		HostServices.run();
		// Only IsBackGround is required at this point. FloatService is read after the main looper
		// has run its posted work and a further run() has started what was queued meanwhile.
		assertNotNull(HostServices.get(IsBackGround.class));
		ShadowLooper.idleMainLooper();
		HostServices.run();
		FloatService floating = (FloatService) HostServices.get(FloatService.class);
		assertNotNull(floating);
		assertTrue(floating.view.isAttachedToWindow());

		// A press and a release at the same point (600, 300), 50 ms apart, make a tap rather than
		// a drag. Idling 150 ms lets messages delayed up to then run before the started activity
		// is read.
		floating.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
		floating.view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 600, 300, 0));
		ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpCentreActivity.class.getName(), open.getComponent().getClassName());
		HelpCentreActivity centre = start(HelpCentreActivity.class, open);
		assertEquals("帮助中心", ((TextView) centre.findViewById(R.id.title)).getText().toString());
		// The WebView's last loaded URL is fetched again and must be the help index, with topic 1
		// linking to Topic.aspx?id=1.
		String index = get(shadowOf((WebView) centre.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(index, index.contains("<title>帮助中心</title>") && index.contains("<a href=\"Topic.aspx?id=1\">发通知</a>"));
		assertTrue(get(server.hybridUrl() + "Help/Topic.aspx?id=1").contains("<title>发通知</title>"));

		// Switching off and running destroys both services, because HostServices.run handles stops
		// before starts.
		helper.setChecked(false);
		HostServices.run();
		assertNull(HostServices.get(IsBackGround.class));
		assertNull(HostServices.get(FloatService.class));
		// the stopped service no longer hears the help screens once the helper is on again
		helper.setChecked(true);
		HostServices.run();
		// floating still refers to the destroyed instance, so its icon must keep INVISIBLE after
		// this broadcast is delivered.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.galnorix.schoolink.CLOSE_HELP_SHOW"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, floating.iv.getVisibility());
	}
}
