package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.resources.StyleableIds;

/**
 * Grid that draws divider lines between cells and reports its full height, for use inside
 * scrolling parents.
 */
public class MyGridView extends GridView {

    int gridColor;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.gridAttrs);
        gridColor = typedArray.getColor(StyleableIds.gridLineColor, Color.BLACK);
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        // Assumes equal-width cells, e.g. 900/300 = 3 columns. A child of zero width gives a
        // divide by zero.
        int columns = getWidth() / view.getWidth();
        final int count = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // No stroke width is set, so lines use the Paint default hairline.
        paint.setColor(gridColor);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Last element of a row: draw the bottom border only
            if ((i + 1) % columns == 0) {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
            else if ((i + 1) > count - (count % columns)) {	//last elements in last row, draw right border only
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
            }
            //normal : except the last element in last row, draw the right and bottom border
            else {
                //right border
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                //bottom border
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            }
        }

        //For last row, if the number of its elements less than number of columns, need to draw the right border
        if (count % columns != 0) {
            // Fills in right borders for the empty cells of a short last row. 8 items in 3 columns
            // leaves 1 missing cell, so one extra line.
            int lastViews = columns - (count % columns);
            for (int i = 0; i < lastViews; i++) {
                View child = getChildAt(count - 1);
                canvas.drawLine(child.getRight() + child.getWidth() * i, child.getTop(), child.getRight() + child.getWidth() * i, child.getBottom(), paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by 2 keeps the size within MeasureSpec's size bits. AT_MOST
        // with it makes GridView lay out every row.
        int size = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, size);
    }
}
