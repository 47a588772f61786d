/*
 * A drag-sort list that drags rows by a handle and adds two modes that swallow touches. One is a
 * lock, ended by the first touch when an unlock listener is set. The other is an open delete
 * button on one row, which any touch outside that row closes. In both modes the gesture is
 * intercepted, canceled in the base list and consumed. The input adapter must be a
 * DragListAdapter, whose isHidden, deletePos and disabledrag fields drive the delete mode.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.resources.ColorIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DragListView extends DragSortListView {
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One controller serves as both float view manager and touch listener, so drags start only
        // from the view with the drag_handle id.
        DragSortController controller = new DragSortController(this);
        controller.setDragHandleId(ViewIds.drag_handle);
        setFloatViewManager(controller);
        setOnTouchListener(controller);
        setSelector(AppHelper.getDrawableRes(ColorIds.ls_11_b10));
    }

    private void cancelDrag(MotionEvent event) {
        // Sends the base list a cancel copy of the event so any press or drag it began is dropped.
        // The copy comes from obtain, so it is recycled afterwards.
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(e);
        e.recycle();
    }

    /**
     * While true, every touch is intercepted and swallowed.
     */
    private boolean locked;
    private UnlockListener unlockListener;

    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setUnlockListener(UnlockListener l) {
        unlockListener = l;
    }

    @Keep
    public interface UnlockListener {
        void unlock();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DragListAdapter adapter = (DragListAdapter) getInputAdapter();
        // pointToPosition gives -1 when the point is on no row.
        int pos = pointToPosition((int) event.getX(), (int) event.getY());
        // Intercepts when locked, or when a delete button is open and the touch is off that row.
        // The rows then lose the rest of the gesture, and it reaches onTouchEvent here.
        return locked || (adapter.isHidden && pos != adapter.deletePos) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DragListAdapter adapter = (DragListAdapter) getInputAdapter();
        if (this.locked) {
            if (unlockListener != null) {
                // Without an unlock listener the lock stays on and every touch is consumed.
                this.locked = false;
                unlockListener.unlock();
            }
            this.cancelDrag(event);
            return true;
        } else if (adapter.isHidden) { //羣組中delete按鈕
            adapter.isHidden = false;
            int i = adapter.deletePos;
            if (i != -1) {
                // Converts the adapter position into a child index among the visible rows. This
                // assumes that row is on screen. The row (inside the list's item wrapper) carries
                // its adapter's Holder.
                ViewGroup viewGroup = (ViewGroup) this.getChildAt(i - this.getFirstVisiblePosition());
                DragListAdapter.Holder holder = (DragListAdapter.Holder) viewGroup.getChildAt(0).getTag();
                // Hides the delete button and shows the check again, plus the drag handle unless
                // dragging is disabled.
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
                holder.drag.setVisibility(adapter.disabledrag ? View.INVISIBLE : View.VISIBLE);
            }
            this.cancelDrag(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
