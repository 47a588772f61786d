/*
 * Collects sorted lists in pendingSorts and releases them only through flush, which every public
 * method calls. flush holds AppHelper.lock across the whole check, copy, clear and send sequence.
 * Code that adds to pendingSorts must hold the same lock, or a batch could lose or split entries.
 * While any blocking condition holds, the lists stay queued, and the first call after the gesture
 * ends delivers them.
 */
package app.gesture;

import android.os.Handler;

import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

import app.model2.SortStruct;

/**
 * Sorted lists that arrive while the user touches (AppHelper.listTouched) or scrolls
 * (AppHelper.listScrolling) a list, or while the app is paused, wait in pendingSorts so the list
 * does not jump under the finger. When the gesture ends, flush hands the whole batch to the page
 * shown (AppHelper.primaryFragment's handler) in one message (what -1, obj List<SortStruct>). The other names are the places that end
 * a gesture; each does the same.
 */
public class GestureUtil {

    /**
     * An ArrayList with no locking of its own; flush guards it with AppHelper.lock.
     */
    public static final List<SortStruct> pendingSorts = new ArrayList<>();

    public static void flush() {
        synchronized (AppHelper.lock) {
            // The sorted lists go to the page shown (its handler, what -1 -> _refresh), as its data rows do.
            Handler handler = AppHelper.primaryFragment == null ? null : AppHelper.primaryFragment.handler;
            if (pendingSorts.isEmpty() || handler == null
                    || AppHelper.listTouched || AppHelper.listScrolling || AppHelper.isPaused) {
                // Returning keeps the queue intact, so a nonempty queue with no page handler waits
                // for a later call instead of being dropped.
                return;
            }
            // The batch is copied before clearing, so the handler owns a list that later adds
            // cannot change.
            List<SortStruct> batch = new ArrayList<>(pendingSorts);
            pendingSorts.clear();
            // sendMessage posts to the handler's thread, so the page reads the batch after flush
            // has returned and released the lock.
            handler.sendMessage(handler.obtainMessage(-1, batch));
        }
    }

    public static void flushPending() { flush(); }

    public static void onTouchEnd() { flush(); }

    public static void onInteractionEnd() { flush(); }

    public static void onScrollIdle() { flush(); }

    public static void onScrollFinished() { flush(); }

    public static void reset() { flush(); }

    public static void afterRefresh() { flush(); }

    public static void notifyRefreshed() { flush(); }

    public static void onFragmentResumed() { flush(); }
}
