/*
 * Tests the contact profile screen ContactInfo and the head image screen ContactInfoHead with
 * users made on the stub server. The open helper starts ContactInfo and waits for the
 * asynchronously loaded profile to fill in the name. Each test then follows one button to the
 * screen it starts, checking that screen's class and extras. The friend flag passed in decides
 * whether the send button opens a chat or a greeting.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** A friend's profile, the remark, the head image, and the message / say-hello button. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

	/**
	 * Starts ContactInfo for me viewing to, with isFriend 1 for a friend or -1 for a stranger. It
	 * returns only once the name view shows to's user name, so the profile has loaded.
	 */
	private static ContactInfo open(UserInfo me, UserInfo to, int isFriend) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactInfo.class)
				.putExtra("intent.jinchat.userid.key", me.getUserId()).putExtra("intent.jinchat.touserid.key", to.getUserId())
				.putExtra("isFriend", isFriend).putExtra("friendPhoto", profileOf(to).getContactHead());
		ContactInfo act = Robolectric.buildActivity(ContactInfo.class, i).setup().get();
		TextView name = act.findViewById(R.id.contact_uname);
		waitFor(() -> to.getUserName().equals(name.getText().toString()));
		return act;
	}

	@Test
	public void showsAFriendSetsTheRemarkAndOpensTheChat() throws Exception {
		UserInfo me = newUser("ci", "man"), friend = newUser("cf", "woman");
		befriend(me, friend);
		loginApp(me);
		ContactInfo act = open(me, friend, 1);
		// The account line is a fixed label followed by the friend's numeric user id.
		assertEquals("今网账号：" + friend.getUserId(), ((TextView) act.findViewById(R.id.contact_account)).getText().toString());

		act.findViewById(R.id.contact_uname).performClick();
		// The remark editor is started for a result, so the result can be fed back to this screen
		// by hand.
		ShadowActivity.IntentForResult forResult = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ModifyFriendRemark.class.getName(), forResult.intent.getComponent().getClassName());
		ModifyFriendRemark remark = Robolectric.buildActivity(ModifyFriendRemark.class, forResult.intent).setup().get();
		((EditText) remark.findViewById(R.id.et_my_remark)).setText("老同学");
		remark.findViewById(R.id.sign_new_right_btn).performClick();
		// 110 is the result code the remark editor sets after saving, and ContactInfo expects that
		// code back.
		assertEquals(110, shadowOf(remark).getResultCode());
		shadowOf(act).receiveResult(forResult.intent, 110, shadowOf(remark).getResultIntent());
		assertEquals("老同学", ((TextView) act.findViewById(R.id.contact_uname)).getText().toString());
		// The remark is also sent to the server. The wait polls the friend list until its first
		// entry carries it, and treats any read error as not yet.
		waitFor(() -> {
			try {
				return "老同学".equals(friendsOf(me).getJSONObject(0).getString("Remark"));
			} catch (Exception e) {
				return false;
			}
		});

		act.findViewById(R.id.contact_uhead).performClick();
		Intent head = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactInfoHead.class.getName(), head.getComponent().getClassName());
		assertEquals(profileOf(friend).getContactHead(), head.getStringExtra("friendPhoto"));
		// The same image is fetched straight from its address, as a reference for the pixel
		// comparison below.
		Bitmap served = BitmapFactory.decodeStream(new URL(head.getStringExtra("friendPhoto")).openStream());
		ContactInfoHead big = Robolectric.buildActivity(ContactInfoHead.class, head).setup().get();
		// The head screen first shows nothing or a non-bitmap drawable, so shown answers null. The
		// wait holds until pixel 24,24 matches the served image.
		waitFor(() -> shown(big) != null && shown(big).getPixel(24, 24) == served.getPixel(24, 24));

		act.goto_friends_ground(null);
		Intent blog = shadowOf(act).getNextStartedActivity();
		assertEquals(FriendsGroundActivity.class.getName(), blog.getComponent().getClassName());
		// The friends ground screen is opened for the friend's id, not for me.
		assertEquals(friend.getUserId(), blog.getIntExtra("intent.jinchat.userid.key", 0));

		act.findViewById(R.id.contact_info_send_message).performClick();
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(OpenFireChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getUserName(), chat.getStringExtra("toUser"));
	}

	@Test
	public void showsTheImageThatAPickerPassesOn() throws Exception {
		File f = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank 30 by 20 PNG. The odd size shows that the screen decoded this very file.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactInfoHead.class).putExtra("intent.jinchat.imageurl.key", f.getPath());
		// The check follows setup directly, so a local path must be shown by the time setup
		// returns, with no wait.
		Bitmap bmp = shown(Robolectric.buildActivity(ContactInfoHead.class, i).setup().get());
		assertEquals(30, bmp.getWidth());
		assertEquals(20, bmp.getHeight());
	}

	/** The picture that ContactInfoHead's image view shows. */
	private static Bitmap shown(Activity act) {
		Drawable d = ((ImageView) act.findViewById(R.id.contact_image_view)).getDrawable();
		// Anything other than a BitmapDrawable counts as no picture, so the wait conditions keep
		// polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void aStrangerGetsSayHello() throws Exception {
		UserInfo me = newUser("cs", "man"), stranger = newUser("ct", "woman");
		loginApp(me);
		// isFriend -1 marks a stranger, which turns the send button into a greeting button.
		ContactInfo act = open(me, stranger, -1);
		Button send = act.findViewById(R.id.contact_info_send_message);
		assertEquals(act.getString(R.string.btn_detail_sendgreet), send.getText().toString());
		send.performClick();
		Intent hello = shadowOf(act).getNextStartedActivity();
		assertEquals(SayHello.class.getName(), hello.getComponent().getClassName());
		assertEquals(me.getUserId(), hello.getIntExtra("userId", 0));
		assertEquals(stranger.getUserId(), hello.getIntExtra("toUserId", 0));
		assertEquals(stranger.getUserName(), hello.getStringExtra("toUserName"));
	}

	/** Tapping send before the profile has come does nothing, and the profile then shows. */
	@Test
	public void sendBeforeTheProfileComesDoesNothing() throws Exception {
		UserInfo me = newUser("cu", "man"), stranger = newUser("cv", "woman");
		loginApp(me);
		String photo = profileOf(stranger).getContactHead();
		// Blocks the app's task thread with a latch, so the profile cannot load until the gate
		// opens.
		java.util.concurrent.CountDownLatch gate = FeedsFixture.holdTasks();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactInfo.class)
				.putExtra("intent.jinchat.userid.key", me.getUserId()).putExtra("intent.jinchat.touserid.key", stranger.getUserId())
				.putExtra("isFriend", -1).putExtra("friendPhoto", photo);
		ContactInfo act = Robolectric.buildActivity(ContactInfo.class, i).setup().get();
		// The tap comes before the profile exists, so nothing may start.
		act.findViewById(R.id.contact_info_send_message).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		// Opening the gate lets the held profile load run, and the name must then appear.
		gate.countDown();
		TextView name = act.findViewById(R.id.contact_uname);
		waitFor(() -> stranger.getUserName().equals(name.getText().toString()));
	}
}
