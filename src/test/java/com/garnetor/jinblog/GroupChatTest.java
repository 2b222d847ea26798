/*
 * End-to-end tests of group chat, each with new accounts on the stub server. Where a test needs to
 * see what the app sends, it connects peer clients whose received messages fill inbox lists.
 * Activities are built by hand from recorded intents, and results are passed back up the chain of
 * screens with receiveResult. Outcomes are checked three ways: through the server's group lists,
 * through the message types that reach members, and through the app's list adapters, toasts and
 * chat cache.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.ChatFixture.*;
import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.GroupUser;
import com.garnetor.entity.UserInfo;
import com.garnetor.jinblog.ui.oa.CreateGroup;
import com.garnetor.jinblog.ui.oa.GroupAddFriend;
import com.garnetor.jinblog.ui.oa.GroupList;
import com.garnetor.jinblog.ui.oa.GroupSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/**
	 * Reads a user's groups straight from the server's Datalist, so membership is checked without
	 * going through the app's screens.
	 */
	private static JSONArray groupsOf(UserInfo u) throws Exception {
		return new JSONObject(ChatFixture.post("/api/post_group_list", "UserID=" + u.getUserId() + "&UserName=" + u.getUserName() + "&PassWord="
				+ u.getVector())).getJSONArray("Datalist");
	}

	/**
	 * These lists carry header views. Taking the wrapped adapter makes counts and positions leave
	 * the headers out.
	 */
	private static ListAdapter rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Ticks the friend named name in a friend picker. */
	private static void pick(ListView lv, String name) {
		// Each getView call with a null convertView builds a new row. Every row whose name matches
		// gets a click, so a name that appears twice is clicked twice.
		ListAdapter rows = rows(lv);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.contact_name)).getText().toString().equals(name))
				row.findViewById(R.id.contact_lltItem).performClick();
		}
	}

	/**
	 * isHost 1 opens the chat as the group's host. The member test instead gets 0 from the group
	 * list.
	 */
	private static GroupChat openGroup(int gid, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupChat.class).putExtra("groupId", gid).putExtra("groupName", name)
				.putExtra("isHost", 1);
		return Robolectric.buildActivity(GroupChat.class, i).setup().get();
	}

	@Test
	public void aGroupIsCreatedWithPickedFriendsWhoAreToldAndItIsListedWithItsUnreadCount() throws Exception {
		UserInfo me = newUser("ga", "man"), her = newUser("gb", "woman"), him = newUser("gc", "man");
		// Two friends, so the picker waits for exactly 2 rows.
		befriend(me, her);
		befriend(me, him);
		List<String> herInbox = inbox();
		// Her client collects what she is sent in herInbox. Him has no client here, because he is
		// never meant to be told.
		peer(her, herInbox);
		loginChat(me);
		CreateGroup create = Robolectric.buildActivity(CreateGroup.class).setup().get();
		((EditText) create.findViewById(R.id.createGroup_etGroupName)).setText("项目组");
		// The first Next press goes from the group name to the friend picker.
		create.findViewById(R.id.createGroup_btnNext).performClick();
		ListView lv = (ListView) create.findViewById(R.id.contact_list);
		waitFor(() -> lv.getAdapter() instanceof HeaderViewListAdapter && rows(lv).getCount() == 2);
		pick(lv, her.getUserName());
		((EditText) lv.findViewById(R.id.editText1)).setText(him.getUserName()); // a search then hides her
		create.findViewById(R.id.createGroup_btnNext).performClick();

		waitFor(() -> create.isFinishing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> got(herInbox, "create_room", null));
		JSONObject group = groupsOf(her).getJSONObject(0);
		assertEquals("项目组", group.getString("Name"));
		assertEquals(0, groupsOf(him).length());
		// An unread room_Chat message for the new group is put in the chat cache. The group list
		// row must then report 1 unread message.
		ChatUserMsg unread = new ChatUserMsg();
		unread.setUserId(me.getUserName());
		unread.setToUserId(her.getUserName());
		unread.setType("room_Chat");
		unread.setMessage("大家好");
		unread.setTime("1");
		unread.setGroupId(group.getInt("ID"));
		new ChatCache().setGroupChat(unread);
		GroupList list = Robolectric.buildActivity(GroupList.class).setup().get();
		ListView groups = (ListView) list.findViewById(R.id.groupList_lvGroupList);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		View row = groups.getAdapter().getView(0, null, groups);
		assertEquals("项目组", ((TextView) row.findViewById(R.id.itemGroupList_tvName)).getText().toString());
		assertEquals("您有1条消息未读", ((TextView) row.findViewById(R.id.itemGroupList_tvNum)).getText().toString());
	}

	@Test
	public void textAndVoiceReachEveryMemberAndMembersMessagesShow() throws Exception {
		UserInfo me = newUser("gd", "man"), her = newUser("ge", "woman"), him = newUser("gf", "man");
		List<String> herInbox = inbox(), himInbox = inbox();
		XMPPConnection herClient = peer(her, herInbox);
		peer(him, himInbox);
		// The group is made for the host with her and him before the app logs in.
		int gid = newGroup(me, "周末", her, him);
		loginChat(me);
		GroupChat chat = openGroup(gid, "周末");
		ListView lv = (ListView) chat.findViewById(R.id.openfireChat_lvChat);
		waitFor(() -> lv.getAdapter() != null);
		((EditText) chat.findViewById(R.id.openfireChat_etMessage)).setText("周六爬山");
		chat.findViewById(R.id.openfireChat_btnSend).performClick();
		chat.findViewById(R.id.openfireChat_btnChangeSpeak).performClick();
		microphone();
		View speak = chat.findViewById(R.id.openfireChat_btnSpeak);
		// Touch down at 0 ms and up at 300 ms, with a real 300 ms sleep between them, record a
		// short voice clip to send.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(300);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));

		// Each member gets the text as room_Chat and the clip as room_Sound.
		waitFor(() -> got(herInbox, "room_Chat", "周六爬山") && got(himInbox, "room_Chat", "周六爬山"));
		waitFor(() -> got(herInbox, "room_Sound", null) && got(himInbox, "room_Sound", null));
		// Her client sends a room_Chat message carrying the group id. It becomes the third row,
		// after the text and the clip, and the third cached message.
		say(herClient, me.getUserName(), "{\"Type\":\"room_Chat\",\"GroupId\":\"" + gid + "\",\"Message\":\"算我一个\"}");
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("算我一个", ((ChatUserMsg) lv.getAdapter().getItem(2)).getMessage());
		assertEquals(3, new ChatCache().getGroupChat(me.getUserName(), gid).size());
	}

	@Test
	public void theHostAddsAndRemovesMembersAndDissolvesTheGroupAndTheOthersAreTold() throws Exception {
		UserInfo me = newUser("gg", "man"), her = newUser("gh", "woman"), him = newUser("gi", "man");
		befriend(me, her);
		befriend(me, him);
		List<String> herInbox = inbox(), himInbox = inbox();
		peer(her, herInbox);
		peer(him, himInbox);
		// The group starts with the host and her only, so the member grid holds 2 photos plus the
		// "+" and "-" tiles.
		int gid = newGroup(me, "家人", her);
		loginChat(me);
		GroupChat chat = openGroup(gid, "家人");
		waitFor(() -> ((ListView) chat.findViewById(R.id.openfireChat_lvChat)).getAdapter() != null);
		chat.findViewById(R.id.openfireChat_btnRight).performClick();
		Intent toSetting = shadowOf(chat).getNextStartedActivityForResult().intent;
		Intent copy = new Intent(toSetting).putExtra("groupUser", new ArrayList<GroupUser>((List<GroupUser>) toSetting.getSerializableExtra("groupUser")));
		GroupSetting setting = Robolectric.buildActivity(GroupSetting.class, copy).setup().get();
		GridView grid = (GridView) setting.findViewById(R.id.groupSetting_gvUsers);
		// The grid is filled after setup, so the test waits for the member list.
		waitFor(() -> !setting.contactList.isEmpty());

		// add him: the "+" tile, then the picker
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.itemArtistList_ivPhoto).performClick();
		// Position 2 is the "+" tile because the 2 members take positions 0 and 1.
		Intent toAdd = shadowOf(setting).getNextStartedActivityForResult().intent;
		GroupAddFriend add = Robolectric.buildActivity(GroupAddFriend.class, toAdd).setup().get();
		pick((ListView) add.findViewById(R.id.contact_list), him.getUserName());
		add.findViewById(R.id.titleBar_btnNext).performClick();
		waitFor(() -> add.isFinishing());
		// Hands the picker's result back to the settings screen, which then adds him and tells the
		// members.
		shadowOf(setting).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> got(herInbox, "room_Del", him.getUserName() + " 加入该群"));
		// 3 members plus the two tiles make 5. After he is removed the count drops back to 4.
		waitFor(() -> grid.getAdapter().getCount() == 5);

		// remove him: the "-" tile, then his photo
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.itemArtistList_ivPhoto).performClick();
		idle();
		// Finds his photo among the three member tiles, taking position 2 when he is at neither 0
		// nor 1.
		int at = ((GroupUser) grid.getAdapter().getItem(0)).getUserName().equals(him.getUserName()) ? 0
				: ((GroupUser) grid.getAdapter().getItem(1)).getUserName().equals(him.getUserName()) ? 1 : 2;
		grid.getAdapter().getView(at, null, grid).findViewById(R.id.itemArtistList_ivPhoto).performClick();
		waitFor(() -> "群成员删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> grid.getAdapter().getCount() == 4);
		setting.findViewById(R.id.titleBar_btnBack).performClick();
		// The settings screen's result goes back to the chat. He is then told he has left, and his
		// server group list is empty.
		shadowOf(chat).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		waitFor(() -> got(himInbox, "room_Del", him.getUserName() + " 已退出群"));
		assertEquals(0, groupsOf(him).length());

		// dissolve
		chat.findViewById(R.id.openfireChat_btnRight).performClick();
		Intent again = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupSetting last = Robolectric.buildActivity(GroupSetting.class, new Intent(again).putExtra("groupUser",
				new ArrayList<GroupUser>((List<GroupUser>) again.getSerializableExtra("groupUser")))).setup().get();
		// Exit pressed by the host dissolves the group. Her client gets quit_room, the chat closes
		// with result code 211, and her server list is empty.
		last.findViewById(R.id.groupSetting_btnExit).performClick();
		waitFor(() -> got(herInbox, "quit_room", null));
		shadowOf(chat).receiveResult(again, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
		assertTrue(chat.isFinishing());
		assertEquals(211, shadowOf(chat).getResultCode());
		assertEquals(0, groupsOf(her).length());
	}

	@Test
	public void aPictureFromTheGalleryReachesEveryMemberAndShows() throws Exception {
		UserInfo me = newUser("gl", "man"), her = newUser("gm", "woman"), him = newUser("gn", "man");
		List<String> herInbox = inbox(), himInbox = inbox();
		peer(her, herInbox);
		peer(him, himInbox);
		int gid = newGroup(me, "摄影", her, him);
		File pic = File.createTempFile("pic", ".png");
		// A 40×30 PNG is written to a temp file, which OpenFireChatTest.Gallery serves under the
		// "media" authority.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", pic);
		OpenFireChatTest.Gallery.path = pic.getPath();
		Robolectric.setupContentProvider(OpenFireChatTest.Gallery.class, "media");
		loginChat(me);
		GroupChat chat = openGroup(gid, "摄影");
		ListView lv = (ListView) chat.findViewById(R.id.openfireChat_lvChat);
		waitFor(() -> lv.getAdapter() != null);
		chat.findViewById(R.id.openfireChat_lltSendImage).performClick();
		// The first item of the choice dialog starts the picker whose result is returned next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// Both members get a room_Img message, and the sender's first chat row has the same type.
		waitFor(() -> got(herInbox, "room_Img", null) && got(himInbox, "room_Img", null));
		assertEquals("room_Img", ((ChatUserMsg) lv.getAdapter().getItem(0)).getType());
	}

	@Test
	public void aMemberLeavesAndTheGroupIsGoneFromHerListAndFromTheMembersTheOthersSee() throws Exception {
		UserInfo host = newUser("go", "man"), me = newUser("gp", "woman"), him = newUser("gq", "man");
		// The host makes the group, so the logged-in user opens it as a plain member.
		int gid = newGroup(host, "球队", me, him);
		loginChat(me);
		GroupList list = Robolectric.buildActivity(GroupList.class).setup().get();
		ListView groups = (ListView) list.findViewById(R.id.groupList_lvGroupList);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.itemGroupList_rltItem).performClick();
		Intent toChat = shadowOf(list).getNextStartedActivityForResult().intent;
		// The default of -1 shows the extra is present and set to 0.
		assertEquals(0, toChat.getIntExtra("isHost", -1));
		GroupChat chat = Robolectric.buildActivity(GroupChat.class, toChat).setup().get();
		waitFor(() -> ((ListView) chat.findViewById(R.id.openfireChat_lvChat)).getAdapter() != null);
		chat.findViewById(R.id.openfireChat_btnRight).performClick();
		Intent toSetting = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupSetting setting = Robolectric.buildActivity(GroupSetting.class, new Intent(toSetting).putExtra("groupUser",
				new ArrayList<GroupUser>((List<GroupUser>) toSetting.getSerializableExtra("groupUser")))).setup().get();
		setting.findViewById(R.id.groupSetting_btnExit).performClick();

		waitFor(() -> setting.isFinishing());
		// The leave is confirmed by this toast text.
		assertEquals("删除并退出成功", ShadowToast.getTextOfLatestToast());
		shadowOf(chat).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertTrue(chat.isFinishing());
		// Results travel back up the chain: settings to chat, then chat to group list, each with
		// the previous screen's code and intent. The list then drops to 0 groups.
		shadowOf(list).receiveResult(toChat, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		waitFor(() -> groups.getAdapter().getCount() == 0);
		JSONArray members = new JSONObject(ChatFixture.post("/api/post_group_user_list", "UserID=" + host.getUserId() + "&UserName="
				+ host.getUserName() + "&PassWord=" + host.getVector() + "&Gid=" + gid)).getJSONArray("Datalist");
		// Only the host and him remain among the server's members.
		assertEquals(2, members.length());
		assertFalse(members.toString().contains(me.getUserName()));
	}

	@Test
	public void aCancelledPictureLeavesTheGroupChatOpen() throws Exception {
		UserInfo me = newUser("gj", "man"), her = newUser("gk", "woman");
		int gid = newGroup(me, "读书会", her);
		loginChat(me);
		GroupChat chat = openGroup(gid, "读书会");
		waitFor(() -> ((ListView) chat.findViewById(R.id.openfireChat_lvChat)).getAdapter() != null);
		chat.findViewById(R.id.openfireChat_lltSendImage).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled pick with no data must leave the chat open.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(chat.isFinishing());
	}
}
