/*
 * Tests FriendsGroundActivity in "my" mode against the cached blog table and the stub server. The
 * first test holds background tasks behind a latch so the first count comes from the cache alone.
 * It then checks the server's first page, loading more and refreshing, the edited result coming
 * back from MainAllInfoActivity, and a new background picked through Theme_upload_img. The second
 * test checks that the cached row survives when the server sends no blogs.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** My blog list from the cache and the server, refresh and more, opening an item, the header background. */
@RunWith(RobolectricTestRunner.class)
public class FriendsGroundActivityTest {

	@Test
	public void listsMyBlogsOpensOneAndChangesTheBackground() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		// Removes the cached "blog" rows so that the single row added next is the whole cache.
		db.deleteMainAllBlogInfo("blog");
		// A cached row with id 1. After the server load, the id read back for it is 0, not 1,
		// which shows the server's list has replaced it.
		db.addMainInfo(entity(1, me.getUserId(), "blog", "缓存里的博客"));
		// Nine blogs is one more than the first page shows: the list holds 8 at first, 9 after
		// loading more, and 8 again after a refresh.
		for (int i = 1; i <= 9; i++) writeBlog(me, "博客" + i, 0);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), FriendsGroundActivity.class)
				.putExtra("intent.jinchat.ftype.key", "my").putExtra("intent.jinchat.userid.key", me.getUserId());
		// The latch is taken before the activity is built, so the count of 1 on the next lines
		// comes from the cache alone.
		java.util.concurrent.CountDownLatch gate = holdTasks();
		FriendsGroundActivity act = Robolectric.buildActivity(FriendsGroundActivity.class, start).setup().get();
		ListView lv = act.findViewById(R.id.pulllistview);
		// The list has header views, so row positions in this adapter count those headers. The
		// first blog is at getHeadersCount(), and the last header, at getHeadersCount() - 1, is
		// the background tile.
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		assertEquals(1, a.getWrappedAdapter().getCount());
		openLoading(act);
		// Releasing the latch lets the held work go on, so the server's answer replaces the single
		// cached row.
		gate.countDown();
		waitFor(() -> a.getWrappedAdapter().getCount() == 8);
		assertEquals(0, db.queryMainInfo(1, "blog").getInfoId());
		more(lv);
		waitFor(() -> a.getWrappedAdapter().getCount() == 9);
		// Reloads the first page, so the count drops from 9 back to 8.
		refresh((com.garnetor.tools.RefreshListView) lv);
		waitFor(() -> a.getWrappedAdapter().getCount() == 8);

		// The first row is the blog written last, so its title is "博客9".
		a.getView(a.getHeadersCount(), null, lv).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MainAllInfoActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(120, detail.requestCode);
		assertEquals("博客9", ((MainAllEntity) detail.intent.getSerializableExtra("coll")).getTitle());
		MainAllEntity edited = (MainAllEntity) detail.intent.getSerializableExtra("coll");
		edited.setSummary("改过的内容");   // edited there: the row is replaced, not removed
		// A result with state 200 and the edited entity. The count stays 8 and the first row shows
		// the new summary, so the row is replaced in place.
		shadowOf(act).receiveResult(detail.intent, 120, new Intent().putExtra("state", 200).putExtra("coll", edited));
		assertEquals(8, a.getWrappedAdapter().getCount());
		assertEquals("改过的内容", ((TextView) a.getView(a.getHeadersCount(), null, lv).findViewById(R.id.friends_ground_item_content)).getText().toString());

		// The last header, just above the first blog, opens the background chooser.
		a.getView(a.getHeadersCount() - 1, null, lv).performClick();
		ShadowActivity.IntentForResult theme = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Theme_upload_img.class.getName(), theme.intent.getComponent().getClassName());
		Theme_upload_img chooser = Robolectric.buildActivity(Theme_upload_img.class, theme.intent).setup().get();
		chooser.btn_from_album(null);
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A real 80×50 JPEG is registered for the photo uri, so the chooser has image bytes to
		// read.
		Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		shadowOf(chooser.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpg.toByteArray()));
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		String name = shadowOf(chooser).getResultIntent().getStringExtra("name");
		// The name the chooser returns is the one stored as the user's picture theme.
		assertEquals(name, db.queryUserInfo().getPicTheme());
		// Passes the chooser's result back to the list screen. Its header image must then have a
		// drawable, and the screen must stay open.
		shadowOf(act).receiveResult(theme.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertNotNull(((ImageView) act.findViewById(R.id.sns_back_ll)).getDrawable());
		assertFalse(act.isFinishing());
	}

	@Test
	public void anEmptyAnswerKeepsTheCache() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		// A row kept only on this device, with id 2. The test name states the server answers with
		// no blogs.
		db.addMainInfo(entity(2, me.getUserId(), "blog", "只在本机的博客"));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FriendsGroundActivity.class)
				.putExtra("intent.jinchat.ftype.key", "my").putExtra("intent.jinchat.userid.key", me.getUserId());
		java.util.concurrent.CountDownLatch gate = holdTasks();
		FriendsGroundActivity act = Robolectric.buildActivity(FriendsGroundActivity.class, start).setup().get();
		openLoading(act);
		gate.countDown();
		// Waits for the dialog to finish rather than for a count, because the count is meant to
		// stay at 1.
		waitFor(() -> InfoLoadingDialog.instance.isFinishing());
		ListView lv = act.findViewById(R.id.pulllistview);
		assertEquals(1, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("只在本机的博客", db.queryMainInfo(2, "blog").getTitle());
	}
}
