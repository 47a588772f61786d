/*
 * Shows one category of US stocks as a sorted, refreshable list. requestCategoryList asks for the
 * category's codes in the current sort order. onRequestCodes then subscribes to quotes for the
 * codes it is given, and QuoteListAdapter draws them from the shared resultMap. Each request and
 * teardown takes one of two paths, chosen by UsCoreHelper.isUpdateTypeOne(): named push
 * subscriptions that are unsubscribed before being renewed, or snapshot requests that are
 * cancelled before being renewed. Every subscription name ends in categoryType, and isRequested
 * records whether there is anything for removeRequest to tear down.
 */
package app.core3;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.MultiSortHeaderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends MultiSortHeaderFragment {

    private View rootView;
    private boolean isTabletMode;
    /**
     * Read from the arguments in onCreate and appended to every subscription name, so each
     * category keeps its own subscriptions; a missing key makes getString return null and the
     * names end in "null".
     */
    public String categoryType = "";
    /**
     * Set by both request methods and cleared by removeRequest, so a second removeRequest, or one
     * before any request, returns at once.
     */
    private boolean isRequested = false;
    /**
     * Field list passed with push quote snapshots in onRequestCodes.
     */
    private List<String> subscribeFields = Arrays.asList(UsCoreHelper.streamingSymbolCodes);

    /**
     * The category goes into the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static final CategoryListFragment newInstance(String category) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putString("category_type", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryType = args.getString("category_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.category_list, null);
        isTabletMode = !AppHelper.useNewLayout && AppStateFlags.getTierCode() == 2;
        // Lazy mode must be set before initViews, which reads lazyMode to decide whether
        // pull-to-refresh stays enabled.
        setLazyMode(AppStateFlags.isModeTwo());
        autoRefreshEnabled = false;
        noRefresh = true;
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        titleViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.price, ViewIds.change, ViewIds.change_percent_header};
        // Five sort codes in the same count and order as the five header views in titleViewIds.
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
        sortFieldLabels = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};

        // The default sort has to be set before any request, since requestCategoryList reads
        // sortField and sortOrder.
        initSortViewsWithMyOrder(rootView, "37", true, "D");
        requestType = RequestCommand.groupIdParam + "=dl";
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        // isRefreshing tells handleUI to finish the pull animation; refreshes started any other
        // way leave it false.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // With lazy mode and a nonzero update type, pulling is turned off, so the swipe layout is
        // then not attached to the list below.
        if (lazyMode && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        }
        listView = rootView.findViewById(ViewIds.list);
        // The adapter copies the codes now but keeps resultMap by reference, so new quote data
        // appears on the next redraw while new codes arrive only through setItems.
        genericListAdapter = new QuoteListAdapter(codes, resultMap);
        listView.setAdapter(genericListAdapter);
        if (swipe.getPullable()) {
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
    }

    @Override
    public void onRequestCodes(List<String> dataCodes) {
        // Both paths drop the previous quote request of the same name before making a new one, so
        // repeated calls replace rather than add subscriptions; the snapshot path also requests
        // trade status and picks its API by isStreamingOrAccount.
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeQuoteByName(UsFieldKeys.usMarketStocksQuote + categoryType, defaultMarket);
            quoteManager.requestQuoteSnapshot(UsFieldKeys.usMarketStocksQuote + categoryType, quoteListener, defaultMarket, dataCodes, subscribeFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketStocksQuote + categoryType);
            String apiName = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.mktUsStockCollapse : QuoteFieldKeys.mktUsStockCollapseDl;
            quoteManager.subscribeChartSnapshot(UsFieldKeys.usMarketStocksQuote + categoryType, quoteListener, defaultMarket, SnapshotApiRegistry.getApi(apiName), dataCodes, new HashMap<>(), 0);
        }
        isRequested = true;
    }

    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> map) {
        UsCoreHelper.fillPorData(code, data, map);
    }

    public void requestCategoryList() {
        // Both paths pass the current sortField and sortOrder with the same fixed arguments (23,
        // 0, 3000) and the exchange filter, so changing the sort only takes effect on the next
        // call.
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            quoteManager.unsubscribeSortByName(UsFieldKeys.usMarketStocksSort + categoryType, defaultMarket);
            quoteManager.subscribeSortSnapshot(UsFieldKeys.usMarketStocksSort + categoryType, quoteListener, defaultMarket, categoryType, 23, Arrays.asList(sortField), sortOrder, 0, 3000, Arrays.asList(UsCoreHelper.buildExchangeFilter()), new ArrayList<>());
        } else {
            quoteManager.cancelSnapshot(UsFieldKeys.usMarketStocksSort + categoryType);
            Map params = SnapshotApiRegistry.buildSnapshotParams(23, categoryType, Arrays.asList(sortField), sortOrder, 0, 3000, UsCoreHelper.buildExchangeFilter(), null);
            String apiName = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl;
            quoteManager.subscribeSnapshotWithFlag(UsFieldKeys.usMarketStocksSort + categoryType, quoteListener, defaultMarket, SnapshotApiRegistry.getApi(apiName), params, 0, false);
        }
        isRequested = true;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // After the base handling, UIREADY redraws the sort arrows and message 11113 refreshes
            // the trade-status view for the current lazy mode.
            case UIREADY:
                resetArrows();
                updateArrows(selectedIds, previousIds);
                break;
            case 11113:
                UsCoreHelper.updateTradeStatusView(lazyMode);
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        // Hides the loading indicator, ends a user-started pull with a success state, then hands
        // the current codes to the adapter.
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
        }
        genericListAdapter.setItems(codes);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Posted to mHandler so the sector selection runs after the visibility change has been
            // applied.
            mHandler.post(new Runnable() {
                public void run() {
                    UsCoreHelper.applySectorSelection(categoryType);
                }
            });
        }
    }

    /**
     * Mode two relies on the base timer; any other mode sends one request straight away.
     */
    @Override
    public void startMyTimer() {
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
        // The names cancelled here must match those used in requestCategoryList and
        // onRequestCodes, path for path, or the old subscriptions stay active.
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeSortByName(UsFieldKeys.usMarketStocksSort + categoryType, defaultMarket);
            quoteManager.unsubscribeQuoteByName(UsFieldKeys.usMarketStocksQuote + categoryType, defaultMarket);
            quoteManager.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {
            quoteManager.cancelSnapshot(UsFieldKeys.usMarketStocksSort + categoryType);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketStocksQuote + categoryType);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
        isRequested = false;
    }

    @Override
    public void sendRequest() {
        requestCategoryList();
    }
}
