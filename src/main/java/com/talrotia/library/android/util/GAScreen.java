/*
 * Holds the screen name strings Login and Disclaimer, kept through shrinking.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GAScreen {
    @Keep
    public static final String login = "Login";
    @Keep
    public static final String disclaimer = "Disclaimer";
}
