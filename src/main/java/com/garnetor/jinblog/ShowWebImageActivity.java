/*
 * Shows one web image full screen in a zoomable view, with its address printed as text. onCreate
 * rewrites the "image" extra and starts a Runnable that downloads the picture into the shared
 * bitmap field. The Runnable then signals MainAllListHandler: message 1 shows the bitmap and
 * message 2 shows an error toast.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.common.ZoomableImageView;
import com.garnetor.dbutils.TaskUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShowWebImageActivity extends Activity {

	private Handler mainHandler;
	private Bitmap bitmap;
	private TextView imageTextView = null;
	private String imagePath = null;
	private ZoomableImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.show_webimage);
		imagePath = this.getIntent().getStringExtra("image");
		// Each of the path segments /c0, /b0 and /d0 becomes /a0, e.g. .../b0/x.jpg turns into
		// .../a0/x.jpg; the rewritten path is both displayed and fetched.
		imagePath = imagePath.replace("/c0", "/a0").replace("/b0", "/a0").replace("/d0", "/a0");
		imageTextView = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		imageTextView.setText(imagePath);
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		// This placeholder is replaced by the downloaded bitmap before message 1 is sent.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.news_loading_icon);
		mainHandler = new MainAllListHandler();
		TaskUtil.execute(new ShowWebImgRunable());
	}
	
	private class MainAllListHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imageView.setImageBitmap(bitmap);
				break;
			case 2:
				System.out.println("出錯了!");
				Toast.makeText(getApplicationContext(), "载入图片出错", Toast.LENGTH_LONG).show();
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
		}
	}

	private class ShowWebImgRunable implements Runnable {
		@Override
		public void run() {
			try {
				// A null drawable, or one that is not a BitmapDrawable, makes this line throw, and
				// the catch turns that into message 2, like any network error.
				bitmap = ((BitmapDrawable) loadImageFromUrl(imagePath))
						.getBitmap();
				mainHandler.sendEmptyMessage(1);
			} catch (Exception ex) {
				ex.printStackTrace();
				mainHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 获取网络图片
	 * 
	 * @throws java.io.IOException
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		URL imageUrl = new URL(url);
		InputStream is = (InputStream) imageUrl.getContent();
		try {
			Drawable drawable = Drawable.createFromStream(is, "src");
			return drawable;
		} finally {
			// The stream is closed whether or not decoding succeeds.
			is.close();
		}
	}
}
