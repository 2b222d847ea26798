/*
 * Checks the main activity's feed against the server: page 1, a pull-down refresh made of real
 * touch events, the footer's page 2, the cached page 1 on a later start, opening an item, and
 * switching city through the city dialog. CoreFixture.reset runs before each test. The city test
 * first waits for the start's own page-1 load to finish, so that load can't refill the list after
 * switchCity clears it.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.CoreFixture.click;
import static com.garnetor.jinblog.CoreFixture.next;
import static com.garnetor.jinblog.CoreFixture.startMain;
import static com.garnetor.jinblog.CoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garnetor.entity.MainAllEntity;
import com.garnetor.tools.PullListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home feed and the city switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
	@Before
	public void setUp() {
		CoreFixture.reset();
	}

	@Test
	public void feedLoadsRefreshesLoadsMoreIsCachedAndOpensAnItem() throws Exception {
		MainJinChat main = startMain().get();
		PullListView list = (PullListView) main.findViewById(R.id.mainlist_listview);
		// mainAllList fills from a background load, so the test polls for page 1's four items.
		waitFor(() -> main.mainAllList.size() == 4); // page 1 of the server's feed
		// pull down and let go: page 1 again
		main.mainAllList.clear();
		// A downward drag from y=10 to y=410 in ten 40 px moves 20 ms apart, released at 220 ms;
		// the wait below shows it is enough to start a refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 410, 0));
		// The list was cleared first, so four items here can only come from the refresh.
		waitFor(() -> main.mainAllList.size() == 4);
		// the footer loads page 2 below
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", footer.getText().toString());
		footer.performClick();
		waitFor(() -> main.mainAllList.size() > 4);
		assertEquals(2, main.pageFlag);
		// the next start shows the cached page 1 before the server answers
		MainJinChat again = Robolectric.buildActivity(MainJinChat.class).setup().get();
		assertEquals(4, again.mainAllList.size());
		// an item opens its detail
		MainAllEntity first = main.mainAllList.get(0);
		// The first child after the header rows is the first feed item.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MainAllInfoActivity.class.getName(), detail.getComponent().getClassName());
		// getIntExtra gives 0 when the extra is absent, so a match proves the id was passed.
		assertEquals(first.getInfoId(), detail.getIntExtra("intent.jinblog.infoid.key", 0));
	}

	@Test
	public void citySwitchStoresTheSiteAndReloadsTheFeed() throws Exception {
		ActivityController<MainJinChat> ctl = startMain();
		MainJinChat main = ctl.get();
		// the start's own load of page 1 (an AsyncTask) lands first, so it can't refill the list later
		CountDownLatch loaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once countDown runs, the earlier
		// queued load has finished; idle then delivers its result.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		CoreFixture.idle();
		switchCity(main, "桂林", "http://gl.hostsite-cn.example");
		// a second switch shows that city's own items (each site has its own ids)
		switchCity(main, "梧州", "http://wz.hostsite-cn.example");
	}

	/**
	 * Picks a city, expects the dialog to finish and start the loading dialog, the site stored
	 * under SERVER_AREA_KEY, and every reloaded item tagged with that site.
	 */
	private static void switchCity(MainJinChat main, String city, String site) throws Exception {
		click(main, "城市▼");
		MainAllTopCityDialog dialog = next(main, MainAllTopCityDialog.class).get();
		// Clearing first means whatever is listed afterwards came from the reload.
		main.mainAllList.clear();
		CoreFixture.find(dialog.findViewById(R.id.main_all_top_city_layout), city, false, false).performClick();
		assertTrue(dialog.isFinishing());
		next(dialog, InfoLoadingDialog.class);
		assertEquals(site, main.getSharedPreferences("host", 0).getString("SERVER_AREA_KEY", ""));
		waitFor(() -> InfoLoadingDialog.instance.isFinishing());
		// Checking each item's site, not just the count, shows nothing from the previous city
		// remains.
		assertTrue(main.mainAllList.size() > 0);
		for (MainAllEntity e : main.mainAllList)
			assertEquals(site, e.getServerArea());
	}
}
