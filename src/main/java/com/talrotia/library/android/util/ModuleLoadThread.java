/*
 * Finishes a login once the session answer has arrived. It splits the answer at its first colon
 * into the session prefix and suffix, installs the uid and token, and binds the session. If the
 * connection then works it runs the final cleanup; otherwise it reconnects and posts the error UI
 * back through the login handler.
 */
package com.talrotia.library.android.util;

import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;

class ModuleLoadThread extends Thread {
    final TokenResponseListener listener;
    final String response;

    ModuleLoadThread(TokenResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        LoginManager.setSessionPrefix(response.substring(0, response.indexOf(":")));
        LoginManager.setSessionSuffix(response.substring(response.indexOf(":") + 1));

        // The alternate and main user ids both become the validated uid.
        AppHelper.altUserId = AppHelper.userId = listener.uid;
        AppHelper.altToken = listener.token;
        RequestUtils.bindSession();  //bind session
        SettingHelper.saveUserUid();
        if(!RequestUtils.isConnected()) {
            RequestUtils.reconnect();
            LoginManager.progressDialog.dismiss();
            // Posting through the handler from login() shows the error on that handler's looper
            // rather than on this worker thread.
            listener.validation.handler.post(new LoginErrorRunnable(this));
        } else {
            LoginManager.loginCallback.show(AppHelper.appContext);
            AppStateFlags.status = 3;
            AppStateFlags.offlineMode = 3;
            LoginManager.logoutCleanup();
            LoginManager.loginCallback.dismiss();
            LoginManager.progressDialog.dismiss();
            WatchlistManager.getPortfolioDataMap().clear();
            WatchlistManager.getPortfolioCodeMap().clear();
        }

    }
}
