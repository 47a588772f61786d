package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import app.core2.LoginParams;
import app.log.AppFacade;
import app.msgtype.TradeConnection;

import com.talrotia.android.iq.Welcome;

/**
 * The trade login's hooks for the trading layer: the login page's callback (status lines, actions,
 * registration and login results), the reconnect and forced-logout messages, and the restart after the
 * session is cleared.
 */
public class LoginView {

    /** What the login page is told by the trading layer. */
    public interface LoginCallback {
        void onStatus(String status, String detail);

        void onAction(int action);

        void log(String tag, String text);

        void onRegistrationStart(Context context);

        void onLoginResult(int result);
    }

    private static LoginCallback loginCallback;

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /** The trade connection could not be restored: the message, then back to the login. */
    public static void showReconnectDialog(String message) {
        show(message);
    }

    /** The server ended the session (e.g. the same id logged in elsewhere): the message, then back to the login. */
    public static void logoutWithMessage(String message) {
        show(message);
    }

    private static void show(final String message) {
        final Activity activity = AppFacade.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> clearSessionAndRestart()).show());
    }

    /** Drops the trade session and starts the app again from its launcher screen. */
    public static void clearSessionAndRestart() {
        TradeConnection.disconnect();
        LoginParams.valueMap.remove("sessionId");
        Context ctx = AppFacade.getAppContext();
        ctx.startActivity(new Intent(ctx, Welcome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The stored two-factor data was wiped: the login page shows the password login again. */
    public static void updateLoginMode(Activity activity) {
        if (loginCallback != null) loginCallback.onAction(0);
    }
}
