/*
 * Shows recently searched codes in two groups, with the A-share search history first and the Sz
 * search history second, in a RecyclerView driven by WatchlistAdapter. onCreateView inflates the
 * layout and runs initViews, which sets batch sizes, sort keys and request keys. It then calls
 * loadData to fill the group lists and wires up swipe-to-refresh, the adapter and deletion.
 * Handler messages 100001 and 100002 store one subtitle per group, and 100003 pushes the subtitles
 * and groups to the adapter. A delete removes the code from the lists and saves the affected
 * history by market type.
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
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ARecentSearchFragment extends BaseWatchlistFragment {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Per-code field ids; loadData copies them into fieldList in this order.
     */
    private String[] fieldIds = new String[] {"1", "4", "3", "2", "34", "40", "36", "41", "42", "315", "9", "10", "11", "12", "18", "327",
            "286", "422"};
    /**
     * Holds the pinnedCodesTop and pinnedCodesBottom list objects themselves, so edits to those
     * lists show through here and in the adapter that receives this list.
     */
    private List<List<String>> groupedCodes = new ArrayList<>();

    /**
     * Initialize.
     */
    private void initViews() {
        if (rootView != null) {
            // The first batch and later batches are both 20 codes.
            int ADD_COUNT = 20;
            initialCount = ADD_COUNT;
            loadCount = ADD_COUNT;
            this.firstSortKey = RequestCommand.contentType;
            this.secondSortKey = RequestCommand.contentDlType;
            firstRequestKey = RequestCommand.groupIdParam + "=rt&type=csistock";
            secondRequestKey = RequestCommand.groupIdParam + "=dl&type=szstock";
            // Three titles, in SH, SZ, other order; groupedCodes holds only two groups, SH then
            // SZ.
            sortKeys = new String[]{AppHelper.getString2(StringIds.watchlist_title_sh), AppHelper.getString2(StringIds.watchlist_title_sz),
                    AppHelper.getString2(StringIds.watchlist_title_other)};
            // The header is inflated with no parent only so its text sizes can be applied; it is
            // not attached here.
            View view = inflater.inflate(LayoutIds.watchlist_header, null);
            applyHeaderTextSize(view);
            // Must run before the adapter is built so groupedCodes already holds both lists when
            // it is passed in.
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
                    } else {
                        performRequest();
                    }
                }
            });
            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            adapter = new WatchlistAdapter(this, groupedCodes, resultMap, drawableCache, this.inflater, WatchlistManager.watchlistMode);
            adapter.setShowHeader(true);
            adapter.setShowFooter(false);
            adapter.setDisplayMode(1);
            adapter.setTitles(sortKeys);
            adapter.setupRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setDeleteListener(new WatchlistManager.OnDeleteListener() {
                // Removes the code from codes and from whichever group holds it, then saves only
                // the history of the code's market: type 1 saves the top list as history 1, and
                // type 2 saves the bottom list as history 2. Any other type changes the view but
                // saves nothing.
                @Override public void delete(String pinCode) {
                    codes.remove(pinCode);
                    if(pinnedCodesTop.contains(pinCode)){
                        pinnedCodesTop.remove(pinCode);
                    }else if(pinnedCodesBottom.contains(pinCode)){
                        pinnedCodesBottom.remove(pinCode);
                    }
                    int marketType = AppHelper.resolveMarketType(pinCode);
                    if(marketType == 1){
                        WatchlistManager.setSearchHistory(pinnedCodesTop,1);
                    }else if(marketType == 2){
                        WatchlistManager.setSearchHistory(pinnedCodesBottom,2);
                    }
                    // Rebuilds the outer list with the same two list objects so the adapter sees
                    // the changed groups.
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
        // Clears everything first so repeated calls do not append duplicate codes.
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        codes.clear();
        fieldList.clear();
        groupedCodes.clear();

        pinnedCodesTop.addAll(WatchlistManager.getAShareSearchHistory());
        pinnedCodesBottom.addAll(WatchlistManager.getSzSearchHistory());

        // codes is top followed by bottom, and the top size marks the boundary. For example, 3
        // A-share and 2 Sz codes give 5 codes with a boundary of 3.
        codes.addAll(pinnedCodesTop);
        codes.addAll(pinnedCodesBottom);
        groupedCodes.add(pinnedCodesTop);
        groupedCodes.add(pinnedCodesBottom);
        Collections.addAll(fieldList, fieldIds);
        initCodeStructs(codes, pinnedCodesTop.size());
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct pds, Map<String, Object> map) {
        WatchlistManager.populateStruct(code, pds, map);
    }

    protected void refreshAdapter(){
        adapter.setSubtitles(primaryFields);
        adapter.setData(groupedCodes);
    }

    @Override public void _refreshUI(Message message) {
        super._refreshUI(message);
        switch (message.what) {
            // UIREADY only clears the header's loading state; other messages are handled by the
            // superclass first.
            case UIREADY:
                if (adapter != null) {
                    adapter.setShowFooter(false);
                }
                break;
            // The message carries a String[] for the first group, and the part picked for "SH"
            // becomes subtitle 0. 100002 does the same for subtitle 1 with "SZ".
            case 100001:
                if (isRefreshing)
                    compeleteRefresh();
                secondaryFields = (String[]) message.obj;
                primaryFields[0] = StockDisplayUtil.pickMarketPart(secondaryFields, "SH");
                break;
            case 100002:
                if (isRefreshing)
                    compeleteRefresh();
                tertiaryFields = (String[]) message.obj;
                primaryFields[1] = StockDisplayUtil.pickMarketPart(tertiaryFields, "SZ");
                break;
            // Final message of a request round: hides the loading state and redraws with the new
            // subtitles.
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
        // Clears the shared lists and result map, then notifies the adapter so it stops showing
        // the released data.
        codes.clear();
        groupedCodes.clear();
        pinnedCodesTop.clear();
        pinnedCodesBottom.clear();
        resultMap.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendRequest() {
        // Mode 2 uses the chart URL template; every other mode uses the plain one.
        if(WatchlistManager.watchlistMode == 2){
            urlTemplate = AppHelper.getString2(StringIds.url_a_share_chart, RequestCommand.contentType);
        }else{
            urlTemplate = AppHelper.getString2(StringIds.url_a_share, RequestCommand.contentType);
        }
        // codes is empty after onDestroyView, or after every code has been deleted, so it is
        // refilled from both histories before requesting.
        if(codes != null && codes.size() == 0){
            pinnedCodesTop.addAll(WatchlistManager.getAShareSearchHistory());
            pinnedCodesBottom.addAll(WatchlistManager.getSzSearchHistory());

            codes.addAll(pinnedCodesTop);
            codes.addAll(pinnedCodesBottom);
        }
        // The refresh thread is started with whatever codes holds, even if both histories were
        // empty.
        new CodeRefreshThread(codes).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // One screen name per mode 0, 1 or 2; any other mode sends nothing.
            switch (WatchlistManager.watchlistMode) {
                case 0:
                    AppHelper.sendScreenView("Portfolio_ARecentSearch_grid");
                    break;
                case 1:
                    AppHelper.sendScreenView("Portfolio_ARecentSearch_list");
                    break;
                case 2:
                    AppHelper.sendScreenView("Portfolio_ARecentSearch_chart");
                    break;
            }
        }
    }


}
