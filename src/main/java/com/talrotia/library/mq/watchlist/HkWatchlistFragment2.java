/*
 * Shows a watchlist of stock codes kept in WatchlistManager's watch history, lets the user sort,
 * delete and import codes, and keeps the sort choice across sessions. loadContent copies the
 * history into the shared codes list and splits it into batches, and initViews builds a
 * WatchlistAdapter over pageCodeLists and resultMap. With "myOrder" the list keeps its stored
 * order and is refreshed locally. Any other sort field goes to a background request whose id is
 * kept in initialColumn, and handleSortStruct applies the matching reply. A portfolio import goes
 * requestQuotes, then message 666666, then addCodes, then applyCodes.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.guide.GuideManager;
import app.pinnedheader.WatchlistAdapter;
import app.portfolio.PortfolioItem;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.SortStruct;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkWatchlistFragment2 extends WatchlistSortableFragment {
    /**
     * Pages handed to the adapter: loadContent stores codes as a single page, while the delete
     * listener stores firstCodes and secondCodes as two pages.
     */
    private List<List<String>> pageCodeLists = new ArrayList<>();
    private View rootView;
    /**
     * Field ids copied into fieldList by loadContent and passed with each code request.
     */
    private String[] fieldIds = {"1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11", "12", "286", "223", "422", "49"};
    /**
     * Id of the current sorted request, or -1 when none is held; a held id is released through
     * updateCodeStatus before a new request and in removeRequest.
     */
    private int initialColumn = -1;
    private LayoutInflater inflater;

    private void addCodes(ArrayList<String> codes) {

        // originalCodes1 ends up as the existing codes minus the imported ones, and newCodes as
        // the imported codes minus the existing ones; the two lists differ in size only when they
        // overlap. Example: existing [1,2,3] and imported [3,4] give [1,2], so the dialog opens;
        // the first choice saves [1,2,3,4] and the second saves [3,4]. With existing [1,2] and
        // imported [3] there is no overlap, and [1,2,3] is saved without asking.
        final ArrayList<String> originalCodes = new ArrayList<String>(WatchlistManager.getWatchHistory());
        ArrayList<String> originalCodes1 = new ArrayList<String>(originalCodes);
        final ArrayList<String> newCodes = new ArrayList<String>(codes);
        originalCodes1.removeAll(codes);
        newCodes.removeAll(originalCodes);
        // ask how to merge when the imported codes overlap the existing watchlist
        if (originalCodes.size() > 0 && originalCodes.size() != originalCodes1.size()) {
            TripleButtonDialog tripleButtonDialog = new TripleButtonDialog(getActivity());
            tripleButtonDialog.setActionListener(new TripleButtonDialog.DialogActionListener() {
                @Override
                public void onFirstAction() {
                    originalCodes.addAll(newCodes);
                    applyCodes(originalCodes);
                }

                @Override
                public void onSecondAction() {
                    applyCodes(codes);
                }
            });
            tripleButtonDialog.show();
        } else {
            originalCodes.addAll(codes);
            applyCodes(originalCodes);
        }
    }

    private void initViews() {
        if (rootView == null) return;
        // Has to be set before loadContent, which uses it to fill firstCodes and to size the
        // result maps.
        smallBatchSize = 50;
        requestFields = new String[]{AppHelper.appResources.getString(StringIds.headerTitleLeft), AppHelper.appResources.getString(StringIds.headerTitleCenter), AppHelper.getString2(StringIds.headerTitleRight)};
        loadContent();
        View listView = inflater.inflate(LayoutIds.watchlistColumnHeader, null);
        applyColumnTextSizes(listView);
        // Restores the sort that applySort stored under the HK keys; when the keys are absent it
        // falls back to the orderKeyA/orderDirA values written by onDestroyView.
        initColumns(listView, WatchlistManager.getTitleSortPrefs().getString("lastSortField_HK", WatchlistManager.orderKeyA), WatchlistManager.getTitleSortPrefs().getString("lastSortOrder_HK", WatchlistManager.orderDirA));
        recyclerView = rootView.findViewById(ViewIds.watchlistRecyclerView);
        // 初始化 RecyclerView 适配器
        contentFragment = new WatchlistAdapter(this, pageCodeLists, resultMap, drawableCache, inflater, WatchlistManager.watchlistMode);
        contentFragment.setShowHeader(true);
        contentFragment.setTitles(requestFields);
        // On a header sort change, outstanding content requests are cancelled first, then the new
        // sort is stored and a fresh request is issued.
        contentFragment.setSortOptions(new WatchlistAdapter.OnSortChangedListener() {
            @Override
            public void onSortChanged(String field, String order) {
                cancelContentRequests();

                applySort(field, order);

                performRequest();
            }
        }, columnFields, columnOrders);
        contentFragment.setupRecyclerView(getContext(), recyclerView);
        // 设置 RecyclerView 的适配器
        recyclerView.setAdapter(contentFragment);
        contentFragment.setDeleteListener(new WatchlistManager.OnDeleteListener() {
            @Override
            public void delete(String removeCode) {
                // Rebuilds the batches after removal: the first smallBatchSize codes go to
                // firstCodes and the rest to secondCodes. Example: 60 codes left with a batch size
                // of 50 give codes 0–49 and codes 50–59.
                codes.remove(removeCode);
                firstCodes.clear();
                secondCodes.clear();
                if (codes.size() <= smallBatchSize) {
                    firstCodes.addAll(codes);
                } else {
                    firstCodes.addAll(codes.subList(0, smallBatchSize));
                    secondCodes.addAll(codes.subList(smallBatchSize, codes.size()));
                }

                // Marks every first-batch code with group index 0, so those rows are treated as
                // belonging to the first group.
                for (int i = 0; i < firstCodes.size(); i++)
                    ((PorDataStruct) resultMap.get(firstCodes.get(i))).setGroupIndex(0);

                // Drops the code from the stored history as well, so it does not come back on the
                // next loadContent.
                ArrayList<String> history = new ArrayList<>(WatchlistManager.getWatchHistory());
                history.remove(removeCode);
                WatchlistManager.setWatchHistory(history, 0);
                RequestCommand.cacheCodeNames(removeCode, fieldList);

                // The code can sit in at most one pending list, so only the first list that holds
                // it is changed.
                if (firstPendingCodes.contains(removeCode)) {
                    firstPendingCodes.remove(removeCode);
                } else if (secondPendingCodes.contains(removeCode)) {
                    secondPendingCodes.remove(removeCode);
                }

                // The adapter switches to two pages, unlike the single page that loadContent
                // builds.
                pageCodeLists.clear();
                pageCodeLists.add(firstCodes);
                pageCodeLists.add(secondCodes);
                contentFragment.setData(pageCodeLists);
            }
        });

        // 初始化下拉刷新
        initPullToRefresh(rootView);

        recyclerView.setOnScrollListener(scrollListener);

        onUpdateTypeChanged(WatchlistManager.watchlistMode);
    }

    private void applyCodes(ArrayList<String> codes1) {
        // Only the first 50 codes are kept. Example: 53 codes save codes 0–49 and show the limit
        // toast.
        if (codes1.size() > 50) {
            WatchlistManager.setWatchHistory(codes1.subList(0, 50), 0);
            new ToastPopup(AppHelper.getString2(StringIds.watchlistLimitTitle) + AppHelper.getString2(StringIds.watchlistLimitMessage), AppHelper.getDrawableRes(DrawableIds.toastIcon)).show();
        } else {
            WatchlistManager.setWatchHistory(codes1, 0);
        }
        sortField = "myOrder";
        sortOrder = "D";
        applySort("myOrder", WatchlistManager.sortOrder);
        // Takes a snapshot of resultMap before loadContent rebuilds the result maps, then puts it
        // back so data already fetched for existing codes survives.
        Map<String, Object> alreadyCodePorMap = new HashMap<>(resultMap);
        loadContent();
        resultMap.putAll(alreadyCodePorMap);
        performRequest();
    }

    /**
     * Marks both groups as ready; onCreateView calls it before initViews.
     */
    private void setSortFlags() {
        groupReady[0] = true;
        groupReady[1] = true;
    }

    private void reloadCodesFromWatchlist() {
        // Releases any held sorted request, because this path uses the stored order.
        if (initialColumn != -1)
            RequestCommand.updateCodeStatus("6", initialColumn, previousSortField);
        firstCodes.clear();
        pageCodeLists.clear();
        codes.clear();
        codes.addAll(WatchlistManager.getWatchHistory());
        // "A" reverses the stored order. Example: history [a,b,c] becomes [c,b,a].
        if ("A".equals(WatchlistManager.sortOrder)) Collections.reverse(codes);

        // Unlike loadContent, every code goes into firstCodes here, whatever smallBatchSize is.
        firstCodes.addAll(codes);
        pageCodeLists.add(codes);

        refreshAdapter();
    }

    private void requestQuotes() {
        // The portfolio list is expected back on mHandler, where the 666666 case in _refreshUI
        // reads it from msg.obj.
        setLoadingVisibility(true);
        if (AppHelper.fragmentNavigator != null)
            AppHelper.fragmentNavigator.queryPortfolio(mHandler, "", "HKG");

    }

    private void showSyncPrompt() {
        DoubleButtonDialog db = new DoubleButtonDialog(AppHelper.currentActivity);
        db.setConfirmListener(new DoubleButtonDialog.DialogConfirmListener() {
            @Override
            public void onConfirm() {
                requestQuotes();
            }
        });
        db.show();
        // These run as soon as the dialog is shown, whichever button the user picks, so the prompt
        // condition in setUserVisibleHint is updated either way.
        WatchlistManager.disableImportTip();
        WatchlistManager.setImportPortfolio();
    }

    @Override
    public void loadContent() {
        firstCodes.clear();
        pageCodeLists.clear();

        codes.clear();
        fieldList.clear();
        codes.addAll(WatchlistManager.getWatchHistory());
        if ("A".equals(WatchlistManager.sortOrder)) {
            Collections.reverse(codes);
        }
        pageCodeLists.add(codes);
        // firstCodes is filled only when the whole list fits in one batch; otherwise it stays
        // empty here.
        if (codes.size() <= smallBatchSize) {
            firstCodes.addAll(codes);
        }

        Collections.addAll(fieldList, fieldIds);
        initResultMaps(codes, smallBatchSize);
    }

    @Override
    public void updateQuoteData(final String code, final PorDataStruct portfolioData, Map<String, Object> fetchData) {
        WatchlistManager.populateStructAlt(code, portfolioData, fetchData);
    }

    @Override
    public void applySort(String sortField, String sortOrder) {
        // Stored under the same keys initViews reads, so the next screen opens with this sort.
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortField_HK", sortField).apply();
        WatchlistManager.getTitleSortPrefs().edit().putString("lastSortOrder_HK", sortOrder).apply();
        super.applySort(sortField, sortOrder);
        // contentFragment is null until initViews creates the adapter, so the header is updated
        // only once it exists.
        if (contentFragment != null) contentFragment.updateSortOption(sortField, sortOrder);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100003:
                // Ends the pull-to-refresh animation only if a refresh is running and the swipe
                // view still exists, since onDestroyView sets it to null.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                refreshAdapter();
                setLoadingVisibility(false);
                break;
            case UIREADY:
                // With "myOrder" the direction comes from WatchlistManager.sortOrder instead of
                // this fragment's sortOrder.
                String tmp = "myOrder".equals(sortField) ? WatchlistManager.sortOrder : sortOrder;
                applySort(sortField, tmp);
                if (SettingHelper.updateType != 0)
                    WatchlistFragment3.instance.refresh.setVisibility(View.GONE);
                if (!AppHelper.isEditPending) {
                    GuideManager.showGuideIfNeeded(3);
                }
                break;
            case 666666:
                // Loading is hidden first, so it is already hidden even if the cast or parsing
                // throws; any exception is printed and the import is dropped.
                try {
                    setLoadingVisibility(false);
                    ArrayList<PortfolioItem> myPortfolios = (ArrayList<PortfolioItem>) msg.obj;
                    ArrayList<String> myPortfolios2 = new ArrayList<>();
                    for (PortfolioItem temp : myPortfolios)
                        myPortfolios2.add(String.valueOf(StringUtil.parseIntSafe(temp.getSecId())));
                    addCodes(myPortfolios2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void handleSortStruct(SortStruct struct, HashMap<String, Object> result) {
        super.handleSortStruct(struct, result);
        // Replies to any other request id are ignored. Codes come in the server's order, and
        // history codes missing from the reply are appended in history order. Example: reply [b,a]
        // and history [a,b,c] give [b,a,c].
        if (struct.getRequestId() == initialColumn) {
            codes.clear();
            firstCodes.clear();
            codes.addAll(struct.getCodes());
            List<String> unsortedHistory = new ArrayList<>(WatchlistManager.getWatchHistory());
            unsortedHistory.removeAll(codes);
            codes.addAll(unsortedHistory);
            firstCodes.addAll(codes);
            new CodeListUpdater(getVisibleCodes(recyclerView, codes)).run();
        }
    }

    protected void refreshAdapter() {
        // Posted to mHandler, so adapter updates run on that handler's thread whichever thread
        // calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentFragment != null) {
                    contentFragment.setSubtitles(requestIds);
                    contentFragment.setData(pageCodeLists);
                }
            }
        });
    }

    public void requestSortedQuotes() {
        // Runs on a new thread because fetchStatusSync is a blocking call. The codes are joined
        // with pipes and the whole range from 0 to codes.size() is requested; with no codes no
        // request is sent and loading is hidden.
        new Thread() {
            @Override
            public void run() {
                super.run();
                primaryFieldSet = StockDisplayUtil.joinWithPipe(codes);
                if (initialColumn != -1)
                    RequestCommand.updateCodeStatus("6", initialColumn, previousSortField);
                try {
                    if (codes.size() > 0) {
                        initialColumn = RequestCommand.fetchStatusSync("6", initialColumn, commandType, "0", sortField, sortOrder, 0, codes.size(), "", "", primaryFieldSet);
                    } else {
                        setLoadingVisibility(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and inflater must be set before initViews, which returns early without rootView
        // and inflates the column header with inflater.
        rootView = inflater.inflate(LayoutIds.fragmentWatchlist, container, false);
        this.inflater = inflater;
        sortFieldLabels = new String[]{"myOrder", "1", "2", "34", "40", "36", "37", "38"};
        setSortFlags();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        codes.clear();
        pageCodeLists.clear();
        firstCodes.clear();
        secondCodes.clear();
        resultMap.clear();
        drawableCache.clear();

        // Removes the refresh listener before dropping the swipe reference.
        swipe.setOnRefreshListener(null);
        swipe = null;

        unbindColumns(rootView);
        // Saves the current sort as the fallback that initViews uses when the preference keys are
        // missing.
        WatchlistManager.orderKeyA = sortField;
        WatchlistManager.orderDirA = sortOrder;
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Resets to -1 after release so later calls do not release the same request again.
        if (initialColumn != -1) {
            RequestCommand.updateCodeStatus("6", initialColumn, sortField);
            initialColumn = -1;
        }


        if (firstPendingCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(firstPendingCodes, fieldList);
        }
        if (secondPendingCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(secondPendingCodes, fieldList);
        }

        currentFirstCodes.clear();
        currentSecondCodes.clear();
        firstPendingCodes.clear();
        secondPendingCodes.clear();
        visibleCodes.clear();
    }

    @Override
    public void sendRequest() {
        try {
            // An empty codes list is refilled from history before choosing a path.
            if (codes != null && codes.size() == 0) codes.addAll(WatchlistManager.getWatchHistory());

            // After an HK import the list is rebuilt while keeping already-fetched results, and
            // the flag is cleared so this runs only once per import.
            if (WatchlistManager.hasImportedHk) {
                Map<String, Object> alreadyCodePorMap = new HashMap<>(resultMap);
                loadContent();
                resultMap.putAll(alreadyCodePorMap);
                WatchlistManager.hasImportedHk = false;
            }
            if (sortField.equals("myOrder")) {
                reloadCodesFromWatchlist();
                // Posted so the visible codes are read from the recycler view on the handler's
                // thread, while the update itself runs on workerPool.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.workerPool.execute(new CodeListUpdater(getVisibleCodes(recyclerView, codes)));
                    }
                });
            } else {
                requestSortedQuotes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Modes 0, 1 and 2 each report their own screen name; any other mode reports nothing.
            switch (WatchlistManager.watchlistMode) {
                case 0:
                    AppHelper.sendScreenView("Portfolio_HKWatchlist_grid");
                    break;
                case 1:
                    AppHelper.sendScreenView("Portfolio_HKWatchlist_list");
                    break;
                case 2:
                    AppHelper.sendScreenView("Portfolio_HKWatchlist_chart");
                    break;
            }
            // The import prompt appears on each visible call until
            // WatchlistManager.importPortfolio is true.
            if (!WatchlistManager.importPortfolio) showSyncPrompt();
        }
    }
}
