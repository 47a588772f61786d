/*
 * Static hub for the trade login UI. It keeps the single LoginCallback, builds and tracks the
 * user-id and password popup, and shows blocking messages whose OK always clears the session and
 * relaunches Welcome. All state sits in static fields, so only one popup and one callback exist at
 * a time. DIALOG_HOST lets outside code drive the popup, and clearCacheIfNewVersion evicts cached
 * login images when epVersion changes.
 */
package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.net.URLEncoder;

import com.ettrade.ssplus.android.mib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.MainHelper;

import app.callback.DialogHost;
import app.core2.TfaLoginHelper;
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

        /** The two-factor screen's outcome (MainActivity: 1 done, 0 permissions refused). */
        void onResult(int result);

        void onPermissionsGranted();

        void onRequestError(String request, String message);
    }

    /** The login popup while it is open. */
    public static Dialog loginDialog;
    /** The login page images' version the server gives ("imgVer"); -1 when unknown. */
    public static int epVersion = -1;
    /**
     * Kept so DIALOG_HOST.setPageIndex can focus child 0 or 1. It is replaced on every show and
     * not cleared on dismiss.
     */
    private static LinearLayout loginForm;
    /**
     * Preference key holding the image version whose cached login images were last cleared.
     */
    private static final String IMAGE_VERSION_KEY = "loginImageVersion";

    /**
     * A single slot: setting it replaces the earlier callback, and readers such as updateLoginMode
     * check for null.
     */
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

    /**
     * Both message paths end here. With no current activity, or a finishing one, the message is
     * dropped and no restart happens. The dialog can't be cancelled, so OK is the only way out.
     * runOnUiThread lets other threads call this.
     */
    private static void show(final String message) {
        final Activity activity = AppFacade.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> clearSessionAndRestart()).show());
    }

    /** Drops the trade session and starts the app again from its launcher screen. */
    public static void clearSessionAndRestart() {
        // The connection and the sessionId entry go before Welcome starts. NEW_TASK is required
        // when starting from the application context, and CLEAR_TASK removes the activities
        // already open.
        TradeConnection.disconnect();
        LoginParams.valueMap.remove("sessionId");
        Context ctx = AppFacade.getAppContext();
        ctx.startActivity(new Intent(ctx, Welcome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The stored two-factor data was wiped: the login page shows the password login again. */
    public static void updateLoginMode(Activity activity) {
        // Only onAction(0) is sent; with no callback registered the call has no effect.
        if (loginCallback != null) loginCallback.onAction(0);
    }

    /** Opens the login popup (user id, password): its login button starts the trading login (TfaLoginHelper), which logs in to the quote server after it. */
    public static void show(final Context context) {
        // Returns without effect while a popup is showing, so two never stack. It also returns
        // when the context is not an Activity, which the dialog needs as its window owner.
        if (isShowing() || !(context instanceof Activity)) return;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            LinearLayout form = new LinearLayout(activity);
            form.setOrientation(LinearLayout.VERTICAL);
            loginForm = form;
            final EditText user = new EditText(activity);
            user.setSingleLine();
            user.setText(LoginManager.getLoginId());
            user.setHint(R.string.login_popup_id);
            final EditText password = new EditText(activity);
            password.setSingleLine();
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setHint(R.string.login_popup_password);
            form.addView(user);
            form.addView(password);
            loginDialog = new AlertDialog.Builder(activity).setView(form)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                            if (LoginManager.errorDialog != null) LoginManager.errorDialog.dismiss(); // an earlier refusal still shown gives way to this login's
                            MainHelper.showErrorDialog(); // the dialog a refused login's message shows in, as the 2FA screens make it before their requests
                            MainHelper.showSimpleDialog(); // the login's progress, as loginWithTotp shows it: every reply branch dismisses it
                            // The id is trimmed but the password is not, so its spaces count.
                            // URLEncoder percent-encodes & and = so they can't split the form
                            // fields; for example, the id a&b is sent as loginId=a%26b.
                            TfaLoginHelper.requestTfaLogin(user.getText().toString().trim(), "loginId=" + URLEncoder.encode(user.getText().toString().trim())
                                    + "&password=" + URLEncoder.encode(password.getText().toString())); })
                    .setNegativeButton(android.R.string.cancel, null).show();
            // Sized after show() so resizeDialog's width applies to the shown window.
            resizeDialog();
        });
    }

    /**
     * LoginManager's hold on the login popup (MainHelper.setOnDismissListener, registered by MainActivity): after a refused login
     * the field to correct (0 user id, 1 password) takes the focus; show and dismiss open and close the popup.
     */
    public static final DialogHost DIALOG_HOST = new DialogHost() {
        @Override
        public void setPageIndex(int pageIndex) {
            // pageIndex must be 0 or 1, the form's only children. isShowing is checked first
            // because loginForm outlives a dismissed popup.
            if (isShowing() && loginForm != null) loginForm.getChildAt(pageIndex).requestFocus();
        }

        @Override
        public void show(Context context) {
            LoginView.show(context);
        }

        // The popup has no title and no confirm or cancel hooks, so these three calls are ignored.
        @Override
        public void setTitle(String prefix, String label) {
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void dismiss() {
            dismissAll();
        }

        @Override
        public void onCancel() {
        }

        /** After a login or logout (LoginManager.logoutCleanup): the shown page's search popup, built for the old quote modules, is built again at its next show. */
        @Override
        public void refresh() {
            // Nulling the fragment's keyboard is what makes it be built again; with no primary
            // fragment nothing happens.
            if (AppHelper.primaryFragment != null) AppHelper.primaryFragment.keyboard = null;
        }
    };

    public static boolean isShowing() {
        return loginDialog != null && loginDialog.isShowing();
    }

    public static void dismissAll() {
        if (isShowing()) loginDialog.dismiss();
        // The reference is dropped even if the popup had already closed, so isShowing and
        // resizeDialog treat it as gone.
        loginDialog = null;
    }

    /** After a screen-size change the popup keeps nine tenths of the screen width. */
    public static void resizeDialog() {
        // There is nothing to size without a dialog or window, and a width of 0 or less counts as
        // not yet measured.
        if (loginDialog == null || loginDialog.getWindow() == null || AppHelper.screenWidth <= 0) return;
        // Multiplying first keeps precision: a 1085 pixel screen gives 1085 * 9 / 10 = 976, where
        // 1085 / 10 * 9 would give 972.
        loginDialog.getWindow().setLayout(AppHelper.screenWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A new image version from the server drops the cached login images, so Welcome loads them again. */
    public static void clearCacheIfNewVersion() {
        // -1 means no version is known yet, so the cache is kept.
        if (epVersion < 0) return;
        SharedPreferences prefs = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // The stored default -1 never matches a known version, so the first known version always
        // clears the images.
        if (prefs.getInt(IMAGE_VERSION_KEY, -1) == epVersion) return;
        if (ImageLoader.getInstance().isInited()) {
            String base = AppConfig.symbol;
            for (String name : new String[]{"login_background.png", "login_banner_SC.png", "login_banner_TC.png", "login_banner_EN.png"}) {
                // Disk cache keys are AppConfig.symbol followed by the image file name.
                ImageLoader.getInstance().getDiskCache().remove(base + name);
            }
        }
        // The version is stored whether or not ImageLoader was initialised; apply writes it in the
        // background.
        prefs.edit().putInt(IMAGE_VERSION_KEY, epVersion).apply();
    }
}
