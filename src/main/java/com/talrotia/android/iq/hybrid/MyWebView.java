/*
 * A WebView that applies its own settings through create() and watches the soft keyboard.
 * listenKeyboard switches the window to pan mode and registers onGlobalLayout on the activity's
 * first content child. Each layout pass compares the visible frame with the root view height and,
 * when the shown state flips, reports it to StateListener along with a bottom-out flag and an
 * offset. The visible flag is set by onResume, setListener and setVisible and cleared by onPause
 * and setVisible; pauseWebView and resumeWebView also remove and re-add the layout listener.
 */
package com.talrotia.android.iq.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core2.DeviceSecurity;

import app.log.AppFacade;

import app.login.StateListener;

public class MyWebView extends WebView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Static, so all instances share it; configure sets it from the app's debuggable flag.
     */
    private static boolean debugEnabled = false;
    private static int apiVersion = 0;
    private Activity activity;
    View contentView;
    private boolean visible = false;
    final int minKeyboardDp = 100;
    /**
     * Height difference, in dp, between the root view and the visible frame at which the keyboard
     * counts as shown.
     */
    final int keyboardMarginDp = 48 + 100;
    /**
     * Reused on every layout pass instead of allocating a new Rect.
     */
    final Rect visibleFrame = new Rect();
    StateListener keyboardListener = null;
    /**
     * A pixel position set by the caller, compared against the screen height in onGlobalLayout.
     */
    public int bottomOffset = 0;
    /**
     * Last reported state; the listener is called only when this changes.
     */
    boolean keyboardShown = false;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void configure(MyWebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        // File URLs may not read other files or other origins, even though file access is allowed
        // in general.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(-1);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        setCurrentApiVersion(Build.VERSION.SDK_INT);
        if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // On versions below JELLY_BEAN_MR1 these three named JavaScript interfaces are removed
        // from the page.
        if (apiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");
        }
        webview.setBackgroundColor(AppFacade.resolveColor(android.R.color.transparent));
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process.
        debugEnabled = (webview.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        setWebContentsDebuggingEnabled(debugEnabled);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException;
     * instances made with the constructors have no activity, and the keyboard methods need one.
     */
    public static MyWebView create(Context context) {
        MyWebView myWebView = new MyWebView(context);
        myWebView.activity = (Activity) context;
        configure(myWebView);
        return myWebView;
    }

    public static int getCurrentApiVersion() {
        return apiVersion;
    }

    public static void setCurrentApiVersion(int i) {
        apiVersion = i;
    }

    public void listenKeyboard() {
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The content child is looked up once and then cached.
        if (this.contentView == null) {
            this.contentView = ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        }
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void notifyScrollChanged() {
        // Old and new positions are equal, so overriding code sees a scroll callback without any
        // movement.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

    /**
     * Acts on the given WebView, not on this one; WebView timers are shared by all WebViews, so
     * resumeTimers undoes an earlier pauseTimers before destroy.
     */
    public void destroyWebView(WebView webView, boolean isError) {
        webView.clearHistory();
        webView.clearCache(false);
        if (isError) {
            webView.loadUrl("about:blank");
        }
        webView.onPause();
        webView.destroyDrawingCache();
        webView.resumeTimers();
        webView.destroy();
    }

    public void pauseWebView() {
        // The overridden onPause also clears visible, so layout passes stop reporting.
        onPause();
        pauseTimers();
        removeKeyboardListener();
    }

    public void removeKeyboardListener() {
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (this.contentView != null) {
            this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void resumeWebView() {
        onResume();
        resumeTimers();
        listenKeyboard();
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes are ignored while paused or hidden.
        if (!this.visible) {
            return;
        }
        boolean isFull;
        boolean isBottomOut;
        float margin = this.keyboardMarginDp;
        DisplayMetrics metrics = this.contentView.getResources().getDisplayMetrics();
        // For example, at a density of 2.0 the 148 dp margin becomes 296 px.
        int keyboardSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, metrics);
        this.contentView.getWindowVisibleDisplayFrame(this.visibleFrame);
        int height = this.contentView.getRootView().getHeight();
        Rect rect = this.visibleFrame;
        // For example, a root height of 1920 and a frame from 0 to 1100 give 820, which is at
        // least 296, so the keyboard counts as shown.
        int heightDiff = height - (rect.bottom - rect.top);
        // With the same numbers, a screen height of 1920 gives 1920 - 1100 = 820.
        int diff = AppFacade.getScreenHeight() - this.visibleFrame.bottom;
        if (heightDiff >= keyboardSpace) {
            isFull = true;
        } else {
            isFull = false;
        }
        // isBottomOut is true when bottomOffset lies within dpToPx(10) plus diff of the screen
        // bottom; with bottomOffset 1500 and dpToPx(10) of 20, 420 is not above 840, so it is
        // true.
        if (AppFacade.getScreenHeight() - this.bottomOffset > DeviceSecurity.dpToPx(10.0f) + diff) {
            isBottomOut = false;
        } else {
            isBottomOut = true;
        }
        // With the same numbers and dpToPx(5) of 10, the offset is 1500 - 820 + 10 = 690.
        int offset = (this.bottomOffset - diff) + DeviceSecurity.dpToPx(5.0f);
        if (isFull != this.keyboardShown) {
            this.keyboardShown = isFull;
            this.keyboardListener.onStateChanged(isFull, isBottomOut, offset);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
    }

    public void setListener(StateListener listener) {
        this.keyboardListener = listener;
        // Setting a listener also turns reporting on.
        this.visible = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
