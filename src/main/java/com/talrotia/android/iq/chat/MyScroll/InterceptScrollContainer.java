/*
 * LinearLayout whose interception hook returns true from the first event of each gesture, so the
 * container's own touch handling gets the gesture instead of its child views.
 */
package com.talrotia.android.iq.chat.MyScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptScrollContainer extends LinearLayout {
    public InterceptScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Intercepts every touch event so children never receive them
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
