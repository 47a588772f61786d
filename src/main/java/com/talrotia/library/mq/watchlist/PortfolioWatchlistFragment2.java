/*
 * Shows a watchlist split into two pinned groups of stock codes, filled from the two watch-history
 * lists in WatchlistManager, and keeps their quotes and sort order current. onCreateView builds
 * the views, and loadData rebuilds the shared lists codes, pinnedCodesTop, pinnedCodesBottom and
 * sections; sections holds the two group lists themselves, so the adapter sees later changes to
 * them. sendRequest either refreshes quotes in history order or calls fetchCodesFromServer, whose
 * replies reorder each group by the chosen sort. Quote replies arrive as _refreshUI messages,
 * which set the group subtitles and push sections to the adapter, while deletes and sort changes
 * rewrite persisted history or sort preferences.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.guide.GuideManager;
import app.pinnedheader.WatchlistAdapter;
import app.resources.AppResources;

public class PortfolioWatchlistFragment2 extends WatchlistSortFragment{
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Field codes copied in this order into fieldList by each loadData call.
     */
    private String[] fieldCodes = new String[]{"1", "4", "3", "2", "34", "40", "36", "41", "42", "315", "37", "38",
            "55", "43", "9", "10", "11", "12", "18", "327", "422"};
    /**
     * Always rebuilt to hold exactly pinnedCodesTop then pinnedCodesBottom, the same list objects,
     * so clearing or refilling a group also changes what the adapter shows.
     */
    private List<List<String>> sections = new ArrayList<>();
    /**
     * Comma-joined codes of the top group; when empty, fetchCodesFromServer sends no sorted
     * request for that group.
     */
    private String firstGroupQuery = "";
    private String secondGroupQuery = "";

    /**
     * Appends to the groups without clearing them, so callers that need a fresh state clear first,
     * as loadData does. With sortOrder "A" both histories are reversed, and codes ends up as the
     * top group followed by the bottom group.
     */
    private void addCodeLists() {
        pinnedCodesTop.addAll(WatchlistManager.getAShareWatchHistory());
        pinnedCodesBottom.addAll(WatchlistManager.getSzWatchHistory());
        if ("A".equals(WatchlistManager.sortOrder)) {
            Collections.reverse(pinnedCodesTop);
            Collections.reverse(pinnedCodesBottom);
        }
        codes.addAll(pinnedCodesTop);
        codes.addAll(pinnedCodesBottom);
    }

    private void initViews() {
        // Does nothing until onCreateView has set rootView and inflater, which the header and
        // adapter below need.
        if(rootView != null) {
            initialCount = 20;
            loadCount = 30;
            firstSortKey = RequestCommand.contentType;
            secondSortKey = RequestCommand.contentDlType;
            firstRequestKey = RequestCommand.groupIdParam + "=rt&type=csistock";
            secondRequestKey = RequestCommand.groupIdParam + "=dl&type=szstock";
            // Runs before the adapter is built so sections already holds both groups when it is
            // handed over.
            loadData();
            View header = inflater.inflate(AppResources.LayoutIds.watchlistHeader, null);
            applyHeaderTextSize(header);
            // Restores the last sort saved by applySort, falling back to
            // WatchlistManager.orderKeyC and orderDirC, which onDestroyView updates.
            initColumns(header, WatchlistManager.getTitleSortPrefs().getString("lastSortField_AS", WatchlistManager.orderKeyC), WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_AS", WatchlistManager.orderDirC));
            sortKeys = new String[]{AppHelper.getString2(AppResources.StringIds.sortLabelPrimary), AppHelper.getString2(AppResources.StringIds.sortLabelSecondary), AppHelper.getString2(AppResources.StringIds.sortLabelTertiary)};
            swipe = (PullToRefreshLayout) rootView.findViewById(AppResources.ViewIds.swipeRefresh);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    // With no codes there is nothing to request, so the refresh indicator is ended
                    // at once instead of waiting for a reply that never comes.
                    if (codes.size() == 0) {
                        compeleteRefresh();
                    } else {
                        performRequest();
                    }
                }
            });
            recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(AppResources.ViewIds.recyclerView);
            adapter = new WatchlistAdapter(this, sections, resultMap, drawableCache, inflater, WatchlistManager.watchlistMode);
            adapter.setShowHeader(true);
            adapter.setDisplayMode(1);
            adapter.setTitles(sortKeys);
            adapter.setSortOptions(new WatchlistAdapter.OnSortChangedListener() {
                @Override
                public void onSortChanged(String key, String order) {
                    stopAutoScroll();
                    // applySort persists the new choice before performRequest asks for data in
                    // that order.
                    applySort(key, order);
                    performRequest();
                }
            }, columnFields, columnOrders);
            adapter.setupRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setDeleteListener(new WatchlistManager.OnDeleteListener() {
                @Override
                public void delete(String code) {
                    // The top group is checked first, so a code found there is removed only from
                    // it.
                    codes.remove(code);
                    if (pinnedCodesTop.contains(code)) {
                        pinnedCodesTop.remove(code);
                    } else if (pinnedCodesBottom.contains(code)) {
                        pinnedCodesBottom.remove(code);
                    }

                    // Only market types 1 and 2 have a persisted history; for any other type the
                    // stored lists are left as they are. For example, a type 2 code is removed
                    // from a copy of getSzWatchHistory and that copy is saved back.
                    int marketType = AppHelper.resolveMarketType(code);
                    if (marketType == 1 || marketType == 2) {
                        ArrayList<String> history = new ArrayList<>(marketType == 1 ? WatchlistManager.getAShareWatchHistory() : WatchlistManager.getSzWatchHistory());
                        history.remove(code);
                        WatchlistManager.setWatchHistory(history, marketType);
                    }
                    sections.clear();
                    sections.add(pinnedCodesTop);
                    sections.add(pinnedCodesBottom);
                    // The query strings are rebuilt so the next fetchCodesFromServer call no
                    // longer asks for the deleted code.
                    firstGroupQuery = StockDisplayUtil.joinWithComma(pinnedCodesTop);
                    secondGroupQuery = StockDisplayUtil.joinWithComma(pinnedCodesBottom);
                    adapter.setData(sections);
                }
            });

            scrollToIndex(WatchlistManager.watchlistMode);
        }
    }

    @Override
    public void loadData() {
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        codes.clear();
        fieldList.clear();
        sections.clear();
        addCodeLists();
        sections.add(pinnedCodesTop);
        sections.add(pinnedCodesBottom);
        Collections.addAll(fieldList, fieldCodes);
        firstGroupQuery = StockDisplayUtil.joinWithComma(pinnedCodesTop);
        secondGroupQuery = StockDisplayUtil.joinWithComma(pinnedCodesBottom);
        // The size of the top group is also the index in codes where the bottom group starts.
        initCodeStructs(codes, pinnedCodesTop.size());
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct s, Map<String,Object> temp) {
        WatchlistManager.populateStruct(code,s,temp);
    }

    @Override
    protected void applySort(String sortField, String sortOrder) {
        // Saved under the same keys that initViews reads, so the sort survives recreation of the
        // view; each value is written by its own edit.
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_AS", sortField).apply();
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_AS", sortOrder).apply();
        super.applySort(sortField, sortOrder);
        if(adapter != null) {
            adapter.updateSortOption(sortField, sortOrder);
        }
    }

    /**
     * Pushes primaryFields, set from the two group replies in _refreshUI, as subtitles along with
     * the current sections.
     */
    protected void refreshAdapter() {
        if(adapter != null) {
            adapter.setSubtitles(primaryFields);
            adapter.setData(sections);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // For the field "myOrder" the direction comes from WatchlistManager.sortOrder, the
                // same value addCodeLists checks for "A"; any other field uses sortOrder.
                applySort(sortField,"myOrder".equals(sortField)?WatchlistManager.sortOrder:sortOrder);
                break;
            case 100001:
                // Either group's reply ends a pull-to-refresh that is still running.
                if (isRefreshing) {
                    compeleteRefresh();
                }
                // The reply carries a String array; its "SH" part becomes the first subtitle and
                // the "SZ" part of the other reply becomes the second.
                secondaryFields = (String[]) msg.obj;
                primaryFields[0] = StockDisplayUtil.pickMarketPart(secondaryFields, "SH");
                break;
            case 100002:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                tertiaryFields = (String[]) msg.obj;
                primaryFields[1] = StockDisplayUtil.pickMarketPart(tertiaryFields, "SZ");
                break;
            case 100003:
                // Hides the loading view and pushes the collected subtitles and sections to the
                // adapter.
                setLoadingVisibility(false);
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    public void fetchCodesFromServer(){
        // The requests are started off the main thread; each reply restarts CodeRefreshThread with
        // the new codes order.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The list is cleared on the main thread, where the sorted replies below and the
                // delete code change it, and ahead of those replies.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        codes.clear();
                    }
                });
                if (!TextUtils.isEmpty(firstGroupQuery)) {
                    RequestCommand.requestSortedCodes(new RefreshContentFragment.ContentProvider() {
                        @Override
                        public void onContentReady() {
                        }


                        @Override
                        public String getFieldValue(String str) {
                            // The server reply lists the group's codes in sorted order; history
                            // codes it leaves out are appended in history order. For example,
                            // history a,b,c and reply "c,a" give c,a,b.
                            pinnedCodesTop.clear();
                            pinnedCodesTop.addAll(StockDisplayUtil.splitToList(str, ","));
                            List<String> byQuoteOrdered = new ArrayList<>(WatchlistManager.getAShareWatchHistory());
                            byQuoteOrdered.removeAll(pinnedCodesTop);
                            pinnedCodesTop.addAll(byQuoteOrdered);
                            // The top group is inserted at the front and the bottom group appended
                            // at the end, so codes keeps top before bottom whichever reply arrives
                            // first.
                            codes.addAll(0, pinnedCodesTop);
                            new CodeRefreshThread(codes).start();
                            return null;
                        }
                    }, AppHelper.getString2(AppResources.StringIds.sortRequestUrl, RequestCommand.contentType), "6", "13", sortField, sortOrder, 0, pinnedCodesTop.size(),firstGroupQuery,"",true);
                }
                if (!TextUtils.isEmpty(secondGroupQuery)) {
                    RequestCommand.requestSortedCodes(new RefreshContentFragment.ContentProvider() {
                        @Override
                        public void onContentReady() {
                        }

                        @Override
                        public String getFieldValue(String str) {
                            pinnedCodesBottom.clear();
                            pinnedCodesBottom.addAll(StockDisplayUtil.splitToList(str, ","));
                            List<String> byQuoteOrdered = new ArrayList<>(WatchlistManager.getSzWatchHistory());
                            byQuoteOrdered.removeAll(pinnedCodesBottom);
                            pinnedCodesBottom.addAll(byQuoteOrdered);
                            codes.addAll(pinnedCodesBottom);
                            new CodeRefreshThread(codes).start();
                            return null;
                        }
                    }, AppHelper.getString2(AppResources.StringIds.sortRequestUrl, RequestCommand.contentDlType), "6", "13", sortField, sortOrder, 0, pinnedCodesBottom.size(),secondGroupQuery,"",true);
                }
                // With both groups empty no reply will hide the loading view, so it is hidden
                // here.
                if (TextUtils.isEmpty(firstGroupQuery) && TextUtils.isEmpty(secondGroupQuery)){
                    setLoadingVisibility(false);
                }

            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and inflater must be set before initViews, which otherwise returns without
        // building anything.
        rootView = inflater.inflate(AppResources.LayoutIds.watchlistFragment, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the lists shared with the adapter and the quote results so a recreated view
        // starts empty.
        codes.clear();
        sections.clear();
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        resultMap.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;
        unbindColumns(rootView);
        // Keeps the current sort as the fallback that initViews uses when no saved preference
        // exists.
        WatchlistManager.orderKeyC = sortField;
        WatchlistManager.orderDirC = sortOrder;
    }

    @Override
    public void sendRequest() {
        // Mode 2 selects the chart quote URL; every other mode uses the plain quote URL.
        if (WatchlistManager.watchlistMode == 2) {
            urlTemplate = AppHelper.getString2(AppResources.StringIds.chartQuoteUrl,RequestCommand.undefinedType);
        } else {
            urlTemplate = AppHelper.getString2(AppResources.StringIds.quoteUrl,RequestCommand.undefinedType);
        }
        if (codes != null && codes.size() == 0) {
            addCodeLists();
        }
        // A negative currentColumn refreshes quotes in history order without asking the server for
        // a sorted order; otherwise the server-sorted order is fetched first.
        if(currentColumn<0) {
            loadData();
            new CodeRefreshThread(codes).start();
        } else {
            loadData();
            fetchCodesFromServer();
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible; modes 0, 1 and 2 each send their own screen
        // name, and any other mode sends none.
        if (isVisibleToUser) {
            GuideManager.showGuideIfNeeded(3);
            switch (WatchlistManager.watchlistMode) {
                case 1:
                    AppHelper.sendScreenView("Portfolio_AWatchlist_list");
                    break;
                case 0:
                    AppHelper.sendScreenView("Portfolio_AWatchlist_grid");
                    break;
                case 2:
                    AppHelper.sendScreenView("Portfolio_AWatchlist_chart");
                    break;
            }
        }
    }
}
