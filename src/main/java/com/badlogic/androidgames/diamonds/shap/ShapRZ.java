/*
 * Builds a four-cell piece whose top row spans initX..initX+1 and bottom row initX-1..initX, and
 * flips it between two orientations. diamondsAfterChangeShap shifts each cell by its index in the
 * order init added them, so the two methods must stay in step. changeShap swaps in those copies
 * and toggles shapDirection between DIRECTION_ZERO and DIRECTION_QURTER.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 反Z型方块类
 *
 */
public class ShapRZ extends Shap {
	public ShapRZ(Const.DiaColor color, int initX, int initY) {
		super(Const.SHAPTYPE.SHAPTYPE_RZ, color, initX, initY);
	}

	/**
	 * Works on clones, so vDiamonds stays put. With initX 4 and initY 0, the cells
	 * (4,0),(4,1),(5,0),(3,1) become (5,0),(4,0),(5,1),(4,-1), and the QURTER case undoes exactly
	 * those shifts.
	 */
	public List<Diamond> diamondsAfterChangeShap() {
		List<Diamond> vDiamondsClone = new ArrayList<Diamond>();
		for (Diamond diamond : vDiamonds) {
			try {
				Diamond diamond2 = diamond.clone();
				vDiamondsClone.add(diamond2);
			} catch (CloneNotSupportedException e) {
				// A failed clone is only printed, which leaves that cell out of the copy.
				e.printStackTrace();
			}
		}

		switch (shapDirection) {
		case DIRECTION_ZERO:
			vDiamondsClone.get(0).x++;
			vDiamondsClone.get(1).y--;
			vDiamondsClone.get(2).y++;
			vDiamondsClone.get(3).x++;
			vDiamondsClone.get(3).y -= 2;
			break;
		case DIRECTION_QURTER:
			vDiamondsClone.get(0).x--;
			vDiamondsClone.get(1).y++;
			vDiamondsClone.get(2).y--;
			vDiamondsClone.get(3).x--;
			vDiamondsClone.get(3).y += 2;
			break;
		default:
			break;
		}

		return vDiamondsClone;
	}

	public boolean changeShap() {
		List<Diamond> vDiamondschange = diamondsAfterChangeShap();

		vDiamonds.clear();
		vDiamonds = vDiamondschange;
		// 换方位朝向
		switch (shapDirection) {
		case DIRECTION_ZERO:
			shapDirection = SHAPDIRECTION.DIRECTION_QURTER;
			break;
		case DIRECTION_QURTER:
			shapDirection = SHAPDIRECTION.DIRECTION_ZERO;
			break;
		default:
			break;
		}
		return true;
	}

	public boolean init(int initX, int initY) {
		Diamond diamond = new Diamond(color);
		diamond.x = initX;
		diamond.y = initY;
		vDiamonds.add(diamond);

		diamond = new Diamond(color);
		diamond.x = initX;
		diamond.y = initY + 1;
		vDiamonds.add(diamond);

		diamond = new Diamond(color);
		diamond.x = initX + 1;
		diamond.y = initY;
		vDiamonds.add(diamond);

		diamond = new Diamond(color);
		diamond.x = initX - 1;
		diamond.y = initY + 1;
		vDiamonds.add(diamond);

		return false;
	}
	
	
}
