/*
 * Gives the app one static entry point for UI, theme, login-session and formatting helpers, nearly
 * all forwarded unchanged to AppHelper, LoginManager, StringUtil and SettingHelper. It keeps no
 * state of its own: the getters read static fields of those helpers at call time, and the setters
 * write straight into them. Only applyTheme, isGooglePlayAvailable and isResourceFlagEnabled add
 * logic of their own, choosing a theme, sending an analytics event, or comparing a string.
 */
package app.log;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.callback.ActivityCallback;
import app.resources.ColorIds;
import app.resources.StringIds;
import app.resources.StringIds2;

public class AppFacade {

    public static void renewQuoteServer() {
        // Forwards to LoginManager with no checks.
        LoginManager.renewQuoteServer();
    }

    public static void prepareFragment(Fragment fragment) {
        // Any fragment can be passed; the work of clearing its arguments is left to AppHelper.
        AppHelper.clearFragmentArguments(fragment);
    }

    /**
     * Set main background
     */
    public static void setViewBackground(View view, Drawable drawable) {
        AppHelper.setBackgroundCompat(view, drawable);
    }

    /**
     * Set flag
     */
    public static void setSessionValid(boolean bool) {
        // Writes the same static LoginManager.sessionValid flag that isSessionValid reads, with no
        // synchronisation.
        LoginManager.sessionValid = bool;
    }

    public static void setSessionTimeout(int i) {
        LoginManager.setSessionTimeout(i);
    }

    public static void setTextSize(View view, float size) {
        AppHelper.applyTextSize(view, size);
    }

    /**
     * Apply the theme, and optionally the window background, for the current background colour setting
     */
    public static void applyTheme(Activity activity, boolean bool) {
        // bgColor 0 and 1 both use windowBackground but different themes; 2 uses the alternative
        // background. Any other value leaves the theme and window unchanged. With bool false, only
        // the theme is set and the window background is left as it was.
        if (SettingHelper.bgColor == 0) {
            activity.setTheme(StringIds2.strResA);
            if (bool) {
                activity.getWindow().setBackgroundDrawableResource(ColorIds.windowBackground);
            }
        } else if (SettingHelper.bgColor == 2) {
            activity.setTheme(StringIds2.strResB);
            if (bool) {
                activity.getWindow().setBackgroundDrawableResource(ColorIds.windowBackgroundAlt);
            }
        } else if (SettingHelper.bgColor == 1) {
            activity.setTheme(StringIds2.strResC);
            if (bool) {
                activity.getWindow().setBackgroundDrawableResource(ColorIds.windowBackground);
            }
        }
    }

    /**
     * Run toast on ui
     */
    public static void showToast(String str, boolean bool) {
        // The meaning of the boolean is decided by AppHelper.showToast.
        AppHelper.showToast(str, bool);
    }

    /**
     * Replace child fragment
     */
    public static void replaceFragment(Fragment fragment, int i, Fragment fragment1) {
        AppHelper.replaceChildFragment(fragment, i, fragment1);
    }

    /**
     * Replace fragment
     */
    public static void replaceFragmentInActivity(FragmentActivity fragmentActivity, int i, Fragment fragment) {
        AppHelper.replaceFragment(fragmentActivity, i, fragment);
    }

    /**
     * Check play service
     */
    public static boolean isGooglePlayAvailable(Activity activity) {
        // Any result other than SUCCESS, including missing, outdated or disabled Play services,
        // counts as unavailable. An analytics event under the "Launcher" category is sent on both
        // paths, so each call logs one of the two labels.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                != ConnectionResult.SUCCESS) {
            AppHelper.sendAnalyticsEvent("Launcher", "GoogleService_N");
            return false;
        } else {
            AppHelper.sendAnalyticsEvent("Launcher", "GoogleService_Y");
            return true;
        }
    }

    public static String formatValue(Object obj, int i, int i1, boolean bool) {
        // Forwards the value and the two int settings unchanged to StringUtil.formatDecimalSigned.
        return StringUtil.formatDecimalSigned(obj, i, i1, bool);
    }

    public static String formatFileSize(Object obj) {
        return StringUtil.formatFileSize(obj);
    }

    public static int getScreenHeight() {
        // This and the other getters below read static AppHelper fields on each call, so they show
        // whatever AppHelper holds at that moment.
        return AppHelper.screenHeight;
    }

    public static int resolveColor(int i) {
        return AppHelper.resolveColor(i);
    }

    public static FragmentActivity getCurrentActivity() {
        return AppHelper.currentActivity;
    }

    public static Object[] buildPriceStyle(Context context, String str, int... i) {
        // The int varargs arrive as an array and are passed on as one array argument.
        return AppHelper.buildPriceStyle(context, str, i);
    }

    public static float getDensity() {
        return AppHelper.density;
    }

    public static Drawable getDrawableById(int resourceId) {
        return AppHelper.getDrawableRes(resourceId);
    }

    public static Context getAppContext() {
        return AppHelper.appContext;
    }

    public static Resources getAppResources() {
        return AppHelper.appResources;
    }

    public static FragmentActivity getMainActivity() {
       return AppHelper.rootActivity;
    }

    public static float getScale() {
        return AppHelper.getFontScale();
    }

    public static int getScreenDpi() {
        return AppHelper.screenDpi;
    }

    public static int getScreenWidth() {
        return AppHelper.screenWidth;
    }

    public static String getFormattedString(int i
            , Object... obj) {
        // The varargs are passed on as one array and used as format arguments for the string
        // resource i.
        return AppHelper.getString2(i, obj);
    }

    public static ActivityCallback getQuoteStore() {
        return AppHelper.getQuoteStore();
    }

    public static void configureEditText(EditText editText) {
       AppHelper.suppressSoftInput(editText);
    }

    public static void afterLogin(String string) {
        // The string is passed to LoginManager.afterLogin unchanged.
        LoginManager.afterLogin(string);
    }

    /**
     * Get auto login
     */
    public static boolean isAutoLogin() {
        return LoginManager.isAutoLogin();
    }

    /**
     * Check if string is empty
     */
    public static boolean isBlankOrNull(String obj) {
        // Delegates the blank test to StringUtil, so what counts as blank is decided there.
        return StringUtil.isBlankOrNull(obj);
    }


    public static boolean isFeatureDisabled() {
        return AppHelper.isFeatureDisabled();
    }

    public static boolean isSessionValid() {
        // Reads the same flag that setSessionValid writes.
        return LoginManager.sessionValid;
    }

    public static boolean isResourceFlagEnabled() {
        // True only when the resource text equals exactly "1"; writing the literal first keeps a
        // null result from throwing and makes it false.
        return "1".equals(AppHelper.getString2(StringIds.enabledFlag));
    }

    /**
     * Set layout width and height
     *
     * @param view   the target view
     * @param width  widths
     * @param height heights
     */
    public static void setViewSize(View view, int width, int height) {
        // The view and both dimensions are passed to AppHelper.resizeView unchanged.
        AppHelper.resizeView(view, width, height);
    }

    public static void removeChildFragment(Fragment parent, Fragment child) {
        // Forwards parent and child unchanged to AppHelper.removeChildFragment.
        AppHelper.removeChildFragment(parent, child);
    }
}
