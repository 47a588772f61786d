/*
 * A ListView that measures tall enough to show every row and never handles touches itself.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bound is shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
        // AT_MOST with it makes the list lay out all rows instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false refuses the gesture, so the list neither scrolls nor selects. Rows can
        // still take clicks; otherwise the touch goes to the parent.
        return false;
    }
}
