/*
 * Shows the industries with the largest rises and falls, each with its lead stock, in two
 * three-cell grids. sendRequest subscribes both industry rankings; MoverQuoteListener receives
 * rankings as SearchFilters, which replace upList or downList, and quotes as maps, which go
 * through applyQuote. When an industry's lead stock changes, replaceCode records it in a pending
 * list, and handleUI, run on the handler, refreshes the grids and subscribes quotes for those lead
 * stocks. The inherited codes and resultMap are shared with both MoverAdapter instances, and
 * removeRequest cancels the subscriptions and empties the lists.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.MultiSortHeaderFragment;
import com.talrotia.library.mq.dashboard.DashBoardMyGridView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torranor.ResponseCallback;
import app.core3.UsCoreHelper;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.network.QuoteItem;
import app.network.SearchFilters;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import app.model2.QuoteStruct;
import app.model2.SortStruct;

public class MoversFragment extends MultiSortHeaderFragment {

    private View rootView;

    /**
     * Industry codes of the current rising and falling rankings, replaced in place on the response
     * thread.
     */
    private List<String> upList = new ArrayList<>();
    private List<String> downList = new ArrayList<>();
    /**
     * Lead stock codes for each side, maintained by replaceCode; subscribeList requests quotes for
     * these.
     */
    private List<String> pendingUpList = new ArrayList<>();
    private List<String> pendingDownList = new ArrayList<>();
    /**
     * The grids' copies of upList and downList. Responses arrive off the UI thread, so these are
     * changed only on the handler, where the adapters read them.
     */
    private List<String> upShownList = new ArrayList<>();
    private List<String> downShownList = new ArrayList<>();

    private int maxRows = 3;

    private TransTextView upEmptyView;
    private TransTextView downEmptyView;
    private DashBoardMyGridView upGrid;
    private DashBoardMyGridView downGrid;
    private LinearLayout upContainer;
    private View contentView;
    private TransTextView noDataText;
    private TransTextView updateTimeText;

    private int downSortType = -1;

    // Unused list
    private List<String> unusedList = new ArrayList<>();
    private List<String> detailFields = new ArrayList<>();

    /**
     * Field ids for the industry rankings: applyQuote reads the change from "153" and the lead
     * codes from "901" and "902".
     */
    private String[] summaryFieldIds = new String[]{"153", "901", "902"};

    /**
     * Field ids that applyQuote reads for lead stocks: names from "4", "3" and "2", and the
     * bracketed percentage from "36".
     */
    private String[] detailFieldIds = new String[]{"3", "2", "4", "36"};

    private MoverAdapter upAdapter;
    private MoverAdapter downAdapter;

    /**
     * Set by requestRanking and subscribeList, so removeRequest cancels only after something has
     * been subscribed.
     */
    private boolean requested = false;

    private String[] sortFieldIds = new String[]{"153", "1", "903", "104", "902", "901"};

    private void initViews() {
        noDataText = rootView.findViewById(ViewIds.moversNoData);
        // The notice appears only outside lazy mode; in lazy mode the text view is hidden.
        if (!lazyMode) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(AppHelper.getString2(AppStateFlags.isModeOne() ? StringIds.moversNoticeModeOne : StringIds.moversNotice));
        } else {
            noDataText.setVisibility(View.GONE);
        }
        updateTimeText = rootView.findViewById(ViewIds.moversUpdateTime);
        updateTimeText.setText("");
        // Stays hidden until a 11113 message in _refreshUI fills it.
        updateTimeText.setVisibility(View.GONE);

        upContainer = rootView.findViewById(ViewIds.moversUpContainer);
        AppHelper.resizeView(upContainer, 0, 321);
        contentView = rootView.findViewById(ViewIds.moversContent);
        AppHelper.resizeView(contentView, 0, 1);

        upGrid = rootView.findViewById(ViewIds.moversUpGrid);
        downGrid = rootView.findViewById(ViewIds.moversDownGrid);

        upEmptyView = rootView.findViewById(ViewIds.moversUpEmpty);
        downEmptyView = rootView.findViewById(ViewIds.moversDownEmpty);

        AppHelper.resizeView(upEmptyView, 0, 100);
        AppHelper.resizeView(downEmptyView, 0, 100);

        AppHelper.resizeView(upGrid, 0, 100);
        AppHelper.resizeView(downGrid, 0, 100);
        // Both adapters share resultMap and the live upShownList and downShownList objects. The
        // lists must be updated in place with clear and addAll, never reassigned, or the grids
        // stop seeing changes.
        upAdapter = new MoverAdapter(upShownList, resultMap);
        downAdapter = new MoverAdapter(downShownList, resultMap);
        // Mode 3 makes a tap in either grid open menu 93, child 1, with pendingMenuIndex 1.
        upAdapter.setMode(3);
        downAdapter.setMode(3);
        upGrid.setAdapter(upAdapter);
        downGrid.setAdapter(downAdapter);

        // fieldList is inherited; detailFields holds the lead-stock field ids.
        fieldList = StockDisplayUtil.arrayToList(this.summaryFieldIds);
        detailFields = StockDisplayUtil.arrayToList(this.detailFieldIds);
    }

    private void requestRanking(boolean isUp, List<String> codes) {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        // Each side has its own subscription name, so the rising and falling rankings can be
        // replaced or cancelled independently.
        String sortName = isUp ? UsFieldKeys.usMarketIndustryUpSort : UsFieldKeys.usMarketIndustryDownSort;

        // In lazy mode with update type 1 a streaming sort is used, otherwise a snapshot request.
        // Both sort on field 153, descending for rises and ascending for falls, and the 153>0 or
        // 153<0 rule keeps only positive or only negative changes.
        if (lazyMode && SettingHelper.updateType == 1) {
            List<String> sortFields = Arrays.asList("153");
            List<String> ruleIds = Arrays.asList("153>0");
            if (!isUp) {
                ruleIds = Arrays.asList("153<0");
            }
            core.unsubscribeSortByName(sortName, defaultMarket);
            core.subscribeSortSnapshot(sortName, new MoverQuoteListener(isUp), defaultMarket,
                    "18", 6, sortFields,
                    isUp ? "D" : "A", 0, 5, ruleIds, new ArrayList<>());
        } else {
            List<String> sortFields = Arrays.asList("153");
            Map<String, Object> params = SnapshotApiRegistry.buildSnapshotParams(6,
                    "18", sortFields,
                    isUp ? "D" : "A", 0, 5, UsCoreHelper.buildExchangeFilter(isUp ? "153>0" : "153<0"), null);
            core.subscribeSnapshotWithFlag(sortName, new MoverQuoteListener(isUp), defaultMarket,
                    SnapshotApiRegistry.getApi(AppStateFlags.isModeOne() ? QuoteFieldKeys.commonIndustrySort : QuoteFieldKeys.commonIndustrySortDl),
                    params, 0, true);
        }
        requested = true;
    }

    /**
     * Requests quotes for the lead stocks in the side's pending list, using the same lazy-mode
     * split as requestRanking; the previous request under the same name is cancelled first.
     */
    private void subscribeList(boolean isUp) {
        String listName = isUp ? UsFieldKeys.usMarketIndustryUpQuote : UsFieldKeys.usMarketIndustryDownQuote;
        List<String> codes = isUp ? pendingUpList : pendingDownList;
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();

        if (lazyMode && SettingHelper.updateType == 1) {
            core.unsubscribeQuoteByName(listName, defaultMarket);
            core.requestQuoteSnapshot(listName, new MoverQuoteListener(isUp), defaultMarket, codes,
                    Arrays.asList(UsCoreHelper.dlssAlertCodes));
        } else {
            core.cancelAutoSnapshot(listName);
            core.subscribeChartSnapshot(listName, new MoverQuoteListener(isUp), defaultMarket,
                    SnapshotApiRegistry.getApi(AppStateFlags.isModeOne() ? QuoteFieldKeys.mktLeadStock : QuoteFieldKeys.mktLeadStockDl),
                    codes, new HashMap<>(), 0);
        }
        requested = true;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 11113 refreshes the status line; the null check covers messages that arrive
        // before initViews has run.
        if (msg.what == 11113) {
            if (updateTimeText == null) return;
            updateTimeText.setVisibility(View.VISIBLE);
            // Lazy mode shows only the trade status; otherwise the text reads the update-time
            // label, a colon, the server timestamp and the status.
            if (lazyMode) {
                updateTimeText.setText(UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus));
            } else {
                String time = AppHelper.getString2(StringIds.updateTimeLabel) + ":";
                updateTimeText.setText(time + UsCoreHelper.serverTimestamp +
                        UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus));
            }
        }
    }

    /**
     * This moves a row's lead code to newCode. The previous lead is swapped out of the pending
     * list and newCode is registered in codes and resultMap. It returns true only when the lead
     * changed or is missing from the pending list (cleared by removeRequest), and the caller uses
     * that to trigger a new quote request. If oldCode has no entry in resultMap, it returns false.
     */
    private boolean replaceCode(String oldCode, String newCode, boolean isUp) {
        // The cast relies on every resultMap value being a PorDataStruct, which is how addCode and
        // the listener store them.
        PorDataStruct data = (PorDataStruct) resultMap.get(oldCode);
        if (data == null) return false;

        String currentCode = data.getLeadCode();
        List<String> listToReplace = isUp ? pendingUpList : pendingDownList;

        // Example: the row's lead is A and the server now reports B, so A leaves the pending list,
        // B joins it and the method returns true. If B is already the lead and still pending,
        // nothing changes and no new request follows.
        if (!newCode.equals(currentCode) || !listToReplace.contains(newCode)) {
            if (listToReplace != null) {
                if (listToReplace.contains(currentCode)) {
                    listToReplace.remove(currentCode);
                }
                listToReplace.add(newCode);
            }
            data.setLeadCode(newCode);
            // addCode gives the new lead a placeholder struct, so the quote response for it finds
            // an entry in resultMap.
            addCode(newCode);
            return true;
        }
        return false;
    }

    /**
     * Registers a code once in the inherited codes list and in resultMap; an empty or null code is
     * ignored, and an existing struct is kept so that earlier quote data survives.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    /**
     * Does nothing; this fragment applies quote data through MoverQuoteListener and applyQuote
     * instead.
     */
    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> result) {
    }

    /**
     * Handles both ranking and quote responses for one side; for rankings, isUp picks which lists,
     * grid and subscription names are touched.
     */
    class MoverQuoteListener implements ResponseCallback {
        private boolean isUp;

        public MoverQuoteListener(boolean isUp) {
            this.isUp = isUp;
        }

        private void handleUIUpdate(HashMap params) {
            handleUI(params);
        }

        @Override
        public void onResponse(ResponseWrapper response) {
            if (response == null) return;
            if (response.getMethodName().contains("quoteDataSubscribeRaw")) {
                return;
            }

            // A SearchFilters payload is a ranking: keywords hold the current industry codes,
            // categories the codes added, sources the codes removed and rules the quote items.
            if (response.getData() instanceof SearchFilters) {
                boolean hasChange = false;
                SearchFilters filters = (SearchFilters) response.getData();
                if (filters != null) {
                    List<String> stockCodes = filters.getKeywords();
                    List<String> addedStocks = filters.getCategories();
                    List<String> removedStocks = filters.getSources();
                    List<QuoteItem> quoteItems = filters.getRules();
                    filters.getLimit();

                    // In lazy mode the ranking arrives as changes, so only added and removed codes
                    // touch resultMap and codes. When either set is non-empty, quotes for the
                    // whole current list are requested again under the industry quote name, and
                    // quote items alone also count as a change.
                    if (lazyMode && SettingHelper.updateType == 1) {
                        if (addedStocks != null && !addedStocks.isEmpty()) {
                            for (String code : addedStocks) {
                                resultMap.put(code, new PorDataStruct(code));
                                codes.add(code);
                            }
                            hasChange = true;
                        }
                        if (removedStocks != null && !removedStocks.isEmpty()) {
                            for (String code : removedStocks) {
                                resultMap.remove(code);
                                codes.remove(code);
                            }
                            hasChange = true;
                        }
                        if (hasChange) {
                            QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
                            String chartName = isUp ? UsFieldKeys.usMarketIndustryUpIndustryQuote :
                                    UsFieldKeys.usMarketIndustryDownIndustryQuote;
                            core.unsubscribeQuoteByName(chartName, defaultMarket);
                            core.requestQuoteSnapshot(chartName, this, defaultMarket, stockCodes,
                                    Arrays.asList(sortFieldIds));
                        }
                        if (quoteItems != null && !quoteItems.isEmpty()) {
                            hasChange = true;
                        }
                    } else {
                        // Snapshot mode always treats the response as a full list: each code is
                        // registered through addCode and the grid is refreshed.
                        for (String code : stockCodes) {
                            addCode(code);
                        }
                        hasChange = true;
                    }

                    if (hasChange) {
                        List<String> targetList = isUp ? upList : downList;
                        List<String> shownList = isUp ? upShownList : downShownList;
                        // newCodes is a copy taken now, so the posted Runnable shows this response
                        // even if targetList is replaced again before it runs.
                        List<String> newCodes = new ArrayList<>(stockCodes);
                        TransTextView emptyView = isUp ? upEmptyView : downEmptyView;
                        MoverAdapter adapter = isUp ? upAdapter : downAdapter;
                        List<String> oldList = new ArrayList<>(targetList);
                        targetList.clear();
                        // The list is replaced in place on the response thread, for the quotes
                        // that follow. The grid's copy and the notify call change on the handler.
                        targetList.addAll(stockCodes);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                shownList.clear();
                                shownList.addAll(newCodes);
                                // An empty ranking ends the loading state and shows the side's
                                // empty view.
                                if (shownList.size() == 0) {
                                    setLoadingVisibility(false);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else if (response.getData() instanceof Map) {
                // A Map payload holds quotes keyed by code. requestMap collects which grids to
                // refresh ("up", "down") and whether a lead-stock request is due ("request"), and
                // it is handed to handleUI on the handler.
                HashMap requestMap = new HashMap();
                Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) response.getData();
                for (String code : result.keySet()) {
                    Map<String, Object> quoteData = result.get(code);
                    // Only codes that are already registered and have a struct are applied; quotes
                    // for any other code are skipped.
                    if (codes.contains(code)) {
                        PorDataStruct data = (PorDataStruct) resultMap.get(code);
                        if (data != null) {
                            applyQuote(code, data, quoteData, requestMap);
                            isNeedRefresh = true;
                            // Lead stocks count for their side as well, so a change to a lead
                            // stock's quote refreshes the grid that shows it.
                            if (upList.contains(code) || pendingUpList.contains(code)) {
                                requestMap.put("up", null);
                            } else if (downList.contains(code) || pendingDownList.contains(code)) {
                                requestMap.put("down", null);
                            }
                        }
                    }
                }
                if (isNeedRefresh) {
                    mHandler.post(() -> handleUIUpdate(requestMap));
                }
            }
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> params) {
        // After the base handling, params is tagged with the side the code belongs to, the same
        // way the listener's Map branch does it.
        super.handleQuoteStruct(quote, params);
        String code = quote.getCode();
        if (upList.contains(code) || pendingUpList.contains(code)) {
            params.put("up", null);
        } else if (downList.contains(code) || pendingDownList.contains(code)) {
            params.put("down", null);
        }
    }

    @Override
    public void handleSortStruct(SortStruct sort, HashMap<String, Object> params) {
        // A sort result whose request id matches a side runs that side's ranking request again;
        // any exception is printed and swallowed.
        try {
            if (this.sortId == sort.getRequestId()) {
                requestRanking(true, sort.getCodes());
            }
            if (this.downSortType == sort.getRequestId()) {
                requestRanking(false, sort.getCodes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (map.containsKey("up") && upAdapter != null) {
            setLoadingVisibility(false);
            upAdapter.notifyDataSetChanged();
        }
        if (map.containsKey("down") && downAdapter != null) {
            setLoadingVisibility(false);
            downAdapter.notifyDataSetChanged();
        }
        if (map.containsKey("request")) {
            boolean isUp = (boolean) map.get("request");
            subscribeList(isUp);
        }
    }

    public void applyQuote(String code, PorDataStruct data, Map<String, Object> quoteMap, Map<String, Object> params) {
        // isUsMarket selects how toServerCode maps each field id.
        boolean isUsMarket = UsCoreHelper.isNotSupported();
        // Industries and lead stocks are told apart by list membership: industry codes get their
        // name and change, and pending lead codes get their names and percentage text.
        if (upList.contains(code) || downList.contains(code)) {
            data.setIndustryName(DataLoadScreen.getIndexName(data.getCode()));
            if (quoteMap.containsKey(UsCoreHelper.toServerCode("153", isUsMarket))) {
                // A null field value yields an empty percentage string, which then matches neither
                // zero case below.
                String chgPrecent = quoteMap.get(UsCoreHelper.toServerCode("153", isUsMarket)) != null ?
                        StringUtil.formatDecimalWithSign(quoteMap.get(UsCoreHelper.toServerCode("153", isUsMarket)), 2, true) +
                                "%" : "";
                if (upList.contains(code)) {
                    // A rounded zero would not fit its list, so it is forced to the smallest
                    // signed value. For example, 0.004 is formatted as 0.00% and shown as +0.01%
                    // on the rising side, or as -0.01% on the falling side. MoverAdapter takes the
                    // sign from the leading "+" and uses it to pick the sort order.
                    if (chgPrecent.equals("0.00%")) {
                        chgPrecent = "+0.01%";
                    }
                    // The rising side takes its lead code from field 901 and the falling side from
                    // field 902; a changed lead sets "request", so handleUI subscribes the new
                    // lead stocks.
                    if (quoteMap.containsKey(UsCoreHelper.toServerCode("901", isUsMarket))) {
                        String stockCode = StockDisplayUtil.getMapString(quoteMap,
                                UsCoreHelper.toServerCode("901", isUsMarket));
                        addCode(stockCode);
                        if (!TextUtils.isEmpty(stockCode) && replaceCode(code, stockCode, true)) {
                            params.put("request", true);
                        }
                    }
                } else if (downList.contains(code)) {
                    if (chgPrecent.equals("0.00%")) {
                        chgPrecent = "-0.01%";
                    }
                    if (quoteMap.containsKey(UsCoreHelper.toServerCode("902", isUsMarket))) {
                        String stockCode = StockDisplayUtil.getMapString(quoteMap,
                                UsCoreHelper.toServerCode("902", isUsMarket));
                        addCode(stockCode);
                        if (!TextUtils.isEmpty(stockCode) && replaceCode(code, stockCode, false)) {
                            params.put("request", false);
                        }
                    }
                }
                data.setIndustryChgPercent(chgPrecent);
            }
        } else if (pendingUpList.contains(code) || pendingDownList.contains(code)) {
            if (quoteMap.containsKey(UsCoreHelper.toServerCode("4", isUsMarket))) {
                data.setNameEn(StockDisplayUtil.getMapString(quoteMap, UsCoreHelper.toServerCode("4", isUsMarket)));
            }
            if (quoteMap.containsKey(UsCoreHelper.toServerCode("3", isUsMarket))) {
                data.setNameSc(StockDisplayUtil.getMapString(quoteMap, UsCoreHelper.toServerCode("3", isUsMarket)));
            }
            if (quoteMap.containsKey(UsCoreHelper.toServerCode("2", isUsMarket))) {
                data.setNameTc(StockDisplayUtil.getMapString(quoteMap, UsCoreHelper.toServerCode("2", isUsMarket)));
            }
            // The percentage is stored wrapped in brackets, or as an empty string when the field
            // value is null.
            if (quoteMap.containsKey(UsCoreHelper.toServerCode("36", isUsMarket))) {
                data.setChgPercentText(quoteMap.get(UsCoreHelper.toServerCode("36", isUsMarket)) != null ?
                        "(" + StringUtil.formatDecimalWithSign(quoteMap.get(UsCoreHelper.toServerCode("36", isUsMarket)), 2, true) + "%)" : "");
            }
        }
    }

    @Override
    public void removeRequest() {
        // Nothing is cancelled if no request has been made since the last call.
        if (!requested) return;

        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        // Cancellation mirrors how the subscriptions were made: unsubscribing by name under update
        // type one, cancelling snapshots otherwise.
        if (UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeSortByName(UsFieldKeys.usMarketIndustryUpSort, defaultMarket);
            core.unsubscribeSortByName(UsFieldKeys.usMarketIndustryDownSort, defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketIndustryUpIndustryQuote, defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketIndustryDownIndustryQuote, defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketIndustryUpQuote, defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketIndustryDownQuote, defaultMarket);
            core.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {
            core.cancelSnapshot(UsFieldKeys.usMarketIndustryUpSort);
            core.cancelSnapshot(UsFieldKeys.usMarketIndustryDownSort);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketIndustryUpQuote);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketIndustryDownQuote);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }

        // The ranking and pending lists are emptied, but codes, resultMap and the shown lists are
        // left as they are.
        upList.clear();
        downList.clear();
        pendingUpList.clear();
        pendingDownList.clear();
        requested = false;
    }

    @Override
    public void sendRequest() {
        // codes is cleared before both rankings are requested, so the responses rebuild it;
        // resultMap is not cleared.
        codes.clear();
        requestRanking(true, null);
        requestRanking(false, null);
    }

    @Override
    public void startMyTimer() {
        // Mode two uses the base class timer; otherwise one request is sent at once.
        if (AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.moversLayout, null);
        // Lazy mode must be set before initViews, which reads it to decide whether the notice is
        // shown.
        setLazyMode(AppStateFlags.isModeTwo());
        autoRefreshEnabled = false;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
