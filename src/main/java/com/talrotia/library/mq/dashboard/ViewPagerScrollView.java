/*
 * Scroll view that declines to intercept a drag while its movement so far is mostly horizontal,
 * leaving such drags to the child.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrotia.library.components.MyScrollView;

public class ViewPagerScrollView extends MyScrollView {

    private float lastX, lastY;
    private float totalDx, totalDy;

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Distance is summed as absolute steps since ACTION_DOWN, so jitter counts too; moves of
        // (5,2) then (3,4) give 8 against 6 and return false, while ties or vertical-led totals
        // defer to MyScrollView.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = totalDx = 0f;
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = e.getX();
                float curY = e.getY();
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx > totalDy) {
                    // Mostly horizontal movement: don't intercept, leave it to the child.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
