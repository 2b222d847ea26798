/*
 * Abstract base for a falling block built from Diamond cells. It holds the cells, colour, type and
 * rotation state, and moves every cell by one step together. Subclasses fill the cells in init.
 * Rotation comes in two parts: diamondsAfterChangeShap previews the moved cells, and changeShap
 * commits them.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的块基类
 */

public abstract class Shap {
    /**
     * Rotation state, counted in quarter turns from the spawn orientation. Each subclass's
     * changeShap decides which of these states it visits.
     */
    protected enum SHAPDIRECTION {
        DIRECTION_ZERO,
        DIRECTION_QURTER,
        DIRECTION_HALF,
        DIRECTION_THREEQUATERS
    }

    protected Const.SHAPTYPE shapType;
    protected List<Diamond> vDiamonds;
    protected Const.DiaColor color;
    protected SHAPDIRECTION shapDirection;

    /**
     * vDiamonds and color must be set before init runs, because subclass init reads this.color and
     * adds to this.vDiamonds. The boolean that init returns is ignored.
     */
    public Shap(Const.SHAPTYPE shapType, Const.DiaColor color, int initX, int initY) {
        super();
        this.shapType = shapType;
        this.vDiamonds = new ArrayList<Diamond>();
        this.color = color;
        this.shapDirection = SHAPDIRECTION.DIRECTION_ZERO;
        init(initX, initY);
    }

    public abstract boolean init(int initX, int initY);

    //下落函数，下落后变化这个矩形块的位置
    public boolean drop() {
        // Adds one to y for every cell, with no bounds or collision check. It always returns true.
        for (Diamond diamond : vDiamonds) {
            diamond.y++;
        }
        return true;
    }

    //向左移动
    public void turnLeft() {
        for (Diamond diamond : vDiamonds) {
            diamond.x--;
        }
    }

    //向右移动
    public void turnRight() {
        for (Diamond diamond : vDiamonds) {
            diamond.x++;
        }
    }

    //返回当前所有diamond
    public List<Diamond> getAllDiamonds() {
        // The new list holds the same Diamond objects. Callers can't add or remove cells through
        // it, but any change to a cell's x or y changes the shape.
        List<Diamond> vDiamondsClone = new ArrayList<Diamond>(vDiamonds);
        return vDiamondsClone;
    }

    //获取改变Shap状态后的位置情况
    public abstract List<Diamond> diamondsAfterChangeShap();

    //改变矩形块状态
    public abstract boolean changeShap();

    public Const.SHAPTYPE getShapType() {
        return shapType;
    }
}
