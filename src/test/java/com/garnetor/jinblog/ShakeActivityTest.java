/*
 * Drives the shake screen with simulated accelerometer readings and checks what the friends list
 * shows afterwards. The first test sets up two users, sends a resting reading and then a jolt, and
 * expects the drawer to open on the other user. The second test shakes without going through the
 * sensor and with no one logged in, and expects the default message with the drawer left closed.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** A shake of the device finds the people who shook at the same time. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

	@Test
	public void aShakeFindsWhoShookToo() throws Exception {
		UserInfo me = newUser("sk", "man"), other = newUser("so", "woman");
		// Sends the shake query for the other user before this device shakes. The assertions below
		// expect that user to be the one this device finds.
		HttpUtil.connServerForResult("http://wap.blog.example/wap/blog/mainAlllist.ashx?action=GetRoct&uid=" + other.getUserId());
		loginApp(me);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSm = shadowOf(sm);
		// The accelerometer is added before the activity is built, so a default accelerometer
		// already exists when the activity looks for one during setup.
		shadowSm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeActivity act = Robolectric.buildActivity(ShakeActivity.class).setup().get();

		// at rest, then a jolt a moment later
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The resting reading is all zeros, and the jolt below is 30 on each axis. The difference
		// between the two is what reads as a shake.
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0f, 0f, 0f }).build());
		// Runs whatever the first reading posted to the main looper before the jolt arrives.
		idle();
		// Puts real time between the two readings.
		Thread.sleep(100);
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 30f, 30f, 30f }).build());

		SlidingDrawer drawer = act.findViewById(R.id.slidingDrawer1);
		// The matches come back asynchronously, so the test waits for the drawer to open before it
		// reads the list.
		waitFor(drawer::isOpened);
		ListView lv = act.findViewById(R.id.friends_shake_listview);
		// Exactly one match is expected: the other user whose query was sent before the shake.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(other.getUserName(), ((JcContactEntity) lv.getAdapter().getItem(0)).getContactName());
	}

	@Test
	public void noOneFoundShowsTheDefaultMessage() throws Exception {
		// no one logged in on this device: the server finds no one for user 0
		ShakeActivity act = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		// Triggers a shake directly, with a null view, without sending any sensor events.
		act.shaking_simulate(null);
		String none = act.getString(R.string.txt_friends_shake_default_info);
		// Waits because the empty answer comes back asynchronously as a toast with the default
		// text.
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((SlidingDrawer) act.findViewById(R.id.slidingDrawer1)).isOpened());
	}
}
