package com.garnetor.jinblog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.service.SE;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start of the app and its log-in as the app joins them, for the start/main-screen tests. */
class CoreFixture {
	static final String PASSWORD = "pw123456";

	/** A new account on the stub server (its register call); returns the user name. */
	static String newAccount() throws Exception {
		String name = "core" + Long.toString(System.nanoTime() % 100000000L, 36);
		HttpURLConnection con = (HttpURLConnection) new URL("http://wap.portal.example/api/post_register").openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(("UserName=" + name + "&PassWord=" + PASSWORD + "&RePassWord=" + PASSWORD
				+ "&tel=13800000009&Email=a@b.example&Sex=man").getBytes("UTF-8"));
		assertEquals("注册成功", new String(con.getInputStream().readAllBytes(), "UTF-8"));
		return name;
	}

	/** Clean process-wide state that a previous test may have left (the static user, the chat login). */
	static void reset() {
		SE.getInstance().logOut();
		Common.USER = new com.garnetor.entity.User();
		Common.IS_To_Default = true;
	}

	/** MainJinChat as the system shows it: created, resumed, focused. */
	static ActivityController<MainJinChat> startMain() {
		ActivityController<MainJinChat> ctl = Robolectric.buildActivity(MainJinChat.class).setup();
		ctl.windowFocusChanged(true);
		return ctl;
	}

	/** Builds the activity that the given one started last. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The app's log-in from the logged-out main screen: MainJinChat → Login → LoadingActivity, until that is done. */
	static LoadingActivity login(String name, String pwd) throws Exception {
		ActivityController<MainJinChat> main = startMain();
		press(main.get().findViewById(R.id.tabpager), "登录");
		Login login = next(main.get(), Login.class).get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(name);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(pwd);
		click(login, "登录", true);
		LoadingActivity loading = next(login, LoadingActivity.class).get();
		waitFor(() -> loading.isFinishing());
		return loading;
	}

	/** The server's login answer for an account: UserId, UserName, Password (the chat "vector"). */
	static JSONObject account(String name) throws Exception {
		return new JSONObject(get("http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=" + name + "&password=" + PASSWORD));
	}

	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Clicks the view with text t anywhere under root, shown or not (a pager's other pages). */
	static void press(View root, String t) {
		View v = find(root, t, false, false);
		if (v == null) throw new AssertionError("no view " + t);
		v.performClick();
		idle();
	}

	/** Clicks the shown view whose text is t (the last one with a button role when asked). */
	static void click(Activity a, String t) {
		click(a, t, false);
	}

	static void click(Activity a, String t, boolean button) {
		View v = find(a.getWindow().getDecorView(), t, button);
		if (v == null) throw new AssertionError("no view " + t);
		(v.isClickable() || v.getParent() == null ? v : (View) v.getParent()).performClick();
		idle();
	}

	static View find(View v, String t, boolean button) {
		return find(v, t, button, true);
	}

	static View find(View v, String t, boolean button, boolean shown) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View f = find(((ViewGroup) v).getChildAt(i), t, button, shown);
				if (f != null) return f;
			}
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText()) && !(v instanceof EditText)
				&& (!button || v instanceof android.widget.Button) && (!shown || v.getGlobalVisibleRect(new android.graphics.Rect())))
			return v;
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (20 s at most). */
	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}
}
