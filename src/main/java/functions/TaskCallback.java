/*
 * A one-method callback; implementers put the work for an expired task in onExpire.
 */
package functions;

/** Told when a timed task (app.task.ExpiringTask) runs out. */
public interface TaskCallback {
    void onExpire();
}
