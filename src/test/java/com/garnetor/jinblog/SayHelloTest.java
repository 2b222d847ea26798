/*
 * Sends a greeting from SayHello and checks that it arrives by both routes. Her chat inbox must
 * get an AddFriend message carrying the text, and the server's list of greetings waiting for her
 * must hold the same text with my id as FriendID.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saying hello sends the request by chat and to the server. */
@RunWith(RobolectricTestRunner.class)
public class SayHelloTest {

	@Test
	public void theGreetingGoesByChatAndToTheServer() throws Exception {
		UserInfo me = newUser("sh", "man"), her = newUser("sg", "woman");
		List<String> inbox = chatInbox(her);
		loginApp(me);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SayHello.class).putExtra("userId", me.getUserId())
				.putExtra("toUserId", her.getUserId()).putExtra("toUserName", her.getUserName());
		SayHello act = Robolectric.buildActivity(SayHello.class, i).setup().get();
		((EditText) act.findViewById(R.id.et_friends_greet_info)).setText("你好, 我是\"P\" & #1");
		act.findViewById(R.id.friends_greeting_right_btn).performClick();

		waitFor(() -> ShadowToast.showedToast("发送成功"));
		assertTrue(act.isFinishing());
		// Inside the expected JSON, each quote of the greeting is escaped with a backslash.
		waitFor(() -> inbox.contains("{\"Type\":\"AddFriend\",\"Message\":\"你好, 我是\\\"P\\\" & #1\"}"));
		// Queries her waiting greetings with her id and her getVector value as pwd; entry 0 must
		// be mine.
		JSONObject waiting = new JSONObject(HttpUtil.connServerForResult(API + "/api/get_say_hello_to_me?uid=" + her.getUserId() + "&pwd=" + her.getVector()));
		assertEquals("你好, 我是\"P\" & #1", waiting.getJSONArray("Datalist").getJSONObject(0).getString("Descript"));
		assertEquals(me.getUserId(), waiting.getJSONArray("Datalist").getJSONObject(0).getInt("FriendID"));
	}
}
