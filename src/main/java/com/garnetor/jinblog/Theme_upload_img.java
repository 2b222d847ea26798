/*
 * Lets the user pick a gallery image as the blog page background. The image is saved as a JPEG
 * under a fixed folder, its file name is stored in the local user record, and the name is returned
 * with RESULT_OK. A cancelled pick or any failure ends the screen without setting a result.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 更换博客页头部背景：从相册选择图片，存入头像目录，记入本地用户信息，返回 RESULT_OK 和文件名 name
 */
public class Theme_upload_img extends Activity {
	private static final String PATH = "/data/data/com.garnetor.jinblog/images/head/y0/";
	private static final int CAMERA_SELECT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_img);
	}

	public void btn_from_album(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CAMERA_SELECT);
	}

	public void btn_cancel(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_SELECT && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				DBChatManager db = new DBChatManager(getApplicationContext());
				UserInfo uInfo = db.queryUserInfo();
				// Names look like theme_<userId>_<millis>.jpg, so each pick writes a new file.
				String name = "theme_" + uInfo.getUserId() + "_" + System.currentTimeMillis() + ".jpg";
				// Creates the folder on first use, because the FileOutputStream needs it to exist.
				new File(PATH).mkdirs();
				FileOutputStream out = new FileOutputStream(PATH + name);
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				uInfo.setPicTheme(name);
				db.UpdateUserInfo(uInfo);
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				UIUtil.toastShow(this, "图片读取失败");
			}
		}
		// Runs on every result, including a cancel or a failure, so this screen never stays open
		// after the gallery returns.
		finish();
	}
}
