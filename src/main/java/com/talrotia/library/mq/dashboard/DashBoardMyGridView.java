package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.RequiresApi;

import app.resources.StyleableIds;

/**
 * Grid that draws divider lines between cells, as thick as the horizontal spacing, and measures
 * its full height.
 */
public class DashBoardMyGridView extends GridView {

    int gridColor;

    public DashBoardMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.dashBoardGridAttrs);
        gridColor = typedArray.getColor(StyleableIds.dashBoardGridLineColor, Color.BLACK);
        typedArray.recycle();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = getChildAt(0);

        if(view == null){
            return;
        }
        // Column count assumes equal-width cells. Example: width 900 and cell 300 gives 3. A child
        // with zero width causes a divide by zero.
        int columns = getWidth() / view.getWidth();
        final int count = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getHorizontalSpacing());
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
            // Draws the right edges of the empty cells in a short last row, stepping one cell
            // width from the last child. With 7 items in 3 columns, 2 lines are drawn.
            int lastViews = columns - (count % columns);
            for (int i = 0; i < lastViews; i++) {
                View child = getChildAt(count - 1);
                canvas.drawLine(child.getRight() + child.getWidth() * i, child.getTop(), child.getRight() + child.getWidth() * i, child.getBottom(), paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large makes GridView measure all rows, so the grid can sit inside
        // a scroll view without scrolling itself.
        int size = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, size);
    }
}
