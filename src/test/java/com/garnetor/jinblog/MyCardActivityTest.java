/*
 * Logs a fresh user into the app, opens the card screen, and checks that it shows that user's name
 * and a QR bitmap. Decoding that bitmap with CaptureActivity.decode must give the user-page URL
 * ending in the user's id.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My card shows me and a QR code of my page. */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

	@Test
	public void showsMyQrCode() throws Exception {
		UserInfo me = newUser("mc", "woman");
		loginApp(me);
		MyCardActivity act = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		assertEquals(me.getUserName(), ((TextView) act.findViewById(R.id.contact_uname)).getText().toString());
		// The drawable must be a BitmapDrawable for this cast, and its bitmap is what gets decoded
		// below.
		Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.setting_mycard_sweepimg)).getDrawable()).getBitmap();
		assertEquals("http://app.example/user/default.aspx?uid=" + me.getUserId(), CaptureActivity.decode(qr));
	}
}
