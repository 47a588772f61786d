/*
 * Shows an education web page in a WebView, with the address chosen by a "type" argument.
 * newInstance stores the type in the arguments and onCreate reads it back. onCreateView then
 * inflates the layout and calls initWebView, which configures the WebView and sets pageUrl:
 * "SH-HK" selects one string resource and any other type selects the other. The page is not loaded
 * at that point; sendRequest posts the load to mHandler, and the WebView client hides the loading
 * indicator when the page finishes.
 */
package app.raldelia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class EducationFragment extends RefreshContentFragment {
    private MyWebView webView;
    String type;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View rootView) {
        webView = (MyWebView) rootView.findViewById(ViewIds.webView);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            // Loading each link in this same WebView and returning true keeps navigation inside
            // the fragment instead of passing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (type.equals("SH-HK")) {
            pageUrl = AppHelper.getString2(StringIds.educationUrlShHk);
        } else {
            pageUrl = AppHelper.getString2(StringIds.educationUrl);
        }
        rootView.findViewById(ViewIds.spinner).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.sortBar).setVisibility(View.GONE);
    }

    private String pageUrl;

    public static final EducationFragment newInstance(String type) {
        EducationFragment fragment = new EducationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.educationLayout, null);
        initWebView(view);
        return createView(view);
    }

    @Override
    public void sendRequest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the load if initWebView has not yet chosen a URL.
                if (pageUrl != null)
                    webView.loadUrl(pageUrl);
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false without reloading when the page is already at the top. Otherwise it
        // scrolls up, reloads through performRequest and returns true.
        if (webView.getScrollY() == 0) return false;
        webView.scrollTo(0, 0);
        performRequest();
        return true;
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a screen view, posted to mHandler, each time the fragment becomes visible to the
        // user.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.sendScreenView("AShare_Education");
                }
            });
        }
    }
}
