/*
 * Horizontal scroll view that reports each change of scroll offset to registered listeners before
 * the base class handles it. Callers register through addScrollListener, which appends to the
 * nested list holder. onScrollChanged then passes the new and old offsets to each non-null
 * listener in the order they were registered. The touch override only hands the event to the base
 * class.
 */
package com.talrotia.android.iq.chat.MyScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyHScrollView extends HorizontalScrollView {
    ScrollListenerList scrollListeners = new ScrollListenerList();

    public static class ScrollListenerList {
        List<ScrollListener> listeners = new ArrayList<>();

        public void addListener(ScrollListener listener) {
            // Duplicates are not filtered, so a listener added twice is called twice for every
            // scroll change.
            this.listeners.add(listener);
        }

        public void notifyScrolled(int l, int t, int oldl, int oldt) {
            if (this.listeners != null && this.listeners.size() != 0) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    // Null listeners can be added, and they are skipped here rather than failing.
                    if (this.listeners.get(i) != null) {
                        this.listeners.get(i).onScrolled(l, t, oldl, oldt);
                    }
                }
            }
        }
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScrollListener(ScrollListener listener) {
        this.scrollListeners.addListener(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.scrollListeners != null) {
            this.scrollListeners.notifyScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
