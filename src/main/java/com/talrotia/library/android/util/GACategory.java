/*
 * Holds the category strings Login, Exit and Back, kept through code shrinking.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GACategory {
    @Keep
    public static final String login = "Login";
    @Keep
    public static final String exit = "Exit";
    @Keep
    public static final String back = "Back";
}
