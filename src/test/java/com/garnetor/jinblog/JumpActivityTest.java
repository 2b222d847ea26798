/*
 * Tests the web shell activity: the app's action intent resolves to it, it loads blog.html into a
 * WebView with a splash view on top that is gone after 3 seconds, the page's getParams call
 * through the _cordovaNative bridge stores uid and pwd and starts the game, and Back asks before
 * leaving. The test reads the page source to confirm the call's shape, then invokes the Java side
 * of the bridge itself with matching arguments.
 */
package com.garnetor.jinblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.garnetor.common.URLConstants;
import com.garnetor.dbutils.DBGameManager;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web shell: splash, blog.html, the page's getParams call and Back. */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {

	private JumpActivity open() {
		// Resolving through the package manager first proves the manifest maps this action and URI
		// to JumpActivity.
		Intent intent = new Intent(URLConstants.JINBLOG_ACTION, Uri.parse(URLConstants.JINBLOG_ACTION_URI));
		intent.setPackage("com.garnetor.jinblog");
		assertEquals(JumpActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
	}

	@Test
	public void thePageStoresUidAndPwdAndStartsTheGame() throws Exception {
		JumpActivity activity = open();
		// The content view's one child holds the WebView at index 0 and the splash at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) root.getChildAt(0);
		View splash = root.getChildAt(1);
		assertEquals("file:///android_asset/www/blog.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, splash.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, splash.getVisibility());

		// blog.html itself: its exec goes to the bridge, with CallGamePlugn, getParams and [uid, pwd]
		String page = new String(activity.getAssets().open("www/blog.html").readAllBytes(), "UTF-8");
		assertTrue(page.contains("_cordovaNative.exec(service, action,"));
		// (?s) lets .* span lines; the match requires exec with service CallGamePlugn, action
		// getParams and the array [uid, pwd].
		assertTrue(page.matches("(?s).*cordova\\.exec\\(.*?\"CallGamePlugn\",\\s*\"getParams\",\\s*\\[uid, pwd\\]\\);.*"));
		// what that call sends
		Object bridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
		// setAccessible lets the reflective call go through even if the bridge class itself isn't
		// public.
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		// Arguments are service, action, callback id and a JSON array of the args; the answer's
		// message joins uid and pwd with "|", giving "1001|vzs1001".
		String answer = (String) exec.invoke(bridge, "CallGamePlugn", "getParams", "cb1", "[\"1001\",\"vzs1001\"]");
		assertEquals("1001|vzs1001", new JSONObject(answer).getString("message"));

		// The same values must be in the game database, read back through query().
		DBGameManager db = new DBGameManager(activity);
		assertEquals("1001", db.query().get("uid"));
		assertEquals("vzs1001", db.query().get("pwd"));
		db.closeDB();
		assertEquals(AndroidGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeLeaving() {
		JumpActivity activity = open();
		// The message includes the app name from resources, so it is built the same way here.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出" + activity.getString(R.string.app_name) + "应用吗？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
