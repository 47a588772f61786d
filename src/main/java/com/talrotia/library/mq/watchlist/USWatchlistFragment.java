/*
 * Shows the user's saved US watchlist as two pinned sections and keeps it sorted through quote
 * snapshot subscriptions. loadData rebuilds the lists from WatchlistManager's saved history and
 * splits them at initialCount. requestPages then subscribes one sorted snapshot per non-empty
 * section. Each OrderResponseHandler reorders its own section in place, and because sectionedCodes
 * holds those same list objects the adapter sees the new order. Handler messages in _refreshUI end
 * refreshes, push data to the adapter, refresh the trade-status subtitles and merge imported
 * portfolio codes into the saved history. initViews must set initialCount before it calls
 * loadData.
 */
package com.talrotia.library.mq.watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.guide.GuideManager;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.event.ResponseWrapper;
import app.network.QuoteItem;
import app.network.SearchFilters;
import app.callback.FragmentNavigator;
import app.pinnedheader.WatchlistAdapter;
import app.portfolio.PortfolioItem;
import app.quote2.QuoteSubscriptionManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import net.torranor.ResponseCallback;
import app.core3.UsCoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USWatchlistFragment extends WatchlistSortFragment {
    /**
     * Field ids copied into fieldList on every loadData. The sortable columns set in onCreateView
     * are "myOrder" plus a subset of these ids.
     */
    private String[] array = {"1", "4", "34", "40", "36", "41", "42", "37", "38", "55", "43", "9", "10", "11", "12", "49"};

    private View rootView,headerView;
    private LayoutInflater inflater;
    private String firstPageCodes = "";
    private String secondPageCodes = "";
    /**
     * Always holds exactly two entries after a rebuild: pinnedCodesTop and then pinnedCodesBottom.
     * These are the live list objects, not copies, so in-place edits to either section show up in
     * the adapter.
     */
    private List<List<String>> sectionedCodes = new ArrayList<>();
    private String req;
    private int zone_offset_second;

    @Override
    public void loadData() {
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        fieldList.clear();
        codes.clear();
        sectionedCodes.clear();

        codes.addAll(WatchlistManager.getUsWatchHistory());
        // When the saved sort order is "A", the history is reversed before splitting, so the top
        // section is filled from the other end of the list.
        if ("A".equals(WatchlistManager.sortOrder)) {
            Collections.reverse(codes);
        }
        int len = codes.size();
        if (len <= initialCount) {
            pinnedCodesTop.addAll(codes);
        } else {
            pinnedCodesTop.addAll(codes.subList(0, initialCount));
            pinnedCodesBottom.addAll(codes.subList(initialCount, len));
        }
        sectionedCodes.add(pinnedCodesTop);
        sectionedCodes.add(pinnedCodesBottom);
        // An empty section produces an empty string here, and requestPages uses that to skip the
        // request for that section.
        firstPageCodes = StockDisplayUtil.joinWithComma(pinnedCodesTop);
        secondPageCodes = StockDisplayUtil.joinWithComma(pinnedCodesBottom);
        Collections.addAll(fieldList, array);
        initCodeStructs(codes, initialCount);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct struct, Map<String, Object> quoteMap) {
        WatchlistManager.updateStructFromMap(code, struct, quoteMap);
    }

    @Override
    protected void applySort(String field, String order) {
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_US", field).apply();
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_US", order).apply();
        super.applySort(field, order);
        if (adapter != null) {
            adapter.updateSortOption(field, order);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                break;
            case 100002:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                break;
            case 100003:
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                setLoadingVisibility(false);
                updateAdapterData();
                break;
            case 11113:
                // Without a trade status there is nothing to show in the subtitles, so the column
                // rebuild is skipped too.
                if (TextUtils.isEmpty(UsCoreHelper.tradeStatus)) break;
                initColumns(headerView, sortField, sortOrder);
                // The custom "myOrder" sort takes its direction from WatchlistManager.sortOrder
                // rather than from the column's own order.
                applySort(sortField, "myOrder".equals(sortField) ? WatchlistManager.sortOrder : sortOrder);
                primaryFields[0] = UsCoreHelper.formatTimestamp(UsCoreHelper.serverTimestamp)
                        + UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus);
                primaryFields[1] = UsCoreHelper.formatTimestamp(UsCoreHelper.serverTimestamp)
                        + UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus);
                adapter.setSubtitles(primaryFields);
                break;
            // Carries the portfolio list requested by requestUsData through mHandler. Any failure,
            // including a wrong msg.obj type, is printed and otherwise ignored.
            case 666666:
                try {
                    setLoadingVisibility(false);
                    ArrayList<PortfolioItem> portfolios = (ArrayList<PortfolioItem>) msg.obj;
                    ArrayList<String> porEntry = new ArrayList<>();
                    for (PortfolioItem item : portfolios) {
                        // Ids without the "US." prefix get it, so "X" becomes "US.X", matching the
                        // form of the saved watchlist codes.
                        porEntry.add(item.getSecId().startsWith("US.") ? item.getSecId() : "US." + item.getSecId());
                    }
                    confirmAndApplyCodes(porEntry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Computes removed as the saved codes missing from the import, and added as the imported codes
     * not yet saved. The dialog only appears when some saved codes overlap the import. For
     * example, saved [A,B] with imported [B,C] gives removed [A] and added [C]; the first action
     * saves [A,B,C] and the second saves [B,C]. Saved [A] with imported [C] has no overlap, so
     * [A,C] is saved without asking.
     */
    private void confirmAndApplyCodes(ArrayList<String> porEntry) {
        ArrayList<String> originalCodes = new ArrayList<>(WatchlistManager.getUsWatchHistory());
        ArrayList<String> removed = new ArrayList<>(originalCodes);
        ArrayList<String> added = new ArrayList<>(porEntry);
        removed.removeAll(porEntry);
        added.removeAll(originalCodes);

        if (originalCodes.size() > 0 && originalCodes.size() != removed.size()) {
            TripleButtonDialog dialog = new TripleButtonDialog(getActivity());
            dialog.setActionListener(new TripleButtonDialog.DialogActionListener() {
                @Override
                public void onFirstAction() {
                    originalCodes.addAll(added);
                    saveAndRequest(originalCodes);
                }

                @Override
                public void onSecondAction() {
                    saveAndRequest(porEntry);
                }
            });
            dialog.show();
        } else {
            originalCodes.addAll(porEntry);
            saveAndRequest(originalCodes);
        }
    }

    /**
     * Only the first 20 codes are saved, and a toast reports the limit when it cuts the list. The
     * sort is then reset to the custom order before reloading, so the new codes appear in their
     * saved sequence.
     */
    private void saveAndRequest(ArrayList<String> newCodes) {
        if (newCodes.size() > 20) {
            WatchlistManager.setWatchHistory(newCodes.subList(0, 20), 3);
            new ToastPopup(AppHelper.getString2(StringIds.watchlistLimitTitle) + AppHelper.getString2(StringIds.watchlistLimitMessage),
                    AppHelper.getDrawableRes(DrawableIds.toastIcon)).show();
        } else {
            WatchlistManager.setWatchHistory(newCodes, 3);
        }
        this.sortField = "myOrder";
        this.sortOrder = "D";
        applySort("myOrder", WatchlistManager.sortOrder);

        // keep resultMap across clear+reload
        HashMap<String, Object> tempMap = new HashMap<>(resultMap);
        // The snapshot is restored after loadData so structs already fetched for codes still in
        // the list remain available to the adapter.
        loadData();
        resultMap.putAll(tempMap);

        performRequest();
    }

    private void requestUsData() {
        // The portfolio reply comes back through mHandler as message 666666 and ends the loading
        // state there.
        setLoadingVisibility(true);
        FragmentNavigator fragment = AppHelper.fragmentNavigator;
        if (fragment != null) {
            fragment.queryPortfolio(mHandler, "", "US");
        }
    }

    protected void updateAdapterData() {
        if (adapter != null) {
            adapter.setSubtitles(primaryFields);
            adapter.setData(sectionedCodes);
        }
    }

    /**
     * Clears codes because each OrderResponseHandler re-inserts its section at the front of codes
     * when it answers. If the top section answers [A,B] after the bottom section has answered [C],
     * codes ends as [A,B,C].
     */
    public void requestPages() {
        codes.clear();
        QuoteSubscriptionManager quoteSubscriptionManager = CoreManager.getInstance().getCore();
        if (!TextUtils.isEmpty(firstPageCodes)) {
            // For this update type, the previous top-section subscription is dropped by name
            // before a new sort snapshot over pinnedCodesTop is registered.
            if(UsCoreHelper.isUpdateTypeOne()) {
                quoteSubscriptionManager.unsubscribeSortByName(UsFieldKeys.usWatchlistUpSort, MarketType.US_CORE);
                quoteSubscriptionManager.subscribeSortSnapshot(UsFieldKeys.usWatchlistUpSort, new OrderResponseHandler(pinnedCodesTop, false),
                        MarketType.US_CORE, "16", 6, Arrays.asList(sortField),
                        sortOrder, 0, pinnedCodesTop.size(), Arrays.asList(UsCoreHelper.buildExchangeFilter()), pinnedCodesTop);
            } else {
                Map<String, Object> snapshotParams = SnapshotApiRegistry.buildSnapshotParams(
                        6, "16", Arrays.asList(sortField),
                        sortOrder, 0, pinnedCodesTop.size(), UsCoreHelper.buildExchangeFilter(), firstPageCodes);
                quoteSubscriptionManager.subscribeSnapshotWithFlag(UsFieldKeys.usWatchlistUpSort,
                        new OrderResponseHandler(pinnedCodesTop, false), MarketType.US_CORE,
                        SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(firstSortKey) ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl), snapshotParams, UsCoreHelper.getUpdateTypeCode(), false);
            }
        }

        if (!TextUtils.isEmpty(secondPageCodes)) {
            Map<String, Object> snapshotParams = SnapshotApiRegistry.buildSnapshotParams(
                    6, "16", Arrays.asList(sortField),
                    sortOrder, 0, pinnedCodesBottom.size(), UsCoreHelper.buildExchangeFilter(), secondPageCodes);
            quoteSubscriptionManager.subscribeSnapshotWithFlag(UsFieldKeys.usWatchlistDownSort,
                    new OrderResponseHandler(pinnedCodesBottom, false), MarketType.US_CORE,
                    SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(secondSortKey) ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl), snapshotParams, 0, false);
        }
        // With both sections empty no response will arrive, so the loading indicator has to be
        // cleared here.
        if (TextUtils.isEmpty(firstPageCodes) && TextUtils.isEmpty(secondPageCodes)) {
            setLoadingVisibility(false);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.watchlistFragment, null);
        this.inflater = inflater;
        subscribeQuotes();

        // The sortable columns are set before initViews, which builds the header columns and the
        // adapter.
        sortFieldCodes = new String[]{"myOrder", "1", "4", "34", "40", "36", "37", "38"};
        initViews();
        return createView(rootView);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void initViews() {
        if (rootView == null) return;
        String importMsg = "";
        if (AppHelper.isFeatureDisabled()) {
            importMsg = AppHelper.getString2(StringIds.importHintTitle) + "\n" + AppHelper.getString2(StringIds.importHintMessage);
        }
        if (AppStateFlags.isModeTwo() || AppStateFlags.isModeOne()) {
            initialCount = 50;
            loadCount = 0;
            secondSortKey = firstSortKey = RequestCommand.contentType;
            firstRequestKey = RequestCommand.groupIdParam + "=rt";
            secondRequestKey = RequestCommand.groupIdParam + "=rt";
            sortKeys = new String[]{AppHelper.getString2(StringIds.realtimeQuoteLabel), AppHelper.getString2(StringIds.realtimeQuoteLabel), importMsg};
        } else {
            initialCount = 50;
            loadCount = 0;
            secondSortKey = firstSortKey = RequestCommand.contentDlType;
            firstRequestKey = RequestCommand.groupIdParam + "=dl";
            secondRequestKey = RequestCommand.groupIdParam + "=dl";
            sortKeys = new String[]{AppHelper.getString2(StringIds.delayedQuoteLabel), AppHelper.getString2(StringIds.delayedQuoteLabel), importMsg};
        }
        // Must follow the initialCount assignment above, because loadData splits the codes at that
        // size.
        loadData();
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.swipeLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // With nothing to request, the refresh is ended at once, since no response message
                // would ever end it.
                if (codes.size() == 0) {
                    compeleteRefresh();
                } else {
                    performRequest();
                }

            }
        });
        //add column headers
        headerView = inflater.inflate(LayoutIds.watchlistHeader, null);
        applyHeaderTextSize(headerView);
        // Falls back to orderKeyE and orderDirE, which onDestroyView sets from the last sort used.
        String sortField_US = WatchlistManager.getTitleSortPrefs().getString("lastSortField_US", WatchlistManager.orderKeyE);
        String sortOrder_US = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_US", WatchlistManager.orderDirE);
        initColumns(headerView, sortField_US, sortOrder_US);

        View guideLayout = rootView.findViewById(ViewIds.guideLayout);
        TextView empty_import_txt = (TextView) rootView.findViewById(ViewIds.emptyImportText);
        Button empty_import_btn = (Button) rootView.findViewById(ViewIds.emptyImportButton);
        empty_import_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getMenuController().init(AppHelper.currentActivity);
            }
        });
        //To adjust text size
        AppHelper.applyTextSize(empty_import_txt, 15f);
        AppHelper.applyTextSize(empty_import_btn, 15f);
        if (!AppHelper.isFeatureDisabled()) {
            // The import guide shows only on the old layout, with an empty US history and the tip
            // flag still on.
            if (!AppHelper.useNewLayout && WatchlistManager.getUsWatchHistory().size() == 0 && WatchlistManager.showImportTipUs) {
                guideLayout.setVisibility(View.VISIBLE);
            }
        }
        // mode 2 is shown as mode 1
        int mode = WatchlistManager.watchlistMode;
        if (mode == 2) {
            mode = 1;
        }
        recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.watchlistRecycler);

        // The adapter shares sectionedCodes, resultMap and drawableCache with this fragment, so
        // later in-place changes to them reach it without another setData.
        adapter = new WatchlistAdapter(this, sectionedCodes, resultMap, drawableCache, inflater, mode);
        adapter.setDisplayMode(2);
        adapter.setTitles(sortKeys);
        adapter.setSortOptions(new WatchlistAdapter.OnSortChangedListener() {
            @Override
            public void onSortChanged(String newSortField, String newSortOrder) {
                // A column tap stops auto scrolling, stores and applies the new sort, and requests
                // fresh sorted snapshots.
                stopAutoScroll();
                applySort(newSortField, newSortOrder);
                performRequest();
            }
        }, columnFields, columnOrders);
        adapter.setupRecyclerView(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setDeleteListener(new WatchlistManager.OnDeleteListener() {

            @Override
            public void delete(String code) {
                codes.remove(code);
                pinnedCodesTop.clear();
                pinnedCodesBottom.clear();
                int currentSize = codes.size();
                if (currentSize <= initialCount) {
                    pinnedCodesTop.addAll(codes);
                } else {
                    //split codes into two pages
                    pinnedCodesTop.addAll(codes.subList(0, initialCount));
                    pinnedCodesBottom.addAll(codes.subList(initialCount, currentSize));
                }
                // Codes that moved from the bottom section into the top one need group index 0 on
                // their stored structs.
                for (int i = 0; i < pinnedCodesTop.size(); i++) {
                    ((PorDataStruct) resultMap.get(pinnedCodesTop.get(i))).setGroupIndex(0);
                }
                ArrayList<String> history = new ArrayList<>(WatchlistManager.getUsWatchHistory());
                history.remove(code);
                WatchlistManager.setWatchHistory(history, 3);
                sectionedCodes.clear();
                sectionedCodes.add(pinnedCodesTop);
                sectionedCodes.add(pinnedCodesBottom);
                firstPageCodes = StockDisplayUtil.joinWithComma(pinnedCodesTop);
                secondPageCodes = StockDisplayUtil.joinWithComma(pinnedCodesBottom);
                adapter.setData(sectionedCodes);
            }
        });
        scrollToIndex(mode);
    }

    /**
     * Handles the sorted snapshot for one section, and quoteKeys is that section's live list.
     * Responses whose data is not a SearchFilters are ignored.
     */
    class OrderResponseHandler implements ResponseCallback {

        private List<String> quoteKeys;
        private boolean isMoveLossOrderFirst;

        public OrderResponseHandler(List<String> quoteKeys, boolean isMoveLossOrderFirst) {
            this.quoteKeys = quoteKeys;
            this.isMoveLossOrderFirst = isMoveLossOrderFirst;
        }

        @Override
        public void onResponse(ResponseWrapper wrapper) {
            Object response = wrapper.getData();
            if (response instanceof SearchFilters) {
                SearchFilters moverResult = (SearchFilters) response;
                if (isMoveLossOrderFirst) {
                    List<QuoteItem> ruleList = moverResult.rules;
                    if (ruleList == null || ruleList.isEmpty()) {
                    }
                }
                // server order first, then the codes the server did not return
                List<String> copyWithoutOrder = new ArrayList<>(quoteKeys);
                quoteKeys.clear();
                // With section [A,B,C] and server keywords [C,A], the list becomes [C,A] and then
                // [C,A,B].
                quoteKeys.addAll(moverResult.keywords);
                copyWithoutOrder.removeAll(quoteKeys);
                quoteKeys.addAll(copyWithoutOrder);
                // Walks backwards so that removing an entry does not shift the next index to be
                // checked. Codes that DataLoadScreen does not accept as US codes are dropped.
                for (int i = quoteKeys.size() - 1; i >= 0; i--) {
                    if (!DataLoadScreen.isUsCode(quoteKeys.get(i))) {
                        quoteKeys.remove(i);
                    }
                }
                codes.addAll(0, quoteKeys);
                // The rebuilt codes are handed to CodeRefreshThread with update type 0.
                new CodeRefreshThread(codes, 0).start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();  // 退出栏目时去掉暂存的缓存
        sectionedCodes.clear();
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        resultMap.clear();
        drawableCache.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;

        unbindColumns(rootView);
        // Saved so the next initViews can restore this sort as its default.
        WatchlistManager.orderKeyE = sortField;
        WatchlistManager.orderDirE = sortOrder;
    }

    @Override
    public void sendRequest() {
        UsCoreHelper.requestTradeStatus(mHandler, UsCoreHelper.getUpdateTypeCode());
        req = AppHelper.getString2(StringIds.requestFormat, RequestCommand.undefinedType);
        if (codes != null && codes.size() == 0) {
            // reload codes from the saved watchlist
            codes.addAll(WatchlistManager.getUsWatchHistory());
        }
        if (codes.size() > 0) {
            // A negative offset takes the full reload path, where loadData re-splits the history
            // before the refresh thread starts.
            if (zone_offset_second < 0) {
                loadData();
                new CodeRefreshThread(codes, UsCoreHelper.getUpdateTypeCode()).start();
            } else {
                requestPages();
            }
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!AppHelper.isEditPending)
                GuideManager.showGuideIfNeeded(3);
            switch (WatchlistManager.watchlistMode) {
                case 1:
                    AppHelper.sendScreenView("Portfolio_USWatchlist_list");
                    break;
                case 0:
                    AppHelper.sendScreenView("Portfolio_USWatchlist_grid");
            }
            if (AppHelper.isFeatureDisabled() || !AppHelper.useNewLayout) return;
            if (!WatchlistManager.importPortfolioUs) {
                showAddDialog();
            }
        }
    }

    /**
     * Both import flags are set as soon as the dialog is shown, whatever the user picks. Only
     * confirming triggers requestUsData.
     */
    private void showAddDialog() {
        DoubleButtonDialog dialog = new DoubleButtonDialog(AppHelper.currentActivity);
        dialog.setConfirmListener(new DoubleButtonDialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                requestUsData();
            }
        });
        dialog.show();
        WatchlistManager.setImportPortfolioUs();
        WatchlistManager.disableImportTipUs();
    }
}
