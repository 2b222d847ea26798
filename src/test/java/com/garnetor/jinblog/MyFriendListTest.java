/*
 * Drives the friend list screen with accounts built by FriendsFixture. The first test checks that
 * rows are ordered by name, tagged with a letter and narrowed by the search box, that a row opens
 * ContactInfo with the friend's id, and that the list shows at once on a second opening. The
 * second test long-presses a friend and confirms the dialog, then checks that both sides' server
 * friend lists are empty and that the removed friend's chat inbox gets a DelFriend message naming
 * the user. Counts are polled with waitFor because the rows arrive after setup returns.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The friend list, sorted and searched, opening and deleting a friend. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendListTest {

	/**
	 * The list view's adapter is a HeaderViewListAdapter, so the wrapped adapter is unwrapped
	 * first; index i counts friend rows only, without the header.
	 */
	private static JcContactEntity row(ListView lv, int i) {
		return (JcContactEntity) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/**
	 * Passes the user's id under the extra key the screen reads, then runs setup so the activity
	 * is created, started and resumed.
	 */
	private ActivityController<MyFriendList> open(UserInfo me) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyFriendList.class).putExtra("intent.jinchat.userid.key", me.getUserId());
		return Robolectric.buildActivity(MyFriendList.class, i).setup();
	}

	@Test
	public void listsSortsSearchesAndOpensFriends() throws Exception {
		UserInfo me = newUser("fl", "man"), zed = newUser("zz", "man"), amy = newUser("aa", "woman");
		befriend(me, zed);
		befriend(amy, me);
		loginApp(me);
		MyFriendList act = open(me).get();
		ListView lv = act.findViewById(R.id.contact_list);
		// Count 3 is the two friends plus the header row that HeaderViewListAdapter also counts.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(amy.getUserName(), row(lv, 0).getContactName());
		// amy sorts ahead of zed, and her row carries the index letter A.
		assertEquals("A", row(lv, 0).getLetter());
		assertEquals(zed.getUserName(), row(lv, 1).getContactName());

		((EditText) act.findViewById(R.id.editText1)).setText(zed.getUserName().substring(0, 4));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(zed.getUserName(), row(lv, 0).getContactName());

		// List position 1 is the first friend row after the header, here zed after filtering, so
		// the started ContactInfo intent must carry zed's id and isFriend 1.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(zed.getUserId(), next.getIntExtra("intent.jinchat.touserid.key", 0));
		assertEquals(1, next.getIntExtra("isFriend", 0));

		// the list is cached: a second opening shows it before the server answers
		MyFriendList again = open(me).get();
		assertEquals(3, ((ListView) again.findViewById(R.id.contact_list)).getAdapter().getCount());
	}

	@Test
	public void deletesAFriendOnTheServerAndTellsThem() throws Exception {
		UserInfo me = newUser("fd", "man"), gone = newUser("fe", "man");
		befriend(me, gone);
		List<String> inbox = chatInbox(gone);
		loginApp(me);
		MyFriendList act = open(me).get();
		ListView lv = act.findViewById(R.id.contact_list);
		// Count 2 is the single friend plus the header.
		waitFor(() -> lv.getAdapter().getCount() == 2);

		// The long-click listener is called directly with position 1, the friend row under the
		// header, and it raises the confirm dialog that the positive button answers.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the delete-success toast first; the server lists on both sides are checked
		// only after it, and then the removed friend's inbox is polled for the DelFriend notice.
		waitFor(() -> ShadowToast.showedToast("删除成功"));
		assertEquals(0, friendsOf(me).length());
		assertEquals(0, friendsOf(gone).length());
		waitFor(() -> inbox.contains("{\"Type\":\"DelFriend\",\"Message\":\"" + me.getUserName() + "\"}"));
	}
}
