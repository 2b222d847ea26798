/*
 * Covers posting photos to an event: the event page opens the upload screen, and a photo is taken
 * through the image chooser. The post is then sent and checked on the server, both in the user's
 * blog list and in its stored content. Two further tests break the login state in different ways
 * and expect the same upload-error message. Every activity after the event page is built from the
 * intent its predecessor started.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FeedsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.entity.UserInfo;
import com.garnetor.tools.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Photos uploaded to an event from its page, posted with a title and text. */
@RunWith(RobolectricTestRunner.class)
public class UploadImgActivityTest {

	/**
	 * Opens the page for event aid, with the info type set to "active" through the extras that
	 * page reads.
	 */
	static ActiveAllInfoActivity event(int aid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActiveAllInfoActivity.class)
				.putExtra("intent.jinblog.infoid.key", aid).putExtra("intent.jinblog.infotype.key", "active");
		return Robolectric.buildActivity(ActiveAllInfoActivity.class, i).setup().get();
	}

	@Test
	public void uploadsAPhotoAndPostsIt() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		ActiveAllInfoActivity act = event(402);
		// Handlers are called directly with a null view. Each one started an intent, which the
		// next line uses to build the following screen.
		act.btn_send_activeimg(null);
		UploadImgActivity up = Robolectric.buildActivity(UploadImgActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		((EditText) up.findViewById(R.id.et_blog_new_title)).setText("交流会照片");
		((EditText) up.findViewById(R.id.et_blog_new_content)).setText("大家的作品");
		up.add_image(null);
		NewImgChooseImg chooser = Robolectric.buildActivity(NewImgChooseImg.class, shadowOf(up).getNextStartedActivity()).setup().get();
		chooser.btn_from_camera(null);
		// The photo path joins the external storage DCIM folder with the file name the chooser
		// chose.
		takePhoto(chooser, Environment.getExternalStorageDirectory() + "/DCIM/" + chooser.name);
		// After one photo is taken, the picture row holds two children.
		assertEquals(2, ((LinearLayout) up.findViewById(R.id.ll_img_new_addpic)).getChildCount());

		up.btn_send_blog(null);
		openLoading(up);
		// Sending is asynchronous, so the test waits for the success message in an alert dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "上传成功！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The newest post, at index 0 of page 1 of the user's own list, must carry the title typed
		// above.
		JSONArray mine = blogList("my", me.getUserId(), 1);
		assertEquals("交流会照片", mine.getJSONObject(0).getString("Title"));
		String content = new JSONObject(HttpUtil.connServerForResult(HOST + "/wap/blog/discount/getdiscountlist.ashx?spage=info&bid="
				+ mine.getJSONObject(0).getInt("Id"))).getString("Content");
		// The uploaded image is stored as an img tag before the typed text, so the content starts
		// with the tag and ends with the text.
		assertTrue(content.startsWith("<img class=\"ViewPic\" alt=\"\" src=\"http://wap.portal.example/upload/"));
		assertTrue(content.endsWith("大家的作品"));
	}

	@Test
	public void refusesWithoutALogin() throws Exception {
		login(RuntimeEnvironment.getApplication());
		// Removes the stored login key after logging in, so the upload runs without it.
		RuntimeEnvironment.getApplication().getSharedPreferences("host", 0).edit().remove("SERVER_VECTOR_KEY").commit();
		ActiveAllInfoActivity act = event(402);
		act.btn_send_activeimg(null);
		UploadImgActivity up = Robolectric.buildActivity(UploadImgActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		up.btn_send_blog(null);
		openLoading(up);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "图片上传出错，博客未发布".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void showsARefusedPost() throws Exception {
		UserInfo me = login(RuntimeEnvironment.getApplication());
		DBChatManager db = new DBChatManager(RuntimeEnvironment.getApplication());
		db.deleteUserInfo();
		// Replaces the stored user with a copy under user id 987654. The upload is expected to
		// fail with the same error message as without a login.
		me.setUserId(987654);
		db.addUserInfo(me);
		ActiveAllInfoActivity act = event(402);
		act.btn_send_activeimg(null);
		UploadImgActivity up = Robolectric.buildActivity(UploadImgActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		up.btn_send_blog(null);
		openLoading(up);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "图片上传出错，博客未发布".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}
}
