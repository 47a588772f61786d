/*
 * Has one method, so Java lambdas and Kotlin SAM conversion can implement it.
 */
package app.callback;

/** Told whether a push-setting request (register, unregister, enable or disable message types) succeeded. */
public interface RequestListener {
    void onResult(boolean result);
}
