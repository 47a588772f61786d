/*
 * Hosts a stock-screener web page inside a WebView and connects it to native watchlist,
 * portfolio-group and saved-strategy storage. initViews configures the WebView, registers this
 * fragment as the JavaScript object "App", and loads the screener address with a query built from
 * login state, language and colour settings. The page calls the @JavascriptInterface methods to
 * add stocks, save, rename or delete strategies, and report or hide sort options. Native code
 * answers through evaluateJs, which posts calls such as notice, sort, refresh, back and
 * receiveMessage to the main thread. Saved strategies live as one JSON array string in
 * SharedPreferences, newest first. A touch-blocking loading overlay is shown and hidden through
 * setLoadingVisibility, which also schedules a 20-second auto-hide.
 */
package com.talrotia.library.mq.market;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppFacade;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.components.ToastCommPopup;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.BaseQuoteAdapter;
import com.talrotia.library.components.PositionPickerDialog;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.callback.OnRequestResultListener;

import app.resources.ColorIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.quote7.DataItem;

/**
 * The bridge methods below run on the WebView's JavaScript thread, so every dialog, view change
 * and script call they start is posted to the handler field; strategy reads and writes and some
 * toasts run directly on the bridge thread.
 */
public class ScreenerMainFM extends BaseFragment {
    /**
     * Loaded by initViews and exposed to the page, together with this fragment, under the name
     * "App".
     */
    public MyWebView webView;
    /**
     * Opened lazily from the application context; each method that reads or writes strategies
     * checks for null and opens it first.
     */
    private SharedPreferences strategyPrefs;
    private PositionPickerDialog groupPickerPopup;
    /**
     * selectedGroupId is set by the group picker and used for the task and the success toast;
     * receivedCount and expectedCount are reset by AddStocksTask.run and compared in _refreshUI to
     * detect the last server reply.
     */
    private int selectedGroupId, receivedCount = 0, expectedCount = 0;
    /**
     * Scratch copy of the watchlist history, cleared and refilled on each addSelectedToWatchList
     * call.
     */
    private ArrayList<String> watchlistCodes = new ArrayList<>();
    /**
     * Stock ids from the latest addToWatchList call; showGroupPicker may remove from it the codes
     * a group already holds.
     */
    private List<String> selectedCodes = new ArrayList<>();
    private RelativeLayout loadingView;
    private ImageView refreshButton;
    private BaseQuoteAdapter addToWatchListPopup;
    /**
     * Starts true and becomes false once a page finishes at full progress; refresh and sendRequest
     * talk to the page only while it is false.
     */
    private boolean pageLoaded = true;
    /**
     * Maps a sort key to its label, while sortFieldKeys keeps the display order; both come from
     * initSortFields or from the page through setSortParam, and showSorting empties them.
     */
    private HashMap<String, String> sortFieldNames = new HashMap<>();
    private List<String> sortFieldKeys = new ArrayList<>();
    private SortByFieldScreenerPopupWindow sortPopup;
    private ImageView filterButton, sortButton;
    /**
     * Current sort order and field sent to the page; "D" and "36" are the defaults restored by
     * initSortFields and showSorting, and setSortParam treats only "A" as ascending when picking
     * the icon.
     */
    public String sortOrder = "D";
    public String sortField = "36";
    private View rootView;
    /**
     * Mirrors the visibility hint; only while true does setLoadingVisibility schedule
     * hideLoadingTask, so a hidden fragment keeps its overlay until told otherwise.
     */
    protected boolean autoHideLoading = true;
    /**
     * Scheduled 20000 ms after the latest setLoadingVisibility call; uses the same state check as
     * the hide branch there, so re-enabling refresh happens only when the overlay was actually
     * visible.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
                AppHelper.primaryFragment.setRefreshEnabled(true);
            }
        }
    };
    /**
     * Shared by the filter, refresh and sort buttons that initViews wires up; the branch is chosen
     * by view id.
     */
    protected View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.filterButton) {   //筛选项
                showPopupBar(true);
            } else if (id == ViewIds.refreshButton) {
                sendRequest();   //刷新数据
            } else if (id == ViewIds.sortButton) {
                // The popup is built lazily; if it exists but either list was emptied, the
                // built-in fields are reloaded. initSortFields also resets sortField and sortOrder
                // to "36" and "D", so a sort chosen earlier by the page is replaced on these
                // paths.
                if(sortPopup == null){
                    initSortFields();
                    createSortPopup();
                }else{
                    if(sortFieldKeys.size()==0 || sortFieldNames.size()==0){
                        initSortFields();
                        sortPopup.updateData(sortFieldNames, sortFieldKeys);
                        sortPopup.setSortFieldOrder(sortField,sortOrder);
                    }
                }
                // Reached on both paths, so a popup exists at this point whichever branch ran.
                sortPopup.show();
            }
        }
    };

    /**
     * Naming dialog for strategies: a null oldName saves strategyInfo as a new entry, a non-null
     * oldName renames that entry and keeps its stored info. Names must be non-blank, at most 15
     * characters and not already stored.
     */
    private class StrategyEditDialog extends Dialog {
        private View contentView;
        private TransTextView messageText;
        private EditText nameInput;
        private String oldName, strategyInfo;
        /**
         * True while a warning is displayed (message 3); the next edit of the name posts message 4
         * to restore the hint and clear it.
         */
        private boolean nameValid = false;

        public StrategyEditDialog(String name, String info) {
            super(ScreenerMainFM.this.getContext());
            this.oldName = name;
            this.strategyInfo = info;
            // Inflated without a parent because the dialog window becomes its container through
            // setContentView.
            contentView = LayoutInflater.from(ScreenerMainFM.this.getContext()).inflate(ResourceIds.strategyNameDialog, null);
            ((TransTextView) contentView.findViewById(ViewIds.confirmButton)).setOnClickListener(buttonClickListener);
            ((TransTextView) contentView.findViewById(ViewIds.cancelButton)).setOnClickListener(buttonClickListener);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(contentView);
            messageText = (TransTextView) contentView.findViewById(ViewIds.messageText);
            nameInput = (EditText) contentView.findViewById(ViewIds.nameInput);
            // For a rename the old name is prefilled and fully selected on focus, so typing
            // replaces it in one step.
            if (name != null) {
                nameInput.setText(name);
                nameInput.setSelectAllOnFocus(true);
            }
            int width = AppHelper.screenWidth;
            // Divides before multiplying, so a 1080-pixel screen gives 1080 / 5 * 3 = 648 pixels
            // of width; the height is a quarter of screenDpi, for example 480 gives 120.
            int w = width / 5 * 3;
            int h1 = (int) (AppHelper.screenDpi / 4f);
            Window window = getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout visible, over a
                // backdrop dimmed by 0.6.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = w;
                params.height = h1;
                params.dimAmount = 0.6f;
                window.setAttributes(params);
            }
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nameInput == null && TextUtils.isEmpty(nameInput.getText().toString())) {
                        return;
                    }
                    // Only the first edit after a warning changes anything: it sends message 4,
                    // which resets the text to the hint colour and clears nameValid.
                    if (nameValid) {
                        Message msg = messageHandler.obtainMessage(4);
                        msg.obj = AppFacade.getFormattedString(StringIds.strategyNameHint);
                        msg.sendToTarget();
                    }
                }
            });
            nameInput.requestFocus();
            // Posted so the keyboard toggle runs after the current message has finished and the
            // focused field is in place.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        /**
         * Message 3 shows the text in the warning colour and sets nameValid; message 4 shows it in
         * the hint colour and clears it; any other code only changes the text.
         */
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String info = (String) msg.obj;
                messageText.setText(info);
                if (msg.what == 3) {
                    nameValid = true;
                    messageText.setTextColor(getResources().getColor(ColorIds.warningText));
                } else if (msg.what == 4) {
                    nameValid = false;
                    messageText.setTextColor(getResources().getColor(ColorIds.hintText));
                }
            }
        };

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.confirmButton) {
                    // Validation order: blank names first, then length, then duplicates; only a
                    // name passing all three is stored and closes the dialog.
                    String inputName = nameInput.getText().toString();
                    // replaceAll removes only space characters, so "   " becomes empty and is
                    // rejected with a warning.
                    if (!TextUtils.isEmpty(inputName) && !TextUtils.isEmpty(inputName.replaceAll(" ", ""))) {
                        // A 16-character name closes this dialog and shows a confirm-only message
                        // whose button opens a fresh dialog with the same oldName and info, so the
                        // typed text is not kept.
                        if (nameInput.getText().toString().length() > 15) {
                            dismiss();
                            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                            tradeMsgDialog.setBothBtnText(AppFacade.getFormattedString(StringIds.dialogFirstButton), AppFacade.getFormattedString(StringIds.dialogSecondButton));
                            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                                @Override
                                public void doConfirm() {
                                    new StrategyEditDialog(oldName, strategyInfo).show();
                                }
                            });
                            tradeMsgDialog.showMsg(AppFacade.getFormattedString(StringIds.strategyNameTooLong));
                        } else if (findStrategyIndex(inputName) >= 0) {
                            Message msg = messageHandler.obtainMessage(3);
                            msg.obj = AppFacade.getFormattedString(StringIds.strategyNameExists);
                            msg.sendToTarget();
                        } else {
                            // A null oldName comes from addOrUpdateStInfo with new info; a
                            // non-null one comes from renameStrategy.
                            if (oldName == null) {
                                saveStrategy(inputName, strategyInfo);
                                new ToastPopup("    " + AppFacade.getFormattedString(StringIds.strategySaved) + "    ", AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
                            } else {
                                updateStrategyEntry(oldName, inputName);
                                new ToastPopup("    " + AppFacade.getFormattedString(StringIds.strategyRenamed) + "    ", AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
                            }
                            dismiss();
                        }
                    } else {
                        Message msg = messageHandler.obtainMessage(3);
                        msg.obj = AppFacade.getFormattedString(StringIds.strategyNameHint);
                        msg.sendToTarget();
                    }
                } else if (v.getId() == ViewIds.cancelButton) {
                    dismiss();
                }
            }
        };
    }

    /**
     * 初始化选股页面 sort 数据
     */
    private void initSortFields(){
        // Built-in sort keys in display order 1, 2, 40, 34, 36, each labelled from string
        // resources, after which the current sort is reset to field "36", descending.
        sortFieldKeys.clear();
        sortFieldKeys.add("1");
        sortFieldKeys.add("2");
        sortFieldKeys.add("40");
        sortFieldKeys.add("34");
        sortFieldKeys.add("36");

        sortFieldNames.clear();
        sortFieldNames.put("1", AppHelper.getString2(StringIds.sortField1Label));
        sortFieldNames.put("2", AppHelper.getString2(StringIds.sortField2Label));
        sortFieldNames.put("34", AppHelper.getString2(StringIds.sortField34Label));
        sortFieldNames.put("40", AppHelper.getString2(StringIds.sortField40Label));
        sortFieldNames.put("36", AppHelper.getString2(StringIds.sortField36Label));
        sortOrder = "D";
        sortField = "36";
    }

    /**
     * 初始化selection popup
     */
    private void createSortPopup(){
        // The popup receives the fragment's own map and list objects and is seeded with the
        // current field and order.
        sortPopup = new SortByFieldScreenerPopupWindow(sortFieldNames, sortFieldKeys);
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldScreenerPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                // An empty field is ignored and leaves the current sort unchanged.
                if(TextUtils.isEmpty(field))
                    return;
                sortField = field;
                sortOrder = order;
                // The page is told first; dismissal is posted so the popup closes after this
                // callback returns.
                notifySortChanged();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sortPopup.dismiss();
                    }
                });
            }
        });

    }

    /**
     * 加自选
     */
    private void addSelectedToWatchList()  {
        // The count check includes selected codes that are already in the watchlist: with 45
        // stored and 6 selected, 51 exceeds 50, so a warning showing 45 is displayed and nothing
        // is added.
        String label = AppHelper.getString2(StringIds.watchlist);
        watchlistCodes.clear();
        watchlistCodes.addAll(WatchlistManager.getWatchHistory());
        int currentCount = watchlistCodes.size();
        if (selectedCodes.size() + currentCount > 50) {
            new ToastCommPopup(AppHelper.getString2(StringIds.listFullWarning, label, "" + currentCount), AppHelper.getDrawableRes(DrawableRes.toastWarningIcon)).show();
            return;
        }
        // Only when every selected code is already present is the "already in list" message shown;
        // otherwise the whole selection is handed to WatchlistManager.
        if (watchlistCodes.containsAll(selectedCodes)) {
            new ToastPopup(AppHelper.getString2(StringIds.alreadyInList, label), AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
        } else {
            WatchlistManager.addAllHkWatchHistory(selectedCodes);
            new ToastPopup(AppHelper.getString2(StringIds.addedToList, label), AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
        }
    }

    /**
     * Store strategy JSON locally at the head of list.
     */
    private void saveStrategy(String strategyName, String data) {
        // A null payload stores nothing and sends no notice.
        if (data == null) {
            return;
        }
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        // The new entry goes first and the old ones follow in order, so stored [B, A] plus C
        // becomes [C, B, A].
        JsonArray array = loadStrategyArray();
        JsonObject strategy = buildStrategyJson(strategyName, data);
        JsonArray merged = new JsonArray();
        merged.add(strategy);
        if (array.size() > 0) {
            merged.addAll(array);
        }
        String json = new GsonBuilder().create().toJson(merged);
        // commit writes synchronously, so the page's following getStrategyList call already sees
        // the new entry.
        strategyPrefs.edit().putString("pref_strategy_list", json).commit();
        sendStrategyNotice("saveNotice", strategyName);
    }

    /**
     * Run JS in WebView main thread.
     */
    private void evaluateJs(String script) {
        // WebView calls must run on its own thread, so the script is posted; the returned value is
        // ignored. Callers put Gson-serialized JSON in as a literal argument.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Send opr notice to the stock screener page.
     */
    private void sendStrategyNotice(String opr, String strategyName) {
        // For example opr "saveNotice" with name "Growth" produces
        // notice({"opr":"saveNotice","strategy_name":"Growth"}); a null name leaves strategy_name
        // out.
        JsonObject message = new JsonObject();
        message.add("opr", new JsonPrimitive(opr));
        if (strategyName != null) {
            message.add("strategy_name", new JsonPrimitive(strategyName));
        }
        sendNotice(new GsonBuilder().create().toJson(message));
    }

    /**
     * Initialize webView and request params
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // Needs rootView, so this runs only after the layout is inflated in onCreateView.
        refreshButton = (ImageView) rootView.findViewById(ViewIds.refreshButton);
        filterButton = (ImageView) rootView.findViewById(ViewIds.filterButton);

        filterButton.setOnClickListener(sortClickListener);
        refreshButton.setOnClickListener(sortClickListener);

        webView = (MyWebView) rootView.findViewById(ViewIds.screenerWebView);
        sortButton = (ImageView) rootView.findViewById(ViewIds.sortButton);
        sortButton.setOnClickListener(sortClickListener);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Identifies the app to the page as "MQ/" plus the app version, the Android release, and
        // the device maker and model.
        webSettings.setUserAgentString("MQ/" + LoginManager.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finish at full progress clears the overlay and marks the page loaded,
                // which enables token updates and page refreshes.
                if (ScreenerMainFM.this.webView.getProgress() == 100) {
                    setLoadingVisibility(false);
                    pageLoaded = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the same host and scheme as the screener address stay in the WebView;
                // all others go to an external ACTION_VIEW activity, and returning true stops the
                // WebView from loading them.
                if (isScreenerPage(url)) {
                    return false;
                }
                // If no application can handle the link the exception is swallowed and the tap
                // does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
                return true;
            }
        });

        // The overlay is shown before loading; onPageFinished hides it, or the 20-second auto-hide
        // does if the page never reaches full progress.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String userQuery = AppHelper.getString2(StringIds.screenerUrl) + buildQueryString();
                setLoadingVisibility(true);
                webView.loadUrl(userQuery);
            }
        });

        // Only methods marked @JavascriptInterface are callable from the page through this object.
        webView.addJavascriptInterface(this, "App");
    }

    /**
     * Whether the url belongs to the stock screener site.
     */
    private boolean isScreenerPage(String url) {
        if (url == null) {
            return false;
        }
        // Host and scheme are compared case-insensitively while port and path are ignored; a page
        // on the same host over http is rejected when the base uses https.
        Uri base = Uri.parse(AppHelper.getString2(StringIds.screenerUrl));
        Uri target = Uri.parse(url);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Parse comma-separated stock ids.
     */
    private List<String> parseStockIds(String stockText) {
        // Each comma-separated segment is parsed with parseIntSafe; a result of -1 counts as a
        // failure and the segment is dropped.
        String[] segments = stockText.split(",");
        List<String> ids = new ArrayList<>();
        if (segments != null || segments.length > 0) {
            for (String segment : segments) {
                int stockId = StringUtil.parseIntSafe(segment);
                if (stockId != -1) {
                    // Stores the decimal form of the parsed int, so a zero-padded code that parses
                    // comes back without its padding.
                    ids.add("" + stockId);
                }
            }
        } else {
            int stockId = StringUtil.parseIntSafe(stockText);
            if (stockId != -1) {
                ids.add(stockText);
            }
        }
        return ids;
    }

    /**
     * Find strategy index by name.
     */
    private int findStrategyIndex(String name) {
        // Rereads the stored list on each call and returns the first exact match; an empty or null
        // name always gives -1. Every stored item must have a strategy_name.
        JsonArray array = loadStrategyArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject item = array.get(i).getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(item.get("strategy_name").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Build query params for the stock screener page.
     */
    private String buildQueryString() {
        // Logged-out users get "BMP"; logged-in users are checked against the status flags in
        // order zero, one, three, and an empty string is sent when none is set.
        String userType = "";
        if (MainHelper.isLoggedIn()) {
            if (AppStateFlags.isStatusZero()) {
                userType = "DLSS";
            } else if (AppStateFlags.isStatusOne()) {
                userType = "RTSS";
            } else if (AppStateFlags.isStatusThree()) {
                userType = "SS";
            }
        } else {
            userType = "BMP";
        }
        // The token parameter carries MainHelper.getServerUrl(); lang is "en" for English and the
        // setting's code otherwise; updownColor is "0" only when upDownColor is 0.
        return "?token=" + MainHelper.getServerUrl()
                + "&lang=" + (SettingHelper.checkLan(SettingHelper.ENG) ? "en" : SettingHelper.getLanCode())
                + "&userType=" + userType
                + "&updownColor=" + (SettingHelper.upDownColor == 0 ? "0" : "1");
    }

    /**
     * Load strategy list from preferences.
     */
    private JsonArray loadStrategyArray() {
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        // A missing key means nothing was saved yet and gives an empty array; stored text that is
        // not a JSON array makes getAsJsonArray throw.
        String value = strategyPrefs.getString("pref_strategy_list", null);
        if (value == null) {
            return new JsonArray();
        }
        return new JsonParser().parse(value).getAsJsonArray();
    }

    /**
     * Build auth query for portfolio requests.
     */
    private String buildAuthQuery() {
        // Starts with "&" because it is appended to a query string.
        return "&token=" + MainHelper.getServerUrl() + "&uid=" + MainHelper.getUrl();
    }

    /**
     * Rename a saved strategy.
     */
    private void updateStrategyEntry(String oldName, String newName) {
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        // The index comes from a second read of the same stored list, so it points at the matching
        // entry in this copy; the entry keeps its position and info.
        int index = findStrategyIndex(oldName);
        if (index >= 0) {
            JsonObject old = array.get(index).getAsJsonObject();
            JsonObject updated = buildStrategyJson(newName, old.get("strategy_info").getAsString());
            array.set(index, updated);
            String json = new GsonBuilder().create().toJson(array);
            strategyPrefs.edit().putString("pref_strategy_list", json).commit();
            // The rename notice carries no strategy name, and nothing is written or sent when the
            // old name is not found.
            sendStrategyNotice("renameNotice", null);
        }
    }

    private void sendNotice(String message) {
        // The page's notice function receives the JSON object as a literal argument.
        evaluateJs("notice(" + message + ")");
    }

    /**
     * The info is stored as an opaque string from the page and is never parsed here.
     */
    private JsonObject buildStrategyJson(String name, String info) {
        JsonObject json = new JsonObject();
        json.add("strategy_name", new JsonPrimitive(name));
        json.add("strategy_info", new JsonPrimitive(info));
        return json;
    }


    /**
     * Add selected stocks to the chosen group.
     */
    private void addSelectedToGroup() {
        // The overlay stays up until _refreshUI counts the last reply or the 20-second auto-hide
        // fires.
        setLoadingVisibility(true);
        // The task receives a copy of selectedCodes, so a new addToWatchList call that clears
        // and refills the list does not change it.
        AppHelper.singlePool.execute(new AddStocksTask(selectedGroupId, new ArrayList<>(selectedCodes)));
    }

    /**
     * Let the user pick a portfolio group, then add the selected stocks to it.
     */
    private void showGroupPicker() {
        // Created once; the listener reads selectedCodes at selection time, so it always works on
        // the latest addToWatchList selection.
        if (groupPickerPopup == null) {
            groupPickerPopup = new PositionPickerDialog(AppHelper.currentActivity);
            groupPickerPopup.setListener(new PositionPickerDialog.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int groupId) {
                    selectedGroupId = groupId;
                    // The group's portfolio is fetched before any check, and a non-zero result
                    // ends the flow silently.
                    WatchlistManager.loadPortfolio(buildAuthQuery(), selectedGroupId, new OnRequestResultListener() {
                        @Override
                        public void onResult(int result) {
                            if (result != 0) return;
                            List<String> groupCodes = WatchlistManager.getPortfolioCodes(selectedGroupId);
                            int count = groupCodes.size();
                            // Same 50-entry limit as the watchlist, counted against the group's
                            // current codes.
                            if (selectedCodes.size() + count > 50) {
                                new ToastCommPopup(AppFacade.getFormattedString(StringIds.listFullWarning, AppHelper.getString2(StringIds.groupName, selectedGroupId), "" + count), AppHelper.getDrawableRes(DrawableRes.toastWarningIcon)).show();
                            } else if (groupCodes.containsAll(selectedCodes)) {
                                new ToastPopup(AppHelper.getString2(StringIds.alreadyInList, AppHelper.getString2(StringIds.groupName, selectedGroupId)), AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
                            } else {
                                // Drops codes the group already holds so only new ones are sent:
                                // selected [1, 2, 3] with group [2] becomes [1, 3].
                                selectedCodes.removeAll(groupCodes);
                                addSelectedToGroup();
                            }
                        }
                    });
                }
            });
        }
        if (!groupPickerPopup.isShowing()) {
            groupPickerPopup.show();
        }
    }

    /**
     * Update token in the stock screener page.
     */
    private void notifyTokenChanged() {
        // The token object is serialized and then nested as a string, so the page gets
        // receiveMessage({"opr":"update","message":"{\"token\":...}"}) and must parse the inner
        // JSON itself.
        JsonObject tokenData = new JsonObject();
        tokenData.add("token", new JsonPrimitive(MainHelper.getServerUrl()));
        String body = new GsonBuilder().create().toJson(tokenData);
        JsonObject message = new JsonObject();
        message.add("opr", new JsonPrimitive("update"));
        message.add("message", new JsonPrimitive(body));
        evaluateJs("receiveMessage(" + new GsonBuilder().create().toJson(message) + ")");
    }

    /**
     * Notify the stock screener page to navigate back.
     */
    private void callBackJs() {
        evaluateJs("back()");
    }

    /**
     * Notify the stock screener page to refresh.
     */
    private void callRefreshJs() {
        evaluateJs("refresh()");
    }

    private void notifySortChanged() {
        JsonObject sortInfo = new JsonObject();
        sortInfo.add("curValue", new JsonPrimitive(sortField));
        sortInfo.add("curOrder", new JsonPrimitive(sortOrder));
        // With the defaults this sends sort({"curValue":"36","curOrder":"D"}).
        evaluateJs("sort(" + new GsonBuilder().create().toJson(sortInfo) + ")");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before the page has finished loading there is nothing to receive the token, so only the
        // base refresh runs.
        if (!pageLoaded) {
            notifyTokenChanged();
        }
    }

    @Override
    public void _refresh(List<DataItem> dataItems) {
    }

    @Override
    public void _refreshUI(Message msg) {
        // The short-circuit means only message 1 increments receivedCount; each AddStocksTask
        // reply posts one, whatever its result, so the toast appears when the last reply arrives.
        if (msg.what == 1 && ++receivedCount == expectedCount) {
            setLoadingVisibility(false);
            String message = AppHelper.getString2(StringIds.addedToList, AppHelper.getString2(StringIds.groupName, selectedGroupId));
            new ToastPopup(message, AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
        }
    }

    @Keep
    @JavascriptInterface
    public void addOrUpdateStInfo(String name, String info) {
        // A null name opens the naming dialog for new info; a stored name has its info replaced in
        // place, is committed and is announced with saveNotice; a non-null name that is not stored
        // changes nothing.
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        if (name == null) {
            // The dialog is created on the main thread, not the JavaScript bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new StrategyEditDialog(null, info).show();
                }
            });
        } else {
            if (findStrategyIndex(name) >= 0) {
                int index = findStrategyIndex(name);
                if (index >= 0) {
                    JsonObject updated = buildStrategyJson(name, info);
                    array.set(index, updated);
                }
                String json = new GsonBuilder().create().toJson(array);
                strategyPrefs.edit().putString("pref_strategy_list", json).commit();
                new ToastPopup("    " + AppFacade.getFormattedString(StringIds.strategySaved) + "    ", AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
                sendStrategyNotice("saveNotice", name);
            }
        }
    }

    /**
     * Add stock ids to watchlist or group portfolio.
     */
    @Keep
    @JavascriptInterface
    public void addToWatchList(String stockText) {
        // The previous selection is replaced; input with no parsable id stops here without a popup
        // or toast.
        if (TextUtils.isEmpty(stockText)) {
            return;
        }
        selectedCodes.clear();

        selectedCodes.addAll(parseStockIds(stockText));
        if (selectedCodes.size() == 0) {
            return;
        }
        // Logged-in users with status three choose between the watchlist and a portfolio group on
        // the main thread; everyone else goes straight to the watchlist.
        if (MainHelper.isLoggedIn() && AppStateFlags.isStatusThree()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addToWatchListPopup = new BaseQuoteAdapter(AppHelper.appContext, AppHelper.getString2(StringIds.addToTitle), AppHelper.getString2(StringIds.watchlist), AppHelper.getString2(StringIds.portfolioGroups));
                    addToWatchListPopup.setClickListener(new BaseQuoteAdapter.QuoteItemClickListener() {
                        @Override
                        public void onWatchListSelected() {
                            addSelectedToWatchList();
                        }

                        @Override
                        public void onGroupSelected() {
                            showGroupPicker();
                        }
                    });
                    addToWatchListPopup.showAt(getView());
                }
            });
        } else {
            addSelectedToWatchList();
        }
    }

    /**
     * Navigate from stock screener back to the main menu.
     */
    @Keep
    @JavascriptInterface
    public void back() {
        // Menu changes touch views, so the switch is posted off the bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ModuleManager.changeMainMenu(20);
            }
        });
    }

    protected View createView(View container) {
        // The overlay is added after the content, so it lies on top and, by consuming every touch,
        // blocks the page while visible; it starts hidden.
        FrameLayout frameLayout = new FrameLayout(AppHelper.currentActivity);
        frameLayout.addView(container);
        loadingView = (RelativeLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.loadingOverlay, null);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.setVisibility(View.GONE);
        frameLayout.addView(loadingView);
        return frameLayout;
    }

    @Keep
    @JavascriptInterface
    public void deleteStrategy(String name) {
        // Removes the first entry whose name matches exactly, then writes the list, shows the
        // deleted toast and sends deleteNotice even when no entry matched.
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        JsonObject match = null;
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(item.get("strategy_name").getAsString())) {
                match = item;
                break;
            }
        }
        if (match != null) {
            array.remove(match);
        }
        String json = new GsonBuilder().create().toJson(array);
        strategyPrefs.edit().putString("pref_strategy_list", json).commit();
        new ToastPopup(AppFacade.getFormattedString(StringIds.strategyDeleted), AppHelper.getDrawableRes(DrawableRes.toastSuccessIcon)).show();
        sendStrategyNotice("deleteNotice", null);
    }

    @Keep
    @JavascriptInterface
    public String getStrategyList() {
        if (strategyPrefs == null) {
            strategyPrefs = AppHelper.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }

        // Returns the stored JSON text unchanged, or null if no strategy was ever saved.
        String strategyList = strategyPrefs.getString("pref_strategy_list", null);

        return strategyList;
    }

    @Keep
    @JavascriptInterface
    public void jumpToQuote(String stockId) {
        // Only ids that parse pass; anything parseIntSafe rejects is ignored.
        if (StringUtil.parseIntSafe(stockId) != -1) {
            AppHelper.getNavigator().setLoading(stockId, true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The press is forwarded to the page's back function and always reported as handled, so
        // leaving the screener is left to the page, which can call App.back.
        if (webView != null) {
            callBackJs();
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run after inflation because it reads rootView; the wrapped view with the
        // overlay is what is returned.
        rootView = inflater.inflate(ResourceIds.screenerMain, container, false);
        initViews();
        // After two seconds this fragment becomes the root fragment, but only if none is set yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.getRootFragment() == null)
                    AppHelper.setRootFragment(ScreenerMainFM.this);
            }
        }, 2000);
        return createView(rootView);
    }

    @Keep
    @JavascriptInterface
    public void renameStrategy(String name) {
        // A null info marks the dialog as a rename, which keeps the stored info.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new StrategyEditDialog(name, null).show();
            }
        });
    }

    public void sendRequest() {
        // Refreshing goes through the page, so it does nothing until the page has loaded.
        if (!pageLoaded) {
            callRefreshJs();
        }
    }

    public void setLoadingVisibility(final boolean show) {
        if (loadingView == null) {
            return;
        }
        // Visibility changes are posted to the handler because this is also called from WebView
        // and JavaScript-bridge threads. The state checks make repeated show or hide calls no-ops,
        // so setRefreshEnabled is not toggled twice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                        AppHelper.primaryFragment.setRefreshEnabled(false);
                    }
                } else {
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                        AppHelper.primaryFragment.setRefreshEnabled(true);
                    }
                }
            }
        });

        handler.removeCallbacks(hideLoadingTask);
        // Each call cancels the pending auto-hide and, when enabled, starts a new 20000 ms timer;
        // a show at time 0 with no later call is hidden at 20 seconds.
        if (autoHideLoading) {
            handler.postDelayed(hideLoadingTask, 20000);
        }
    }

    @Keep
    @JavascriptInterface
    public void setSortParam(String jsonStr) {
        // Expects {"sortFields":[{"text":...,"value":...}],"curOrder":...,"curValue":...}; empty
        // text returns at once and unparsable text is dropped on the main thread.
        if (TextUtils.isEmpty(jsonStr))
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject;
                try {
                    jsonObject = jsonParser.parse(jsonStr).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    return;
                }
                if(jsonObject!=null){
                    JsonElement sortFieldsElem = jsonObject.get("sortFields");
                    JsonArray sortFields = sortFieldsElem != null ? sortFieldsElem.getAsJsonArray() : null;
                    // curOrder and curValue must both be present; sortFields is optional.
                    String sortOrderStr = jsonObject.get("curOrder").getAsString();
                    String sortFieldStr = jsonObject.get("curValue").getAsString();

                    //update sortField list
                    boolean updateSortChange = false;
                    boolean updateSortOrder = false;
                    // The lists are replaced only by a non-empty array, keeping the page's order;
                    // otherwise the current fields stay.
                    if(sortFields != null && sortFields.size()>0){
                        updateSortChange = true;
                        sortFieldNames.clear();
                        sortFieldKeys.clear();
                        for(JsonElement elem : sortFields){
                            JsonObject obj = elem.getAsJsonObject();
                            String text = obj.get("text").getAsString();
                            String value = obj.get("value").getAsString();
                            sortFieldNames.put(value, text);
                            sortFieldKeys.add(value);
                        }
                    }
                    //update sort order
                    if(!TextUtils.isEmpty(sortOrderStr) && !sortOrder.equals(sortOrderStr)){
                        // A changed order also swaps the icon, ascending only for "A", but only
                        // while the sort button is visible.
                        sortOrder = sortOrderStr;
                        updateSortOrder = true;
                        if(sortButton!=null && sortButton.getVisibility() == View.VISIBLE)
                            sortButton.setImageDrawable(AppHelper.getDrawableRes(sortOrder.equals("A") ? DrawableRes.screenerSortAscIcon : DrawableRes.screenerSortDescIcon));
                    }
                    //update sort field
                    if(!TextUtils.isEmpty(sortFieldStr) && !sortField.equals(sortFieldStr)){
                        // A changed field needs no icon change; only the popup's selection is
                        // updated.
                        updateSortOrder = true;
                        sortField = sortFieldStr;
                    }
                    // A popup built here keeps the page's field and order, because createSortPopup
                    // does not call initSortFields; an existing popup receives only what changed.
                    if(sortPopup==null){
                        createSortPopup();
                    }else{
                        if(updateSortChange)
                            sortPopup.updateData(sortFieldNames, sortFieldKeys);
                        if(updateSortOrder)
                            sortPopup.setSortFieldOrder(sortField, sortOrder);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-enables the auto-hide and asks the page to refresh.
        autoHideLoading = isVisibleToUser;
        if (isVisibleToUser) {
            sendRequest();
        }
    }

    @Keep
    @JavascriptInterface
    public void showSorting(String state) {
        // A null button means the views are not set up yet, so the call is ignored.
        if(TextUtils.isEmpty(state) || sortButton == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                //如果不支持，則sort選項隱藏。
                if("show".equals(state)){
                    sortButton.setVisibility(View.VISIBLE);
                }else if("hide".endsWith(state)){
                    // Hiding undoes state only when something is shown or loaded: the lists are
                    // emptied, the sort returns to "36" descending, and the popup is reset and
                    // dropped so the next sort click rebuilds it.
                    if(sortButton.getVisibility() == View.VISIBLE || sortFieldNames.size()>0){
                        sortButton.setVisibility(View.GONE);
                        sortFieldKeys.clear();
                        sortFieldNames.clear();
                        ScreenerMainFM.this.sortOrder = "D";
                        ScreenerMainFM.this.sortField = "36";

                        if(sortPopup != null){
                            sortPopup.reset();
                            sortPopup = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on AppHelper.singlePool with its own copy of the codes. Each code is added to the
     * group's local data before its server request and removed again if that request fails.
     */
    public class AddStocksTask implements Runnable {
        private final List<String> codes;
        private final int groupId;

        public AddStocksTask(int groupId, List<String> codes) {
            this.codes = codes;
            this.groupId = groupId;
        }

        @Override
        public void run() {
            // Dates are formatted as yyyy-MM-dd in GMT+08:00, so a moment late in the UTC day is
            // already recorded as the next calendar day.
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String formattedDate = sdf.format(date);
            // Both counters are set before any request is sent, so replies are counted against
            // this batch's size.
            receivedCount = 0;
            expectedCount = codes.size();
            for (int i = 0; i < expectedCount; i++) {
                final String code = codes.get(i);
                PorDataStruct record = new PorDataStruct();
                record.setStockCode(code);
                record.setAddDate(formattedDate);
                WatchlistManager.getPortfolioData(groupId).put(code, record);
                // Inserting at index 0 puts each new code first, so codes [1, 3] end up as 3, 1,
                // followed by the older entries.
                WatchlistManager.getPortfolioCodes(groupId).add(0, code);
                WatchlistManager.addHolding(groupId, AppHelper.appResources.getString(StringIds.holdingName), buildAuthQuery(), code, "", "", "", formattedDate, new OnRequestResultListener() {
                    @Override
                    public void onResult(int result) {
                        // A non-zero result removes the optimistic entries, so the local group
                        // matches what the server accepted.
                        if (result != 0) {
                            WatchlistManager.getPortfolioData(groupId).remove(code);
                            WatchlistManager.getPortfolioCodes(groupId).remove(code);
                        }
                        // Posted for every reply so that _refreshUI reaches expectedCount even
                        // when some requests fail.
                        handler.obtainMessage(1).sendToTarget();
                    }
                });
            }
        }
    }

}
