/*
 * Holds a dot's shape, offsets and paint, and draws the dot as a circle at the canvas origin:
 * solid with the supplied paint, or as a white outline. Size queries and resize go to the wrapped
 * shape's geometry, not to the drawn radius.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import com.talrotia.library.android.util.AppHelper;

public class DotIndicator {

    private ShapeDrawable shape;
    private float offsetX=0, offsetY=0;
    private float scale = 1;
    private Paint paint;
    private Boolean filled = false;

    public DotIndicator(ShapeDrawable shape) {
        this.shape = shape;
    }

    public void setFilled(Boolean filled) {
        this.filled = filled;
    }

    public void drawDot(Canvas canvas) {

        // The radius is 5 scaled by font scale and density, independent of the shape's size or the
        // offsets.
        float radius = 5 * AppHelper.getFontScale() * AppHelper.density;

        // setPaint must be called first, and a null filled flag would fail on unboxing here.
        if(filled) {
            canvas.drawCircle(0,0, radius, paint);
        }
        else {
            // Changes the supplied Paint itself, and the filled branch does not restore it, so a
            // Paint shared between dots keeps the white stroke settings afterwards.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1 * AppHelper.getFontScale()  * AppHelper.density);
            canvas.drawCircle(0,0, radius, paint);
        }
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }

    public float getWidth() {

        return shape.getShape().getWidth();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void resize(float x,float y) {
        shape.getShape().resize(x, y);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

}
