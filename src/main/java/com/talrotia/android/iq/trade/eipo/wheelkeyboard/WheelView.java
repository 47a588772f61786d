/*
 * Sizes itself to visibleItems rows of the first child's height and listens to its own scroll
 * states. A scrolling flag turns the list's state changes into one started and one finished event
 * per gesture. On finish, the row under the view's centre goes to setCurrentItem, which clamps it
 * and scrolls it to the middle. Because this happens before the listeners run, they read the new
 * item.
 */
package com.talrotia.android.iq.trade.eipo.wheelkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a list showing visibleItems rows whose middle row is the current item. When a
 * scroll stops, the row at the middle becomes current, is snapped into place and the scroll
 * listeners are told.
 */
public class WheelView extends ListView implements AbsListView.OnScrollListener {

    public interface ScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Held at 1 or more by setVisibleItems. It sets both the view height and the offset of the
     * middle row.
     */
    private int visibleItems = 5;
    /**
     * Changes only through setCurrentItem, which keeps it inside the adapter's range.
     */
    private int currentItem;
    /**
     * True from the first non-idle scroll state until the next idle one.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
    }

    public void setViewAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public void setVisibleItems(int count) {
        // Counts below 1 become 1. The new height applies at the next measure pass.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes the item current (clamped to the adapter) and shows it in the middle row. */
    public void setCurrentItem(int index) {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or no items the call changes nothing, not even currentItem.
        if (count == 0) return;
        // For example, with 5 items index 9 becomes 4 and index -3 becomes 0.
        currentItem = Math.max(0, Math.min(index, count - 1));
        View row = getChildAt(0);
        int rowHeight = row == null ? 0 : row.getHeight();
        // The item is placed visibleItems / 2 rows from the top: 2 rows for 5 visible, and also 1
        // row for 3 because of integer division. Before any row is laid out the offset is 0, so
        // the item lands at the top.
        setSelectionFromTop(currentItem, rowHeight * (visibleItems / 2));
    }

    public void addScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View row = getChildAt(0);
        if (row != null && row.getMeasuredHeight() > 0) {
            // The height is the first row's measured height times visibleItems, for example 40 px
            // × 5 = 200 px. Without a measured row the list keeps its normal height.
            setMeasuredDimension(getMeasuredWidth(), row.getMeasuredHeight() * visibleItems);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                // Iterating over a copy lets a listener add or remove listeners inside its
                // callback.
                for (ScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollingStarted(this);
            }
            return;
        }
        // An idle report with no non-idle state before it sends no events.
        if (!scrolling) return;
        scrolling = false;
        // If no row lies under the centre, pointToPosition returns INVALID_POSITION. The current
        // item then stays as it was, but the listeners are still told.
        int middle = pointToPosition(getWidth() / 2, getHeight() / 2);
        if (middle != INVALID_POSITION) setCurrentItem(middle);
        for (ScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollingFinished(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
