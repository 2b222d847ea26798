// Stand-in for the device camera used by the QR scanner (CaptureActivity): the preview frame is
// whatever picture the lens is pointed at, set with setScene(); no picture gives no frame.
package com.garnetor.camera;

import android.graphics.Bitmap;

public class CameraManager {
	private static final CameraManager INSTANCE = new CameraManager();
	private static Bitmap scene;
	private boolean opened;

	public static CameraManager get() {
		return INSTANCE;
	}

	/** 镜头对准的画面 */
	public static void setScene(Bitmap picture) {
		scene = picture;
	}

	public void openDriver() {
		opened = true;
	}

	public void closeDriver() {
		opened = false;
	}

	/** 当前预览帧，相机未打开或没有画面时为 null */
	public Bitmap getPreviewFrame() {
		return opened ? scene : null;
	}
}
