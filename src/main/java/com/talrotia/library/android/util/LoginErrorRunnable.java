/*
 * Shows the login error message and returns the login page to index 1; ModuleLoadThread posts it
 * to the login handler when the session fails to connect.
 */
package com.talrotia.library.android.util;

import app.resources.StringIds;

class LoginErrorRunnable implements Runnable {
    final ModuleLoadThread owner;

    LoginErrorRunnable(ModuleLoadThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoginManager.errorDialog.showMessage(AppHelper.getString(StringIds.loginErrorMessage));
        LoginManager.loginCallback.setPageIndex(1);
    }
}
