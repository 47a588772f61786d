/*
 * A LinearLayout that sets AppHelper.listTouched while a touch it handles is down, and clears it
 * on up or cancel.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;

import app.gesture.GestureUtil;

public class MyLinerLayoutNoRefreshWhenTouch extends LinearLayout {
    public MyLinerLayoutNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Sees only events that reach this layout's own onTouchEvent, so touches a child consumes
        // leave the flag as it is.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppHelper.listTouched = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppHelper.listTouched = false;
            GestureUtil.onTouchEnd();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel clears the flag without calling GestureUtil.onTouchEnd, unlike an up.
            AppHelper.listTouched = false;
        }
        return super.onTouchEvent(ev);
    }

}
