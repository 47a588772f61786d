/*
 * Draws a filled rounded rectangle behind a LinearLayout's children, optionally with a small
 * downward pointer. The constructor builds the fill paint and turns on drawing for this ViewGroup.
 * updateStyle swaps the colour and the pointer flag, rebuilds the paint, then asks for a redraw
 * and a relayout. The body stops 10 pixels short of the bottom so the pointer can fill that strip.
 */
package com.talrotia.android.iq.chat.UpperPanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class OrderDetailTagGroup extends LinearLayout {
    Paint paint;
    private int tagColor = Color.RED;
    private boolean showPointer = false;

    public OrderDetailTagGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        // ViewGroups skip onDraw by default; without this call the tag shape would never be
        // painted.
        setWillNotDraw(false);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tagColor);
        paint.setAntiAlias(true);
    }

    public void updateStyle(int color, boolean show) {
        tagColor = color;
        showPointer = show;
        initPaint();
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(tagColor);
        // A 200x50 view gets a body of 200x40 with 10-pixel corner radii.
        RectF rectF = new RectF(0, 0, width, height - 10);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        if (showPointer) {
            Path path = new Path();
            int position = width / 2;
            // The triangle is 24 pixels wide and centred; in a 200x50 view its corners are
            // (112,40), (100,50) and (88,40).
            path.moveTo(position + 12, rectF.height());
            path.lineTo(position, height);
            path.lineTo(position - 12, rectF.height());
            path.close();
            canvas.drawPath(path, paint);
        }

        // Children are drawn after onDraw, so they appear on top of the shape.
        super.onDraw(canvas);
    }
}
