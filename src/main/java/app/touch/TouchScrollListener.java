/*
 * Watches a scrolling view's touches and switches the parent layout's pulling off from the first
 * touch until the gesture ends or is cancelled.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import com.talrotia.library.components.PullToRefreshLayout;

/**
 * Set on a list inside a pull-to-refresh page: while a finger scrolls the list the page cannot be
 * pulled, and pulling is allowed again once the finger is lifted. The touch is never consumed.
 */
public class TouchScrollListener implements View.OnTouchListener {
    private final PullToRefreshLayout swipe;

    public TouchScrollListener(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a layout there is nothing to toggle. Returning false still lets the view handle
        // the touch.
        if (swipe == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                swipe.setPullable(false);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so a gesture taken over by a parent does not leave
            // pulling switched off.
            case MotionEvent.ACTION_CANCEL:
                swipe.setPullable(true);
                break;
        }
        return false;
    }
}
