/*
 * Extends RecyclerView with a watchlist-aware touch check and a lookup for a pinned-header
 * decoration. setAdapter remembers the adapter when it is a WatchlistAdapter. dispatchTouchEvent
 * then uses it on each ACTION_DOWN: in edit mode, a touch on a row other than the selected one
 * closes edit mode. It also keeps the shared AppHelper.listTouched flag and GestureUtil's pending
 * work in step with the gesture's start and end.
 */
package com.talrotia.library.components.pinnedheader.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.gesture.GestureUtil;
import app.pinnedheader.PinnedHeaderDecoration;
import app.pinnedheader.WatchlistAdapter;

import com.talrotia.library.android.util.AppHelper;

/**
 * A RecyclerView that supports a pinned header decoration.
 * When a {@link WatchlistAdapter} is set with {@link #setAdapter(Adapter)}, a touch outside the
 * expanded section collapses it instead of being dispatched.
 */

public class PinnedHeaderRecyclerView extends RecyclerView {

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set only by setAdapter when the adapter is a WatchlistAdapter; a later adapter of another
     * type leaves the previous value here, and it stays null if none was ever set.
     */
    WatchlistAdapter adapter;

    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (adapter != null) {
                // The selected position and the touched row are compared by item id rather than by
                // position.
                int idx = adapter.selectedPosition;
                View v = findChildViewUnder((int) e.getX(), (int) e.getY());
                int pos = getChildLayoutPosition(v);
                int p = (int) adapter.getItemId(pos);
                // Example: the selected row has id 7 and the touch lands on a row with id 3, so
                // edit mode ends and true is returned; the down is then never passed to super, so
                // no row sees it and listTouched is not set.
                if (adapter.isEditMode()) {
                    if (p != adapter.getItemId(idx)) {
                        adapter.exitEditMode();
                        return true;
                    }
                }
            }
            // listTouched stays true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and the end
            // of the gesture also flushes GestureUtil's pending work.
            AppHelper.listTouched = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            AppHelper.listTouched = false;
            GestureUtil.flushPending();
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            AppHelper.listTouched = false;
            GestureUtil.flushPending();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof WatchlistAdapter) {
            this.adapter = ((WatchlistAdapter) adapter);
        }
    }

    /**
     * Scans the decorations in order and returns the first PinnedHeaderDecoration; returns null
     * when none is attached.
     */
    public PinnedHeaderDecoration getPinnedHeaderDecoration() {
        int i = 0;
        ItemDecoration decoration;
        while (i < getItemDecorationCount()) {
            decoration = getItemDecorationAt(i);
            if (decoration instanceof PinnedHeaderDecoration) {
                return (PinnedHeaderDecoration) decoration;
            }

            i++;
        }
        return null;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public interface OnPinnedHeaderClickListener {
    }

    public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener listener) {
    }

}
