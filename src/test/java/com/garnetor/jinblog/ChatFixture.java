package com.garnetor.jinblog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.garnetor.common.ReqBakColation;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.CO;
import com.garnetor.service.SE;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Chat steps for the chat and group tests: the app's login with its message listener, and other users' chat clients. */
class ChatFixture {
	/** The app's log-in as u, as the app joins it: the logged-out main screen, Login, LoadingActivity (chat login and
	 * message listener), then the main screen it opens. */
	static ActivityController<MainJinChat> loginChat(UserInfo u) throws Exception {
		CoreFixture.reset();
		SE.getInstance().setChatActivity(null);
		SE.getInstance().setCu(null);
		SE.getInstance().setGroupList(null);
		CO.getInstance().setMainHandler(null);
		CO.getInstance().setNotifyHandler(null);
		Robolectric.buildActivity(MainJinChat.class).setup();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(u.getUserName());
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("pw123456");
		login.login_mainweixin(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// the app's one task thread may still be busy with what earlier screens left it
		long end = System.currentTimeMillis() + 90000;
		while (shadowOf(loading).peekNextStartedActivity() == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("log-in timed out");
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		return Robolectric.buildActivity(MainJinChat.class, shadowOf(loading).getNextStartedActivity()).setup();
	}

	/** The microphone (a device): silence, delivered at the pace of 8000 Hz 16-bit mono. */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(1 + size / 16);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	/** Another user's chat client; the message bodies it gets go to inbox. */
	static XMPPConnection peer(UserInfo u, final List<String> inbox) throws Exception {
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration(ReqBakColation.CHECK_URL, 5222, ReqBakColation.CHECK_YU.substring(1)));
		con.connect();
		for (int i = 0; i < 100 && !con.getSASLAuthentication().hasNonAnonymousAuthentication(); i++)
			Thread.sleep(50);
		con.addPacketListener(p -> { if (((Message) p).getBody() != null) inbox.add(((Message) p).getBody()); }, new PacketTypeFilter(Message.class));
		con.login(u.getUserName(), u.getVector(), "test");
		return con;
	}

	static List<String> inbox() {
		return new CopyOnWriteArrayList<String>();
	}

	/** The peer sends a chat message to the user named to. */
	static void say(XMPPConnection con, String to, String body) throws Exception {
		con.getChatManager().createChat(to + ReqBakColation.CHECK_YU, null).sendMessage(body);
	}

	/** Whether a body of this type and message came in. */
	static boolean got(List<String> inbox, String type, String message) {
		for (String b : inbox) {
			try {
				JSONObject o = new JSONObject(b);
				if (o.optString("Type").equals(type) && (message == null || o.optString("Message").equals(message)))
					return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/** A group made on the server by host with the members (as CreateGroup posts it); answers its id. */
	static int newGroup(UserInfo host, String name, UserInfo... members) throws Exception {
		String list = "";
		for (UserInfo m : members) list += (list.isEmpty() ? "" : "|") + m.getUserId();
		String r = post("/api/post_create_group", "UserID=" + host.getUserId() + "&EmployeeID=0&Name="
				+ java.net.URLEncoder.encode(name, "UTF-8") + "&UserName=" + host.getUserName() + "&PassWord=" + host.getVector() + "&UserList=" + list);
		return new JSONObject(r).getInt("ID");
	}

	/** A form POST to the stub server's API; answers the body. */
	static String post(String path, String form) throws Exception {
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL("http://wap.portal.example" + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}
}
