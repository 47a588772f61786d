/*
 * A BaseTask whose expiry query runs the callback's onExpire on every call and then reports -1;
 * tag and flag are only stored.
 */
package app.task;

import functions.TaskCallback;

public final class ExpiringTask extends BaseTask {
    final TaskCallback callback; final String tag; final boolean flag;
    public ExpiringTask(TaskCallback callback, String tag, boolean flag, String id, boolean enabled) {
        super(id, enabled);
        this.callback = callback; this.tag = tag; this.flag = flag;
    }
    @Override public long getExpiry() { callback.onExpire(); return -1; }
}
