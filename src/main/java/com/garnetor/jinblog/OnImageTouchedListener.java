/*
 * Callback for when an image is touched; it takes no arguments.
 */
package com.garnetor.jinblog;

/**
 * 图片触屏 接口
 */
public interface OnImageTouchedListener {
	void onImageTouched();
}
