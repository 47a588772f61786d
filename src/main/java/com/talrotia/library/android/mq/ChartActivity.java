/*
 * Hosts the full-screen chart. onCreate makes this the current activity, sets the starting
 * orientation from SettingHelper.chartMode, wires the retry prompt and banner to LiveData values
 * in LiveDataRegistry, and places a FullChartFragment built from the intent extras. The banner and
 * retry observers share lastStatus, so banner status 2 keeps the retry prompt hidden. The inner
 * OrientationListener reads device angles and either finishes the activity or forces an
 * orientation, coordinating with exitChart through the static AppHelper flags hasPendingAlert,
 * isAlertVisible and isChartBackNav.
 */
package com.talrotia.library.android.mq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.log.AppFacade;
import app.log.LocaleContextWrapper;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import app.chart.fullscreen.FullChartFragment;

import com.talrotia.library.android.util.LiveDataKeys;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import state.DisplayState;

/**
 * Activity hosting the full-screen chart
 */
public class ChartActivity extends FragmentActivity {

    /**
     * When starting the activity, put all the arguments inside this var
     */
    public static Bundle launchArgs = new Bundle();
    /**
     * Created in onCreate, enabled in onResume and disabled in onPause, so angles arrive only
     * while the activity is in the foreground.
     */
    ChartActivity.OrientationListener orientationListener;
    public LinearLayout retryLayout;
    private TransTextView retryText;
    private View bannerView;
    /**
     * Holds -1 until the first banner status arrives; the retry observer will not show its prompt
     * while this holds 2.
     */
    private int lastStatus = -1;

    /**
     * set the views in the layout used when the data acquisition failed
     */
    private void setupRetryView() {
        // Runs first, so the banner observer that maintains lastStatus is registered before the
        // retry observer that reads it.
        setupBannerObserver();
        retryLayout = findViewById(ViewIds.retry_layout);
        retryText = retryLayout.findViewById(ViewIds.message_text);

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                // The prompt is hidden even when the base fragment is not a FullChartFragment; in
                // that case no new request is made.
                if (MainHelper.getBaseFragment() != null && MainHelper.getBaseFragment() instanceof FullChartFragment) {
                    ((FullChartFragment) MainHelper.getBaseFragment()).performRequest();
                }
            }
        });


        LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.RETRY_VISIBLE).observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                if (retryLayout == null) {
                    return;
                }
                if (object == null || !(object instanceof Boolean)) {
                    return;
                }
                // True shows the prompt only if it is not already visible and the banner is not in
                // status 2; false hides it.
                if ((Boolean) object) {
                    if (retryLayout.getVisibility() != View.VISIBLE && lastStatus != 2) {
                        retryText.setText(AppFacade.getFormattedString(StringIds.retry_message));
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (retryLayout.getVisibility() != View.GONE) {
                        retryLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void setupBannerObserver() {
        bannerView = findViewById(ViewIds.banner_view);
        // Without the new layout, the banner view is looked up but no observer is attached, so the
        // banner keeps its inflated visibility and lastStatus stays -1.
        if (!AppHelper.useNewLayout) {
            return;
        }
        TransTextView bannerText = bannerView.findViewById(ViewIds.message_text);
        // Because lastStatus starts at -1, the stored value re-posted after registration is
        // applied once if it is 0, 1 or 2; null is ignored.
        LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.BANNER_STATUS).observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                if (object == null || !(object instanceof Integer)) {
                    return;
                }
                int status = (int) object;
                // Repeats of the current status are dropped. Any value other than 0, 1 or 2 is
                // still stored but changes no view, and storing it after 2 lifts the retry block.
                if (status == lastStatus) return;
                lastStatus = status;
                switch (status) {
                    case 0:
                        //close banner view
                        bannerView.setVisibility(View.GONE);

                        break;
                    case 1:
                        //show banner view
                        bannerText.setText(AppFacade.getFormattedString(StringIds.banner_message));
                        bannerView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        //show banner view; the retry prompt stays hidden in this state
                        bannerText.setText(AppFacade.getFormattedString(StringIds.banner_no_retry_message));
                        bannerView.setVisibility(View.VISIBLE);
                        break;

                }

            }
        });
        // re-post the current value so the observer runs with it
        LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.BANNER_STATUS).setValue(LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.BANNER_STATUS).getValue());
    }

    /**
     * called when the back key is pressed
     * exit the chart to the previous page
     * and reset flags of the app
     */
    public void exitChart() {
        // In chart mode 1, a back press while the screen is forced to sensor landscape returns to
        // portrait instead of finishing; every other case finishes. Each path sets isAlertVisible
        // true, which stops the listener from forcing landscape again.
        if (SettingHelper.chartMode == 1) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                AppHelper.hasPendingAlert = false;
                AppHelper.isAlertVisible = true;
                AppHelper.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                AppHelper.currentActivity.finish();
                AppHelper.isAlertVisible = true;
                AppHelper.hasPendingAlert = false;
            }
        } else {
            AppHelper.currentActivity.finish();
            AppHelper.isAlertVisible = true;
            AppHelper.hasPendingAlert = false;
        }
    }

    /**
     * Shows a new chart fragment with the given arguments
     *
     * @param intent
     */
    public void showChartFragment(Bundle intent) {
        // postValue delivers the cleared flag on the main thread later, not during this call.
        LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.RETRY_VISIBLE).postValue(false);
        Fragment fragment = new FullChartFragment();
        fragment.setArguments(intent);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(ViewIds.chart_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, SettingHelper.getLocale()));
    }

    /**
     * Integer.MIN_VALUE matches no orientation constant, so the first configuration change always
     * rebuilds the chart. Later changes rebuild only when the orientation really differs.
     */
    private int lastOrientation = Integer.MIN_VALUE;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            showChartFragment(launchArgs);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setCurrentActivity(this);
        // Mode 1 opens in portrait; any other mode opens in sensor landscape, which follows either
        // landscape direction.
        if (SettingHelper.chartMode == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(ResourceIds.activity_chart);
        setupRetryView();

        orientationListener = new ChartActivity.OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);

        if (!orientationListener.canDetectOrientation()) {
            CustomToast.makeText(this, "Can't Detect Orientation!", 1L).show();
        }
        // The loginState extra is applied after setupRetryView, so the banner setup above saw the
        // earlier useNewLayout value; hasNewsFeed is set to the opposite of useNewLayout.
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("loginState")) {
                AppHelper.useNewLayout = intent.getBooleanExtra("loginState", false);
                AppHelper.hasNewsFeed = !AppHelper.useNewLayout;
            }
        }

        // The first fragment takes the intent extras; rebuilds after rotation take launchArgs
        // instead.
        showChartFragment(getIntent().getExtras());


    }

    @Override
    protected void onDestroy() {
        if (LoginManager.progressDialog != null) {
            if (LoginManager.progressDialog.isShowing()) {
                LoginManager.progressDialog.dismiss();
            }
        }
        if (LoginManager.errorDialog != null) {
            if (LoginManager.errorDialog.isShowing()) {
                LoginManager.errorDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, android.view.KeyEvent event) {
        // Only the first back event of a press exits; key repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitChart();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this the current activity again, so exitChart, which works through
        // AppHelper.currentActivity, acts on it after another activity was in front.
        AppHelper.currentActivity = this;
        orientationListener.enable();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Switches between portrait and landscape chart as the device is rotated
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Angles run from 0 to 359 degrees. A flat device reports ORIENTATION_UNKNOWN and is
            // skipped, as are readings while the data listener is inactive or a dialog is showing.
            if (orientation == ORIENTATION_UNKNOWN) return;
            if (!AppHelper.getDataListener().isActive()) {
                return;
            }
            if (DisplayState.currentDialog != null && DisplayState.currentDialog.isShowing()) {
                return;
            }
            // The bands cover 15 degrees either side of upright (0, 180) and sideways (90, 270).
            // This branch runs when the angle agrees with AppHelper.isLandscape(), for example not
            // landscape at 350 degrees. Without back navigation it finishes the activity; with it,
            // a pending switch is cancelled by forcing portrait.
            if (((!AppHelper.isLandscape() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))) || (AppHelper.isLandscape() && ((orientation > 75 && orientation < 105 || (orientation > 255 && orientation < 285)))))) {
                if (!AppHelper.isChartBackNav) {
                    ChartActivity.this.finish();
                    AppHelper.hasPendingAlert = false;
                } else {
                    if (AppHelper.hasPendingAlert) {
                        AppHelper.hasPendingAlert = false;
                        ChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                // The net effect leaves isAlertVisible false, which lets the branch below force
                // landscape again.
                AppHelper.isAlertVisible = true;
                AppHelper.isAlertVisible = false;
            } else if (((AppHelper.isLandscape() && ((orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))) || (!AppHelper.isLandscape() && ((orientation > 75 && orientation < 105 || (orientation > 255 && orientation < 285)))))) && AppHelper.isChartBackNav) {
                if (!AppHelper.hasPendingAlert && !AppHelper.isAlertVisible) {
                    AppHelper.hasPendingAlert = true;
                    ChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }


}
