package com.garnetor.jinblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Accounts on the stub server and the app's local login, for the life and OA tests. */
public class LifeFixture {

	/** A new account on the stub server (its vector is the chat password). */
	public static UserInfo newUser(String prefix) throws Exception {
		String name = prefix + Long.toString((long) (Math.random() * 1e12), 36);
		post("http://wap.portal.example/api/post_register", "UserName=" + name + "&PassWord=pw123456&RePassWord=pw123456&tel=1&Email=e&Sex=man");
		return account(name, "pw123456");
	}

	/** A seeded account, as the app's login answers it. */
	public static UserInfo account(String name, String password) throws Exception {
		UserInfo u = JasonParser.parseJsonUserInfo(HttpUtil.connServerForResult(
				"http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=" + name + "&password=" + password));
		if (u.getUserId() <= 0) throw new IllegalStateException("no account " + name);
		return u;
	}

	/** What the app keeps after a login: the local user record, Common.USER and the vector. */
	public static void login(Context ctx, UserInfo u) {
		DBChatManager db = new DBChatManager(ctx);
		if (db.GetUserInfoCount() > 0) db.deleteUserInfo();
		db.addUserInfo(u);
		Common.USER.setId(String.valueOf(u.getUserId()));
		Common.USER.setUserName(u.getUserName());
		Common.USER.setRePassword(u.getVector());
		Common.USER.setCookie("");
		ctx.getSharedPreferences("host", 0).edit().putString("SERVER_VECTOR_KEY", u.getVector()).commit();
	}

	/** Runs the main looper until cond holds (20 s at most). */
	public static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Runs what the app's worker has queued and the main thread's answers to it, until both are idle. */
	public static void settle() throws Exception {
		for (int n = 0; n < 4; n++) {
			TaskUtil.getExecutorService().submit(() -> { }).get(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the delayed pull-to-refresh / load-more actions (1 s) run. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The activity that a started intent names, built and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) throw new AssertionError("started " + i);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The list's own adapter (without the pull header and footer). */
	public static ListAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a list or grid, as its adapter makes it. */
	public static View row(AbsListView lv, int i) {
		ListAdapter a = lv instanceof ListView ? data((ListView) lv) : lv.getAdapter();
		return a.getView(i, null, lv);
	}

	public static String post(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}
}
