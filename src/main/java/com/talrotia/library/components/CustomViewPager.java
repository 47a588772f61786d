/*
 * A ViewPager that decides during each drag whether the gesture is horizontal, lets its parent
 * take vertical drags, and reports a tap made in place through onSingleTap.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Position of the last ACTION_DOWN; currentPoint holds the latest event.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This delegates to super.onInterceptTouchEvent, so the pager's own swipe
        // interception is used here.
        return super.onInterceptTouchEvent(event);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {

    }

    /**
     * Empty here; it is called on a tap made in place.
     */
    public void onSingleTap() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentPoint.x = event.getX();
        currentPoint.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // More vertical than horizontal travel since the down (say dx 10, dy 30) lets the
            // parent intercept and refuses this event. Otherwise the parent is barred from
            // intercepting, so the pager keeps the swipe.
            if (Math.abs(currentPoint.x - downPoint.x) < Math.abs(currentPoint.y - downPoint.y)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only an up at exactly the down coordinates counts as a tap. Any movement, even one
            // pixel, goes to the pager's own handling.
            if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
                onSingleTap();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnSingleTouchListener {
    }
}
