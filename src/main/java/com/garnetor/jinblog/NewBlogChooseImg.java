/*
 * A popup screen that adds a photo tile to the image strip of NewBlogActivity, taken from the
 * camera or the gallery. The two buttons start the system camera or picker for a result.
 * onActivityResult then decodes the image, shrinks large ones with zoomBitmap, and builds a tile
 * holding a thumbnail and a delete button. It inserts that tile into the strip found through
 * NewBlogActivity.instance and closes this screen. The strip must already exist when this screen
 * is created, because onCreate looks it up in that other activity.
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

public class NewBlogChooseImg extends Activity{

	/** 拍照 */
	private static final int CAMERA_TAKE = 1;
	/** 相册选择 */
	private static final int CAMERA_SELECT = 2;
	private LinearLayout ll_show,layout;
	/**
	 * Camera photos are written into the DCIM folder of external storage, and the tile later reads
	 * the file back from this same path.
	 */
	private static final String PATH = Environment
	        .getExternalStorageDirectory() + "/DCIM";
	/**
	 * File name of the pending camera shot, needed again when the result arrives.
	 */
	public String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring name matters because this activity may be recreated while the camera app is in
		// front, and onActivityResult needs the name to find the file.
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
		}
		setContentView(R.layout.blog_new_choose_image);
		ll_show = (LinearLayout)NewBlogActivity.instance.findViewById(R.id.ll_blog_new_addpic);
		
		layout = (LinearLayout)findViewById(R.id.exit_layout2);
		// The content layout is clickable, so taps inside it are consumed here with a hint instead
		// of reaching onTouchEvent.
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
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes, such as those outside the content, close the screen.
		finish();
		return true;
	}

	/**
	 * 拍照
	 * 
	 * @param v
	 */
	public void btn_from_camera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DateFormat df = new DateFormat();
		// HH is the 24-hour field, so 01:05:09 and 13:05:09 give different time parts, _010509
		// and _130509.
		name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))
		        + ".jpg";
		// EXTRA_OUTPUT makes the camera write the full-size image to this file rather than return
		// it in the intent, which is why the result branch decodes from disk.
		Uri imageUri = Uri.fromFile(new File(PATH, name));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_TAKE);

	}

	/**
	 * 图片选择
	 * 
	 * @param v
	 */
	public void btn_from_album(View v) {
		Intent intent = new Intent(
		        Intent.ACTION_PICK,
		        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CAMERA_SELECT);

	}

	// 点击取消按钮退出Dialog
	public void btn_cancel(View v) {
		finish();		
	}

	/**
	 * 处理拍照或相册选择的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 照相
		case CAMERA_TAKE:
			if (resultCode == Activity.RESULT_OK) {
				// Decodes the file named when the camera was started, so name must still hold that
				// value here.
				Bitmap bitmap = BitmapFactory.decodeFile(PATH + "/" + name);
				bitmap = zoomBitmap(bitmap);
				RelativeLayout rlShowCamera = new RelativeLayout(this);
				rlShowCamera.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				ImageButton imgBtnDelCamera = new  ImageButton(this);
				imgBtnDelCamera.setBackgroundResource(R.drawable.appitem_del_btn_normal);
				RelativeLayout.LayoutParams rlCamera = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				rlCamera.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// The delete button is pinned to the top, and to the right edge of the view with
				// id 2, which is the thumbnail set just below.
				rlCamera.addRule(RelativeLayout.ALIGN_RIGHT,2);
				ImageView ivAddCamera = new  ImageView(NewBlogActivity.instance);
				ivAddCamera.setId(2);
				ivAddCamera.setImageBitmap(bitmap);
				ivAddCamera.setAdjustViewBounds(true);
				ivAddCamera.setMaxHeight(100);
				ivAddCamera.setMaxWidth(100);
				ivAddCamera.setPadding(2, 2, 2, 2);
				rlShowCamera.addView(ivAddCamera,0);
				rlShowCamera.addView(imgBtnDelCamera,1,rlCamera);
				// Inserting at childCount - 1 keeps the strip's last child last: with one child
				// the tile goes to index 0, with three children to index 2.
				ll_show.addView(rlShowCamera, ll_show.getChildCount() - 1);
				imgBtnDelCamera.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// 对话框
						StringBuffer sb = new StringBuffer();
						sb.append("确定要删除该图片吗？");
						// The confirmation dialog is built on NewBlogActivity.instance, since this
						// activity has finished by the time the button is tapped. Confirming
						// removes the whole tile.
						Dialog dialog = new android.app.AlertDialog.Builder(NewBlogActivity.instance)
								.setTitle("提示信息")
								.setMessage(sb.toString())
								.setPositiveButton(R.string.btn_exit_yes, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 当点确定按钮时删除该图片
										ll_show.removeView(rlShowCamera);
									}
								})
								.setNegativeButton(R.string.btn_exit_no,new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//取消对话框
										dialog.dismiss();
									}
								}).create();//创建对话框
						dialog.show();
					}
				});
				ivAddCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						// 显示大图
				        Intent localIntent = new Intent();
				        // The full-size view gets the file path under DCIM, not the shrunk bitmap.
				        String PicSrc = PATH + "/" + name;
				        localIntent.putExtra("intent.jinchat.imageurl.key", PicSrc);
				        localIntent.setClass(NewBlogActivity.instance,ContactInfoHead.class);
				        startActivity(localIntent);
					}
				});
			}
			break;
		// 相册图片
		case CAMERA_SELECT:
			if (resultCode == Activity.RESULT_OK) {
				ContentResolver resolver = getContentResolver();
				// For the gallery, the picked content URI is both loaded as a bitmap and resolved
				// to a file path for the full-size view.
				Uri imgUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							imgUri);// 显得到bitmap图片
					photo = zoomBitmap(photo);
					String imgPath = getAbsoluteImagePath(imgUri);
					Log.e("相册图片的路径：",imgPath);

					
					RelativeLayout rlShow = new RelativeLayout(this);
					rlShow.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					ImageButton imgBtnDel = new  ImageButton(this);
					imgBtnDel.setBackgroundResource(R.drawable.appitem_del_btn_normal);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlParams.addRule(RelativeLayout.ALIGN_RIGHT,2);
					ImageView ivAdd = new  ImageView(NewBlogActivity.instance);
					ivAdd.setId(2);
					ivAdd.setImageBitmap(photo);
					ivAdd.setAdjustViewBounds(true);
					ivAdd.setMaxHeight(100);
					ivAdd.setMaxWidth(100);
					ivAdd.setPadding(2, 2, 2, 2);
					rlShow.addView(ivAdd,0);
					rlShow.addView(imgBtnDel,1,rlParams);
					ll_show.addView(rlShow, ll_show.getChildCount() - 1);
					imgBtnDel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 对话框
							StringBuffer sb = new StringBuffer();
							sb.append("确定要删除该图片吗？");
							Dialog dialog = new android.app.AlertDialog.Builder(NewBlogActivity.instance)
									.setTitle("提示信息")
									.setMessage(sb.toString())
									.setPositiveButton(R.string.btn_exit_yes, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 当点确定按钮时删除该图片
											ll_show.removeView(rlShow);
										}
									})
									.setNegativeButton(R.string.btn_exit_no,new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//取消对话框
											dialog.dismiss();
										}
									}).create();//创建对话框
							dialog.show();
						}
					});
					ivAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							// 显示大图
					        Intent localIntent = new Intent();
					        String PicSrc = imgPath;
					        localIntent.putExtra("intent.jinchat.imageurl.key", PicSrc);
					        localIntent.setClass(NewBlogActivity.instance,ContactInfoHead.class);
					        startActivity(localIntent);
						}
					});
				} catch (Exception e) {
					// A failure while loading, scaling or building the tile is logged and shown as
					// a toast, and the screen still closes below.
					Log.e("NewBlogChooseImg", "相册图片加载失败", e);
					Toast.makeText(getApplicationContext(), "图片加载失败！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// Reached after a cancelled camera or picker as well as after a result, so the popup
		// closes after one attempt.
		finish();// 关闭页面
	}
	
	 public Bitmap zoomBitmap(Bitmap bitmap)
	  {
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	    // Only images wider or taller than 800 pixels are shrunk; an 800 by 800 image is returned
	    // as is.
	    if ((w > 800) || (h > 800))
	    {
	      float wscale = w / 5.0F;
	      float hscale = h / 5.0F;
	      Matrix matrix = new Matrix();
	      // wscale / w is one fifth, so both axes scale by 0.2: a 1000 by 600 photo becomes 200 by
	      // 120.
	      float scaleWidth = wscale / w;
	      float scaleHeight = hscale / h;
	      matrix.postScale(scaleWidth, scaleHeight);
	      Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	      bitmap = newbmp;
	    }
	    return bitmap;
	  }
	
	// 返回图片的绝对路径名
    protected String getAbsoluteImagePath(Uri uri) {
            String[] proj = { MediaStore.Images.Media.DATA };
            // managedQuery ties the cursor to this activity's lifecycle, and the path returned is
            // the DATA column of the first row.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
    }
}
