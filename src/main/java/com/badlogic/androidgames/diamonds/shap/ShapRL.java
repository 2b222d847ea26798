/*
 * Builds a mirrored L block: a three-cell column with a foot to the left of its bottom cell,
 * turning through four states. diamondsAfterChangeShap clones the cells and shifts them by the
 * offsets for the current shapDirection. changeShap adopts the shifted cells and steps
 * shapDirection from ZERO to QURTER, HALF, THREEQUATERS and back to ZERO.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

public class ShapRL extends Shap {

    public ShapRL(Const.DiaColor color, int initX, int initY) {
        super(Const.SHAPTYPE.SHAPTYPE_RL, color, initX, initY);
    }

    /**
     * With spawn (5,0) the cells are (5,0),(5,1),(5,2),(4,2). With initX of 0, the foot lands at x
     * = -1.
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
        diamond.x = initX;
        diamond.y = initY + 2;
        this.vDiamonds.add(diamond);

        diamond = new Diamond(this.color);
        diamond.x = initX - 1;
        diamond.y = initY + 2;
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
            // From the spawn cells this gives (6,2),(5,2),(4,2),(4,1): a row on the old bottom row
            // with one cell above its left end.
            case DIRECTION_ZERO:
                vDiamondsClone.get(0).x += 1;
                vDiamondsClone.get(0).y += 2;

                vDiamondsClone.get(1).y += 1;

                vDiamondsClone.get(2).x -= 1;

                vDiamondsClone.get(3).y -= 1;
                break;
            // Continuing the trace gives (4,3),(4,2),(4,1),(5,1): a column with one cell to the
            // right of its top.
            case DIRECTION_QURTER:
                vDiamondsClone.get(0).x -= 2;
                vDiamondsClone.get(0).y += 1;

                vDiamondsClone.get(1).x -= 1;

                vDiamondsClone.get(2).y -= 1;

                vDiamondsClone.get(3).x += 1;
                break;
            // Next comes (3,1),(4,1),(5,1),(5,2): a row with one cell below its right end.
            case DIRECTION_HALF:
                vDiamondsClone.get(0).x -= 1;
                vDiamondsClone.get(0).y -= 2;

                vDiamondsClone.get(1).y -= 1;

                vDiamondsClone.get(2).x += 1;

                vDiamondsClone.get(3).y += 1;
                break;
            // This returns to (5,0),(5,1),(5,2),(4,2). Each cell's offsets over the four cases add
            // up to zero, so four turns restore the spawn cells.
            case DIRECTION_THREEQUATERS:
                vDiamondsClone.get(0).x += 2;
                vDiamondsClone.get(0).y -= 1;

                vDiamondsClone.get(1).x += 1;

                vDiamondsClone.get(2).y += 1;

                vDiamondsClone.get(3).x -= 1;
                break;
            default:
                break;
        }
        return vDiamondsClone;
    }

    @Override
    public boolean changeShap() {
        // The preview must be taken before shapDirection advances, because it picks its offsets
        // from the current state.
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
