/*
 * Plays the prize wheel as the user set in Common.USER and checks the results against the stub
 * server. It checks the wheel's loaded user, one spin's prize message and the points it costs. It
 * also checks that a user name containing a plus sign reaches the server unchanged, and that the
 * wheel never lands on a zero-weight sector. Waiting is done by a local helper that idles the main
 * looper between short sleeps.
 */
package com.garnetor.jinblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.garnetor.common.Common;
import com.garnetor.tools.HttpUtil;
import com.garnetor.tools.JasonParser;
import com.garnetor.tools.zhuanpanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prize wheel of the logged-in user against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ZhuanpanTest {

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Tries up to 200 times with 50 ms sleeps, about 10 seconds, and runs pending main-looper
		// tasks on each pass. The final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theUsersWheelSpinsAndTheServerAnswersThePrize() throws Exception {
		Common.USER.setUserName("zhangsan");
		Common.USER.setRePassword("vzs1001");
		final zhuanpan activity = Robolectric.buildActivity(zhuanpan.class).setup().get();
		final Button start = (Button) activity.findViewById(R.id.startButton);
		// The start button becoming visible is the sign that the wheel's user info has loaded.
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		assertEquals("zhangsan", activity.cjinfo.getUserName());
		int points = activity.cjinfo.getIntegral();
		int cost = activity.cjinfo.getCjb().get_jb();

		start.performClick();
		// Waits until the latest alert dialog is no longer the progress dialog, meaning the answer
		// dialog has replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(dialog).getMessage().toString();
		assertTrue(msg, msg.startsWith("恭喜") || msg.startsWith("谢谢参与") || msg.startsWith("很遗憾"));
		// One spin costs exactly the wheel's coin price: for example, 100 points with a cost of 10
		// leaves 90.
		assertEquals(points - cost, activity.cjinfo.getIntegral());
	}

	/** A user name with a plus sign reaches the server as it is written. */
	@Test
	public void aNameWithAPlusSeesItsOwnWheel() throws Exception {
		// The nanoTime suffix makes the name new on each run, so registering it doesn't clash with
		// an earlier run.
		String name = "zp+" + System.nanoTime();
		FeedsFixture.post(FeedsFixture.HOST + "/api/post_register",
				"UserName=" + FeedsFixture.enc(name) + "&PassWord=pw123456&RePassWord=pw123456&tel=1&Email=e&Sex=man");
		Common.USER.setUserName(name);
		// The second credential field is filled with the vector returned by logging in the new
		// user.
		Common.USER.setRePassword(JasonParser.parseJsonUserInfo(HttpUtil.connServerForResult("http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username="
				+ FeedsFixture.enc(name) + "&password=pw123456")).getVector());
		final zhuanpan activity = Robolectric.buildActivity(zhuanpan.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.startButton).getVisibility() == View.VISIBLE);
		assertEquals(name, activity.cjinfo.getUserName());
	}

	@Test
	public void aSpinLandsOnlyOnSectorsWithWeight() {
		zhuanpanView wheel = new zhuanpanView(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 50; i++) {
			// Sectors 0 and 2 have weight 0, so across 50 spins only sectors 1 and 3 may come up.
			int sector = wheel.startRotate(new int[] { 0, 20, 0, 30 });
			assertTrue(String.valueOf(sector), sector == 1 || sector == 3);
		}
	}
}
