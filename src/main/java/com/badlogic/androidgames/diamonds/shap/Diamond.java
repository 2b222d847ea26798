/*
 * Holds one cell of a block: its grid column x, its row y and its colour.
 */
package com.badlogic.androidgames.diamonds.shap;

import com.badlogic.androidgames.diamonds.Const;

public class Diamond implements Cloneable{
    public int x;
    public int y;
    public Const.DiaColor color;

    public Diamond(Const.DiaColor color) {
        super();
        this.color = color;
    }

    /**
     * Object.clone copies x and y and shares the colour reference. Diamond implements Cloneable,
     * so this call does not throw.
     */
    @Override
    public Diamond clone() throws CloneNotSupportedException {
        return (Diamond) super.clone();
    }
}
