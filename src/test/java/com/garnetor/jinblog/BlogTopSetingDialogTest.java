/*
 * One test walks the options dialog for my own blog through edit, private and delete. Each flow
 * builds a new BlogTopSetingDialog from the same options intent. Results are fed back into the
 * detail page with receiveResult. Server effects are checked through blogList for me, for a friend
 * allowed by the privacy list, and for a friend left out.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My own blog from its detail page: edit it, set it private, delete it. */
@RunWith(RobolectricTestRunner.class)
public class BlogTopSetingDialogTest {

	@Test
	public void editsHidesAndDeletesMyBlog() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		UserInfo friend = newUser("fe", "woman"), other = newUser("ff", "man");
		befriend(me, friend);
		befriend(me, other);
		int bid = writeBlog(me, "要修改的博客", 0);
		// Privacy=1 with a UserList of only the friend's id gives the blog the partial visibility
		// that the edit must keep.
		post(HOST + "/api/post_set_privacy_blog", "bid=" + bid + "&UserID=" + me.getUserId() + "&PassWord=" + me.getVector()
				+ "&Privacy=1&state=0&UserList=" + friend.getUserId());   // only friend may see it
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		MainAllEntity e = entity(bid, me.getUserId(), "blog", "要修改的博客");
		// The entity is stored locally first; the test then waits until the detail page has
		// replaced its content with the server copy.
		db.addMainInfo(e);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainAllInfoActivity.class)
				.putExtra("intent.jinblog.infoid.key", bid).putExtra("intent.jinblog.infotype.key", "blog").putExtra("coll", e);
		MainAllInfoActivity detail = Robolectric.buildActivity(MainAllInfoActivity.class, i).setup().get();
		waitFor(() -> "要修改的博客的内容".equals(db.queryMainInfo(bid, "blog").getContent()));
		detail.findViewById(R.id.btn_main_all_info_editblog).performClick();
		ShadowActivity.IntentForResult options = shadowOf(detail).getNextStartedActivityForResult();
		// The options dialog is started for request code 100, and both later results are delivered
		// under it.
		assertEquals(100, options.requestCode);

		BlogTopSetingDialog edit = Robolectric.buildActivity(BlogTopSetingDialog.class, options.intent).setup().get();
		edit.btn_blogedit(null);
		Intent toWriter = shadowOf(edit).getNextStartedActivity();
		// With FORWARD_RESULT, the writer's result goes to the detail page instead of the dialog.
		assertTrue((toWriter.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);   // its result goes to the detail page
		NewBlogActivity writer = Robolectric.buildActivity(NewBlogActivity.class, toWriter).setup().get();
		EditText title = writer.findViewById(R.id.et_blog_new_title);
		assertEquals("要修改的博客", title.getText().toString());
		// The writer loads the existing privacy asynchronously, so the test waits for its label
		// before saving.
		waitFor(() -> "部分好友可见".equals(((TextView) writer.findViewById(R.id.tv_blog_new_right)).getText().toString()));
		title.setText("改过的博客");
		writer.btn_send_blog(null);
		waitFor(writer::isFinishing);
		assertTrue(hasTitle(blogList("my", me.getUserId(), 1), "改过的博客"));
		assertTrue(hasTitle(blogList("myandfriend", friend.getUserId(), 1), "改过的博客"));
		// The edited blog reaches me and the listed friend but not the other friend, so the edit
		// kept the privacy list.
		assertFalse(hasTitle(blogList("myandfriend", other.getUserId(), 1), "改过的博客"));
		shadowOf(detail).receiveResult(options.intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		assertFalse(detail.isFinishing());   // it shows the edited blog, and hands it to the list
		// The detail page answers with result 120, state 200 and the edited entity, for the list
		// that opened it.
		assertEquals(120, shadowOf(detail).getResultCode());
		assertEquals(200, shadowOf(detail).getResultIntent().getIntExtra("state", 0));
		assertEquals("改过的博客", ((MainAllEntity) shadowOf(detail).getResultIntent().getSerializableExtra("coll")).getTitle());

		BlogTopSetingDialog hide = Robolectric.buildActivity(BlogTopSetingDialog.class, options.intent).setup().get();
		hide.findViewById(R.id.ll_set_private).performClick();
		waitFor(hide::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// After "private", even the friend from the list no longer sees the blog.
		assertFalse(hasTitle(blogList("myandfriend", friend.getUserId(), 1), "改过的博客"));

		BlogTopSetingDialog delete = Robolectric.buildActivity(BlogTopSetingDialog.class, options.intent).setup().get();
		delete.findViewById(R.id.ll_set_delete).performClick();
		// Deletion only goes ahead after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(delete::isFinishing);
		assertEquals(100, shadowOf(delete).getResultCode());
		// Delete ends with result 100 and state 110, unlike the edit's 200.
		assertEquals(110, shadowOf(delete).getResultIntent().getIntExtra("state", 0));
		assertFalse(hasTitle(blogList("my", me.getUserId(), 1), "改过的博客"));
		// Given the delete result, the detail page passes the deleted blog's id on under 120 and
		// finishes.
		shadowOf(detail).receiveResult(options.intent, 100, shadowOf(delete).getResultIntent());
		assertEquals(120, shadowOf(detail).getResultCode());
		assertEquals(bid, ((MainAllEntity) shadowOf(detail).getResultIntent().getSerializableExtra("coll")).getInfoId());
		assertTrue(detail.isFinishing());
	}
}
