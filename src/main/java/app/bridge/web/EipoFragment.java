/*
 * Hosts the IPO web page in a WebView, passes login and client data to it through a JavaScript
 * bridge, and turns custom URLs from the page into native actions: opening the system browser,
 * starting an order ticket, or adding a calendar event. onCreateView builds the WebView and
 * bridge, setupWebView installs the clients and touch handling, and initialize sets the bridge
 * parameters before the first load. Page callbacks (prompt, progress, page finished) inject
 * scripts the bridge builds. File choosers share request code 3212 with onActivityResult.
 * accountId gates loading, pendingBundle carries an IPO id until it is injected, and pendingEvent
 * holds a calendar event across dialog, permission request and calendar callbacks.
 */
package app.bridge.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.log.Logger;
import app.log.AppFacade;
import app.login.AppConfig;
import app.login.PermissionHelper;
import app.login.StateListener;
import app.chatroom.ChatScripts;
import app.msgtype.TradeStorage;
import app.calendar2.CalendarEventInserter;
import app.core2.LoginParams;
import app.core2.MediaUtils;
import app.core2.UriPathResolver;
import app.core2.BitmapScaler;
import app.trade2.TradeUtil;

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

import java.io.File;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StateListener supplies updateAccount and onStateChanged. CalendarCallback receives the outcome
 * of calendarHelper.addEvent through onSuccess, onInsertFailed and onNoCalendar.
 */
public class EipoFragment extends RefreshContentFragment implements StateListener, CalendarEventInserter.CalendarCallback {

    public MyWebView webView;
    /**
     * Empty until setUserVisibleHint copies AppConfig.userId. Both "" and "---" mean no account,
     * so loadWebPage shows about:blank and refreshWeb and performRequest skip the load.
     */
    String accountId = "";
    /**
     * The [DOMAIN] placeholder is filled with the locale name here, and onCreate then passes the
     * result through changeServerRegion. onPageStarted compares against this final value.
     */
    public String url = AppConfig.ipoUrl.replace("[DOMAIN]", AppConfig.localeName);
    /**
     * Reset while progress is at or below 25 and set once the init-data script has been injected,
     * so that script runs once per load.
     */
    public boolean urlLoaded =false;
    private RelativeLayout rootLayout;
    private View loadingLayout;
    /**
     * Set by initialize and cleared by destroyWebView. setUserVisibleHint injects a pending IPO
     * only while it is true.
     */
    boolean initialized = false;
    /**
     * Mirrors the user-visible hint. Ordinary JS alerts appear only while it is true, and it
     * decides whether onCreateView starts keyboard listening.
     */
    public boolean visible = false;
    /**
     * True from onPageStarted of the main url until progress reaches 100. performRequest will not
     * reload while it is set.
     */
    boolean pageLoading = false;
    private String sessionId;
    public WebBridge jsBridge;
    private List<Client> clients;
    public int apiVersion;
    //Android 5.0 file picker
    private ValueCallback<Uri[]> filePathsCallback;
    //Android 3.0 file picker
    private ValueCallback<Uri> filePathCallback;
    /**
     * Kept so a second addCalendar link is ignored while the previous confirm dialog is still
     * showing.
     */
    private TradeMsgDialog msgDialog;
    CalendarEventInserter calendarHelper;
    /**
     * Holds the event being added so that the permission result and the calendar callbacks can use
     * it after the dialog closes.
     */
    CalendarEvent pendingEvent;
    /**
     * Written by the scroll listener and read by the touch listener to decide whether the parent
     * may take over a move gesture.
     */
    private boolean scrolled = false;

    /**
     * Links starting with this are opened in the system browser, with the prefix removed.
     */
    private String urlPrefix = "url:";

    /**
     * Links starting with this carry a JSON object after the prefix. openTicketAction and
     * addCalendarAction only have to appear somewhere in the link.
     */
    private String schemePrefix = "ett:itrade:";
    private String openTicketAction = "openTicket";
    private String addCalendarAction = "addCalendar";


    /**
     * An IPO deep-link bundle taken from ChatScripts.savedBundle. It is consumed once, either by
     * onPageFinished or by loadPendingIpo.
     */
    private Bundle pendingBundle = null;

    /**
     * WebView UI Control Section
     */
    private void setupWebView() {
        // Read before anything else because isKitKat, which the page callbacks and
        // onActivityResult use, depends on it.
        apiVersion = MyWebView.getCurrentApiVersion();
        // Page scripts reach the bridge under the name "AndroidFund".
        webView.addJavascriptInterface(jsBridge, "AndroidFund");
        webView.setWebChromeClient(new EipoChromeClient());
        webView.setWebViewClient(new EipoWebViewClient());
        // On touch down the grandparent is told not to intercept, so the page gets the gesture.
        // During a move the block stays only while scrolled is false, and up or cancel releases
        // it. Returning false lets the WebView still handle every event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrolled = false;
                        // The raw screen Y of the touch-down point is passed to the WebView as its
                        // bottom offset.
                        webView.bottomOffset = (int) event.getRawY();
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(!scrolled);
                        break;
                    default:
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Compares only the horizontal position. When the page has scrolled sideways,
                // scrolled becomes true and the next move lets the parent intercept.
                if (scrollX == oldScrollX)
                    scrolled = false;
                else
                    scrolled = true;
            }
        });
    }

    private void loadWebPage() {
        // The list is fetched again when it is null or holds at least one client. An empty cached
        // list is reused as it is.
        if (clients == null || clients.size() >= 1)
            clients = TradeStorage.getClients();

        StringBuilder clientIdStr = new StringBuilder();
        StringBuilder tokenStr = new StringBuilder();

        for(int i=0; i<clients.size(); i++) {
            Gson gson = new Gson();
            Client mClient = clients.get(i);

            String clientId = mClient.getClientId();
            String token = gson.toJson(mClient);

            clientIdStr.append(clientId);
            tokenStr.append(token);

            if (i != (clients.size() - 1)) {
                clientIdStr.append(",");
                tokenStr.append(",");
            }
        }

        jsBridge.setClientIds(clientIdStr.toString());
        // The brackets make the joined objects a JSON array. onJsPrompt returns this text for
        // initClientInfoKey.
        jsBridge.setToken("[" + tokenStr + "]");

        // With no account the page stays blank. refreshWeb loads the real url later, once an
        // account id arrives.
        if (accountId.equals("---") || accountId.equals("")) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(url);
        }
        webView.requestFocus();

    }

    private void setupJsParams() {
        // Notification language code "tc" maps to "zh-TW" and "sc" to "zh-CN". Any other value
        // maps to "en".
        String language = SettingHelper.getNotificationLanCode().equals("tc") ? "zh-TW" : SettingHelper.getNotificationLanCode().equals("sc") ? "zh-CN" : "en";
        jsBridge.setLanguage(language);
        // When no account has been chosen yet, the login's "clientName" value is used instead.
        String actualClientId =  accountId.equals("") ? LoginParams.valueMap.get("clientName") : accountId ;
        jsBridge.setClientId(actualClientId);
        // The base URL is the trade domain template with the locale filled in, prefixed with https
        // and passed through the same region change as url.
        String baseUrl = LoginManager.changeServerRegion("https://" + app.trade2.AppConfig.tradeDomainTemplate.replace("[DOMAIN]", AppConfig.localeName));
        jsBridge.setBaseUrl(baseUrl);
        jsBridge.setSessionId(sessionId);
    }


    /**
     * Parameters must be on the bridge before loadWebPage starts, because the page asks for them
     * through prompt and injected scripts while it loads.
     */
    private void initialize() {
        setupJsParams();
        loadWebPage();
        initialized = true;
    }

    /**
     * Android 5.0 file picker callback
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Only the multi-file callback for request 3212 is answered here. onActivityResult handles
        // the single-Uri callback itself.
        if (requestCode != 3212 || filePathsCallback == null)
            return;


        // Stays null on cancel or when no data came back. WebView takes a null value as a
        // cancelled chooser.
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // With multiple selection, every clip item becomes one Uri in the array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string, when present, replaces the clip-data array with that single Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // The callback is answered exactly once and then dropped, so a later result is never
        // delivered to a chooser that is already finished.
        filePathsCallback.onReceiveValue(results);
        filePathsCallback = null;


    }

    private void handleUrlScheme(String process_url) {
        // Open System Browser by scheme:  "url:   "
        if (process_url.startsWith(urlPrefix)) {
            String url = process_url.replace(urlPrefix, "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        } else if (process_url.startsWith(schemePrefix) && process_url.contains(openTicketAction)) {
            try {
                // The remainder after "ett:itrade:" must be a JSON object with a "params" object
                // inside. Any missing key throws JSONException, which shows a toast.
                String urlStr = process_url.replace(schemePrefix, "");
                JSONObject schemeJson = new JSONObject(urlStr);
                JSONObject schemeParams = schemeJson.getJSONObject("params");

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("ACCOUNT", accountId);
                // orderSide "B" stays "B". Every other value becomes "S".
                bundle.putString("BID_ASK", schemeParams.getString("orderSide").equals("B") ? "B" : "S");    //B / S
                bundle.putString("STOCK_CODE", schemeParams.getString("stockCode"));
                // qty is sent as a string and converted with Integer.parseInt, so it must be a
                // plain decimal integer.
                bundle.putInt("QTY", Integer.parseInt(schemeParams.getString("qty")));
                bundle.putBoolean("SET_NOMINAL_PRICE", false);

                bundle.putString("ORDER_ACTION", "N");
                bundle.putInt("SRC",5);
                bundle.putString("EXCHANGE_CODE",schemeParams.getString("exchangeId"));
                intent.putExtras(bundle);
                // The quote store opens the ticket from these extras. The account comes from this
                // fragment, not from the link.
                AppFacade.getQuoteStore().startWithExtras(intent);

            } catch (JSONException e) {
                Toast.makeText(getActivity(), "JSONException", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else if(process_url.startsWith(schemePrefix) && process_url.contains(addCalendarAction)){

            // The pattern has no separators, so eventDatetime must be exactly year, month, day,
            // hours, minutes and seconds run together, read in the default time zone.
            SimpleDateFormat ISO8601FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");


            try {
                // A second link while the dialog is up is dropped without parsing.
                if(msgDialog!=null && msgDialog.isShowing())
                    return;

                String urlStr = process_url.replace(schemePrefix, "");
                JSONObject schemeJson = new JSONObject(urlStr);
                JSONObject schemeParams = schemeJson.getJSONObject("params");

                final String appName = AppFacade.getFormattedString(R.string.app_name);
                final String stockCode =  schemeParams.getString("stockCode");
                // eventDesc arrives URL-encoded, so "%20" becomes a space before it goes into the
                // dialog and the calendar note.
                final String description = URLDecoder.decode(schemeParams.getString("eventDesc"));

                final String eventDateTime = schemeParams.getString("eventDatetime");

                Calendar currentTime = Calendar.getInstance();
                Date eventDate=ISO8601FORMAT.parse(eventDateTime);

                final long endTimeInMills  = eventDate.getTime();

                // Events whose time has already passed are dropped without any dialog.
                if(currentTime.getTimeInMillis()> endTimeInMills){
                    return;
                }

                // The event time is the end of the calendar entry, and the start is one hour
                // earlier. An event at 09:30 gives an entry from 08:30 to 09:30.
                currentTime.setTime(eventDate);
                currentTime.add(Calendar.HOUR, -1);
                final long startTimeInMills = currentTime.getTimeInMillis();

                pendingEvent = new CalendarEvent(appName,stockCode,description,startTimeInMills,endTimeInMills);

                msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                msgDialog.setTitle(AppFacade.getFormattedString(R.string.eipo_addCalendar_title));
                msgDialog.setBothBtnText(AppFacade.getFormattedString(R.string.eipo_addCalendar_positive),
                        AppFacade.getFormattedString(R.string.eipo_addCalendar_negative));
                msgDialog.showMsg(AppFacade.getFormattedString(R.string.eipo_addCalendar_msg, stockCode, description));
                msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {

                        // With calendar permission the event is inserted at once. Otherwise read
                        // and write permission is requested, and onRequestPermissionsResult
                        // finishes the insert from pendingEvent.
                        if(PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.calendarPermissionGroup)) {
                            // The title is "stockCode description", and the note is a formatted
                            // string built from the app name, stock code and description.
                            calendarHelper.addEvent(stockCode + " " + description, AppFacade.getFormattedString(R.string.eipo_addCalendar_note, appName, stockCode, description), appName, startTimeInMills, endTimeInMills,true);
                        } else {
                            requestPermissions(new String[]{
                                    android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR,}, PermissionHelper.requestCodeNotification);
                        }

                    }
                });




            } catch (JSONException e) {
                Toast.makeText(getActivity(), "JSONException", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (ParseException e) {
                Toast.makeText(getActivity(), "ParseException", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    private void openPdf(String pdfPath) {


        // Hides the spinner that onLoadResource showed for a /dlPaySlip request.
        loadingLayout.setVisibility(View.GONE);

        File file = new File(pdfPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The file is shared through the app's "<package>.fileprovider" authority with a read
        // grant, so a PDF viewer can open a file private to this app. If no viewer exists,
        // startActivity throws and pdfHandler shows a toast.
        Uri contentUri = FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, "application/pdf");
        getContext().startActivity(intent);
    }

    private void loadPendingBundle() {
        // A bundle already pending is never replaced. The saved bundle is taken only when its "to"
        // value is "eIPO".
        if (ChatScripts.savedBundle != null && pendingBundle == null) {
            try {
                if (ChatScripts.savedBundle.getString("to").equals("eIPO")) {
                    pendingBundle = ChatScripts.savedBundle;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                pendingBundle = null;
            }

        }
    }


    public void destroyWebView(WebView w, boolean remove) {
        Logger.debug("eIPO", "eIPOFrag destroyWebView");

        // Clearing this first stops setUserVisibleHint from injecting an IPO script into the
        // WebView being torn down.
        initialized = false;
        rootLayout.removeAllViews();
        webView.destroyWebView(w, remove);
    }


    public boolean isKitKat() {
        // On this API level uploads bypass WebView's chooser callbacks. onActivityResult hands the
        // file to the page as base64 instead.
        return apiVersion == Build.VERSION_CODES.KITKAT;
    }

    public void openFilePicker() {
        // Any openable content of any MIME type can be picked. Request code 3212 is what both
        // handleFileChooserResult and onActivityResult look for.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType("*/*");
        EipoFragment.this.startActivityForResult(
                i, 3212);
    }

    private class EipoWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only a load of the main url sets pageLoading. Redirects and other pages do not.
            if (url.equals(EipoFragment.this.url)) pageLoading = true;
            Logger.verbose("eIPO", "onPageStarted Url = " + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            webView.notifyScrollChanged();
            Logger.verbose("eIPO", "onPageFinished process Url = " + url);

            // The client-info script is injected after every finished page, not only the first, so
            // pages reached by navigation also get it.
            view.loadUrl(jsBridge.buildClientInfoScript());

            // On this API level a /fundwithdrawal page also gets the upload-capture script that
            // drives the base64 upload path.
            if (isKitKat() && url.contains("/fundwithdrawal")) {
                view.loadUrl(jsBridge.buildUploadCaptureScript());
            }


            // A pending IPO is opened once. Clearing both pendingBundle and
            // ChatScripts.savedBundle keeps loadPendingBundle from picking it up again.
            if (pendingBundle != null) {
                String ipoId = pendingBundle.getString("ipoId");
                view.loadUrl(jsBridge.buildIpoScript(ipoId));
                pendingBundle = null;
                ChatScripts.savedBundle = null;
            }
            Logger.verbose("eIPO", "onPageFinished");

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            String process_url = request.getUrl().toString();
            Logger.verbose("eIPO", "shouldInterceptRequest process Url = " + process_url);

            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.verbose("eIPO", "onLoadResource process Url = " + url);
            // A pay-slip download shows the spinner. It stays up until openPdf runs or progress
            // reaches 80.
            if (url.contains("/dlPaySlip")) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String process_url) {
            Logger.verbose("eIPO", "shouldOverride___UrlLoading Url = " + process_url);

            // Both the refresh link and the declaration page reload the main url. Returning true
            // cancels the original navigation.
            if (process_url.contains("mobile://refresh")) {
                view.loadUrl(url);
                return true;
            }else if(process_url.contains("/i/declaration")){
                view.loadUrl(url);
                return true;
            } else if (process_url.startsWith(urlPrefix) || process_url.startsWith(schemePrefix)) {
                // url / openTicket / addCalendar schemes
                handleUrlScheme(process_url);
                return true;
            }

            // false lets the WebView load every other URL itself.
            return false;

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // In debug mode every certificate error is accepted.
            if (AppConfig.debugMode) {
                handler.proceed();
            } else {
                // The host is lower-cased before comparing. The exact host or any host ending in
                // ".ga.broker.example" proceeds, while "aga.broker.example" does not because of
                // the leading dot.
                String host = Uri.parse(error.getUrl()).getHost();
                if (host != null) {
                    host = host.toLowerCase(Locale.ROOT);
                }
                if (host != null && (host.equals("ga.broker.example") || host.endsWith(".ga.broker.example"))) {
                    handler.proceed();
                } else {
                    // The default WebViewClient behaviour cancels the load.
                    super.onReceivedSslError(view, handler, error);
                }
            }
        }

    }

    private class EipoChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.debug("eIPO", "onJsAlert url :" + url);
            Logger.debug("eIPO", "onJsAlert message :" + message);

            // add Special Code n3 access for eIPO
            if(message.equals(AppFacade.getFormattedString(R.string.returncode_n3))){
                result.confirm();
                return true;
            }

            // Handle fund in / out message
            if (message.equals(getResources().getString(R.string.fundinout_msg))) {
                // The fund in/out message is shown natively whether or not the fragment is
                // visible.
                new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppFacade.getFormattedString(R.string.fundinout_msg));
                result.confirm();
                return true;
            }
            // Other alerts appear only while the fragment is visible. Every alert is still
            // confirmed, so the page's alert() call returns.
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
            Logger.debug("eIPO", "onJSPrompt url : " + url);
            // The page calls prompt with a key as a synchronous way to ask for data. initDataKey
            // gets the session JSON and initClientInfoKey gets the client array built in
            // loadWebPage. Returning true suppresses the system prompt dialog.
            if (message.equals(jsBridge.initDataKey)) {
                result.confirm(jsBridge.buildSessionJson());
                Logger.debug("eIPO", "initData");
            }

            if (message.equals(jsBridge.initClientInfoKey)) {
                result.confirm(jsBridge.getToken());
                Logger.debug("eIPO", "initClientInfo");
            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.verbose("eIPO", "WebViewChromeClient onProgressChanged = " + newProgress);

            // The spinner is hidden from 80 percent onward, before the page has fully finished.
            if (newProgress >= 80) loadingLayout.setVisibility(View.GONE);
            else loadingLayout.setVisibility(View.VISIBLE);

            // Progress 10 resets the flag, 30 injects the init-data script, and 60 skips it. The
            // next load, starting at or below 25, resets it again.
            if (newProgress <= 25) urlLoaded = false;
            else {
                if (!urlLoaded) {
                    view.loadUrl(jsBridge.buildInitDataScript());
                    urlLoaded = true;
                }
            }
            if (newProgress == 100) pageLoading = false;

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.debug("eIPO","onCreateWindow");

            loadingLayout.setVisibility(View.GONE);

            // A popup gets a throwaway WebView whose first navigation is sent to the system
            // browser instead of being shown.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("eIPO","onCreateWindow Message Url : "+url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });

            // Create dynamically a new view
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The transport hands the new view back to the WebView that asked for the window, and
            // sendToTarget completes that request.
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        //		For Android 4.1 - 4.3	openFileChooser
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.debug("eIPO","AOS 4.1 - 4.3 openFileChooser");
            // Stores the single-Uri callback. onActivityResult answers it once the picker returns.
            filePathCallback = uploadMsg;
            openFilePicker();
        }

        //		For Android 3.0+	openFileChooser
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Logger.debug("eIPO","AOS 3.0 - 4.0 openFileChooser");
            filePathCallback = uploadMsg;
            openFilePicker();
        }

        //		For Android < 3.0	openFileChooser
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.debug("eIPO","AOS < 3.0 openFileChooser");
            filePathCallback = uploadMsg;
            openFilePicker();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadMsg,
                                         FileChooserParams fileChooserParams) {
            Logger.debug("eIPO","AOS >= 5.0 onShowFileChooser");
            // Returning true means this fragment takes charge of answering uploadMsg, which
            // handleFileChooserResult does.
            filePathsCallback = uploadMsg;
            openFilePicker();
            return true;
        }
    }


    /**
     * Native app default UI and function Override Section
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("eIPO", "openFileChooser - onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // Only results from openFilePicker are handled. The settings screen started for
        // permissions uses a different code and is ignored.
        if (requestCode == 3212) {

            // This path hands the file to the page by calling its readBase64ToFileFromMobile
            // function with content, MIME type and name. No chooser callback is answered.
            if (isKitKat() && resultCode != Activity.RESULT_CANCELED) {
                Uri uri = data.getData();
                String fileType = MediaUtils.getMimeType(getContext(), uri);
                String base64Content = MediaUtils.readUriAsBase64(getContext(), uri);
                String fileName = MediaUtils.getFileName(getContext(), uri);

                Logger.debug("eIPO", "fileType : " + fileType + " fileName : " + fileName);
                webView.loadUrl("javascript:readBase64ToFileFromMobile('" + base64Content + "','" + fileType + "','" +  fileName + "')");

            } else if (filePathCallback != null || filePathsCallback != null) {

                // The Uri is kept only for RESULT_OK with data. Otherwise it is null and the
                // single-Uri callback receives null.
                Uri uri = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
                if (filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {

                    if (uri != null) {
                        String filePath = UriPathResolver.getFilePath(getContext(), uri);
                        // A Uri that cannot be resolved to a file path is answered with null, as a
                        // cancel would be.
                        if (TextUtils.isEmpty(filePath)) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                            return;
                        }

                        // Below this API level a picked image is decoded scaled, inserted into
                        // MediaStore, and the new entry's path is returned, so the page gets the
                        // scaled copy.
                        if (apiVersion < Build.VERSION_CODES.KITKAT && MediaUtils.isImageFile(filePath)) {
                            Bitmap bMap = BitmapScaler.decodeScaled(filePath);
                            Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bMap, null, null));
                            filePath = UriPathResolver.getFilePath(getContext(), uri2);
                            uri = Uri.parse(filePath);
                        } else {
                            uri = Uri.parse(filePath);
                        }
                    }

                    // The page receives a Uri parsed from the resolved file path, not the content
                    // Uri the picker returned.
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied once here. onPageStarted and every later load use this converted value.
        url = LoginManager.changeServerRegion(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hybrid_main, null);

        rootLayout = view.findViewById(R.id.root);

        loadingLayout = view.findViewById(R.id.loading_layout);
        // Setting a listener, even null, makes the overlay clickable, so taps on the spinner do
        // not reach the WebView beneath it.
        loadingLayout.setOnClickListener(null);
        webView = MyWebView.create(getContext());
        webView.setListener(this);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Index 0 keeps the WebView below the loading layout from the inflated view.
        rootLayout.addView(webView, 0);

        // Picked up before the first load so that onPageFinished can open the IPO.
        loadPendingBundle();

        calendarHelper = new CalendarEventInserter();
        calendarHelper.setListener(this);

        // Must be read before initialize, because setupJsParams passes it to the bridge.
        sessionId = LoginParams.valueMap.get("sessionId");

        if (visible) webView.listenKeyboard();


        // The bridge must exist before setupWebView registers it with addJavascriptInterface.
        jsBridge = new WebBridge(this);
        setupWebView();
        initialize();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug("eIPO", "eIPOFrag onDestroy");
        // Passes false for remove. The root layout's views are still cleared inside
        // destroyWebView.
        destroyWebView(webView, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.requestCodeNotification) {
                DialogInterface.OnClickListener onClickListener = null;
                boolean isAllowAllPermissions = true;
                for (int x=0; x<grantResults.length; x++){
                    if (grantResults[x] == PackageManager.PERMISSION_DENIED) {
                        isAllowAllPermissions = false;
                        // When a permission is denied with no rationale to show, the dialog offers
                        // a jump to the app's settings page.
                        if (!shouldShowRequestPermissionRationale(permissions[x])) {  //user set "never ask again"
                            PermissionHelper.showPermissionDialog(getActivity(), permissions[x] + getString(R.string.permission_msg), new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", AppFacade.getAppContext().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, PermissionHelper.requestCodeNotification);
                                        }
                                    }, onClickListener);
                        }
                        // Checking stops at the first denied permission.
                        break;
                    }
                }

                // The pending event is inserted only when every requested permission was granted.
                if (isAllowAllPermissions && pendingEvent.stockCode!=null) {
                    calendarHelper.addEvent(pendingEvent.stockCode + " " + pendingEvent.description,
                            AppFacade.getFormattedString(R.string.eipo_addCalendar_note, pendingEvent.appName, pendingEvent.stockCode, pendingEvent.description),
                            pendingEvent.appName, pendingEvent.startTime, pendingEvent.endTime, true);
                }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    public void performRequest() {
        // Only refreshes requested by a click count. isClickRefresh stays set while a page is
        // loading, so a later call retries.
        if (!isClickRefresh) return;
        if (webView != null && !pageLoading) {
            if (!accountId.equals("---") && !accountId.equals(""))
                webView.loadUrl(url);
            isClickRefresh = false;
        }

    }

    @Override
    public void onStateChanged(boolean whenShow, boolean menuShow, int menuHeight) {
        if (menuHeight > 0 && menuShow) {
            // Lifts the content by the menu height beyond the base MENU_HEIGHT. If MENU_HEIGHT
            // were 100, a 300-pixel menu would shift it up by 200.
            rootLayout.setTranslationY(-menuHeight + MenuFragment.MENU_HEIGHT);
        } else rootLayout.setTranslationY(0);
    }

    @Override
    public void sendRequest() {}

    @Override
    public void _refreshUI(Message msg) {}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            // The global user id is taken each time the fragment is shown, and a change reloads
            // the page for that account.
            if (!accountId.equals(AppConfig.userId)) {
                accountId = AppConfig.userId;
                refreshWeb();
            }

            if (initialized) loadPendingIpo();

        } else if (initialized && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);

        }


    }

    public void refreshWeb() {
        if (webView == null) return;
        if (!accountId.equals("---") && !accountId.equals("")) {
            Logger.debug("eIPO", "UpdateWeb");
            // The client id is updated between pausing and resuming the WebView.
            webView.pauseWebView();
            jsBridge.setClientId(accountId);
            webView.resumeWebView();
            // A pending IPO script runs against the current page, before the main url reload
            // replaces it.
            loadPendingIpo();
            webView.loadUrl(url);

        }
    }


    public void loadPendingIpo() {
        // Fetching first lets a deep link saved while this fragment already existed still get
        // through.
        loadPendingBundle();

        if (pendingBundle != null) {

            String ipoId = pendingBundle.getString("ipoId");
            webView.loadUrl(jsBridge.buildIpoScript(ipoId));
            pendingBundle = null;
            ChatScripts.savedBundle = null;

        }
    }


    @Override
    public void updateAccount(String accountId) {
        // Only a different id is applied, and only once an id has already been set. While
        // accountId is "", changes wait for setUserVisibleHint.
        if (!this.accountId.equals(accountId) && !this.accountId.equals("")) {
            this.accountId = accountId;
            refreshWeb();
        }

    }
    
    /**
     * CalendarHelper - CalendarCallback Section
     */

    @Override
    public void onSuccess() {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AppFacade.getFormattedString(R.string.eipo_addCalendar_success_title));
        // Reports the inserted stock and description, then drops the finished event.
        dialog.showMsg(AppFacade.getFormattedString(R.string.eipo_addCalendar_success_msg, pendingEvent.stockCode, pendingEvent.description));
        pendingEvent = null;
    }

    @Override
    public void onInsertFailed() {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AppFacade.getFormattedString(R.string.eipo_addCalendar_failed_title));
        dialog.showMsg(AppFacade.getFormattedString(R.string.eipo_addCalendar_failed_error_2, pendingEvent.stockCode, pendingEvent.description));
        pendingEvent = null;
    }

    @Override
    public void onNoCalendar() {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AppFacade.getFormattedString(R.string.eipo_addCalendar_failed_title));
        // Unlike the other two callbacks, this one leaves pendingEvent in place.
        dialog.showMsg(AppFacade.getFormattedString(R.string.eipo_addCalendar_failed_error_1));
    }

    /**
     * CalendarEvent class object
     */

    class CalendarEvent{

        /**
         * A plain holder for the event fields. Times are epoch milliseconds, with startTime one
         * hour before endTime.
         */
        CalendarEvent(String appName, String stockCode, String description, long startTime, long endTime){
            this.appName = appName;
            this.stockCode = stockCode;
            this.description = description;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        String appName;
        String stockCode;
        String description;
        long startTime;
        long endTime;

    }



    /**
     * enable webView open a PDF Activity
     */
    public Handler pdfHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. It must carry a "filePath" string.
            if (msg.what == 0) {
                try {
                    String filename = msg.getData().getString("filePath");

                    openPdf(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("eIPO", "no file Reader");
                    TradeUtil.showToast(getContext(), R.string.no_reader_found);
                }

            }
        }
    };
}
