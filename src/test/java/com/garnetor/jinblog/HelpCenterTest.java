/*
 * Drives the help center activity against its server answers: a first page of five, load more
 * adding two, a last-page toast, a refresh back to five, and an article opened in a dialog, plus a
 * failed first load recovered through the retry text. Results arrive after delays or background
 * loads, so each step advances the main looper through idle and waitFor rather than reading at
 * once. The retry test blanks the static Common.USER and restores it in a finally block, since
 * other tests read the same field.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.LifeFixture.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Helper;
import com.garnetor.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The help center's list, load more, refresh, and an article. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

	@Test
	public void listMoreRefreshAndRead() throws Exception {
		HelpCenter hc = Robolectric.buildActivity(HelpCenter.class).setup().get();
		ListView lv = (ListView) hc.findViewById(R.id.helpCenter_lvShop);
		// The adapter is set only once the first load answers, so counts can't be read before
		// this.
		waitFor(() -> lv.getAdapter() != null);
		// data() unwraps the header/footer adapter, so 5 counts helpers only, not the pull header
		// or footer.
		assertEquals(5, data(lv).getCount());
		hc.onLoadMore();
		// Load more runs on a delay of about 1 s, so the looper is advanced 1100 ms before
		// polling.
		idle(1100);
		waitFor(() -> data(lv).getCount() == 7);
		hc.onLoadMore();
		idle(1100);
		// With no further page, the only visible result is the footer's last-page toast.
		assertEquals(getString(hc), ShadowToast.getTextOfLatestToast());
		hc.onRefresh();
		idle(1100);
		// Refresh replaces rather than appends, so the count falls from 7 back to 5.
		waitFor(() -> data(lv).getCount() == 5);
		assertEquals("如何订餐？", ((TextView) row(lv, 0).findViewById(R.id.itemHelpList_tvTitle)).getText().toString());
		row(lv, 0).findViewById(R.id.itemHelpList_lltItem).performClick();
		assertEquals("如何订餐？", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(((Helper) data(lv).getItem(0)).getContent(),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void retryReloadsAfterAFailedLoad() throws Exception {
		User user = Common.USER;
		Common.USER = null; // the request throws before it is sent, as when the network fails
		HelpCenter hc;
		TextView retry;
		try {
			hc = Robolectric.buildActivity(HelpCenter.class).setup().get();
			retry = (TextView) hc.findViewById(R.id.helpCenter_tvNoData);
			TextView tv = retry;
			// The retry text turns visible only after the failed load; tv is an effectively final
			// copy for the lambda.
			waitFor(() -> tv.getVisibility() == View.VISIBLE);
		} finally {
			// The user is back before the retry click, so the second load can succeed.
			Common.USER = user;
		}
		assertEquals(hc.getString(R.string.tv_load_err), retry.getText().toString());
		retry.performClick();
		ListView lv = (ListView) hc.findViewById(R.id.helpCenter_lvShop);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(5, data(lv).getCount());
		assertEquals(View.GONE, retry.getVisibility());
	}

	static String getString(HelpCenter hc) {
		return hc.getString(R.string.refresh_listview_footer_last_page);
	}
}
