/*
 * Fills a rounded rectangle inset from its bounds by the shadow's padding, and a paint shadow
 * layer from ShadowStyle is drawn into that margin. The inner rectangle is rebuilt when the bounds
 * change; until non-empty bounds arrive it is empty and nothing shows.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectShadowDrawable extends Drawable {
    private int width;
    private int height;
    private int padding;

    private Paint paint;

    private RectF boundsF = new RectF();
    private RectF innerRect;

    private ShadowStyle shadow;
    private float radiusY;
    private float radiusX;

    public RoundRectShadowDrawable(ShadowStyle shadow, int color, float radiusX, float radiusY) {
        this.shadow = shadow;
        // Padding is read once here, so later changes to the ShadowStyle do not move the inset.
        this.padding = shadow.getPadding();
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Paint shadow layers on filled shapes need software rendering, which ViewShadowHelper
        // provides by putting the view on a software layer.
        paint.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(), shadow.getColor());
        innerRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(innerRect, radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty or inverted bounds are ignored, and the last inner rectangle is kept.
        if(bounds.right - bounds.left > 0 && bounds.bottom - bounds.top > 0) {
            boundsF.left = bounds.left;
            boundsF.right = bounds.right;
            boundsF.top = bounds.top;
            boundsF.bottom = bounds.bottom;

            width = (int) ((boundsF.right - boundsF.left));
            height = (int) ((boundsF.bottom - boundsF.top));

            // Built from the size alone at the origin, so it lines up only with bounds starting at
            // (0,0); for example, bounds 0,0,200,100 with padding 12 give 12,12,188,88.
            innerRect = new RectF(padding, padding, width - padding, height - padding);
            invalidateSelf();
        }
    }
}
