/*
 * Flow layout that places visible children left to right and wraps them onto a new row when the
 * running width passes the available width. onMeasure measures each child at its natural size,
 * records the widths in childWidths and the parent width in maxWidth, and sets the height to the
 * bottom of the last row. onLayout repeats the same arithmetic to position the children. Each
 * row's vertical offset is computed from the current child's height alone.
 */
package com.talrotia.android.iq.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AutoAdjustLinearLayout extends ViewGroup {
    private int verticalSpacing = 3;
    private int horizontalSpacing = 6;
    int maxWidth;
    /**
     * Rebuilt on every measure pass with one entry per visible child, in child order; exposed
     * through getChildWidth.
     */
    List<Integer> childWidths = new ArrayList<>();
    public AutoAdjustLinearLayout(Context context) {
        super(context);
    }

    // Constructor used when inflating from XML
    public AutoAdjustLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr) {
        // Returning MarginLayoutParams lets children declare margins in XML, though the placement
        // arithmetic here does not read them.
        return new MarginLayoutParams(getContext(), attr);
    }

    public List<Integer> getChildWidth(){
        return childWidths;
    }
    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xPos = 0;
        int yPos = 0;
        int row = 0;

        int childCount = getChildCount();
        int width = r - l;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                // xPos is the right edge of this child; for width 100 and 40-wide children, the
                // first ends at 46 and the second at 92. The third would reach 138 > 100, so it
                // wraps to xPos 46 on row 1.
                xPos += childw + horizontalSpacing;
                yPos = row * childh + childh;
                // Wrap to the next row when the child does not fit
                if (xPos > width) {
                    xPos = childw + horizontalSpacing;
                    row++;
                    yPos = row * childh + childh;
                }
                // The left edge is xPos - childw, so the spacing falls to the left of each child
                // and the first child starts 6 pixels in. The bottom is raised by verticalSpacing
                // to leave a gap between rows.
                child.layout(xPos - childw, yPos - childh, xPos, yPos - verticalSpacing);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int xPos = 0;
        int yPos = 0;
        int row = 0;
        maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        childWidths.clear();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Measure each of the children
                child.measure(0, 0);
                int childw = child.getMeasuredWidth();
                childWidths.add(childw);
                int childh = child.getMeasuredHeight();
                xPos += childw + horizontalSpacing;
                yPos = row * childh + childh;
                if (xPos > maxWidth) {
                    xPos = childw + horizontalSpacing;
                    row++;
                    yPos = row * childh + childh;
                }
            }
        }
        // The height is the bottom of the last visible child's row, or 0 when no child is visible.
        setMeasuredDimension(maxWidth, yPos);
    }
}
