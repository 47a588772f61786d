/*
 * Static helpers with no shared state. The unit conversions use the given context's display
 * metrics, and hasCamera and isRooted only query the device. checkLoginStatus opens one HTTPS
 * connection to the configured base URL and looks only at whether the handshake succeeds.
 */
package app.core2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import app.log.AppFacade;
import app.login.AppConfig;

/**
 * Device helpers of the chat and web screens: dp/sp to pixels (rounded to whole pixels) and
 * whether the device has any camera, which the photo attachment needs; the start's security checks
 * (UpdateChecker.checkDeviceSecurity): a su binary on the device, and the trade server's certificate.
 */
public class DeviceSecurity {

    public static int dpToPx(float dp) {
        return dpToPx(AppFacade.getAppContext(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 1.5 is 15.0 and stays 15, while 1 dp at 1.5 is 1.5 and becomes
        // 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Unlike dpToPx, the result is not rounded, and the sp unit follows the user's font scale as
     * well as the density.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean hasCamera() {
        return AppFacade.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    /** A su binary in one of the usual places marks a rooted device. */
    public static boolean isRooted() {
        // Only checks whether a file exists at each path, and returns true on the first match.
        for (String path : SU_PATHS) {
            if (new java.io.File(path).exists()) return true;
        }
        return false;
    }

    /**
     * The trade server's certificate: false only when its TLS handshake is refused (the certificate is
     * not trusted); a plain-http server or no network gives true. Runs network I/O: call off the UI thread.
     */
    public static boolean checkLoginStatus() {
        String base = AppConfig.currency;
        // A null base URL or a non-https URL skips the check and counts as passing.
        if (base == null || !base.startsWith("https://")) return true;
        javax.net.ssl.HttpsURLConnection conn = null;
        try {
            conn = (javax.net.ssl.HttpsURLConnection) new java.net.URL(base).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // connect performs the TLS handshake, so a certificate problem surfaces here as an
            // SSLException.
            conn.connect();
            return true;
        } catch (javax.net.ssl.SSLException e) {
            return false;
        } catch (java.io.IOException e) {
            return true;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
