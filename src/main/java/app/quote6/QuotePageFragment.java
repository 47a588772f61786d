/*
 * Drives a stock quote page: it works out the market of the current code, builds a matching set of
 * tab pages, fills in the header (name, price, change, percent, type icons) and requests or
 * subscribes to quote data for that code. startMyTimer is the entry point on each refresh: it
 * resolves the market into marketType and currentMarketState, posts what 10001 so bindQuoteHeader
 * rebuilds the pager when the market row changed, then picks a US subscription, the base class
 * timer or direct HTTP requests. Responses pass through handleQuoteStruct or quoteListener into a
 * field map, and handleUI draws that map on mHandler. The shared holder from StockDisplayUtil
 * caches extras, so what 107/108 can redraw without a new request, and the child field always
 * points at the visible page.
 */
package app.quote6;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LiveDataRegistry;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MenuPopup;
import com.talrotia.library.components.QuoteCountPopup;
import com.talrotia.library.components.TabPagerAutoStrip;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TradeInputPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import app.alarm.AlertManager;
import app.alarm.OrderEntryPopup;
import app.alarm.SortListener;
import app.calendar.DividendCalendarFragment;
import app.core3.UsCoreHelper;
import app.model.BrokerQueue;
import k4.VcmData;
import app.quote7.DataItem;
import app.gesture.GestureUtil;
import app.log.AppFacade;
import app.log.Logger;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotePageFragment extends QuoteRefreshFragment {
    private TransTextView nameText, nameExtraText, tagText;
    private LinearLayout headerLayout, popupBarLayout;
    private View rootView, headerView;
    public ImageView addButton, typeIcon;
    /**
     * -1 means no market resolved yet. The value is the raw state from resolveMarketType (0 to 8),
     * and halving it gives the row of the tab layout tables. onDestroyView resets it to -1 so the
     * next comparison in needsPageReload forces a rebuild.
     */
    private int currentMarketState = -1;
    /**
     * Holds the state from the call before the latest startMyTimer; it starts at 0 but is
     * overwritten before needsPageReload reads it.
     */
    private int previousMarketState;
    /**
     * The pages handed to the pager adapter in initViews; buildPageList clears and refills this
     * same list, so the adapter sees the new pages once notifyDataSetChanged runs.
     */
    public List<Fragment> pageFragments = new ArrayList<>();
    /**
     * Row is currentMarketState / 2 and column is a page mode 0 to 8; an entry is true when that
     * mode appears in the row of tabLayoutDefault. visibilityMaskAlt does the same for the compact
     * or normal layout.
     */
    private boolean[][] visibilityMask;
    private boolean[][] visibilityMaskAlt;
    private int colorDefault, colorAccent, colorSpecial, headerHeight;
    /**
     * Codes already in the watchlist for the current market; bindQuoteHeader picks the list, so
     * addToWatchlist needs the header bound first.
     */
    private ArrayList<String> watchlistCodes;
    /**
     * Decimal places used to round price and change fields; bindQuoteHeader sets 3 in every
     * branch.
     */
    private int decimalPlaces;
    public final int modeZero = 0, modeOne = 1, modeTwo = 0, modeThree = 1,
            modeFour = 2, modeFive = 3,
            modeSix = 4, modeSeven = 5,
            modeEight = 6, modeNine = 7,
            modeTen = 8, modeEleven = 9;
    /**
     * True when the latest bindQuoteHeader kept the existing pages; what 106 re-requests the child
     * only in that case, since freshly built pages have not made their first request yet.
     */
    private boolean pagesReady;

    /**
     * Static, so every instance and any class that reads them sees the last value written.
     * resolveMarketType derives marketType from stockCode, and quote responses write extraInfo.
     */
    public static String stockCode;
    public static int marketType;
    public static String extraInfo;

    /**
     * Base fields asked for in sendRequest. handleQuoteStruct turns 2/3/4 into the name, 319 into
     * the type, 315 into the reminder, 320 into extraInfo and 34, 40, 36 into the price, change
     * and percent texts.
     */
    private String[] fieldCodes = new String[]{"4", "3", "2", "319", "320", "315", "34", "40", "36"};

    /**
     * One row per market row (currentMarketState / 2), one entry per tab position, each entry a
     * page mode. Row 0 {0, 2, 3} means tab 0 is mode 0, tab 1 mode 2 and tab 2 mode 3. Row lengths
     * match the page counts that buildPageList makes for that market.
     */
    private int[][] tabLayoutDefault = new int[][]{
            {0, 2, 3}, {0, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}
    };
    /**
     * Used instead of tabLayoutDefault in the older layout path when status one and the resource
     * flag are on; its rows hold one more tab in rows 0 and 1.
     */
    private int[][] tabLayoutExtended = new int[][]{
            {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}
    };
    /**
     * Used in the new layout with status three when not force-logged-out; same values as
     * tabLayoutExtended.
     */
    private int[][] tabLayoutNormal = new int[][]{
            {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}
    };
    /**
     * Used in the new layout with status three when force-logged-out; same values as
     * tabLayoutDefault.
     */
    private int[][] tabLayoutCompact = new int[][]{
            {0, 2, 3}, {0, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}
    };

    /**
     * Runs once from onCreate. For row 0 of the default table, {0, 2, 3} sets
     * visibilityMask[0][0], [0][2] and [0][3] to true. Width 9 covers modes 0 to 8, the largest
     * mode in any table.
     */
    private void buildVisibilityTables() {
        int dimRows = tabLayoutDefault.length;
        visibilityMask = new boolean[dimRows][9];
        for (int s = 0; s < dimRows; s++) {
            for (int j = 0; j < tabLayoutDefault[s].length; j++) {
                visibilityMask[s][tabLayoutDefault[s][j]] = true;
            }
        }

        visibilityMaskAlt = new boolean[dimRows][9];
        for (int s = 0; s < dimRows; s++) {
            // The force-logout flag is read here once per row when the tables are built, so a
            // later change of the flag is not reflected in visibilityMaskAlt until onCreate runs
            // again.
            if (LoginManager.isForceLogout()) {
                for (int j = 0; j < tabLayoutCompact[s].length; j++) {
                    visibilityMaskAlt[s][tabLayoutCompact[s][j]] = true;
                }
            } else {
                for (int j = 0; j < tabLayoutNormal[s].length; j++) {
                    visibilityMaskAlt[s][tabLayoutNormal[s][j]] = true;
                }
            }
        }
    }

    /**
     * Maps a tab position to its page mode through the table for the current layout, then shows or
     * hides the host's refresh control and the add button. Example: default layout, market row 0,
     * position 2 gives mode 3, so refresh and the add button are both hidden. Only acts when the
     * primary fragment is the host type the branch expects.
     */
    private void updateTabVisibility(int position) {
        int pageMode;
        if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
            if (LoginManager.isForceLogout()) {
                // currentMarketState / 2 selects the row; position must be below that row's
                // length, which holds when the position comes from the pager built for the same
                // row.
                pageMode = tabLayoutCompact[currentMarketState / 2][position];
            } else {
                pageMode = tabLayoutNormal[currentMarketState / 2][position];
            }
            BaseFragment hostFrag = AppHelper.primaryFragment;
            if (hostFrag instanceof QuoteFragment2) {
                QuoteFragment2 container = (QuoteFragment2) hostFrag;
                // US stocks keep the add button; refresh is hidden only in mode two.
                if (QuotePageFragment.marketType == 104) {
                    if (AppStateFlags.isModeTwo()) {
                        container.refresh.setVisibility(View.GONE);
                    } else {
                        container.refresh.setVisibility(View.VISIBLE);
                    }
                    showAddButton();
                } else if (pageMode == 3) {
                    container.refresh.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                } else if (pageMode == 2 || SettingHelper.updateType == 0) {
                    container.refresh.setVisibility(View.VISIBLE);
                    showAddButton();
                } else {
                    // Otherwise refresh is hidden for SH or SZ when their mode-two flag is set,
                    // and for every market type below 100 except 15.
                    if (QuotePageFragment.marketType == 102 && AppStateFlags.isPanelModeTwo() ||
                            QuotePageFragment.marketType == 103 && AppStateFlags.isSessionModeTwo()) {
                        container.refresh.setVisibility(View.GONE);
                    } else if (marketType < 100 && marketType != 15) {
                        container.refresh.setVisibility(View.GONE);
                    } else {
                        container.refresh.setVisibility(View.VISIBLE);
                    }
                    showAddButton();
                }
            }
        } else {
            // Older layout path: the extended table applies only with status one and the resource
            // flag.
            if (AppStateFlags.isStatusOne() && AppFacade.isResourceFlagEnabled()) {
                pageMode = tabLayoutExtended[currentMarketState / 2][position];
            } else {
                pageMode = tabLayoutDefault[currentMarketState / 2][position];
            }
            BaseFragment hostFrag = AppHelper.primaryFragment;
            // In this path the host must be QuoteInfoFragment, and only mode 3 hides the controls
            // for non-US markets.
            if (hostFrag instanceof QuoteInfoFragment) {
                if (QuotePageFragment.marketType == 104) {
                    if (AppStateFlags.isModeTwo()) {
                        AppHelper.primaryFragment.refresh.setVisibility(View.GONE);
                    } else {
                        AppHelper.primaryFragment.refresh.setVisibility(View.VISIBLE);
                    }
                    showAddButton();
                } else {
                    if (pageMode == 3) {
                        hostFrag.refresh.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                    } else {
                        hostFrag.refresh.setVisibility(View.VISIBLE);
                        showAddButton();
                    }
                }
            }
        }
    }

    /**
     * Checks the matching watchlist and either reports a duplicate, reports that it is full, or
     * adds stockCode. SH and SZ use the A-share label with their market abbreviation and a limit
     * of 20, US and US ETF use the US label with 20, and all other markets use the HK label with
     * 50. Example: an HK list already holding 50 codes gets the full toast and no add.
     */
    private void addToWatchlist() {
        String micTokenRaw = AppHelper.getString2(StringIds.watchlist_ashare);
        String marketAbbr;
        int maxLimit = 20;
        if (marketType == 102) {
            marketAbbr = AppHelper.getString2(StringIds.market_sh);
        } else if (marketType == 103) {
            marketAbbr = AppHelper.getString2(StringIds.market_sz);
        } else {
            if (marketType != 104 && marketType != 15) {
                micTokenRaw = AppHelper.getString2(StringIds.watchlist_hk);
                maxLimit = 50;
            } else {
                micTokenRaw = AppHelper.getString2(StringIds.watchlist_us);
            }
            marketAbbr = "";
        }
        // Duplicates are checked before the limit, so a code already present gets the duplicate
        // toast even when the list is full.
        boolean alreadyInList = watchlistCodes != null && watchlistCodes.contains(stockCode);
        if (alreadyInList) {
            String marketTypeCN = marketType == 102 || marketType == 103
                    ? AppHelper.getString2(StringIds.watchlist_ashare_prefix) : micTokenRaw;
            new ToastPopup(marketTypeCN + marketAbbr + AppHelper.getString2(StringIds.already_in_watchlist), AppHelper.getDrawableRes(DrawableIds.toast_fail)).show();
            return;
        }
        // watchlistCodes must not be null here; bindQuoteHeader sets it for each market.
        if (watchlistCodes.size() >= maxLimit) {
            new ToastPopup(micTokenRaw + marketAbbr + AppHelper.getString2(StringIds.watchlist_full), AppHelper.getDrawableRes(DrawableIds.toast_fail)).show();
        } else {
            WatchlistManager.addWatchItem(stockCode);
            new ToastPopup(AppHelper.getString2(StringIds.added_to_watchlist, micTokenRaw), AppHelper.getDrawableRes(DrawableIds.toast_success)).show();
        }
    }

    /**
     * Created on the first badge tap and reused afterwards; onDestroyView dismisses it if still
     * showing.
     */
    private OrderEntryPopup watchlistPopup;
    /**
     * All four callbacks are empty, so list events from the popup change nothing in this fragment.
     */
    SortListener watchlistListener = new SortListener() {
        @Override
        public void setLoading(boolean isLoading) {

        }

        @Override
        public void onDataLoaded(Map<String, Object> data, List<String> codes) {

        }

        @Override
        public void onItemRemoved(int position) {

        }

        @Override
        public void onSortRequested() {

        }
    };

    /**
     * Reads the visible child's expanded flag and shows panelLayout only while the child is
     * collapsed. Each known child type keeps the flag under its own field name.
     */
    private void updatePanelVisibility() {
        if (panelLayout == null) {
            return;
        }
        boolean expanded;
        if (child instanceof QuoteFragment) {
            expanded = ((QuoteFragment) child).panelExpanded;
        } else if (child instanceof QuoteDetailFragment5) {
            expanded = ((QuoteDetailFragment5) child).isTopPanel;
        } else if (child instanceof QuoteDetailFragment4) {
            expanded = ((QuoteDetailFragment4) child).panelExpanded;
        } else if (child instanceof QuotePanelFragment2) {
            expanded = ((QuotePanelFragment2) child).panelExpanded;
        } else if (child instanceof QuoteDetailFragment3) {
            expanded = ((QuoteDetailFragment3) child).isAtTop;
        } else if (child instanceof QuotePanelFragment) {
            expanded = ((QuotePanelFragment) child).panelExpanded;
        } else {
            // Any other child counts as expanded, which hides the panel.
            expanded = true;
        }
        // Only VISIBLE and GONE switch; an INVISIBLE panel is left alone.
        if (panelLayout.getVisibility() == View.VISIBLE && expanded) {
            panelLayout.setVisibility(View.GONE);
        } else if (panelLayout.getVisibility() == View.GONE && !expanded) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handler for the add button, bound in bindQuoteHeader only while the button is visible.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppHelper.sendAnalyticsEvent("Quote", "Quote_Quote_ClickAddTo");
            // A blank name means the header has not been filled yet, so the tap is ignored.
            if ("".equals(nameText.getText().toString().trim())) {
                return;
            }
            nameExtraText.getText();
            // -1 means the code's market could not be resolved, and such codes can't go into a
            // watchlist.
            if (AppHelper.resolveMarketType(stockCode) == -1) {
                new ToastPopup(AppHelper.getString2(StringIds.cannot_add_to_watchlist), AppHelper.getDrawableRes(DrawableIds.toast_fail)).show();
                return;
            }
            addToWatchlist();
        }
    };

    public void showAddButton() {
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the first tab and refreshes tab controls; nothing happens when already on it.
     */
    public void resetToFirstPage(String code) {
        if (currentPageIndex != 0) {
            selectPage(0);
            updateTabVisibility(0);
        }
    }

    /**
     * Clears the header for what 101 before new data arrives. typeIcon goes INVISIBLE so it keeps
     * its space, while secondIcon and tagText go GONE.
     */
    private void resetQuoteInfo() {
        extraInfo = null;
        pendingValue = "";
        changeArrow.setVisibility(View.GONE);
        nameExtraText.setText("");
        priceText.setText("");
        changeText.setText("");
        percentText.setText("");
        changeText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        // handleUI shows it again when type C or E arrives.
        typeIcon.setVisibility(View.INVISIBLE);
        secondIcon.setVisibility(View.GONE);
        tagText.setText("");
        tagText.setVisibility(View.GONE);
    }

    /**
     * Sets the static marketType from the prefix of stockCode and returns the raw state that picks
     * the tab row. US ETF gives 15 and 8, other US 104 and 6, SH. 102 and 5, SZ. 103 and 4, option
     * type 1 gives 1 and 3, option type 2 gives 2 and 2, anything else 0 and 0. Halving the raw
     * value gives rows 4, 3, 2, 2, 1, 1 and 0.
     */
    private int resolveMarketType() {
        int marketTypeRaw;
        if (stockCode.startsWith("US")) {
            if (DataLoadScreen.isUsEtfSortCode(stockCode)) {
                marketType = 15;
                marketTypeRaw = 8;
            } else {
                marketType = 104;
                marketTypeRaw = 6;
            }
        } else if (stockCode.startsWith("SH.")) {
            marketType = 102;
            marketTypeRaw = 5;
        } else if (stockCode.startsWith("SZ.")) {
            marketType = 103;
            marketTypeRaw = 4;
        } else if (DataLoadScreen.getOptionType(stockCode) == 1) {
            marketType = 1;
            marketTypeRaw = 3;
        } else if (DataLoadScreen.getOptionType(stockCode) == 2) {
            marketType = 2;
            marketTypeRaw = 2;
        } else {
            marketTypeRaw = 0;
            marketType = 0;
        }
        return marketTypeRaw;
    }

    /**
     * Controls the badge icon on a QuoteFragment2 host in the new layout when a notification
     * registration id is present. It is hidden first, then shown for non-A-share, non-US codes
     * whose market resolves, or for SH or SZ when their mode-two flag is set.
     */
    private void bindAddButton() {
        if (AppHelper.useNewLayout && !StringUtil.isBlankOrNull(NotificationUtils.regId)
                && AppHelper.primaryFragment instanceof QuoteFragment2) {
            QuoteFragment2 container = (QuoteFragment2) AppHelper.primaryFragment;
            // Hiding first makes the two checks below decide visibility from scratch on each bind.
            container.badgeIcon.setVisibility(View.GONE);
            if (marketType != 102 && marketType != 103
                    && marketType != 104 && marketType != 15
                    && AppHelper.resolveMarketType(stockCode) != -1) {
                container.badgeIcon.setVisibility(View.VISIBLE);
            }
            // This can show the badge for SH/SZ even though the check above excluded them.
            if (marketType == 102 && AppStateFlags.isPanelModeTwo() ||
                    marketType == 103 && AppStateFlags.isSessionModeTwo()) {
                container.badgeIcon.setVisibility(View.VISIBLE);
            }
            if (container.badgeIcon.getVisibility() == View.VISIBLE) {
                ImageView trigger = container.badgeIcon;
                trigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is created lazily so every later tap reuses one instance.
                        if (watchlistPopup == null) {
                            watchlistPopup = new OrderEntryPopup(watchlistListener);
                        }
                        // A count of -1 means alerts are not loaded, so they are loaded into the
                        // popup against the trigger; otherwise the popup shows straight away.
                        if (AlertManager.getAlertCount() == -1) {
                            AlertManager.loadAlertsInto(watchlistPopup, trigger, stockCode);
                        } else {
                            watchlistPopup.showForStock(trigger, 0, stockCode);
                        }
                    }
                });
            }
        }
    }

    public ImageView secondIcon;
    private TransTextView priceText, changeText, percentText;
    private ImageView changeArrow;
    public LinearLayout panelLayout;
    /**
     * Fallback price from field 49; handleUI shows it when field 34 arrives empty.
     */
    private String pendingValue;
    /**
     * Set in handleUI from the type field and read later by the type icon's click handler, so a
     * tap uses the values from the latest update.
     */
    private int primaryIconRes, secondaryIconRes;
    /**
     * menuTargetIndex picks the sub-menu opened by the type icon (1 or 2), and menuChildIndex is
     * stored as the pending index inside it.
     */
    private int menuTargetIndex, menuChildIndex;
    private TradeInputPopup tipPopup;
    MenuPopup menuPopup;

    /**
     * A US active code always wins. Otherwise, with status one, the feature enabled, no RT menu
     * pending and a flagged holder, the holder's code is used; in all other cases the active code
     * is taken as is.
     */
    private void updateStockCode() {
        if (!TextUtils.isEmpty(AppHelper.getActiveQuoteCode()) && AppHelper.getActiveQuoteCode().contains("US")) {
            stockCode = AppHelper.getActiveQuoteCode();
        } else if (AppStateFlags.isStatusOne() && !AppHelper.isFeatureDisabled() && !StockDisplayUtil.needRtMenu
                && StockDisplayUtil.getDataHolder().isFlagged()) {
            stockCode = StockDisplayUtil.getDataHolder().getCode();
        } else {
            stockCode = AppHelper.getActiveQuoteCode();
        }
    }

    /**
     * Registers quoteListener for the active code under the single US key. Update type one drops
     * any earlier subscription and asks for a snapshot, and other types cancel any auto snapshot
     * and subscribe with the chosen update type. Each path clears the previous registration under
     * the same key before registering again.
     */
    private void subscribeUsQuote() {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            // Unsubscribing first keeps only one subscription under this key.
            core.unsubscribeQuoteByName(UsFieldKeys.usQuoteSingle, MarketType.US_CORE);
            core.requestQuoteSnapshot(UsFieldKeys.usQuoteSingle, quoteListener, MarketType.US_CORE,
                    Arrays.asList(AppHelper.getActiveQuoteCode()), Arrays.asList(UsCoreHelper.dlssSymbolCodes));
        } else {
            int updateType = UsCoreHelper.getUpdateTypeCode();
            String apiFieldKey = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.stockName : QuoteFieldKeys.stockNameDl;
            // Cancelling first keeps only one snapshot subscription under this key.
            core.cancelAutoSnapshot(UsFieldKeys.usQuoteSingle);
            core.subscribeChartSnapshot(UsFieldKeys.usQuoteSingle, quoteListener, MarketType.US_CORE,
                    SnapshotApiRegistry.getApi(apiFieldKey), Arrays.asList(AppHelper.getActiveQuoteCode()), new HashMap<>(), updateType);
        }
    }

    /**
     * Receives US quote pushes, keeps only the active code, turns the present fields into a
     * display map and posts it to handleUI. Field keys go through toServerCode, so the same local
     * code reads the key used by the current US source.
     */
    private ResponseCallback quoteListener = new ResponseCallback() {
        @Override
        public void onResponse(ResponseWrapper responseData) {
            // Non-data responses and empty payloads are dropped before the cast below.
            if (responseData == null || responseData.getData() == null || responseData.getType() != ResponseWrapper.TYPE_DATA) {
                return;
            }
            // Read once per response so every key in this pass uses the same mapping.
            boolean isUsCore = UsCoreHelper.isNotSupported();
            HashMap<String, Object> delta = new HashMap<>();
            Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) responseData.getData();
            for (String symbol : map.keySet()) {
                Map<String, Object> fields = map.get(symbol);
                // Other symbols in the same push are skipped; only the active quote code updates
                // the header.
                if (!symbol.equals(AppHelper.getActiveQuoteCode())) {
                    continue;
                }
                if (fields.containsKey(UsCoreHelper.toServerCode("2", isUsCore))
                        || fields.containsKey(UsCoreHelper.toServerCode("3", isUsCore))
                        || fields.containsKey(UsCoreHelper.toServerCode("4", isUsCore))) {
                    Object data1 = fields.get(UsCoreHelper.toServerCode("2", isUsCore));
                    Object data2 = fields.get(UsCoreHelper.toServerCode("3", isUsCore));
                    Object data3 = fields.get(UsCoreHelper.toServerCode("4", isUsCore));
                    // Any of fields 2, 3 or 4 yields a name picked for the US language setting; a
                    // non-empty name also records the code in search history.
                    String nameText = AppHelper.pickByUsLanguage(data1, data2, data3);
                    delta.put("name", nameText);
                    if (!TextUtils.isEmpty(nameText)) {
                        WatchlistManager.addSearchHistory(stockCode);
                    }
                }
                if (fields.containsKey(UsCoreHelper.toServerCode("320", isUsCore))) {
                    extraInfo = StockDisplayUtil.getMapString(fields, UsCoreHelper.toServerCode("320", isUsCore));
                    // A list child depends on extraInfo, so it re-requests when the value changes.
                    if (child instanceof QuoteListFragment) {
                        child.performRequest();
                    }
                    delta.put("320", extraInfo);
                }
                if (fields.containsKey(UsCoreHelper.toServerCode("34", isUsCore))) {
                    Object raw = fields.get(UsCoreHelper.toServerCode("34", isUsCore));
                    String rounded = StringUtil.formatRounded(raw, decimalPlaces);
                    delta.put("34", rounded);
                }
                if (fields.containsKey(UsCoreHelper.toServerCode("40", isUsCore))) {
                    Object raw = fields.get(UsCoreHelper.toServerCode("40", isUsCore));
                    String formatted = StringUtil.formatPercentPlain(raw, decimalPlaces, true);
                    delta.put("40", formatted);
                }
                if (fields.containsKey(UsCoreHelper.toServerCode("36", isUsCore))) {
                    Object raw = fields.get(UsCoreHelper.toServerCode("36", isUsCore));
                    String formatted = StringUtil.formatPercent(raw, 2, true);
                    delta.put("36", formatted);
                }
                // Field 49 only updates pendingValue and is not put in delta, so a push with only
                // 49 posts nothing.
                if (fields.containsKey(UsCoreHelper.toServerCode("49", isUsCore))) {
                    Object raw = fields.get(UsCoreHelper.toServerCode("49", isUsCore));
                    pendingValue = StringUtil.formatRounded(raw, decimalPlaces);
                }
            }
            // Posting on mHandler makes handleUI run on that handler's thread rather than the
            // response thread; an empty delta posts nothing.
            if (!delta.isEmpty()) {
                mHandler.post(() -> dispatchUI(delta));
            }
        }

        private void dispatchUI(HashMap<String, Object> m) {
            handleUI(m);
        }
    };

    /**
     * Posts session, code, user, company and level to the snapshot URL; level is 3 when the
     * resource flag is on, otherwise 2. The reply is parsed into a map whose entries are merged
     * into the holder extras.
     */
    private void requestQuoteSnapshot() {
        String sessionCommand = "sessionId=" + LoginManager.getSessionId() + "&code="
                + stockCode + "&userId=" + AppHelper.userId + "&company=" + AppHelper.getString2(StringIds.company_param, AppHelper.navigationParam) + "&level=" + (AppFacade.isResourceFlagEnabled() ? "3" : "2");
        // The holder code is set before the request so later checks compare it with stockCode.
        StockDisplayUtil.getDataHolder().setCode(stockCode);
        RequestCommand.requestStringWithBody(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // An empty list with the feature enabled shows the expired message; parsing still
                // goes on.
                if (!AppHelper.isFeatureDisabled() && response != null && response.size() == 0) {
                    TradeMsgDialog.showExpiredMsg();
                }
                HashMap<String, Object> quoteMap = StockDisplayUtil.buildQuoteMap(response);
                if (quoteMap.containsKey("quotecount")) {
                    String count = (String) quoteMap.get("quotecount");
                    // The count popup shows only when the stored menu id was "1" and the new count
                    // is "0", and the fragment is attached; the count is then stored as the new
                    // menu id, so it fires once per such change.
                    if (isAdded() && "1".equals(AppHelper.getCurrentMenuId()) && "0".equals(count)) {
                        QuoteCountPopup alertDialog = new QuoteCountPopup(getContext());
                        alertDialog.show();
                    }
                    AppHelper.setCurrentMenuId(count);
                }
                if (quoteMap.containsKey("snapshot")) {
                    String f = (String) quoteMap.get("snapshot");
                    // Only the value RTSS marks the data as valid, and the holder flag follows it.
                    StockDisplayUtil.isValidFlag = "RTSS".equals(f);
                    StockDisplayUtil.getDataHolder().setFlag(StockDisplayUtil.isValidFlag);
                }
                StockDisplayUtil.getDataHolder().getExtras().putAll(quoteMap);
                // Only these two child types handle what 104 and redraw from the holder.
                if (child instanceof StockQuoteFragment
                        || child instanceof QuoteInfoFragment3) {
                    child.mHandler.sendMessage(Message.obtain(mHandler, 104));
                }
            }
        }, null, AppHelper.getString2(StringIds.url_quote_snapshot), sessionCommand);
    }

    /**
     * Loads detail quotes from the URL built with apiTag. Each returned item goes through
     * handleQuoteStruct into one shared map, which is then drawn with handleUI on mHandler; an
     * empty group draws nothing.
     */
    private void requestQuoteDetail(String apiTag, String code) {
        RequestCommand.requestRefreshPairParsedWithError(new RefreshContentFragment.RefreshDataListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadResult(DataGroup dataGroup) {
                if (dataGroup.getCount() > 0) {
                    List<QuoteStruct> quoteList = dataGroup.getItems();
                    final HashMap<String, Object> quoteMap = new HashMap<>();
                    for (QuoteStruct quoteData : quoteList) {
                        handleQuoteStruct(quoteData, quoteMap);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(quoteMap);
                        }
                    });
                }
            }

            @Override
            public void onLoadCodes(String[] codes) {

            }
        }, AppHelper.getString2(StringIds.url_quote_detail, apiTag), code, "");
    }

    /**
     * Copies src into target, formatting known fields. Prices round to 3 places, percents get a
     * sign or suffix, and large counts are abbreviated. Which codes apply depends on marketType (0
     * or any other) and, outside 0, on whether the code is an inline warrant and whether
     * marketType is 1. A missing key is skipped; a key with a null value usually becomes "". Any
     * key not handled is copied raw at the end.
     */
    private void fillQuoteFields(Map<String, Object> src, Map<String, Object> target) {
        if (src.containsKey("223")) {
            target.put("223", StockDisplayUtil.getMapString(src, "223"));
        }

        if (src.containsKey("286")) {
            target.put("286", StockDisplayUtil.getMapString(src, "286"));
        }

        if (src.containsKey("85")) {
            String tag = StockDisplayUtil.getMapStringStripped(src, "85");
            // A non-empty tag gets a trailing space so it can sit before other text.
            target.put("85", !TextUtils.isEmpty(tag) ? tag + " " : tag);
        }

        if (src.containsKey("34")) {
            target.put("34", StringUtil.formatRounded(src.get("34"), 3));
        }

        if (src.containsKey("40")) {
            target.put("40", StringUtil.formatPercentPlain(src.get("40"), 3, true));
        }

        if (src.containsKey("36")) {
            target.put("36", StringUtil.formatPercent(src.get("36"), 2, true));
        }

        if (src.containsKey("41")) {
            target.put("41", StringUtil.formatRounded(src.get("41"), 3));
        }

        if (src.containsKey("42")) {
            target.put("42", StringUtil.formatRounded(src.get("42"), 3));
        }

        if (src.containsKey("54")) {
            target.put("54", StringUtil.formatRounded(src.get("54"), 3));
        }

        if (src.containsKey("49")) {
            target.put("49", StringUtil.formatRounded(src.get("49"), 3));
        }

        if (src.containsKey("9")) {
            target.put("9", StringUtil.formatRounded(src.get("9"), 3));
        }

        if (src.containsKey("10")) {
            target.put("10", StringUtil.formatRounded(src.get("10"), 3));
        }

        if (src.containsKey("11")) {
            target.put("11", StringUtil.formatRounded(src.get("11"), 3));
        }

        if (src.containsKey("12")) {
            target.put("12", StringUtil.formatRounded(src.get("12"), 3));
        }

        if (src.containsKey("53")) {
            target.put("53", StringUtil.formatRounded(src.get("53"), 3));
        }

        if (src.containsKey("52")) {
            target.put("52", StringUtil.formatRounded(src.get("52"), 3));
        }

        // A null 37 becomes "", otherwise it is parsed as a long and abbreviated to 2 places.
        if (src.containsKey("37")) {
            String fmtVol = src.get("37") == null ? "" :
                    StringUtil.formatAbbreviatedUnits(StringUtil.parseLongOrNull(src.get("37")), 2);
            target.put("37", fmtVol);
        }

        if (src.containsKey("38")) {
            String fmtCnt = StringUtil.formatShortNumber(StringUtil.parseLongOrNull(src.get("38")), 2);
            target.put("38", fmtCnt);
        }

        // Adds wholevwap as 37 divided by 38 when both parse and 38 is not zero. Example: 37 =
        // 1,000,000 and 38 = 50,000 give 20.0, formatted to 3 places. A zero or unparseable 38
        // adds nothing.
        if (src.containsKey("38") && src.containsKey("37")) {
            Long totalVol = StringUtil.parseLongOrNull(src.get("37"));
            Long totalCnt = StringUtil.parseLongOrNull(src.get("38"));
            if (totalVol != null && totalCnt != null && totalCnt != 0) {
                double vwap = totalVol / (totalCnt * 1.0);
                target.put("wholevwap", StringUtil.formatFixed4(vwap, 3));
            }
        }

        if (src.containsKey("39")) {
            String stk = src.get("39") == null ? "" :
                    StockDisplayUtil.getMapString(src, "39");
            target.put("39", stk);
        }

        if (src.containsKey("84")) {
            String nm = src.get("84") == null ? "" :
                    StockDisplayUtil.getMapString(src, "84");
            target.put("84", nm);
        }

        // Pipes become slashes, then the two sides are formatted and swapped. "a|b" gives
        // formatted b, a slash, then formatted a. One part gives a leading slash. Three or more
        // parts keep the slash-joined text unformatted.
        if (src.containsKey("86")) {
            String val;
            if (src.get("86") != null) {
                val = StockDisplayUtil.getMapString(src, "86").replace("|", "/");
                String[] sides = val.split("/");
                if (sides.length == 2) {
                    val = StringUtil.formatFixed4(sides[1], 3) + "/" + StringUtil.formatFixed4(sides[0], 3);
                } else if (sides.length == 1) {
                    val = "/" + StringUtil.formatFixed4(sides[0], 3);
                }
            } else {
                val = "";
            }
            target.put("86", val);
        }

        // Market 0 gets this set; every other market type takes the else branch below.
        if (marketType == 0) {
            if (src.containsKey("227")) {
                String val227 = StockDisplayUtil.getMapString(src, "227");
                target.put("227", val227);
            }

            if (src.containsKey("78")) {
                String val78 = StockDisplayUtil.getMapString(src, "78");
                target.put("78", val78);
            }

            if (src.containsKey("420")) {
                String val420 = StockDisplayUtil.getMapString(src, "420");
                target.put("420", val420);
            }

            // A non-null 18 must be a Double, or the cast throws.
            if (src.containsKey("18")) {
                String val18 = src.get("18") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Double) src.get("18"), 2);
                target.put("18", val18);
            }

            if (src.containsKey("418")) {
                String val418 = src.get("418") == null ? "" :
                        StringUtil.formatFixed4(src.get("418"), 3);
                target.put("418", val418);
            }

            if (src.containsKey("419")) {
                String val419 = StockDisplayUtil.getMapString(src, "419");
                target.put("419", val419);
            }

            if (src.containsKey("5")) {
                target.put("5", src.get("5") == null ? "" :
                        StringUtil.formatFixed4(src.get("5"), 3));
            }

            if (src.containsKey("6")) {
                target.put("6", src.get("6") == null ? "" :
                        StringUtil.formatFixed4(src.get("6"), 3));
            }

            if (src.containsKey("7")) {
                target.put("7", src.get("7") == null ? "" :
                        StringUtil.formatFixed4(src.get("7"), 3));
            }

            if (src.containsKey("8")) {
                target.put("8", src.get("8") == null ? "" :
                        StringUtil.formatFixed4(src.get("8"), 3));
            }

            if (src.containsKey("55")) {
                target.put("55", src.get("55") == null ? "" :
                        StringUtil.formatFixed4(src.get("55"), 2) + "%");
            }

            if (src.containsKey("56")) {
                target.put("56", src.get("56") == null ? "" :
                        StringUtil.formatFixed4(src.get("56"), 2) + "%");
            }

            if (src.containsKey("210")) {
                String tags = StockDisplayUtil.getMapString(src, "210");
                target.put("210", !TextUtils.isEmpty(tags) ? tags + " " : tags);
            }

            if (src.containsKey("289")) {
                target.put("289", StringUtil.formatRounded(src.get("289"), 3));
            }

            if (src.containsKey("421")) {
                target.put("421", src.get("421") == null ? "" :
                        StringUtil.formatDecimalWithSign(src.get("421"), 2, true) + "%");
            }

            if (src.containsKey("436")) {
                target.put("436", src.get("436") == null ? "" :
                        StringUtil.formatFixed4(src.get("436"), 2));
            }

            if (src.containsKey("43")) {
                target.put("43", src.get("43") == null ? "" :
                        StringUtil.formatFixed4(src.get("43"), 2));
            }

            if (src.containsKey("57")) {
                target.put("57", src.get("57") == null ? "" :
                        StringUtil.formatFixed4(src.get("57"), 2));
            }

            if (src.containsKey("209")) {
                target.put("209", StringUtil.formatRounded(src.get("209"), 3));
            }

            if (src.containsKey("44")) {
                target.put("44", src.get("44") == null ? "" :
                        StringUtil.formatFixed4(src.get("44"), 3));
            }

            if (src.containsKey("91")) {
                target.put("91", src.get("91") == null ? "" :
                        "(" + StringUtil.formatDecimalWithSign(src.get("91"), 2, true) + "%)");
            }

            if (src.containsKey("90")) {
                target.put("90", StringUtil.formatRounded(src.get("90"), 3));
            }
        } else {
            // A non-null 75 must be a Long, or the cast throws.
            if (src.containsKey("75")) {
                target.put("75", src.get("75") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Long) src.get("75"), 2));
            }

            if (src.containsKey("76")) {
                target.put("76", src.get("76") == null ? "" :
                        StringUtil.formatFixed4(src.get("76"), 2) + "%");
            }

            if (src.containsKey("22")) {
                target.put("22", src.get("22") == null ? "" :
                        StringUtil.formatFixed4(src.get("22"), 0));
            }

            if (src.containsKey("80")) {
                target.put("80", src.get("80") == null ? "" :
                        src.get("80").toString());
            }

            if (src.containsKey("70")) {
                target.put("70", src.get("70") == null ? "" :
                        src.get("70").toString());
            }

            if (src.containsKey("21")) {
                target.put("21", src.get("21") == null ? "" :
                        src.get("21").toString());
            }

            if (src.containsKey("417")) {
                target.put("417", src.get("417") == null ? "" :
                        StringUtil.formatFixed4(src.get("417"), 3));
            }

            if (src.containsKey("5")) {
                target.put("5", src.get("5") == null ? "" :
                        StringUtil.formatFixed4(src.get("5"), 3));
            }

            if (src.containsKey("6")) {
                target.put("6", src.get("6") == null ? "" :
                        StringUtil.formatFixed4(src.get("6"), 3));
            }

            if (src.containsKey("7")) {
                target.put("7", src.get("7") == null ? "" :
                        StringUtil.formatFixed4(src.get("7"), 3));
            }

            // Inline warrants get fields 494 to 505; other codes take the else branch with 20 and
            // 79.
            if (DataLoadScreen.isWarrantInl(stockCode)) {
                if (src.containsKey("495")) {
                    target.put("495", StringUtil.formatFixed4(src.get("495"), 3));
                }

                if (src.containsKey("494")) {
                    target.put("494", StringUtil.formatFixed4(src.get("494"), 3));
                }

                if (src.containsKey("499")) {
                    if (src.get("499") != null) {
                        target.put("499", src.get("499"));
                    }
                }

                if (src.containsKey("500")) {
                    target.put("500", StringUtil.formatPercent(src.get("500"), 2, false));
                }

                if (src.containsKey("501")) {
                    if (src.get("501") != null) {
                        target.put("501", src.get("501"));
                    }
                }

                if (src.containsKey("502")) {
                    target.put("502", StringUtil.formatPercent(src.get("502"), 2, false));
                }

                if (src.containsKey("503")) {
                    // A Double zero is shown as "0". Any other value, including non-Double values
                    // (treated as -1 here), goes through the percent formatter with parentheses.
                    double rawVal = src.get("503") instanceof Double ? (Double) src.get("503") : -1;
                    String formatted = rawVal == 0 ? "0" : StringUtil.formatPercentWithParens(
                            src.get("503"), 2, false, false);
                    target.put("503", formatted);
                }

                if (src.containsKey("498")) {
                    target.put("498", StringUtil.formatPercentWithParens(
                            src.get("498"), 2, false, false));
                }

                if (src.containsKey("504")) {
                    target.put("504", StockDisplayUtil.getMapString(src, "504"));
                }

                if (src.containsKey("505")) {
                    target.put("505", StringUtil.formatFixed4(src.get("505"), 3));
                }
            } else {
                if (src.containsKey("20")) {
                    target.put("20", src.get("20") == null ? "" :
                            StringUtil.formatFixed4(src.get("20"), 3));
                }

                if (src.containsKey("79")) {
                    target.put("79", src.get("79") == null ? "" :
                            StringUtil.formatDecimalWithSign(src.get("79"), 2, true) + "%");
                }

                // Market type 1 gets 64, 200, 66, 68; every other market reaching here gets 28,
                // 203, 202, 67, 234.
                if (marketType == 1) {
                    if (src.containsKey("64")) {
                        target.put("64", src.get("64") == null ? "" :
                                StringUtil.formatFixed4(src.get("64"), 2) + "%");
                    }

                    if (src.containsKey("200")) {
                        target.put("200", src.get("200") == null ? "" :
                                StringUtil.formatDecimalWithSign(src.get("200"), 2, true) + "%");
                    }

                    if (src.containsKey("66")) {
                        target.put("66", src.get("66") == null ? "" :
                                StringUtil.formatDecimalWithSign(src.get("66"), 3, true));
                    }

                    if (src.containsKey("68")) {
                        target.put("68", src.get("68") == null ? "" :
                                StringUtil.formatFixed4(src.get("68"), 3));
                    }
                } else {
                    if (src.containsKey("28")) {
                        target.put("28", src.get("28") == null ? "" :
                                StringUtil.formatFixed4(src.get("28"), 3));
                    }

                    if (src.containsKey("203")) {
                        target.put("203", src.get("203") == null ? "" :
                                StringUtil.formatFixed4(src.get("203"), 3));
                    }

                    if (src.containsKey("202")) {
                        target.put("202", src.get("202") == null ? "" :
                                StringUtil.formatDecimalWithSign(src.get("202"), 2, true) + "%");
                    }

                    if (src.containsKey("67")) {
                        target.put("67", src.get("67") == null ? "" :
                                StringUtil.formatFixed4(src.get("67"), 3));
                    }

                    if (src.containsKey("234")) {
                        target.put("234", StockDisplayUtil.getMapString(src, "234"));
                    }
                }
            }
        }

        // Broker queues and VCM data are passed through unchanged but cast, so a value of another
        // type throws.
        if (src.containsKey("88")) {
            target.put("88", (BrokerQueue) src.get("88"));
        }

        if (src.containsKey("400")) {
            target.put("400", (BrokerQueue) src.get("400"));
        }

        // Both values must be non-null and non-empty; they are parsed from their strings, so text
        // that isn't a number throws, and a zero 402 divides to an infinite value.
        if (src.containsKey("401") && src.containsKey("402")) {
            if (src.get("402") != null && !src.get("402").equals("") && src.get("401") != null && !src.get("401").equals("")) {
                target.put("brockvwap", StringUtil.formatFixed4(Double.valueOf(src.get("401").toString()) / Double.valueOf(src.get("402").toString()), 3));
            }
        }

        if (src.containsKey("422")) {
            target.put("422", (VcmData) src.get("422"));
        }

        // The fields 526 to 530, 427 and 428 are formatted only when 525 is present and not blank.
        String highStrikePresent = "";
        if (src.containsKey("525")) {
            highStrikePresent = StockDisplayUtil.getMapString(src, "525");
            target.put("525", highStrikePresent);
        }

        if (!StringUtil.isBlankOrNull(highStrikePresent)) {
            if (src.containsKey("526")) {
                target.put("526", StringUtil.formatRounded(src.get("526"), 3));
            }

            if (src.containsKey("528")) {
                target.put("528", StringUtil.formatRounded(src.get("528"), 3));
            }

            if (src.containsKey("527")) {
                target.put("527", StringUtil.formatRounded(src.get("527"), 3));
            }

            if (src.containsKey("530")) {
                target.put("530", StringUtil.formatRounded(src.get("530"), 3));
            }

            if (src.containsKey("529")) {
                target.put("529", StringUtil.formatRounded(src.get("529"), 3));
            }

            if (src.containsKey("427")) {
                String val427 = StockDisplayUtil.getMapString(src, "427");
                target.put("427", val427);
            }

            if (src.containsKey("428")) {
                String val428 = src.get("428") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Long) src.get("428"), 3);
                target.put("428", val428);
            }
        }

        // The same pattern gated by 435 covers 424 to 426, 427 and 428; when both gates pass, 427
        // and 428 are written twice with the same values.
        String descVisibility = "";
        if (src.containsKey("435")) {
            descVisibility = StockDisplayUtil.getMapString(src, "435");
            target.put("435", descVisibility);
        }

        if (!StringUtil.isBlankOrNull(descVisibility)) {
            if (src.containsKey("424")) {
                target.put("424", StringUtil.formatRounded(src.get("424"), 3));
            }

            if (src.containsKey("425")) {
                target.put("425", StringUtil.formatRounded(src.get("425"), 3));
            }

            if (src.containsKey("426")) {
                target.put("426", StringUtil.formatRounded(src.get("426"), 3));
            }

            if (src.containsKey("427")) {
                String val427 = StockDisplayUtil.getMapString(src, "427");
                target.put("427", val427);
            }

            if (src.containsKey("428")) {
                String val428 = src.get("428") == null ? "" :
                        StringUtil.formatAbbreviatedUnits((Long) src.get("428"), 3);
                target.put("428", val428);
            }
        }

        // Only keys missing from target are copied, so formatted values are never replaced by raw
        // ones.
        for (Map.Entry<String, Object> e : src.entrySet()) {
            if (!target.containsKey(e.getKey())) {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    private TabPagerAutoStrip tabStrip;
    public ViewPager viewPager;
    protected MyFragmentPageAdapter pagerAdapter;
    protected int currentPageIndex;
    protected String[] tabTitles;

    /**
     * Fills pageFragments and tabTitles for a market type, with one page per title; for example,
     * the three-title branch of case 0 adds a quote page, news and company. Unlisted types leave
     * both as they were except for clearing the list. The page count of each case matches the row
     * length in the tab tables for that market.
     */
    public void buildPageList(int tabKey) {
        pageFragments.clear();
        switch (tabKey) {
            case 0:
                // New layout with status three: force-logout shows one quote page; otherwise a
                // second detail page is added.
                if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
                    if (LoginManager.isForceLogout()) {
                        tabTitles = new String[]{
                                AppHelper.getString2(StringIds.tab_quote),
                                AppHelper.getString2(StringIds.tab_news),
                                AppHelper.getString2(StringIds.tab_company)};
                        pageFragments.add(new QuoteDetailFragment4());
                    } else {
                        tabTitles = new String[]{
                                AppHelper.getString2(StringIds.tab_quote),
                                AppHelper.getString2(StringIds.tab_detail),
                                AppHelper.getString2(StringIds.tab_news),
                                AppHelper.getString2(StringIds.tab_company)};
                        pageFragments.add(new QuoteDetailFragment5());
                        pageFragments.add(new QuoteDetailFragment2());
                    }
                } else if (AppHelper.useNewLayout && AppStateFlags.isStatusOne() && AppFacade.isResourceFlagEnabled() && !"0".equals(AppHelper.getCurrentMenuId())) {
                    // Status one with the resource flag and a menu id other than "0" also adds a
                    // detail page.
                    tabTitles = new String[]{
                            AppHelper.getString2(StringIds.tab_quote),
                            AppHelper.getString2(StringIds.tab_detail),
                            AppHelper.getString2(StringIds.tab_news),
                            AppHelper.getString2(StringIds.tab_company)};
                    pageFragments.add(new StockQuoteFragment());
                    pageFragments.add(new QuoteInfoFragment3());
                } else {
                    tabTitles = new String[]{
                            AppHelper.getString2(StringIds.tab_quote),
                            AppHelper.getString2(StringIds.tab_news),
                            AppHelper.getString2(StringIds.tab_company)};
                    // The single quote page type depends on the new layout and whether quotes are
                    // enabled at login.
                    if (AppHelper.useNewLayout && LoginManager.isQuoteEnabled()) {
                        pageFragments.add(new StockQuoteFragment());
                    } else {
                        pageFragments.add(new QuoteFragment());
                    }
                }
                pageFragments.add(new RelatedNewsFragment());
                pageFragments.add(CompanyWebFragment.newInstance(false));
                break;

            case 1:
            case 2:
                if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
                    if (LoginManager.isForceLogout()) {
                        tabTitles = new String[]{
                                AppHelper.getString2(StringIds.tab_quote),
                                AppHelper.getString2(StringIds.tab_news)};
                        pageFragments.add(new QuoteDetailFragment4());
                    } else {
                        tabTitles = new String[]{
                                AppHelper.getString2(StringIds.tab_quote),
                                AppHelper.getString2(StringIds.tab_detail),
                                AppHelper.getString2(StringIds.tab_news)};
                        pageFragments.add(new QuoteDetailFragment5());
                        pageFragments.add(new QuoteDetailFragment2());
                    }
                } else if (AppHelper.useNewLayout && AppStateFlags.isStatusOne() && AppFacade.isResourceFlagEnabled() && !"0".equals(AppHelper.getCurrentMenuId())) {
                    tabTitles = new String[]{
                            AppHelper.getString2(StringIds.tab_quote),
                            AppHelper.getString2(StringIds.tab_detail),
                            AppHelper.getString2(StringIds.tab_news)};
                    pageFragments.add(new StockQuoteFragment());
                    pageFragments.add(new QuoteInfoFragment3());
                } else {
                    tabTitles = new String[]{
                            AppHelper.getString2(StringIds.tab_quote),
                            AppHelper.getString2(StringIds.tab_news)};
                    if (AppHelper.useNewLayout && LoginManager.isQuoteEnabled()) {
                        pageFragments.add(new StockQuoteFragment());
                    } else {
                        pageFragments.add(new QuoteFragment());
                    }
                }
                pageFragments.add(new RelatedNewsFragment());
                break;

            // SH and SZ share the page list; the mode-two flag of the market chooses between two
            // pairs of pages.
            case 102:
            case 103:
                tabTitles = new String[]{
                        AppHelper.getString2(StringIds.tab_quote),
                        AppHelper.getString2(StringIds.tab_detail),
                        AppHelper.getString2(StringIds.tab_company)};
                if (AppHelper.useNewLayout) {
                    if (marketType == 102 && AppStateFlags.isPanelModeTwo() ||
                            marketType == 103 && AppStateFlags.isSessionModeTwo()) {
                        pageFragments.add(new QuoteDetailFragment3());
                        pageFragments.add(new QuoteInfoFragment2());
                    } else {
                        pageFragments.add(new QuotePanelFragment2());
                        pageFragments.add(new QuoteDetailFragment());
                    }
                } else {
                    pageFragments.add(new QuotePanelFragment2());
                    pageFragments.add(new QuoteDetailFragment());
                }

                pageFragments.add(CompanyWebFragment.newInstance(true));
                break;

            // US stocks get five pages, matching the five-entry row 3 of the tables.
            case 104:
                tabTitles = new String[]{
                        AppHelper.getString2(StringIds.tab_quote),
                        AppHelper.getString2(StringIds.tab_us_list),
                        AppHelper.getString2(StringIds.tab_us_web_4),
                        AppHelper.getString2(StringIds.tab_us_web_3),
                        AppHelper.getString2(StringIds.tab_us_web_2)};
                pageFragments.add(new QuotePanelFragment());
                pageFragments.add(new QuoteListFragment());
                pageFragments.add(WebQuoteFragment.newInstance(4));
                pageFragments.add(WebQuoteFragment.newInstance(3));
                pageFragments.add(WebQuoteFragment.newInstance(2));
                break;

            // US ETF gets two pages, matching row 4.
            case 15:
                tabTitles = new String[]{
                        AppHelper.getString2(StringIds.tab_quote),
                        AppHelper.getString2(StringIds.tab_us_web_5)};
                pageFragments.add(new QuotePanelFragment());
                pageFragments.add(WebQuoteFragment.newInstance(5));
                break;
        }

        // Every rebuild starts on the first page.
        currentPageIndex = 0;
    }

    /**
     * Rebuilds the pages and tab titles for tabKey and refreshes the adapter and strip. A pending
     * calendar click jumps to the mode 3 tab; otherwise the first page becomes the child.
     */
    protected void setupPager(int tabKey) {
        buildPageList(tabKey);
        // buildPageList has just reset currentPageIndex, so this is 0.
        int savedIdx = currentPageIndex;
        // A single tab wraps its width instead of taking the whole strip.
        tabStrip.setWrapWidth(tabTitles.length == 1);
        tabStrip.setTabPadding(18.0f);
        tabStrip.setTitles(viewPager, tabTitles);
        pagerAdapter.notifyDataSetChanged();
        // The flag is cleared after use so later rebuilds open on the first page.
        if (DividendCalendarFragment.itemClicked) {
            selectTabContaining(0);
            DividendCalendarFragment.itemClicked = false;
        } else {
            child = (RefreshContentFragment) pageFragments.get(savedIdx);
            tabStrip.setCurrentItem(savedIdx);
        }

        // Waits for the strip's first layout so it has sizes before scrolling to the current tab.
        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tabStrip.scrollToCurrentTab();
                    }
                });
                // Removing itself makes this listener run once per setupPager call.
                tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Finds the tab whose mode is 3 in the current row (searching from the last tab), stores i for
     * the company page and selects that tab. Example: default row 0 {0, 2, 3} gives index 2. If
     * the row has no mode 3, as in row 1 {0, 2}, nothing happens.
     */
    public void selectTabContaining(int i) {
        int mdidx = -1;
        int stateGroup = currentMarketState / 2;
        if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
            if (visibilityMaskAlt[stateGroup][3]) {
                // The search runs only when the mask says mode 3 is present, so mdidx stays -1
                // otherwise.
                for (int k = tabLayoutNormal[stateGroup].length - 1; k >= 0; k--) {
                    if (tabLayoutNormal[stateGroup][k] != 3) {
                        continue;
                    }
                    mdidx = k;
                    break;
                }
            }
        } else {
            if (visibilityMask[stateGroup][3]) {
                for (int k = tabLayoutDefault[stateGroup].length - 1; k >= 0; k--) {
                    if (tabLayoutDefault[stateGroup][k] != 3) {
                        continue;
                    }
                    mdidx = k;
                    break;
                }
            }
        }
        if (mdidx == -1) {
            return;
        }
        // The company page reads this to know which section to open.
        CompanyWebFragment.pendingTabIndex = i;
        Logger.log("test_page", "which = " + i);
        selectPage(mdidx);
    }

    /**
     * Makes the page at pageIndex the child and moves the strip to it; an index past the page list
     * is ignored, and no lower bound is checked.
     */
    public void selectPage(int pageIndex) {
        if (pageIndex >= pageFragments.size()) {
            return;
        }
        child = (RefreshContentFragment) pageFragments.get(pageIndex);
        currentPageIndex = pageIndex;
        tabStrip.setCurrentItem(pageIndex);
    }

    /**
     * Looks up the header and pager views and wires the adapter to pageFragments; rootView must
     * already be inflated.
     */
    protected void initViews() {
        TypedArray colors = getActivity().obtainStyledAttributes(new int[]{
                AttrIds.header_color_default, AttrIds.header_color_ashare, AttrIds.header_color_us});
        // -16777216 is opaque black, used when the theme lacks an attribute.
        colorDefault = colors.getColor(0, -16777216);
        colorAccent = colors.getColor(1, -16777216);
        colorSpecial = colors.getColor(2, -16777216);
        colors.recycle();

        headerView = rootView.findViewById(ViewIds.header_view);
        // Read after a post because the height is 0 until the view is laid out; bindQuoteHeader
        // doubles it for A-share and US headers.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getHeight();
            }
        });
        headerLayout = (LinearLayout) rootView.findViewById(ViewIds.header_layout);
        AppHelper.resizeView(headerLayout, -1, 32);

        popupBarLayout = rootView.findViewById(ViewIds.popup_bar_layout);
        popupBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.primaryFragment.showPopupBar(true);
            }
        });

        panelLayout = rootView.findViewById(ViewIds.panel_layout);
        // Hidden at start; the child's expand state and the LiveData observer show it later.
        panelLayout.setVisibility(View.GONE);

        priceText = rootView.findViewById(ViewIds.price_text);
        changeText = rootView.findViewById(ViewIds.change_text);
        percentText = rootView.findViewById(ViewIds.percent_text);
        changeArrow = rootView.findViewById(ViewIds.change_arrow);
        AppHelper.resizeView(changeArrow, 13, 11);

        priceText.setTextSize(15);
        changeText.setTextSize(15);
        percentText.setTextSize(15);

        tabStrip = rootView.findViewById(ViewIds.tab_strip);
        viewPager = rootView.findViewById(ViewIds.view_pager);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // Page changes go to PageChangeListener, which updates child and tab controls.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        nameText = rootView.findViewById(ViewIds.name_text);
        nameExtraText = rootView.findViewById(ViewIds.name_extra_text);
        secondIcon = rootView.findViewById(ViewIds.second_icon);
        typeIcon = rootView.findViewById(ViewIds.type_icon);
        tagText = rootView.findViewById(ViewIds.tag_text);

        currentPageIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, since the tables depend only on the static layouts and the
        // force-logout flag.
        buildVisibilityTables();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; initViews needs rootView set first.
        rootView = inflater.inflate(LayoutIds.quote_page, null);
        initViews();

        // Tied to this fragment's lifecycle, so updates stop when it is destroyed. A true value
        // hides the panel and false shows it, as in updatePanelVisibility.
        LiveDataRegistry.getInstance().with("quote_panel_change", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean expanded) {
                        if (panelLayout == null) {
                            return;
                        }
                        // The second check needs !expanded, so a panel hidden by the first check
                        // is not shown again in the same call.
                        if (panelLayout.getVisibility() == View.VISIBLE && expanded) {
                            panelLayout.setVisibility(View.GONE);
                        }
                        if (panelLayout.getVisibility() == View.GONE && !expanded) {
                            panelLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // -1 makes needsPageReload report a change on the next start, so pages are rebuilt for a
        // new view.
        currentMarketState = -1;
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        if (watchlistPopup != null && watchlistPopup.isShowing()) {
            watchlistPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        // stockCode is updated before the base class handles resume.
        updateStockCode();
        super.onResume();
    }

    /**
     * Moves to the first tab when elsewhere and asks the child to scroll up. The child re-requests
     * only when already on the first tab, it scrolled, and either the old layout is used or the
     * update type is 0. Returns the child's result.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        boolean scrolled = false;
        boolean movedToFirst;
        if (currentPageIndex != 0) {
            selectPage(0);
            movedToFirst = true;
        } else {
            movedToFirst = false;
        }
        if (child != null) {
            scrolled = child.refreshChildAndScrollTop();
            if (!movedToFirst && scrolled && (!AppHelper.useNewLayout || SettingHelper.updateType == 0)) {
                child.performRequest();
            }
        }
        return scrolled;
    }

    @Override
    public void _refresh(List<DataItem> result) {
        if (child != null) {
            child._refresh(result);
        }

        // With the feature enabled, the first result is processed with this code and all results
        // go to the quote store; an empty result skips only processing.
        if (!AppHelper.isFeatureDisabled()) {
            List<String> codeList = new ArrayList<>();
            codeList.add(stockCode);
            if (result.size() > 0) {
                QuoteIntegrate.processSSResult(result.get(0), codeList);
            }
            AppHelper.getQuoteStore().onDataLoaded(result);
        }

        super._refresh(result);
    }

    @Override
    public void _refreshUI(Message message) {
        super._refreshUI(message);
        switch (message.what) {
            // Forwarded straight to the child; child must be set.
            case 7777777:
                child.mHandler.sendEmptyMessage(7777777);
                return;
            // Clears the header and tells every RefreshContentFragment page, the child included,
            // to reset.
            case 101:
                resetQuoteInfo();
                if (child != null) {
                    child.mHandler.sendEmptyMessage(101);
                }

                // The child is skipped here because it was told above.
                for (Fragment frag : pageFragments) {
                    if (frag instanceof RefreshContentFragment && frag != null && frag != child) {
                        ((RefreshContentFragment) frag).mHandler.sendEmptyMessage(101);
                    }
                }
                return;
            // Sent by startMyTimer after the market is resolved.
            case 10001:
                setLoadingVisibility(false);
                bindQuoteHeader();
                return;
            // Re-requests the child only when pages were not just rebuilt, and hides the panel
            // either way.
            case 106:
                if (pagesReady) {
                    if (child != null) {
                        if (child instanceof QuoteRefreshFragment) {
                            ((QuoteRefreshFragment) child).removeRequest();
                        }
                        child.mHandler.sendEmptyMessage(106);
                        child.performRequest();
                    }
                }
                if (panelLayout != null) {
                    panelLayout.setVisibility(View.GONE);
                }
                return;
            // 107 and 108 break out to the holder check below instead of returning.
            case 107:
                break;
            case 108:
                if (child instanceof StockQuoteFragment
                        || child instanceof QuoteInfoFragment3) {
                    child.mHandler.sendMessage(Message.obtain(mHandler, 200));
                }
                break;
            // Any other what is handled only by the base class.
            default:
                return;
        }
        // Redraws from the holder's extras only when its flag matches isValidFlag and it holds the
        // current code, so cached data from another stock is never shown.
        if (StockDisplayUtil.isValidFlag == StockDisplayUtil.getDataHolder().isFlagged()
                && stockCode.equals(StockDisplayUtil.getDataHolder().getCode())) {
            handleUI(StockDisplayUtil.getDataHolder().getExtras());
        }
    }

    /**
     * Rebuilds the pager if the market row changed, then sets header text, colors, height and
     * watchlist by market. Tab controls, the badge and the add button listener follow the result.
     */
    public void bindQuoteHeader() {
        // pagesReady records whether the existing pages were kept.
        pagesReady = !needsPageReload();
        if (!pagesReady) {
            setupPager(QuotePageFragment.marketType);
        }
        popupBarLayout.setVisibility(View.VISIBLE);
        if (marketType == 102) {
            tagText.setVisibility(View.VISIBLE);
            nameText.setTextSize(16);
            tagText.setText(AppHelper.getString2(StringIds.tag_sh));
            // SH codes show without their prefix, so SH.600000 shows as 600000.
            nameText.setText(stockCode.replace("SH.", ""));
            headerView.setBackgroundColor(colorAccent);
            // A-share and US headers use twice the measured default height.
            headerView.getLayoutParams().height = headerHeight * 2;
            watchlistCodes = WatchlistManager.getAShareWatchHistory();
            decimalPlaces = 3;
        } else if (marketType == 103) {
            tagText.setVisibility(View.VISIBLE);
            nameText.setTextSize(16);
            tagText.setText(AppHelper.getString2(StringIds.tag_sz));
            nameText.setText(stockCode.replace("SZ.", ""));
            headerView.setBackgroundColor(colorAccent);
            headerView.getLayoutParams().height = headerHeight * 2;
            watchlistCodes = WatchlistManager.getSzWatchHistory();
            decimalPlaces = 3;
        } else {
            tagText.setVisibility(View.GONE);
            nameText.setTextSize(18);
            if (marketType == 15 || marketType == 104) {
                headerView.setBackgroundColor(colorSpecial);
                headerView.getLayoutParams().height = headerHeight * 2;
                nameText.setText(DataLoadScreen.getDisplayName(stockCode));
                watchlistCodes = WatchlistManager.getUsWatchHistory();
            } else {
                headerView.setBackgroundColor(colorDefault);
                headerView.getLayoutParams().height = headerHeight;
                // The padded code is skipped only when valid data is flagged for a different
                // holder code.
                if (!StockDisplayUtil.isValidFlag || stockCode.equals(StockDisplayUtil.getDataHolder().getCode())) {
                    nameText.setText(StringUtil.padLeadingZeros(stockCode, 5));
                }
                watchlistCodes = WatchlistManager.getWatchHistory();
            }
            decimalPlaces = 3;
        }
        // Runs after the pager may have been rebuilt so it uses the new row.
        updateTabVisibility(currentPageIndex);
        bindAddButton();
        // The listener is bound only while the button is visible, and removed otherwise.
        if (addButton.getVisibility() == View.VISIBLE) {
            addButton.setOnClickListener(addClickListener);
        } else {
            addButton.setOnClickListener(null);
        }
    }

    /**
     * US markets drop their subscription, unsubscribing in mode two with update type 1 and
     * cancelling the auto snapshot otherwise. Other markets in the new layout pass codes and
     * fieldList to cacheCodeNameLists.
     */
    @Override
    public void removeRequest() {
        if (marketType == 104 || marketType == 15) {
            QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
            if (AppStateFlags.isModeTwo() && SettingHelper.updateType == 1) {
                core.unsubscribeQuoteByName(UsFieldKeys.usQuoteSingle, MarketType.US_CORE);
            } else {
                core.cancelAutoSnapshot(UsFieldKeys.usQuoteSingle);
            }
        } else if (AppHelper.useNewLayout) {
            RequestCommand.cacheCodeNameLists(codes, fieldList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // stockCode is updated before the base class handles the visibility change, and the child
        // gets the same flag.
        updateStockCode();
        super.setUserVisibleHint(isVisibleToUser);
        if (child != null) {
            child.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * True when the market row differs from the previous one. Example: -1 to 5 gives rows -1 and
     * 2, so true. Within row 2 (SH to SZ or back), pages differ only when exactly one of the two
     * mode-two flags is set, so the XOR decides.
     */
    private boolean needsPageReload() {
        if (previousMarketState == currentMarketState) {
            return false;
        }
        // Shifting right by one gives the same row as the halving used elsewhere for non-negative
        // values.
        int prev = previousMarketState >> 1;
        int cur = currentMarketState >> 1;
        if (prev != cur) {
            return true;
        }
        if (prev == 2) {
            return AppStateFlags.isPanelModeTwo() ^ AppStateFlags.isSessionModeTwo();
        }
        return false;
    }

    /**
     * Resolves the market, queues the header bind, then picks the data path. US markets subscribe.
     * The new layout with the market's flag uses the base timer. Everything else uses direct HTTP
     * requests.
     */
    @Override
    public void startMyTimer() {
        // The previous state is saved first so needsPageReload, run by what 10001, can compare the
        // two.
        previousMarketState = currentMarketState;
        currentMarketState = resolveMarketType();
        // Sent before requesting so the header and pager are set for the new market.
        mHandler.sendEmptyMessage(10001);
        if (marketType == 104 || marketType == 15) {
            subscribeUsQuote();
            return;
        }
        // SH and SZ use their mode-two flags; other markets use status three.
        boolean usesAtsSource = AppHelper.useNewLayout;
        if (usesAtsSource) {
            if (marketType == 102) {
                usesAtsSource = AppStateFlags.isPanelModeTwo();
            } else if (marketType == 103) {
                usesAtsSource = AppStateFlags.isSessionModeTwo();
            } else {
                usesAtsSource = AppStateFlags.isStatusThree();
            }
        }
        if (usesAtsSource) {
            super.startMyTimer();
            return;
        }
        // Defaults to the standard content type; SZ switches to the DL type below.
        String apiTag = RequestCommand.contentType;
        boolean fetchHK = true;
        if (marketType == 104) {
            subscribeUsQuote();
        } else if (marketType != 102 && marketType != 103) {
            // Markets other than US, SH and SZ start invalid; status one paths set the flag again.
            StockDisplayUtil.isValidFlag = false;
            if (!AppStateFlags.isStatusTwo()) {
                String cookie = "sessionId=" + LoginManager.getSessionId() + "&code=" + stockCode +
                        "&userId=" + AppHelper.userId + "&company=" + AppHelper.getString2(StringIds.company_param, AppHelper.navigationParam) +
                        "&level=" + (AppFacade.isResourceFlagEnabled() ? "3" : "2");
                boolean fallback = true;
                // With status one, a pending RT menu requests detail and snapshot and clears the
                // pending mark.
                if (AppStateFlags.isStatusOne()) {
                    StockDisplayUtil.isValidFlag = true;
                    if (StockDisplayUtil.needRtMenu) {
                        requestQuoteDetail(RequestCommand.contentType, stockCode);
                        requestQuoteSnapshot();
                        StockDisplayUtil.needRtMenu = false;
                        fallback = false;
                    } else {
                        // Flagged holder data for this code is redrawn through what 108 with no
                        // request.
                        if (StockDisplayUtil.getDataHolder().isFlagged()
                                && stockCode.equals(StockDisplayUtil.getDataHolder().getCode())) {
                            StockDisplayUtil.isValidFlag = true;
                            mHandler.sendEmptyMessage(108);
                            return;
                        }
                        // Only menu id "0" falls back to the DL request; any other menu id marks
                        // the data valid and sends nothing from this path.
                        fallback = "0".equals(AppHelper.getCurrentMenuId());
                        StockDisplayUtil.isValidFlag = !fallback;
                    }
                }
                // The fallback also requests the snapshot when the new layout has quotes enabled.
                if (fallback) {
                    requestQuoteDetail(RequestCommand.contentDlType, stockCode);
                    if (AppHelper.useNewLayout && LoginManager.isQuoteEnabled()) {
                        StockDisplayUtil.snapshotRequested = true;
                        StockDisplayUtil.getDataHolder().setCode(stockCode);
                        requestQuoteSnapshot();
                    }
                }
                // Requests above replace the general detail request below; under status two that
                // request still runs.
                fetchHK = false;
            }
        } else if (marketType == 103) {
            apiTag = RequestCommand.contentDlType;
        }
        if (fetchHK) {
            requestQuoteDetail(apiTag, stockCode);
        }
    }

    /**
     * Loads alerts when none are loaded, then submits one code with the base fields. SH and SZ add
     * 438, and market types below 100 (US ETF 15 included) add 437.
     */
    @Override
    public void sendRequest() {
        if (AlertManager.getAlertCount() == -1) {
            AlertManager.loadAlertsInto(null, rootView, stockCode);
        }
        codes.clear();
        codes.add(stockCode);
        fieldList.clear();
        fieldList.addAll(StockDisplayUtil.arrayToList(fieldCodes));
        if (marketType == 102 || marketType == 103) {
            fieldList.add("438");
        } else if (marketType < 100) {
            fieldList.add("437");
        }
        RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
    }

    /**
     * Fills map from a QuoteStruct for the current code only; other codes add nothing. In the new
     * layout with the feature enabled, it also formats all fields into the holder extras and
     * passes them to a detail child as what 102.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        String code = quoteStruct.getCode();
        Map fields = quoteStruct.getFields();
        if (!TextUtils.isEmpty(code) && code.equals(stockCode)) {
            if (!AppHelper.isFeatureDisabled() && AppHelper.useNewLayout) {
                Map<String, Object> snapshot = new HashMap<>();
                fillQuoteFields(fields, snapshot);
                StockDisplayUtil.getDataHolder().getExtras().putAll(snapshot);
                // Only these child types take what 102, and an empty snapshot is not sent.
                if ((child instanceof StockQuoteFragment || child instanceof QuoteInfoFragment3) && snapshot.size() > 0) {
                    Message message = Message.obtain();
                    message.obj = snapshot;
                    message.what = 102;
                    child.mHandler.sendMessage(message);
                }
            }
            // For US codes the name is picked for the US language. The general block below runs
            // too, and its pickByLanguage name replaces this one in map.
            if ((marketType == 104 || marketType == 15)
                    && (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4"))) {
                if (fields.containsKey("2")) {
                    map.put("2", fields.get("2"));
                }
                if (fields.containsKey("3")) {
                    map.put("3", fields.get("3"));
                }
                if (fields.containsKey("4")) {
                    map.put("4", fields.get("4"));
                }
                String usName = AppHelper.pickByUsLanguage(fields.get("2"), fields.get("3"), fields.get("4"));
                map.put("name", usName);
                if (!TextUtils.isEmpty(usName)) {
                    WatchlistManager.addSearchHistory(stockCode);
                }
            }
            if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
                if (fields.containsKey("2")) {
                    map.put("2", fields.get("2"));
                }
                if (fields.containsKey("3")) {
                    map.put("3", fields.get("3"));
                }
                if (fields.containsKey("4")) {
                    map.put("4", fields.get("4"));
                }
                String displayName = AppHelper.pickByLanguage(fields.get("2"), fields.get("3"), fields.get("4"));
                map.put("name", displayName);
                // Search history records the code when the name is non-empty or its market
                // resolves.
                if (!TextUtils.isEmpty(displayName) || AppHelper.resolveMarketType(stockCode) != -1) {
                    WatchlistManager.addSearchHistory(stockCode);
                }
            }
            if (fields.containsKey("319")) {
                map.put("type", StockDisplayUtil.getMapString(fields, "319"));
            }
            if (fields.containsKey("437")) {
                map.put("437", StockDisplayUtil.getMapString(fields, "437"));
            }
            if (fields.containsKey("438")) {
                map.put("438", StockDisplayUtil.getMapString(fields, "438"));
            }
            // The reminder shown before the name comes from StockDisplayUtil.stripTrailingTwo on
            // the fields.
            if (fields.containsKey("315")) {
                map.put("reminder", StockDisplayUtil.stripTrailingTwo(fields));
            }
            if (fields.containsKey("320")) {
                map.put("320", extraInfo = StockDisplayUtil.getMapString(fields, "320"));
            }
            if (fields.containsKey("34")) {
                map.put("34", StringUtil.formatRounded(fields.get("34"), decimalPlaces));
            }
            if (fields.containsKey("40")) {
                map.put("40", StringUtil.formatPercentPlain(fields.get("40"), decimalPlaces, true));
            }
            if (fields.containsKey("36")) {
                map.put("36", StringUtil.formatPercent(fields.get("36"), 2, true));
            }
            if (fields.containsKey("49")) {
                pendingValue = StringUtil.formatRounded(fields.get("49"), decimalPlaces);
            }
            // Set only when this struct matched the code.
            isNeedRefresh = !map.isEmpty();
        }
        // Runs for every struct, matched or not: the map is merged into the holder and what 107
        // redraws from it when flags match.
        if (!AppHelper.isFeatureDisabled() && AppHelper.useNewLayout && !AppStateFlags.isStatusThree()) {
            StockDisplayUtil.getDataHolder().getExtras().putAll(map);
            mHandler.sendEmptyMessage(107);
        }
    }

    /**
     * Draws the header from a field map; each part changes only when its key is present. The name
     * line is reminder plus name, the type and second icons link to menus, and price, change and
     * percent use the color and arrow from the change value.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        // Market types below 100 except 15 show the padded code as the name.
        if (marketType < 100 && !nameText.getText().toString().trim().equals(stockCode) && marketType != 15) {
            nameText.setText(StringUtil.padLeadingZeros(stockCode, 5));
        }
        if (map.containsKey("name")) {
            String mapName = (String) map.get("name");
            String codeToken = "";
            // In English a non-empty reminder is followed by a space before the name.
            if (map.containsKey("reminder")) {
                codeToken = (String) map.get("reminder");
                if (SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(codeToken)) {
                    codeToken = codeToken + " ";
                }
            }
            nameExtraText.setText(codeToken + mapName);
        }

        if (map.containsKey("type")) {
            String categoryWrapper = StockDisplayUtil.getMapString(map, "type");
            // Only types C and E show an icon; anything else hides it and removes its click
            // handler.
            if ("C".equals(categoryWrapper) || "E".equals(categoryWrapper)) {
                AppHelper.resizeView(typeIcon, 0, 20);
                typeIcon.setVisibility(View.VISIBLE);
                if (marketType == 102) {
                    primaryIconRes = "C".equals(categoryWrapper) ? DrawableIds.type_c : DrawableIds.type_e_sh;
                    menuTargetIndex = 1;
                    menuChildIndex = 0;
                } else if (marketType == 103) {
                    // SZ type C shows a different icon when 438 is P.
                    primaryIconRes = "C".equals(categoryWrapper)
                            ? ("P".equals(map.get("438")) ? DrawableIds.type_c_sz_p : DrawableIds.type_c_sz)
                            : DrawableIds.type_e_sz;
                    menuTargetIndex = 2;
                    menuChildIndex = 0;
                } else {
                    primaryIconRes = "C".equals(categoryWrapper) ? DrawableIds.type_c : DrawableIds.type_e;
                    menuTargetIndex = 1;
                    menuChildIndex = 1;
                }
                typeIcon.setImageResource(primaryIconRes);
                typeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Target 1 is blocked in panel mode zero, target 2 in session mode zero.
                        if (menuTargetIndex == 1
                                ? AppStateFlags.isPanelModeZero()
                                : AppStateFlags.isSessionModeZero()) {
                            return;
                        }
                        // Already in menu 92, it switches sub-menu on the primary fragment unless
                        // already there; otherwise it opens menu 92 at the target.
                        if (ModuleManager.curMenuId == 92) {
                            AppHelper.getNavigator().setRefreshEnabled(false);
                            if (AppHelper.primaryFragment.currentChildIndex == menuTargetIndex) {
                                return;
                            }
                            // The pending index is set before switching so the target menu can
                            // read it.
                            AppHelper.pendingMenuIndex = menuChildIndex;
                            AppHelper.primaryFragment.changeMenu(menuTargetIndex);
                            return;
                        }
                        AppHelper.pendingMenuIndex = menuChildIndex;
                        ModuleManager.changeMainMenuByChild(92, menuTargetIndex);
                    }
                });
            } else {
                typeIcon.setVisibility(View.INVISIBLE);
                typeIcon.setOnClickListener(null);
            }
        }

        if (map.containsKey("437")) {
            String s3 = StockDisplayUtil.getMapString(map, "437");
            if ("C".equals(s3) || "E".equals(s3)) {
                // The second icon applies only outside SH and SZ and always opens sub-menu 2 with
                // pending index 1.
                if (marketType != 102 && marketType != 103) {
                    AppHelper.resizeView(secondIcon, 0, 20);
                    secondIcon.setVisibility(View.VISIBLE);
                    secondaryIconRes = "C".equals(s3) ? DrawableIds.type_c_sz : DrawableIds.second_type_e;
                    secondIcon.setImageResource(secondaryIconRes);
                    secondIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AppStateFlags.isSessionModeZero()) {
                                return;
                            }
                            if (ModuleManager.curMenuId == 92) {
                                AppHelper.getNavigator().setRefreshEnabled(false);
                                if (AppHelper.primaryFragment.currentChildIndex == 2) {
                                    return;
                                }
                                AppHelper.pendingMenuIndex = 1;
                                AppHelper.primaryFragment.changeMenu(2);
                                return;
                            }
                            AppHelper.pendingMenuIndex = 1;
                            ModuleManager.changeMainMenuByChild(92, 2);
                        }
                    });
                }
            } else {
                secondIcon.setVisibility(View.GONE);
                secondIcon.setOnClickListener(null);
            }
        }

        if (map.containsKey("320")) {
            extraInfo = (String) map.get("320");
        }

        if (map.containsKey("34")) {
            String raw = StockDisplayUtil.getMapString(map, "34");
            // An empty price falls back to pendingValue from field 49.
            priceText.setText(StockDisplayUtil.defaultIfEmpty(raw, pendingValue));
        }

        if (map.containsKey("40")) {
            String change = StockDisplayUtil.getMapString(map, "40");
            changeText.setText(change);
            // The array holds the text color, the arrow drawable and its visibility, in that
            // order; all three texts share the color.
            Object[] priceStyle = AppHelper.buildPriceStyle(AppHelper.appContext, change);
            priceText.setTextColor((Integer) priceStyle[0]);
            changeText.setTextColor((Integer) priceStyle[0]);
            percentText.setTextColor((Integer) priceStyle[0]);
            AppHelper.resizeView(changeArrow, -2, 20);
            changeArrow.setImageDrawable((Drawable) priceStyle[1]);
            changeArrow.setVisibility((Integer) priceStyle[2]);
        }

        if (map.containsKey("36")) {
            String pctVal = StockDisplayUtil.getMapString(map, "36");
            percentText.setText(pctVal);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 0 is idle, which clears the scrolling flag and resets gestures; 1 and 2 (dragging
            // and settling) set it.
            if (state == 0) {
                AppHelper.listScrolling = false;
                GestureUtil.reset();
            } else if (state == 1) {
                AppHelper.listScrolling = true;
            } else if (state == 2) {
                AppHelper.listScrolling = true;
            }
        }

        @Override
        public void onPageScrolled(int index, float progress, int currentY) {
        }

        /**
         * A swipe updates the child, the tab controls and the panel for the new page.
         */
        @Override
        public void onPageSelected(int index) {
            selectPage(index);
            updateTabVisibility(index);
            updatePanelVisibility();
        }
    }
}
