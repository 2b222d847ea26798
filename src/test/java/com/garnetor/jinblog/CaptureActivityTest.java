/*
 * Runs the QR scanner screen end to end. A QR code is drawn into an ImageView and its bitmap is
 * handed to CameraManager as the camera's scene. The test then waits for CaptureActivity to decode
 * it, start a view intent for the address, and finish.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garnetor.camera.CameraManager;
import com.zijunlin.Zxing.Demo.CreateQRImageTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scanner reads a QR code in front of the camera and opens what it holds. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@After
	public void lensAway() {
		// The scene is process-wide, so it is cleared after each test; otherwise a later scanner
		// would read this code.
		CameraManager.setScene(null);
	}

	@Test
	public void opensTheAddressInTheCode() throws Exception {
		ImageView card = new ImageView(RuntimeEnvironment.getApplication());
		new CreateQRImageTest(card).createQRImage("http://app.example/user/default.aspx?uid=1002");
		CaptureActivity act = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// With no scene set there is nothing to decode, so the screen must stay open.
		idle();
		assertFalse(act.isFinishing());

		// From here the camera sees the code, and decoding runs until the activity finishes
		// itself.
		CameraManager.setScene(((BitmapDrawable) card.getDrawable()).getBitmap());
		waitFor(act::isFinishing);
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://app.example/user/default.aspx?uid=1002", opened.getDataString());
	}
}
