/*
 * Checks the session answer and, when its shape fits, hands it to ModuleLoadThread with the uid
 * and token. Any other answer ends the login with an error.
 */
package com.talrotia.library.android.util;

import com.android.volley.Response;

import app.resources.StringIds;

class TokenResponseListener implements Response.Listener<String> {
    final LoginValidationListener validation;
    final String uid;
    final String token;

    TokenResponseListener(LoginValidationListener validation, String uid, String token) {
        this.validation = validation;
        this.uid = uid;
        this.token = token;
    }

    @Override
    public void onResponse(String result) {
        // a short "prefix:suffix" answer carries the session
        if (result.length() < 100 && result.contains(":")) {
            // Splitting and binding happen on a new thread, not on the thread that delivers the
            // response.
            new ModuleLoadThread(this, result).start();
        } else {
            // A long answer or one without a colon is treated as a failed login and returns to
            // page 1.
            LoginManager.progressDialog.dismiss();
            LoginManager.errorDialog.showMessage(AppHelper.getString(StringIds.loginErrorMessage));
            LoginManager.loginCallback.setPageIndex(1);
        }
    }
}
