/*
 * Tests the conversations list on the main screen. Talks are written straight into ChatCache, and
 * the screen is paused and resumed so it reads them again. The test then checks row order, unread
 * counts, last text and the screen each row opens. A live message from a peer's XMPP client must
 * then raise a notification and move that talk to the top with a higher unread count.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.ChatFixture.*;
import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.UserInfo;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The conversations page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

	/**
	 * Builds a stored message from me's side with the peer in toUserId. The type follows groupId:
	 * 0 gives Chat, and gid gives room_Chat for that group. Time is kept as a string of
	 * milliseconds.
	 */
	private static ChatUserMsg msg(UserInfo me, String peer, String text, long time, int groupId) {
		ChatUserMsg m = new ChatUserMsg();
		m.setUserId(me.getUserName());
		m.setToUserId(peer);
		m.setType(groupId > 0 ? "room_Chat" : "Chat");
		m.setMessage(text);
		m.setTime(String.valueOf(time));
		m.setGroupId(groupId);
		return m;
	}

	@Test
	public void theLatestTalksShowNewestFirstWithUnreadCountsAndANewMessageIsNotified() throws Exception {
		UserInfo me = newUser("ca", "man"), her = newUser("cb", "woman");
		befriend(me, her);
		XMPPConnection herClient = peer(her, inbox());
		int gid = newGroup(me, "同学群", her);
		ActivityController<MainJinChat> ctl = loginChat(me);
		long now = System.currentTimeMillis();
		// Two earlier empty messages, one private and one in the group, are marked read. Each talk
		// therefore has an older read entry that must not add to its unread count.
		ChatUserMsg olderRead = msg(me, her.getUserName(), "", now - 120000, 0), olderGroupRead = msg(me, her.getUserName(), "", now - 120000, gid);
		olderRead.setIsRead(1);
		olderGroupRead.setIsRead(1);
		new ChatCache().setChat(olderRead);
		new ChatCache().setGroupChat(olderGroupRead);
		new ChatCache().setChat(msg(me, her.getUserName(), "早上好", now - 60000, 0));
		new ChatCache().setGroupChat(msg(me, her.getUserName(), "聚会定在周五", now - 1000, gid));
		// Pause then resume makes the screen reload its list from the store.
		MainJinChat main = ctl.pause().resume().get();
		// a pause lets go of the message receiver that the resume takes again
		assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent("com.jinblog.broadcast")).size());
		ListView lv = (ListView) main.findViewById(R.id.jc_main_listview);
		// One row per talk, private and group, however many messages each holds.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		// The group row comes first because its newest message, one second old, is newer than her
		// one-minute-old message. Its count 1 leaves out the read entry.
		assertEquals("同学群", ((TextView) first.findViewById(R.id.jinchat_main_username)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.jinchat_main_tvDoc)).getText().toString());
		assertEquals("聚会定在周五", ((TextView) first.findViewById(R.id.jinchat_main_content)).getText().toString());
		assertEquals(her.getUserName(), ((TextView) second.findViewById(R.id.jinchat_main_username)).getText().toString());
		assertEquals("早上好", ((TextView) second.findViewById(R.id.jinchat_main_content)).getText().toString());
		second.findViewById(R.id.jcmessage_listitem_rl).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OpenFireChat.class.getName(), open.getComponent().getClassName());
		assertEquals(her.getUserName(), open.getStringExtra("toUser"));

		// A live private message from her while the list is shown.
		say(herClient, me.getUserName(), "{\"Type\":\"Chat\",\"Message\":\"在忙吗\"}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// her row now holds the newest message and comes first
		waitFor(() -> "2".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jinchat_main_tvDoc)).getText().toString()));
		assertEquals("在忙吗", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jinchat_main_content)).getText().toString());
	}

	@Test
	public void theGroupRowOpensTheGroupChatWithItsId() throws Exception {
		UserInfo me = newUser("cc", "man"), her = newUser("cd", "woman");
		int gid = newGroup(me, "篮球群", her);
		ActivityController<MainJinChat> ctl = loginChat(me);
		new ChatCache().setGroupChat(msg(me, her.getUserName(), "今晚打球", System.currentTimeMillis(), gid));
		MainJinChat main = ctl.pause().resume().get();
		ListView lv = (ListView) main.findViewById(R.id.jc_main_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.jcmessage_listitem_rl).performClick();
		// The group chat is opened for a result, unlike the private chat.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(GroupChat.class.getName(), open.getComponent().getClassName());
		assertEquals(gid, open.getIntExtra("groupId", -1));
		// The group name comes from the group made on the server, not from the stored message.
		assertEquals("篮球群", open.getStringExtra("groupName"));
	}
}
