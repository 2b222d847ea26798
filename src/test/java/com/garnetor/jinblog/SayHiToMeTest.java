/*
 * Two users send friend requests to me through the server, and SayHiToMe must then list both.
 * Agreeing to the first request makes both sides friends, sends the asker a ReAddFriend chat
 * message and removes that row. Refusing the other request hides the list and adds no friendship.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friend requests to me; agreeing makes both friends and tells the asker, refusing does not. */
@RunWith(RobolectricTestRunner.class)
public class SayHiToMeTest {

	private static void ask(UserInfo from, UserInfo to) {
		// Calls the say-hello endpoint as from, with from's getVector value as pwd and to's id as
		// fid; the message text is always hello.
		HttpUtil.connServerForResult(API + "/api/get_say_hello?fid=" + to.getUserId() + "&uid=" + from.getUserId() + "&msg=hello&pwd=" + from.getVector());
	}

	private static View row(ListView lv, int i) {
		// Builds a new row view from the adapter for position i.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void agreeingMakesBothFriends() throws Exception {
		UserInfo me = newUser("hm", "woman"), asker = newUser("ha", "man"), other = newUser("hb", "man");
		ask(asker, me);
		ask(other, me);
		List<String> inbox = chatInbox(asker);
		loginApp(me);
		SayHiToMe act = Robolectric.buildActivity(SayHiToMe.class).setup().get();
		ListView lv = act.findViewById(R.id.sayHiToMe_lvFriends);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		ImageView photo = row(lv, 0).findViewById(R.id.itemSayHiToMe_ivPhoto);
		// The first drawable is kept so that the wait ends as soon as a different drawable object
		// is set.
		Drawable placeholder = photo.getDrawable();
		waitFor(() -> photo.getDrawable() != placeholder);   // the asker's head picture

		// Row 0 is the asker's request; after agreeing, each side's first friend must be the
		// other.
		row(lv, 0).findViewById(R.id.itemSayHiToMe_btnAgree).performClick();
		waitFor(() -> ShadowToast.showedToast("回复发送成功"));
		assertEquals(asker.getUserId(), friendsOf(me).getJSONObject(0).getInt("UserId"));
		assertEquals(me.getUserId(), friendsOf(asker).getJSONObject(0).getInt("UserId"));
		waitFor(() -> inbox.contains("{\"Type\":\"ReAddFriend\",\"Message\":\"同意添加好友\"}"));
		waitFor(() -> lv.getAdapter().getCount() == 1);

		row(lv, 0).findViewById(R.id.itemSayHiToMe_btnRefuse).performClick();
		// Once the last request is refused the list view goes GONE, and the other user gains no
		// friend.
		waitFor(() -> lv.getVisibility() == View.GONE);
		assertEquals(1, friendsOf(me).length());
		assertEquals(0, friendsOf(other).length());
	}
}
