/*
 * Guards the list and the disposed flag with the object's lock. dispose sets the flag and copies
 * the list under that lock, then cancels outside it, so cancel code runs without the lock held.
 */
package subscription;

import java.util.ArrayList;
import java.util.List;

import disposable.Cancellable;

/** Collects subscription handles so that dispose() cancels them all at once. */
public class DisposableBag {
    private final List<Cancellable> handles = new ArrayList<>();
    private boolean disposed;

    /** A handle added after dispose() is cancelled at once. */
    public synchronized void add(Cancellable handle) {
        if (handle == null) return;
        if (disposed) handle.cancel();
        else handles.add(handle);
    }

    /** Forgets the handles without cancelling them; the bag stays usable. */
    public synchronized void clear() {
        handles.clear();
    }

    /**
     * A second call finds the list already empty and cancels nothing.
     */
    public void dispose() {
        List<Cancellable> copy;
        synchronized (this) {
            disposed = true;
            copy = new ArrayList<>(handles);
            handles.clear();
        }
        for (Cancellable c : copy) c.cancel();
    }
}
