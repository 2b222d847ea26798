/*
 * Gathers the game's fixed numbers, the enums naming block shapes and diamond colors, and a
 * rectangle type that ties a pixmap region to a screen position with a hit test.
 */
package com.badlogic.androidgames.diamonds;

import com.badlogic.androidgames.framework.Pixmap;

public class Const {
	public final static int SHAPCLASSNUM = 7;
	public final static int COLORNUM = 6;
	public final static int ROWSPERLEVEL = 10;
	public final static int initPositionX = 5;
	public final static int initPositionY = 0;
	public final static int BUTTONPUSHHEIGHT = 10;
	/**
	 * Engine treats WORLDHEIGHT as the row count, indexed by y, and WORLDWEIGHT as the column
	 * count, indexed by x.
	 */
	public final static int WORLDHEIGHT = 17;
	public final static int WORLDWEIGHT = 10;
	public enum SHAPTYPE {
		SHAPTYPE_L,
		SHAPTYPE_RL,
		SHAPTYPE_RT,
		SHAPTYPE_I,
		SHAPTYPE_Z,
		SHAPTYPE_RZ,
		SHAPTYPE_TIAN,
		SHAPTYPE_WORLD,
	};

	public enum DiaColor {
		GREEN, YELLOW, RED, BLUE, PURPLE,BLACK,
	};

	public static class Coordinates {
		Pixmap pixmap;
		int x;
		int y;
		int sourceX;
		int sourceY;
		int width;
		int height;

		public Coordinates(Pixmap pixmap, int x, int y, int sourceX,
				int sourceY, int width, int height) {
			super();
			this.pixmap = pixmap;
			this.x = x;
			this.y = y;
			this.sourceX = sourceX;
			this.sourceY = sourceY;
			this.width = width;
			this.height = height;
		}
		
		/**
		 * All four bounds are strict: with x = 10 and width = 20, coX from 11 to 29 passes, while
		 * 10 and 30 fail.
		 */
		public boolean inScop(int coX, int coY){
			if(coX > x && coX < x + width && coY > y && coY < y + height){
				return true;
			}else{
				return false;
			}
		}
	}
}
