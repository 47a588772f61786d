/*
 * Holds the string keys that two chart-screen channels are registered under, so the poster and the
 * observer use the same text.
 */
package com.talrotia.library.android.util;

/** Keys of the LiveDataRegistry channels the chart screen uses. */
public final class LiveDataKeys {
    /** Boolean: true shows the chart's retry prompt after a failed load, false hides it. */
    public static final String RETRY_VISIBLE = "retry_visible";
    /** Integer: the connection banner's state (0, 1 or 2). */
    public static final String BANNER_STATUS = "banner_status";

    /**
     * Blocks instances; the class only carries constants.
     */
    private LiveDataKeys() {
    }
}
