/*
 * Shows the prospectus page for one IPO in a WebView. The URL comes from the fragment argument
 * "eipo_prospectus_url". JavaScript and zoom are enabled, and a progress bar is visible while each
 * page loads. Links are opened inside the same WebView. Pressing back reloads the main content
 * instead of performing the default back step.
 */
package app.core4;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

public class EipoProspectusFragment extends RefreshContentFragment {
    WebView webView;
    View rootView;
    ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = inflater;
        rootView = mInflater.inflate(R.layout.eipo_prospectus, null);
        webView = (WebView) rootView.findViewById(R.id.webview_eipo_prospectus);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setSupportZoom(true); // 启用支持缩放
        // Wide viewport together with overview mode lays the page out at its own width, then zooms
        // it out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        webView.setWebViewClient(new ProspectusWebViewClient());
        MainHelper.setPageTitle(AppFacade.getFormattedString(R.string.eiposubscription_button_prospectus));
        // The fragment must be given arguments that contain "eipo_prospectus_url" before it is
        // shown.
        Bundle args = getArguments();
        String url = args.getString("eipo_prospectus_url");
        webView.loadUrl(url);
        webView.requestFocus();
        return rootView;
    }

    /**
     * Keeps navigation inside this WebView and shows loadingBar from onPageStarted until
     * onPageFinished.
     */
    public class ProspectusWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        /**
         * Load errors and individual resource loads are ignored, so only onPageFinished hides the
         * progress bar.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Returning true consumes the back press, after asking MainHelper to reload the content.
     */
    @Override
    public boolean onBackPressed() {
        MainHelper.reloadContent();
        return true;
    }

}
