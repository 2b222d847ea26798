/*
 * Shows one image full screen, decoded from a base64 string passed in the intent extra base64Img,
 * with a close button. onCreate reads the screen size and the string first, then decodes the image
 * into a DragImageView. After the first layout pass, the view is given the usable height, which
 * excludes the status bar, and the screen width.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.widget.DragImageView;

/**
 * 简单图片放大
 * 
 */
public class OnlyImg extends Activity {
	private String base64Img;// 图片base64Str;
	private int state_height;// 状态栏的高度
	private int window_width, window_height;// 屏幕宽高
	private DragImageView zoomImg;
	private Button btnClose;

	private ViewTreeObserver viewTreeObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.only_img);
		initData();// 获取用户的屏幕宽高;获取要显示图片的base64编码数据
		initView();
	}

	private void initView() {
		zoomImg = (DragImageView) findViewById(R.id.onlyImg_zoomImageView);
		btnClose = (Button) findViewById(R.id.onlyImg_btnClose);
		btnClose.setOnClickListener(viewClick);

		// A failed decode leaves the bitmap null, and that null is still set on the view.
		Bitmap bmp = stringtoBitmap(base64Img);
		zoomImg.setImageBitmap(bmp);
		zoomImg.setmActivity(this);

		viewTreeObserver = zoomImg.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// This listener runs on every layout pass, and the zero check makes the size setup
				// happen once, after the window frame is known. frame.top is the status bar
				// height: a 1920-pixel screen with a 72-pixel bar gives the view a height of 1848.
				// If top stays 0, the block repeats on every layout.
				if (state_height == 0) {
					// 获取状况栏高度
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					zoomImg.setScreen_H(window_height - state_height);
					zoomImg.setScreen_W(window_width);
				}
			}
		});

	}

	private void initData() {
		WindowManager manager = this.getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		base64Img = intent.getStringExtra("base64Img");
		if (null == base64Img || base64Img.equals("")) {
			UIUtil.toastShow(this, "图片参数获取失败");
			// finish() only schedules closing, so onCreate still goes on to initView.
			finish();
		}
	}

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			OnlyImg.this.finish();
		}
	};

	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
