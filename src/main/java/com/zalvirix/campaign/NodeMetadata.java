/*
 * Holds a node's position, integer size and colour as public fields; its draw method accepts a
 * Canvas but does nothing.
 */
package com.zalvirix.campaign;

import android.graphics.Canvas;

import com.zalvirix.graphics.Colour;
import com.zalvirix.util.Vector2D;

public class NodeMetadata {


    public Vector2D pos;
    public int size;
    public Colour colour;

    public NodeMetadata (Vector2D position, int size, Colour colour) {
        this.pos = position;
        this.size = size;
        this.colour = colour;
    }


    public void draw(Canvas canvas) {

    }

}
