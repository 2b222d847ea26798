/*
 * Builds the Z piece, with its top row at initX-1..initX and its bottom row at initX..initX+1, and
 * flips it between two orientations. diamondsAfterChangeShap shifts each cell by its index in the
 * order init added them. changeShap swaps in those shifted copies and toggles shapDirection
 * between DIRECTION_ZERO and DIRECTION_QURTER.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Z型方块类 
 *
 */
public class ShapZ extends Shap {

	public ShapZ(Const.DiaColor color, int initX, int initY) {
		super(Const.SHAPTYPE.SHAPTYPE_Z, color,initX,initY);
	}

	@Override
	public List<Diamond> diamondsAfterChangeShap() {
		List<Diamond> vDiamondsClone = new ArrayList<Diamond>();
		for (Diamond diamond : vDiamonds) {
			try {
				Diamond diamond2= diamond.clone();
				vDiamondsClone.add(diamond2);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		// With initX 4 and initY 0, the cells (4,0),(4,1),(3,0),(5,1) become
		// (5,0),(4,0),(5,-1),(4,1), a vertical piece. The QURTER case applies the opposite shifts
		// to return.
		switch (shapDirection) {
		case DIRECTION_ZERO:
			vDiamondsClone.get(0).x++;
			vDiamondsClone.get(1).y--;
			vDiamondsClone.get(2).x+=2;
			vDiamondsClone.get(2).y--;
			vDiamondsClone.get(3).x--;
			break;
		case DIRECTION_QURTER:
			vDiamondsClone.get(0).x--;
			vDiamondsClone.get(1).y++;
			vDiamondsClone.get(2).x-=2;
			vDiamondsClone.get(2).y++;
			vDiamondsClone.get(3).x++;
			break;
		default:
			break;
		}
		return vDiamondsClone;
	}

	

	public boolean changeShap() {
		List<Diamond> vDiamondschange = diamondsAfterChangeShap();

		// The old list is emptied before it is replaced, so any other holder of that list object
		// sees it empty.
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
		diamond.x = initX - 1;
		diamond.y = initY;
		vDiamonds.add(diamond);
		
		diamond = new Diamond(color);
		diamond.x = initX + 1;
		diamond.y = initY + 1;
		vDiamonds.add(diamond);
		
		return false;
	}
}
