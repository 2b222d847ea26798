/*
 * Walks the whole blog-writing flow across several screens, handing each screen's result intent
 * back to the screen that started it. The blog list opens NewBlogActivity, which adds a camera
 * photo and narrows visibility to one chosen friend through BlogRight and BlogUserAdd before
 * sending. The sent entry must then head the list, and its content must start with an uploaded
 * image tag. Server queries must show the title to the chosen friend but not to the other friend.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Writing a blog with a picture, seen only by a chosen friend; it then heads my list. */
@RunWith(RobolectricTestRunner.class)
public class NewBlogActivityTest {

	@Test
	public void writesABlogForAChosenFriend() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		UserInfo chosen = newUser("fb", "woman"), other = newUser("fc", "man");
		befriend(me, chosen);
		befriend(me, other);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FriendsGroundActivity.class)
				.putExtra("intent.jinchat.ftype.key", "my").putExtra("intent.jinchat.userid.key", me.getUserId());
		// The latch from holdTasks is counted down only after setup and openLoading, so whatever
		// it holds stays held until the list screen is built and its loading view is open.
		java.util.concurrent.CountDownLatch gate = holdTasks();
		FriendsGroundActivity ground = Robolectric.buildActivity(FriendsGroundActivity.class, start).setup().get();
		openLoading(ground);
		gate.countDown();
		ground.findViewById(R.id.write_blog_btn).performClick();
		ShadowActivity.IntentForResult write = shadowOf(ground).getNextStartedActivityForResult();
		NewBlogActivity blog = Robolectric.buildActivity(NewBlogActivity.class, write.intent).setup().get();
		((EditText) blog.findViewById(R.id.et_blog_new_title)).setText("给好友看的博客");
		((EditText) blog.findViewById(R.id.et_blog_new_content)).setText("今天天气很好");

		blog.add_image(null);
		NewBlogChooseImg chooser = Robolectric.buildActivity(NewBlogChooseImg.class, shadowOf(blog).getNextStartedActivity()).setup().get();
		chooser.btn_from_camera(null);
		// The photo is taken at the DCIM path under the chooser's own name; afterwards the
		// new-blog picture strip must hold two child views.
		takePhoto(chooser, Environment.getExternalStorageDirectory() + "/DCIM/" + chooser.name);
		assertEquals(2, ((LinearLayout) blog.findViewById(R.id.ll_blog_new_addpic)).getChildCount());

		blog.btn_blog_right(null);
		ShadowActivity.IntentForResult toRight = shadowOf(blog).getNextStartedActivityForResult();
		BlogRight right = Robolectric.buildActivity(BlogRight.class, toRight.intent).setup().get();
		// BlogRight shows a dialog while it loads, so the selection row is pressed only after that
		// dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		right.findViewById(R.id.rl_rightselectedcan).performClick();
		ShadowActivity.IntentForResult toAdd = shadowOf(right).getNextStartedActivityForResult();
		BlogUserAdd add = Robolectric.buildActivity(BlogUserAdd.class, toAdd.intent).setup().get();
		ListView lv = add.findViewById(R.id.contact_list);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Rows are matched by contact id against the chosen friend, and only that row is clicked,
		// so the returned friendidlist holds just her id as a string.
		for (int i = 0; i < add.contactList.size(); i++)
			if (add.contactList.get(i).getContactId() == chosen.getUserId())
				rows.getView(i, null, lv).findViewById(R.id.contact_lltItem).performClick();
		add.findViewById(R.id.titleBar_btnNext).performClick();
		assertEquals(String.valueOf(chosen.getUserId()), shadowOf(add).getResultIntent().getStringExtra("friendidlist"));
		// BlogUserAdd's result goes to BlogRight with code 211. BlogRight's own code and intent
		// then go back to the blog screen, whose visibility label must read 部分好友可见.
		shadowOf(right).receiveResult(toAdd.intent, 211, shadowOf(add).getResultIntent());
		shadowOf(blog).receiveResult(toRight.intent, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
		assertEquals("部分好友可见", ((TextView) blog.findViewById(R.id.tv_blog_new_right)).getText().toString());

		blog.btn_blog_users(null);
		// The user-set screen is only started and set up; sending then runs until the blog screen
		// finishes with result code 200.
		Robolectric.buildActivity(BlogUserSet.class, shadowOf(blog).getNextStartedActivity()).setup();
		blog.btn_send_blog(null);
		waitFor(blog::isFinishing);
		assertEquals(200, shadowOf(blog).getResultCode());
		MainAllEntity coll = (MainAllEntity) shadowOf(blog).getResultIntent().getSerializableExtra("coll");
		assertTrue(coll.getContent().startsWith("<img src=\"http://wap.portal.example/upload/"));
		// Handing the blog's result to the list screen puts the new entry first; the row at
		// getHeadersCount(), the first non-header position, must show the content.
		shadowOf(ground).receiveResult(write.intent, 200, shadowOf(blog).getResultIntent());
		ListView list = ground.findViewById(R.id.pulllistview);
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("今天天气很好", ((TextView) a.getView(a.getHeadersCount(), null, list)
				.findViewById(R.id.friends_ground_item_content)).getText().toString());

		// Page 1 of the server lists confirms the visibility: the title is in my own list and in
		// the chosen friend's myandfriend list, and it is absent from the other friend's list.
		assertTrue(hasTitle(blogList("my", me.getUserId(), 1), "给好友看的博客"));
		assertTrue(hasTitle(blogList("myandfriend", chosen.getUserId(), 1), "给好友看的博客"));
		assertFalse(hasTitle(blogList("myandfriend", other.getUserId(), 1), "给好友看的博客"));
	}
}
