/*
 * Runs a full-screen stock search popup with a custom digit keypad, two input tabs (keypad or
 * system keyboard), quick-pick code grids and live result lists. Each text change replaces the
 * single pending query in a one-slot queue. A background thread takes that query and runs either a
 * code search through StockSearch or a name/alias search over the DataLoadScreen tables, then
 * posts message codes to a main-thread Handler that updates the adapters and the status line.
 * Every selection path ends in selectCode or notifySelected, which call the SearchListener.
 * Name-mode popups also sort the shared static pair lists once, under a lock that all readers here
 * hold.
 */
package app.resources;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistFragment;
import com.talrotia.library.mq.watchlist.WatchlistFragment3;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.portfolio.StockAddAdapter;
import app.portfolio.TwoColumnAdapter;
import app.solvotor.BrokerRequestHelper;
import app.feed.StockSearch;
import app.symbol.groups.StringCollator;
import app.symbol.groups.StrokeCountLookup;
import marketdata.BrokerSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import app.stock.StockItem;

/**
 * 股票搜索弹出窗口
 */
public class StockSearchPopup extends PopupWindow implements
        android.view.View.OnClickListener,
        DetectsSoftKeypadLinearLayout.KeypadListener {

    /** True once a voice search has been launched from this popup. */
    public static boolean voiceSearchEnabled = false;

    /**
     * Static flag that every dismiss() resets to false; nothing else in this class reads or writes
     * it.
     */
    private static boolean pendingDismiss;

    /**
     * 搜索结果回调接口
     */
    public interface SearchListener {
        /** 选中搜索结果 */
        void onCodeSelected(String code);
        /** 关闭弹窗 */
        void onDismiss();
    }

    /**
     * 构建 {@link StockSearchPopup}。
     */
    public static class Builder {
        /**
         * Every flag defaults to false and searchType to 0. build() passes listener, usBlocked,
         * showToggle, nameMode, simplified and searchType on to the popup.
         */
        private SearchListener listener;
        private boolean showToggle = false;
        private boolean usBlocked = false;
        private boolean simplified = false;
        private boolean nameMode = false;
        private boolean flagF = false;
        private int searchType = 0;

        /**
         * Runs the whole popup constructor, including initView: it inflates the layout and starts
         * a new searchThread on each call. It must run on a thread with a Looper, because the
         * popup's uiHandler field uses the no-arg Handler constructor.
         */
        public StockSearchPopup build() {
            return new StockSearchPopup(this);
        }
        /**
         * Each setter stores one value and returns this builder, so calls can be chained before
         * build().
         */
        public Builder setListener(SearchListener listener) {
            this.listener = listener; return this;
        }
        public Builder setNameMode(boolean nameMode) {
            this.nameMode = nameMode; return this;
        }
        public Builder setUsBlocked(boolean usBlocked) {
            this.usBlocked = usBlocked; return this;
        }
        public Builder setSimplified(boolean simplified) {
            this.simplified = simplified; return this;
        }
        public Builder setShowToggle(boolean showToggle) {
            this.showToggle = showToggle; return this;
        }
        /**
         * Initial tab position. 1 makes showSelectedTab click the code tab, 2 makes normalizeCode
         * pad input to six digits, and the value is also passed to StockSearch.searchStocks.
         */
        public Builder setSearchType(int searchType) {
            this.searchType = searchType; return this;
        }
    }

    // region Entity
    private View rootView;
    /**
     * The single text box. The custom keypad, the system keyboard and programmatic clears all
     * write into it, and its TextWatcher feeds queryQueue.
     */
    private EditText searchInput;
    /**
     * Position of the selected tabStrip tab. onTabSelected, showWithTab and the builder change it.
     * The search thread reads it at query time, normalizeCode reads it, and dismiss() reads it to
     * decide whether to switch back to the keypad.
     */
    private int searchTypeIndex;
    private TabPagerStrip tabStrip;

    /**
     * Also forced on in the constructor when AppStateFlags.isModeSet() is false. While on, the
     * keypad accepts at most five characters, US codes are rejected, the favorite and top grids
     * are hidden, and the tab strip is hidden.
     */
    private  boolean simplifiedMode;   // 简化模式
    private boolean nameSearchMode;    // 名称搜索模式
    /**
     * When set, validateCode rejects US codes, and it rejects SH and SZ codes depending on the
     * AppStateFlags panel and session modes.
     */
    private boolean usBlocked;         // 是否禁止美股

    private View contentArea;
    private List<String> suggestionList = new ArrayList<>();
    /**
     * Static, so it is shared by all popups. It is set once the three DataLoadScreen pair lists
     * have been sorted, and later name-mode popups then skip the sorting thread. It is volatile so
     * the unlocked check in initView sees the write made under pairListLock.
     */
    private static volatile boolean sortedDataLoaded = false;
    /**
     * Held while the sorting thread, searchNames and the NameListAdapter constructor touch
     * DataLoadScreen.detailPairs, detailNamePairs and detailCodePairs, so no reader iterates a
     * list while it is being sorted.
     */
    private static final Object pairListLock = new Object();
    private ImageView filterToggleIcon;
    private Drawable filterOnDrawable;
    private Drawable filterOffDrawable;
    private boolean showToggle;
    /**
     * Static, so the expanded state carries over to the next popup. While it is true and the
     * toggle icon is visible, selecting or rejecting a code does not call listener.onDismiss, and
     * refreshVisibility hides the quick-pick scroll area.
     */
    private static boolean filterExpanded;

    private LinearLayout dimLayer;
    private TransTextView hotLabel, recentLabel, favoriteLabel, topLabel;
    private MyGridView hotCodeGrid, recentCodeGrid, favoriteCodeGrid, topCodeGrid;
    private CodeGridAdapter hotAdapter, recentAdapter, favoriteAdapter, topAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * keypadLayout is the bottom area that scrolling hides and switchInputMode shows again.
     * keypadPanel is the digit pad inside it, which applyModeStyle shows only in input mode 0.
     */
    private LinearLayout keypadLayout, keypadPanel;
    // 需要在下次键盘状态变化时刷新标签样式
    private boolean modeStylePending;

    // region Entity for tab pager
    private TransTextView codeTabView;
    private TransTextView nameTabView;
    /**
     * 0 means the custom keypad with the name tab highlighted, 1 means the system soft keyboard
     * with the code tab highlighted, and 2 means neither tab is highlighted and the keypad is
     * hidden. In name mode the search thread also uses it to choose searchNames (mode 1) or
     * searchCodes (other modes).
     */
    private int inputMode;
    private int scrollOffset = 0;
    // endregion

    // region Entity for search (stock codes data)
    private ListView codeResultList;
    private StockAddAdapter historyAdapter;
    /**
     * Capacity one. Writers call clear() and then add(), so only the newest query waits and older
     * ones are dropped. The search thread blocks on take(). It is a raw type that holds only
     * Strings.
     */
    private BlockingQueue queryQueue = new ArrayBlockingQueue(1);
    /** The background search loop; BaseFragment interrupts it when it drops the popup. */
    public Thread searchThread;
    /**
     * Written by the search thread each time it takes a code query. The asynchronous search
     * callback compares its own query against this value to discard results that arrive after a
     * newer query.
     */
    private volatile String latestCodeQuery;
    /**
     * Shared between threads: the search thread and the search callback clear and refill it, and
     * the main thread passes this same Vector to historyAdapter on msgCodeResults.
     */
    private Vector<StockItem> stockResults = new Vector();
    private LinearLayout resultContainer;
    private TransTextView resultStatusText;
    // endregion

    // region Entity for search (stock names data)
    private ListView historyList;      // 名称搜索模式下显示本地列表
    private ListView nameResultList;   // 名称搜索结果列表
    /**
     * The search thread swaps in a new list for each query, while the main thread reads the
     * current reference for the count and for nameAdapter's rows.
     */
    private List<String[]> nameResults = new ArrayList();
    /**
     * Maps a display name to its code. searchCodes and searchNames add to it on every query and
     * nothing here clears it, so selectByName can resolve any name shown so far. When two codes
     * share a name, the one added last wins.
     */
    private final Map<String, String> nameToCodeMap = new HashMap();
    private TwoColumnAdapter nameAdapter;
    /**
     * Adapter for the full local name list that historyList shows in name mode.
     */
    private NameListAdapter historyNameAdapter;
    // endregion

    private Drawable tabIndicatorDrawable;
    /**
     * Theme colors for tab text, read in loadAttributes with white as the fallback. applyModeStyle
     * uses the selected color for the active tab and the normal color for the other.
     */
    private int normalTextColor;
    private int selectedTextColor;
    private int titleColor;
    private int subtitleColor;

    private MyScrollView scrollView;

    /**
     * Values of Message.what handled by uiHandler. Codes 3 to 5 have no case of their own and fall
     * through to default.
     */
    private final int msgCodeResults = 0;
    private final int msgShowCount = 1;
    private final int msgShowEmpty = 2;
    private final int msgSpare1 = 3;
    private final int msgSpare2 = 4;
    private final int msgSpare3 = 5;
    private final int msgNameResults = 6;
    private final int msgRecentTab = 7;
    private final int msgFavoriteTab = 8;
    private final int msgTopTab = 9;
    private final int msgHotTab = 10;

    private TextWatcher searchWatcher;
    private int lastInputMode = -1;

    /**
     * Set by the TextWatcher on the main thread. While it is true, msgShowCount and msgShowEmpty
     * leave the status line alone, so results that arrive after the box was cleared do not bring
     * the status text back.
     */
    private boolean queryEmpty = true;
    private SearchListener listener;
    // endregion

    private StockSearchPopup(Builder builder) {
        // The popup is tied to AppHelper.currentActivity, so it must be built while that activity
        // is current.
        super(AppHelper.currentActivity);
        this.listener = builder.listener;
        this.usBlocked = builder.usBlocked;
        this.showToggle = builder.showToggle;
        this.nameSearchMode = builder.nameMode;
        // Simplified mode is on either when the builder asks for it or when
        // AppStateFlags.isModeSet() is false.
        this.simplifiedMode = builder.simplified || !AppStateFlags.isModeSet();
        this.searchTypeIndex = builder.searchType;
        // initView runs last because it reads nameSearchMode, simplifiedMode, showToggle and
        // searchTypeIndex, which are assigned just above.
        initView();
    }

    // region Method for UI initialization
    /**
     * 在主线程中刷新搜索结果与宫格数据。
     */
    private Handler uiHandler = new Handler() {
        // Runs on the Looper of the thread that built the popup. All view and adapter updates from
        // the search thread arrive here as message codes, with data passed through fields or
        // msg.obj.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCodeResults:
                    // The adapter gets the shared Vector itself, which the search thread keeps
                    // filling in place.
                    historyAdapter.setItems(stockResults);
                    break;
                case msgShowCount:
                    if (!queryEmpty) {
                        // The count comes from whichever result set matches the mode. With three
                        // code results, for example, the text reads the prefix string, then " 3 ",
                        // then the suffix string.
                        int count = nameSearchMode ? nameResults.size() : stockResults.size();
                        String statusText = AppHelper.getString2(StringIds.resultCountPrefix) + " " + count + " "
                                + AppHelper.getString2(StringIds.resultCountSuffix);
                        resultStatusText.setText(statusText);
                        resultStatusText.setVisibility(View.VISIBLE);
                    }
                    break;
                case msgShowEmpty:
                    if (!queryEmpty) {
                        resultStatusText.setText(AppHelper.appResources.getString(StringIds.noResult));
                        resultStatusText.setVisibility(View.VISIBLE);
                    }
                    break;
                case msgNameResults:
                    // The first column is shown only in keypad mode 0, where rows come from
                    // searchCodes and column 0 holds the matched alias.
                    nameAdapter.setShowFirstColumn(inputMode == 0);
                    nameAdapter.setRows(nameResults);
                    break;
                case msgRecentTab:
                    // msg.obj must be an ArrayList of PorDataStruct. Codes keep the list order for
                    // the grid, and setQuotes then keys each quote by its code and refreshes the
                    // grid.
                    ArrayList<PorDataStruct> recentItems = (ArrayList<PorDataStruct>) msg.obj;
                    List<String> recentCodes = new ArrayList<>();
                    for (PorDataStruct item : recentItems) {
                        recentCodes.add(item.getCode());
                    }
                    recentAdapter.setCodes(recentCodes);
                    recentAdapter.setQuotes(recentItems);
                    break;
                case msgFavoriteTab:
                    ArrayList<PorDataStruct> favItems = (ArrayList<PorDataStruct>) msg.obj;
                    List<String> favCodes = new ArrayList<>();
                    for (PorDataStruct item : favItems) {
                        favCodes.add(item.getCode());
                    }
                    favoriteAdapter.setCodes(favCodes);
                    favoriteAdapter.setQuotes(favItems);
                    break;
                case msgTopTab:
                    ArrayList<PorDataStruct> topItems = (ArrayList<PorDataStruct>) msg.obj;
                    List<String> topCodes = new ArrayList<>();
                    for (PorDataStruct item : topItems) {
                        topCodes.add(item.getCode());
                    }
                    topAdapter.setCodes(topCodes);
                    topAdapter.setQuotes(topItems);
                    break;
                case msgHotTab:
                    // Only quotes are set here. The hot grid's code order comes from
                    // loadWatchlistCodes in initView and showWithTab.
                    hotAdapter.setQuotes((ArrayList<PorDataStruct>) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据 {@link #simplifiedMode}、{@link #nameSearchMode} 等状态，
     * 刷新各区域的可见性。
     */
    private void refreshVisibility() {
        // The quick-pick scroll area is shown only in code mode while the filter is collapsed or
        // its toggle is hidden, with the translucent dark backdrop. Otherwise the area is hidden
        // and the backdrop is kept only in name mode.
        if (!nameSearchMode && inputMode <= 2
                && (filterToggleIcon.getVisibility() == View.GONE || !filterExpanded)) {
            // 常规代码搜索模式
            scrollView.setVisibility(View.VISIBLE);
            AppHelper.setBackgroundCompat(dimLayer,new ColorDrawable(0xCC000000));
        } else {
            scrollView.setVisibility(View.GONE);
            if (nameSearchMode) {
                // 名称搜索模式：显示 historyList
                historyList.setVisibility(View.VISIBLE);
                AppHelper.setBackgroundCompat(dimLayer,new ColorDrawable(0xCC000000));
            } else {
                AppHelper.setBackgroundCompat(dimLayer, null);
            }
        }
        // Simplified mode hides the favorite and top sections. Otherwise the favorite section
        // shows only when the panel is not ready, the same condition under which initView adds the
        // panel tab.
        if (simplifiedMode) {
            favoriteLabel.setVisibility(View.GONE);
            topLabel.setVisibility(View.GONE);
            favoriteCodeGrid.setVisibility(View.GONE);
            topCodeGrid.setVisibility(View.GONE);
        } else {
            if (!AppStateFlags.isPanelReady()) {
                favoriteLabel.setVisibility(View.VISIBLE);
                favoriteCodeGrid.setVisibility(View.VISIBLE);
            }
            topLabel.setVisibility(View.VISIBLE);
            topCodeGrid.setVisibility(View.VISIBLE);
        }
        // Whichever branch ran above, the hot, recent and top sections end up GONE here.
        hotLabel.setVisibility(View.GONE);
        hotCodeGrid.setVisibility(View.GONE);
        recentLabel.setVisibility(View.GONE);
        recentCodeGrid.setVisibility(View.GONE);
        topLabel.setVisibility(View.GONE);
        topCodeGrid.setVisibility(View.GONE);
    }

    /**强制关闭软键盘。*/
    private void hideKeyboard() {
        // Flag 0 hides the keyboard whether it was shown implicitly or forced.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * 根据输入模式切换底部键盘面板与系统软键盘的显示状态。
     */
    private void switchInputMode(int mode) {
        // Marks the tab styling as pending. Either this method or the next keypad visibility
        // callback then applies it.
        modeStylePending = true;
        contentArea.setVisibility(View.VISIBLE);
        keypadLayout.setVisibility(View.VISIBLE);
        // Modes 0 and 2 both keep the system keyboard hidden, so switching between them brings no
        // keypad visibility change that would trigger applyModeStyle, and the style is applied
        // right away.
        if (inputMode==2 && mode==0 ) {
            inputMode = mode;
            applyModeStyle();
        }else if(inputMode==0 && mode==2 ){
            inputMode = mode;
            applyModeStyle();
        }else{
            // Other transitions show the keyboard for mode 1 or hide it otherwise. Styling then
            // waits for onKeypadVisibilityChanged to report the matching keyboard state.
            inputMode = mode;
            if (mode == 1) {
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            } else {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
        refreshVisibility();

    }

    /**
     * Does nothing unless switchInputMode or showSelectedTab marked the style pending.
     * onKeypadVisibilityChanged clears the flag afterwards, and the direct calls in
     * switchInputMode leave it set.
     */
    private void applyModeStyle() {
        if (!modeStylePending) return;
        switch (inputMode) {
            case 0:
                keypadPanel.setVisibility(View.VISIBLE);
                AppHelper.setBackgroundCompat(nameTabView,tabIndicatorDrawable);
                codeTabView.setBackgroundColor(0);
                nameTabView.setFakeBoldText(true);
                codeTabView.setFakeBoldText(false);
                nameTabView.setTextColor(selectedTextColor);
                codeTabView.setTextColor(normalTextColor);
                break;
            case 1:
                keypadPanel.setVisibility(View.GONE);
                AppHelper.setBackgroundCompat(codeTabView,tabIndicatorDrawable);
                nameTabView.setBackgroundColor(0);
                nameTabView.setFakeBoldText(false);
                codeTabView.setFakeBoldText(true);
                nameTabView.setTextColor(normalTextColor);
                codeTabView.setTextColor(selectedTextColor);
                break;
            case 2:
                keypadPanel.setVisibility(View.GONE);
                nameTabView.setTextColor(normalTextColor);
                nameTabView.setBackgroundColor(0);
                nameTabView.setFakeBoldText(false);
                codeTabView.setBackgroundColor(0);
                codeTabView.setFakeBoldText(false);
                codeTabView.setTextColor(normalTextColor);
                break;
        }
        // Resets the input background whichever mode was applied.
        searchInput.setBackgroundResource(DrawableRes.searchInputBackground);
    }


    /**
     * 返回用于热门宫格展示的代码列表。
     */
    private List<String> loadWatchlistCodes() {
        // Simplified mode takes WatchlistManager.getSearchHistory(), and every other mode takes
        // the static searchHistoryAll. Either way a new list is built, so the adapter never holds
        // the source collection.
        return simplifiedMode
                ? new ArrayList<>(WatchlistManager.getSearchHistory())
                : new ArrayList<>(WatchlistManager.searchHistoryAll);
    }
// endregion

    // region Interface Method
    private void selectResult(int position) {
        // position must already be adjusted for list headers. US codes have their display name
        // saved before selection, and the item's market is passed on so that validateCode can use
        // getExchangeIndex for six-digit codes.
        StockItem item = historyAdapter.getItems().get(position);
        String code = item.getCode();
        if (code.startsWith("US.")) {
            WatchlistManager.saveStockName(code, item.getName());
        }
        selectCodeWithMarket(code, item.getMarket());
    }

    /**
     * 名称模式：用户点击列表中某条，根据名称查出代码后回调。
     */
    private void selectByName(String name) {
        // A name missing from the map gives null, which selectCode passes to the listener
        // unchanged, because name mode skips validation.
        String resolvedCode = nameToCodeMap.get(name);
        AppHelper.sendAnalyticsEvent("Quote", "Search_Option_keyword");
        selectCode(resolvedCode);
        // Clearing the text afterwards makes the TextWatcher queue "", so the search thread resets
        // the name results.
        nameResultList.setVisibility(View.GONE);
        resultStatusText.setVisibility(View.GONE);
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    /**
     * 名称模式：点击本地名称列表时，直接回调监听接口。
     */
    private void notifySelected(String code) {
        // Without a listener the popup stays open and nothing happens. Otherwise the listener gets
        // the code as stored and the popup dismisses itself.
        if (listener == null) {
            return;
        }
        listener.onCodeSelected(code);
        dismiss();
    }

    // Formatting + filtering + marketplace validation
    private void selectCode(String rawCode,String... marketType) {
        // With no listener the method returns before validation, so no toast is shown and nothing
        // is dismissed.
        if (listener == null) {
            return;
        }
        String code = rawCode;
        if (!nameSearchMode) {
            int validateResult = validateCode(rawCode,marketType);
            // validateCode has already shown the reason toast. The popup is closed through
            // listener.onDismiss unless the filter is expanded with its toggle visible, in which
            // case it stays open for another try.
            if (validateResult == -1) {
                AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
                if (!filterExpanded || filterToggleIcon.getVisibility() == View.GONE) {
                    listener.onDismiss();
                }
                return;
            }
            // Only six-character codes get an exchange prefix: "123456" becomes "SH.123456" for
            // result 1 and "SZ.123456" for result 2. Results 0 and 3, and all other lengths, pass
            // through unchanged.
            if (rawCode.length()==6) {
                if (validateResult == 1) {
                    code = "SH." + rawCode;
                } else if (validateResult == 2) {
                    code = "SZ." + rawCode;
                }
            }
        }
        listener.onCodeSelected(code);
        dismissAndToast();
    }

    /**
     * 根据当前标签将搜索框内容补齐或格式化。
     */
    private String normalizeCode(String raw) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }

        // On tab 2 the input goes through an integer round trip and is then zero-padded to six
        // characters, so "1234" becomes "001234".
        if (searchTypeIndex == 2) {
            // 补零至 6 位
            try {
                raw = String.valueOf(StringUtil.parseInt(raw, 0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return StringUtil.padZero("" + raw, 6);
        }else  if (raw .length() != 6) {
            try {
                raw = String.valueOf(StringUtil.parseInt(raw, 0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return raw;
    }

    /**
     * Validates and auto-resolves market type from the raw code.
     * @param rawCode raw user input (may be partial)
     * @return market type (1=SH, 2=SZ, 3=US), or -1 when the code is rejected
     */
    private int validateCode(String rawCode ,String... marketType) {
        // Returns 1 or 2 for SH or SZ, 3 for US, 0 when a short code is checked while the option
        // data is empty, and -1 after showing a toast explaining the rejection.
        int marketTypeInt;

        // A "US" prefix returns before the usBlocked market checks further down. It is rejected in
        // simplified mode or when US stocks are blocked, and otherwise gives 3.
        if (rawCode.startsWith("US")) {
            if (simplifiedMode) {
                AppHelper.showToast(StringIds.codeNotSupported, true);
                return -1;
            }
            if (usBlocked) {
                AppHelper.showToast(AppHelper.getString2(StringIds.usStockNotSupported));
                return -1;
            }
            return 3;
        } else {
            // For six-character codes, a market passed in by the caller takes priority through
            // getExchangeIndex. Without one, the market is resolved from the code alone.
            if (rawCode.length() == 6) {
                if (marketType!=null&&marketType.length>0) {
                    marketTypeInt = AppHelper.getExchangeIndex(rawCode, marketType[0]);
                } else {
                    marketTypeInt = AppHelper.resolveMarketType(rawCode);
                }
            } else {
                marketTypeInt = AppHelper.resolveMarketType(rawCode);
                // A short code returns 0 straight away when the option data is empty, which skips
                // the simplified-mode and invalid-code checks below.
                if (DataLoadScreen.isOptionDataEmpty())
                    return 0;
            }
            // Simplified mode accepts only codes of up to five characters that resolve to a
            // market. A six-digit SH code, for example, is rejected here.
            if (simplifiedMode && (rawCode.length() > 5 || marketTypeInt == -1)) {
                AppHelper.showToast(StringIds.codeNotSupported, true);
                return -1;
            }
            if (marketTypeInt == -1) {
                AppHelper.showToast(AppHelper.getString2(StringIds.invalidCode));
                return -1;
            }
        }
        // With US blocked and neither panel mode two nor session mode two set, both SH and SZ are
        // rejected. If either mode is set, SH needs panel mode two and SZ needs session mode two.
        // With only the panel mode set, for example, result 2 is rejected and result 1 passes.
        if (usBlocked) {
            if (!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()) {
                if (marketTypeInt == 1 || marketTypeInt == 2) {
                    AppHelper.showToast(AppHelper.getString2(StringIds.mainlandNotSupported));
                    return -1;
                }
            } else if (marketTypeInt == 1) {
                if (!AppStateFlags.isPanelModeTwo()) {
                    AppHelper.showToast(AppHelper.getString2(StringIds.shNotSupported));
                    return -1;
                }
            } else if (marketTypeInt == 2 && !AppStateFlags.isSessionModeTwo()) {
                AppHelper.showToast(AppHelper.getString2(StringIds.szNotSupported));
                return -1;
            }
        }
        return marketTypeInt;
    }

    /**
     * 带市场参数的代码选中回调。
     */
    private void selectCodeWithMarket(String code, String market) {
        // Used for rows in the code result list. After the selection the list and status line are
        // hidden and the text is cleared, which queues an empty search.
        AppHelper.sendAnalyticsEvent("Quote", "Search_Option_keyword");
        selectCode(code, market);
        codeResultList.setVisibility(View.GONE);
        resultStatusText.setVisibility(View.GONE);
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    /** 搜索完成后通知关闭弹窗并清除提示队列。*/
    private void dismissAndToast() {
        // Mirrors the rejection path in selectCode: an expanded filter with a visible toggle keeps
        // the popup open. Pending custom toasts are dropped either way.
        if (!filterExpanded || filterToggleIcon.getVisibility() == View.GONE) {
            listener.onDismiss();
        }
        CustomToast.clearQueue();
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    /**
     * Reads the static flag, so the value reflects the last toggle in any popup.
     */
    public boolean isFilterExpanded() {
        return filterExpanded;
    }

    @Override
    public void onKeypadVisibilityChanged(boolean visible) {
        // Java evaluates this as (visible and mode 1) or (hidden and mode not 1). The pending
        // style is applied only once the keyboard state matches the current mode, and the pending
        // mark is then cleared.
        if (visible && (inputMode==1) || !visible && inputMode!=1) {
            applyModeStyle();
            modeStylePending = false;
        }
    }
    // endregion

    //region Operation Method
    @Override
    public void dismiss() {
        // Dismissing resets both static flags, hides the keyboard through the activity's input
        // manager, and clears the text, which queues "" and hides the result views.
        super.dismiss();
        voiceSearchEnabled = false;
        pendingDismiss = false;
        InputMethodManager imm = (InputMethodManager)
                AppHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        if (searchInput!=null) {
            searchInput.setText("");
        }
        // Unless the popup sits on tab 1, the next showing starts in keypad mode 0.
        if(searchTypeIndex!=1 && inputMode!=0){
            switchInputMode(0);
        }
        // When WatchlistManager.hasImportedHk is set, whichever watchlist fragment is primary
        // refreshes through its static instance.
        if(WatchlistManager.hasImportedHk){
            if(AppHelper.primaryFragment instanceof WatchlistFragment){
                WatchlistFragment.instance.refresh();
            }else if(AppHelper.primaryFragment instanceof WatchlistFragment3){
                WatchlistFragment3.instance.refresh();
            }
        }
    }

    /**
     * Prepares an already built popup for showing but does not show it; showAtLocation does that.
     * The keyboard request is posted to the input's queue in mode 1 rather than called directly.
     */
    public void showWithTab(int... tabIndex) {
        if (inputMode==1) {
            searchInput.post(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                }
            });
        }
        // The hot grid is refilled with the latest watchlist history on each call and redrawn
        // through the handler.
        if (hotAdapter != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hotAdapter.setCodes(loadWatchlistCodes());
                    hotAdapter.notifyDataSetChanged();
                }
            });
        }
        // With a tab index the tab is switched, which also restyles the input mode. Without one
        // only the section visibility is refreshed.
        if (tabIndex != null && tabIndex.length > 0) {
            this.searchTypeIndex = tabIndex[0];
            showSelectedTab();
        } else {
            refreshVisibility();
        }
    }

    /**
     * Clears the typed text and refreshes the panels, so a reused popup opens empty.
     */
    public void reset() {
        // Clearing the text goes through the TextWatcher, so the pending query becomes "" and the
        // result views hide.
        if (searchInput != null) {
            searchInput.setText("");
        }
        refreshVisibility();
    }

    /**
     * 根据展开状态刷新筛选切换图标。
     */
    private void updateToggleIcon() {
        if (filterExpanded) {
            filterToggleIcon.setImageDrawable(filterOnDrawable);
        }else {
            filterToggleIcon.setImageDrawable(filterOffDrawable);
        }
    }

    /** show the selected tab */
    private void showSelectedTab() {
        // On tab 1 outside mode 1, a click on the code tab is posted so that it runs through
        // onClick and switchInputMode(1) after the current work finishes.
        modeStylePending = true;
        if (searchTypeIndex==1 && inputMode != 1) {
            final View contentView = rootView;
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    codeTabView.performClick();
                }
            });
        }
        tabStrip.setCurrentItem(searchTypeIndex);
    }

    private void loadAttributes() {
        // The getter indices below follow the order of this attribute array, so reorder both
        // together. Colors fall back to black or white when the theme leaves an attribute unset.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(
                new int[]{
                        AttrIds.filterOnIcon,   // 筛选图标（展开）
                        AttrIds.filterOffIcon,   // 筛选图标（收起）
                        AttrIds.titleColor,
                        AttrIds.subtitleColor,
                        AttrIds.tabIndicator,   // Tab 标签背景 Drawable
                        AttrIds.tabTextColor,
                        AttrIds.tabSelectedTextColor
                });

        filterOnDrawable = typedArray.getDrawable(0);
        filterOffDrawable = typedArray.getDrawable(1);
        titleColor = typedArray.getColor(2, Color.BLACK);
        subtitleColor = typedArray.getColor(3, Color.BLACK);
        tabIndicatorDrawable = typedArray.getDrawable(4);
        normalTextColor = typedArray.getColor(5, Color.WHITE);
        selectedTextColor = typedArray.getColor(6, Color.WHITE);

        // A TypedArray must be recycled once its values have been read.
        typedArray.recycle();
    }

    private void initView() {
        // Inflated with no parent, so the popup window itself is the container.
        rootView = LayoutInflater.from(AppHelper.currentActivity)
                .inflate(ResourceIds.searchPopup, null);
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // An empty ColorDrawable gives a transparent but non-null background, which PopupWindow
        // uses to handle outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        // The popup needs the input method and resizes for it, so the keypad and input stay above
        // the soft keyboard.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputMethodManager = (InputMethodManager) AppHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        loadAttributes();

        // A text multiplier for the keypad: the sp value of one dp times the app font scale. If
        // one dp gives one sp and getFontScale returns 1.2, for example, the digit keys get 18 ×
        // 1.2 = 21.6.
        float fontScale = AppHelper.pixelsToSp(AppHelper.appContext,
                AppHelper.dpToPx(AppHelper.appContext, 1f)) * AppHelper.getFontScale();

        ((DetectsSoftKeypadLinearLayout)rootView.findViewById(ViewIds.keypadDetectLayout)).setListener(this);

        LinearLayout inputContainer = (LinearLayout) rootView.findViewById(ViewIds.inputContainer);
        searchInput = (EditText) rootView.findViewById(ViewIds.searchInput);
        TransTextView cancelBtn = (TransTextView) rootView.findViewById(ViewIds.cancelButton);
        ImageView voiceIcon = (ImageView) rootView.findViewById(ViewIds.voiceButton);
        // The voice button starts hidden, although onClick still handles its id.
        voiceIcon.setVisibility(View.GONE);

        AppHelper.resizeView(inputContainer, -1, 35);
        AppHelper.applyTextSize(searchInput,16f);
        AppHelper.resizeView(searchInput, -2, 30);
        AppHelper.resizeView(voiceIcon, 35, 30);
        AppHelper.resizeView(cancelBtn, 35, 30);

        dimLayer = (LinearLayout)rootView.findViewById(ViewIds.dimLayer);

        hotLabel = (TransTextView) rootView.findViewById(ViewIds.hotLabel);
        recentLabel = (TransTextView) rootView.findViewById(ViewIds.recentLabel);
        favoriteLabel = (TransTextView) rootView.findViewById(ViewIds.favoriteLabel);
        topLabel = (TransTextView) rootView.findViewById(ViewIds.topLabel);

        hotCodeGrid = (MyGridView) rootView.findViewById(ViewIds.hotGrid);
        recentCodeGrid = (MyGridView) rootView.findViewById(ViewIds.recentGrid);
        favoriteCodeGrid = (MyGridView) rootView.findViewById(ViewIds.favoriteGrid);
        topCodeGrid = (MyGridView) rootView.findViewById(ViewIds.topGrid);

        // Only the hot grid is filled and capped at eight cells here. The recent, favorite and top
        // grids stay empty until uiHandler receives their messages.
        hotAdapter = new CodeGridAdapter();
        hotAdapter.setMaxCount(8);
        hotAdapter.setCodes(loadWatchlistCodes());
        hotCodeGrid.setAdapter(hotAdapter);

        recentAdapter = new CodeGridAdapter();
        favoriteAdapter = new CodeGridAdapter();
        topAdapter = new CodeGridAdapter();

        recentCodeGrid.setAdapter(recentAdapter);
        favoriteCodeGrid.setAdapter(favoriteAdapter);
        topCodeGrid.setAdapter(topAdapter);

        // region Tab pager
        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tabStrip);
        // The tab count ranges from one to three depending on AppStateFlags, so tab positions, and
        // with them searchTypeIndex, depend on which optional titles were added.
        List<String> tabTitles = new ArrayList();
        tabTitles.add(AppHelper.getString2(StringIds.tabTitleDefault));
        if(AppStateFlags.isModeSet())
        tabTitles.add(AppHelper.getString2(StringIds.tabTitleMode));
        if (!AppStateFlags.isPanelReady()) {
            tabTitles.add(AppHelper.getString2(StringIds.tabTitlePanel));
        }

        //noinspection ToArrayCallWithZeroLengthArrayArgument
        String[] tabTitleArray = tabTitles.toArray(new String[tabTitles.size()]);
        tabStrip.setTabTitles(tabTitleArray);
        AppHelper.resizeView(tabStrip, 0, 30);
        // Simplified and name modes hide the tabs, so searchTypeIndex keeps its builder value
        // there.
        if (simplifiedMode || nameSearchMode) {
            tabStrip.setVisibility(View.GONE);
        }
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // A tab change reapplies the current input mode and requeues non-empty text, so
                // the results are recomputed for the new tab.
                searchTypeIndex = position;
                switchInputMode(inputMode);
                if (!"".equals(searchInput.getText().toString())) {
                    queryQueue.clear();
                    queryQueue.add(searchInput.getText().toString());
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // endregion

        // Filter toggle icon

            LinearLayout filterContainer = (LinearLayout) rootView.findViewById(ViewIds.filterContainer);
            // When the toggle is hidden, its GONE visibility is what refreshVisibility, selectCode
            // and dismissAndToast read to treat the filter as collapsed.
            filterToggleIcon = (ImageView) rootView.findViewById(ViewIds.filterToggle);
            LinearLayout toggleWrapper = (LinearLayout) rootView.findViewById(ViewIds.toggleWrapper);

            AppHelper.resizeView(filterToggleIcon, 17, 22);
            updateToggleIcon();

            if (!showToggle) {
                filterToggleIcon.setVisibility(View.GONE);
                toggleWrapper.setVisibility(View.GONE);
                AppHelper.setBackgroundCompat(filterContainer,AppHelper.getDrawableRes(DrawableRes.toggleBarBackground));
            }
            filterToggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the static flag, then redraws the icon and section visibility.
                    filterExpanded = !filterExpanded;
                    updateToggleIcon();
                    refreshVisibility();
                }
            });


        // region Code/name input tabs
        nameTabView = (TransTextView) rootView.findViewById(ViewIds.nameTab);
        codeTabView = (TransTextView) rootView.findViewById(ViewIds.codeTab);
        AppHelper.resizeView(filterContainer, -1, 40);
        // endregion

        // region Keyboard panel (數字輸入模式鍵盤：使用自定義鍵盤)
        contentArea = rootView.findViewById(ViewIds.contentArea);
        keypadLayout = (LinearLayout) rootView.findViewById(ViewIds.keypadLayout);
        keypadPanel = (LinearLayout) rootView.findViewById(ViewIds.keypadPanel);
        // The keypad height is a third of AppHelper.screenDpi in pixels: 480 gives 160, for
        // example.
        keypadPanel.getLayoutParams().height = AppHelper.screenDpi / 3;
        Button keyZero = (Button) rootView.findViewById(ViewIds.key0);
        Button keyDoubleZero = (Button) rootView.findViewById(ViewIds.key00);
        Button keyOne = (Button) rootView.findViewById(ViewIds.key1);
        Button keyTwo = (Button) rootView.findViewById(ViewIds.key2);
        Button keyThree = (Button) rootView.findViewById(ViewIds.key3);
        Button keyFour = (Button) rootView.findViewById(ViewIds.key4);
        Button keyFive = (Button) rootView.findViewById(ViewIds.key5);
        Button keySix = (Button) rootView.findViewById(ViewIds.key6);
        Button keySeven = (Button) rootView.findViewById(ViewIds.key7);
        Button keyEight = (Button) rootView.findViewById(ViewIds.key8);
        Button keyNine = (Button) rootView.findViewById(ViewIds.key9);

        // Every digit key uses the same scaled size. The submit key uses a base of 20 instead of
        // 18.
        keyZero.setTextSize(18f * fontScale);
        keyDoubleZero.setTextSize(18f * fontScale);
        keyOne.setTextSize(18f * fontScale);
        keyTwo.setTextSize(18f * fontScale);
        keyThree.setTextSize(18f * fontScale);
        keyFour.setTextSize(18f * fontScale);
        keyFive.setTextSize(18f * fontScale);
        keySix.setTextSize(18f * fontScale);
        keySeven.setTextSize(18f * fontScale);
        keyEight.setTextSize(18f * fontScale);
        keyNine.setTextSize(18f * fontScale);

        LinearLayout deleteButton = (LinearLayout) rootView.findViewById(ViewIds.keyDelete);
        Button submitButton = (Button) rootView.findViewById(ViewIds.keySubmit);

        submitButton.setTextSize(20f * fontScale);
        View deleteIcon = deleteButton.getChildAt(0);

        AppHelper.resizeView(deleteIcon, 31, 21);
        // endregion

        // region Result views
        resultContainer = rootView.findViewById(ViewIds.resultContainer);
        resultStatusText = rootView.findViewById(ViewIds.resultStatus);
        codeResultList = (ListView) rootView.findViewById(ViewIds.codeResultList);
        nameResultList = (ListView) rootView.findViewById(ViewIds.nameResultList);

        // Only one result adapter exists per popup: historyAdapter is null in name mode and
        // nameAdapter is null in code mode. Code that touches either one checks nameSearchMode
        // first.
        if (nameSearchMode) {
            codeResultList.setVisibility(View.GONE);
            nameAdapter = new TwoColumnAdapter();
            nameResultList.setAdapter(nameAdapter);
        } else {
            nameResultList.setVisibility(View.GONE);
            historyAdapter = new StockAddAdapter();
            codeResultList.setAdapter(historyAdapter);
        }

        // These views share the popup's onClick dispatcher. For the search input, a later call
        // replaces this listener, because a View holds one click listener.
        searchInput.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        dimLayer.setOnClickListener(this);
        nameTabView.setOnClickListener(this);
        codeTabView.setOnClickListener(this);
        // searchWatcher already exists at this point, because the instance initializer block runs
        // before the constructor body.
        searchInput.addTextChangedListener(searchWatcher);
        // This replaces the popup-level click listener on searchInput. A tap brings the keyboard
        // in line with the input mode and, if scrolling hid the keypad area, shows it again
        // through switchInputMode.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMode == 1) {
                    inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                if(keypadLayout.getVisibility()==View.GONE){
                    switchInputMode(inputMode);
                }
            }
        });

        // The keyboard's search action picks the first result row, if any. The event is consumed
        // even when there are no results.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (nameSearchMode) {
                        if (nameAdapter.getCount() > 0
                                && nameAdapter.getItem(0).length >= 2) {
                            String name = nameAdapter.getItem(0)[1];
                            selectByName(name);
                        }
                    } else if (historyAdapter.getCount() > 0) {
                        selectResult(0);
                    }
                    return true;
                }
                return false;
            }
        });

        codeResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views. With a header present, position 3 maps to item 2,
                // while position 0 is passed through as it is.
                int actualPos = position;
                if (codeResultList != null && actualPos > 0 && codeResultList.getHeaderViewsCount() > 0) {
                    actualPos -= 1;
                }
                selectResult(actualPos);
            }
        });

        nameResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row needs at least two columns. Column 1 holds the display name in both
                // searchCodes and searchNames rows.
                if (nameAdapter.getItem(position).length >= 2) {
                    String name = nameAdapter.getItem(position)[1];
                    selectByName(name);
                }
            }
        });

        scrollView =(MyScrollView)rootView.findViewById(ViewIds.scrollView);
        // Any vertical scroll of the quick-pick area hides the content and keypad areas, and also
        // the soft keyboard in mode 1. Tapping the input brings them back.
        scrollView.setOnScrollListener(new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int vt) {
                contentArea.setVisibility(View.GONE);
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    if (inputMode == 1) {
                        hideKeyboard();
                    }
                }
            }
        });

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling a result list (any state other than idle) hides the keypad and, in
                // mode 1, the soft keyboard.
                if (scrollState != SCROLL_STATE_IDLE) {
                    keypadLayout.setVisibility(View.GONE);
                    if(inputMode==1){
                        hideKeyboard();
                    }
                }
            }
        };
        codeResultList.setOnScrollListener(scrollListener);
        nameResultList.setOnScrollListener(scrollListener);
        // endregion

        //---------------------- 列表模式資料 -----------------------------
        if (nameSearchMode) { // 名称搜索模式：使用 historyList 作为本地列表容器
            // Only name mode sets up historyList, so it stays null in code mode. The adapter takes
            // a copy of the pair lists at this point, which may be before the sorting thread has
            // run.
            historyList = (ListView) rootView.findViewById(ViewIds.historyList);
            View headerView = LayoutInflater.from(AppHelper.currentActivity)
                    .inflate(ResourceIds.nameListHeader, null);
            historyNameAdapter = new NameListAdapter();
            historyList.addHeaderView(headerView );
            historyList.setAdapter(historyNameAdapter);
            historyList.setOnScrollListener(scrollListener);
        }

        // Each button's array index is the digit it appends. Input is capped at five characters in
        // simplified mode and six otherwise, so after "12345" in simplified mode a further press
        // does nothing.
        Button[] keyButtons =
                {keyZero, keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine};
        for (int i = 0; i < keyButtons.length; i++) {
            final int digit = i;
            keyButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (simplifiedMode) {
                        if (searchInput.getText().length() >= 5) {
                            return;
                        }
                    } else if (searchInput.getText().length() >= 6) {
                        return;
                    }
                    searchInput.append(String.valueOf(digit));
                }
            });
        }


        // 00
        keyDoubleZero.setOnClickListener(new View.OnClickListener() {
            // "00" needs two free places: it is allowed only while the input holds at most three
            // characters (simplified) or four (otherwise), which keeps the same five and six
            // limits.
            public void onClick(View v) {
                if (simplifiedMode) {
                    if (searchInput.getText().length() >= 4) {
                        return;
                    }
                } else if (searchInput.getText().length() >= 5) {
                    return;
                }
                searchInput.append("00");
            }
        });

        //delete flow
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no selection, the character before the cursor is removed, and at position 0
                // nothing happens. With a selection, the whole range is removed.
                int selectStart = searchInput.getSelectionStart();
                int selectEnd = searchInput.getSelectionEnd();
                if (selectStart == selectEnd){
                    if (selectStart > 0) {
                        searchInput.getText().delete(selectStart - 1, selectEnd);
                    }
                }else {
                    searchInput.getText().delete(selectStart , selectEnd);
                }
            }
        });

        //search flow
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Submits the typed text directly instead of picking a result row. Empty input shows a
            // hint toast.
            public void onClick(View v) {
                if (searchInput == null) {
                    return;
                }
                AppHelper.sendAnalyticsEvent("Quote", "Search_Option_code");
                // empty input
                if (searchInput.length() <= 0) {
                    CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.enterCodeHint), 0L).show();
                    AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
                    return;
                }
                String value = searchInput.getText().toString();
                // Only input that parses as a long counts as a code. Name mode maps it through
                // detailAliases after BrokerRequestHelper.formatCode, and code mode formats it
                // with normalizeCode.
                boolean isCode = StringUtil.parseLongSafe(value) != -1L;
                String code = "";
                if (isCode && listener != null) {
                    if (nameSearchMode) {
                        code = DataLoadScreen.detailAliases.get(BrokerRequestHelper.formatCode(value));
                    } else {
                        code = normalizeCode(searchInput.getText().toString());
                    }
                }
                // The text is cleared before selecting, which queues an empty search whether or
                // not the code is accepted.
                if (searchInput != null) {
                    searchInput.setText("");
                }

                // An empty lookup result, a missing listener or non-numeric input all end in the
                // invalid-code toast.
                if (isCode && !TextUtils.isEmpty(code)) {
                    selectCode(code);
                    searchInput.setText("");
                } else {
                    AppHelper.showToast(AppHelper.getString2(StringIds.invalidCode));
                    AppHelper.sendAnalyticsEvent("Quote", "FN_Quote_ChgCode");
                }
            }
        });
        //---------------------- [end] 列表模式資料 -----------------------------

        //---------------------- 背景執行緒：連續取出佇列中的搜尋關鍵字 -----------------------------
        searchThread = new Thread() {
            @Override
            public void run() {
                // Each loop takes one query and handles it according to nameSearchMode. Queries
                // that arrive during a search wait in the single slot, and only the newest one is
                // kept.
                while (!isInterrupted()) {
                    try {
                        // Blocks until a query arrives. The loop ends only on interrupt, which the
                        // owner sends when it drops the popup.
                        final String query = (String) queryQueue.take();
                        if (nameSearchMode) {
                            // nameResults is replaced here with a new empty list rather than
                            // cleared, since the UI thread may be reading the current list in
                            // msgNameResults.
                            nameResults = new ArrayList();
                            if (query.equals("")) {
                                uiHandler.sendEmptyMessage(msgNameResults);
                                continue;
                            }
                            // Name mode chooses the search from the input mode: mode 1 matches
                            // names across all pair lists, and other modes match substrings of
                            // aliases.
                            if (inputMode == 1) {
                                nameResults = searchNames(query);
                            } else {
                                nameResults = searchCodes(query);
                            }
                            if (nameResults != null && nameResults.size() > 0) {
                                uiHandler.sendEmptyMessage(msgShowCount);
                            }else{
                                uiHandler.sendEmptyMessage(msgShowEmpty);
                            }
                            uiHandler.sendEmptyMessage(msgNameResults);
                        } else {
                            // The shared results are cleared right away, so a count computed
                            // before the callback arrives sees an empty Vector.
                            latestCodeQuery = query;
                            stockResults.clear();
                            if (query.equals("")) {
                                uiHandler.sendEmptyMessage(msgCodeResults);
                                continue;
                            }

                            // searchTypeIndex is read at call time, so a tab change needs a
                            // requeued query, which onTabSelected provides.
                            StockSearch.searchStocks(query, searchTypeIndex, new StockSearch.SearchCallback() {
                                @Override
                                public void onSearchResult(Vector<StockItem> result, String key) {
                                    // The search completes asynchronously. Results are applied
                                    // only when their key matches the query this iteration took
                                    // and that query is still the latest one taken.
                                    if (key != null && key.equals(query) && query.equals(latestCodeQuery)) {
                                        stockResults.clear();
                                        stockResults.addAll(result);
                                        if (stockResults != null && stockResults.size() > 0) {
                                            // Sends the count or empty status first and the
                                            // adapter update last, and both are handled in order
                                            // on the main thread.
                                            uiHandler.sendEmptyMessage(msgShowCount);
                                        }else {
                                            uiHandler.sendEmptyMessage(msgShowEmpty);
                                        }
                                        uiHandler.sendEmptyMessage(msgCodeResults);
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // The owner dropped the popup: the loop ends.
                        break;
                    }
                }
            }
        };
        // Starting here means every built popup owns a running thread from construction on.
        searchThread.start();
        //----------------------[end] 背景執行緒：連續取出佇列中的搜尋關鍵字 -----------------------------


        // 名称模式：在背景執行緒中排序搜索資料
        if (nameSearchMode && !sortedDataLoaded) {
            // The shared static pair lists are sorted in place once on a background thread, under
            // the lock that readers in this class also hold.
            new Thread() {
                @Override
                public void run() {
                    // Each sorting thread creates its own comparator instance.
                    CodePointComparator codeComparator = new CodePointComparator();
                    synchronized (pairListLock) {
                    // The flag and the lists are checked again inside the lock, so two popups
                    // never sort twice. If any list is still null, the flag stays false and the
                    // next name-mode popup tries again.
                    if (!sortedDataLoaded && DataLoadScreen.detailPairs != null
                            && DataLoadScreen.detailNamePairs != null
                            && DataLoadScreen.detailCodePairs != null) {
                        Collections.sort(DataLoadScreen.detailPairs, codeComparator);
                        Collections.sort(DataLoadScreen.detailNamePairs, codeComparator);
                        Collections.sort(DataLoadScreen.detailCodePairs, codeComparator);
                        sortedDataLoaded = true;
                    }
                    }
                }
            }.start();
        }
        // Tab and input mode styling are applied after all views exist.
        showSelectedTab();
        AppHelper.suppressSoftInput(searchInput);
    }

    // 輸入時候進行股票自動搜索
    {
        // This initializer runs before the constructor body, so the watcher exists when initView
        // registers it.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including a programmatic setText(""), replaces whatever query is
                // still waiting with the current full text.
                queryQueue.clear();
                queryQueue.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides all result views and marks queryEmpty. Non-empty text shows
                // only the list that matches the mode.
                if (searchInput.getText().toString().equals("")) {
                    codeResultList.setVisibility(View.GONE);
                    nameResultList.setVisibility(View.GONE);
                    resultStatusText.setText("");
                    resultStatusText.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.GONE);
                    queryEmpty = true;
                } else {
                    resultContainer.setVisibility(View.VISIBLE);
                    resultStatusText.setVisibility(View.VISIBLE);
                    if (nameSearchMode) {
                        codeResultList.setVisibility(View.GONE);
                        nameResultList.setVisibility(View.VISIBLE);
                    } else {
                        codeResultList.setVisibility(View.VISIBLE);
                        nameResultList.setVisibility(View.GONE);
                    }
                    queryEmpty = false;
                }
            }
        };
    }

    /**
     * 在代码别名表中查找包含关键字的条目，返回 [别名, 股票名称] 列表
     * @param searchText 输入的关键字
     * @return 匹配的结果
     */
    private List<String[]> searchCodes(String searchText) {
        // Matches are case-sensitive substrings of the detailAliases keys: "AB" matches the key
        // "XABY". Each match's name is chosen by language from stockDetails, and the rows are
        // [alias, name], sorted by alias.
        List<String[]> resultList = new ArrayList();
        List<String> matchedPinyin = new ArrayList();
        Map<String, String> pinyinToName = new HashMap();

        for (Map.Entry<String, String> entry : DataLoadScreen.detailAliases.entrySet()) {
            String pinyin = entry.getKey();
            String code = entry.getValue();
            if (pinyin.contains(searchText)) {
                matchedPinyin.add(pinyin);
                BrokerSearchResult detail = DataLoadScreen.stockDetails.get(code);
                String name = AppHelper.selectByLanguage(detail.getTcName(), detail.getScName(), detail.getEngName());
                pinyinToName.put(pinyin, name);
                // Also records the name for selectByName. With two aliases for one code, both rows
                // show the same name.
                nameToCodeMap.put(name, code);
            }
        }

        Collections.sort(matchedPinyin);
        for (String pinyin : matchedPinyin) {
            resultList.add(new String[]{pinyin, pinyinToName.get(pinyin)});
        }
        return resultList;
    }

    /**
     * 模糊匹配股票名称（统一转为大写后匹配）
     * @param searchText 输入的关键字
     * @return 匹配的结果
     */
    private List<String[]> searchNames(String searchText) {
        // The uppercased query is matched against column 1 of every record in all three pair
        // lists, and column 0 of each match is collected. A code that matches in several lists is
        // collected once per list.
        List<String[]> resultList = new ArrayList();
        String searchUpper = searchText.toUpperCase();
        List<String> matchedCodes = new ArrayList();
        List<String> displayNames = new ArrayList();
        synchronized (pairListLock) {
        ArrayList[] allPairLists = new ArrayList[]{
                DataLoadScreen.detailPairs,
                DataLoadScreen.detailNamePairs,
                DataLoadScreen.detailCodePairs
        };
        for (int i = 0; i < allPairLists.length; i++) {
            ArrayList<String[]> pairList = allPairLists[i];
            Iterator<String[]> iter = pairList.iterator();
            while (iter.hasNext()) {
                String[] rec = iter.next();
                String code = rec[1];
                if (code != null) {
                    if (code.contains(searchUpper)) {
                        matchedCodes.add(rec[0]);
                    }
                }
            }
        }
        // 按当前语言取名称
        ArrayList<String[]> languagePairList;
        // The language setting picks the list that provides the display names. Matched codes are
        // mapped back to their names there, filling nameToCodeMap at the same time.
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            languagePairList = DataLoadScreen.detailPairs;
        } else if (SettingHelper.checkLan(SettingHelper.SC)) {
            languagePairList = DataLoadScreen.detailNamePairs;
        } else {
            languagePairList = DataLoadScreen.detailCodePairs;
        }
        Iterator<String[]> iter = languagePairList.iterator();
        while (iter.hasNext()) {
            String[] rec = iter.next();
            String code = rec[0];
            if (code != null) {
                if (matchedCodes.contains(code)) {
                    nameToCodeMap.put(rec[1], code);
                    displayNames.add(rec[1]);
                }
            }
        }
        }
        // Sorting happens outside the lock on a private list. Rows are [code, name], so the name
        // sits at index 1, as in searchCodes.
        StringCollator collator = new StringCollator(SettingHelper.globalLan);
        String[] sortedNames = collator.sortStrings(AppHelper.toStringArray(displayNames));
        for (String name : AppHelper.toList(sortedNames)) {
            resultList.add(new String[]{nameToCodeMap.get(name), name});
        }
        return resultList;
    }

    // region Inner class Method for ListView in name search mode (本地名稱列表)
    // ---------------------名称模式本地列表适配器---------------------
    private class NameListAdapter extends BaseAdapter {
        /**
         * Holds both directions of the chosen language's pair list. Clicks resolve the tapped name
         * through nameToCode.
         */
        final Map<String, String> codeToName = new HashMap();
        final Map<String, String> nameToCode = new HashMap();
        final View.OnClickListener clickListener;
        String[] names;
        final String[] codes;


        class NameViewHolder {
            TransTextView nameView;
            String name;
        }

        /**
         * Copies codes and names under the lock from the list for the current language. An empty
         * or null list gives zero-length arrays, so the loop is skipped.
         */
        NameListAdapter() {
            synchronized (pairListLock) {
            ArrayList<String[]> pairList;
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                pairList = DataLoadScreen.detailPairs;
            } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                pairList = DataLoadScreen.detailNamePairs;
            } else {
                pairList = DataLoadScreen.detailCodePairs;
            }
            if (pairList == null || pairList.size() == 0) {
                names = new String[0];
                codes = new String[0];
            } else {
                names = new String[pairList.size()];
                codes = new String[pairList.size()];
            }
            for (int i = 0; i < names.length; i++) {
                codes[i] = pairList.get(i)[0];
                names[i] = pairList.get(i)[1];
                nameToCode.put(names[i], codes[i]);
                codeToName.put(codes[i], names[i]);
            }
            }
            StringCollator collator = new StringCollator(SettingHelper.globalLan);
            // Only names is re-sorted, so after this names[i] no longer corresponds to codes[i].
            // Lookups from a name must go through nameToCode.
            names = collator.sortStrings(names);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NameViewHolder holder = (NameViewHolder) v.getTag();
                    // The holder keeps the name last bound in getView, so a recycled row resolves
                    // its current name.
                    String code = nameToCode.get(holder.name);
                    notifySelected(code);
                }
            };
        }

        @Override
        public int getCount() {
            return codeToName.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the sorted name at the position. The header view that historyList adds is
            // not counted here.
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            NameViewHolder holder;
            // A new row is inflated, styled and given the shared click listener only when there is
            // no view to reuse. Otherwise the existing holder is reused.
            if (convertView == null) {
                holder = new StockSearchPopup.NameListAdapter.NameViewHolder();
                convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.nameListItem, parent, false);
                holder.nameView = (TransTextView) convertView.findViewById(ViewIds.nameItemText);
                AppHelper.applyTextSize(holder.nameView,14f);
                convertView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (StockSearchPopup.NameListAdapter.NameViewHolder) convertView.getTag();
            }

            String name;
            name = names[pos];
            holder.name = name;
            holder.nameView.setText(name);

            return convertView;
        }
    }
    // endregion

    // region Inner class Method for Keypad panel
    private class CodeGridAdapter extends BaseAdapter {
        /**
         * codes sets the cell order and quotes is looked up by code. A cell shows content only
         * once a quote for its code has arrived.
         */
        private ArrayList<String> codes = new ArrayList<>();
        private HashMap<String, PorDataStruct> quotes = new HashMap<>();
        // 港股 邊框 背景 字體 顏色
        private int hkStrokeColor = 0xFFB9B9B9;
        private int hkFillColor = 0xFFF2F2F2;
        private int hkTextColor = 0xFF416C8A;
        // 滬深 邊框 顏色
        private int cnStrokeColor = 0xFFF1554A;
        // 美股 / 滬深 背景 字體 顏色
        private int otherFillColor = 0xFFF2F2F2;
        private int otherTextColor = 0xFF416C8A;
        // 美股 邊框 顏色
        private int usStrokeColor = 0xFF4286F4;
        // 控制 grid 顯示的最大數量
        private int maxCount = 8;
        // on click
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeViewHolder holder = (CodeViewHolder) v.getTag();
                // Cells not yet bound to a quote have no code, so tapping them does nothing.
                if (holder != null && !TextUtils.isEmpty(holder.code)) {
                    selectCode(holder.code);
                }
            }
        };

        /**
         * Replaces the list but does not notify the grid; callers either call setQuotes or
         * notifyDataSetChanged afterwards.
         */
        void setCodes(List<String> codeList) {
            codes.clear();
            codes.addAll(codeList);
        }

        /**
         * Merges quotes by code without removing older entries, then redraws the grid.
         */
        void setQuotes(ArrayList<PorDataStruct> quoteList) {
            for (PorDataStruct data : quoteList) {
                quotes.put(data.getCode(), data);
            }
            notifyDataSetChanged();
        }

        void setMaxCount(int max) {
            this.maxCount = max;
        }

        @Override
        public int getCount() {
            // With twelve codes and a cap of eight, for example, the grid shows eight cells.
            return codes.size() <= maxCount ? codes.size() : maxCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CodeViewHolder holder;
            View view = convertView;
            if (convertView == null) {
                holder = new CodeViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.codeGridItem, null);
                holder.codeView = (TransTextView) view.findViewById(ViewIds.codeText);
                holder.nameView = (TextView) view.findViewById(ViewIds.nameText);
                AppHelper.applyTextSize(holder.nameView,12f);
                holder.rootView = view;
                view.setOnClickListener(clickListener);
                view.setTag(holder);
            } else {
                holder = (CodeViewHolder) convertView.getTag();
            }

            // A code with no quote yet returns the view without binding it.
            PorDataStruct data = quotes.get(codes.get(position));
            if (data == null) return view;

            String code = data.getCode();

            // The holder keeps the raw code, prefixes included, for selection; only the displayed
            // text is reformatted below.
            holder.code = code; // 以原始值來回傳 code

            // 設置外框樣式
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(5);

            // US codes are shown through their WatchlistManager display name with the US border
            // color.
            if (code.startsWith("US.")) {
                code = WatchlistManager.getDisplayName(code);
                // border
                drawable.setStroke(2, usStrokeColor);
                // color background
                drawable.setColor(otherFillColor);
                // code + name font
                holder.codeView.setTextColor(otherTextColor);
                holder.nameView.setTextColor(otherTextColor);
            } else if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                // SH and SZ codes lose their three-character prefix: "SZ.123456" is shown as
                // "123456".
                code = code.substring(3);
                // border
                drawable.setStroke(2, cnStrokeColor);
                // color background
                drawable.setColor(otherFillColor);
                // code + name font
                holder.codeView.setTextColor(otherTextColor);
                holder.nameView.setTextColor(otherTextColor);
            } else if (code.length() <= 5){
                code = StringUtil.padZero(code, 5);
                // border
                drawable.setStroke(2, hkStrokeColor);
                // color background
                drawable.setColor(hkFillColor);
                // code + name font
                holder.codeView.setTextColor(hkTextColor);
                holder.nameView.setTextColor(hkTextColor);
            }
            AppHelper.setBackgroundCompat(holder.rootView, drawable);
            holder.codeView.setText(code);
            if (!TextUtils.isEmpty(data.getName())) {
                holder.nameView.setText(data.getName());
            }

            return view;
        }

        class CodeViewHolder {
            String code;
            TransTextView codeView;
            TextView nameView;
            View rootView;
        }
    }

    /**
     * Compares column 1, code point by code point. At the first difference, if both have a stroke
     * count (at least 0) the one with fewer strokes sorts first, with ties broken by code point;
     * otherwise the code point decides. When one string is a prefix of the other, the shorter
     * sorts first, so "AB" sorts before "ABC".
     */
    private class CodePointComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] a, String[] b) {
            String strA = a[1].toString();
            String strB = b[1].toString();

            int i = 0;
            while (i < strA.length() && i < strB.length()) {
                int codePointA = strA.codePointAt(i);
                int codePointB = strB.codePointAt(i);

                if (codePointA != codePointB) {
                    int strokesA = StrokeCountLookup.getStrokeCount(codePointA);
                    int strokesB = StrokeCountLookup.getStrokeCount(codePointB);

                    if (strokesA >= 0 && strokesB >= 0) {
                        if (codePointA != codePointB) {
                            return strokesA != strokesB ? strokesA - strokesB : codePointA - codePointB;
                        }
                    } else {
                        return codePointA - codePointB;
                    }
                }
                i++;
            }

            return strA.length() - strB.length();
        }
    }

    // endregion
    // region Voice search
    /**
     * voiceSearch Process.<br>
     * 1.Check that a Google voice search activity is available.<br>
     * 2.Call android speech recognition interface.<br>
     * 3.Specify the language according to the voice input setting.<br>
     */
    private void startVoiceSearch() {
        // Speech recognition starts only if a handler activity exists and one of them passes
        // containsGoogleSearch. Otherwise, or on any exception, a not-available toast is shown.
        try {
            PackageManager pm = AppHelper.currentActivity.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
            if (activities.size() != 0 && containsGoogleSearch(activities)) {
                voiceSearchEnabled = true;
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.PROMPT", AppHelper.getString2(StringIds.voicePrompt));
                // Setting 2 selects en_US, 1 selects zh_CN and 0 selects zh_HK. Any other value
                // adds no language extra.
                int lan = SettingHelper.voiceInputLan;
                switch (lan) {
                    case 2:
                        intent.putExtra("android.speech.extra.LANGUAGE", "en_US");
                        break;
                    case 1:
                        intent.putExtra("android.speech.extra.LANGUAGE", "zh_CN");
                        break;
                    case 0:
                        intent.putExtra("android.speech.extra.LANGUAGE", "zh_HK");
                        break;
                }
                // The recognizer is launched from the primary fragment's activity, so that
                // activity receives the result.
                AppHelper.primaryFragment.getActivity().startActivityForResult(intent, 1234);
            } else {
                CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.voiceNotAvailable), 1L).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.voiceNotAvailable), 1L).show();
        }
    }

    /**
     * Determine whether the GMS voicesearch function is available on the current device.
     *
     * @param paramList activities that handle the speech recognition intent.
     * @return Whether the GMS voicesearch function is available.
     */
    private boolean containsGoogleSearch(List<ResolveInfo> paramList) {
        // An activity qualifies only if its class name contains both "google" and "voicesearch".
        // Null entries and entries without activityInfo are skipped.
        for (ResolveInfo localResolveInfo : paramList)
            if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null) && (localResolveInfo.activityInfo.name.contains("google")) && (localResolveInfo.activityInfo.name.contains("voicesearch")))
                return true;
        return false;
    }
    // endregion

    public void setHintText(String hint) {
        // Must be called after construction, since searchInput is assigned in initView.
        this.searchInput.setHint(hint);
    }

    @Override
    public void onClick(View view) {
        // Dispatch for the views registered with this listener. A tap on the dim backdrop or the
        // cancel button dismisses, the name tab selects mode 0 and the code tab mode 1.
        if (view.getId() == ViewIds.dimLayer) {
            dismiss();
        } else if (view.getId() == ViewIds.searchInput) {
        } else if (view.getId() == ViewIds.nameTab) {
            switchInputMode(0);
        } else if (view.getId() == ViewIds.codeTab) {
            switchInputMode(1);
        } else if (view.getId() == ViewIds.cancelButton) {
            dismiss();
        } else if (view.getId() == ViewIds.voiceButton) {
            startVoiceSearch();
        }
    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        // Shows nothing when the anchor is null or not yet attached to a window (no window token).
        // Otherwise focus moves to the input before the window opens.
        if (anchor != null) {
            if (anchor.getWindowToken() != null) {
                if (searchInput != null)
                    searchInput.requestFocus();
                super.showAtLocation(anchor, gravity, x, y);
            }
        }
    }
}
