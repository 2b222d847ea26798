package com.badlogic.androidgames.framework;

/**
 * Stand-in for the game framework's Graphics (outside code): draws into the game's frame,
 * whose size getWidth/getHeight give, in the same coordinates as the touch events.
 */
public interface Graphics {
	public void drawPixmap(Pixmap pixmap, int x, int y);

	public void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY,
			int srcWidth, int srcHeight);

	public void drawText(String text, int x, int y);

	public int getWidth();

	public int getHeight();
}
