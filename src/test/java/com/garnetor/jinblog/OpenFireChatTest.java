/*
 * Tests one-to-one chat in OpenFireChat against a second live chat client from ChatFixture. The
 * tests cover sending text and receiving an answer in the open list, sending a gallery picture
 * that then opens full screen and is saved, recording and playing a voice message, and copying a
 * message and forwarding it to another friend. Each test logs in through open, attaches the peer's
 * inbox, drives the screen, and polls that inbox with got for the expected type and text. Gallery
 * is registered under the media authority so that a picked content URI resolves to a real file
 * path.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.ChatFixture.*;
import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garnetor.dbutils.ChatCache;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class OpenFireChatTest {

	/**
	 * Chat login runs before the screen is built; the screen is addressed by her user name, with
	 * an empty head string.
	 */
	private OpenFireChat open(UserInfo me, UserInfo her) throws Exception {
		loginChat(me);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OpenFireChat.class).putExtra("toUser", her.getUserName()).putExtra("toUserHead", "");
		return Robolectric.buildActivity(OpenFireChat.class, i).setup().get();
	}

	@Test
	public void aTextReachesTheOtherUserAndHerAnswerShowsInTheOpenChat() throws Exception {
		UserInfo me = newUser("oa", "man"), her = newUser("ob", "woman");
		List<String> inbox = inbox();
		// peer logs her in as a separate chat client whose received messages collect in inbox; the
		// returned connection is used below to answer.
		XMPPConnection herClient = peer(her, inbox);
		OpenFireChat act = open(me, her);
		((EditText) act.findViewById(R.id.openfireChat_etMessage)).setText("晚上一起吃饭吗");
		act.findViewById(R.id.openfireChat_btnSend).performClick();

		waitFor(() -> got(inbox, "Chat", "晚上一起吃饭吗"));
		ListView lv = (ListView) act.findViewById(R.id.openfireChat_lvChat);
		// Count 1 means only my sent message is listed before her answer comes in.
		assertEquals(1, lv.getAdapter().getCount());
		// Her reply is a JSON body with Type and Message; once it arrives the list holds two
		// items, and item 1 is hers with isSend 0.
		say(herClient, me.getUserName(), "{\"Type\":\"Chat\",\"Message\":\"好的\"}");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		ChatUserMsg answer = (ChatUserMsg) lv.getAdapter().getItem(1);
		assertEquals("好的", answer.getMessage());
		assertEquals(0, answer.getIsSend());
		// The cache holds both messages for this pair, and with the chat open none of them counts
		// as unread.
		List<ChatUserMsg> stored = new ChatCache().getChat(me.getUserName(), her.getUserName());
		assertEquals(2, stored.size());
		assertEquals(0, new ChatCache().getUnReadNum(me.getUserName(), her.getUserName()));
	}

	/** The row view of message pos in the chat list. */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** The gallery: answers the file path of any picture asked for. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test must set it
		 * before the screen queries the provider.
		 */
		static String path;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues v) { return uri; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aPictureFromTheGalleryIsSentShownFullScreenAndSaved() throws Exception {
		UserInfo me = newUser("oc", "man"), her = newUser("od", "woman");
		List<String> inbox = inbox();
		peer(her, inbox);
		File pic = File.createTempFile("pic", ".png");
		// Writes a real 40x30 PNG, so the screen finds a decodable image at the path Gallery
		// returns.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", pic);
		Gallery.path = pic.getPath();
		// Registers Gallery under the authority media, the same authority as the content URI
		// returned as the pick result below.
		Robolectric.setupContentProvider(Gallery.class, "media");
		OpenFireChat act = open(me, her);
		act.findViewById(R.id.openfireChat_btnAdd).performClick();
		act.findViewById(R.id.openfireChat_lltSendImage).performClick();
		// Item 0 of the image-source dialog leads to an ACTION_PICK request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// got is called with null text, so only the Img type is matched.
		waitFor(() -> got(inbox, "Img", null));
		ListView lv = (ListView) act.findViewById(R.id.openfireChat_lvChat);
		View item = row(lv, 0).findViewById(R.id.itemChatListMe_lltItem);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.itemChatListMe_ivImg).getVisibility());
		// My own row shows its image view, and clicking the row starts OnlyImg, which must stay
		// open on the intent it was given.
		item.performClick();
		Intent full = shadowOf(act).getNextStartedActivity();
		assertEquals(OnlyImg.class.getName(), full.getComponent().getClassName());
		OnlyImg only = Robolectric.buildActivity(OnlyImg.class, full).setup().get();
		assertFalse(only.isFinishing());
		item.performLongClick();
		// Long-pressing the row shows the options dialog; item 1 saves the picture, and the toast
		// must start with the saved-to text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
	}

	@Test
	public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
		UserInfo me = newUser("oe", "man"), her = newUser("of", "woman");
		List<String> inbox = inbox();
		peer(her, inbox);
		OpenFireChat act = open(me, her);
		act.findViewById(R.id.openfireChat_btnChangeSpeak).performClick();
		microphone();
		View speak = act.findViewById(R.id.openfireChat_btnSpeak);
		// The press and the release are 300 ms apart in event time, and a real 300 ms sleep sits
		// between them, so a short clip gets recorded.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(300);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));

		waitFor(() -> got(inbox, "Sound", null));
		ListView lv = (ListView) act.findViewById(R.id.openfireChat_lvChat);
		View play = row(lv, 0).findViewById(R.id.itemChatListMe_btnSound);
		// The play button carries the recorded file's path as its tag, so the file's size is read
		// through that tag.
		assertTrue(new File(play.getTag().toString()).length() > 44);
		play.performClick();
		assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageIsCopiedAndForwardedToAnotherFriend() throws Exception {
		UserInfo me = newUser("og", "man"), her = newUser("oh", "woman"), him = newUser("oi", "man");
		befriend(me, her);
		befriend(me, him);
		List<String> himInbox = inbox();
		peer(him, himInbox);
		OpenFireChat act = open(me, her);
		// My server friend list is written into ChatCache as JSON text under my id as a string
		// before forwarding starts.
		new ChatCache().setFriendList(String.valueOf(me.getUserId()), friendsOf(me).toString());
		((EditText) act.findViewById(R.id.openfireChat_etMessage)).setText("明天九点开会");
		act.findViewById(R.id.openfireChat_btnSend).performClick();
		ListView lv = (ListView) act.findViewById(R.id.openfireChat_lvChat);
		View item = row(lv, 0).findViewById(R.id.itemChatListMe_lltItem);

		item.performLongClick();
		// Item 0 of the long-press dialog copies the text to the clipboard; item 1, chosen next,
		// opens Forward.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天九点开会", clip.getText().toString());
		item.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Forward forward = Robolectric.buildActivity(Forward.class, shadowOf(act).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) forward.findViewById(R.id.contact_list);
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) friends.getAdapter()).getWrappedAdapter();
		// The test does not fix the order of the two friends in Forward, so it picks the row with
		// his name: position 0 if that row matches, otherwise 1.
		int pos = ((JcContactEntity) rows.getItem(0)).getContactName().equals(him.getUserName()) ? 0 : 1;
		rows.getView(pos, null, friends).findViewById(R.id.contact_lltItem).performClick();
		Intent toHim = shadowOf(forward).getNextStartedActivityForResult().intent;
		assertEquals(him.getUserName(), toHim.getStringExtra("toUserId"));
		ForwardDialog dialog = Robolectric.buildActivity(ForwardDialog.class, toHim).setup().get();
		// Sending from ForwardDialog must deliver the text to him, show the sent toast, set result
		// code 211 and store one message in the cache for the me-him pair.
		dialog.findViewById(R.id.forwardDialog_btnSend).performClick();

		waitFor(() -> got(himInbox, "Chat", "明天九点开会"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(211, shadowOf(dialog).getResultCode());
		assertEquals(1, new ChatCache().getChat(me.getUserName(), him.getUserName()).size());
	}
}
