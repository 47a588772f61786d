/*
 * A fragment that shows a MyWebView whose URL, analytics screen name and extra behaviour all
 * depend on an integer type taken from its arguments. onCreate reads that type and picks the URL:
 * a string resource for types 3, 4 and 5, or the URL given to newInstance for type 8. onCreateView
 * then sets up the web view, and sendRequest loads the URL through mHandler. For type 7 only, a
 * chrome client moves page video into a black full-screen container on the window's decor view,
 * and the back key first leaves full screen, then steps back through page history. Each time the
 * fragment becomes visible, it sends a screen-view event that matches its type.
 */
package app.market2;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class WebViewFragment extends RefreshContentFragment{
    /**
     * Read from arguments in onCreate; chooses the URL, the analytics name, whether the parent's
     * refresh control shows, and for 7 the progress view, full-screen video and back handling.
     */
    private int type;
    private boolean transparent;
    /**
     * Stays null unless type is 3, 4, 5 or 8; sendRequest then loads nothing.
     */
    private String url;
    private BaseFragment parentFragment;
    private MyWebView webView;
    private View progressView;
    /**
     * Non-null exactly while a custom view is shown full-screen, so it doubles as the full-screen
     * flag.
     */
    private RelativeLayout fullscreenContainer;
    /**
     * Stored in enterFullscreen and notified then cleared in exitFullscreen.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Only the first vararg is stored, and onCreate reads it back only when type is 8; calling
     * with no URL leaves the "url" key absent.
     */
    public static final WebViewFragment newInstance(int type , String... url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        if(url != null && url.length > 0)
            args.putString("url", url[0]);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View v){
        webView = (MyWebView)v.findViewById(ViewIds.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setTextZoom(100);
        if(type == 7){
            progressView = v.findViewById(ViewIds.progressView);
            progressView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(chromeClient);
        }
        if(transparent) {
            // Colour 0 is fully transparent ARGB, letting the layout behind show through.
            webView.setBackgroundColor(0);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading indicator after every finished page, including pages reached
                // by following links.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same web view; returning true tells WebView the load
                // was already handled.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Shows the parent's refresh control only for message UIREADY when updateType is non-zero,
        // and only on the two index tabs (types 1 and 2).
        if (UIREADY == msg.what && SettingHelper.updateType != 0){
            if(type == 1 || type == 2) {
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (fragment != null && fragment.refresh != null)
                    fragment.refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forwards the page's full-screen requests, such as HTML5 video, to enterFullscreen and
     * exitFullscreen.
     */
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            exitFullscreen();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            enterFullscreen(view,callback);
        }

    };

    @Override
    public boolean onBackPressed() {
        // Back handling for type 7 only: leaving full screen takes priority over page history;
        // otherwise the base class decides.
        if(type == 7){
            if(fullscreenContainer != null) {
                exitFullscreen();
                return true;
            }else if(webView != null && webView.canGoBack()){
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback){
        // When a custom view is already shown, a second one is refused at once by reporting it
        // hidden.
        if(fullscreenContainer != null){
            callback.onCustomViewHidden();
            return;
        }
        fullscreenContainer = new RelativeLayout(AppHelper.appContext);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // 16:9 video sized to the landscape screen height
        int width = AppHelper.screenWidth - AppHelper.getStatusBarHeight();
        // Example: screenWidth 1080 and status bar 72 give width 1008, so params are 1792 wide by
        // 1008 high; multiplying before dividing keeps integer precision.
        params.width = width*16/9;
        params.height = width;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);
        customViewCallback = callback;

        // The container goes on top of the whole decor view, so it covers the activity content,
        // and the orientation is locked to landscape.
        FrameLayout rootLayout = (FrameLayout)AppHelper.currentActivity.getWindow().getDecorView();
        AppHelper.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rootLayout.addView(fullscreenContainer);
    }

    private void exitFullscreen(){
        // Returns early when not in full screen, so onHideCustomView and back presses can both
        // call this without harm.
        if(fullscreenContainer == null)
            return;
        FrameLayout rootLayout = (FrameLayout)AppHelper.currentActivity.getWindow().getDecorView();
        AppHelper.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenContainer.removeAllViews();
        rootLayout.removeView(fullscreenContainer);
        fullscreenContainer = null;
        // Called last, after the container is gone, so WebView learns the custom view was hidden;
        // the callback is then dropped.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The event is posted to mHandler; type 2 also hides the shared TabPagerFragment sort
            // icon, and types outside 1 to 5 send nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type){
                        case 1:
                            AppHelper.sendScreenView("HKStock_Index_China");
                            break;
                        case 2:
                            AppHelper.sendScreenView("HKStock_Index_Global");
                            if(TabPagerFragment.sortIcon != null)
                                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                            break;
                        case 3:
                        case 4:
                            AppHelper.sendScreenView("AShare_Education");
                            break;
                        case 5:
                            AppHelper.sendScreenView("USStock_Education");
                            break;
                    }
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the view returned is whatever createView builds from it.
        View v = inflater.inflate(ResourceIds.webViewLayout, null);
        initWebView(v);
        return createView(v);
    }
    @Override
    public void onPause() {
        super.onPause();
        // For type 7, pausing sets the inherited hasSend flag to true.
        if(type == 7)
            hasSend = true;
    }
    @Override
    public void sendRequest() {
        // The load is posted to mHandler and skipped when url is null, which covers every type
        // except 3, 4, 5 and 8.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(url != null)
                    webView.loadUrl(url);
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentFragment is set only when the parent really is a BaseFragment, and stays null
        // otherwise.
        if(getParentFragment() instanceof BaseFragment){
            parentFragment = (BaseFragment) getParentFragment();
        }
        Bundle extra = getArguments();
        if(extra != null){
            // getInt yields 0 when "type" is missing, which matches no case below and leaves url
            // null.
            type = extra.getInt("type");
            switch(type){
                case 3:
                    url = AppHelper.getString(StringIds.aShareEducationUrl);
                    break;
                case 4:
                    url = AppHelper.getString(StringIds.aShareEducationUrlAlt);
                    break;
                case 5:
                    url = AppHelper.getString(StringIds.usStockEducationUrl);
                    break;
                case 8:
                    url = extra.getString("url");
                    break;
            }
        }
    }
	
	@Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top; otherwise it scrolls to the top, calls
        // performRequest and returns true.
        if(webView.getScrollY() == 0)
            return false;
        else{
            webView.scrollTo(0,0);
            performRequest();
            return true;
        }
    }

}
