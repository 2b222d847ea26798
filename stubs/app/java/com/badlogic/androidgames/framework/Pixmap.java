package com.badlogic.androidgames.framework;

/**
 * Stand-in for the game framework's Pixmap (outside code): an image the game draws.
 */
public interface Pixmap {
	public int getWidth();

	public int getHeight();
}
