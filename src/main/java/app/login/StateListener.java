/*
 * Single-method callback taking two boolean flags and an int value.
 */
package app.login;

public interface StateListener {
    void onStateChanged(boolean firstFlag, boolean secondFlag, int value);
}
