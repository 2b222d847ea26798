package com.garnetor.jinblog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garnetor.common.ReqBakColation;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.SE;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** Test accounts made on the stub server, and the app's login steps (as LoadingActivity.loginCheck does them). */
class FriendsFixture {
	static final String API = "http://wap.portal.example";

	/** A new account: {UserId, UserName, Password (the chat "vector")}. */
	static UserInfo newUser(String prefix, String sex) throws Exception {
		String name = prefix + Long.toString((long) (Math.random() * 1e12), 36);
		post(API + "/api/post_register", "UserName=" + name + "&PassWord=pw123456&RePassWord=pw123456&tel=1&Email=e&Sex=" + sex);
		UserInfo u = JasonParser.parseJsonUserInfo(HttpUtil.connServerForResult(
				"http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=" + name + "&password=pw123456"));
		if (u.getUserId() <= 0) throw new IllegalStateException("no account " + name);
		return u;
	}

	/** a asks b, b agrees (the server's friend-request calls). */
	static void befriend(UserInfo a, UserInfo b) throws Exception {
		HttpUtil.connServerForResult(API + "/api/get_say_hello?fid=" + b.getUserId() + "&uid=" + a.getUserId() + "&msg=hi&pwd=" + a.getVector());
		HttpUtil.connServerForResult(API + "/api/get_add_friend_response?fid=" + a.getUserId() + "&uid=" + b.getUserId() + "&state=0&pwd=" + b.getVector());
	}

	/** The friend list that the server answers for u. */
	static JSONArray friendsOf(UserInfo u) throws Exception {
		return new JSONArray(HttpUtil.connServerForResult("http://news.chatsite.example/wap/ChatHandler.ashx?rpage=friendlist&uid=" + u.getUserId()));
	}

	/** What the server tells about u. */
	static JcContactEntity profileOf(UserInfo u) {
		return JasonParser.parseJsonContactInfo(API + "/wap/blog/discount/getdiscountlist.ashx?spage=userinfo&userid=" + u.getUserId());
	}

	/**
	 * The app's log-in as u: main screen, Login, LoadingActivity, then the logged-in main screen that
	 * it starts. Login is pressed up to 3 times: the chat stand-in's login now and then fails on a
	 * stream restart.
	 */
	static void loginApp(UserInfo u) throws Exception {
		CoreFixture.reset();
		CoreFixture.startMain();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(u.getUserName());
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("pw123456");
		for (int attempt = 0; ; attempt++) {
			login.login_mainweixin(null);
			LoadingActivity loading = CoreFixture.next(login, LoadingActivity.class).get();
			waitFor(loading::isFinishing, 30000);
			Intent main = shadowOf(loading).getNextStartedActivity();
			if (main != null) {
				Robolectric.buildActivity(MainJinChat.class, main).setup();
				return;
			}
			if (attempt == 2) throw new AssertionError("login failed: " + u.getUserName());
			SE.getInstance().logOut();
		}
	}

	/** Another user's chat client: collects the message bodies sent to u (3 tries, as above). */
	static List<String> chatInbox(UserInfo u) throws Exception {
		for (int attempt = 0; ; attempt++) {
			List<String> bodies = new CopyOnWriteArrayList<>();
			ConnectionConfiguration cfg = new ConnectionConfiguration(ReqBakColation.CHECK_URL, 5222, ReqBakColation.CHECK_YU.substring(1));
			XMPPConnection con = new XMPPConnection(cfg);
			try {
				con.connect();
				con.addPacketListener(p -> bodies.add(((Message) p).getBody()), new PacketTypeFilter(Message.class));
				con.login(u.getUserName(), u.getVector(), "test");
				return bodies;
			} catch (Exception e) {
				con.disconnect();
				if (attempt == 2) throw e;
			}
		}
	}

	/** Runs the main looper until cond holds (20 s at most). */
	static void waitFor(BooleanSupplier cond) throws Exception {
		if (!waitFor(cond, 20000)) throw new AssertionError("timed out");
	}

	static boolean waitFor(BooleanSupplier cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		return true;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
