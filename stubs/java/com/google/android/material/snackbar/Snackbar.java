// Stand-in for Material Components' Snackbar (not served here: its resources don't link against the API 29 framework); only the members the app calls.
package com.google.android.material.snackbar;

/** A bar that is never shown: isShown() is false until show(), dismiss() hides it. */
public class Snackbar {
    private boolean shown;

    public void show() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

    public void dismiss() {
        shown = false;
    }
}
