/*
 * Lets the user add a picture to the upload screen, either by taking one with the camera or by
 * picking one from the gallery, and then closes itself. The camera path saves the shot under DCIM
 * with a timestamp file name kept in name. The gallery path reads the chosen image through the
 * content resolver. In both cases onActivityResult shrinks large images with zoomBitmap, wraps a
 * thumbnail and a delete button in a new container, and inserts it into the image row of
 * UploadImgActivity.instance, which must already exist when onCreate runs. Tapping a thumbnail
 * opens ContactInfoHead with that image's file path.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class NewImgChooseImg extends Activity {

	private static final int CAMERA_TAKE = 1;
	private static final int CAMERA_SELECT = 2;

	/**
	 * Evaluated once when the class loads. Both the camera output file and the later decode build
	 * their path from this folder, so the two must stay in sync.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM";
	/**
	 * File name of the pending camera shot. It is set when the camera is launched and read back in
	 * onActivityResult, and it is saved in the instance state so the path survives if the activity
	 * is rebuilt while the camera app is in front.
	 */
	public String name;

	private LinearLayout ll_show;
	private LinearLayout layout;// 弹窗内容区域，点击时提示关闭方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
		}
		setContentView(R.layout.blog_new_choose_image);

		// The thumbnail row lives on the upload screen, not in this layout, so the thumbnails
		// added to it outlive this chooser, which finishes right after each result.
		ll_show = (LinearLayout) UploadImgActivity.instance.findViewById(R.id.ll_img_new_addpic);

		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		// Clicks inside the content area are consumed here, so they show this hint instead of
		// reaching onTouchEvent and closing the window.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", name);
	}

	// 点击窗口外关闭窗口
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed arrive here, which in this layout means touches
		// outside the content area; any such touch closes the chooser.
		finish();
		return true;
	}

	// 点击开启相机拍摄图片
	public void btn_from_camera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is stored in the field before the camera is launched because the camera result
		// carries no path; onActivityResult rebuilds PATH/name to find the file.
		name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		Uri imageUri = Uri.fromFile(new File(PATH, name));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_TAKE);
	}

	// 点击开启相册挑选图片
	public void btn_from_album(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CAMERA_SELECT);
	}

	// 取消拍摄图片
	public void btn_cancel(View v) {
		finish();
	}

	/**
	 * Results other than RESULT_OK, such as a cancelled camera or picker, add nothing. In every
	 * case the chooser finishes at the end.
	 */
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_TAKE:
				// Reads the full-size file that the camera wrote to PATH/name; zoomBitmap then
				// shrinks it if either side is over 800 pixels.
				Bitmap camera_bitmap_2 = BitmapFactory.decodeFile((PATH + "/" + name));
				camera_bitmap_2 = zoomBitmap(camera_bitmap_2);

				final RelativeLayout rl_show_2 = new RelativeLayout(this);
				ViewGroup.LayoutParams lp_rl_show_2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rl_show_2.setLayoutParams(lp_rl_show_2);
				ImageButton imgBtn_del_2 = new ImageButton(this);
				imgBtn_del_2.setBackgroundResource(R.drawable.appitem_del_btn_normal);
				RelativeLayout.LayoutParams rl_2 = new RelativeLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				rl_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Anchors the delete button's right edge to its sibling with id 2, which is the
				// thumbnail, so the button sits at the thumbnail's top-right corner.
				rl_2.addRule(RelativeLayout.ALIGN_RIGHT, 2);
				ImageView ivAdd_2 = new ImageView(UploadImgActivity.instance);
				ivAdd_2.setId(2);
				ivAdd_2.setImageBitmap(camera_bitmap_2);
				ivAdd_2.setAdjustViewBounds(true);
				ivAdd_2.setMaxHeight(100);
				ivAdd_2.setMaxWidth(100);
				ivAdd_2.setPadding(2, 2, 2, 2);

				rl_show_2.addView(ivAdd_2, 0);
				rl_show_2.addView(imgBtn_del_2, 1, rl_2);

				// Inserting at childCount - 1 places the new thumbnail just before the row's last
				// child, so that child stays at the end of the row.
				ll_show.addView(rl_show_2, ll_show.getChildCount() - 1);

				imgBtn_del_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuffer sb = new StringBuffer();
						sb.append("确定要删除该图片吗？");
						// The dialog uses the upload activity as its context because this chooser
						// has already finished by the time the delete button is tapped. Confirming
						// removes only this thumbnail's container.
						Dialog dialog = new AlertDialog.Builder(UploadImgActivity.instance).setTitle("提示信息")
								.setMessage(sb.toString())
								.setPositiveButton(R.string.btn_exit_yes, new DialogInterface.OnClickListener() {
									// 确定按钮点击事件
									public void onClick(DialogInterface dialog, int which) {
										ll_show.removeView(rl_show_2);
									}
								}).setNegativeButton(R.string.btn_exit_no, new DialogInterface.OnClickListener() {
									// 取消按钮事件
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				});

				ivAdd_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent localIntent = new Intent();
						// Passes the camera file's path under this key, rebuilt from PATH and name
						// when the thumbnail is tapped.
						localIntent.putExtra("intent.jinchat.imageurl.key", PATH + "/" + name);
						localIntent.setClass(UploadImgActivity.instance, ContactInfoHead.class);
						startActivity(localIntent);
					}
				});

				break;
			case CAMERA_SELECT:
				ContentResolver resolver = getContentResolver();
				// The picker returns the chosen image as a content URI. The bitmap is loaded from
				// that URI, and the file path is looked up separately for the tap handler.
				Uri imgUri = data.getData();
				try {
					Bitmap camera_bitmap = MediaStore.Images.Media.getBitmap(resolver, imgUri);
					camera_bitmap = zoomBitmap(camera_bitmap);
					final String imgPath = getAbsoluteImagePath(imgUri);

					Log.e("相册图片的路径：", imgPath);

					final RelativeLayout rl_show = new RelativeLayout(this);
					ViewGroup.LayoutParams lp_rl_show = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rl_show.setLayoutParams(lp_rl_show);
					ImageButton imgBtn_del = new ImageButton(this);
					imgBtn_del.setBackgroundResource(R.drawable.appitem_del_btn_normal);
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rl.addRule(RelativeLayout.ALIGN_RIGHT, 2);
					ImageView ivAdd = new ImageView(UploadImgActivity.instance);
					ivAdd.setId(2);
					ivAdd.setImageBitmap(camera_bitmap);
					ivAdd.setAdjustViewBounds(true);
					ivAdd.setMaxHeight(100);
					ivAdd.setMaxWidth(100);
					ivAdd.setPadding(2, 2, 2, 2);

					rl_show.addView(ivAdd, 0);
					rl_show.addView(imgBtn_del, 1, rl);

					ll_show.addView(rl_show, ll_show.getChildCount() - 1);

					imgBtn_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StringBuffer sb = new StringBuffer();
							sb.append("确定要删除该图片吗？");
							Dialog dialog = new AlertDialog.Builder(UploadImgActivity.instance).setTitle("提示信息")
									.setMessage(sb.toString())
									.setPositiveButton(R.string.btn_exit_yes, new DialogInterface.OnClickListener() {
										// 确定按钮点击事件
										public void onClick(DialogInterface dialog, int which) {
											ll_show.removeView(rl_show);
										}
									}).setNegativeButton(R.string.btn_exit_no, new DialogInterface.OnClickListener() {
										// 取消按钮事件
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							dialog.show();
						}
					});

					ivAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent localIntent = new Intent();
							localIntent.putExtra("intent.jinchat.imageurl.key", imgPath);
							localIntent.setClass(UploadImgActivity.instance, ContactInfoHead.class);
							startActivity(localIntent);
						}
					});
				} catch (Exception e) {
					// Any failure while loading the picked image or resolving its path ends here
					// with a toast, and no thumbnail is added.
					Toast.makeText(getApplicationContext(), "图片加载失败！", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
		finish();
	}

	/**
	 * Scales an image that is wider or taller than 800 pixels down to one fifth on each side,
	 * whatever its size. For example, 4000x3000 becomes 800x600, while 1000x500 becomes 200x100.
	 * Smaller images are returned unchanged.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		if (width > 800 || height > 800) {
			float wscale = width / 5f;
			float hscale = height / 5f;

			Matrix matrix = new Matrix();

			// wscale / width is 0.2 for any width, so the scale is a fixed factor and is not
			// fitted to 800.
			float scaleWidth = ((float) wscale) / width;

			float scaleHeight = ((float) hscale) / height;

			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

			bitmap = newbmp;
		}
		return bitmap;
	}

	// 相册获取图片路径的方法
	protected String getAbsoluteImagePath(Uri uri) {
		// Reads the DATA column, which holds the image's file path, from the first row returned
		// for the URI. managedQuery leaves the cursor's lifecycle to the activity.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
