/*
 * Has one method, so a Java lambda can implement it.
 */
package app.callback;

/** Told how a watchlist/portfolio request ended: 0 on success, a negative code on failure. */
public interface OnRequestResultListener {
    void onResult(int result);
}
