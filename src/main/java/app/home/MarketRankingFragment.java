/*
 * Shows a four-tab ranking of US stocks for the one market picked by the type argument. onCreate
 * maps that type to a market code, a title, an analytics name and two request keys. onCreateView
 * builds four pages in a looping ViewPager, each holding a list and a touch-blocking loading
 * overlay. sendRequest subscribes to a sorted ranking for the current tab. RankingResponseCallback
 * stores the returned symbols in codes/resultMap and calls onRequestCodes to subscribe their
 * quotes. Later quote maps update the stored items and redraw the current page.
 * UsCoreHelper.isUpdateTypeOne() picks push subscriptions or snapshot requests in every request
 * and cancel path.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.MultiSortHeaderFragment;
import com.talrotia.library.mq.basefragments.RefreshableQuoteFragment;

import app.network.SearchFilters;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.core3.UsCoreHelper;
import app.widget.LoopPagerAdapter;
import net.torranor.ResponseCallback;

import app.event.ResponseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketRankingFragment extends MultiSortHeaderFragment {
    /**
     * Holds only this initial value until sendRequest overwrites it with the current tab's
     * exchange filter.
     */
    private String filterExpression = "(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";
    /**
     * Sort field and order sent with the ranking request; sendRequest reassigns both for each tab
     * before subscribing.
     */
    public String sortField2 = "37";
    public String sortOrder2 = "D";
    private final String sortAscCode = "A";
    private final String sortDescCode = "D";
    /**
     * Market type from the newInstance argument, 0 to 4. Type 0 also changes the request type
     * number and drops the per-tab filter in sendRequest.
     */
    public int pageType = 0;
    private String marketCode = "";
    private List<String> symbolCodes;
    private String filterLabel = "";
    private String sortLabel = "";
    /**
     * Set after any sort or quote subscription and cleared by removeRequest, which returns early
     * when nothing is active.
     */
    private boolean requestActive = false;
    private String title;
    private String trackName;
    /**
     * Selected tab, 0 to 3. It indexes pageHolders and is appended to requestKeyPrefix, so each
     * tab subscribes its quotes under its own name.
     */
    public int currentPage = 0;
    private static String typeArgKey = "TYPE";
    private View rootView;
    private LayoutInflater inflater;
    private ImageView infoIcon;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private TransTextView titleView;
    private TransTextView emptyHint;
    private TransTextView statusText;
    private List<View> pageViews;
    /**
     * requestKeyBase names the sort subscription and requestKeyPrefix the quote subscriptions.
     * Both are built in onCreate and stay null if the fragment has no arguments.
     */
    private String requestKeyBase;
    private String requestKeyPrefix;
    /**
     * One holder per tab; the length 4 matches the four pages built in initViews and
     * tabStrip.setFixCount(4).
     */
    private PageHolder[] pageHolders = new PageHolder[4];

    /**
     * Quote field codes passed with every push-mode quote request in onRequestCodes.
     */
    public MarketRankingFragment() {
        symbolCodes = Arrays.asList(UsCoreHelper.streamingSymbolCodes);
    }

    /**
     * Requires rootView, inflater and lazyMode to be set first, which onCreateView does before
     * calling this.
     */
    private void initViews() {
        titleView =  rootView.findViewById(ViewIds.rankingTitle);
        titleView.setText(title);

        infoIcon =  rootView.findViewById(ViewIds.rankingMore);
        AppHelper.resizeView(infoIcon, 17, 17);
        // Stores the current tab and market type in shared static fields before switching menu, so
        // the opened screen can start on the same ranking.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_" + trackName);
                UsCoreHelper.tradeStatusSuffixEnabled = true;
                UsCoreHelper.dlssRtssFlag = currentPage;
                AppHelper.pendingMenuIndex = pageType;
                ModuleManager.changeMainMenuByChild(93, 0);
            }
        });

        emptyHint =  rootView.findViewById(ViewIds.rankingHint);
        // Lazy mode hides the hint. Otherwise the hint text depends on whether mode one is active.
        if (!lazyMode) {
            emptyHint.setVisibility(View.VISIBLE);
        if (AppStateFlags.isModeOne())
            emptyHint.setText(AppHelper.getString2(StringIds.usQuoteHintModeOne));
        else
            emptyHint.setText(AppHelper.getString2(StringIds.usQuoteHint));
        } else {
            emptyHint.setVisibility(View.GONE);
        }

        statusText =  rootView.findViewById(ViewIds.rankingStatus);
        statusText.setText("");
        statusText.setVisibility(View.GONE);

        tabStrip =  rootView.findViewById(ViewIds.rankingTabs);
        viewPager =  rootView.findViewById(ViewIds.rankingPager);
        AppHelper.resizeView(viewPager, -1, 250);
        tabStrip.setmHeight(35);
        tabStrip.setFixCount(4);
        pageViews = new ArrayList<>();
        // Each page's list is wrapped in a FrameLayout with the overlay added second. The overlay
        // is drawn above the list and, while visible, blocks its touches.
        for (int i = 0; i < 4; i++) {
            View pageView = inflater.inflate(ResourceIds.rankingPage, null);
            pageHolders[i] = new PageHolder();
            FrameLayout overlayWrapper = new FrameLayout(AppHelper.currentActivity);
            overlayWrapper.addView(pageView);
            pageHolders[i].emptyOverlay = (RelativeLayout) inflater.inflate(ResourceIds.loadingOverlay, null);
            // The overlay swallows touches while it is shown
            pageHolders[i].emptyOverlay.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            pageHolders[i].emptyOverlay.setVisibility(View.GONE);
            overlayWrapper.addView(pageHolders[i].emptyOverlay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pageHolders[i].recyclerView =  pageView.findViewById(ViewIds.rankingList);
            DividerItemDecoration divider = new DividerItemDecoration(AppHelper.currentActivity, 1);
            pageHolders[i].recyclerView.addItemDecoration(divider);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHelper.currentActivity, 1, false);
            pageHolders[i].recyclerView.setLayoutManager(layoutManager);
            pageHolders[i].recyclerView.setNestedScrollingEnabled(false);
            // Each tab gets its own adapter; handleUI and the ranking callback update only the
            // adapter of currentPage.
            pageHolders[i].adapter = new PriceListAdapter(PriceListAdapter.MODE_COMPACT);
            PageHolder holder = pageHolders[i];
            holder.recyclerView.setAdapter(holder.adapter);
            pageViews.add(overlayWrapper);
        }
        // Runs only after all four wrappers are in pageViews, because the pager adapter is built
        // from that list.
        setupPager();
    }

    /**
     * Type values outside 0 to 4 match no case in onCreate. marketCode then stays empty and title
     * stays null.
     */
    public static MarketRankingFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(typeArgKey, type);
        MarketRankingFragment fragment = new MarketRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the ranked symbols and subscribes their quotes under requestKeyPrefix + "_" +
     * currentPage. The push branch unsubscribes that name first so a repeat request replaces
     * rather than adds. The snapshot branch requests the trade status and cancels the prior auto
     * snapshot, then picks the API by isStreamingOrAccount(). Both branches mark the request
     * active so removeRequest will cancel it.
     */
    @Override
    public void onRequestCodes(List<String> codes) {
        super.onRequestCodes(codes);
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeQuoteByName(requestKeyPrefix + "_" + currentPage, RefreshableQuoteFragment.defaultMarket);
            quoteManager.requestQuoteSnapshot(requestKeyPrefix + "_" + currentPage, quoteListener, RefreshableQuoteFragment.defaultMarket,
                    codes, symbolCodes);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            quoteManager.cancelAutoSnapshot(requestKeyPrefix + "_" + currentPage);
            quoteManager.subscribeChartSnapshot(requestKeyPrefix + "_" + currentPage, quoteListener, RefreshableQuoteFragment.defaultMarket,
                    SnapshotApiRegistry.getApi(
                            UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.quoteUs : QuoteFieldKeys.quoteUsDl),
                    codes, new HashMap<>(), 0);
        }
        requestActive = true;
    }

    @Override
    public void updateItem(String symbol, PorDataStruct item, Map<String, Object> fieldMap) {
        UsCoreHelper.fillPorData(symbol, item, fieldMap);
    }

    /**
     * Message 11113 is sent by the ranking callback after it stores a new trade status. The other
     * two codes only hide the current page's overlay, and 7859631 also clears isRefreshing.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 11113:
                // A status message can arrive before onCreateView has built the views.
                if (statusText == null) return;
                statusText.setVisibility(View.VISIBLE);

                // Lazy mode shows the status text alone. Otherwise it shows the label, a colon,
                // the server timestamp and the status, with no separators between the last two.
                if (lazyMode) {
                    String statusDisplay = UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus);
                    statusText.setText(statusDisplay);
                } else {
                    String statusLabel = AppHelper.getString2(StringIds.marketStatusLabel);
                    String colonSegment = statusLabel + ":";
                    String statusValue = colonSegment + UsCoreHelper.serverTimestamp + UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus);
                    statusText.setText(statusValue);
                }
                break;
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
        }

    }

    /**
     * Page changes must cancel before currentPage is updated, because removeRequest builds the old
     * tab's quote key from currentPage. The order removeRequest, set currentPage, performRequest
     * moves the subscriptions to the new tab.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }
        public void onPageScrollStateChanged(int state) {
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        public void onPageSelected(int position) {
            removeRequest();
            tabStrip.setCurrentItem(position);
            currentPage = position;
            performRequest();
        }
    }

    /**
     * Keeps the tab index at request time so that responses for a tab the user has left can be
     * dropped.
     */
    private class RankingResponseCallback implements ResponseCallback {
        private int pageIndex;
        public RankingResponseCallback(int index) {
            pageIndex = index;
        }

        @Override
        public void onResponse(final ResponseWrapper response) {
            if (response.getRequestName().contains("quoteDataSubscribeRaw")) {
                if (response.getData() instanceof List) {
                    List bars = (List) response.getData();
                }
            } else {
                try {
                    if (response.getData() instanceof SearchFilters) {
                        // Ignore results that arrive for a page that is no longer shown
                        if (currentPage != pageIndex)
                            return;
                        SearchFilters filters = ((SearchFilters) response.getData());
                        if (filters != null) {
                            // The first list replaces the shared codes list. In push mode the
                            // second list adds empty items to resultMap and the third removes
                            // entries.
                            List<String> extra = filters.getKeywords();
                            List<String> symbols = filters.getCategories();
                            List<String> removed = filters.getSources();
                            filters.getRules();
                            filters.getLimit();
                            if (codes != null) {
                                codes.clear();
                                codes.addAll(extra);
                            }
                            // Push mode applies additions and removals to resultMap. Snapshot mode
                            // rebuilds it from the new codes through resetResultMap.
                            if (UsCoreHelper.isUpdateTypeOne()) {
                                if (symbols != null && !symbols.isEmpty())
                                    for (String item : symbols) {
                                        resultMap.put(item, new PorDataStruct(item));
                                    }
                                if (removed != null && !removed.isEmpty())
                                    for (String item : removed) {
                                        resultMap.remove(item);
                                    }
                            } else {
                                resetResultMap(codes);
                            }
                            // Quotes are subscribed only when the ranking returned at least one
                            // symbol.
                            if (codes.size() != 0) {
                                onRequestCodes(codes);
                            }
                            // The adapter is updated through mHandler, and
                            // pageHolders[currentPage] is read when the runnable runs, not when it
                            // is posted.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    setLoadingVisibility(false);
                                    pageHolders[currentPage].adapter.updateData(codes, resultMap);
                                }
                            });
                        }
                    } else {
                        // Any other payload is taken as a map from symbol to its field map.
                        Map<String, Map<String, Object>> quoteData = (Map) response.getData();
                        Iterator<String> symbolIterator = quoteData.keySet().iterator();
                        while (symbolIterator.hasNext()) {
                            String symbol = symbolIterator.next();
                            Map<String, Object> fields = quoteData.get(symbol);
                            // Only symbols in the current ranking that already have an item in
                            // resultMap are updated; other symbols in the payload are skipped.
                            if (codes.contains(symbol)) {
                                PorDataStruct porData = (PorDataStruct) resultMap.get(symbol);
                                if (porData != null) {
                                    updateItem(symbol, porData, fields);
                                    isNeedRefresh = true;
                                }
                            }

                            // The "US" entry carries the market trade status
                            if ("US".equals(symbol) &&fields.containsKey(UsCoreHelper.toServerCode("302",UsCoreHelper.isNotSupported()))) {
                                // Reads the status with the same server key that containsKey just
                                // checked.
                                UsCoreHelper.tradeStatus = StockDisplayUtil.getMapString(fields, UsCoreHelper.toServerCode("302",UsCoreHelper.isNotSupported()));
                                mHandler.sendEmptyMessage(11113);
                            }
                        }
                        // Posts one redraw of the current page after the loop rather than one per
                        // symbol.
                        if (isNeedRefresh) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    handleUI(new HashMap<>());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A failed cast or a missing map entry drops the whole response after the
                    // stack trace is printed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the four page views in LoopPagerAdapter, attaches the tab-change listener and ties the
     * tab titles from the string array to the pager.
     */
    public void setupPager() {
        String[] tabLabels = AppHelper.getStringArrayRes(ArrayIds.rankingTabTitles);
        viewPager.setAdapter(new LoopPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip.setTitles(viewPager, tabLabels);
        tabStrip.setCurrentItem(currentPage);

    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The map argument is not read; this only redraws the current tab's list.
        pageHolders[currentPage].adapter.notifyDataSetChanged();
    }

    /**
     * Maps the type argument to its market. For example, type 1 gives marketCode "US.NASDAQ", so
     * requestKeyBase becomes usDashboardRankSort + "_US.NASDAQ" and the tab 2 quote key is
     * usDashboardRankQuote + "_US.NASDAQ_2".
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt(typeArgKey);
            switch (pageType) {
                case 0:
                    trackName = "ClickAllRanking";
                    marketCode = "16";
                    title = AppHelper.getString2(StringIds.allRankingTitle);
                    break;
                case 1:
                    trackName = "ClickNASDAQRanking";
                    marketCode = "US.NASDAQ";
                    title = AppHelper.getString2(StringIds.nasdaqRankingTitle);
                    break;
                case 2:
                    trackName = "ClickNYSCRanking";
                    marketCode = "US.NYSE";
                    title = AppHelper.getString2(StringIds.nyseRankingTitle);
                    break;
                case 3:
                    trackName = "ClickNYSERanking";
                    marketCode = "US.NYSE-M";
                    title = AppHelper.getString2(StringIds.nyseMktRankingTitle);
                    break;
                case 4:
                    trackName = "ClickARACRanking";
                    marketCode = "US.ARCA";
                    title = AppHelper.getString2(StringIds.arcaRankingTitle);
                    break;
            }
            requestKeyBase = UsFieldKeys.usDashboardRankSort + "_" + marketCode;
            requestKeyPrefix = UsFieldKeys.usDashboardRankQuote + "_" + marketCode;
        }
    }

    /**
     * Stores the inflater and sets lazy mode before initViews, because initViews inflates the
     * pages and reads lazyMode.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.marketRanking, null);
        this.inflater = inflater;
        setLazyMode(AppStateFlags.isModeTwo());
        initViews();
        return rootView;
    }

    /**
     * Cancels the ranking subscription, the current tab's quote subscription and the market status
     * request in the branch that matches isUpdateTypeOne(). It uses currentPage, so it must run
     * before currentPage changes.
     */
    public void removeRequest() {
        super.removeRequest();
        if (!requestActive)
            return;
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            quoteManager.unsubscribeSortByName(requestKeyBase, RefreshableQuoteFragment.defaultMarket);
            quoteManager.unsubscribeQuoteByName(requestKeyPrefix + "_" + currentPage, RefreshableQuoteFragment.defaultMarket);
            quoteManager.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {
            quoteManager.cancelSnapshot(requestKeyBase);
            quoteManager.cancelAutoSnapshot(requestKeyPrefix + "_" + currentPage);
            quoteManager.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
        requestActive = false;
    }

    /**
     * Chooses the sort for the current tab. Tab 0 sorts field 36 descending with filter "36>0",
     * and tab 1 sorts field 36 ascending with "36<0". Tabs 2 and 3 sort fields 37 and 38
     * descending with the plain exchange filter.
     */
    public void sendRequest() {
        QuoteSubscriptionManager quoteManager = CoreManager.getInstance().getCore();
        switch (currentPage) {
            case 0:
                sortField2 = "36";
                sortOrder2 = sortDescCode;
                filterExpression = UsCoreHelper.buildExchangeFilter("36>0");
                break;
            case 1:
                sortField2 = "36";
                sortOrder2 = sortAscCode;
                filterExpression = UsCoreHelper.buildExchangeFilter("36<0");
                break;
            case 2:
                sortField2 = "37";
                sortOrder2 = sortDescCode;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;
            case 3:
                sortField2 = "38";
                sortOrder2 = sortDescCode;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;
        }
        // Push mode unsubscribes the old ranking before subscribing again under the same
        // requestKeyBase. For type 0 it passes an empty filter list, so the tab's filterExpression
        // is not sent.
        if (UsCoreHelper.isUpdateTypeOne()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            quoteManager.unsubscribeSortByName(requestKeyBase, RefreshableQuoteFragment.defaultMarket);
            quoteManager.subscribeSortSnapshot(requestKeyBase, new RankingResponseCallback(currentPage), RefreshableQuoteFragment.defaultMarket, marketCode,
                    pageType == 0 ? 6 : 22, Arrays.asList(new String[]{sortField2}), sortOrder2,
                    0, 5, pageType == 0 ? new ArrayList<>() : Arrays.asList(new String[]{filterExpression}), new ArrayList<>());
        } else {
            // Snapshot mode cancels the previous snapshot and rebuilds the parameters. Type 0
            // sends the plain exchange filter instead of the tab's filter.
            quoteManager.cancelSnapshot(requestKeyBase);
            Map<String, Object> params = SnapshotApiRegistry.buildSnapshotParams(
                    pageType == 0 ? 6 : 22, marketCode, Arrays.asList(new String[]{sortField2}),
                    sortOrder2, 0, 5,
                    pageType == 0 ? UsCoreHelper.buildExchangeFilter() : filterExpression, null);
            quoteManager.subscribeSnapshotWithFlag(requestKeyBase, new RankingResponseCallback(currentPage), RefreshableQuoteFragment.defaultMarket,
                    SnapshotApiRegistry.getApi(
                            UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl),
                    params, 0, false);
        }
        requestActive = true;
    }

    /**
     * Does nothing while isRefreshing is set. Visibility changes are posted to mHandler and only
     * applied when the state actually changes. The primary fragment's refresh is disabled while
     * the overlay shows.
     */
    public void setLoadingVisibility(final boolean show) {
        if (pageHolders != null && pageHolders.length >= currentPage && currentPage >= 0) {
            final RelativeLayout overlay = pageHolders[currentPage].emptyOverlay;
            if (overlay == null || isRefreshing)
                return;
            mHandler.post(new Runnable() {
                public void run() {
                if (show) {
                    // The page's scrolling is disabled only while the overlay is shown.
                    if (overlay.getVisibility() != View.VISIBLE) {
                        overlay.setVisibility(View.VISIBLE);
                        AppHelper.primaryFragment.setRefreshEnabled(false);
                    }
                } else if (overlay.getVisibility() != View.GONE) {
                    overlay.setVisibility(View.GONE);
                    AppHelper.primaryFragment.setRefreshEnabled(true);
                }
                }
            });

            // Hide the overlay after a timeout in case no response arrives
            if (isVisible) {
                // Hides the overlay after 20 * 1000 = 20000 ms. It is posted for both show values
                // while the fragment is visible.
                mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (overlay.getVisibility() != View.GONE) {
                        overlay.setVisibility(View.GONE);
                        AppHelper.primaryFragment.setRefreshEnabled(true);
                    }
                }
                }, (20 * 1000));

            }
        }
    }

    /**
     * Mode two uses the base class timer; any other mode sends one ranking request at once.
     */
    public void startMyTimer() {
        if (AppStateFlags.isModeTwo())
            super.startMyTimer();
        else
            sendRequest();
    }


    /**
     * Views and adapter of one tab, indexed by tab position in pageHolders.
     */
    private class PageHolder {
        PriceListAdapter adapter;
        RecyclerView recyclerView;
        RelativeLayout emptyOverlay;
    }
}
