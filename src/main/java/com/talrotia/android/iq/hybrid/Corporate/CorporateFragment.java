/*
 * Hosts a web page in a custom WebView and feeds it account and client data through a JavaScript
 * bridge. onCreateView builds the WebView and registers JSBridge under the name "AndroidFund"
 * along with the page and chrome clients. It then fills the bridge with language, client id, base
 * URL and session id before the first load. The page reads those values back through prompt()
 * calls that onJsPrompt answers, while script URLs are pushed into the page as loading progresses.
 * Visibility changes and account updates reload the page for the current accountId, and a pending
 * ChatScripts bundle delivers exchange, stock code and record date once.
 */
package com.talrotia.android.iq.hybrid.Corporate;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import app.chatroom.ChatScripts;
import app.core2.LoginParams;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.StateListener;
import app.msgtype.TradeStorage;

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

import java.util.List;

/**
 * Corporate Fragment
 *
 */
public class CorporateFragment extends RefreshContentFragment implements StateListener {

    /**
     * Built from corpActionUrl with [DOMAIN] replaced and then region-adjusted in onCreate; it is
     * the page that onPageStarted compares against and that the redirect rules and reloads load.
     */
    private String url = AppConfig.corpActionUrl.replace("[DOMAIN]", AppConfig.localeName);
    private RelativeLayout rootLayout;
    private View loadingLayout;
    private String sessionId;
    public MyWebView webView;
    public JSBridge jsBridge;
    /**
     * Reset whenever progress is 25 or less and set after the init-data script is injected above
     * that, so each load injects the script once.
     */
    public boolean jsonInjected = false;
    /**
     * True from the end of initWebView until destroyWebView; it gates loadCorpActionPage and the
     * overlay hiding in setUserVisibleHint.
     */
    public boolean initialized = false;
    public boolean visible = false;
    /**
     * Set only when the main url starts loading and cleared at progress 100; performRequest does
     * not reload while it is true.
     */
    boolean pageLoading = false;
    /**
     * Holds a ChatScripts bundle aimed at "Corporate" until its data is sent to the page, then it
     * is nulled so the data is delivered once.
     */
    private Bundle corpActionBundle = null;
    List<Client> clients;
    /**
     * Stays "" until the fragment is first shown; "" and "---" both mean no account, which gives a
     * blank page and blocks reloads.
     */
    String accountId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the first load already uses the region-adjusted
        // url.
        url = LoginManager.changeServerRegion(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hybrid_main, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        loadingLayout = view.findViewById(R.id.loading_layout);
        // Setting even a null click listener marks the overlay clickable, so it consumes touches
        // instead of passing them to the WebView beneath.
        loadingLayout.setOnClickListener(null);
        webView = MyWebView.create(getContext());
        webView.setListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        webView.setLayoutParams(layoutParams);
        // Index 0 puts the WebView below the layout's existing children, so the loading overlay
        // draws on top of it.
        rootLayout.addView(webView, 0);
        restoreCorpActionBundle();
        sessionId = LoginParams.valueMap.get("sessionId");
        // visible can already be true here if setUserVisibleHint ran before the view was created.
        if(visible) {
            webView.listenKeyboard();
        }
        // The bridge must exist before bindWebView registers it and initWebView fills it.
        jsBridge = new JSBridge(this);
        bindWebView();
        initWebView();
        return view;
    }

    private void bindWebView() {
        webView.addJavascriptInterface(jsBridge, "AndroidFund");
        // 绑定系统的WebChromeClient
        webView.setWebChromeClient(new ChromeClient());
        // 绑定系统的WebViewClient
        webView.setWebViewClient(new PageClient());
        // Records the raw Y of each press; returning false lets the WebView still handle the
        // touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    webView.bottomOffset = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    /**
     * Joins client ids with commas and their Gson JSON into an array; e.g. clients A and B give
     * "A,B" and "[{...A},{...B}]". It then loads either the page or a blank one.
     */
    private void refreshWebContent(){
        // the client list is fetched again unless it is known to be empty
        if(clients == null || clients.size() >= 1) clients = TradeStorage.getClients();
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < clients.size(); i++) {
            Gson gson = new Gson();
            Client c = clients.get(i);
            String userId = c.getClientId();
            String clientInfo = gson.toJson(c);
            sb.append(userId);
            sb2.append(clientInfo);
            if (i != clients.size() - 1) {
                sb.append(",");
                sb2.append(",");
            }
        }
        jsBridge.setClientIds(sb.toString());
        jsBridge.setClientInfo("[" + sb2 + "]");
        // With no account chosen the WebView is cleared instead of loading the page.
        if(accountId.equals("---")||accountId.equals("")){
            webView.loadUrl("about:blank");
        }else {
            webView.loadUrl(url);
        }
        webView.requestFocus();
    }

    private void configureJsBridge() {
        // Maps "tc" to zh-TW and "sc" to zh-CN; any other code gives en.
        String language = SettingHelper.getNotificationLanCode().equals("tc")?"zh-TW":(SettingHelper.getNotificationLanCode().equals("sc")?"zh-CN":"en");
        jsBridge.setLanguage(language);
        // Until an account is chosen, the login clientName stands in as the client id.
        String clientId = accountId.equals("") ? LoginParams.valueMap.get("clientName") : accountId;
        jsBridge.setClientId(clientId);
        String baseUrl = app.trade2.AppConfig.tradeDomainTemplate.replace("[DOMAIN]", AppConfig.localeName);
        // The scheme is added before the region change, so the bridge receives a full https URL.
        baseUrl = LoginManager.changeServerRegion("https://"+baseUrl);
        jsBridge.setBaseURL(baseUrl);
        jsBridge.setSessionId(sessionId);
    }

    private void initWebView(){
        // Configuring first means the bridge already holds its values when the loaded page prompts
        // for them.
        configureJsBridge();
        refreshWebContent();
        initialized = true;
    }

    private void restoreCorpActionBundle() {
        // Only adopts a saved bundle when none is pending and its "to" is "Corporate"; a missing
        // "to" makes equals throw, which is caught and leaves no bundle.
        if(ChatScripts.savedBundle != null && corpActionBundle == null) {
            try {
                if(ChatScripts.savedBundle.getString("to").equals("Corporate")) {
                    corpActionBundle = ChatScripts.savedBundle;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                corpActionBundle = null;
            }
        }
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("Corporate", "CorporateFM onDestroy");
        // Passes the field itself, so the fragment's own WebView is the one torn down.
        destroyWebView(webView, false);
    }


    public void destroyWebView(WebView webView, boolean isStop){
        Logger.verbose("Corporate", "CorporateFM destroyWebView");
        // Cleared first so that later visibility changes skip loadCorpActionPage on the removed
        // view.
        initialized = false;
        rootLayout.removeAllViews();
        this.webView.destroyWebView(webView, isStop);
    }

    public void reloadContent(){
        // Called from setUserVisibleHint before onCreateView may have run, hence the null check.
        if(webView == null) return;
        if(accountId.equals("---")||accountId.equals("")){
            return;
        }
        webView.pauseWebView();
        jsBridge.setClientId(accountId);
        webView.resumeWebView();
        // Pending corporate-action data is sent to the current page before the page is reloaded.
        loadCorpActionPage();
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String host = error.getUrl() == null ? null : Uri.parse(error.getUrl()).getHost();
            if (host != null && (host.equals("ga.broker.example") || host.endsWith(".ga.broker.example"))){
            	handler.proceed();
            }else{
            	super.onReceivedSslError(view, handler, error);
            }
        }

        // 網頁開始加載
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the main url marks loading, so other pages never hold back performRequest.
            if(url.equals(CorporateFragment.this.url)){
                pageLoading = true;
            }
            Logger.verbose("Corporate", "onPageStarted process Url = " + url);
        }

        // Get Resources request
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.verbose("Corporate", "onLoadResource process Url = " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.verbose("Corporate", "shouldOverride___UrlLoading Url = " + url);
            // Refresh links, declaration links and the local index page all reload the main url;
            // returning true stops the WebView from loading the original link.
            if(url.contains("mobile://refresh")) {
                view.loadUrl(CorporateFragment.this.url);
                return true;
            } else {
            	if(url.contains("/i/declaration")){
            		view.loadUrl(CorporateFragment.this.url);
            		return true;
            	}else if(url.equals("file:///i/corpaction/index.html")) {
            		view.loadUrl(CorporateFragment.this.url);
            		return true;
            	}
            }
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            webView.notifyScrollChanged();

            Logger.verbose("Corporate", "onPageFinished process Url = " + url);
            // Except for "blob:file" URLs, injects a script that, if clientInfo is missing from
            // session storage, prompts for it; onJsPrompt answers with the client JSON.
            if(!url.contains("blob:file")) {
                view.loadUrl(jsBridge.createClientInfoFromMobile());
            }
            // Data waiting when the page finishes is sent once and then dropped.
            if(corpActionBundle != null) {
                String exchangeId = corpActionBundle.getString("exchangeId");
                String stockCode = corpActionBundle.getString("stockCode");
                String recordDate = corpActionBundle.getString("recordDate");
                view.loadUrl(jsBridge.sendCorpActionDataToWeb(exchangeId, stockCode, recordDate));
                corpActionBundle = null;
            }
            Logger.verbose("Corporate", "onPageFinished");
        }
    }

    public void loadCorpActionPage() {
        // Picks up any new bundle and sends it straight to the current page without reloading.
        restoreCorpActionBundle();
        if(corpActionBundle != null) {
            String exchangeId = corpActionBundle.getString("exchangeId");
            String stockCode = corpActionBundle.getString("stockCode");
            String recordDate = corpActionBundle.getString("recordDate");
            webView.loadUrl(jsBridge.sendCorpActionDataToWeb(exchangeId, stockCode, recordDate));
            corpActionBundle = null;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(  WebView view,  String  url,  String  message, JsResult result ){
            Logger.debug("Corporate", "onJsAlert url :" + url);
            Logger.debug("Corporate", "onJsAlert message :" + message);

            // A returncode_n3 alert is confirmed silently, corporate_msg gets a plain dialog, and
            // any other message gets an error-titled dialog only while visible; returning true
            // after confirming keeps the WebView from showing its own dialog.
            if (message.equals(getResources().getString(R.string.returncode_n3))) {
                result.confirm();
                return true;
            }
            if (message.equals(getResources().getString(R.string.corporate_msg))){
                new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppFacade.getFormattedString(R.string.corporate_msg));
                result.confirm();
                return true;
            }
            if (visible){
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(AppFacade.getFormattedString(R.string.login_error_title));
                dialog.showMsg(message);
            }
                result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            // Answers the two bridge keywords with the init JSON or the client list.
            if (message.equals(jsBridge.keywords_Data)) {
                result.confirm(jsBridge.getInitData());
                Logger.debug("Corporate", "initData");
            }
            if (message.equals(jsBridge.keywords_clientInfo)) {
                result.confirm(jsBridge.getClientInfo());
                Logger.debug("Corporate", "initClientInfo");
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.verbose("Corporate", "WebViewChromeClient onProgressChanged = " + newProgress);

            // The overlay hides from 80% on, before the load fully ends.
            if(newProgress >= 80)
                loadingLayout.setVisibility(View.GONE);
            else
                loadingLayout.setVisibility(View.VISIBLE);
            // For progress reports 10, 40, 70, 100 the flag resets at 10 and the script is
            // injected only at 40.
            if (newProgress <= 25) {
                jsonInjected = false;
            } else if (!jsonInjected) {
                view.loadUrl(jsBridge.createJsonFromMobile());
                jsonInjected = true;
            }
            if(newProgress == 100)
                pageLoading = false;
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // On showing, a changed AppConfig.userId is adopted and reloaded, then any pending
        // corporate-action data is sent once the view is initialized.
        if(isVisibleToUser){
            if(!accountId.equals(AppConfig.userId)){
                accountId = AppConfig.userId;
                reloadContent();
            }
            if(initialized) {
                loadCorpActionPage();
            }
        }else{
            if(initialized){
                // On hiding, an overlay still showing is hidden.
                if(loadingLayout.getVisibility() == View.VISIBLE)
                    loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(boolean isWindowFocusChanged, boolean isCloseState, int val) {
        // With val 300 while closing, the root moves to -300 + MENU_HEIGHT; any other state puts
        // it back at 0.
        if (val > 0 && isCloseState)
            rootLayout.setTranslationY(-val + MenuFragment.MENU_HEIGHT);
        else
            rootLayout.setTranslationY(0);
    }

    @Override
    public void performRequest() {
        // Acts only after a refresh click; the flag stays set while the page is loading, so a
        // later call retries.
        if(!isClickRefresh) return;
        if(webView != null && !pageLoading){
            if(!accountId.equals("---") && !accountId.equals("")){
                webView.loadUrl(url);
            }
            isClickRefresh = false;
        }
    }

    @Override
	public void updateAccount(String accountId) {
        // Ignores a repeated id and any update before the first showing sets accountId, so the
        // first account always comes from setUserVisibleHint.
        if(this.accountId.equals(accountId) || this.accountId.equals(""))
            return;
        this.accountId = accountId;
        reloadContent();
	}
}
