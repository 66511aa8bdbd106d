package com.zalvirix.graphics.textureManagement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class TexCoordinates {

    @Attribute(name = "left")
    public float left;

    @Attribute(name = "top")
    public float top;

    @Attribute(name = "right")
    public float right;

    @Attribute(name = "bottom")
    public float bottom;

    public TexCoordinates() {

    }

    /**
     * Arguments run bottom, right, top, left, the reverse of the field order, so callers must pass
     * them in that order.
     */
    public TexCoordinates(float _bottom, float _right, float _top, float _left) {
        this.left = _left;
        this.top = _top;
        this.right = _right;
        this.bottom = _bottom;
    }

    /**
     * Assumes the texture is a grid of uniformly sized sub-textures.
     *
     * @param noOfColumns  How many columns texture is divided into
     * @param noOfRows     How many rows texture is divided into
     * @param targetColumn For pulling single texture - target column
     * @param targetRow    For pulling single texture - target row
     */
    public TexCoordinates(int noOfColumns, int noOfRows, int targetColumn, int targetRow) {

        // Each cell spans one column's width in u; with 4 columns, column 1 gives left 0.25 and
        // right 0.5.
        left = (float) targetColumn / (float) noOfColumns;
        right = (float) (targetColumn + 1) / (float) noOfColumns;

        // Top is the higher row edge, so with 2 rows, row 0 gives bottom 0 and top 0.5.
        top = (float) (targetRow + 1) / (float) noOfRows;
        bottom = (float) targetRow / (float) noOfRows;
    }
}
