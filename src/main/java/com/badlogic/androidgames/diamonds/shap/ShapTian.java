/*
 * Models the 2x2 square piece: init lays four cells with (initX, initY) as the top-left corner,
 * and rotation leaves every cell where it is.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 田字型方块类
 *
 */
public class ShapTian extends Shap{

	public ShapTian(Const.DiaColor color, int initX, int initY) {
		super(Const.SHAPTYPE.SHAPTYPE_TIAN, color,initX,initY);
		
	}

	/**
	 * Returns unchanged copies, since the square covers the same cells in every orientation.
	 */
	@Override
	public List<Diamond> diamondsAfterChangeShap() {
		List<Diamond> vDiamondsClone =new ArrayList<Diamond>();
		for (Diamond diamond : vDiamonds) {
			try {
				Diamond diamond2= diamond.clone();
				vDiamondsClone.add(diamond2);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return vDiamondsClone;
	}

	/**
	 * Nothing moves and shapDirection is not changed, yet it still reports success.
	 */
	@Override
	public boolean changeShap() {

		return true;
	}

	@Override
	public boolean init(int initX, int initY) {
		// Cells are added row by row: top-left, top-right, bottom-left, bottom-right.
		Diamond diamond = new Diamond(color);
		diamond.x = initX;
		diamond.y = initY;
		vDiamonds.add(diamond);
		
		diamond = new Diamond(color);
		diamond.x = initX + 1;
		diamond.y = initY;
		vDiamonds.add(diamond);
		
		diamond = new Diamond(color);
		diamond.x = initX;
		diamond.y = initY + 1;
		vDiamonds.add(diamond);
		
		diamond = new Diamond(color);
		diamond.x = initX + 1;
		diamond.y = initY + 1;
		vDiamonds.add(diamond);
		
		return false;
	}

}
