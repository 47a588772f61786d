/*
 * A ListView that measures to the height of all its rows and keeps AppHelper.listTouched set while
 * a finger is down on it, calling GestureUtil.onTouchEnd when the touch ends.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.talrotia.library.android.util.AppHelper;

import app.gesture.GestureUtil;

public class MyListViewAlmost extends ListView {
    public MyListViewAlmost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any row sees the event, so the flag is set even when a row consumes the
        // touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppHelper.listTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppHelper.listTouched = false;
                GestureUtil.onTouchEnd();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode sits in the top two bits of a MeasureSpec, so the bound is shifted to fit.
        // AT_MOST lets the list grow to fit every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
