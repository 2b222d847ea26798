package com.garnetor.common;

import android.content.Context;
import android.util.AttributeSet;

import com.garnetor.jinblog.widget.DragImageView;

/**
 * 可缩放、拖动的图片控件：双指缩放，单指拖动（DragImageView, with no screen size and no activity
 * to close: a new picture shows at its own size from the top left corner）
 */
public class ZoomableImageView extends DragImageView {

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
