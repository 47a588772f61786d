/*
 * Hosts the e-statement web page in a WebView and supplies it with session, language and client
 * data. On view creation it builds the WebView and wires the chrome and web clients and a
 * JSBridge. It then fills the bridge with language, client id, base URL and session id, and loads
 * the home URL only when an account is set. The page pulls that data back through JavaScript
 * prompts that the chrome client answers, while progress callbacks show and hide the loading
 * overlay. File bytes handed over by the page come back as message 0 with a file path, which opens
 * an external PDF viewer, and account changes reload the home URL.
 */
package com.talrotia.android.iq.hybrid.eStatement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.android.iq.nstd.msg.Client;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.ettrade.ssplus.android.mib.R;
import com.google.gson.Gson;

import app.core2.LoginParams;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.StateListener;
import app.msgtype.TradeStorage;
import app.trade2.TradeUtil;

import java.io.File;
import java.util.List;

public class EStatementFragment extends RefreshContentFragment implements StateListener {

    /**
     * Empty until an account is known; both "" and "---" count as no account, and every load path
     * checks both before loading the home URL.
     */
    String account = "";
    List<Client> clients;
    public JSBridge jsBridge;
    private RelativeLayout contentLayout;
    private View loadingLayout;


    public MyWebView webView;
    /**
     * The configured e-statement URL with [DOMAIN] replaced by the locale name; onCreate also
     * passes it through changeServerRegion, so later comparisons such as the one in onPageStarted
     * use the adjusted value.
     */
    private String homeUrl = AppConfig.estatementUrl.replace("[DOMAIN]", AppConfig.localeName);
    private String sessionId;
    /**
     * Set once the init-data script has been sent for the current load and cleared when progress
     * falls to 25 or below, so each new load injects it once.
     */
    public boolean jsDataInjected = false;
    /**
     * True after initAndLoad and false after destroyWebView; setUserVisibleHint only hides the
     * overlay while this is true.
     */
    public boolean pageShown = false;
    public boolean visible = false;
    /**
     * Set when the home URL starts loading and cleared at progress 100; performRequest does not
     * reload while it is true.
     */
    boolean urlLoading = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * PDF is opened there rather than on whatever thread posts the message.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // message 0 carries the path of a downloaded PDF
            if (msg.what == 0) {
                try {
                    String filePath = msg.getData().getString("filePath");
                    openPdfFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    TradeUtil.showToast(getContext(), R.string.no_reader_found);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here because onCreate runs before onCreateView, where initAndLoad first loads
        // homeUrl.
        homeUrl = LoginManager.changeServerRegion(homeUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.hybrid_main, null);
        // initialize root and loading views
        contentLayout = (RelativeLayout) fragmentView.findViewById(R.id.root);
        loadingLayout = fragmentView.findViewById(R.id.loading_layout);
        // Setting even a null click listener makes the view clickable, so the overlay consumes
        // touches instead of passing them to the WebView beneath it.
        loadingLayout.setOnClickListener(null);
        //initialized WebView
        webView = MyWebView.create(getContext());
        webView.setListener(this);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        webView.setLayoutParams(params);
        // Index 0 places the WebView below the loading overlay that is already in the layout, so
        // the overlay draws on top.
        contentLayout.addView(webView, 0);
        // Read only here, so the bridge keeps this session id until the view is created again.
        sessionId = LoginParams.valueMap.get("sessionId");
        // Keyboard listening starts only if the fragment is already visible when the view is
        // created; setUserVisibleHint does not start it later.
        if (visible) {
            webView.listenKeyboard();
        }
        // The bridge must exist before setupWebView registers it and initAndLoad fills it.
        jsBridge = new JSBridge(this);

        setupWebView();
        initAndLoad();
        return fragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("eStatement", "eStatementFM onDestroy");
        // destroyWebView also removes every child of contentLayout, including the loading overlay.
        destroyWebView(webView, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    private class EStatementChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.debug("eStatement", "onJsAlert url :" + url);
            Logger.debug("eStatement", "onJsAlert message :" + message);
            // An alert whose text equals the returncode_n3 string is confirmed silently, with no
            // dialog.
            if (message.equals(getResources().getString(R.string.returncode_n3))) {
                result.confirm();
                return true;
            }
            // The dialog appears only while the fragment is visible, but the alert is always
            // confirmed so the page's script can continue.
            if (visible) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(AppFacade.getFormattedString(R.string.login_error_title));
                dialog.showMsg(message);
            }
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The injected scripts call prompt() with one of the bridge keywords, and the answer
            // becomes the prompt's return value in the page; returning true keeps WebView from
            // showing its own prompt dialog.
            if (message.equals(jsBridge.keywords_Data)) {
                result.confirm(jsBridge.getInitData());
                Logger.debug("eStatement", "initData");
            }
            if (message.equals(jsBridge.keywords_clientInfo)){
                result.confirm(jsBridge.getClientInfo());
                Logger.debug("eStatement", "initClientInfo");
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.info("eStatement", "WebViewChromeClient onProgressChanged = " + newProgress);
            // The overlay hides from 80 percent on: progress 60 shows it and 85 hides it.
            if (newProgress >= 80) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Progress of 25 or below counts as a new load and clears the flag, and the first
            // callback above 25 injects the script once: 10 clears, 40 injects and sets the flag,
            // 70 does nothing.
            if (newProgress <= 25) {
                jsDataInjected = false;
            } else if (!jsDataInjected) {
                view.loadUrl(jsBridge.createJsonFromMobile());
                jsDataInjected = true;
            }
            // This clears the flag at 100 for any page, although only the home URL sets it.
            if(newProgress == 100){
                urlLoading = false;
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class EStatementWebClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            Logger.info("eStatement", "onLoadResource process Url = " + url);
            // A statement download shows the overlay, which openPdfFile hides again, as does
            // progress reaching 80.
            if (url.contains("i/dlStmt")) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("eStatement", "shouldOverride___UrlLoading Url = " + url);
            // Both the refresh scheme and declaration pages are replaced by the home URL;
            // returning true stops WebView from navigating to the original URL.
            if (url.contains("mobile://refresh")) {
                view.loadUrl(homeUrl);
                return true;
            } else if (url.contains("/i/declaration")) {
                view.loadUrl(homeUrl);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Qualified because the parameter shadows the field; notifyScrollChanged is a
            // MyWebView method.
            EStatementFragment.this.webView.notifyScrollChanged();
            Logger.info("eStatement", "onPageFinished process Url = " + url);
            // Sent after every finished page except blob:file ones; the script itself only prompts
            // when sessionStorage has no clientInfo yet.
            if (!url.contains("blob:file")) {
                webView.loadUrl(jsBridge.createClientInfoFromMobile());
            }
            Logger.info("eStatement", "onPageFinished");

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // An exact match, so a home URL reached with extra query text or through a redirect
            // does not set urlLoading.
            if (url.equals(homeUrl)) {
                urlLoading =true;
            }
            Logger.info("eStatement", "onPageStarted process Url = " + url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private void setupWebView() {
        // The page reaches the bridge's @JavascriptInterface methods through the name AndroidFund.
        webView.addJavascriptInterface(jsBridge, "AndroidFund");
        final EStatementChromeClient chromeClient = new EStatementChromeClient();
        webView.setWebChromeClient(chromeClient);

        EStatementWebClient webViewClient = new EStatementWebClient();
        webView.setWebViewClient(webViewClient);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stores the raw screen Y of each touch-down on the WebView; returning false
                    // lets the WebView still handle the touch.
                    webView.bottomOffset = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    private void loadWebContent() {
        // Collect the important info

        if (clients == null || clients.size() >= 1) {
            clients = TradeStorage.getClients();
        }

        // The loop builds two parallel strings: clients A and B give "A,B" and "[{A json},{B
        // json}]", and an empty list gives "" and "[]".
        StringBuilder clientIds_buffer = new StringBuilder();
        StringBuilder clientInfo_buffer = new StringBuilder();
        for (int i = 0; i < clients.size(); i++) {
            Gson gson = new Gson();
            Client client = clients.get(i);
            String id = client.getClientId();
            String json = gson.toJson(client);
            clientIds_buffer.append(id);
            clientInfo_buffer.append(json);
            if (i != clients.size() - 1) {
                clientIds_buffer.append(",");
                clientInfo_buffer.append(",");
            }
        }

        jsBridge.setClientIds(clientIds_buffer.toString());
        jsBridge.setClientInfo("[" + clientInfo_buffer + "]");

        // Without an account the page is not requested, and about:blank is shown instead.
        if (!account.equals("---") && !account.equals("")) {
            webView.loadUrl(homeUrl);
        } else {
            webView.loadUrl("about:blank");
        }
        webView.requestFocus();
    }

    private void prepareJsBridge() {
        String lanCode;
        // The notification language code maps tc to zh-TW, sc to zh-CN and anything else to en.
        if (SettingHelper.getNotificationLanCode().equals("tc"))
            lanCode = "zh-TW";
        else if (SettingHelper.getNotificationLanCode().equals("sc"))
            lanCode = "zh-CN";
        else lanCode = "en";
        jsBridge.setLanguage(lanCode);

        String usedClientId = "";
        // An empty account falls back to the login clientName, while "---" is passed through as it
        // is.
        if (account.equals("")) {
            usedClientId = LoginParams.valueMap.get("clientName");
        } else
            usedClientId = account;

        jsBridge.setClientId(usedClientId);
        
        // Built like homeUrl: https plus the trade domain template with [DOMAIN] replaced, then
        // adjusted for the server region.
        String baseURL = LoginManager.changeServerRegion("https://" + app.trade2.AppConfig.tradeDomainTemplate.replace("[DOMAIN]", AppConfig.localeName));
        jsBridge.setBaseURL(baseURL);

        // Relies on onCreateView having read sessionId before initAndLoad runs.
        jsBridge.setSessionId(sessionId);
    }

    private void initAndLoad() {
        // The bridge fields are filled before the page loads, so the first prompt receives
        // complete data.
        prepareJsBridge();
        loadWebContent();

        pageShown = true;
    }

    private void openPdfFile(String filePath) {
        // Hides the overlay that onLoadResource showed for the download.
        loadingLayout.setVisibility(View.GONE);
        File file = new File(filePath);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // matching provider covers the file, and the handler's catch turns that into a toast.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        // The read grant lets the external viewer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        getContext().startActivity(intent);
    }

    /**
     * The parameter and mustClean are passed on to the field's own destroyWebView, which does the
     * teardown.
     */
    public void destroyWebView(WebView webView, boolean mustClean) {
        Logger.info("eStatement", "eStatementFM destroyWebView");
        pageShown = false;
        contentLayout.removeAllViews();
        this.webView.destroyWebView(webView, mustClean);
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Does nothing before the view exists; only clientId changes, while clientIds and clientInfo
     * keep the values from the last loadWebContent.
     */
    public void reloadIfAccountSet() {
        if(webView==null)
            return;
        if (!account.equals("---") && !account.equals("")) {
            webView.pauseWebView();
            jsBridge.setClientId(account);
            webView.resumeWebView();
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    public void sendRequest() {
        //doesn't send
    }

    @Override
    public void performRequest() {
        // Acts only on a user refresh; the flag stays set while a load is in progress or there is
        // no WebView, so a later call can still reload.
        if(!isClickRefresh)
            return;
        if(webView != null && !urlLoading){
            if (!account.equals("---") && !account.equals("")) {
                webView.loadUrl(homeUrl);
            }
            isClickRefresh = false;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        //no ui part here
    }

    @Override
    public void onStateChanged(boolean isRefresh, boolean isAnimation, int height) {
        // During an animation with positive height the content moves up by height minus
        // MENU_HEIGHT; with height 300 and a MENU_HEIGHT of 100 the offset is -200.
        if (height > 0 && isAnimation) {
            contentLayout.setTranslationY(-height + MenuFragment.MENU_HEIGHT);
        } else
            contentLayout.setTranslationY(0);
    }

    @Override
    public void updateAccount(String acc){
        // Changes only when the new value differs and an account is already set, so the first
        // account comes from setUserVisibleHint.
        if (!account.equals(acc) && !account.equals("")) {
            account = acc;
            reloadIfAccountSet();
        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.visible = visible;
        if (visible) {
            // When the fragment becomes visible it adopts AppConfig.userId and reloads if that
            // value is a real account.
            if (!account.equals(AppConfig.userId)) {
                account = AppConfig.userId;
                reloadIfAccountSet();
            }
        } else {
            // When the fragment is hidden after the page has been shown, a visible overlay is
            // hidden.
            if (pageShown && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

}
