/*
 * Shows a single search history split by position into two groups: the first initialCount codes
 * and the rest. initViews uses AppStateFlags.isStatusTwo to choose batch sizes, sort keys, request
 * keys and titles, then calls loadData, which performs the split with the just-chosen
 * initialCount. Deleting a code re-splits the remaining list, resets the group index of every
 * top-group struct, and saves the whole list as history 0. Handler messages 100001 and 100002 set
 * HK subtitles and 100003 redraws; sendRequest posts 100003 itself when there is nothing to fetch.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.pinnedheader.WatchlistAdapter;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HKRecentSearchFragment extends BaseWatchlistFragment {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Per-code field ids; loadData copies them into fieldList in this order.
     */
    private String[] fieldIds = new String[] {"1", "4", "3", "2", "34", "40", "36", "41", "42", "9", "10", "11", "12", "422", "49"};
    private List<List<String>> groupedCodes = new ArrayList<>();

    /**
     * Initialize.
     */
    private void initViews() {
        if (rootView != null) {
            String lastTitle;
            // When the feature is disabled, the last title becomes two lines joined by a newline.
            if (AppHelper.isFeatureDisabled()) {
                lastTitle = AppHelper.getString2(StringIds.watchlist_title_other_line1) + "\n" + AppHelper.getString2(StringIds.watchlist_title_other_line2);
            } else {
                lastTitle = AppHelper.getString2(StringIds.watchlist_title_other);
            }
            if (AppStateFlags.isStatusTwo()) {
                // The top group holds 20 codes with later batches of 30, and the first and second
                // keys differ: rt and dl.
                this.initialCount = 20;
                loadCount = 30;
                this.firstSortKey = RequestCommand.contentType;
                this.secondSortKey = RequestCommand.contentDlType;
                firstRequestKey = RequestCommand.groupIdParam + "=rt";
                secondRequestKey = RequestCommand.groupIdParam + "=dl";
                sortKeys = new String[]{AppHelper.getString2(StringIds.watchlist_title_hk_alt),
                        AppHelper.getString2(StringIds.watchlist_title_hk), lastTitle};
            } else {
                // The top group holds 50 codes with a load count of 0, and both sort keys, both
                // request keys and both titles are the same dl/HK values.
                this.initialCount = 50;
                loadCount = 0;
                this.firstSortKey = RequestCommand.contentDlType;
                this.secondSortKey = this.firstSortKey;
                firstRequestKey = RequestCommand.groupIdParam + "=dl";
                secondRequestKey = RequestCommand.groupIdParam + "=dl";
                sortKeys = new String[]{AppHelper.getString2(StringIds.watchlist_title_hk),
                        AppHelper.getString2(StringIds.watchlist_title_hk), lastTitle};
            }
            // Must follow the initialCount assignment, because loadData splits the codes at that
            // count.
            loadData();
            swipe = rootView.findViewById(ViewIds.refresh_layout);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    // With no codes there is nothing to request, so the refresh indicator is ended
                    // at once.
                    if (codes.size() == 0) {
                        compeleteRefresh();
                    } else
                        performRequest();
                }
            });
            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            adapter = new WatchlistAdapter(this, groupedCodes, resultMap, drawableCache, this.inflater, WatchlistManager.watchlistMode);
            adapter.setShowHeader(true);
            adapter.setShowFooter(false);
            adapter.setTitles(sortKeys);
            adapter.setupRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setDeleteListener(new WatchlistManager.OnDeleteListener() {
                @Override public void delete(String pinCode) {
                    codes.remove(pinCode);
                    // The split is recomputed from codes rather than edited in place. For example,
                    // with initialCount 20 and 25 codes, deleting one leaves 24: the top group
                    // gets 20 and the bottom 4, so a bottom code can move up.
                    pinnedCodesTop.clear();
                    pinnedCodesBottom.clear();
                    int codeSize = codes.size();
                    if(codeSize <= initialCount){
                        pinnedCodesTop.addAll(codes);
                    }else{
                        pinnedCodesTop.addAll(codes.subList(0,initialCount));
                        pinnedCodesBottom.addAll(codes.subList(initialCount,codeSize));
                    }

                    // Relies on resultMap holding a PorDataStruct for each top code; every top
                    // code is marked group 0, including codes that just moved up.
                    for(int i=0;i<pinnedCodesTop.size();i++){
                        ((PorDataStruct) resultMap.get(pinnedCodesTop.get(i))).setGroupIndex(0);
                    }
                    // The whole list, not a per-market part, is saved under history 0.
                    WatchlistManager.setSearchHistory(codes, 0);
                    groupedCodes.clear();
                    groupedCodes.add(pinnedCodesTop);
                    groupedCodes.add(pinnedCodesBottom);
                    adapter.setData(groupedCodes);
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
        groupedCodes.clear();

        codes.addAll(WatchlistManager.getSearchHistory());
        int wholeSize = codes.size();
        // For example, 35 codes with initialCount 20 give a top group of 20 and a bottom group of
        // 15; 12 codes all go to the top group.
        if(wholeSize <= initialCount){
            pinnedCodesTop.addAll(codes);
        }else{
            pinnedCodesTop.addAll(codes.subList(0,initialCount));
            pinnedCodesBottom.addAll(codes.subList(initialCount,wholeSize));
        }
        groupedCodes.add(pinnedCodesTop);
        groupedCodes.add(pinnedCodesBottom);
        Collections.addAll(fieldList, fieldIds);
        // The boundary passed is initialCount, not the top group's actual size, so 5 codes with a
        // count of 50 still pass 50.
        initCodeStructs(codes,initialCount);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct pds, Map<String, Object> map) {
        // Uses the alternate populate method, unlike the A-share fragments.
        WatchlistManager.populateStructAlt(code, pds, map);
    }

    protected void refreshAdapter(){
        if(adapter != null) {
            adapter.setSubtitles(primaryFields);
            adapter.setData(groupedCodes);
        }
    }

    @Override public void _refreshUI(Message message) {
        super._refreshUI(message);
        switch (message.what) {
            case 100001:
                if (isRefreshing)
                    compeleteRefresh();
                secondaryFields = (String[]) message.obj;
                // Both groups are HK, so each subtitle picks the "HK" part of its own message
                // data.
                primaryFields[0] = StockDisplayUtil.pickMarketPart(secondaryFields, "HK");
                break;
            case 100002:
                if (isRefreshing)
                    compeleteRefresh();
                tertiaryFields = (String[]) message.obj;
                primaryFields[1] = StockDisplayUtil.pickMarketPart(tertiaryFields, "HK");
                break;
            case 100003:
                setLoadingVisibility(false);
                refreshAdapter();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.watchlist_list, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        groupedCodes.clear();
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        resultMap.clear();
        // swipe is also released here, in addition to the lists.
        swipe = null;
    }

    @Override
    public void sendRequest() {
        if(WatchlistManager.watchlistMode == 2){
            urlTemplate = AppHelper.getString2(StringIds.url_hk_chart, RequestCommand.contentType);
        }else{
            urlTemplate = AppHelper.getString2(StringIds.url_hk, RequestCommand.contentType);
        }
        // Refills codes from the history if it was emptied by onDestroyView or by deletions.
        if(codes != null && codes.size() == 0){
            codes.addAll(WatchlistManager.getSearchHistory());
        }
        // With still no codes, 100003 is sent directly so the loading state is hidden and the
        // adapter redrawn without starting a request.
        if(codes.size() > 0) {
            new CodeRefreshThread(codes).start();
        }else{
            mHandler.sendEmptyMessage(100003);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // One screen name per mode 0, 1 or 2; any other mode sends nothing.
            switch (WatchlistManager.watchlistMode) {
                case 0:
                    AppHelper.sendScreenView("Portfolio_HKRecentSearch_grid");
                    break;
                case 1:
                    AppHelper.sendScreenView("Portfolio_HKRecentSearch_list");
                    break;
                case 2:
                    AppHelper.sendScreenView("Portfolio_HKRecentSearch_chart");
                    break;
            }
        }
    }


}
