/*
 * Shows the constituent stocks of one index category as a sortable, paged quote list with
 * pull-to-refresh. Loading takes two steps. First, requestData subscribes a sort snapshot that
 * returns the ordered codes for the category, and _refreshUI puts those codes into the list. Then
 * onRequestCodes subscribes quotes for them, and updateItem fills their rows. Every subscription
 * name is a fixed key followed by the category, so fragments for different indexes never share
 * one, and removeRequest must cancel under the same names. UsCoreHelper.isUpdateTypeOne picks
 * between two subscription styles in every request and teardown method.
 */
package app.core3;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.MultiSortHeaderFragment;
import com.talrotia.library.mq.basefragments.RefreshableQuoteFragment;

import app.marketdata.QuoteFieldKeys;
import app.marketdata.CoreManager;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstituentListFragment extends MultiSortHeaderFragment {
    private View rootView;
    private boolean isLandscapeLayout;
    /**
     * Number of rows asked for from the sort snapshot, always starting at offset 0, so at most
     * this many codes are listed.
     */
    private int pageSize = 50;
    /**
     * Index category, such as US.DJI30. It stays empty until onCreate reads it from the arguments,
     * and it is appended to every subscription name.
     */
    private String category = "";
    /**
     * Set by both request methods and cleared by removeRequest, so teardown runs only after
     * something was subscribed.
     */
    private boolean requestSent = false;
    /**
     * Extra field list passed with the quote snapshot, used only in the update-type-one branch of
     * onRequestCodes.
     */
    private List<String> requestFields = Arrays.asList(UsCoreHelper.streamingSymbolCodes);

    /**
     * Stores the category under the key "category" in the fragment arguments, where Android keeps
     * it across re-creation; onCreate reads it back.
     */
    public static final ConstituentListFragment newInstance(String category) {
        ConstituentListFragment f = new ConstituentListFragment();
        Bundle b = new Bundle();
        b.putString("category", category);
        f.setArguments(b);
        return f;
    }

    private void initViews() {
        // Header views and sortFieldCodes are listed in matching order, five of each.
        titleViewIds = new int[]{ViewIds.sortHeaderField1, ViewIds.sortHeaderField4, ViewIds.sortHeaderField34, ViewIds.sortHeaderField40, ViewIds.sortHeaderField36};
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
        sortFieldLabels = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        initSortViewsWithMyOrder(rootView, "1", true, "A");
        requestType = RequestCommand.groupIdParam + "=dl";

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefresh);
        // A pull sets isRefreshing so that handleUI knows to close the refresh indicator when data
        // arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // This depends on lazyMode, which onCreateView sets before calling initViews; in lazy mode
        // with a nonzero update type, pulling is turned off.
        if (lazyMode && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        }

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.quoteList);
        // The adapter is built on the fragment's own codes list and resultMap, which _refreshUI
        // refills in place.
        genericListAdapter = new QuoteListAdapter(codes, resultMap);
        listView.setAdapter(genericListAdapter);
        // The list is linked to the swipe layout only when pulling is allowed.
        if (swipe.getPullable()) {
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
    }

    /**
     * Subscribes quotes for the list it is given. Each branch first drops the earlier quote
     * subscription under the same name, so a new request replaces the old one instead of adding to
     * it. The snapshot branch also asks for trade status and picks the streaming or delayed API
     * from UsCoreHelper.isStreamingOrAccount.
     */
    @Override
    public void onRequestCodes(List<String> fields) {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketConstituentQuote + category, RefreshableQuoteFragment.defaultMarket);
            core.requestQuoteSnapshot(UsFieldKeys.usMarketConstituentQuote + category, quoteListener, RefreshableQuoteFragment.defaultMarket, fields, requestFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketConstituentQuote + category);
            core.subscribeChartSnapshot(UsFieldKeys.usMarketConstituentQuote + category, quoteListener, RefreshableQuoteFragment.defaultMarket, SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.mktUsStockCollapse : QuoteFieldKeys.mktUsStockCollapseDl), fields, new HashMap<>(), 0);
        }
        requestSent = true;
    }

    @Override
    public void updateItem(String symbol, PorDataStruct symStruct, Map<String, Object> map) {
        // Copies this symbol's values from the map into its row structure through UsCoreHelper.
        UsCoreHelper.fillPorData(symbol, symStruct, map);
    }

    /**
     * Subscribes the category's code list sorted on sortField in sortOrder, with the exchange
     * filter, for offset 0 and pageSize rows. The update-type-one branch also requests trade
     * status.
     */
    public void requestData() {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            // The old sort subscription is dropped first, so a re-sort or a refresh replaces it.
            core.unsubscribeSortByName(UsFieldKeys.usMarketConstituentSort + category, RefreshableQuoteFragment.defaultMarket);
            core.subscribeSortSnapshot(UsFieldKeys.usMarketConstituentSort + category, quoteListener, RefreshableQuoteFragment.defaultMarket
                    , category, 20, Arrays.asList(sortField), sortOrder, 0, pageSize, Arrays.asList(UsCoreHelper.buildExchangeFilter()), new ArrayList<>());
        } else {
            core.cancelSnapshot(UsFieldKeys.usMarketConstituentSort+category);
            // The snapshot branch passes the same sort arguments packed into one parameter map.
            Map<String, Object> initParams = SnapshotApiRegistry.buildSnapshotParams(20,category,Arrays.asList(sortField),sortOrder,0,pageSize,UsCoreHelper.buildExchangeFilter(),null);
            core.subscribeSnapshotWithFlag(UsFieldKeys.usMarketConstituentSort+category, quoteListener,RefreshableQuoteFragment.defaultMarket, SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl),
                    initParams, 0,false);
        }
        requestSent = true;
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below add this list's own handling.
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // On UIREADY, the header arrows are redrawn from the current and previous sort
                // selection.
                resetArrows();
                updateArrows(selectedIds, previousIds);
                break;
            case 8575494:
                // This message carries the sorted codes as one comma-separated string; for example
                // "AAPL,MSFT" becomes two codes. They replace the old list in place, so the
                // adapter keeps the same list object.
                String responseCmd = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(responseCmd, ","));
                genericListAdapter.setItems(codes);
                // An empty answer only hides the loading view. Otherwise the result map is reset
                // for the new codes and quotes are requested for the visible rows.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(codes);
                    requestVisibleCodes();
                }
                break;
            case 11113:
                // Message 11113 refreshes the trade-status view.
                UsCoreHelper.updateTradeStatusView(lazyMode);
                break;
        }
    }


    @Override
    public void handleUI(HashMap<String, Object> result) {
        // Runs when data arrives. It hides loading, closes a pull refresh if one was running, and
        // rebinds the current codes.
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
        }
        genericListAdapter.setItems(codes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // The category stays empty when the fragment has no arguments.
            category = b.getString("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.constituentListLayout, null);
        isLandscapeLayout = !AppHelper.useNewLayout && AppStateFlags.getTierCode() == 2;
        // Lazy mode and the request flags are set before initViews, which reads lazyMode when
        // deciding whether pulling is allowed.
        setLazyMode(AppStateFlags.isModeTwo());
        autoRequest = false;
        autoRefreshEnabled = true;
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Returns early when nothing was subscribed. Otherwise each name cancelled below matches
        // one used by the request methods for this category.
        if (!requestSent) return;
        super.removeRequest();
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeSortByName(UsFieldKeys.usMarketConstituentSort + category, RefreshableQuoteFragment.defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usMarketConstituentQuote + category, RefreshableQuoteFragment.defaultMarket);
            // Also clears the shared market-status key, which carries no category suffix.
            core.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {
            core.cancelSnapshot(UsFieldKeys.usMarketConstituentSort + category);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketConstituentQuote + category);
            core.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
        requestSent = false;
    }

    @Override
    public void sendRequest() {
        requestData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("US.NDI3K".equals(category)) {
                        AppHelper.sendScreenView("USStock_Constituent_NASDAQ");
                    } else if ("US.DJI30".equals(category)) {
                        AppHelper.sendScreenView("USStock_Constituent_DowJones");
                    } else if ("US.SPI500".equals(category)) {
                        AppHelper.sendScreenView("USStock_Constituent_S&P");
                    }
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // In mode two the base timer drives refreshes; otherwise one request is sent at once.
        if (AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

}
