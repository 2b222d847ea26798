/*
 * Profile screen that fills its views from the locally stored user record and draws a QR code of
 * the profile URL. To change the avatar, a chooser opens the gallery or the camera; either result
 * goes to the system crop activity, whose 90x90 bitmap is saved privately, shown, and uploaded on
 * a worker. If the reply carries a URL, the image is saved and the database row updated. Choosing
 * a sex updates the text at once and POSTs the choice on a worker; the local record is updated
 * only when the server returns Errcode1 200. Workers report back through handler and handlerSex on
 * the main thread.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.common.DataValidityUtil;
import com.garnetor.common.ReqBakColation;
import com.garnetor.dbutils.ApiUtil;
import com.garnetor.dbutils.DBChatManager;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.dbutils.TaskUtil;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.UserInfo;
import com.garnetor.service.HttpImgLoad;
import com.garnetor.tools.JasonParser;
import com.garnetor.dbutils.TaskUtil;
import com.zijunlin.Zxing.Demo.CreateQRImageTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity {

	/* 头像文件 */
	private static final String IMAGE_FILE_NAME = "headImage.png";
	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Request codes must stay distinct, because onActivityResult dispatches on them.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int Sign_REQUEST_CODE = 3;

	// 弹出框
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private DBChatManager localUDB;
	private UserInfo uInfo;
	private ImageView ivHead;
	private TextView tvSex;
	private TextView tvSign;
	/**
	 * Cropped bitmap set in getImageToView on the main thread and read by the upload worker.
	 */
	private Bitmap photo;
	private String[] sex = new String[] { "帅哥", "美女" };
	private ProgressDialog progressDialog = null;
	private ReqBakColation reqBakColation = new ReqBakColation();
	/**
	 * 0 or 1, set by SetSexMyRunnable's constructor; sent as the "sign" parameter and mapped to
	 * the stored sex text.
	 */
	private int selectSex = 0;
	private ArrayAdapter<String> adaptersex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_myinfo);
		ivHead = (ImageView) findViewById(R.id.setting_myinfo_head);
		TextView tvName = (TextView) findViewById(R.id.tv_setting_myinfo_name_content);
		tvSex = (TextView) findViewById(R.id.tv_setting_myinfo_sex_content);
		TextView tvArea = (TextView) findViewById(R.id.tv_setting_myinfo_area_content);
		tvSign = (TextView) findViewById(R.id.tv_setting_myinfo_sign_content);
		ImageView ivQRM = (ImageView) findViewById(R.id.setting_mycard_sweepimg);
		localUDB = new DBChatManager(getApplicationContext());
		uInfo = localUDB.queryUserInfo();
		String localUName = uInfo.getUserName();
		String localUSex = uInfo.getSex();
		String localUArea = uInfo.getArea();
		String localUSign = uInfo.getSign();
		// Head image path built from a fixed app-data directory and the stored file name.
		String localImgPath = "/data/data/com.garnetor.jinblog/images/head/y0/" + uInfo.getPicHeadName();
		tvName.setText(localUName);
		tvSex.setText(localUSex);
		tvArea.setText(localUArea);
		tvSign.setText(localUSign);
		ivHead.setImageDrawable(Drawable.createFromPath(localImgPath));
		CreateQRImageTest qrm = new CreateQRImageTest(ivQRM);
		// The user id fills %1$s; the resulting URL is drawn as a QR code into ivQRM.
		String url = String.format("http://jy.chatsite.example/user/default.aspx?uid=%1$s",
				Integer.valueOf(uInfo.getUserId()));
		qrm.createQRImage(url);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of items: 0 opens the gallery, 1 opens the
						// camera.
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Common.isExsitSDCard()) {
								File path = Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
								// The camera writes to DCIM/headImage.png, and onActivityResult
								// reads that same path.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(path,
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	private void showSexDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置性别")
				.setItems(sex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The label changes before the server confirms and isn't reverted on
							// failure.
							tvSex.setText("男");
							TaskUtil.execute(new SetSexMyRunnable(0));
							break;
						case 1:
							tvSex.setText("女");
							TaskUtil.execute(new SetSexMyRunnable(1));
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * 101 shows the server's Msg and 120 reports an empty or unparsable reply; success (100) has
	 * no branch, so it stays silent.
	 */
	Handler handlerSex = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (101 == msg.what) {
				UIUtil.toastShow(MyInfoActivity.this, msg.obj.toString());
			} else if (120 == msg.what) {
				UIUtil.toastShow(MyInfoActivity.this, "服务器返回的数据解析错误");
			}

		}
	};

	/**
	 * Runs on a worker. It POSTs user id, password and selectSex; Errcode1 200 means success.
	 */
	private void getSex() {
		String response = reqBakColation.readContentFromPost(
				ApiUtil.formatUrl(this, R.string.post_mysex),
				getPostParameters(), this);
		if (response == null || response.equalsIgnoreCase("")) {
			Message m = handlerSex.obtainMessage(120);
			handlerSex.sendMessage(m);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("Errcode1") == 200) {
					// selectSex 1 maps to 女 and anything else to 男.
					uInfo.setSex(selectSex == 1 ? "女" : "男");
					localUDB.UpdateUserSignAndSex(uInfo);
					Message m = handlerSex.obtainMessage(100);
					handlerSex.sendMessage(m);
				} else {
					Message m = handlerSex.obtainMessage(101, jsonObject.getString("Msg"));
					handlerSex.sendMessage(m);
				}
			} catch (JSONException e) {
				Message m = handlerSex.obtainMessage(120);
				handlerSex.sendMessage(m);
			}
		}
	}

	private List<NameValuePair> getPostParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("UserID", Common.USER.getId()));
		parameters.add(new BasicNameValuePair("PassWord", Common.USER
				.getRePassword()));
		// The sex choice travels under the key "sign" as "0" or "1".
		parameters.add(new BasicNameValuePair("sign", selectSex + ""));
		return parameters;
	}

	private class SetSexMyRunnable implements Runnable {
		/**
		 * The constructor runs on the calling (UI) thread, so selectSex is set before the task is
		 * queued and read by getPostParameters.
		 */
		public SetSexMyRunnable(int selectSex1) {
			selectSex = selectSex1;
		}

		@Override
		public void run() {
			getSex();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为Activity.RESULT_CANCELED时不处理
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's URI, which goes straight to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Common.isExsitSDCard()) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					// The camera result is read from the file it was told to write, not from data.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					UIUtil.toastShow(MyInfoActivity.this, "未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case Sign_REQUEST_CODE:
				// ModifyMySign returns the new signature under the extra "sign".
				String mysign = data.getStringExtra("sign");
				tvSign.setText(mysign);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Square 1:1 crop scaled to 90x90; return-data makes the bitmap come back in the "data"
		// extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// May be null if the crop returned no bitmap.
			photo = extras.getParcelable("data");
			FileOutputStream fos = null;
			try {
				// Written to app-private storage, replacing any earlier headImage.png.
				fos = openFileOutput(IMAGE_FILE_NAME, MODE_PRIVATE);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				if (photo != null) {
					photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
				}
			} catch (FileNotFoundException e) {
			} finally {
				// Flush and close run even if opening failed partway; close errors are swallowed.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
					}
				}
			}

			// The new image is shown locally before the upload result is known.
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			ivHead.setImageDrawable(drawable);
			// Upload starts only when a bitmap actually arrived.
			if (photo != null) {
				 postPhoto();
			} else {
				UIUtil.toastShow(this, "图片截取失败，请重新截取");
			}
		}
	}

	public void postPhoto() {
		progressDialog.show();
		TaskUtil.submit(new postPhotoThread());
	}

	class postPhotoThread implements Runnable {

		public void run() {
			requestPostPhoto();
		}

	}

	// 把头像图片bitmap转换成流
	public InputStream Bitmap2InputStream(Bitmap bm) {
		// Re-encodes as JPEG at quality 100 into memory and wraps the bytes, so the whole image is
		// held in memory.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	// 向服务器请求上传图片
	private void requestPostPhoto() {
		// Runs on a worker. The reply counts as success only if it contains an http URL prefix.
		String url = ApiUtil.formatUrl(this, R.string.post_upload_head,
				Common.USER.getId(), Common.USER.getRePassword());
		InputStream is = Bitmap2InputStream(photo);
		String res = HttpImgLoad.uploadFile(url, is);
		if (StringUtil.containsAny(res, "http://")) {
			JasonParser.saveImage("/data/data/com.garnetor.jinblog/images/head/y0/",
					res);
			DBChatManager localDB = new DBChatManager(getApplicationContext());
			// The name derived from the returned URL becomes the stored head picture name.
			String headname = DataValidityUtil.CutImageName(res);
			localDB.UpdateUserHeadpic(
					Common.USER.getId(), headname);
			Message m = handler.obtainMessage(100);
			handler.sendMessage(m);
		} else {
			Message m = handler.obtainMessage(101);
			handler.sendMessage(m);
		}

	}

	/**
	 * Both codes show a toast; the spinner is dismissed for every message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) {
				UIUtil.toastShow(MyInfoActivity.this, "头像已上传");
			} else if (101 == msg.what) {
				UIUtil.toastShow(MyInfoActivity.this, "头像上传失败");
			}
			progressDialog.dismiss();
		}
	};

	public void btn_upload_headimg(View v) {
		showDialog();
	}

	public void btn_SetUserSex(View v) {
		showSexDialog();
	}

	public void btn_backtosetting(View v) {
		finish();
	}
	
	public void btn_setArea(View v) {
		Intent intent = new Intent();
		// CityList starts at the top level (parent and city ids 0), and this screen closes.
		intent.putExtra("parentid", 0);
		intent.putExtra("cityid", 0);
		intent.setClass(this, CityList.class);
		startActivity(intent);
		finish();
		
	}
	
	public void Et_mysign(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyMySign.class);
		// The edited signature comes back through Sign_REQUEST_CODE in onActivityResult.
		startActivityForResult(intent, Sign_REQUEST_CODE);
	}

}
