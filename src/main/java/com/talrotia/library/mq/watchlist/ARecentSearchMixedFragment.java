/*
 * Shows recently searched A-share and Sz codes in two groups whose order, titles and request types
 * depend on two AppStateFlags checks. onCreateView runs initMode first, which sets groupReady and
 * rankingType, and then initViews, which reads both. initViews chooses titles and command types,
 * calls loadContent to rebuild the lists through initCodes, builds the adapter held in
 * contentFragment, and attaches deletion, pull-to-refresh and scrolling. Handler messages 100001
 * and 100002 set the two subtitles in requestIds, and 100003 redraws. removeRequest hands pending
 * codes of ready groups to RequestCommand and clears the tracking lists.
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
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ARecentSearchMixedFragment extends AbstractWatchlistFragment {
    /**
     * "1" is the default ranking type; "2" is chosen only in initMode's session-only case.
     */
    private final String RANKING_TYPE_DL = "1";
    private final String RANKING_TYPE_RT = "2";
    private String rankingType = RANKING_TYPE_DL;

    private View rootView;
    private LayoutInflater inflater;
    private String[] fieldIds = new String[] {"1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11", "12", "327",
            "315", "286", "422"};
    private List<List<String>> groupedCodes = new ArrayList<>();

    /**
     * Instantiates a new portfolio fragment.
     */
    public ARecentSearchMixedFragment() {
    }

    /**
     * Decides which groups are enabled and which market comes first.
     */
    private void initMode(){
        // Cases: panel and session both set gives both groups ready and type 1. Panel only gives
        // group 0 ready and type 1. Session only gives group 0 ready, group 1 not ready and type
        // 2. Neither gives type 1 and leaves groupReady as it was.
        if (AppStateFlags.isPanelModeTwo()) {
            groupReady[0] = true;
            rankingType = RANKING_TYPE_DL;
            if (AppStateFlags.isSessionModeTwo()) {
                groupReady[1] = true;
            }
        } else if (AppStateFlags.isSessionModeTwo()) {
            groupReady[0] = true;
            groupReady[1] = false;
            rankingType = RANKING_TYPE_RT;
        }else{
            rankingType = RANKING_TYPE_DL;
        }
    }

    private void initCodes(){
        // Same condition as initMode's type 2 case: the Sz history becomes the first group, which
        // matches the reversed titles initViews chooses for that type.
        if(AppStateFlags.isSessionModeTwo() && !AppStateFlags.isPanelModeTwo()){
            firstCodes.addAll(WatchlistManager.getSzSearchHistory());
            secondCodes.addAll(WatchlistManager.getAShareSearchHistory());
        }else{
            firstCodes.addAll(WatchlistManager.getAShareSearchHistory());
            secondCodes.addAll(WatchlistManager.getSzSearchHistory());
        }

        // Only appends, so callers must clear the lists first, as loadContent does, or call it
        // only when codes is empty, as sendRequest does.
        codes.addAll(firstCodes);
        codes.addAll(secondCodes);
    }

    /**
     * Initialize.
     */
    private void initViews() {
        if (rootView != null) {
            // One title per group, in group order.
            requestFields = new String[2];
            int INITIAL_COUNT = 20;
            smallBatchSize = INITIAL_COUNT;
            largeBatchSize = INITIAL_COUNT;
            // Type 1 puts the SH title first, using the alternate text when that group is ready,
            // with contentType then contentDlType. Type 2 swaps both the titles and the command
            // types so they follow the Sz-first group order.
            if (rankingType.equals(RANKING_TYPE_DL)) {
                if (groupReady[0]) {
                    requestFields[0] = AppHelper.appResources.getString(StringIds.watchlist_title_sh_alt);
                } else {
                    requestFields[0] = AppHelper.appResources.getString(StringIds.watchlist_title_sh);
                }
                if (groupReady[1]) {
                    requestFields[1] = AppHelper.appResources.getString(StringIds.watchlist_title_sz_alt);
                } else {
                    requestFields[1] = AppHelper.appResources.getString(StringIds.watchlist_title_sz);
                }
                firstCommandType = RequestCommand.contentType;
                secondCommandType = RequestCommand.contentDlType;
            } else {
                requestFields[0] = AppHelper.appResources.getString(StringIds.watchlist_title_sz_alt);
                requestFields[1] = AppHelper.appResources.getString(StringIds.watchlist_title_sh);
                firstCommandType = RequestCommand.contentDlType;
                secondCommandType = RequestCommand.contentType;
            }

            // Inflated with no parent only to apply column text sizes; it is not attached here.
            View view = inflater.inflate(LayoutIds.watchlist_header, null);
            applyColumnTextSizes(view);
            // Must run before the adapter is created so groupedCodes already holds both lists.
            loadContent();
            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            contentFragment = new WatchlistAdapter(this, groupedCodes, resultMap, drawableCache, this.inflater, WatchlistManager.watchlistMode);
            contentFragment.setShowFooter(false);
            contentFragment.setShowFooter(false);
            contentFragment.setDisplayMode(1);
            contentFragment.setTitles(requestFields);
            contentFragment.setupRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(contentFragment);
            contentFragment.setDeleteListener(new WatchlistManager.OnDeleteListener() {
                @Override public void delete(String pinCode) {
                    // Removes the code from codes and from whichever group holds it.
                    codes.remove(pinCode);
                    if(firstCodes.contains(pinCode)){
                        firstCodes.remove(pinCode);
                    }else if(secondCodes.contains(pinCode)){
                        secondCodes.remove(pinCode);
                    }

                    // Market 1 codes live in the A-share history, which is secondCodes in the
                    // Sz-first order and firstCodes otherwise; market 2 is the mirror case. The
                    // matching list is saved as history 1 or 2.
                    int marketType = AppHelper.resolveMarketType(pinCode);
                    if (marketType == 1) {
                        if (AppStateFlags.isSessionModeTwo() && !AppStateFlags.isPanelModeTwo()) {
                            WatchlistManager.setSearchHistory(secondCodes,1);
                        }else{
                            WatchlistManager.setSearchHistory(firstCodes,1);
                        }

                    } else if (marketType == 2) {
                        if (AppStateFlags.isSessionModeTwo() && !AppStateFlags.isPanelModeTwo()) {
                            WatchlistManager.setSearchHistory(firstCodes,2);
                        }else{
                            WatchlistManager.setSearchHistory(secondCodes,2);
                        }
                    }

                    // && binds before ||, so this reads as (market 1 and panel mode two) or
                    // (market 2 and session mode two). The code is then passed with fieldList to
                    // cacheCodeNames and dropped from a pending list.
                    if(marketType == 1 && AppStateFlags.isPanelModeTwo() || marketType == 2 && AppStateFlags.isSessionModeTwo()){
                        RequestCommand.cacheCodeNames(pinCode,fieldList);
                        if(firstPendingCodes.contains(pinCode)){
                            firstPendingCodes.remove(pinCode);
                        }else if(secondPendingCodes.contains(pinCode)){
                            secondPendingCodes.remove(pinCode);
                        }
                    }

                    // Rebuilds the outer list with the same two list objects and pushes it to the
                    // adapter.
                    groupedCodes.clear();
                    groupedCodes.add(firstCodes);
                    groupedCodes.add(secondCodes);
                    contentFragment.setData(groupedCodes);
                }
            });

            // Sets swipe, which the next condition reads.
            initPullToRefresh(rootView);
            // A refresh listener is attached only when swipe is pullable, or the A-share history
            // is non-empty without panel mode two, or the Sz history is non-empty without session
            // mode two; otherwise pulling does nothing.
            if (swipe.getPullable() || !AppStateFlags.isPanelModeTwo() && WatchlistManager.getAShareSearchHistory().size() != 0
                    || !AppStateFlags.isSessionModeTwo() && WatchlistManager.getSzSearchHistory().size() != 0) {
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefreshing = true;
                        performRequest();
                    }
                });
            }

            recyclerView.setOnScrollListener(scrollListener);
            onUpdateTypeChanged(WatchlistManager.watchlistMode);
        }
    }

    @Override
    public void loadContent() {
        firstCodes.clear();
        secondCodes.clear();
        codes.clear();
        // resultMap is null-checked here, unlike in onDestroyView.
        if(resultMap != null)
            resultMap.clear();
        fieldList.clear();
        groupedCodes.clear();

        initCodes();

        groupedCodes.add(firstCodes);
        groupedCodes.add(secondCodes);
        fieldList.addAll(Arrays.asList(fieldIds));
        // The chart URL template is always used here, whatever the mode.
        urlTemplate = AppHelper.getString2(StringIds.url_a_share_chart, RequestCommand.contentType);
        // The boundary between groups is firstCodes.size(); for example, 4 first and 6 second
        // codes give 10 codes with a boundary of 4.
        initResultMaps(codes,firstCodes.size());
    }

    @Override
    public void updateQuoteData(String code, PorDataStruct pds, Map<String, Object> map) {
        WatchlistManager.populateStruct(code, pds, map);
    }

    @Override public void _refreshUI(Message message) {
        super._refreshUI(message);
        switch (message.what) {
            case UIREADY:
                if (contentFragment != null) {
                    contentFragment.setShowFooter(false);
                }
                break;
            case 100001:
                if (isRefreshing)
                    compeleteRefresh();
                requestUrls = (String[]) message.obj;
                // Under type 2 the first group is Sz, so subtitle 0 picks "SZ" and subtitle 1
                // picks "SH"; otherwise it is SH then SZ.
                requestIds[0] = StockDisplayUtil.pickMarketPart(requestUrls, RANKING_TYPE_RT.equals(rankingType) ? "SZ" : "SH");
                break;
            case 100002:
                if (isRefreshing)
                    compeleteRefresh();
                requestTags = (String[]) message.obj;
                requestIds[1] = StockDisplayUtil.pickMarketPart(requestTags, RANKING_TYPE_RT.equals(rankingType) ? "SH" : "SZ");
                break;
            case 100003:
                // This case also ends the refresh indicator, but only while swipe exists.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                refreshAdapter();
                setLoadingVisibility(false);
                break;
            default:
                break;
        }
    }

    protected void refreshAdapter(){
        if(contentFragment != null) {
            contentFragment.setSubtitles(requestIds);
            contentFragment.setData(groupedCodes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.watchlist_list, null);
        this.inflater = inflater;
        initMode();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        groupedCodes.clear();
        firstCodes.clear();
        secondCodes.clear();;
        resultMap.clear();
        drawableCache.clear();
        // With neither flag set and a non-zero updateType, the refresh view of
        // WatchlistFragment3.instance is hidden.
        if(!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()){
            if(SettingHelper.updateType != 0)
                WatchlistFragment3.instance.refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Pending codes are handed over only for groups marked ready; all tracking lists are
        // cleared either way.
        if (firstPendingCodes.size() > 0 && groupReady[0]) {
            RequestCommand.cacheCodeNameLists(firstPendingCodes,fieldList);
        }
        if (secondPendingCodes.size() > 0 && groupReady[1]) {
            RequestCommand.cacheCodeNameLists(secondPendingCodes,fieldList);
        }

        currentFirstCodes.clear();
        currentSecondCodes.clear();
        firstPendingCodes.clear();
        secondPendingCodes.clear();
        visibleCodes.clear();
    }

    @Override
    public void sendRequest() {
        // Refills codes from both histories if it was emptied by onDestroyView or by deletions.
        if(codes != null && codes.size() == 0) {
            initCodes();
        }
        // Posted so that the visible codes are read from recyclerView when the runnable runs, not
        // when it is posted; the update itself then runs on workerPool.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AppHelper.workerPool.execute(new CodeListUpdater(getVisibleCodes(recyclerView,codes)));
            }
        });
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
