/*
 * Shows the watchlist as two market groups in a pinned-header list, with a third title, and keeps
 * each group sorted either in the saved custom order or by the server. Codes come from the A-share
 * and SZ watch histories into firstCodes and secondCodes. Each group is also kept as a comma
 * string for sort URLs and a pipe string for status requests, and groupedCodes holds the two lists
 * as adapter data. For a server sort, requestAllGroups works on a background thread: ready groups
 * use a status request id whose reply reaches handleSortStruct, other groups use a sorted-codes
 * URL whose callback rebuilds the list. Either path rebuilds codes as first group then second, and
 * notifyAdapterUpdate posts the change to the handler. onCreateView must call initMarketType
 * before initViews, because initViews reads marketType and groupReady to pick titles and command
 * types.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.pinnedheader.WatchlistAdapter;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.SortStruct;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index 0 of groupReady, requestIds and groupedCodes is the first group and index 1 is the second;
 * codes is always rebuilt as the first group followed by the second.
 */
public class GroupedWatchlistFragment extends WatchlistSortableFragment {
    private LayoutInflater layoutInflater;

    private final String firstGroupType = "1";
    private final String secondGroupType = "2";
    /**
     * "1" puts the A-share history first and "2" puts SZ first; initMarketType sets "2" only when
     * session mode two is on and panel mode two is off, which is the same test loadCodeLists uses.
     */
    private String marketType;

    /**
     * -1 means the group has no live status request; fetchStatusSync sets the id, removeRequest
     * resets it, and handleSortStruct matches replies against it.
     */
    private int firstGroupRequestId;
    private int secondGroupRequestId;

    /**
     * An empty string means the group has no codes, and then requestAllGroups and
     * refreshGroupRequests send nothing for that group.
     */
    private String firstGroupCodes;
    private String secondGroupCodes;

    /**
     * Passed as the last argument of fetchStatusSync for the matching group.
     */
    private String firstGroupCodeKeys;
    private String secondGroupCodeKeys;
    /**
     * Holds the firstCodes and secondCodes list objects themselves, so when those lists change in
     * place, the adapter's data changes with them.
     */
    private List<List<String>> groupedCodes;
    /**
     * resetData copies these ids into fieldList, replacing whatever it held; fieldList is then
     * passed to the name-cache calls.
     */
    private String[] defaultFieldIds = new String[]{
            "1", "4", "3", "2", "34", "40", "36", "41", "42",
            "315", "37", "38", "9", "10", "11", "12",
            "327", "286", "422"
    };

    private View rootView;

    /**
     * With both request ids at -1, the first requestAllGroups has no earlier status request to
     * update.
     */
    public GroupedWatchlistFragment() {
        groupedCodes = new ArrayList<>();
        marketType = "1";
        firstGroupRequestId = -1;
        secondGroupRequestId = -1;
        firstGroupCodes = "";
        secondGroupCodes = "";
        firstGroupCodeKeys = "";
        secondGroupCodeKeys = "";
    }

    /**
     * Does nothing until onCreateView has set rootView; it fills the lists, then builds the
     * header, adapter and listeners that read them.
     */
    private void initViews() {
        if (rootView != null) {
            // Slots 0 and 1 are the two group titles and slot 2 is the third group's title.
            requestFields = new String[3];
            smallBatchSize = 20;
            largeBatchSize = 20;

            // In market "1" each title shows its realtime variant only when that group is ready.
            // In market "2" initMarketType leaves group 0 ready and group 1 not, so the SZ
            // realtime and plain SH titles are fixed, and the command types are swapped to match.
            if (marketType.equals("1")) {
                if (groupReady[0]) {
                    requestFields[0] = AppHelper.appContext.getString(StringIds.shRealtimeTitle);
                } else {
                    requestFields[0] = AppHelper.appContext.getString(StringIds.shTitle);
                }

                if (groupReady[1]) {
                    requestFields[1] = AppHelper.appContext.getString(StringIds.szRealtimeTitle);
                } else {
                    requestFields[1] = AppHelper.appContext.getString(StringIds.szTitle);
                }

                firstCommandType = RequestCommand.contentType;
                secondCommandType = RequestCommand.contentDlType;
            } else {
                requestFields[0] = AppHelper.appContext.getString(StringIds.szRealtimeTitle);
                requestFields[1] = AppHelper.appContext.getString(StringIds.shTitle);

                firstCommandType = RequestCommand.contentDlType;
                secondCommandType = RequestCommand.contentType;
            }
            requestFields[2] = AppHelper.appContext.getString(StringIds.thirdGroupTitle);

            // Runs before the adapter is built, so groupedCodes and resultMap are filled when
            // WatchlistAdapter receives them.
            loadContent();

            final View header = layoutInflater.inflate(LayoutIds.headerLayout, null);
            applyColumnTextSizes(header);

            // Falls back to WatchlistManager.orderKeyC and orderDirC, which onDestroyView writes,
            // when no sort has been saved under the "_AS" keys.
            String savedSortField = WatchlistManager.getTitleSortPrefs().getString("lastSortField_AS", WatchlistManager.orderKeyC);
            String savedSortOrder = WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_AS", WatchlistManager.orderDirC);
            initColumns(header, savedSortField, savedSortOrder);

            recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.pinnedHeaderList);
            contentFragment = new WatchlistAdapter(this, groupedCodes, resultMap, drawableCache, layoutInflater, WatchlistManager.watchlistMode);

            contentFragment.setShowHeader(true);
            contentFragment.setDisplayMode(1);
            contentFragment.setTitles(requestFields);

            // In-flight content requests are cancelled before the new order is stored and applied,
            // so an old reply does not overwrite the new sort before performRequest runs.
            contentFragment.setSortOptions(new WatchlistAdapter.OnSortChangedListener() {
                @Override
                public void onSortChanged(String key, String order) {
                    cancelContentRequests();
                    applySort(key, order);
                    performRequest();
                }
            }, columnFields, columnOrders);

            contentFragment.setupRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(contentFragment);

            // Removes the code from the one group that holds it. The code's market history is saved
            // less that code, in its own order, whatever order the group is shown in.
            contentFragment.setDeleteListener(new WatchlistManager.OnDeleteListener() {
                @Override
                public void delete(String code) {
                    codes.remove(code);
                    if (firstCodes.contains(code)) {
                        firstCodes.remove(code);
                    } else if (secondCodes.contains(code)) {
                        secondCodes.remove(code);
                    }

                    // Only market 1 (A-share history) and market 2 (SZ history) have a stored
                    // history; the list is copied so the removal is made before setWatchHistory
                    // stores it.
                    int marketIndex = AppHelper.resolveMarketType(code);
                    if (marketIndex == 1 || marketIndex == 2) {
                        ArrayList<String> history = new ArrayList<>(marketIndex == 1 ? WatchlistManager.getAShareWatchHistory() : WatchlistManager.getSzWatchHistory());
                        history.remove(code);
                        WatchlistManager.setWatchHistory(history, marketIndex);
                    }

                    // For a group running in mode two, the code's names are cached with fieldList
                    // and the code leaves that group's pending list, so removeRequest will not
                    // flush it again.
                    if ((marketIndex == 1 && AppStateFlags.isPanelModeTwo()) || (marketIndex == 2 && AppStateFlags.isSessionModeTwo())) {
                        RequestCommand.cacheCodeNames(code, fieldList);

                        if (firstPendingCodes.contains(code)) {
                            firstPendingCodes.remove(code);
                        } else if (secondPendingCodes.contains(code)) {
                            secondPendingCodes.remove(code);
                        }
                    }

                    // The joined strings are rebuilt so the next request for each group leaves out
                    // the removed code.
                    groupedCodes.clear();
                    groupedCodes.add(firstCodes);
                    groupedCodes.add(secondCodes);

                    firstGroupCodes = StockDisplayUtil.joinWithComma(firstCodes);
                    secondGroupCodes = StockDisplayUtil.joinWithComma(secondCodes);
                    firstGroupCodeKeys = StockDisplayUtil.joinWithPipe(firstCodes);
                    secondGroupCodeKeys = StockDisplayUtil.joinWithPipe(secondCodes);

                    contentFragment.setData(groupedCodes);
                }
            });

            initPullToRefresh(rootView);

            // The refresh listener is attached only if the swipe layout is pullable, or if a group
            // not in mode two still has history codes; otherwise no listener is set.
            if (swipe.getPullable() || (!AppStateFlags.isPanelModeTwo() && WatchlistManager.getAShareWatchHistory().size() != 0)
                    || (!AppStateFlags.isSessionModeTwo() && WatchlistManager.getSzWatchHistory().size() != 0)) {
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The flag lets message 100003 end the swipe animation when the reply
                        // arrives.
                        isRefreshing = true;
                        performRequest();
                    }
                });
            }

            recyclerView.setOnScrollListener(scrollListener);

            onUpdateTypeChanged(WatchlistManager.watchlistMode);
        }
    }

    /**
     * Empties every list and reloads both groups from the histories, so any server order is lost.
     * groupedCodes gets the same two list objects again, and fieldList goes back to the default
     * ids.
     */
    private void resetData() {
        firstCodes.clear();
        secondCodes.clear();
        codes.clear();
        groupedCodes.clear();
        fieldList.clear();
        loadCodeLists();

        groupedCodes.add(firstCodes);
        groupedCodes.add(secondCodes);

        fieldList.addAll(Arrays.asList(defaultFieldIds));

        firstGroupCodes = StockDisplayUtil.joinWithComma(firstCodes);
        secondGroupCodes = StockDisplayUtil.joinWithComma(secondCodes);

        firstGroupCodeKeys = StockDisplayUtil.joinWithPipe(firstCodes);
        secondGroupCodeKeys = StockDisplayUtil.joinWithPipe(secondCodes);
    }

    /**
     * Panel mode two makes group 0 ready and, with session mode two as well, group 1. Session mode
     * two alone makes SZ group 0 ready and SH group 1 not ready. With neither mode, marketType is
     * "1" and groupReady is left unchanged.
     */
    private void initMarketType() {
        if (AppStateFlags.isPanelModeTwo()) {
            groupReady[0] = true;
            marketType = "1";
            if (AppStateFlags.isSessionModeTwo()) {
                groupReady[1] = true;
            }
        } else if (AppStateFlags.isSessionModeTwo()) {
            groupReady[0] = true;
            groupReady[1] = false;
            marketType = "2";
        } else {
            marketType = "1";
        }
    }

    /**
     * Appends without clearing, so every caller empties firstCodes, secondCodes and codes first.
     */
    private void loadCodeLists() {
        if (AppStateFlags.isSessionModeTwo() && !AppStateFlags.isPanelModeTwo()) {
            firstCodes.addAll(WatchlistManager.getSzWatchHistory());
            secondCodes.addAll(WatchlistManager.getAShareWatchHistory());
        } else {
            firstCodes.addAll(WatchlistManager.getAShareWatchHistory());
            secondCodes.addAll(WatchlistManager.getSzWatchHistory());
        }

        // Sort order "A" shows each history in reverse; for example, history [x, y, z] becomes [z,
        // y, x].
        if ("A".equals(WatchlistManager.sortOrder)) {
            Collections.reverse(firstCodes);
            Collections.reverse(secondCodes);
        }

        codes.addAll(firstCodes);
        codes.addAll(secondCodes);
    }

    @Override
    public void loadContent() {
        resetData();
        // The first group's size tells initResultMaps where the second group starts in codes.
        initResultMaps(codes, firstCodes.size());
    }

    @Override
    public void updateQuoteData(String code, PorDataStruct struct, Map<String, Object> dataMap) {
        WatchlistManager.populateStruct(code, struct, dataMap);
    }

    @Override
    public void applySort(String key, String order) {
        // Both keys are saved before super.applySort, so initViews restores this sort the next
        // time it builds the header.
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_AS", key).apply();
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_AS", order).apply();
        super.applySort(key, order);

        if (contentFragment != null) {
            contentFragment.updateSortOption(key, order);
        }
    }

    /**
     * In custom order, each live status request is updated with the previous sort field; the first
     * group also needs a non-empty code string and a ready flag. The lists are then reloaded from
     * history in their saved order.
     */
    private void refreshGroupRequests() {
        if (!TextUtils.isEmpty(firstGroupCodes) && groupReady[0]) {
            if (firstGroupRequestId != -1) {
                RequestCommand.updateCodeStatus("6", firstGroupRequestId, previousSortField);
            }
        }
        if (!TextUtils.isEmpty(secondGroupCodes) && groupReady[1] && secondGroupRequestId != -1) {
            RequestCommand.updateCodeStatus("6", secondGroupRequestId, previousSortField);
        }
        resetData();
        notifyAdapterUpdate();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Sent by the second group's sorted-codes callback in requestAllGroups.
            case 100003:
                if (isRefreshing && swipe != null)
                    compeleteRefresh();
                notifyAdapterUpdate();
                setLoadingVisibility(false);
                break;
            case 100001:
                // The string arrays in 100001 and 100002 feed subtitle slots 0 and 1, which
                // notifyAdapterUpdate passes to the adapter.
                requestUrls = (String[]) msg.obj;
                // The first group takes SZ when marketType "2" puts SZ first, else SH. The second
                // group takes SH or SZ depending on the session mode.
                requestIds[0] = StockDisplayUtil.pickMarketPart(requestUrls, marketType.equals("2") ? "SZ" : "SH");
                break;
            case 100002:
                requestTags = (String[]) msg.obj;
                // The second group's subtitle takes the SH part when session mode two is on, and
                // the SZ part otherwise.
                requestIds[1] = StockDisplayUtil.pickMarketPart(requestTags, AppStateFlags.isSessionModeTwo() ? "SH" : "SZ");
                break;
            case UIREADY:
                // re-apply the current sort; custom order uses the saved direction
                String order = "myOrder".equals(sortField) ? WatchlistManager.sortOrder : sortOrder;
                applySort(sortField, order);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleSortStruct(SortStruct sortStruct, HashMap<String, Object> map) {
        // The server's codes go first, and codes it left out keep their earlier order after them;
        // for example, [A, B, C] with reply [C, A] becomes [C, A, B]. The two request-id checks
        // are separate, so one reply could match both.
        if (sortStruct.getRequestId() == firstGroupRequestId) {
            List<String> shCodes = new ArrayList<>(firstCodes);
            codes.clear();
            firstCodes.clear();
            firstCodes.addAll(sortStruct.getCodes());
            shCodes.removeAll(firstCodes);
            firstCodes.addAll(shCodes);
            codes.addAll(firstCodes);
            codes.addAll(secondCodes);

            // Runs on the calling thread, whereas requestAllGroups hands its updaters to the
            // worker pool.
            CodeListUpdater updater = new CodeListUpdater(getVisibleCodes(recyclerView, codes));
            updater.run();
            notifyAdapterUpdate();
        }

        if (sortStruct.getRequestId() == secondGroupRequestId) {
            List<String> szCodes = new ArrayList<>(secondCodes);
            codes.clear();
            secondCodes.clear();
            secondCodes.addAll(sortStruct.getCodes());
            szCodes.removeAll(secondCodes);
            secondCodes.addAll(szCodes);
            codes.addAll(firstCodes);
            codes.addAll(secondCodes);

            CodeListUpdater updater = new CodeListUpdater(getVisibleCodes(recyclerView, codes));
            updater.run();
            notifyAdapterUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentLayout, null);
        layoutInflater = inflater;
        // "myOrder" is the custom-order label that sendRequest, _refreshUI and onDestroyView test
        // for.
        sortFieldLabels = new String[]{
                "myOrder", "1", "2", "34", "40", "36", "37", "38"
        };
        // Must run before initViews, which reads marketType and groupReady.
        initMarketType();

        initViews();

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        // Clears the shared lists and caches and detaches the refresh listener before swipe is set
        // to null.
        super.onDestroyView();

        codes.clear();
        groupedCodes.clear();
        firstCodes.clear();
        secondCodes.clear();
        resultMap.clear();
        drawableCache.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;
        unbindColumns(rootView);
        // Hides the refresh view of WatchlistFragment3's instance when neither group is in mode
        // two and SettingHelper.updateType is not zero.
        if (!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo() && SettingHelper.updateType != 0)
            WatchlistFragment3.instance.refresh.setVisibility(View.GONE);
        // update order
        WatchlistManager.orderKeyC = sortField;
        WatchlistManager.orderDirC = sortOrder;
    }

    @Override
    public void removeRequest() {
        // Each live status request is updated with the current sort field and its id goes back to
        // -1. Pending codes are sent to the name cache only for ready groups, and then all
        // tracking lists are emptied.
        super.removeRequest();

        if (firstGroupRequestId != -1) {
            RequestCommand.updateCodeStatus("6", firstGroupRequestId, sortField);
            firstGroupRequestId = -1;
        }

        if (secondGroupRequestId != -1) {
            RequestCommand.updateCodeStatus("6", secondGroupRequestId, sortField);
            secondGroupRequestId = -1;
        }

        if (firstPendingCodes.size() > 0 && groupReady[0]) {
            RequestCommand.cacheCodeNameLists(firstPendingCodes, fieldList);
        }
        if (secondPendingCodes.size() > 0 && groupReady[1]) {
            RequestCommand.cacheCodeNameLists(secondPendingCodes, fieldList);
        }

        currentSecondCodes.clear();
        secondPendingCodes.clear();
        currentFirstCodes.clear();
        firstPendingCodes.clear();
        visibleCodes.clear();
    }

    @Override
    public void sendRequest() {

        // An empty codes list is filled again from the histories; groupedCodes keeps the same list
        // objects, so it sees the reload.
        if (codes != null && codes.size() == 0) {
            firstCodes.clear();
            secondCodes.clear();
            loadCodeLists();
        }
        // After an HK import, everything is reloaded, but the earlier resultMap entries are put
        // back so quotes already fetched stay shown. The flag is cleared so this runs once per
        // import.
        if (WatchlistManager.hasImportedHk) {
            HashMap<String, Object> resultMaps = new HashMap<>(this.resultMap);
            loadContent();
            this.resultMap.putAll(resultMaps);
            WatchlistManager.hasImportedHk = false;
        }

        // Mode 2 is the chart view, so it uses the chart URL template; every other mode uses the
        // quote template.
        if (WatchlistManager.watchlistMode == 2)
            urlTemplate = AppHelper.getString2(StringIds.chartUrlTemplate, RequestCommand.undefinedType);
        else
            urlTemplate = AppHelper.getString2(StringIds.quoteUrlTemplate, RequestCommand.undefinedType);

        // Custom order needs no server sort: the stored order is reloaded, and the updater for the
        // visible codes is posted to the worker pool.
        if (sortField.equals("myOrder")) {
            refreshGroupRequests();
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.workerPool.execute(new CodeListUpdater(getVisibleCodes(recyclerView, codes)));
                }
            });
        } else
            requestAllGroups();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Modes 0, 1 and 2 each send their own screen name; any other mode sends nothing.
        if (isVisibleToUser) {
            if (WatchlistManager.watchlistMode == 0) {
                AppHelper.sendScreenView("Portfolio_AWatchlist_grid");
            } else if (WatchlistManager.watchlistMode == 1) {
                AppHelper.sendScreenView("Portfolio_AWatchlist_list");
            } else if (WatchlistManager.watchlistMode == 2) {
                AppHelper.sendScreenView("Portfolio_AWatchlist_chart");
            }
        }
    }

    /**
     * The adapter is changed only on the handler's thread, and the null check skips the update
     * until initViews has built the adapter.
     */
    protected void notifyAdapterUpdate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentFragment != null) {
                    contentFragment.setSubtitles(requestIds);
                    contentFragment.setData(groupedCodes);
                }
            }
        });
    }

    /**
     * Runs on a new thread. Each group with codes either updates its old status request with the
     * previous sort field and stores the new id, or asks for sorted codes through a URL with a
     * callback. Only the second group's callback posts 100003.
     */
    public void requestAllGroups() {
        Thread queryThread = new Thread() {
            public void run() {
                super.run();
                codes.clear();
                if (!TextUtils.isEmpty(firstGroupCodes)) {
                    if (groupReady[0]) {
                        if (firstGroupRequestId != -1) {
                            RequestCommand.updateCodeStatus("6", firstGroupRequestId, previousSortField);
                        }
                        // The range starts at 0 and spans the whole group, so a single reply
                        // covers every code in it.
                        firstGroupRequestId = RequestCommand.fetchStatusSync("6", firstGroupRequestId,
                                commandType, "13", sortField, sortOrder, 0, firstCodes.size(), "", "", firstGroupCodeKeys);

                    } else {
                        RefreshContentFragment.ContentProvider firstContentProvider = new RefreshContentFragment.ContentProvider() {
                            @Override
                            public void onContentReady() {
                            }

                            @Override
                            public String getFieldValue(String result) {
                                codes.clear();
                                firstCodes.clear();
                                firstCodes.addAll(StockDisplayUtil.splitToList(result, ","));
                                // A-share history codes the server left out are appended in
                                // history order, so no watched code drops out of the group.
                                List<String> shCodes = new ArrayList<>(WatchlistManager.getAShareWatchHistory());
                                shCodes.removeAll(firstCodes);
                                firstCodes.addAll(shCodes);
                                codes.addAll(firstCodes);
                                codes.addAll(secondCodes);

                                CodeListUpdater updater = new CodeListUpdater(getVisibleCodes(recyclerView, codes));
                                AppHelper.workerPool.execute(updater);
                                return null;
                            }
                        };
                        String url = AppHelper.getString2(StringIds.sortUrlTemplate, RequestCommand.contentType);
                        RequestCommand.requestSortedCodes(firstContentProvider, url, "6", "13", sortField,
                                sortOrder, 0, firstCodes.size(), firstGroupCodes, "", false);
                    }
                }
                if (!TextUtils.isEmpty(secondGroupCodes)) {
                    if (groupReady[1]) {
                        if (secondGroupRequestId != -1) {
                            RequestCommand.updateCodeStatus("6", secondGroupRequestId, previousSortField);
                        }
                        secondGroupRequestId = RequestCommand.fetchStatusSync("6", secondGroupRequestId,
                                commandType, "13", sortField, sortOrder, 0, secondCodes.size(), "", "", secondGroupCodeKeys);
                    } else {
                        // The content DL type is the default; with session mode two, the content
                        // type is used instead.
                        String url = AppHelper.getString2(StringIds.sortUrlTemplate, RequestCommand.contentDlType);

                        if (AppStateFlags.isSessionModeTwo() && !groupReady[1]) {
                            url = AppHelper.getString2(StringIds.sortUrlTemplate, RequestCommand.contentType);
                        }

                        RefreshContentFragment.ContentProvider secondContentProvider = new RefreshContentFragment.ContentProvider() {
                            @Override
                            public String getFieldValue(String result) {
                                codes.clear();
                                secondCodes.clear();
                                secondCodes.addAll(StockDisplayUtil.splitToList(result, ","));
                                // The fill comes from whichever history loadCodeLists put second:
                                // SZ for market "1" and A-share for market "2".
                                List<String> szCodes = new ArrayList<>(marketType.equals("1") ? WatchlistManager.getSzWatchHistory() : WatchlistManager.getAShareWatchHistory());
                                szCodes.removeAll(secondCodes);
                                secondCodes.addAll(szCodes);
                                codes.addAll(firstCodes);
                                codes.addAll(secondCodes);
                                CodeListUpdater updater = new CodeListUpdater(getVisibleCodes(recyclerView, codes));
                                AppHelper.workerPool.execute(updater);
                                mHandler.sendEmptyMessage(100003);
                                return null;
                            }

                            @Override
                            public void onContentReady() {

                            }
                        };
                        RequestCommand.requestSortedCodes(secondContentProvider, url, "6", "13", sortField,
                                sortOrder, 0, secondCodes.size(), secondGroupCodes, "", false);
                    }
                }
            }
        };
        queryThread.start();
    }
}
