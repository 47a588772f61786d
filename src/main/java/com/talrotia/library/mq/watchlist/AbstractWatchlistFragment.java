/*
 * Keeps a two-group watchlist list supplied with quote data and per-code images. Once both groups
 * are ready and the list holds more than 20 codes, it fetches only the codes near the visible
 * rows. When scrolling goes idle, the visible window is computed and split into each group's
 * pending list. A CodeListUpdater on the worker pool then compares these lists with the previous
 * batch, requests what changed and, in batch mode, starts image rounds, either once or on a
 * two-minute timer. Quote responses update entries in resultMap and image responses fill
 * drawableCache; both post message 100003 to mHandler. Subclasses supply loadContent and
 * updateQuoteData.
 */
package com.talrotia.library.mq.watchlist;

import com.talrotia.library.components.PullToRefreshLayout;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pinnedheader.WatchlistAdapter;
import net.torranor.ResponseCallback;
import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.model2.SortStruct;
import app.gesture.GestureUtil;
import app.log.Logger;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import com.android.volley.VolleyError;
import app.resources.IntegerIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import app.quote2.QuoteSubscriptionManager;
import app.core3.UsCoreHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractWatchlistFragment extends QuoteRefreshFragment implements OnScrollListener {
    /**
     * Comma-joined codes of the first group for the request being built. It is rewritten by
     * requestChangedCodes, CodeListUpdater.run and CodeRequestThread, so it is also written from
     * worker threads.
     */
    protected String firstCodeString;
    protected String secondCodeString;
    /**
     * Static, so applyUpdateType sets it for every instance at once. It is true only for update
     * type 2, where one image request is made per code.
     */
    private static boolean batchMode;
    /**
     * Full membership of each group. These are synchronized wrappers because CodeListUpdater reads
     * them and ListUpdateThread copies them.
     */
    public List<String> firstCodes = Collections.synchronizedList(new ArrayList<String>());
    public List<String> secondCodes = Collections.synchronizedList(new ArrayList<String>());
    public int smallBatchSize = 20;
    public int largeBatchSize = 30;
    /**
     * Rows added above and below the visible range in getVisibleCodes. Like maxVisibleItems, it is
     * static and reset by applyUpdateType: 10 and 20 for type 0, otherwise 2 and 10.
     */
    private static int visiblePadding = 2;
    private static int maxVisibleItems = 10;
    protected String primaryFieldSet = "";
    protected String secondaryFieldSet = "";
    protected WatchlistAdapter contentFragment;
    protected String urlTemplate = "";
    protected String[] requestFields;
    protected String[] requestIds = new String[2];
    protected String[] requestUrls = new String[2];
    protected String[] requestTags = new String[2];
    /**
     * One ready flag per group, index 0 and 1. Narrowing on scroll needs both to be true.
     * CodeListUpdater uses a group's flag to choose a diff-based request over a full refresh pair,
     * and buildRequestUrl uses it to pick the rt or dl suffix.
     */
    protected boolean[] groupReady = new boolean[2];
    /**
     * Image per code. ImageErrorListener stores null, so a key present with a null value marks a
     * failed fetch rather than one still pending.
     */
    Map<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Task scheduled by startPeriodicRequests. cancelTimerTask cancels only this task, so
     * refreshTimer stays usable for the next schedule.
     */
    TimerTask refreshTask;
    protected ResponseCallback dataListener;
    /**
     * Set when any row changes during a response, then checked and cleared so that one 100003
     * message is posted per batch instead of one per code.
     */
    protected boolean hasPendingUpdate;
    protected String firstCommandType = "";
    protected String secondCommandType = "";
    protected String firstRequestUrl = "";
    protected String secondRequestUrl = "";
    private String requestTag = AppHelper.getString2(StringIds.imageRequestTag);
    /**
     * Codes in or around the visible window. The scroll handlers refill it in place, and the
     * CodeListUpdater constructor replaces it with a copy.
     */
    protected List<String> visibleCodes = new ArrayList<>();
    protected String quoteTimeValue = "";
    Timer refreshTimer = new Timer();
    /**
     * Guard that lets startPeriodicRequests schedule only one task at a time; cancelTimerTask
     * clears it.
     */
    boolean timerRunning = false;

    /**
     * RecyclerView counterpart of onScrollStateChanged below. The AbsListView constants it
     * switches on have the same values 0, 1 and 2 as RecyclerView's idle, dragging and settling
     * states. Any non-idle state cancels the periodic task, so no timed image round runs during a
     * scroll.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case SCROLL_STATE_IDLE:
                    AppHelper.listScrolling = false;
                    GestureUtil.flush();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    AppHelper.listScrolling = true;
                    break;
                case SCROLL_STATE_FLING:
                    AppHelper.listScrolling = true;
                    break;
            }
            if (SCROLL_STATE_IDLE == newState) {
                if (groupReady[0] && groupReady[1]) {
                    // With 20 or fewer codes, nothing is narrowed or requested on scroll.
                    if (codes.size() > 20) {
                        visibleCodes.clear();
                        visibleCodes.addAll(getVisibleCodes(recyclerView, codes));

                        // The periodic task is stopped before the new window is handed off. The
                        // CodeListUpdater constructor runs here on the calling thread and fills
                        // the pending lists; only run executes on the pool.
                        cancelTimerTask();
                        AppHelper.workerPool.execute(new CodeListUpdater(visibleCodes));
                    }
                }

            } else {
                cancelTimerTask();
            }
        }
    };
    protected PinnedHeaderRecyclerView recyclerView;
    private List<String> cachedCodes = new ArrayList<>();

    /**
     * Requests quotes, and images in batch mode, for a run of changed codes against snapshots of
     * both groups. It is called by ListUpdateThread on that thread. The first and last codes of
     * the run decide how the codes are split between firstCodeString and secondCodeString.
     */
    private void requestChangedCodes(List<String> codes, List<String> firstSnapshot, List<String> secondSnapshot, int type) {
        firstCodeString = "";
        secondCodeString = "";
        int updateSize = codes.size();
        if (updateSize != 0) {
            int firstListSize = firstSnapshot.size();
            int secondListSize = secondSnapshot.size();
            List<String> fetchCodes = codes;
            String firstElem = fetchCodes.get(0);
            String lastElem = fetchCodes.get(updateSize - 1);
            // If the run starts and ends in the first group, all of it goes to the first string. A
            // run starting in the second group goes entirely to the second string. A run whose
            // first code is in neither group leaves both strings empty.
            if (firstSnapshot.contains(firstElem)) {
                int firstIndex = firstSnapshot.indexOf(firstElem);
                if (firstSnapshot.contains(lastElem)) {
                    firstCodeString = StockDisplayUtil.joinWithComma(fetchCodes);
                } else if (secondSnapshot.contains(lastElem)) {
                    // The run crosses from the first group into the second. Example: first
                    // [A,B,C], second [D,E,F], run [B..E] gives first "B,C," and second "D,E,",
                    // with the trailing commas that splitToList later splits on.
                    int idx;
                    for (idx = firstIndex; idx < firstListSize; ++idx) {
                        firstCodeString += firstSnapshot.get(idx) + ",";
                    }
                    for (int i = 0; i < secondListSize; i++) {
                        String entry = secondSnapshot.get(i);
                        secondCodeString += entry + ",";
                        if (entry.equals(lastElem)) {
                            break;
                        }
                    }

                }
            } else if (secondSnapshot.contains(firstElem)) {
                secondCodeString = StockDisplayUtil.joinWithComma(fetchCodes);
            }
            // With a listener attached, data arrives through core subscriptions that deliver to
            // dataListener. Without one, a refresh pair is issued per group and answered through
            // RefreshCallback.
            if (listenerAttached) {
                boolean modeTwo = AppStateFlags.isModeTwo();
                QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
                // In mode two with update type 1, the named quote is unsubscribed before the new
                // snapshot request. The request covers this.codes, the full list, not just the
                // changed run, plus UsCoreHelper.dlssSymbolCodes.
                if (modeTwo && SettingHelper.updateType == 1) {
                    core.unsubscribeQuoteByName(UsFieldKeys.usWatchlistUpQuote, MarketType.US_CORE);
                    core.requestQuoteSnapshot(UsFieldKeys.usWatchlistUpQuote, dataListener, MarketType.US_CORE, this.codes, Arrays.asList(UsCoreHelper.dlssSymbolCodes));

                } else {
                    if (!TextUtils.isEmpty(firstCodeString)) {
                        // The snapshot API is the collapse variant when the group's command type
                        // equals RequestCommand.contentType, otherwise the Dl variant. The type
                        // argument is passed through unchanged.
                        core.subscribeChartSnapshot(UsFieldKeys.usWatchlistUpQuote, dataListener, MarketType.US_CORE, SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(firstCommandType) ?
                                        QuoteFieldKeys.wlUsStockCollapse : QuoteFieldKeys.wlUsStockCollapseDl),
                                StockDisplayUtil.splitToList(firstCodeString, ","), new HashMap<>(), type);
                    }
                    if (!TextUtils.isEmpty(secondCodeString)) {
                        core.subscribeChartSnapshot(UsFieldKeys.usWatchlistDownQuote, dataListener, MarketType.US_CORE, SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(secondCommandType) ?
                                        QuoteFieldKeys.wlUsStockCollapse : QuoteFieldKeys.wlUsStockCollapseDl),
                                StockDisplayUtil.splitToList(secondCodeString, ","), new HashMap<>(), type);
                    }
                }

            } else {
                // The callbacks post 100001 or 100002 when codes change, and -1 or -2 when the
                // refresh starts.
                RequestCommand.requestRefreshPair(new RefreshCallback(
                                100001, -1),
                        urlTemplate.replace(RequestCommand.undefinedType, firstCommandType),
                        firstCodeString,
                        "");
                RequestCommand.requestRefreshPair(new RefreshCallback(
                                100002, -2),
                        urlTemplate.replace(RequestCommand.undefinedType, secondCommandType),
                        secondCodeString,
                        "");
            }
            // Batch mode requests one image per code of each group.
            if (batchMode) {
                List<String> firstFetchCodes = StockDisplayUtil.splitToList(firstCodeString, ",");
                for (int i = 0; i < firstFetchCodes.size(); i++) {
                    String currentCode = firstFetchCodes.get(i);
                    // buildRequestUrl stores its result in firstRequestUrl rather than returning
                    // it, so it must run right before the request that reads that field.
                    buildRequestUrl(currentCode, 0);
                    RequestCommand.requestBitmap(
                            new BitmapResponseListener(currentCode),
                            new ImageErrorListener(currentCode),
                            requestTag,
                            currentCode,
                            firstRequestUrl,
                            columnWidth,
                            rowHeight);
                }
                List<String> secondFetchCodes = StockDisplayUtil.splitToList(secondCodeString, ",");
                for (int j = 0; j < secondFetchCodes.size(); j++) {
                    String currentCode = secondFetchCodes.get(j);
                    buildRequestUrl(currentCode, 1);
                    RequestCommand.requestBitmap(
                            new BitmapResponseListener(currentCode),
                            new ImageErrorListener(currentCode),
                            requestTag,
                            currentCode,
                            secondRequestUrl,
                            columnWidth,
                            rowHeight);
                }
            }
        }
    }

    /**
     * In update type 0, this runs one image round per group immediately; timerRunning stays false,
     * so every call fetches again. Otherwise it schedules a round now and then every 120000 ms
     * (2*60*1000). While a task is live, repeat calls do nothing.
     */
    private void startPeriodicRequests() {
        if (!timerRunning) {
            if (SettingHelper.updateType != 0) {
                refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Each thread copies its pending list in its constructor, so later clears
                        // by CodeListUpdater do not change a round already started.
                        new CodeRequestThread(firstPendingCodes, 0).start();
                        new CodeRequestThread(secondPendingCodes, 1).start();
                    }
                };
                refreshTimer.schedule(refreshTask, 0, 2 * 60 * 1000);
                timerRunning = true;
            } else {
                new CodeRequestThread(firstPendingCodes, 0).start();
                new CodeRequestThread(secondPendingCodes, 1).start();
            }
        }

    }

    // Picks the image request parameters for the code's market; index 0 is the first group, 1 the second
    private void buildRequestUrl(String code, int index) {
        // The market type from resolveMarketType selects the suffix. Any value other than 0, 1 or
        // 2 leaves the suffix empty.
        int region = AppHelper.resolveMarketType(code);
        String suffix = "";
        switch (region) {
            case 0:
                suffix = RequestCommand.groupIdParam + "=rt";
                break;
            case 1:
                suffix = RequestCommand.groupIdParam + "=rt&type=csistock";

                break;
            case 2:
                if (groupReady[index])
                    suffix = RequestCommand.groupIdParam + "=rt&type=szstock";
                else
                    suffix = RequestCommand.groupIdParam + "=dl&type=szstock";

                break;
        }
        if (index == 0) {
            firstRequestUrl = suffix;
        } else {
            secondRequestUrl = suffix;
        }

    }

    /**
     * Example: type 2 turns batchMode on and keeps padding 2 and limit 10; type 0 turns it off and
     * widens the window to padding 10 and limit 20.
     */
    public static void applyUpdateType(int type) {
        batchMode = type == 2;

        if (type == 0) {
            visiblePadding = 10;
            maxVisibleItems = 20;
        } else {
            visiblePadding = 2;
            maxVisibleItems = 10;
        }
    }

    /**
     * With no task ever scheduled, timerRunning is left unchanged. Otherwise clearing it lets the
     * next startPeriodicRequests schedule a fresh task on the same timer.
     */
    protected void cancelTimerTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            timerRunning = false;
        }
    }

    public abstract void loadContent();

    // Returns the codes around the visible rows; all codes when there are few of them or the groups are not both ready
    public List<String> getVisibleCodes(View view, List<String> codes) {
        List<String> visibleCodes = new ArrayList<>();
        // A null view or null codes yields an empty list, not all codes.
        if (codes == null || view == null) {
            return visibleCodes;
        }
        // "Few" means 20 or fewer codes.
        if (groupReady[0] && groupReady[1]) {
            if (codes.size() <= 20) {
                visibleCodes.addAll(codes);
                return visibleCodes;
            }
        } else {
            visibleCodes.addAll(codes);
            return visibleCodes;
        }

        // -1 marks an unknown position. A RecyclerView whose layout manager is not a
        // LinearLayoutManager, or one of its subclasses such as GridLayoutManager, keeps -1.
        int firstVisible = -1;
        int lastVisible = -1;

        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            firstVisible = listView.getFirstVisiblePosition();
            lastVisible = listView.getLastVisiblePosition();
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null && lm instanceof GridLayoutManager) {
                GridLayoutManager gm = (GridLayoutManager) lm;
                firstVisible = gm.findFirstVisibleItemPosition();
                lastVisible = gm.findLastVisibleItemPosition();
            }
            if (lm != null && lm instanceof LinearLayoutManager) {
                LinearLayoutManager gm = (LinearLayoutManager) lm;
                firstVisible = gm.findFirstVisibleItemPosition();
                lastVisible = gm.findLastVisibleItemPosition();
            }
        }
        // An unknown range, a single visible row, or a list scrolled to the top falls back to the
        // first maxVisibleItems codes, or all codes if there are fewer.
        if (lastVisible == -1 || firstVisible == lastVisible || firstVisible == 0) {
            if (codes.size() > maxVisibleItems) {
                visibleCodes.addAll(codes.subList(0, maxVisibleItems));
            } else {
                visibleCodes.addAll(codes.subList(0, codes.size()));
            }

            return visibleCodes;
        }
        int maxIndex = codes.size() - 1;

        // The window is padded and clamped. Example: padding 2, rows 15 to 24 visible, 40 codes
        // gives maxIndex 39, firstIndex 13 and lastIndex 26, so codes 13 to 26 (14 codes) are
        // returned.
        int firstIndex = firstVisible - visiblePadding > 0 ? (firstVisible - visiblePadding) : 0;
        int lastIndex = lastVisible + visiblePadding < maxIndex ? (lastVisible + visiblePadding) : maxIndex;

        // lastIndex never exceeds maxIndex, so the second branch cannot match. When firstIndex is
        // not below lastIndex, for example with visible rows past the end of codes, the result is
        // empty.
        if (codes.size() > lastIndex && firstIndex < lastIndex) {
            visibleCodes.addAll(codes.subList(firstIndex, lastIndex + 1));
        } else if (codes.size() <= lastIndex && firstIndex < codes.size()) {
            visibleCodes.addAll(codes.subList(firstIndex, codes.size()));
        }

        return visibleCodes;
    }

    /**
     * Chooses core subscriptions over refresh pairs in requestChangedCodes, and enables
     * unsubscribing in removeRequestsAndTimer.
     */
    protected boolean listenerAttached = false;

    /**
     * Creates dataListener and switches request paths to core subscriptions. Responses whose name
     * contains quoteDataSubscribeRaw are not applied here. Non-data responses are only logged, and
     * any exception is printed and swallowed.
     */
    protected void attachDataListener() {
        listenerAttached = true;
        dataListener = new ResponseCallback() {
            @Override
            public void onResponse(ResponseWrapper response) {
                if (response.getRequestName().contains("quoteDataSubscribeRaw")) {
                    if (response.getData() instanceof List) {
                        List quoteEntities = (List) response.getData();
                    }
                } else {
                    try {
                        if (ResponseWrapper.TYPE_DATA == response.getType()) {
                            // Only the outer Map type is checked at runtime. Inner types that do
                            // not match fail later, when used inside the try.
                            Map<String, Map<String, Object>> fieldValueGroup = (Map<String, Map<String, Object>>) response.getData();
                            Set<String> ids = fieldValueGroup.keySet();
                            for (String code : ids) {
                                Map<String, Object> fieldValueMap = fieldValueGroup.get(code);
                                Log.i("aaa", "-------------------------------------------" + code + "  " + codes.contains(code));
                                Log.i("aaa", "fieldValueMap  : " + fieldValueMap);
                                // A code is applied only if it is still in codes and already has a
                                // resultMap entry from initResultMaps.
                                if (codes.contains(code)) {
                                    PorDataStruct dataStruct = (PorDataStruct) resultMap.get(code);
                                    if (dataStruct != null) {
                                        updateQuoteData(code, dataStruct, fieldValueMap);
                                        Log.i("aaa", code + "   " + dataStruct);
                                        hasPendingUpdate = true;
                                    }
                                }
                            }
                            if (hasPendingUpdate) {
                                hasPendingUpdate = false;
                                mHandler.sendEmptyMessage(100003);
                            }
                        } else {
                            Logger.log(UsFieldKeys.otherEventName, getClass().getName() + "   onReceivedData: " + response.getRequestName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Runs one image round for a single group: 0 is the first group, any other value the second.
     * The list is copied at construction, then joined and split back into codes before each
     * request.
     */
    class CodeRequestThread extends Thread {

        List<String> codeList;
        int listType = 0;

        CodeRequestThread(List<String> list, int index) {
            codeList = new ArrayList<>(list);
            listType = index;
        }

        @Override
        public void run() {
            super.run();
            if (listType == 0) {
                firstCodeString = StockDisplayUtil.joinWithComma(codeList);

                List<String> fetchCodes = StockDisplayUtil.splitToList(firstCodeString, ",");
                for (int i = 0; i < fetchCodes.size(); i++) {
                    String currentCode = fetchCodes.get(i);
                    // Must come before requestBitmap, which reads the URL field this call writes.
                    buildRequestUrl(currentCode, listType);
                    RequestCommand.requestBitmap(
                            new BitmapResponseListener(currentCode),
                            new ImageErrorListener(currentCode),
                            requestTag,
                            currentCode,
                            firstRequestUrl,
                            columnWidth,
                            rowHeight);
                }
            } else {
                secondCodeString = StockDisplayUtil.joinWithComma(codeList);
                List<String> fetchCodes = StockDisplayUtil.splitToList(secondCodeString, ",");
                for (int i = 0; i < fetchCodes.size(); i++) {
                    String currentCode = fetchCodes.get(i);
                    buildRequestUrl(currentCode, listType);
                    RequestCommand.requestBitmap(
                            new BitmapResponseListener(currentCode),
                            new ImageErrorListener(currentCode),
                            requestTag,
                            currentCode,
                            secondRequestUrl,
                            columnWidth,
                            rowHeight);
                }
            }

        }
    }

    /**
     * On failure, records a null image for the code and posts 100003. An empty code is ignored.
     */
    class ImageErrorListener implements Response.ErrorListener {

        String requestCode;

        public ImageErrorListener(String code) {
            requestCode = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(requestCode)) {
                drawableCache.put(requestCode, null);
                mHandler.sendEmptyMessage(100003);
            }

        }
    }

    /**
     * Wraps the returned bitmap, caches it under its code and posts 100003. An empty code is
     * ignored.
     */
    class BitmapResponseListener implements Response.Listener<Bitmap> {

        private String requestCode;

        BitmapResponseListener(String code) {
            requestCode = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(requestCode)) {
                BitmapDrawable drawable = new BitmapDrawable(response);
                drawableCache.put(requestCode, drawable);
                mHandler.sendEmptyMessage(100003);
            }

        }
    }

    /**
     * Copies the changed codes and both groups when constructed, so run works on snapshots even if
     * the shared lists change meanwhile. An empty list only hides the loading indicator.
     */
    class ListUpdateThread extends Thread {

        private List<String> codeList;
        private List<String> firstCodes;
        private List<String> secondCodes;
        private int type;

        public ListUpdateThread(List<String> updateList, int type) {
            this.codeList = new ArrayList<>(updateList);
            firstCodes = new ArrayList<>(AbstractWatchlistFragment.this.firstCodes);
            secondCodes = new ArrayList<>(AbstractWatchlistFragment.this.secondCodes);
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            if (codeList.size() > 0)
                requestChangedCodes(codeList, firstCodes, secondCodes, type);
            else {
                setLoadingVisibility(false);
            }
        }
    }

    class CodeListUpdater implements Runnable {
        CodeListUpdater(List<String> visibleCodes) {
            // Sets the baseline for the diff in run. With update type 1, the previous pending
            // lists become the current lists. With other types, the baseline is emptied so every
            // pending code counts as new.
            if (SettingHelper.updateType == 1) {
                currentFirstCodes = new ArrayList<>(firstPendingCodes);
                currentSecondCodes = new ArrayList<>(secondPendingCodes);
            } else {
                currentFirstCodes.clear();
                currentSecondCodes.clear();
            }

            // Each visible code goes to the first group if listed there, else to the second. Codes
            // found in neither group are dropped.
            firstPendingCodes.clear();
            secondPendingCodes.clear();
            for (String code : visibleCodes) {
                if (firstCodes.contains(code)) {
                    firstPendingCodes.add(code);
                } else if (secondCodes.contains(code)) {
                    secondPendingCodes.add(code);
                }
            }
            // A group with nothing visible also loses its baseline.
            if (firstPendingCodes.size() == 0) {
                currentFirstCodes.clear();
            }
            if (secondPendingCodes.size() == 0) {
                currentSecondCodes.clear();
            }
            // run reads this field, not the constructor argument. If another scroll replaces the
            // field first, run sees the newer window.
            AbstractWatchlistFragment.this.visibleCodes = new ArrayList<>(visibleCodes);

        }

        @Override
        public void run() {
            try {
                firstCodeString = "";
                secondCodeString = "";

                int updateSize = visibleCodes.size();
                if (updateSize != 0) {
                    int firstListSize = firstCodes.size();
                    int secondListSize = secondCodes.size();
                    List<String> fetchCodes = visibleCodes;
                    String firstElem = fetchCodes.get(0);
                    String lastElem = fetchCodes.get(updateSize - 1);
                    // This is the same range split as requestChangedCodes, except that a run
                    // within one group uses that group's pending list.
                    if (firstCodes.contains(firstElem)) {
                        int firstIndex = firstCodes.indexOf(firstElem);
                        if (firstCodes.contains(lastElem)) {
                            firstCodeString = StockDisplayUtil.joinWithComma(firstPendingCodes);
                        } else if (secondCodes.contains(lastElem)) {
                            int idx;
                            for (idx = firstIndex; idx < firstListSize; ++idx) {
                                firstCodeString += firstCodes.get(idx) + ",";
                            }
                            for (int i = 0; i < secondListSize; i++) {
                                String entry = secondCodes.get(i);
                                secondCodeString += entry + ",";
                                if (entry.equals(lastElem)) {
                                    break;
                                }
                            }

                        }
                    } else if (secondCodes.contains(firstElem)) {
                        secondCodeString = StockDisplayUtil.joinWithComma(secondPendingCodes);
                    }
                    // For a ready group, only the difference is requested. Example: pending
                    // [A,B,C] against current [B,C,D] submits [A] and passes [D] to
                    // cacheCodeNameLists. With nothing new, the loading indicator is hidden.
                    if (groupReady[0]) {
                        List<String>[] diff = checkCodes(firstPendingCodes, currentFirstCodes);
                        if (diff[1].size() > 0) {
                            RequestCommand.cacheCodeNameLists(diff[1], fieldList);
                        }
                        if (diff[0].size() > 0) {
                            RequestCommand.submitCodeListRequest(diff[0], fieldList, commandType);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else {
                        // A group that is not ready gets a full refresh pair with its code string,
                        // but only if the group has any codes.
                        if (firstCodes.size() > 0) {
                            RequestCommand.requestRefreshPair(new RefreshCallback(
                                            100001, -1),
                                    urlTemplate.replace(RequestCommand.undefinedType, firstCommandType),
                                    firstCodeString,
                                    "");
                        }
                    }
                    if (groupReady[1]) {
                        List<String>[] diff = checkCodes(secondPendingCodes, currentSecondCodes);
                        if (diff[1].size() > 0) {
                            RequestCommand.cacheCodeNameLists(diff[1], fieldList);
                        }
                        if (diff[0].size() > 0) {
                            RequestCommand.submitCodeListRequest(diff[0], fieldList, commandType);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else {
                        if (secondCodes.size() > 0) {
                            RequestCommand.requestRefreshPair(new RefreshCallback(
                                            100002, -2),
                                    urlTemplate.replace(RequestCommand.undefinedType, secondCommandType),
                                    secondCodeString,
                                    "");
                        }
                    }
                    // Image rounds start only after the quote requests above are issued.
                    if (batchMode) {
                        startPeriodicRequests();
                    }
                } else {
                    // With an empty window, any pull-to-refresh in progress is finished on the
                    // handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRefreshing) {
                                compeleteRefresh();
                            }
                        }
                    });
                    setLoadingVisibility(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int columnWidth;
    /**
     * The assignment inside this initializer sets columnWidth to a third of the screen width;
     * rowHeight is three fifths of it in integer steps. Example: width 1080 gives 360, then
     * 360/5*3 = 216.
     */
    protected int rowHeight = (columnWidth = AppHelper.screenWidth / 3) / 5 * 3;
    /**
     * The current lists hold the previous batch's codes and serve as the diff baseline. The
     * pending lists hold the codes for the batch being requested.
     */
    protected List<String> currentFirstCodes = Collections.synchronizedList(new ArrayList<String>());
    protected List<String> currentSecondCodes = Collections.synchronizedList(new ArrayList<String>());
    protected List<String> firstPendingCodes = Collections.synchronizedList(new ArrayList<String>());
    protected List<String> secondPendingCodes = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Only leaves the adapter's edit mode, if it is on.
     */
    public void cancelContentRequests() {
        if (contentFragment != null) {
            if (contentFragment.isEditMode()) {
                contentFragment.exitEditMode();
            }
        }
    }

    /**
     * Sets all six header labels to the headerTextSize integer resource.
     */
    protected void applyColumnTextSizes(View rootView) {
        int textSize = AppHelper.appResources.getInteger(IntegerIds.headerTextSize);
        TextView firstLabel = (TextView) rootView.findViewById(ViewIds.firstHeaderLabel);
        TextView secondLabel = (TextView) rootView.findViewById(ViewIds.secondHeaderLabel);
        TextView thirdLabel = (TextView) rootView.findViewById(ViewIds.thirdHeaderLabel);

        TextView fourthLabel = (TextView) rootView.findViewById(ViewIds.fourthHeaderLabel);
        TextView fifthLabel = (TextView) rootView.findViewById(ViewIds.fifthHeaderLabel);
        TextView sixthLabel = (TextView) rootView.findViewById(ViewIds.sixthHeaderLabel);

        AppHelper.applyTextSize(firstLabel, textSize);
        AppHelper.applyTextSize(secondLabel, textSize);
        AppHelper.applyTextSize(thirdLabel, textSize);
        AppHelper.applyTextSize(fourthLabel, textSize);
        AppHelper.applyTextSize(fifthLabel, textSize);
        AppHelper.applyTextSize(sixthLabel, textSize);

    }

    /**
     * Called with the code's resultMap entry and its new field values, from dataListener and
     * handleQuoteStruct.
     */
    public abstract void updateQuoteData(String code, PorDataStruct dataStruct, Map<String, Object> fieldValueMap);


    /**
     * Types 0 and 1 stop the periodic image task, while type 2 keeps it. The adapter leaves edit
     * mode and receives the new view mode.
     */
    public void onUpdateTypeChanged(int updateType) {
        if (updateType == 1 || updateType == 0) {
            cancelTimerTask();
        }

        if (contentFragment != null) {
            if (contentFragment.isEditMode()) {
                contentFragment.exitEditMode();
            }
            contentFragment.setViewMode(updateType);
        }
    }

    /**
     * Rebuilds resultMap and codeFields for a new code list. The first size codes get change type
     * 0 and the rest get 1; for example, five codes with size 3 gives 0,0,0,1,1. A null or empty
     * list leaves both maps unchanged. Every code shares the same fieldList reference.
     */
    public void initResultMaps(List<String> codeList, int size) {
        if (codeList == null || codeList.size() == 0) {
            return;
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        if (codeFields != null) {
            codeFields.clear();
        }

        for (int i = 0; i < codeList.size(); i++) {
            String code = codeList.get(i);
            PorDataStruct dataStruct = new PorDataStruct(code);
            if (i < size) {
                dataStruct.setChangeType(0);
            } else {
                dataStruct.setChangeType(1);
            }
            codeFields.put(code, fieldList);
            resultMap.put(code, dataStruct);

        }
    }

    /**
     * Applies a batch of data items while AppHelper.isTesting is true. Quote groups update rows
     * through handleQuoteStruct. The US entry's field 302 sets quoteTimeValue and posts 11113. A
     * SortStruct always marks a pending update.
     */
    @Override
    public void _refresh(List<DataItem> dataItems) {
        AppHelper.isTesting = true;
        HashMap<String, Object> uiMap = new HashMap<String, Object>();
        for (DataItem data : dataItems) {
            if (data instanceof DataGroup) {
                DataGroup dataGroup = (DataGroup) data;
                if (dataGroup.getCount() > 0) {
                    for (QuoteStruct quote : dataGroup.getQuotes()) {
                        handleQuoteStruct(quote, uiMap);
                        if ("US".equals(quote.getCode())) {
                            if (quote.getFieldValueMap().containsKey("302")) {
                                quoteTimeValue = StockDisplayUtil.getMapString(quote.getFieldValueMap(), "302");
                                mHandler.sendEmptyMessage(11113);
                            }
                        }
                    }
                }

            } else if (data instanceof SortStruct) {
                hasPendingUpdate = true;
                handleSortStruct((SortStruct) data, uiMap);
            }
        }
        if (hasPendingUpdate) {
            hasPendingUpdate = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
            // Posted after the 100003 message queued just above, so the flag reset and flush run
            // after that message is handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.isTesting = false;
                    GestureUtil.flush();

                }
            });
        } else {
            AppHelper.isTesting = false;
            GestureUtil.flush();
        }

    }

    /**
     * Returns two lists: index 0 has codes in originCodes missing from changedCodes, and index 1
     * has the reverse. Example: [A,B] and [B,C] give [A] and [C]. Duplicates are kept, and each
     * lookup is a linear scan.
     */
    @Override
    public List<String>[] checkCodes(List<String> originCodes, List<String> changedCodes) {

        List<String> firstList = new ArrayList<>();
        List<String> secondList = new ArrayList<>();
        firstList.addAll(originCodes);
        secondList.addAll(changedCodes);
        List<String> onlyOriginCodes = new ArrayList<>();
        List<String> onlyNewCodes = new ArrayList<>();
        for (String code : firstList) {
            if (!secondList.contains(code)) {
                onlyOriginCodes.add(code);
            }
        }
        for (String code : secondList) {
            if (!firstList.contains(code)) {
                onlyNewCodes.add(code);
            }
        }
        List<String>[] diffLists = new ArrayList[2];
        diffLists[0] = new ArrayList<>(onlyOriginCodes);
        diffLists[1] = new ArrayList<>(onlyNewCodes);
        return diffLists;
    }

    /**
     * Clears isRefreshing and finishes the pull-to-refresh as successful.
     */
    @Override
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);

    }

    /**
     * Ignores empty codes and codes no longer in the list. uiMap is not used here.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> uiMap) {
        String code = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        if (TextUtils.isEmpty(code) || !codes.contains(code)) {
            return;
        }

        PorDataStruct dataStruct = (PorDataStruct) resultMap.get(code);
        if (dataStruct != null) {
            updateQuoteData(code, dataStruct, fieldValueMap);
            hasPendingUpdate = true;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> uiMap) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stops the periodic image task while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTimerTask();
    }

    /**
     * Returns true, after scrolling to the first item, only when the list has a non-zero
     * horizontal scroll offset; otherwise it returns false after the parent's refresh.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (recyclerView != null && recyclerView.getScrollX() != 0) {
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    /**
     * When a listener is attached, releases subscriptions in the same two styles
     * requestChangedCodes uses: by name in mode two with update type 1, otherwise by cancelling
     * each snapshot.
     */
    @Override
    public void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        if (listenerAttached) {
            QuoteSubscriptionManager subscriptionManager = CoreManager.getInstance().getCore();
            if (AppStateFlags.isModeTwo() && SettingHelper.updateType == 1) {
                subscriptionManager.clearCodeSubscription(UsFieldKeys.usMarketStatus);
                subscriptionManager.unsubscribeSortByName(UsFieldKeys.usWatchlistUpSort, MarketType.US_CORE);
                subscriptionManager.unsubscribeQuoteByName(UsFieldKeys.usWatchlistUpQuote, MarketType.US_CORE);
            } else {
                subscriptionManager.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
                subscriptionManager.cancelSnapshot(UsFieldKeys.usWatchlistUpSort);
                subscriptionManager.cancelSnapshot(UsFieldKeys.usWatchlistDownSort);
                subscriptionManager.cancelAutoSnapshot(UsFieldKeys.usWatchlistUpQuote);
                subscriptionManager.cancelAutoSnapshot(UsFieldKeys.usWatchlistDownQuote);
            }
        }
    }

    /**
     * When hidden, stops the periodic task and leaves edit mode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            cancelTimerTask();
            cancelContentRequests();
        }
    }

    /**
     * Same behavior as scrollListener above, for AbsListView-based lists.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                AppHelper.listScrolling = false;
                GestureUtil.flush();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                AppHelper.listScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                AppHelper.listScrolling = true;
                break;
        }
        if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            if (groupReady[0] && groupReady[1]) {
                if (codes.size() > 20) {
                    visibleCodes.clear();
                    visibleCodes.addAll(getVisibleCodes(view, codes));

                    cancelTimerTask();
                    AppHelper.workerPool.execute(new CodeListUpdater(visibleCodes));
                }
            }

        } else {
            cancelTimerTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Turns refresh events into handler messages. Start posts the fallback code (-1 or -2), and a
     * code change posts the message code with the new codes array as obj.
     */
    private class RefreshCallback implements RefreshContentFragment.RefreshListener {
        private int messageWhat = -1;
        private int fallbackWhat = -1;

        RefreshCallback(int messageCode, int noChangeCode) {
            this.messageWhat = messageCode;
            this.fallbackWhat = noChangeCode;
        }

        @Override
        public void onRefreshStart() {
            mHandler.sendEmptyMessage(fallbackWhat);
        }

        @Override
        public void onCodesChanged(String[] newCodes) {
            Message msg = Message.obtain();
            msg.what = messageWhat;
            msg.obj = newCodes;
            mHandler.sendMessage(msg);
        }
    }
}
