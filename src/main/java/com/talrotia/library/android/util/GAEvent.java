/*
 * Holds event strings for the login outcomes (OK, remember me, autologin), for confirming or
 * cancelling exit, and for the back button, each marked @Keep so shrinking keeps it.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GAEvent {
    @Keep
    public static final String loginOK = "Login_OK";
    @Keep
    public static final String loginRememberMe = "Login_Remember_me";
    @Keep
    public static final String loginAutologin = "Login_Autologin";
    @Keep
    public static final String exitOK = "Exit_OK";
    @Keep
    public static final String exitCancel = "Exit_Cancel";
    @Keep
    public static final String backButton = "Back_button";
}
