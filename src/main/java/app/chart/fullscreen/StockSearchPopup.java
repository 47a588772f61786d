/*
 * A full-screen popup for picking the symbol a chart shows, with four tabs: a numeric code keypad,
 * a free-text stock search, an index list and a future list. In the stock tab each text change
 * replaces the single entry of a one-slot queue; a background thread takes the latest text, calls
 * StockSearch, and posts messages to a main-thread Handler that refreshes the suggestion list and
 * status line. setSymbolCode and setForcedType must run before the popup is shown, because showing
 * it picks the starting tab from that symbol's market type and resets the input. Every selection
 * path reports through SearchListener.onSelect and then dismisses.
 */
package app.chart.fullscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.feed.StockSearch;
import app.chart.indicator3.ChartDataUtil;
import index.FutureItem;
import index.IndexItem;
import app.portfolio.StockSearchAdapter;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import app.stock.StockItem;
import app.resources.ResIds;

/**
 * PopupWindow that owns the search views, the background search thread and the tab state; it is
 * also the click listener for the clear, delete and confirm keys.
 */
public class StockSearchPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Callback contract for user input events and item selection.
     */
    interface SearchListener {
        /**
         * Called with the current input on every keypad press and delete, on each stock-mode text
         * edit, and with an empty string whenever the input is reset.
         */
        void onInputChanged(String code);
        /**
         * Receives the chosen code and its market type; the stock suggestion list also passes the
         * tapped StockItem as the optional extra argument.
         */
        void onSelect(String code, QuoteHelper.MarketType type, StockItem... extra);
    }

    // ────────────────────────────────────────────
    // Fields
    // ────────────────────────────────────────────
    private SearchListener listener;
    /**
     * Inflated once in the constructor and used as the popup content; every view lookup in
     * initViews goes through it.
     */
    private View rootView ;
    private LinearLayout tabIndicatorLayout;
    private View hintPanel,searchPanel;
    private HorizontalScrollView tabScroll;
    private ListView suggestionList; // used in stock mode
    private StockSearchAdapter stockAdapter;
    private EditText inputEdit, secondEdit;
    private TransTextView statusText;
    private ListView resultList; // used in index/future mode
    private SearchResultAdapter resultAdapter; // generic list adapter
    private InputMethodManager inputMethodManager;
    /**
     * Symbol the chart shows when the popup opens; it picks the starting tab and the ticked row in
     * the index and future lists.
     */
    private String symbolCode;
    /**
     * When not null, replaces the market type QuoteHelper would derive from symbolCode in
     * onPopupShown.
     */
    private QuoteHelper.MarketType forcedType;

    /**
     * Pixel width given to each tab; the constructor sets it before initViews, which applies it to
     * every tab.
     */
    private int columnWidth = -1;

    private LinearLayout keyboardLayout;
    private ImageView clearButton;

    /**
     * Rows for the index tab, rebuilt by loadIndexItems; the result adapter holds this same list
     * object, not a copy.
     */
    List<ChartItem> indexItems = new ArrayList<>();
    /**
     * Rows for the future tab, rebuilt by loadFutureItems and passed by reference to the result
     * adapter.
     */
    List<ChartItem> futureItems = new ArrayList<>();

    private Drawable selectedTabBg  = AppHelper.getDrawableRes(ResIds.DrawableRes.tabSelectedBg);
    private Drawable unselectedTabBg = AppHelper.getDrawableRes(ResIds.DrawableRes.tabUnselectedBg);

    // ── Stock-search state ───────────────────────
    private String currentText = "", previousText = "";
    /**
     * Capacity one: onTextChanged clears the queue before adding, so only the newest text waits
     * for the search thread, and earlier keystrokes are dropped without a search.
     */
    private final BlockingQueue<String> queryQueue = new ArrayBlockingQueue<>(1);
    /**
     * True while the input is empty; messages 1 and 2 check it so a result that arrives after the
     * text was cleared does not show a count or a "no result" line.
     */
    private boolean searchPending = false;
    /**
     * Written by the search callback and read on the main thread by the Handler; a Vector, so each
     * single call is synchronized.
     */
    private final Vector<StockItem> searchResults = new Vector<>();
    /** The background search loop; its owner interrupts it when it drops the popup. */
    Thread searchThread;

    // ── Modes ────────────────────────────────────
    private final int modeHidden = 1;
    private final int modeHint   = 0;
    private final int modeIndex  = 2;

    // ── UI Handler ───────────────────────────────
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // update stock list
                    stockAdapter.setItems(searchResults);
                    stockAdapter.notifyDataSetChanged();
                    break;

                case 1: // show result count
                    if (!searchPending) {
                        int count = searchResults.size();
                        // With 12 results the status line reads prefix, a space, 12, a space, then
                        // suffix.
                        String txt = AppHelper.getString2(ResIds.StringIds.resultCountPrefix)
                                + " " + count + " " + AppHelper.getString2(ResIds.StringIds.resultCountSuffix);
                        statusText.setText(txt);
                        statusText.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2: // no results
                    if (!searchPending) {
                        statusText.setText(AppHelper.appResources.getString(ResIds.StringIds.noResultFound));
                        statusText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Text watcher:
     * - Receives text changed events
     * - Enqueues query (only keeps latest)
     * - Background thread consumes → fetch → UI update
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only queue searches when in stock mode
            if (tabMode == tabStock) {
                // Clearing first keeps add() from throwing IllegalStateException when the single
                // slot is still full.
                queryQueue.clear(); // remove old
                queryQueue.add(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (tabStock == tabMode) {
                // In stock mode: show/hide list and notify searching status
                if ("".equals(inputEdit.getText().toString())) {

                    suggestionList.setVisibility(View.GONE);
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                    // Set on empty input so late count or empty-result messages from an earlier
                    // search are ignored by the Handler.
                    searchPending = true;
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.VISIBLE);
                    searchPending = false;
                }

                // Notify external listener
                if (listener != null) {
                    listener.onInputChanged(s.toString());
                }
            }
        }
    };

    /**
     * Order matches the tab constants, so a mode value is also the index of its tab in tabViews: 0
     * code keypad, 1 stock search, 2 index, 3 future.
     */
    private int[] tabResIds =
            { ResIds.ViewIds.stockCodeTab, ResIds.ViewIds.stockSearchTab, ResIds.ViewIds.indexTab,ResIds.ViewIds.futureTab};

    private AppCompatTextView[] tabViews;
    /**
     * Code typed on the numeric keypad; it is the text copied into inputEdit and the value the
     * confirm key checks.
     */
    private String inputCode = "";
    private String chartType;
    private Context context;
    /**
     * Builds the whole view tree at once and starts the search thread through initViews; the
     * thread keeps running until the owner interrupts searchThread.
     */
    public StockSearchPopup(Context context, SearchListener listener, String chartType) {
        this.context = context;
        this.listener = listener;
        this.chartType = chartType;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(ResIds.ResourceIds.stockSearchPopup, null);
        inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A sensor-landscape activity selects the landscape keypad and a DPI-based tab width; any
        // other orientation, or no current activity, uses the portrait layout.
        boolean isTablet = ((AppHelper.currentActivity != null) && (AppHelper.currentActivity
                .getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
        int inputLayoutId = isTablet ? ResIds.ResourceIds.keypadLandscape : ResIds.ResourceIds.keypadPortrait;
        LinearLayout inputContainer = rootView.findViewById(ResIds.ViewIds.keypadContainer);
        inputContainer.addView(inflater.inflate(inputLayoutId, null));
        // Example for the portrait branch: a 1080-pixel-wide screen gives 1080 / 3.5 = 308.57,
        // cast down to 308 pixels per tab.
        columnWidth = (int)(isTablet ? (AppHelper.screenDpi / 7f) : (AppHelper.screenWidth / 3.5f));
        // Must come after columnWidth is set, since initViews copies that width into each tab's
        // layout params.
        initViews();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setContentView(rootView);
    }

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    private void initViews() {
        if (rootView == null)
            return;
        DetectsSoftKeypadLinearLayout root =
                rootView.findViewById(ResIds.ViewIds.popupRoot);
        root.setListener(new DetectsSoftKeypadLinearLayout.KeypadListener() {
            @Override
            public void onKeypadVisibilityChanged(boolean isVisible) {
                // The panels are rearranged only when the keyboard state matches the mode: shown
                // in stock mode, hidden in the others. Clearing suppressUpdate afterwards makes
                // later keyboard changes no-ops until resetInput sets it again.
                if ((isVisible && tabMode == tabStock)
                        || (!isVisible && tabMode != tabStock)) {
                    updateModeViews(tabMode);
                    suppressUpdate= false;
                }
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root outside the content panel closes the keyboard and
                // the popup; returning false does not consume the event.
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                dismiss();
                return false;
            }
        });
        tabScroll = rootView.findViewById(ResIds.ViewIds.tabScroll);
        inputEdit = rootView.findViewById(ResIds.ViewIds.inputEdit);
        secondEdit = rootView.findViewById(ResIds.ViewIds.secondEdit);
        inputEdit.addTextChangedListener(inputWatcher);
        // The soft keyboard is suppressed on both fields; the keypad and keyboardToggle decide
        // when it is shown.
        AppHelper.suppressSoftInput(inputEdit);
        AppHelper.suppressSoftInput(secondEdit);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                   

                    // In stock mode the search key takes the first suggestion, if any, and returns
                    // it with the Stock type.
                    if (tabMode == tabStock) {

                        if (stockAdapter.getCount() > 0) {
                            // Send the first result
                            StockItem first = stockAdapter.getItems().get(0);
                            String code = first.getCode();
                            if (listener != null) {
                                listener.onSelect(code, QuoteHelper.MarketType.Stock);
                                dismiss();
                                return true;
                            }
                        }
                    } else {
                        String code = inputEdit.getText().toString();

                        // In the other tabs a numeric entry is only stored as inputCode and waits
                        // for the confirm key, while non-numeric text is upper-cased and sent as a
                        // stock code at once.
                        if (StringUtil.isNumeric(code)) {
                            inputCode = code;

                        } else {
                            code = code.toUpperCase();
                            listener.onSelect(code,QuoteHelper.MarketType.Stock);
                            dismiss();
                        }
                    }

                    // The search action is consumed in every branch, even when nothing was
                    // selected; other actions fall through to default handling.
                    return true;
                }
                return false;
            }
        });

        AppHelper.resizeView(rootView.findViewById(ResIds.ViewIds.topBar), 0, 35);
        searchPanel = rootView.findViewById(ResIds.ViewIds.searchPanel);
        AppHelper.resizeView(searchPanel, 0, 190);
        hintPanel =rootView.findViewById(ResIds.ViewIds.hintPanel);


        keyboardLayout = rootView.findViewById(ResIds.ViewIds.keyboardLayout);
        tabIndicatorLayout = rootView.findViewById(ResIds.ViewIds.tabIndicatorLayout);





        statusText = rootView.findViewById(ResIds.ViewIds.statusText);
        // Initialize adapter & listener
        suggestionList = (ListView) rootView.findViewById(ResIds.ViewIds.suggestionList);
        stockAdapter = new StockSearchAdapter();
        suggestionList.setAdapter(stockAdapter);

        suggestionList.setOnItemClickListener((parent, view, position, id) -> {
            // Reads from the adapter's own item list, so the position matches what the user sees
            // even if searchResults has changed since the last refresh.
            StockItem item = stockAdapter.getItems().get(position);
            String code = item.getCode();
            if (listener != null) {
                listener.onSelect(code, QuoteHelper.MarketType.Stock, item);
                dismiss();
            }
        });

        // While scrolling: hide the keypad panel and, in stock mode, the soft keyboard
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // no-op
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts to both touch scrolling and fling; reaching the idle state changes
                // nothing.
                if (scrollState != SCROLL_STATE_IDLE) {
                    keyboardLayout.setVisibility(View.GONE);
                    if (tabStock == tabMode) {
                        hideKeyboard();
                    }
                }
            }
        });
        // Loops until interrupted. take() blocks while the queue is empty, and an interrupt during
        // take() ends the thread through the catch block.
        searchThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        previousText = currentText;
                        currentText = queryQueue.take();

                        // Repeated text, such as typing a character and deleting it before the
                        // thread wakes, only refreshes the list from the stored results without
                        // searching again.
                        if (previousText.equals(currentText)) {
                            // No change → notify adapter
                            uiHandler.sendEmptyMessage(0);
                            continue;
                        }

                        // Empty text starts no search; the watcher has already hidden the list and
                        // status line for that case.
                        if (!currentText.equals("")) {
                            StockSearch.searchStocks(currentText, 1,
                                    new StockSearch.SearchCallback() {
                                        @Override
                                        public void onSearchResult(Vector<StockItem> result, String queryText) {
                                            // Results for a query other than the latest text are
                                            // dropped, so a slow reply to an earlier keystroke
                                            // cannot overwrite newer results.
                                            if (queryText != null && queryText.equals(currentText)) {
                                                searchResults.clear();
                                                searchResults.clear();
                                                searchResults.addAll(result);

                                                if (searchResults != null && searchResults.size() > 0) {
                                                    // The count or empty message is sent before the list
                                                    // refresh; both are handled in the order they were
                                                    // sent.
                                                    uiHandler.sendEmptyMessage(1); // update count
                                                } else {
                                                    uiHandler.sendEmptyMessage(2); // no result
                                                }
                                                uiHandler.sendEmptyMessage(0); // update list
                                            }
                                        }
                                    });
                        }

                    } catch (InterruptedException e) {
                        // The chart dropped the popup with its view: the loop ends.
                        return;
                    }
                }
            }
        };
        searchThread.start();
        // Each tab shrinks its text uniformly between 10 and 18 dip in 1-dip steps to fit the
        // fixed columnWidth.
        tabViews = new AppCompatTextView[tabResIds.length];
        for (int i = 0; i < tabResIds.length; i++) {
            AppCompatTextView tab = rootView.findViewById(tabResIds[i]);
            tabViews[i] = tab;
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tab, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tab,
                    10, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
            // The listener stores the tab's array index, which becomes the new tabMode when it is
            // clicked.
            tab.setOnClickListener(new TabClickListener(i));
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            lp.width = columnWidth;
            tab.setLayoutParams(lp);
        }

        // The future tab stays visible only when this combination of app flags holds; otherwise it
        // is removed from the tab row.
        boolean allowQuota = AppHelper.isFeatureDisabled()
                || (AppHelper.useNewLayout && AppStateFlags.isStatusThree()
                && LoginManager.isQuoteEnabled());
        if (allowQuota) {
            tabViews[tabFuture].setVisibility(View.VISIBLE);
        } else {
            tabViews[tabFuture].setVisibility(View.GONE);
        }


         hintPanel =rootView.findViewById(ResIds.ViewIds.hintPanel);
        resultList =  rootView.findViewById(ResIds.ViewIds.resultList);
        // Fills both lists before the adapter is made, so the result list opens on the index rows.
        loadLists(chartType);

        resultAdapter = new SearchResultAdapter(indexItems);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> {


            // getItem returns the row's code string, not the ChartItem.
            inputCode = (String) resultAdapter.getItem(position);
            resultAdapter.setSelectedCode(inputCode);
            if(listener!=null){
                // itemType is the market type last set with the adapter's item list, so the same
                // click handler serves the index and future tabs.
                listener.onSelect(inputCode, resultAdapter.itemType);
                dismiss();
            }


        });



        rootView.findViewById(ResIds.ViewIds.deleteKey).setOnClickListener(this);
        rootView.findViewById(ResIds.ViewIds.confirmKey).setOnClickListener(this);

        // Ten keypad keys plus one extra key; each appends its own button text to inputCode.
        Button[] digitButtons = new Button[11];
        digitButtons[0] = rootView.findViewById(ResIds.ViewIds.keypadKey1);
        digitButtons[1] = rootView.findViewById(ResIds.ViewIds.keypadKey2);
        digitButtons[2] = rootView.findViewById(ResIds.ViewIds.keypadKey3);
        digitButtons[3] = rootView.findViewById(ResIds.ViewIds.keypadKey4);
        digitButtons[4] = rootView.findViewById(ResIds.ViewIds.keypadKey5);
        digitButtons[5] = rootView.findViewById(ResIds.ViewIds.keypadKey6);
        digitButtons[6] = rootView.findViewById(ResIds.ViewIds.keypadKey7);
        digitButtons[7] = rootView.findViewById(ResIds.ViewIds.keypadKey8);
        digitButtons[8] = rootView.findViewById(ResIds.ViewIds.keypadKey9);
        digitButtons[9] = rootView.findViewById(ResIds.ViewIds.keypadKey10);
        digitButtons[10] = rootView.findViewById(ResIds.ViewIds.keypadExtraKey);

        for (int i = 0; i < 11; i++) {
            Button digitButton = digitButtons[i];
            final String digit = String.valueOf(digitButton.getText());
            digitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (inputCode == null)
                        inputCode = "";
                    int len = inputCode.length();

                    // Code length limit: 5 for the ProsticksChart type or when the panel-ready
                    // flag is set, 6 otherwise.
                    int maxLen =("ProsticksChart".equals(chartType)?5:(AppStateFlags.isPanelReady()?5:6));

                    if (len >= maxLen)
                        return;
                    // The extra key needs one more free position
                    if (view.getId() == ResIds.ViewIds.keypadExtraKey) {
                        // With a limit of 6 and 5 characters typed, a digit key still appends (5 <
                        // 6) but the extra key is refused (5 >= 5).
                        if (len >= maxLen - 1)
                            return;
                    }
                    inputCode += digit;
                    listener.onInputChanged(inputCode);
                    inputEdit.setText(inputCode);
                    // Moves the cursor to the end, since setText otherwise leaves it at the start.
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            });
        }

        rootView.findViewById(ResIds.ViewIds.keyboardToggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle shows the keypad and soft keyboard only in stock mode; in the other
                // tabs it only hides the soft keyboard.
                if (tabMode == tabStock) {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    inputMethodManager.showSoftInput(inputEdit, 2);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
            }
        });

        clearButton = rootView.findViewById(ResIds.ViewIds.clearButton);
        clearButton.setOnClickListener(this);
        // Consume touches so they don't reach the dismissing root
        rootView.findViewById(ResIds.ViewIds.contentPanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The ProsticksChart type never offers the free-text stock tab, and in sensor-portrait it
        // also hides the header bar.
        if ("ProsticksChart".equals(chartType)) {
            tabViews[tabStock].setVisibility(View.GONE);
            if (AppHelper.currentActivity.getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                rootView.findViewById(ResIds.ViewIds.headerBar).setVisibility(View.GONE);
            }

        } else {
            // For other chart types the stock tab appears only when this app flag says the mode is
            // set.
            if (AppStateFlags.isModeUnset()) {

                tabViews[tabStock].setVisibility(View.GONE);
            }
            else {

                tabViews[tabStock].setVisibility(View.VISIBLE);
            }

        }

        AppHelper.applyTextSize(inputEdit, 13f);

        AppHelper.resizeView(rootView.findViewById(ResIds.ViewIds.searchIcon), 25, 25);
        AppHelper.resizeView(clearButton, 25, 25);
        AppHelper.resizeView(rootView.findViewById(ResIds.ViewIds.actionButton), 55, 0);

        // Both orientations give the content panel the same size; landscape also sets the hint
        // text size.
        if (AppHelper.currentActivity.getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            AppHelper.resizeView(rootView.findViewById(ResIds.ViewIds.contentPanel), 0, 43);
            AppHelper.applyTextSize((TextView) rootView.findViewById(ResIds.ViewIds.hintText), 13f);
        } else {
            AppHelper.resizeView(rootView.findViewById(ResIds.ViewIds.contentPanel), 0, 43);
        }
    }

    /**
     * Clears both fields and inputCode, tells the listener the input is empty, then applies the
     * keyboard and panel state for newMode. Clearing inputEdit fires the text watcher, which in
     * stock mode queues an empty search. Ends by re-arming updateModeViews for the next keyboard
     * change.
     */
    private void resetInput(int newMode) {
        inputCode = "";
        if (inputEdit != null) {
            secondEdit.setText("");
            inputEdit.setText("");
        }
        listener.onInputChanged(inputCode);
        keyboardLayout.setVisibility(View.VISIBLE);
        if (newMode == tabStock) {
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, 2);
            searchPanel.setVisibility(View.GONE);
            hintPanel.setVisibility(View.GONE);
        } else {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }

        updateTabs(newMode);
        suppressUpdate = true;
    }
    /**
     * Tab modes, equal to the positions in tabResIds: 0 is the code keypad tab, 1 stock search, 2
     * index and 3 future.
     */
    private final int tabStock = 1;
    private final int tabNone = 0;
    private final int tabIndex = 2;
    private final int tabFuture = 3;
    /**
     * Current tab; onPopupShown and TabClickListener set it, and the watcher, keypad listener and
     * search action read it.
     */
    private int tabMode = tabNone;
    /**
     * updateModeViews acts only while this is true: resetInput sets it, and the keypad listener
     * clears it after one update.
     */
    private boolean suppressUpdate = true;

    /**
     * Shows the panels for a mode. The index and future cases also hand their list and type to the
     * shared result adapter and mark the current symbol as selected.
     */
    private void updateModeViews(int mode) {
        if (!suppressUpdate)
            return;
        switch (mode) {
            case tabStock:
                searchPanel.setVisibility(View.GONE);
                hintPanel.setVisibility(View.GONE);
                break;


            case tabNone:
                searchPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                break;

            case tabIndex:
                searchPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                resultAdapter.setSelectedCode(symbolCode);
                resultAdapter.setItems(indexItems, QuoteHelper.MarketType.Index);
                break;

            case tabFuture:
                searchPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                // Future codes are compared after convertCode, so a symbolCode that is neither
                // numeric nor prefixed with "HSIS." and has no dot marks no row.
                resultAdapter.setSelectedCode(convertCode(symbolCode));
                resultAdapter.setItems(futureItems, QuoteHelper.MarketType.Future);
                break;




        }
    }

    /**
     * The indicator row shows only in stock mode. Because modes and tab indexes share values, the
     * tab at position newMode gets the selected background and all others the unselected one.
     */
    private void updateTabs(int newMode) {
        if (newMode == tabStock) {
            tabIndicatorLayout.setVisibility(View.VISIBLE);
        } else {
            tabIndicatorLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < tabViews.length; i++) {
            if (newMode == i) {
                AppHelper.setBackgroundCompat(tabViews[i], selectedTabBg);
            } else {
                AppHelper.setBackgroundCompat(tabViews[i], unselectedTabBg);
            }
        }
    }

    /**
     * Both show overrides run onPopupShown after the window is shown, so the tab and input reset
     * happen on every opening.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        onPopupShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onPopupShown();
    }

    /**
     * Picks the starting tab from symbolCode. A Stock-type US stock opens the stock search tab and
     * other stocks the code keypad tab; Index opens the index tab and any other type the future
     * tab. With an empty symbolCode, tabMode keeps its previous value.
     */
    private void onPopupShown() {
        if (listener != null) {

            if (!TextUtils.isEmpty(symbolCode)) {

                QuoteHelper.MarketType type = forcedType != null
                        ? forcedType
                        : QuoteHelper.getMarketType(symbolCode);
                if(type==QuoteHelper.MarketType.Stock ) {

                    if (ChartDataUtil.isUsStock(symbolCode)) {
                        tabMode = tabStock;
                    } else {

                        tabMode = tabNone;
                    }
                }else if ( type==QuoteHelper.MarketType.Index ){
                    tabMode = tabIndex;
                }else{
                    tabMode = tabFuture;
                }



            }

            resetInput(tabMode);

            if (tabMode == tabStock && inputEdit != null) {
                // Posted so it runs after the field is attached and focused in the newly shown
                // window.
                inputEdit.post(() -> inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED));
            }
            listener.onInputChanged("");
            // The 300 ms delay lets the tabs lay out first; scrollToTab reads view widths and
            // positions, which are zero before layout.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTab(tabViews[tabMode]);
                }
            }, 300);
        }
    }



    /**
     * Centres the tab in the scroll view: left 600, view width 1000 and tab width 300 give 600 -
     * (500 - 150) = 250.
     */
    private void scrollToTab(View tab) {
        int tabWidth = tab.getWidth();
        int scrollViewWidth = tabScroll.getWidth();
        int scrollX = tab.getLeft() - (scrollViewWidth / 2 - tabWidth / 2);
        tabScroll.smoothScrollTo(scrollX, 0);
    }

    /**
     * Rebuilds both lists for the given chart type; only "Chart" and "ProsticksChart" add rows,
     * any other type leaves both empty.
     */
    private void loadLists(String type) {

        loadIndexItems(type);

        loadFutureItems(type);


    }

    /**
     * "Chart" uses each item's code; "ProsticksChart" uses its Prosticks code and skips items
     * without one. Each title is label, " - ", then name.
     */
    private void loadFutureItems(String type) {
        futureItems.clear();
        List<FutureItem> list = DataLoadScreen.getProsticksChartList() ;
        if (list != null) {
            for (FutureItem item:list) {
                if ("Chart".equals(type)) {
                    String symbol = item.getCode();
                    String title = (item.getLabel() + " - " + item.getName());
                    futureItems.add(new ChartItem(symbol,title));

                } else if ("ProsticksChart".equals(type) && !TextUtils.isEmpty(item.getProsticksCode())) {
                    String symbol = item.getProsticksCode();
                    String title = (item.getLabel() + " - " + item.getName());
                    futureItems.add(new ChartItem(symbol,title));
                }
            }
        }

    }

    private void loadIndexItems(String type) {
        indexItems.clear();
        List<IndexItem> list = QuoteCache.getIndexList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                IndexItem item = list.get(i);

                // Only index items of type "1" or "2" are listed.
                if(item.getType().equals("1")|| item.getType().equals("2")) {


                    if ("ProsticksChart".equals(type) && !TextUtils.isEmpty  (item.getProsticksCode())) {
                        String symbol = item.getProsticksCode();
                        // Every "HSIS." in the code is removed for display only, so a code
                        // "HSIS.X" with name "Y" shows as "X - Y" while the row keeps its
                        // Prosticks code.
                        String title = (item.getCode().replace("HSIS.","") + " - " + item.getName());
                        indexItems.add(new ChartItem(symbol,title));
                    } else if ("Chart".equals(type)) {

                        String symbol = item.getCode();
                        String title = (symbol.replace("HSIS.","") + " - " + item.getName());
                        indexItems.add(new ChartItem(symbol,title));
                    }
                }
            }
        }

    }


    /**
     * Maps a symbol to the form the future list compares against: null or empty is returned
     * unchanged, "HSIS."-prefixed and numeric codes pass through, other dotted codes go through
     * QuoteHelper.toFieldKey, and undotted codes give null.
     */
    private String convertCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (!code.startsWith("HSIS.")&& !StringUtil.isNumeric(code)) {
                if (code.contains("."))
                    code = QuoteHelper.toFieldKey( code);
                else
                    return null;
            }
        }

        return code;
    }

    /**
     * A tab click makes that tab's index the mode, centres the tab and resets the input for it.
     */
    class TabClickListener implements View.OnClickListener {
        private int position;
        public TabClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            tabMode = position;
            scrollToTab(v);
            resetInput(tabMode);
        }
    }


    /**
     * One adapter serves both the index and future lists; setItems swaps the list object and
     * market type it reads.
     */
    class SearchResultAdapter extends BaseAdapter {
        List<ChartItem> items = new ArrayList<>();
        String selectedCode = null;
        /**
         * Market type passed with the selected code on a row click; it stays null until setItems
         * is first called.
         */
        private QuoteHelper.MarketType itemType;

        public SearchResultAdapter(List<ChartItem> items) {
            this.items = items;

        }

        public void setSelectedCode(String code) {
            this.selectedCode = code;
        }

        public void setItems(List<ChartItem> items,QuoteHelper.MarketType type) {
            this.items = items;
            itemType = type;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's code string; the click handler casts it back to String.
            return items.get(position) == null ? null : items.get(position).getCode();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through a holder stored as the row's tag, so each row is inflated
            // and resized only once.
            ResultViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppHelper.appContext).inflate(ResIds.ResourceIds.searchResultItem, parent, false);
                holder = new ResultViewHolder();
                holder.label = convertView.findViewById(ResIds.ViewIds.itemLabel);
                ImageView ic = convertView.findViewById(ResIds.ViewIds.itemIcon);

                holder.icon = ic;
                AppHelper.resizeView(holder.icon, 15, 15);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }

            if (items != null && items.size() > position) {
                ChartItem item = items.get(position);
                if(item!=null&&!TextUtils.isEmpty(item.getCode())) {

                    holder.label.setText(item.getName());
                    // The tick icon marks only the row whose code equals selectedCode; a null
                    // selectedCode marks none.
                    if(item.getCode().equals(selectedCode)){
                        holder.icon.setVisibility(View.VISIBLE);
                    }else {
                        holder.icon.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        class ResultViewHolder {
            TransTextView label;
            ImageView icon;
        }
    }
    /**
     * Handles the clear, delete and confirm keys registered in initViews; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResIds.ViewIds.clearButton) {
            inputCode = "";
            inputEdit.setText("");
        } else if (view.getId() == ResIds.ViewIds.deleteKey) {
            // Drops the last keypad character; an empty code is left as is, and the listener is
            // not notified.
            if (inputCode.length() > 0) {
                inputCode = inputCode.substring(0, inputCode.length() - 1);
                listener.onInputChanged(inputCode);
                inputEdit.setText(inputCode);
                inputEdit.setSelection(inputEdit.getText().length());
            }
        } else if (view.getId() == ResIds.ViewIds.confirmKey) {
            if (TextUtils.isEmpty(inputCode)) {
                CustomToast
                        .makeText(AppHelper.appContext, AppHelper.getString2(ResIds.StringIds.enterCodePrompt), 0L)
                        .show();
                return;
            }
            boolean ok = true;
            try {
                // Zero or a code that does not parse as a long is invalid, so "0", "000" and text
                // with letters never reach the listener.
                ok = Long.parseLong(inputCode) != 0L;
            } catch (Exception e) {
                ok = false;
            }
            if (ok && listener != null) {
                // Six-digit codes are normalised to six digits with leading zeros, for example
                // "001234" → 1234 → "001234". Market type 1 may receive the "SH." prefix and type
                // 2 "SZ.", each only when its flag and lookup agree; any other type is rejected.
                if (inputCode.length() == 6) {
                    inputCode = String.valueOf( Integer.parseInt(inputCode));
                    inputCode=StringUtil.padLeadingZeros(inputCode,6);
                   int codeType= AppHelper.resolveMarketType(inputCode);
                    if(codeType==1){
                        if(!AppStateFlags.isPanelModeZero()&&DataLoadScreen.isKnownCode(inputCode)){
                            inputCode = "SH." + inputCode;
                        }
                    }
                    else if(codeType==2){

                        if(!AppStateFlags.isSessionModeZero()&&DataLoadScreen.isChaCode(inputCode)) {
                            inputCode = "SZ." + inputCode;
                        }

                    }else {
                        ok = false;
                    }



                } else {
                    // Shorter codes lose their leading zeros, for example "00700" becomes "700",
                    // and are rejected when option data is loaded and no market type resolves.
                    inputCode = String.valueOf(Integer.parseInt(inputCode));
                    if(!DataLoadScreen.isOptionDataEmpty()&&AppHelper.resolveMarketType(inputCode)==-1){

                        ok = false;

                    }
                }
            }
            if (!ok||TextUtils.isEmpty(inputCode)) {
                CustomToast
                        .makeText(AppHelper.appContext, AppHelper.getString2(ResIds.StringIds.invalidCode), 0L)
                        .show();
                return;
            }
            // A valid code is always sent with the Stock type, even when the keypad was used from
            // the index or future tab.
            listener.onSelect(inputCode, QuoteHelper.MarketType.Stock);
            dismiss();
        }
    }

       /**
        * Hides the soft keyboard using inputEdit's window token; the list scroll listener calls it
        * in stock mode.
        */
       public void hideKeyboard() {
        inputMethodManager
                .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Row for the index and future lists: code is what onSelect receives, name is the text shown.
     */
    class ChartItem{
        String code;
        String name;

        public ChartItem(String symbol, String title) {
            this.code = symbol;
            this.name = title;
        }

        public String getCode() {
            return code;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Read when the popup is shown; set it before each show to choose the starting tab and the
     * ticked row.
     */
    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    /**
     * Pass null to go back to deriving the type from symbolCode.
     */
    public void setForcedType(QuoteHelper.MarketType type) {
        this.forcedType = type;
    }

    /**
     * Loads future rows only while the list is empty, and updates the adapter straight away only
     * when the future tab is open.
     */
    public void ensureFutureItems(String type) {
        if (!futureItems.isEmpty()) {
            return;
        }
        loadFutureItems(type);
        if (tabMode == tabFuture) {
            resultAdapter.setItems(futureItems, QuoteHelper.MarketType.Future);
        }
    }

    /**
     * Same rule for index rows: nothing happens if the list already has items, and the adapter is
     * refreshed only in the index tab.
     */
    public void ensureIndexItems(String type) {
        if (!indexItems.isEmpty()) {
            return;
        }
        loadIndexItems(type);
        if (tabMode == tabIndex) {
            resultAdapter.setItems(indexItems, QuoteHelper.MarketType.Index);
        }
    }


}
