/*
 * Walks the app's start chain from the launcher through the splash screen to the four-page main
 * screen, and checks the tab clicks, the tab colour and a swipe. It also follows the update check
 * from its offer dialog through the download to the completion dialog and the saved file. A third
 * test checks that each row of the life page starts its own screen. Every test begins from
 * CoreFixture.reset(), and timed steps are driven by advancing the main looper's clock.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.CoreFixture.click;
import static com.garnetor.jinblog.CoreFixture.idle;
import static com.garnetor.jinblog.CoreFixture.next;
import static com.garnetor.jinblog.CoreFixture.startMain;
import static com.garnetor.jinblog.CoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start chain, the update check and the life page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Clears the state shared through CoreFixture, so one test's login or dialogs don't leak
		// into the next.
		CoreFixture.reset();
	}

	@Test
	public void launcherSplashMainWithFourPages() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher activity finishes right away. It only hands over to the splash screen,
		// which next() picks up from the intent it started.
		assertTrue(launcher.isFinishing());
		Appstart splash = next(launcher, Appstart.class).get();
		// Moves the looper clock forward by the splash's 5-second delay, so its delayed start of
		// the main screen runs without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		MainJinChat main = next(splash, MainJinChat.class).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The tab is found by its visible label. Page index 2 is expected after the click.
		click(main, "朋友");
		assertEquals(2, pager.getCurrentItem());
		// The selected tab's first child, its label, turns the menu-bar green.
		assertEquals(main.getResources().getColor(R.color.mainmenubar_green),
				((TextView) ((android.view.ViewGroup) main.findViewById(R.id.ll_main_friends)).getChildAt(0)).getCurrentTextColor());
		// logged out, the chat and friends pages are the log-in prompt (pages 1 to 3 are in the pager now)
		assertEquals(2, count(pager, "注册新账号"));
		// a swipe to the left goes one page on
		swipe(pager, 0.9f, 0.1f);
		// Dragging from 90% to 10% of the width moves one page on, from 2 to 3.
		assertEquals(3, pager.getCurrentItem());
		// Waits until the update dialog shows, so the splash's background check finishes inside
		// this test.
		waitFor(() -> ShadowDialog.getLatestDialog() != null); // the splash's update check answers
	}

	@Test
	public void updateCheckOffersAndDownloadsNewVersion() throws Exception {
		Appstart splash = Robolectric.buildActivity(Appstart.class).setup().get();
		// Moves the clock past the splash delay so the update check has started and the main
		// screen is launched.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		next(splash, MainJinChat.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本：1.1"));
		// Accepting the offer starts the download, and a progress dialog shows while it runs.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog));
		// The download has finished once the latest dialog is an AlertDialog with the completion
		// title.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "下载完成".contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		// The file is looked up in the app's private files directory, and a length above 0 shows
		// the download wrote into it.
		assertTrue(splash.getFileStreamPath("jinblog.apk").length() > 0); // kept where only the app writes
	}

	@Test
	public void lifePageEntriesOpenTheirScreens() throws Exception {
		ActivityController<MainJinChat> ctl = startMain();
		MainJinChat main = ctl.get();
		click(main, "生活");
		View life = main.findViewById(R.id.tabpager);
		// The two arrays are parallel: the row at index i must start the screen at index i.
		int[] rows = { R.id.subLife_rltPreferential, R.id.subLife_rltStartOrdering, R.id.subLife_rltOrderInquiry, R.id.subLife_rltHelpCenter };
		Class<?>[] screens = { PreferentialShop.class, StartOrdering.class, MyOrderList.class, HelpCenter.class };
		for (int i = 0; i < rows.length; i++) {
			life.findViewById(rows[i]).performClick();
			// Each click's intent is taken off the queue, so the next row is checked against its
			// own intent.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Counts, recursively, the TextViews whose text equals the given text. contentEquals compares
	 * characters, so styled text still matches.
	 */
	private static int count(View v, String text) {
		int n = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				n += count(((android.view.ViewGroup) v).getChildAt(i), text);
		return n;
	}

	/** A finger drag across the pager from x fraction a to b, as a swipe sends it. */
	private static void swipe(View v, float a, float b) {
		// All events share the down time t. The moves come at t+10 through t+100 and the up at
		// t+110, so the pager sees a steady drag.
		long t = SystemClock.uptimeMillis();
		// For a width of 480 with a=0.9 and b=0.1, x0 is 432 and x1 is 48, so each of the ten
		// moves steps 38.4 pixels left at mid-height.
		float y = v.getHeight() / 2f, x0 = v.getWidth() * a, x1 = v.getWidth() * b;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
		// Gives the pager a second of looper time to settle on the new page.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}
}
