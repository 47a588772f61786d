/*
 * Shows a ranking of US stocks for one list type, with one of four sort modes picked from a
 * spinner. sendRequest asks for up to 100 codes sorted by the mode's field and filter. The codes
 * arrive as a comma-separated string in message 8575494, which refreshes the list and then
 * requests quotes for the visible codes; quotes come back through onRequestCodes and the adapter's
 * shared result map. As in the category list, a push path and a snapshot path are chosen by
 * UsCoreHelper.isUpdateTypeOne(), and names combine fixed prefixes with listType. List type "16"
 * uses index type 6 and no custom filter.
 */
package app.core3;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.RefreshableQuoteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsStockListFragment extends RefreshableQuoteFragment {

    /**
     * Static, so every instance subscribes on the same market.
     */
    public static MarketType marketRegion = MarketType.US_CORE;
    public String listType;
    /**
     * The mode constants double as spinner positions and as the values accepted from
     * UsCoreHelper.dlssRtssFlag.
     */
    private final int SORT_MODE_0 = 0;
    private final int SORT_MODE_1 = 1;
    private final int SORT_MODE_2 = 2;
    private final int SORT_MODE_3 = 3;
    private final String ORDER_ASC = "A";
    private final String ORDER_DESC = "D";

    /**
     * Defaults only; applyModeSettings replaces sortOrder, sortFieldCode and filterExpression when
     * the view is built.
     */
    public String sortOrder = ORDER_DESC;
    public String sortFieldCode = "235";
    private String sortRequestCode;

    private TransTextView footerText;
    private CustomSpinner sortSpinner;
    /**
     * Used as the filter for every list type except "16".
     */
    private String filterExpression = "(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";
    /**
     * Spinner labels, indexed by selectedIndex; they are filled only when the fragment has
     * arguments, so every index used must exist in the sort_options array.
     */
    private List<String> categoryNames = new ArrayList<>();
    private String[] sortTitles;
    private int sortTitleIndex = 0;
    private TransTextView sortTitleView;
    private TransTextView sortValueView;
    private int selectedIndex = 0;
    private boolean isTabletMode;
    private View rootView;
    private boolean isRequested = false;
    private List<String> subscribeFields = Arrays.asList(UsCoreHelper.streamingSymbolCodes);
    /**
     * Prefix for the sort subscription name; the quote subscription uses
     * UsFieldKeys.usMarketRankingQuote instead.
     */
    String subscribeNamePrefix = "sort_quote_subscribe_name_core";

    /**
     * Maps a mode to sort field, order and filter; for example, index 1 gives field "36", order
     * "A" and buildExchangeFilter("36<0"), while index 2 gives "37", "D" and the plain exchange
     * filter. An index outside 0 to 3 keeps the previous sort values.
     */
    private void applyModeSettings(int index) {
        boolean isDelayed = AppStateFlags.isModeOne();
        switch (index) {
            case SORT_MODE_0:
                sortFieldCode = "36";
                sortOrder = ORDER_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter("36>0");
                break;
            case SORT_MODE_1:
                sortFieldCode = "36";
                sortOrder = ORDER_ASC;
                filterExpression = UsCoreHelper.buildExchangeFilter("36<0");
                break;
            case SORT_MODE_2:
                sortFieldCode = "37";
                sortOrder = ORDER_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;
            case SORT_MODE_3:
                sortFieldCode = "38";
                sortOrder = ORDER_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;
        }
        sortRequestCode = isDelayed ? RequestCommand.contentType : RequestCommand.contentDlType;
    }

    /**
     * The list type is stored in the arguments so it survives recreation.
     */
    public static final UsStockListFragment newInstance(String listType) {
        UsStockListFragment fragment = new UsStockListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getString("type");
            categoryNames = Arrays.asList(AppHelper.appResources.getStringArray(ArrayIds.sort_options));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.us_stock_list, null);
        isTabletMode = !AppHelper.useNewLayout && AppStateFlags.getTierCode() == 2;
        // Lazy mode has to be set first because initViews reads lazyMode for the pull setting and
        // the footer title.
        setLazyMode(AppStateFlags.isModeTwo());
        noRefresh = true;
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        autoRefreshEnabled = false;
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        if (lazyMode && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        }
        listView = rootView.findViewById(ViewIds.list);
        genericListAdapter = new QuoteListAdapter(codes, resultMap);
        // The footer title shows a mode-dependent note only outside lazy mode; the time text
        // starts empty and hidden until message 11113 fills it.
        final View footerView = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.list_footer, null);
        TransTextView footerTitle = footerView.findViewById(ViewIds.footer_title);
        if (!lazyMode) {
            footerTitle.setText(AppHelper.getString2(AppStateFlags.isModeOne() ? StringIds.footer_note_mode_one : StringIds.footer_note_default));
        } else {
            footerTitle.setVisibility(View.GONE);
        }
        footerText = footerView.findViewById(ViewIds.footer_time);
        footerText.setText("");
        footerText.setVisibility(View.GONE);
        ((MyListViewItemNoMove) listView).addFooterView(footerView);
        listView.setAdapter(genericListAdapter);
        if (swipe.getPullable()) {
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        }
        listView.setOnScrollListener(this);

        sortSpinner = rootView.findViewById(ViewIds.sort_spinner);
        sortSpinner.setPopupWidth(AppHelper.screenWidth);
        sortSpinner.setAdapter(new CustomSpinner.TextAdapter(categoryNames));
        int padding = CustomSpinner.defaultPadding;
        sortSpinner.setPopupPadding(padding, padding, padding, padding);
        // take over a selection requested from elsewhere, then clear the request
        if (UsCoreHelper.tradeStatusSuffixEnabled) {
            // Only values 0 to 3 change the selection; afterwards the flag and switch are reset so
            // that later fragments do not apply the same selection again.
            int dlssRtssFlag = UsCoreHelper.dlssRtssFlag;
            if (dlssRtssFlag == SORT_MODE_0) {
                selectedIndex = SORT_MODE_0;
            } else if (dlssRtssFlag == SORT_MODE_1) {
                selectedIndex = SORT_MODE_1;
            } else if (dlssRtssFlag == SORT_MODE_2) {
                selectedIndex = SORT_MODE_2;
            } else if (dlssRtssFlag == SORT_MODE_3) {
                selectedIndex = SORT_MODE_3;
            }
            UsCoreHelper.dlssRtssFlag = SORT_MODE_0;
            UsCoreHelper.tradeStatusSuffixEnabled = false;
        }
        // The spinner, the sort settings and the label all start from selectedIndex before any
        // user selection.
        sortSpinner.setSelection(selectedIndex);
        applyModeSettings(selectedIndex);
        // The old request is removed before the sort settings change and a new request goes out,
        // then the list scrolls back to the top. sortValueView is assigned further down, before
        // any click can happen.
        sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            public void onItemClick(int index) {
                selectedIndex = index;
                sortValueView.setText(categoryNames.get(index));
                removeRequest();
                applyModeSettings(selectedIndex);
                performRequest();
                listView.setSelection(0);
            }
        });
        sortTitles = AppHelper.getStringArrayRes(ArrayIds.sort_titles);
        sortTitleView = rootView.findViewById(ViewIds.sort_title);
        sortValueView = rootView.findViewById(ViewIds.sort_value);
        sortTitleView.setText(sortTitles[sortTitleIndex]);
        sortValueView.setText(categoryNames.get(selectedIndex));
    }

    @Override
    public void onRequestCodes(List<String> dataCodes) {
        // Same pattern as sendRequest but for quotes keyed by listType; on the snapshot path the
        // API is chosen by isModeOne rather than isStreamingOrAccount.
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeQuoteByName(UsFieldKeys.usMarketRankingQuote + listType, marketRegion);
            quoteManager.requestQuoteSnapshot(UsFieldKeys.usMarketRankingQuote + listType, quoteListener, marketRegion, dataCodes, subscribeFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, SORT_MODE_0);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketRankingQuote + listType);
            String apiName = AppStateFlags.isModeOne() ? QuoteFieldKeys.mktUsStockCollapse : QuoteFieldKeys.mktUsStockCollapseDl;
            quoteManager.subscribeChartSnapshot(UsFieldKeys.usMarketRankingQuote + listType, quoteListener, marketRegion, SnapshotApiRegistry.getApi(apiName), dataCodes, new HashMap<>(), 0);
        }
        isRequested = true;
    }

    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> map) {
        UsCoreHelper.fillPorData(code, data, map);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // msg.obj carries comma-separated codes, e.g. "A,B" becomes two rows. An empty result
            // only hides the loading view; otherwise the result map is reset for the new codes
            // before quotes are requested for the visible ones.
            case 8575494:
                String allCodes = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(allCodes, ","));
                genericListAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(codes);
                    requestVisibleCodes();
                }
                break;
            case 11113:
                // The footer exists only after initViews, so the message is ignored before that;
                // lazy mode shows the trade status alone, otherwise the time label and server
                // timestamp come first.
                if (footerText == null)
                    return;
                footerText.setVisibility(View.VISIBLE);
                if (lazyMode) {
                    footerText.setText(UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus));
                } else {
                    String header = AppHelper.getString2(StringIds.time_label) + ":";
                    footerText.setText(header + UsCoreHelper.serverTimestamp + UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus));
                }
                break;
            // Posted by handleUI: hides loading, ends a user-started pull with success, and
            // refreshes the adapter.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                genericListAdapter.setItems(codes);
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        // The view work is sent to mHandler as message 2 instead of being done here.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Sends a screen-view event named after the list type; any other list type sends none.
            mHandler.post(new Runnable() {
                public void run() {
                    if ("16".equals(listType)) {
                        AppHelper.sendScreenView("USStock_Index_ALL");
                    } else if ("US.NASDAQ".equals(listType)) {
                        AppHelper.sendScreenView("USStock_Index_NASDAQ");
                    } else if ("US.NYSE".equals(listType)) {
                        AppHelper.sendScreenView("USStock_Index_NYSC");
                    } else if ("US.NYSE-M".equals(listType)) {
                        AppHelper.sendScreenView("USStock_Index_NYSEMKT");
                    } else if ("US.ARCA".equals(listType)) {
                        AppHelper.sendScreenView("USStock_Index_ARCA");
                    }
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // Mode two uses the base timer; otherwise one sort request goes out at once.
        if (AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void removeRequest() {
        if (!isRequested)
            return;
        super.removeRequest();
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        // These names must match those used in sendRequest and onRequestCodes for the same path,
        // or the old subscriptions stay active.
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeSortByName(subscribeNamePrefix + listType, marketRegion);
            quoteManager.unsubscribeQuoteByName(UsFieldKeys.usMarketRankingQuote + listType, marketRegion);
            quoteManager.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {
            quoteManager.cancelSnapshot(subscribeNamePrefix + listType);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketRankingQuote + listType);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
        isRequested = false;
    }

    @Override
    public void sendRequest() {
        // "16" uses type 6 with no filter on the push path and the plain exchange filter on the
        // snapshot path. Other lists use type 22 with filterExpression; for example, "US.NASDAQ"
        // in mode 0 sorts "36" descending under buildExchangeFilter("36>0"). Both paths ask with
        // the fixed arguments 0 and 100.
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            quoteManager.unsubscribeSortByName(subscribeNamePrefix + listType, marketRegion);
            int indexType = "16".equals(listType) ? 6 : 22;
            quoteManager.subscribeSortSnapshot(subscribeNamePrefix + listType, quoteListener, marketRegion, listType, indexType, Arrays.asList(sortFieldCode), sortOrder, 0, 100, "16".equals(listType) ? new ArrayList<>() : Arrays.asList(filterExpression), new ArrayList<>());
        } else {
            quoteManager.cancelSnapshot(subscribeNamePrefix + listType);
            int snapshotType = "16".equals(listType) ? 6 : 22;
            List<String> fieldCodes = Arrays.asList(sortFieldCode);
            String exchangeFilter = "16".equals(listType) ? UsCoreHelper.buildExchangeFilter() : filterExpression;
            Map params = SnapshotApiRegistry.buildSnapshotParams(snapshotType, listType, fieldCodes, sortOrder, 0, 100, exchangeFilter, null);
            String apiName = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl;
            quoteManager.subscribeSnapshotWithFlag(subscribeNamePrefix + listType, quoteListener, marketRegion, SnapshotApiRegistry.getApi(apiName), params, 0, false);
        }
        isRequested = true;
    }
}
