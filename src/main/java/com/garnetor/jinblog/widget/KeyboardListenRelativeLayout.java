package com.garnetor.jinblog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells when the soft keyboard comes up or goes down: the window shrinks or
 * grows in height, so the layout's height changes.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	/** 软键盘弹出 */
	private static final byte KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	private static final byte KEYBOARD_STATE_HIDE = -2;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onKeyboardStateChangedListener == null || oldh == 0 || h == oldh) {
			return;
		}
		onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW
				: KEYBOARD_STATE_HIDE);
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
