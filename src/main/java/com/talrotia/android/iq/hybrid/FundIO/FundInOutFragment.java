/*
 * Hosts a WebView page for moving funds in and out of an account, and links it to native code
 * through a JavaScript bridge exposed as "AndroidFund". onCreateView builds the WebView, fills the
 * bridge with language, client, base URL and session data, then loads pageUrl, or about:blank when
 * no account is selected. The Chrome and page clients keep a loading overlay in step with load
 * progress, push client data into the page through loaded scripts, and answer prompts, alerts and
 * new-window requests. File uploads pass through a camera and content chooser started with request
 * code 321, a camera permission check and onActivityResult, which answers the pending WebView
 * callback and clears it. Account changes from updateAccount and setUserVisibleHint reload the
 * page through refreshWeb.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.core2.BitmapScaler;
import app.core2.DeviceSecurity;
import app.core2.LoginParams;
import app.core2.MediaUtils;
import app.core2.UriPathResolver;

import app.log.AppFacade;
import app.log.Logger;

import app.login.AppConfig;
import app.login.PermissionHelper;
import app.login.StateListener;

import app.msgtype.TradeStorage;

import app.trade2.TradeMainFragment;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Registered with the WebView as its StateListener in onCreateView; updateAccount and
 * onStateChanged are that interface's callbacks.
 */
public class FundInOutFragment extends RefreshContentFragment implements StateListener {
    /**
     * Empty or "---" counts as offline in loadUrlWithClients, performRequest and refreshWeb, which
     * then skip loading the transfer page.
     */
    String accountId = "";
    /**
     * Chooses the V2 transfer URL when favoriteSymbols contains "10007", otherwise the older one,
     * and fills [DOMAIN] with the locale name; onCreate later passes it through
     * changeServerRegion. Every reload in this class returns to this URL.
     */
    public String pageUrl = AppConfig.favoriteSymbols.contains("10007") ? AppConfig.acctransV2Url.replace("[DOMAIN]", AppConfig.localeName) : AppConfig.acctransUrl.replace("[DOMAIN]", AppConfig.localeName);
    /**
     * Set once per page load after the mobile JSON is injected; onProgressChanged clears it
     * whenever progress is 25 or below, so the next load injects again.
     */
    public boolean clientInfoSent = false;
    /**
     * True only between initData and destroyWebView; setUserVisibleHint checks it before touching
     * loadingLayout.
     */
    boolean initialized;
    /**
     * Mirrors the latest setUserVisibleHint value; it gates keyboard listening at view creation
     * and whether generic JS alerts are shown.
     */
    public boolean userVisible;

    private List<Client> clients;
    public MyWebView webView;
    public JSBridge bridge;
    private String sessionId;
    private View loadingLayout;

    private RelativeLayout contentLayout;
    /**
     * True while a load of exactly pageUrl is under way, from onPageStarted to progress 100;
     * performRequest skips reloads during that time.
     */
    boolean pageLoading;

    public FundInOutFragment() {
        initialized = false;
        userVisible = false;

        pageLoading = false;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Only message code 0 is handled, and its bundle must carry "filePath", which is opened as a
     * PDF. Any exception on the way, such as no app able to view PDFs, becomes a toast instead of
     * a crash.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        String filePath = msg.getData().getString("filePath");
                        openPdf(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("FundInOrOut", "no file Reader");
                        TradeUtil.showToast(getContext(), R.string.no_reader_found);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Marks the fragment uninitialized and detaches the WebView from the layout before handing
     * both arguments to MyWebView for teardown; onDestroy calls it with false.
     */
    public void destroyWebView(WebView mWebView, boolean isDestroyInstance) {
        Logger.debug("FundInOrOut", "FundInOutFM destroyWebView");
        initialized = false;
        contentLayout.removeAllViews();
        webView.destroyWebView(mWebView, isDestroyInstance);
    }

    /**
     * Joins all stored clients into two bridge values, then loads the page. With clients A and B,
     * clientIds becomes "A,B" and clientInfo becomes "[" + JSON of A + "," + JSON of B + "]"; an
     * empty list gives "" and "[]". The bridge must hold these before the load starts, because the
     * page reads them through prompts and injected scripts.
     */
    private void loadUrlWithClients() {
        // A null list or a non-empty one is replaced by the current TradeStorage list; a list that
        // is already empty is kept as it is.
        if (clients == null || clients.size() >= 1)
            clients = TradeStorage.getClients();
        StringBuilder clientIds =new StringBuilder();
        StringBuilder clientInfoStr =new StringBuilder();

        for (int i = 0; i < clients.size(); i++) {
            Gson gson = new Gson();
            Client client = clients.get(i);
            String clientId = client.getClientId();
            String clientInfo = gson.toJson(client);

            clientIds.append(clientId);
            clientInfoStr.append(clientInfo);

            if (i != clients.size() - 1) {
                clientIds.append(",");
                clientInfoStr.append(",");
            } else {
                break;
            }
        }

        bridge.setClientIds(clientIds.toString());
        bridge.setClientInfo("[" + clientInfoStr + "]");

        // With no usable account, a blank page is shown instead of the transfer page.
        if (accountId.equals("---") || accountId.equals("")) {
            webView.loadUrl("about:blank");
            webView.requestFocus();
        } else {
            webView.loadUrl(pageUrl);
            webView.requestFocus();
        }
    }

    /**
     * Fills the bridge with the values the page asks for. The notification language code maps to a
     * locale tag ("tc" to "zh-TW", "sc" to "zh-CN", anything else to "en"). The bridge also gets
     * the client ID, the region-adjusted https trade domain, and the session ID read in
     * onCreateView.
     */
    private void initBridgeData() {
        String initLanguage = SettingHelper.getNotificationLanCode();
        String Language = "";
        if (initLanguage.equals("tc")) {
            Language = "zh-TW";
        } else if (initLanguage.equals("sc")) {
            Language = "zh-CN";
        } else {
            Language = "en";
        }
        bridge.setLanguage(Language);

        // Before any account is known, the login's client name stands in as the client ID.
        String clientId = (accountId.equals("")) ? LoginParams.valueMap.get("clientName") : accountId;
        bridge.setClientId(clientId);
        String baseUrl = app.trade2.AppConfig.tradeDomainTemplate.replace("[DOMAIN]", AppConfig.localeName);
        baseUrl = LoginManager.changeServerRegion("https://" + baseUrl);
        bridge.setBaseURL(baseUrl);
        bridge.setSessionId(sessionId);
    }

    /**
     * Order matters here: the bridge is filled before loadUrlWithClients starts the page load.
     */
    private void initData() {
        initBridgeData();
        loadUrlWithClients();
        initialized = true;
    }

    /**
     * Hides the overlay shown for a pay-slip download, then opens the file in an external PDF
     * viewer. The file is shared through the app's "<package>.fileprovider" authority with read
     * permission, so it must lie in a path that provider exposes. Otherwise getUriForFile throws,
     * and that exception ends in the handler's toast.
     */
    private void openPdf(String file) {
        loadingLayout.setVisibility(View.GONE);
        File reportFile = new File(file);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri apkURI = FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider",
                reportFile);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(apkURI, "application/pdf");
        getContext().startActivity(target);
    }

    /**
     * Matches API 19 exactly and nothing else. apiVersion stays 0 until initWebView runs, so this
     * is false before then. On KitKat, uploads go through a base64 script instead of WebView
     * callbacks.
     */
    public boolean isKitKat() {
        return apiVersion == Build.VERSION_CODES.KITKAT;
    }


    /**
     * Holds "file:" plus the absolute path of the last camera target file, which is created only
     * below Android Q; onActivityResult prefers it over photoUri when the camera returns no data.
     */
    private String cameraPhotoPath;
    /**
     * Camera output URI of the latest chooser launch, from MediaStore on Q and above or from
     * FileProvider below Q; null when no camera app resolves or the target could not be made.
     */
    private Uri photoUri = null;
    private String imageDirPath = "/MQ3/image";
    /**
     * Single-URI callback from the openFileChooser overloads; it is answered in the last branch of
     * onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Multi-URI callback from onShowFileChooser; each path that ends an upload passes it a value,
     * possibly null, and then clears it.
     */
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Set from MyWebView in initWebView; isKitKat and the pre-KitKat image branch compare against
     * it.
     */
    public int apiVersion;

    /**
     * Reached only when the chooser returned data. A multi-select ClipData yields one URI per
     * item, but a non-null data string then replaces that array with its single URI. A cancelled
     * or empty result passes null, which tells the WebView no file was picked.
     */
    @TargetApi(21)
    private void handleFilesResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode != 321)
            return;
        if (filesCallback == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }

        }

        filesCallback.onReceiveValue(results);
        filesCallback = null;
    }


    /**
     * Builds the chooser started with request code 321. It always offers any openable file through
     * ACTION_GET_CONTENT, and adds a camera capture entry when a camera app resolves and an output
     * URI could be made. The output URI is kept in photoUri and the camera app gets write access
     * to it, so a captured photo can be found in onActivityResult even though no data comes back.
     */
    public void launchFileChooser() {
        int sdkVersion = Build.VERSION.SDK_INT;

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;

        if (cameraIntent.resolveActivity(AppFacade.getCurrentActivity().getPackageManager()) != null) {
            // From Android Q a MediaStore entry is the capture target; below Q it is a file in app
            // storage shared through FileProvider.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                uri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    cameraIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (Exception ex) {

                }

                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // Stored with a "file:" prefix so that Uri.parse in onActivityResult yields a
                    // file URI.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();

                    uri = FileProvider.getUriForFile(AppFacade.getCurrentActivity(), getContext().getPackageName()
                            + ".fileprovider", photoFile);
                } else {
                    cameraIntent = null;
                }
            }
        }
        photoUri = uri;
        if (uri != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Without an output URI the camera entry is dropped, leaving only the content picker.
            cameraIntent = null;
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent[] intentArray;
        if (cameraIntent != null) {
            intentArray = new Intent[]{cameraIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, AppFacade.getFormattedString(R.string.chooser_file_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, 321);
    }

    /**
     * Names the file from the current local time as JPEG_<yyyyMMdd_HHmmss>.jpg inside
     * imageDirPath, under the storage path from TradeUtil, and creates the directories on first
     * use. The file itself is not created here.
     */
    private File createImageFile() {
        String timeStamp =
                "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(TradeUtil.getStoragePath(1, getActivity()) + imageDirPath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return new File(storageDir, timeStamp + ".jpg");
    }

    /**
     * Inserts an empty image row and returns its content URI, using external storage when it is
     * mounted and internal storage otherwise. insert can return null, which launchFileChooser
     * treats as having no camera target.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUrl = LoginManager.changeServerRegion(pageUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hybrid_main, null);
        contentLayout = (RelativeLayout) v.findViewById(R.id.root);
        loadingLayout = v.findViewById(R.id.loading_layout);
        // setOnClickListener makes the view clickable even when given null, so the overlay
        // consumes touches and they do not reach the WebView below.
        loadingLayout.setOnClickListener(null);

        webView = MyWebView.create(getContext());
        webView.setListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(layoutParams);
        // Index 0 places the WebView beneath the layout's other children, so the loading overlay
        // draws on top of it.
        contentLayout.addView(webView, 0);

        // Read before initData, which passes it to the bridge.
        sessionId = LoginParams.valueMap.get("sessionId");
        if (userVisible)
            webView.listenKeyboard();

        // The bridge must exist before initWebView registers it with the WebView and before
        // initData fills it.
        bridge = new JSBridge(this);
        initWebView();
        initData();
        return v;

    }


    private void initWebView() {

        apiVersion = MyWebView.getCurrentApiVersion();

        // Page scripts reach the bridge as window.AndroidFund.
        webView.addJavascriptInterface(bridge, "AndroidFund");
        webView.setWebChromeClient(new FundChromeClient());
        webView.setWebViewClient(new FundWebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records the raw screen Y of each press in bottomOffset for MyWebView;
                    // returning false lets the WebView still handle the touch.
                    webView.bottomOffset = (int) event.getRawY();
                }
                return false;
            }
        });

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("FundInOrOut", "FundInOutFM onDestroy");
        // Relies on onCreateView having set contentLayout and webView, because destroyWebView uses
        // both.
        destroyWebView(webView, false);
    }

    private class FundChromeClient extends WebChromeClient {

        /**
         * A page request for a new window opens a FundDetailFragment in the detail area and hands
         * it the WebView's resultMsg; returning true tells the WebView the request is being
         * handled.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            Logger.debug("FundInOrOut", "onCreateWindow");
            loadingLayout.setVisibility(View.GONE);
            FundDetailFragment fragment = new FundDetailFragment();
            fragment.setPendingMessage(resultMsg);
            TradeMainFragment.instance.showDetail(fragment);

            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.debug("FundInOrOut", "AOS >= 5.0 onShowFileChooser");
            // A callback still waiting from an earlier request is given null first, so the WebView
            // is not left waiting when the new one replaces it.
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
            }
            filesCallback = filePathCallback;

            // The chooser launches now or, if camera permission is missing, after
            // onRequestPermissionsResult.
            checkPermissionAndLaunch();
            return true;
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.debug("FundInOrOut", "AOS < 3.0 openFileChooser");
            // These overloads skip the permission check and store the single-URI callback, so
            // their result returns through the fileCallback branch of onActivityResult.
            fileCallback = uploadMsg;

            launchFileChooser();
        }

        // For 3.0 => Android < 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Logger.debug("FundInOrOut", "AOS 3.0 - 4.0 openFileChooser");
            fileCallback = uploadMsg;

            launchFileChooser();
        }

        // For 4.1 < Android < 5.0
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.debug("FundInOrOut", "AOS 4.1 - 4.3 openFileChooser");
            fileCallback = uploadMsg;

            launchFileChooser();
        }

        /**
         * Every alert is confirmed at once, so page script never stays blocked on it. The
         * returncode_n3 message is dropped silently, and the fundinout_msg text is always shown in
         * a native dialog. Any other message is shown under the login error title, but only while
         * the fragment is visible to the user.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.debug("FundInOrOut", "onJsAlert url :" + url);
            Logger.debug("FundInOrOut", "onJsAlert message :" + message);
            if (message.equals(AppFacade.getFormattedString(R.string.returncode_n3))) {
                result.confirm();
                return true;
            }
            if (message.equals(getResources().getString(R.string.fundinout_msg))) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.showMsg(AppFacade.getFormattedString(R.string.fundinout_msg));
                result.confirm();
                return true;
            }
            if (userVisible) {
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(AppFacade.getFormattedString(R.string.login_error_title));
                dialog.showMsg(message);
            }

            result.confirm();
            return true;
        }

        /**
         * Prompts serve as a synchronous channel: when the prompt text equals one of the bridge
         * keywords, the matching bridge data becomes the return value of the page's prompt() call.
         * Returning true means the WebView shows no prompt dialog of its own.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (message.equals(bridge.keywords_Data)) {
                result.confirm(bridge.getInitData());
                Logger.debug("FundInOrOut", "initData");
            }
            if (message.equals(bridge.keywords_clientInfo)) {
                result.confirm(bridge.getClientInfo());
                Logger.debug("FundInOrOut", "initClientInfo");
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.verbose("FundInOrOut", "WebViewChromeClient onProgressChanged = " + newProgress);
            // The overlay stays visible until progress reaches 80 and is shown again for any lower
            // report.
            if (newProgress >= 80) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Traced through one load: progress 10 clears clientInfoSent, 30 injects the mobile
            // JSON once and sets it, and 70 and 100 do nothing more. The next load reports 25 or
            // less and clears it again.
            if (newProgress <= 25) {
                clientInfoSent = false;
            } else if (!clientInfoSent) {
                view.loadUrl(bridge.createJsonFromMobile());
                clientInfoSent = true;
            }

            // Ends the loading window that onPageStarted opened for pageUrl.
            if (newProgress == 100) {
                pageLoading = false;
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    private class FundWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only an exact match with pageUrl opens the loading window; loads of other pages
            // never block performRequest.
            if (url.equals(pageUrl)) {
                pageLoading = true;
            }
            Logger.verbose("FundInOrOut", "onPageStarted Url = " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, about:blank included: the scroll state is refreshed
            // and the client-info script is loaded.
            webView.notifyScrollChanged();
            Logger.verbose("FundInOrOut", "onPageFinished process Url = " + url);
            view.loadUrl(bridge.createClientInfoFromMobile());
            // register upload file method
            if (isKitKat() && url.contains("/fundwithdrawal")) {
                view.loadUrl(bridge.createUploadFileMethodForKitkat());
            }
            Logger.verbose("FundInOrOut", "onPageFinished");

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Logger.verbose("FundInOrOut", "shouldInterceptRequest process Url = " + request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            Logger.verbose("FundInOrOut", "shouldOverride___UrlLoading Url = " + str);

            // Both the mobile refresh link and declaration pages send the WebView back to pageUrl,
            // and returning true cancels the original navigation. Returning false lets the WebView
            // follow any other link itself.
            if (str.contains("mobile://refresh")) {
                webView.loadUrl(pageUrl);
                return true;
            } else if (str.contains("/i/declaration")) {
                webView.loadUrl(pageUrl);
                return true;
            }

            return false;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.verbose("FundInOrOut", "onLoadResource process Url = " + url);
            // A pay-slip download shows the overlay; openPdf or the next progress report of 80 or
            // more hides it again.
            if (url.contains("/dlPaySlip")) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void updateAccount(String accountId) {
        // Only a change between two non-empty accounts is applied here and reloads the page; the
        // first switch away from "" is ignored and left to setUserVisibleHint. For example, "" to
        // "A" does nothing, while "A" to "B" stores "B" and calls refreshWeb.
        if (!this.accountId.equals(accountId)) {
            if (!this.accountId.equals("")) {
                this.accountId = accountId;
                refreshWeb();
            }
        }
    }

    /**
     * On a device with a camera, camera permission is needed before the chooser opens; if it is
     * missing, a request is made and onRequestPermissionsResult continues. Devices without a
     * camera go straight to the chooser.
     */
    public void checkPermissionAndLaunch() {
        if (DeviceSecurity.hasCamera()) {
            if (PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.cameraPermission)) {
                launchFileChooser();
            } else {
                requestPermissions(new String[]{PermissionHelper.cameraPermission}, PermissionHelper.requestCodeLocation);
            }
        } else {
            launchFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission ends the upload: filesCallback gets null and is cleared. If the
        // system will no longer show its prompt, a dialog offers the app's settings page. The
        // requestCode is not checked, and an empty result array leaves granted true and launches
        // the chooser.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    String msg = permissions[i] + getString(R.string.permission_msg);
                    PermissionHelper.showPermissionDialog(getActivity(), msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //open setting page
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, PermissionHelper.requestCodeLocation);
                        }
                    }, null);
                }
                filesCallback.onReceiveValue(null);
                filesCallback = null;
                return;
            }
        }
        if (granted) {
            launchFileChooser();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 321 are handled. On KitKat, any non-cancelled result skips
        // the callbacks: the picked or captured file is read as base64 and passed, with its MIME
        // type and escaped name, to the page's readBase64ToFileFromMobile. Otherwise a pending
        // multi-URI callback takes precedence over the single-URI one.
        Logger.debug("FundInOrOut", "openFileChooser - onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        if (requestCode != 321)
            return;
        if (isKitKat() && resultCode != Activity.RESULT_CANCELED) {
            Uri uri = null;
            // No data URI means the camera was used, so the photo comes from the output URI set at
            // launch.
            if (intent == null || intent.getData() == null) {
                uri = photoUri;
            } else {
                uri = intent.getData();
            }
            String fileType = MediaUtils.getMimeType(getContext(), uri);
            String value = MediaUtils.readUriAsBase64(getContext(), uri);
            String fileName = MediaUtils.getFileName(getContext(), uri);
            Logger.debug("FundInOrOut", "fileType : " + fileType + " fileName : " + fileName);
            String script = "javascript:readBase64ToFileFromMobile('" + value + "','" + fileType + "','" + escapeJsString(fileName) + "')";
            webView.loadUrl(script);
            return;
        }

        if (null == fileCallback && null == filesCallback) {
            return;
        }

        Uri result = null;

        if (null != filesCallback) {
            if (resultCode != Activity.RESULT_OK) {
                filesCallback.onReceiveValue(null);
                filesCallback = null;
                return;
            } else if (intent == null || intent.getData() == null) {
                Uri[] resultUris = null;
                if (cameraPhotoPath != null) {
                    resultUris = new Uri[]{Uri.parse(cameraPhotoPath)};
                } else if (photoUri != null) {
                    resultUris = new Uri[]{photoUri};
                }
                filesCallback.onReceiveValue(resultUris);
                filesCallback = null;
            } else {
                handleFilesResult(requestCode, resultCode, intent);
            }
        } else {

            // On the single-URI path, the content URI is turned into a file path, and an empty
            // path answers null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                String filePath = UriPathResolver.getFilePath(getContext(), result);
                if (TextUtils.isEmpty(filePath)) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    return;
                }
                // Below KitKat, an image is decoded scaled and saved to the media store as a new
                // image, and that copy's file path is returned instead of the original's.
                if (apiVersion < Build.VERSION_CODES.KITKAT && MediaUtils.isImageFile(filePath)) {
                    Bitmap bitmap = BitmapScaler.decodeScaled(filePath);
                    String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(path);
                    String realFilePath = UriPathResolver.getFilePath(getContext(), uri);
                    result = Uri.parse(realFilePath);
                } else {
                    result = Uri.parse(filePath);
                }

            }
            // The callback receives a scheme-less path parsed as a Uri, or null on cancel or
            // failure. It is then cleared so the next chooser can set a new one.
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }

    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
        // again: it's\a becomes it\'s\\a.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void performRequest() {
        // Runs only for a user refresh, and only when the WebView exists and pageUrl is not
        // mid-load; in those skipped cases the flag is kept for a later call. Once past these
        // checks the flag is cleared, even when the account is offline and nothing is loaded.
        if(!isClickRefresh)
            return;
        if (this.webView == null)
            return;
        if (pageLoading) {
            return;
        }
        boolean isOffline = accountId.equals("---") || accountId.equals("");
        if (!isOffline)
            this.webView.loadUrl(pageUrl);
        isClickRefresh = false;
    }

    public void refreshWeb() {
        // Does nothing before onCreateView has made the WebView, or while offline. Otherwise the
        // bridge gets the new account as client ID between a pause and a resume of the WebView,
        // and pageUrl is then reloaded so the page reads the new ID.
        if (this.webView == null) {
            return;
        }

        boolean isOffline = accountId.equals("---") || accountId.equals("");
        if (isOffline) {
            return;
        } else {
            Logger.debug("FundInOrOut", "UpdateWeb");
            this.webView.pauseWebView();
        }
        bridge.setClientId(accountId);

        this.webView.resumeWebView();
        this.webView.loadUrl(pageUrl);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // Becoming visible adopts AppConfig.userId as the account and reloads when it differs.
        // Becoming hidden hides the overlay, but only after initData, since loadingLayout is null
        // before onCreateView.
        if (isVisibleToUser) {
            if (!accountId.equals(AppConfig.userId)) {
                accountId = AppConfig.userId;
                refreshWeb();
            }
        } else {
            if (initialized && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(boolean show, boolean showing, int menuHeight) {
        // While the menu is showing with a positive height, content shifts up by the amount
        // menuHeight exceeds MenuFragment.MENU_HEIGHT; a menuHeight of MENU_HEIGHT + 200 gives a
        // translationY of -200. Otherwise the shift is reset to 0.
        if (menuHeight > 0 && showing) {
            contentLayout.setTranslationY(-menuHeight + MenuFragment.MENU_HEIGHT);
        } else {
            contentLayout.setTranslationY(0);
        }
    }

}
