/*
 * Holds the game's images as public static Pixmap fields; no code here assigns them, so each is
 * null until set.
 */
package com.badlogic.androidgames.diamonds;

import com.badlogic.androidgames.framework.Pixmap;

public class Assets {
	public static Pixmap background;
	public static Pixmap button;
	public static Pixmap number;
	public static Pixmap diamond;
	public static Pixmap littleshaps;	
	public static Pixmap scoreBoardPixmap;
	public static Pixmap gameoverBoardPixmap;
	public static Pixmap startBoardPixmap;	
	public static Pixmap pausedPixmap;
}
