/*
 * Shows one web page in an embedded web view, chosen from the fragment's "web_type" argument when
 * the view is created. onCreateView picks the URL and sets up the web view with a touch-blocking
 * loading overlay. The page loads only when sendRequest is called, which must come after
 * onCreateView because it uses webView.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

public class WebsiteFragment extends RefreshContentFragment {
    private String url;
    private View rootView;
    private View loadingView;
    private MyWebView webView;

    private void initWebView() {
        loadingView = rootView.findViewById(R.id.loading);
        // Swallow touches while the page is loading
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView = (MyWebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False keeps followed links loading inside this web view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay covers the page from load start until onPageFinished hides it.
                loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_dashborad_website, null);
        // getArguments must be non-null, and a missing web_type defaults to 1. The about-us URL is
        // used unless the value is 2 (website), 3 (announcement) or 5 (deposit), so 1, 4 or any
        // other value gives about-us.
        int tag = getArguments().getInt("web_type", 1);

        url = AppFacade.getFormattedString(R.string.com_talrotia_aboutus);
        if (tag == 2) {
            url = AppFacade.getFormattedString(R.string.com_talrotia_website);
        }
        if (tag == 3) {
            url = AppFacade.getFormattedString(R.string.com_talrotia_announcement);
        }
        if (tag == 5) {
            url = AppFacade.getFormattedString(R.string.com_talrotia_deposit);
        }

        initWebView();

        return rootView;
    }

    @Override
    public void _refreshUI(Message message) {

    }

    @Override
    public boolean onBackPressed() {
        // Back first tries MainHelper.closeOverlay and is consumed when that returns true;
        // otherwise the base class handles it.
        if (MainHelper.closeOverlay()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void sendRequest() {
        // Loads the URL chosen in onCreateView again on every call.
        webView.loadUrl(url);
    }
}
