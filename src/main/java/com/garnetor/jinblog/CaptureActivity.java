/*
 * Scans a QR code by pulling camera preview frames on the main-thread Handler, one about every 300
 * ms. onResume opens the camera and starts the loop, and onPause stops it. Each frame is shown in
 * the preview ImageView and then decoded. The first text read ends the activity: a web address
 * opens in the browser, and any other text is shown as a toast.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.garnetor.camera.CameraManager;
import com.garnetor.dbutils.UIUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描：不断取相机预览帧解码，读到内容后打开它（网址用浏览器打开，其它内容直接显示）
 */
public class CaptureActivity extends Activity {
	/** 两次解码之间的间隔（毫秒） */
	private static final int DECODE_INTERVAL = 300;

	private CameraManager cameraManager;
	private ImageView ivPreview;
	private Handler handler = new Handler();
	private Runnable decodeTask = new Runnable() {
		public void run() {
			decodeFrame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		ivPreview = (ImageView) findViewById(R.id.preview_view);
		cameraManager = CameraManager.get();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager.openDriver();
		handler.post(decodeTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending decode runs are removed before the camera is closed, so no queued run reads a
		// frame from a closed driver.
		handler.removeCallbacks(decodeTask);
		cameraManager.closeDriver();
	}

	private void decodeFrame() {
		Bitmap frame = cameraManager.getPreviewFrame();
		String text = null;
		if (frame != null) {
			ivPreview.setImageBitmap(frame);
			text = decode(frame);
		}
		// The loop goes on only by reposting itself. Once text is found nothing is posted again,
		// and handleDecode finishes the screen.
		if (text != null) {
			handleDecode(text);
		} else {
			handler.postDelayed(decodeTask, DECODE_INTERVAL);
		}
	}

	/**
	 * 从图片中解出二维码内容，没有二维码时返回 null
	 */
	public static String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Holds one ARGB int per pixel, so a 640×480 frame takes 307,200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(bitmap).getText();
		} catch (ReaderException e) {
			// Any reader failure, including no code in the frame, becomes null, and the caller
			// treats that as "try the next frame".
			return null;
		}
	}

	private void handleDecode(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		} else {
			UIUtil.toastShow(this, text);
		}
		finish();
	}

	public void btn_back(View v) {
		finish();
	}
}
