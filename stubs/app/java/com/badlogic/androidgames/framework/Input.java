package com.badlogic.androidgames.framework;

import android.view.KeyEvent;

import java.util.List;

/**
 * Stand-in for the game framework's Input (outside code): the touches and keys since the last
 * call, touches in the game's frame coordinates, one event per finger (pointer id).
 */
public interface Input {
	public static class TouchEvent {
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;

		public int type;
		public int x, y;
		public int pointer;
	}

	public List<TouchEvent> getTouchEvents();

	public List<KeyEvent> getKeyEvents();
}
