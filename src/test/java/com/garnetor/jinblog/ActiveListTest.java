/*
 * Runs ActiveList and ActiveAllInfoActivity through the FeedsFixture helpers, waiting on
 * background loads with waitFor. The first test pages the events list from 5 to 7 items until the
 * last-page toast appears, opens the first event, signs up and posts a comment. The second shows a
 * refresh filling an empty comment list. The third lays out the list while a refresh is held
 * mid-way.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garnetor.tools.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The events list with its pages, an event's page, signing up and commenting. */
@RunWith(RobolectricTestRunner.class)
public class ActiveListTest {

	@Test
	public void listsEventsOpensOneSignsUpAndComments() throws Exception {
		login(RuntimeEnvironment.getApplication());
		MainJinChat main = CoreFixture.startMain().get();
		ViewPager tabs = main.findViewById(R.id.tabpager);
		// The events entry sits on tab 3, so that page is selected before the press.
		tabs.setCurrentItem(3);
		CoreFixture.press(tabs, "活动");
		ActiveList list = CoreFixture.next(main, ActiveList.class).get();
		waitFor(() -> list.ActiveListAdapter != null);
		assertEquals(5, list.ActiveListAdapter.getCount());
		ListView lv = list.findViewById(R.id.activelist_listview);
		more(lv);
		// The loading dialog must close before the next page request, or that request could
		// overlap the load still running.
		waitFor(() -> list.ActiveListAdapter.getCount() == 7 && !ShadowDialog.getLatestDialog().isShowing());
		more(lv);
		waitFor(() -> list.getString(R.string.refresh_listview_footer_last_page).equals(ShadowToast.getTextOfLatestToast()));

		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// Position getHeadersCount() is the first data row after the list's header views.
		a.getView(a.getHeadersCount(), null, lv).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(401, open.getIntExtra("intent.jinblog.infoid.key", 0));
		ActiveAllInfoActivity act = Robolectric.buildActivity(ActiveAllInfoActivity.class, open).setup().get();
		ActiveAllInfoActivity.JavaScriptInterface js = (ActiveAllInfoActivity.JavaScriptInterface)
				shadowOf((WebView) act.findViewById(R.id.active_info_webview_content)).getJavascriptInterface("news");
		waitFor(() -> js.getInfoContent().contains("南门集合"));
		assertEquals("周末青秀山徒步", js.getInfoTitle());
		assertEquals("青秀山南门", js.getInfoAdr());

		act.btn_Iv_baoming(null);
		openLoading(act);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "报名成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		waitFor(() -> act.commentListAdapter != null);
		int shown = act.commentListAdapter.getCount();
		act.findViewById(R.id.comment).performClick();
		String text = "活动评论" + System.nanoTime();
		((EditText) act.findViewById(R.id.et_activeall_sendcommmet)).setText(text);
		act.findViewById(R.id.btn_activeall_sendcomment).performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(shown + 1, act.commentListAdapter.getCount());
		String all = "";
		// Twenty comment pages are joined so the new comment is found wherever the server places
		// it.
		for (int p = 1; p <= 20; p++)
			all += HttpUtil.connServerForResult(HOST + "/js/page/LoadCommentAndPaging.ashx?action=pageOrlazy&count=0&bid=401&page=" + p);
		assertTrue(all.contains(text));
	}

	/** An event shown with no comments takes the first ones that a pull-down refresh brings. */
	@Test
	public void aRefreshBringsTheFirstComments() throws Exception {
		com.garnetor.entity.UserInfo me = login(RuntimeEnvironment.getApplication());
		int id = writeBlog(me, "新活动", 0); // an id with no comments yet
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActiveAllInfoActivity.class)
				.putExtra("intent.jinblog.infoid.key", id).putExtra("intent.jinblog.infotype.key", "active");
		ActiveAllInfoActivity act = Robolectric.buildActivity(ActiveAllInfoActivity.class, open).setup().get();
		View none = act.findViewById(R.id.rl_active_all_info_nocomment);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		comment(me, id, "第一条评论");
		// The comment is added on the server after the empty page is shown, so only the refresh
		// can bring it in.
		refresh(act.findViewById(R.id.active_info_comentlist_lv));
		waitFor(() -> act.commentListAdapter != null && act.commentListAdapter.getCount() == 1);
		assertEquals(View.GONE, none.getVisibility());
	}

	/** A pull-down refresh over the shown events empties the list with a notice to it, so a layout meanwhile holds. */
	@Test
	public void refreshOverTheShownListLaysOut() throws Exception {
		login(RuntimeEnvironment.getApplication());
		ActiveList list = Robolectric.buildActivity(ActiveList.class).setup().get();
		waitFor(() -> list.ActiveListAdapter != null && !ShadowDialog.getLatestDialog().isShowing());
		ListView lv = list.findViewById(R.id.activelist_listview);
		// An exact 480x800 measure and layout give the list real child views before the refresh
		// starts.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// While the gate holds the background tasks, the refresh has emptied the list. Idling 1100
		// ms and laying out again checks that layout holds in that state; counting down then lets
		// the reload bring back 5 events.
		java.util.concurrent.CountDownLatch gate = holdTasks();
		refresh((com.garnetor.tools.RefreshListView) lv);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		lv.layout(0, 0, 480, 800);
		gate.countDown();
		waitFor(() -> list.ActiveListAdapter.getCount() == 5 && !ShadowDialog.getLatestDialog().isShowing());
	}
}
