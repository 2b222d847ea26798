/*
 * Builds a straight four-cell bar that spawns vertical and flips between vertical and horizontal.
 * init stacks the cells downward from the spawn point. diamondsAfterChangeShap returns moved
 * copies of the cells for the current state. changeShap swaps in those copies and toggles
 * shapDirection between DIRECTION_ZERO and DIRECTION_QURTER, so this bar never reaches the other
 * two states.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

public class ShapI extends Shap {

    public ShapI(Const.DiaColor color, int initX, int initY) {
        super(Const.SHAPTYPE.SHAPTYPE_I, color, initX, initY);
    }

    /**
     * Cells are added from top to bottom, and the rotation offsets below index into this order.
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
        diamond.x = initX;
        diamond.y = initY + 3;
        this.vDiamonds.add(diamond);

        return false;
    }

    @Override
    public List<Diamond> diamondsAfterChangeShap() {
        // The copies are built with new Diamond, so the live cells stay where they are until
        // changeShap swaps the copies in.
        List<Diamond> vDiamondsClone = new ArrayList<Diamond>();
        for (Diamond diamond : vDiamonds) {
            Diamond _diamond = new Diamond(diamond.color);
            _diamond.x = diamond.x;
            _diamond.y = diamond.y;
            vDiamondsClone.add(_diamond);
        }
        switch (shapDirection) {
            // Vertical to horizontal. From (5,0),(5,1),(5,2),(5,3) the cells land at
            // (7,3),(6,3),(5,3),(4,3): a row on the old bottom row, with cell 0 at the right end.
            case DIRECTION_ZERO:
                vDiamondsClone.get(0).x += 2;
                vDiamondsClone.get(0).y += 3;

                vDiamondsClone.get(1).x += 1;
                vDiamondsClone.get(1).y += 2;

                vDiamondsClone.get(2).y += 1;

                vDiamondsClone.get(3).x -= 1;
                break;
            // These offsets are the exact inverse of the DIRECTION_ZERO case, so they restore the
            // original column.
            case DIRECTION_QURTER:
                vDiamondsClone.get(0).x -= 2;
                vDiamondsClone.get(0).y -= 3;

                vDiamondsClone.get(1).x -= 1;
                vDiamondsClone.get(1).y -= 2;

                vDiamondsClone.get(2).y -= 1;

                vDiamondsClone.get(3).x += 1;
                break;
            default:
                break;
        }
        return vDiamondsClone;
    }

    @Override
    public boolean changeShap() {
        List<Diamond> vDiamondschange = diamondsAfterChangeShap();
        // The old Diamond objects are dropped, not moved. Lists copied earlier by getAllDiamonds
        // still hold them at their old positions.
        this.vDiamonds.clear();
        this.vDiamonds = vDiamondschange;
        switch (shapDirection) {
            case DIRECTION_ZERO:
                this.shapDirection = SHAPDIRECTION.DIRECTION_QURTER;
                break;
            case DIRECTION_QURTER:
                this.shapDirection = SHAPDIRECTION.DIRECTION_ZERO;
                break;
            default:
                break;
        }

        return true;
    }

}
