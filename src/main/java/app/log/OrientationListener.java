/*
 * Watches the device's physical rotation and opens a chart when the device is turned away from the
 * current screen layout. It returns early if the angle is unknown, menu navigation is showing, a
 * dialog is open, the menu controller is ready, an alert is already pending, or chartMode is 1.
 * Angles within 15 degrees of 0 or 180 count as portrait, and angles within 15 degrees of 90 or
 * 270 count as landscape; any other angle does nothing.
 */
package app.log;

import android.content.Context;
import android.view.OrientationEventListener;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;

import app.chart.QuoteMenuFragment;
import app.chart.MainPager;
import state.DisplayState;
import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;

public class OrientationListener extends OrientationEventListener {

    public OrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        if (MenuNavigation.isShowing())
            return;
        // Returns if a dialog exists and is showing, or if a menu controller exists and reports
        // ready.
        if (!(DisplayState.currentDialog == null || !DisplayState.currentDialog.isShowing()) || (com.talrotia.library.android.util.AppHelper.getMenuController() != null &&
                com.talrotia.library.android.util.AppHelper.getMenuController().isReady())) {
            return;
        }
        if (AppHelper.hasPendingAlert || SettingHelper.chartMode == 1) {
            return;
        }
        // The physical angle matches the current layout, so the alert flags are cleared.
        if ((!AppHelper.isLandscape()
                && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
                || (AppHelper.isLandscape()
                && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))) {
            AppHelper.hasPendingAlert = false;
            if (AppHelper.isAlertVisible)
                AppHelper.isAlertVisible = false;
        } else if (((AppHelper.isLandscape() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
                || (!AppHelper.isLandscape() && ((orientation > 75 && orientation < 105)
                || (orientation > 255 && orientation < 285)))) && !AppHelper.isAlertVisible) {
            // Set before opening the chart, so later callbacks return early at the pending-alert
            // check above.
            AppHelper.hasPendingAlert = true;
            BaseFragment fragment = com.talrotia.library.android.util.AppHelper.primaryFragment;
            if (fragment instanceof QuoteInfoFragment || fragment instanceof QuoteFragment2) {
                String quoteCode = com.talrotia.library.android.util.AppHelper.getActiveQuoteCode();
                // The chart type is "I5", or "I5A" for quote codes starting with "SH." or "SZ."; a
                // null code keeps "I5".
                String chartType = "I5";
                if (quoteCode != null && (quoteCode.startsWith("SH.") || quoteCode.startsWith("SZ.")))
                    chartType = "I5A";
                com.talrotia.library.android.util.AppHelper.openChart(com.talrotia.library.android.util.AppHelper.currentActivity, quoteCode, chartType);
            }else if(fragment instanceof MainPager || (fragment instanceof QuoteMenuFragment)){
                com.talrotia.library.android.util.AppHelper.openChart(com.talrotia.library.android.util.AppHelper.currentActivity, com.talrotia.library.android.util.AppHelper.extraQuery, "I5");
            }
        }
    }
}
