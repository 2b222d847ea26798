package com.garnetor.jinblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garnetor.common.Common;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.MainAllEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.RefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Feeds tests: a logged-in user on this device, blogs written through the server, list helpers. */
class FeedsFixture {
	static final String HOST = "http://wap.portal.example";

	static UserInfo newUser(String prefix, String sex) throws Exception {
		return FriendsFixture.newUser(prefix, sex);
	}

	static void befriend(UserInfo a, UserInfo b) throws Exception {
		FriendsFixture.befriend(a, b);
	}

	/** Runs the main looper until cond holds (20 s at most). */
	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(android.os.Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	static String post(String url, String form) throws Exception {
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}

	static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	/** A new account, logged in here as LoadingActivity leaves it: user record, vector, server area. */
	static UserInfo login(Context ctx) throws Exception {
		UserInfo u = newUser("fd", "man");
		u.setPicHeadName("");
		u.setPicTheme("");
		DBChatManager db = new DBChatManager(ctx);
		if (db.GetUserInfoCount() > 0) db.deleteUserInfo();
		db.addUserInfo(u);
		Common.USER.setId(String.valueOf(u.getUserId()));
		Common.USER.setUserName(u.getUserName());
		ctx.getSharedPreferences("host", 0).edit().putString("SERVER_VECTOR_KEY", u.getVector())
				.putString("SERVER_AREA_KEY", HOST).commit();
		return u;
	}

	/** Writes a blog on the server as u; answers its id. */
	static int writeBlog(UserInfo u, String title, int privacy) throws Exception {
		String r = post(HOST + "/api/post_write_blog", "UserID=" + u.getUserId() + "&PassWord=" + u.getVector() + "&Title="
				+ enc(title) + "&Content=" + enc(title + "的内容") + "&Privacy=" + privacy + "&state=0&UserList=");
		return new JSONObject(r).getInt("Id");
	}

	/** Posts a comment on item bid as u, as the detail page does. */
	static void comment(UserInfo u, int bid, String text) throws Exception {
		post(HOST + "/js/page/ajax.aspx?action=postcomm", "bid=" + bid + "&uid=" + u.getUserId() + "&comm=" + enc(text));
	}

	/** The server's blog list page for uid (type my / myandfriend). */
	static JSONArray blogList(String type, int uid, int page) throws Exception {
		return new JSONObject(HttpUtil.connServerForResult(HOST + "/wap/blog/mainalllist.ashx?action=bloglist&type=" + type
				+ "&uid=" + uid + "&page=" + page + "&classid=0")).getJSONArray("List");
	}

	static boolean hasTitle(JSONArray list, String title) throws Exception {
		for (int i = 0; i < list.length(); i++) if (title.equals(list.getJSONObject(i).getString("Title"))) return true;
		return false;
	}

	/** A list row as the home feed caches it. */
	static MainAllEntity entity(int id, int uid, String type, String title) {
		MainAllEntity e = new MainAllEntity();
		e.setInfoId(id);
		e.setUserId(uid);
		e.setUserName("作者");
		e.setUserPic("");
		e.setPostTime("2013-05-08 07:30");
		e.setClicks("0");
		e.setTitle(title);
		e.setSummary(title);
		e.setContent("");
		e.setContentImage("");
		e.setContentType(type);
		e.setServerArea(HOST);
		e.setStrnum("");
		return e;
	}

	/** As on Android, URL.getContent() of a picture is its stream (the JVM would hand back an AWT image source). */
	static void androidImageContent() {
		try {
			java.net.URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new java.net.ContentHandler() {
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/** Holds the app's task thread until the gate opens (so a screen shows its cached rows first). */
	static java.util.concurrent.CountDownLatch holdTasks() {
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		com.garnetor.dbutils.TaskUtil.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	/** Builds the loading screen that act just started (its handler finishes InfoLoadingDialog.instance). */
	static void openLoading(Activity act) {
		Intent i = shadowOf(act).getNextStartedActivity();
		Robolectric.buildActivity(InfoLoadingDialog.class, i).setup();
	}

	/** Taps the list's "more" footer. */
	static void more(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	/** The pull-down refresh (what the header gesture calls). */
	static void refresh(RefreshListView lv) throws Exception {
		java.lang.reflect.Field f = RefreshListView.class.getDeclaredField("listener");
		f.setAccessible(true);
		((RefreshListView.IRefreshListViewListener) f.get(lv)).onRefresh();
	}

	/** The device camera's side: writes a picture where the chooser asked for it, then answers OK. */
	static void takePhoto(Activity chooser, String path) throws Exception {
		Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
