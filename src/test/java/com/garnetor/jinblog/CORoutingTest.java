/*
 * Checks how the chat service CO routes incoming peer messages between the main screen, the local
 * ChatCache store and notifications. Each message is a JSON body with a Type field. Each test
 * starts with a fresh pair of users. Her messages go out through her own XMPP client, while me
 * logs in through the app's own screens. Two handlers on the main looper record what CO posts, and
 * the tests wait on those records before reading the store.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.ChatFixture.*;
import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.CO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CO's routing of incoming chat messages: to the open chat, to the store, to a notification. */
@RunWith(RobolectricTestRunner.class)
public class CORoutingTest {
	private UserInfo me, her;
	private XMPPConnection herClient;
	/**
	 * The what code of every message CO sends to the main handler, in arrival order. The tests'
	 * wait conditions read this list while messages are still being added.
	 */
	private final List<Integer> toMain = new CopyOnWriteArrayList<Integer>();
	/**
	 * The message objects CO hands to the notify handler. The first entry is the first
	 * notification.
	 */
	private final List<ChatUserMsg> notified = new CopyOnWriteArrayList<ChatUserMsg>();

	@Before
	public void login() throws Exception {
		me = newUser("ra", "man");
		her = newUser("rb", "woman");
		herClient = peer(her, inbox());
		loginChat(me);
		// Set after loginChat because loginChat clears both handlers to null, which would wipe
		// handlers set before it. Only m.what is kept: in these tests 0 follows a chat or group
		// message and 1 follows a friend request.
		CO.getInstance().setMainHandler(new Handler(Looper.getMainLooper(), m -> toMain.add(m.what)));
		CO.getInstance().setNotifyHandler(new Handler(Looper.getMainLooper(), m -> notified.add((ChatUserMsg) m.obj)));
	}

	@Test
	public void aMessageWithNoChatOpenIsStoredUnreadAndNotified() throws Exception {
		// A private Chat body arrives while no chat screen is open.
		say(herClient, me.getUserName(), "{\"Type\":\"Chat\",\"Message\":\"在吗\"}");
		// Waiting for code 0 makes the store reads below happen only after CO has handled the
		// message.
		waitFor(() -> toMain.contains(0));
		assertEquals(1, new ChatCache().getUnReadNum(me.getUserName(), her.getUserName()));
		assertEquals("在吗", notified.get(0).getMessage());
		// toUserId holds the sender, her, as seen from me's side.
		assertEquals(her.getUserName(), notified.get(0).getToUserId());
	}

	@Test
	public void groupNoticesAreStoredReadWithoutANotificationAndGroupTalkIsNotified() throws Exception {
		// create_room is a group notice. It must reach the main handler but raise no notification.
		say(herClient, me.getUserName(), "{\"Type\":\"create_room\",\"GroupId\":\"-1\",\"Message\":\"创建群\"}");
		// The size counts messages so far: 1 after the notice, 2 after the group talk.
		waitFor(() -> toMain.size() == 1);
		assertTrue(notified.isEmpty());
		say(herClient, me.getUserName(), "{\"Type\":\"room_Chat\",\"GroupId\":\"77\",\"Message\":\"大家好\"}");
		waitFor(() -> toMain.size() == 2);
		assertEquals("大家好", notified.get(0).getMessage());
		// The talk in group 77 counts as unread. The notice is stored as read, so group -1 counts
		// 0.
		assertEquals(1, new ChatCache().getGroupUnReadNum(me.getUserName(), "77"));
		assertEquals(0, new ChatCache().getGroupUnReadNum(me.getUserName(), "-1"));
	}

	@Test
	public void aMessageForTheLastOpenedGroupWhileAPrivateChatIsOpenIsNotified() throws Exception {
		// A real group on the server, so GroupChat can open with its id.
		int gid = newGroup(me, "旧群", her);
		// The group screen opens first, then a private chat with another name. This leaves the
		// group as the last opened group while a private chat is in front, and its messages must
		// still be notified.
		Robolectric.buildActivity(GroupChat.class, new Intent(RuntimeEnvironment.getApplication(), GroupChat.class)
				.putExtra("groupId", gid).putExtra("groupName", "旧群").putExtra("isHost", 1)).setup();
		Robolectric.buildActivity(OpenFireChat.class, new Intent(RuntimeEnvironment.getApplication(), OpenFireChat.class)
				.putExtra("toUser", "nobody")).setup();
		say(herClient, me.getUserName(), "{\"Type\":\"room_Chat\",\"GroupId\":\"" + gid + "\",\"Message\":\"还在群里吗\"}");
		waitFor(() -> toMain.contains(0));
		assertEquals("还在群里吗", notified.get(0).getMessage());
		assertEquals(1, new ChatCache().getGroupUnReadNum(me.getUserName(), "" + gid));
	}

	@Test
	public void aRemovedFriendsTalkIsDeletedAndAFriendRequestAsksForTheFriendList() throws Exception {
		// A first Chat message from her gives a stored talk that DelFriend can delete.
		say(herClient, me.getUserName(), "{\"Type\":\"Chat\",\"Message\":\"你好\"}");
		waitFor(() -> toMain.size() == 1);
		// DelFriend, with an empty Message, must remove the whole stored talk with her.
		say(herClient, me.getUserName(), "{\"Type\":\"DelFriend\",\"Message\":\"\"}");
		waitFor(() -> toMain.size() == 2);
		assertTrue(new ChatCache().getChat(me.getUserName(), her.getUserName()).isEmpty());
		// AddFriend posts code 1 to the main handler and counts one new friend request for me.
		say(herClient, me.getUserName(), "{\"Type\":\"AddFriend\",\"Message\":\"加个好友\"}");
		waitFor(() -> toMain.contains(1));
		assertEquals(1, new ChatCache().haveNewFriend(me.getUserName()));
	}
}
