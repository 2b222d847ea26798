/*
 * Shows one image under a matrix that this view owns. setImageBitmap resets the matrix, and
 * fitScreen scales and centres the picture once both screen sizes and the drawable are known.
 * Touch events then translate or scale the same matrix. The scale detector sees every event;
 * one-finger moves drag, a second finger marks the gesture as moved, and an ACTION_UP with no
 * movement finishes the activity given through setmActivity.
 */
package com.garnetor.jinblog.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、缩放的图片: once the screen size is known the picture is fitted to it and centred; one
 * finger drags it, two fingers zoom it, and a tap without a drag closes the screen.
 */
public class DragImageView extends ImageView {
	private Activity mActivity;
	private int screen_W, screen_H;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean moved;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		// Each setter refits, so the fit takes effect when the later of the two sizes arrives.
		fitScreen();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitScreen();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// 新图片从原始大小、左上角开始显示, or fitted once the screen size is known
		matrix.reset();
		setImageMatrix(matrix);
		fitScreen();
	}

	/** 按屏幕大小缩放图片并居中 */
	private void fitScreen() {
		Drawable d = getDrawable();
		if (d == null || screen_W <= 0 || screen_H <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Fit-inside scale. For a 1080x1920 screen and a 540x480 image, min(2, 4) = 2 gives
		// 1080x960, and the translate (0, 480) then centres it vertically.
		float scale = Math.min((float) screen_W / d.getIntrinsicWidth(),
				(float) screen_H / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((screen_W - d.getIntrinsicWidth() * scale) / 2,
				(screen_H - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are skipped during a pinch or while two fingers are down, so the picture does
			// not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				// Eight pixels within one move event separate a drag from finger jitter during a
				// tap.
				if (Math.abs(dx) + Math.abs(dy) > 8) {
					moved = true;
				}
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, the position of the finger that stays becomes the
			// base for the next move, so the drag does not jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && mActivity != null) {
				mActivity.finish();
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
