/*
 * A chainable toast contract: the setters return the toast, and show() displays it.
 */
package com.talrotia.library.components;

import android.view.View;

import androidx.annotation.Keep;

public interface IToast {
    IToast setGravity(int gravity, int xOffset, int yOffset);

    IToast setDuration(long duration);

    View getView();

    @Keep
    void show();
}
