/*
 * Builds a T block: a stem cell above the middle of a three-cell row, turning through four states
 * about its middle cell. diamondsAfterChangeShap clones the cells and shifts cells 0, 2 and 3 by
 * the offsets for the current shapDirection. changeShap adopts the shifted cells and steps
 * shapDirection from ZERO to QURTER, HALF, THREEQUATERS and back to ZERO.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

public class ShapRT extends Shap {

    public ShapRT(Const.DiaColor color, int initX, int initY) {
        super(Const.SHAPTYPE.SHAPTYPE_RT, color, initX, initY);
    }

    /**
     * Cell 0 is the stem and cell 1 is the middle, with cells 2 and 3 to its left and right. With
     * spawn (5,0) they are (5,0),(5,1),(4,1),(6,1). With initX of 0, cell 2 lands at x = -1.
     */
    public boolean init(int initX, int initY) {
        Diamond diamond = new Diamond(this.color);
        diamond.x = initX;
        diamond.y = initY;
        this.vDiamonds.add(diamond);

        diamond = new Diamond(this.color);
        diamond.x = initX;
        diamond.y = initY + 1;
        this.vDiamonds.add(diamond);

        diamond = new Diamond(this.color);
        diamond.x = initX - 1;
        diamond.y = initY + 1;
        this.vDiamonds.add(diamond);

        diamond = new Diamond(this.color);
        diamond.x = initX + 1;
        diamond.y = initY + 1;
        this.vDiamonds.add(diamond);

        return false;
    }

    @Override
    public List<Diamond> diamondsAfterChangeShap() {
        List<Diamond> vDiamondsClone = new ArrayList<Diamond>();
        for (Diamond diamond : vDiamonds) {
            try {
                Diamond _diamond = diamond.clone();
                vDiamondsClone.add(_diamond);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        switch (shapDirection) {
            // Cell 1 is left out of every case because it is the pivot. The others make a quarter
            // turn around it, taking (dx,dy) to (-dy,dx) relative to it. From the spawn cells this
            // gives (6,1),(5,1),(5,0),(5,2): a column with the stem to the right.
            case DIRECTION_ZERO:
                vDiamondsClone.get(0).x += 1;
                vDiamondsClone.get(0).y += 1;

                vDiamondsClone.get(2).x += 1;
                vDiamondsClone.get(2).y -= 1;

                vDiamondsClone.get(3).x -= 1;
                vDiamondsClone.get(3).y += 1;
                break;
            // Continuing the trace gives (5,2),(5,1),(6,1),(4,1): a row with the stem below.
            case DIRECTION_QURTER:
                vDiamondsClone.get(0).x -= 1;
                vDiamondsClone.get(0).y += 1;

                vDiamondsClone.get(2).x += 1;
                vDiamondsClone.get(2).y += 1;

                vDiamondsClone.get(3).x -= 1;
                vDiamondsClone.get(3).y -= 1;
                break;
            // Next comes (4,1),(5,1),(5,2),(5,0): a column with the stem to the left.
            case DIRECTION_HALF:
                vDiamondsClone.get(0).x -= 1;
                vDiamondsClone.get(0).y -= 1;

                vDiamondsClone.get(2).x -= 1;
                vDiamondsClone.get(2).y += 1;

                vDiamondsClone.get(3).x += 1;
                vDiamondsClone.get(3).y -= 1;
                break;
            // This returns to (5,0),(5,1),(4,1),(6,1), the spawn cells.
            case DIRECTION_THREEQUATERS:
                vDiamondsClone.get(0).x += 1;
                vDiamondsClone.get(0).y -= 1;

                vDiamondsClone.get(2).x -= 1;
                vDiamondsClone.get(2).y -= 1;

                vDiamondsClone.get(3).x += 1;
                vDiamondsClone.get(3).y += 1;
                break;
            default:
                break;
        }
        return vDiamondsClone;
    }

    @Override
    public boolean changeShap() {
        // The preview must be taken before shapDirection advances, because it picks its offsets
        // from the current state. The new list also replaces the old Diamond objects.
        List<Diamond> vDiamondschange = diamondsAfterChangeShap();
        this.vDiamonds.clear();
        this.vDiamonds = vDiamondschange;
        switch (shapDirection) {
            case DIRECTION_ZERO:
                shapDirection = SHAPDIRECTION.DIRECTION_QURTER;
                break;
            case DIRECTION_QURTER:
                shapDirection = SHAPDIRECTION.DIRECTION_HALF;
                break;
            case DIRECTION_HALF:
                shapDirection = SHAPDIRECTION.DIRECTION_THREEQUATERS;
                break;
            case DIRECTION_THREEQUATERS:
                shapDirection = SHAPDIRECTION.DIRECTION_ZERO;
                break;
            default:
                break;
        }

        return true;
    }

}
