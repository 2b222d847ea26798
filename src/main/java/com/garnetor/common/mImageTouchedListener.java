/*
 * Single no-argument callback that carries no event data, so implementers learn only that it
 * fired.
 */
package com.garnetor.common;

public interface mImageTouchedListener {
	void onImageTouched();
}
