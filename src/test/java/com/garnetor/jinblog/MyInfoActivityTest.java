/*
 * Exercises the profile screen end to end. Picking a gallery image and returning a crop result
 * uploads a head picture. Choosing from the sex dialog and returning from ModifyMySign update the
 * label, the server profile and the local DBChatManager record. Walking CityList down two levels
 * stores the area as city/province. Activity results are handed back by hand through the shadow's
 * receiveResult, in the order the screen starts its requests: pick first, then crop. Server and
 * local stores are polled with waitFor because they are written after the click returns.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.City;
import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile: head image, sex, signature and area. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Test
	public void uploadsTheCroppedHeadImage() throws Exception {
		UserInfo me = newUser("mh", "man");
		loginApp(me);
		MyInfoActivity act = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// Passing null as the view calls the button's handler directly; item 0 of the dialog it
		// shows leads to the gallery pick request.
		act.btn_upload_headimg(null);
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(pick).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Returning a media URI as the pick result makes the screen start the crop action, which
		// is fetched next.
		shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("return-data", true)); // no picture came back
		// A crop result with no bitmap under "data" gives the crop-failed toast; the second
		// result, below, carries a 90x90 bitmap under that key.
		assertEquals("图片截取失败，请重新截取", ShadowToast.getTextOfLatestToast());
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
		shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

		waitFor(() -> ShadowToast.showedToast("头像已上传"));
		// The server head path must contain /upload/, and its last path segment must equal the
		// head picture name held in the local user record.
		String head = profileOf(me).getContactHead();
		assertTrue(head.contains("/upload/"));
		assertEquals(head.substring(head.lastIndexOf('/') + 1), new DBChatManager(act).queryUserInfo().getPicHeadName());
	}

	@Test
	public void setsSexAndSignature() throws Exception {
		UserInfo me = newUser("ms", "man");
		loginApp(me);
		MyInfoActivity act = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		act.btn_SetUserSex(null);
		// Item 1 of the sex dialog is 女; the label changes at once, while the server and the local
		// record are polled.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("女", ((TextView) act.findViewById(R.id.tv_setting_myinfo_sex_content)).getText().toString());
		waitFor(() -> "女".equals(profileOf(me).getContactSex()));
		waitFor(() -> "女".equals(new DBChatManager(act).queryUserInfo().getSex()));

		act.Et_mysign(null);
		ShadowActivity.IntentForResult forSign = shadowOf(act).getNextStartedActivityForResult();
		// The sign editor is built from the intent the profile screen started, and its result code
		// and intent are passed back against that same request.
		ModifyMySign sign = Robolectric.buildActivity(ModifyMySign.class, forSign.intent).setup().get();
		((EditText) sign.findViewById(R.id.et_my_sign)).setText("今天天气不错");
		sign.findViewById(R.id.sign_new_right_btn).performClick();
		shadowOf(act).receiveResult(forSign.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("今天天气不错", ((TextView) act.findViewById(R.id.tv_setting_myinfo_sign_content)).getText().toString());
		waitFor(() -> "今天天气不错".equals(profileOf(me).getContactSign()));
		waitFor(() -> "今天天气不错".equals(new DBChatManager(act).queryUserInfo().getSign()));
	}

	@Test
	public void picksTheAreaFromTheShippedTable() throws Exception {
		UserInfo me = newUser("ma", "man");
		loginApp(me);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.btn_setArea(null);
		Intent toCities = shadowOf(info).getNextStartedActivity();
		CityList act = Robolectric.buildActivity(CityList.class, toCities).setup().get();
		ListView lv = act.findViewById(R.id.cityList_lvBlog);
		// Item 1 is a top-level entry: parent id 0 marks a province in the area table.
		City province = (City) lv.getAdapter().getItem(1);
		assertEquals(0, province.getPraentid());

		// Pressing the city button on a province reloads the list with its cities, so item 1 now
		// has the province's id as parent and the title shows the province name.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btncity).performClick();
		City city = (City) lv.getAdapter().getItem(1);
		assertEquals(province.getCityid(), city.getPraentid());
		assertEquals(province.getCityname(), ((TextView) act.findViewById(R.id.selectCityList_tvCiteName)).getText().toString());

		// Pressing a city, the second level, returns to MyInfoActivity and stores the area as city
		// name, slash, province name; a city X in province Y gives "X/Y".
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btncity).performClick();
		assertEquals(MyInfoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(city.getCityname() + "/" + province.getCityname(), new DBChatManager(act).queryUserInfo().getArea());
	}
}
