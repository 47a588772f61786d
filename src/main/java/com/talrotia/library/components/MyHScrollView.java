/*
 * A horizontal scroll view that keeps the app-wide AppHelper.listTouched and listScrolling flags
 * in step with touches and flings, calling GestureUtil.onTouchEnd when either ends. It also passes
 * the down and the final up or cancel of each gesture to its parent. The up becomes a cancel when
 * the finger dragged, so the parent sees taps but not drags.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.talrotia.library.android.util.AppHelper;

import app.gesture.GestureUtil;

public class MyHScrollView extends HorizontalScrollView {

    private int lastScrollX;
    private boolean isScrolling = false;

    private int downX;
    private boolean isDragging = false;

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // Polls the scroll position until the fling has come to rest.
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            // Ends once two samples 200 ms apart show the same scrollX, say 300 and then 300; any
            // change takes a new sample.
            if (isScrolling && getScrollX() == lastScrollX) {
                AppHelper.listScrolling = false;
                GestureUtil.onTouchEnd();
                isScrolling = false;
                removeCallbacks(this);
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, 200);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // listTouched is true for the whole time a finger is down on this view.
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
    public void fling(int velocityX) {
        super.fling(velocityX);
        // isScrolling keeps a second fling from starting another checker while one is polling.
        if (!isScrolling) {
            isScrolling = true;
            AppHelper.listScrolling = true;
            post(scrollChecker);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Called first so the view always scrolls; the rest only decides what the parent sees.
        super.onTouchEvent(ev);

        ViewGroup parent = (ViewGroup) getParent();
        int action = (ev.getAction() & 0xFF);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = (int) ev.getX();
                if (parent != null) {
                    parent.onTouchEvent(ev);
                }
                // Claims the gesture only when there is content to scroll.
                return getChildCount() > 0;
            case MotionEvent.ACTION_MOVE:
                int totalMovedDistance = downX - (int) ev.getX();
                // More than 8 pixels of horizontal travel from the down marks a drag.
                if (!isDragging && Math.abs(totalMovedDistance) > 8) {
                    isDragging = true;
                }
                // Moves are never forwarded; the parent only gets down, up and cancel.
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Falls through to the cancel case, so a dragged gesture reaches the parent as
                    // a cancel and a tap reaches it as an up. The event is changed in place after
                    // super has handled it.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.onTouchEvent(ev);
                }
        }
        return true;
    }

    public void setScrollViewObserver(ScrollViewObserver l) {

    }

    public static class ScrollViewObserver {

    }
}
