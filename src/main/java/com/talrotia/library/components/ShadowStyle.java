/*
 * Mutable shadow settings with chainable setters. Its padding is the margin a drawable leaves
 * around a shape so that the offset blur fits inside the bounds.
 */
package com.talrotia.library.components;

import java.io.Serializable;

public class ShadowStyle implements Serializable {
    private int radius;
    private int dx;
    private int dy;
    private int color;

    public int getColor() {
        return color;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getPadding() {
        return computePadding();
    }

    public int computePadding() {
        // Without a blur radius there is no padding, even if dx or dy is set.
        if(radius <= 0) return 0;
        else {
            // Padding is the larger offset plus the radius: radius 8, dx 2 and dy 4 give 12. The
            // one value applies to every side.
            return Math.max(dx, dy) + radius;
        }
    }

    public int getRadius(){
        return radius;
    }

    public ShadowStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public ShadowStyle setDy(int dy) {
        this.dy = dy;
        return this;
    }

    public ShadowStyle setRadius(int radius) {
        this.radius = radius;
        return this;
    }
}
