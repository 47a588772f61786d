/*
 * Base list fragment that keeps a list of quote codes, a result entry per code and an icon per
 * code in step with server responses, and passes code changes to a list adapter. Responses come in
 * through quoteListener, handleQuoteStruct and handleSortStruct. They rewrite codes and resultMap,
 * and adapter updates are posted to mHandler. The visible slice of codes goes into codesToPend,
 * and a CodesLoadThread splits it against previousCodes via checkCodes before calling the
 * onRequestCodes and onRemovedCodes hooks. The thread then either fetches icons once or schedules
 * a repeating two-minute icon task on timer. That task is cancelled on pause, when the fragment is
 * hidden, when auto-refresh is off and before a scroll reload.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import net.torranor.ResponseCallback;
import app.gesture.GestureUtil;
import market.MarketType;
import app.model2.QuoteStruct;
import app.model2.SortStruct;
import com.android.volley.VolleyError;
import app.portfolio.GenericListAdapter;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import app.network.SearchFilters;
import app.core3.UsCoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class RefreshableQuoteFragment extends QuoteRefreshFragment implements AbsListView.OnScrollListener {
    /**
     * Codes chosen for quote and icon requests. Load threads and the timer task read it, and some
     * paths replace the list object instead of clearing it.
     */
    public List<String> codesToPend = new Vector<String>();
    protected static MarketType defaultMarket = MarketType.US_CORE;
    private List<String> tempCodes = new ArrayList<String>();
    protected AbsListView listView;
    public GenericListAdapter genericListAdapter;
    public String requestType;
    /**
     * Static, so every instance shares it. Icons are fetched only when it and autoRefreshEnabled
     * are both true.
     */
    protected static boolean autoRequest = false;
    /**
     * When true, CodesLoadThread sends the whole pending list instead of a diff and fetches icons
     * once, with no timer.
     */
    protected boolean noRefresh = false;
    /**
     * After a failed fetch a code maps to null, which is distinct from an absent key (no response
     * yet).
     */
    public Map<String, Drawable> varIconDrawables = new HashMap<String, Drawable>();
    public String requestKey = AppHelper.getString2(StringIds.icon_url);
    protected Timer timer = new Timer();
    protected int width;
    /**
     * width is a third of the screen width, and height is three fifths of width with integer
     * division. For example, a 1080 px screen gives width 360 and height 360 / 5 * 3 = 216.
     */
    protected int height = (width = AppHelper.screenWidth / 3) / 5 * 3;
    protected TimerTask task;
    /**
     * Request id of the sort whose response handleSortStruct accepts; it starts at -1.
     */
    public int sortId = -1;
    /**
     * Routes each response by request name and data type. SearchFilters data replaces the code
     * list, and a TYPE_QUOTE map updates the matching items.
     */
    protected ResponseCallback quoteListener = new ResponseCallback() {
        // Full reset, run on the main thread: the adapter gets the new codes, then every code gets
        // a fresh result entry and the visible slice is requested. An empty list only hides the
        // loading indicator.
        private void applyCodes(){
            notifyCodesChanged(codes);
            if (codes.size() == 0) {
                setLoadingVisibility(false);
            } else {
                resetResultMap(codes);
                requestVisibleCodes();
            }
        }
        // Incremental path: it only refreshes the adapter, because resultMap was already patched
        // on the response thread.
        private void applyCodeChanges(){
            if (codes.size() == 0) {
                setLoadingVisibility(false);
            }
            notifyCodesChanged(codes);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(ResponseWrapper responseListener) {
            String url = responseListener.getRequestName();
            if (url.contains("quoteDataSubscribeRaw")) {
                if (responseListener.getData() instanceof List) {
                    List<String> codesMines = (List<String>) responseListener.getData();
                }
            } else {
                try {
                    if (responseListener.getData() instanceof SearchFilters) {
                        SearchFilters searchFilters = (SearchFilters) responseListener.getData();
                        if (searchFilters != null) {
                            List<String> keywords = searchFilters.getKeywords();
                            List<String> categories = searchFilters.getCategories();
                            List<String> sources = searchFilters.getSources();
                            searchFilters.getRules();
                            searchFilters.getLimit();
                            // The keywords replace the contents of codes in place.
                            if (codes != null) {
                                codes.clear();
                                codes.addAll(keywords);
                            }
                            // Without update type one the full reset runs. With it, resultMap is
                            // patched here (categories added, sources removed) and only the
                            // visible codes are reloaded.
                            if (!UsCoreHelper.isUpdateTypeOne()) {
                                mHandler.post(()->{
                                    applyCodes();
                                });
                            } else {
                                // Each category gets a blank PorDataStruct, which replaces any
                                // existing entry under that key.
                                if (categories != null && !categories.isEmpty()) {
                                    for (String category : categories) {
                                        resultMap.put(category, new PorDataStruct(category));
                                    }
                                }
                                if (sources != null && !sources.isEmpty()) {
                                    for (String source : sources) {
                                        resultMap.remove(source);
                                    }
                                }
                                mHandler.post(()->{
                                    applyCodeChanges();
                                });
                                // The load thread starts straight after the post, so it may run
                                // before the adapter update.
                                if (codes != null && codes.size() > 0) {
                                    List<String> visibleItems = StockDisplayUtil.getVisibleItems(listView, codes);
                                    codesToPend.clear();
                                    codesToPend.addAll(visibleItems);
                                    new CodesLoadThread().start();
                                }
                            }
                        }
                    } else {
                        if (responseListener.getType() == ResponseWrapper.TYPE_QUOTE) {
                            // The data maps each code to its field map. Only codes in the current
                            // list that already have a result entry are updated, and any update
                            // sets isNeedRefresh.
                            Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) responseListener.getData();
                            Set<String> set = result.keySet();
                            Iterator<String> it = set.iterator();
                            while (it.hasNext()) {
                                String item = it.next();
                                Map<String, Object> quoteMap = result.get(item);
                                if (codes.contains(item)) {
                                    PorDataStruct porDataStruct = (PorDataStruct) resultMap.get(item);
                                    if (porDataStruct != null) {
                                        updateItem(item, porDataStruct, quoteMap);
                                        isNeedRefresh = true;
                                    }
                                }
                                // check tradeStatus when code is US.
                                if ("US".equals(item)
                                        && quoteMap.containsKey(UsCoreHelper.toServerCode("302", UsCoreHelper.isNotSupported()))) {
                                    // The field key is mapped through toServerCode. Message 11113
                                    // is sent to mHandler after the status is stored.
                                    UsCoreHelper.tradeStatus = StockDisplayUtil.getMapString(quoteMap,
                                            UsCoreHelper.toServerCode("302", UsCoreHelper.isNotSupported()));
                                    mHandler.sendEmptyMessage(11113);
                                }
                            }

                            // This method never clears isNeedRefresh, so a flag set by an earlier
                            // response also triggers this single posted refresh.
                            if (isNeedRefresh) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleUI(new HashMap<String, Object>());
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including a cast of unexpected data, is printed and the
                    // response is dropped.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Market type 1 always uses rt. Type 2 uses rt in lazy mode and dl otherwise. Any other type
     * leaves requestType unchanged, so it carries over from the previous code in requestBitmaps.
     */
    private void updateRequestTypeByMarket(String market){
        switch (AppHelper.resolveMarketType(market)) {
            case 1:
                requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                break;
            case 2:
                requestType = "&type=szstock" + RequestCommand.groupIdParam + (lazyMode ? "=rt" : "=dl");
                break;
        }
    }

    /**
     * True while a repeating icon task is scheduled on timer. It is read and written under the
     * timer lock.
     */
    protected boolean isRunming = false;
    public List<String> previousCodes = new Vector<String>();

    /**
     * Runs the request hooks off the main thread for codesToPend, records that list as
     * previousCodes, then starts or stops icon refreshing.
     */
    public class CodesLoadThread extends Thread {

        @Override
        public void run() {
            super.run();

            // In lazy mode with update type 1 only the checkCodes result is sent: index 0 goes to
            // onRequestCodes and index 1 to onRemovedCodes.
            if (!noRefresh && lazyMode && SettingHelper.updateType == 1) {
                List<String> codesToUpdateList[] = checkCodes(codesToPend, previousCodes);
                onRemovedCodes(codesToUpdateList[1]);
                onRequestCodes(codesToUpdateList[0]);

                // When nothing new is requested, the loading indicator is hidden here. The call is
                // posted because this code runs on a worker thread.
                if (codesToUpdateList[0].size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisibility(false);
                        }
                    });
                }

                // The baseline for the next diff is copied only after the hooks have run.
                previousCodes.clear();
                previousCodes.addAll(codesToPend);
            } else {
                onRequestCodes(codesToPend);
                previousCodes.clear();
                previousCodes.addAll(codesToPend);
            }

            // With auto refresh on, lazy mode with a nonzero update type schedules one repeating
            // task that fires at once and then every 120000 ms (2 minutes); otherwise icons are
            // fetched once. With auto refresh off, any running task is cancelled.
            if (autoRequest && autoRefreshEnabled) {
                if (!noRefresh && lazyMode && SettingHelper.updateType != 0) {
                    // isRunming guards against scheduling a second repeating task on the shared
                    // timer; two threads started together check it one at a time.
                    synchronized (timer) {
                        if (!isRunming) {
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Each run reads the codesToPend field afresh, so the task
                                    // follows later replacements of the list.
                                    requestBitmaps(codesToPend);
                                }
                            };
                            timer.schedule(task, 0, 1000 * 120);
                            isRunming = true;
                        }
                    }
                } else {
                    requestBitmaps(codesToPend);
                }
            } else {
                stopRefreshTimer();
            }
        }
    }

    protected boolean autoRefreshEnabled = true;

    /**
     * Cancels only the current task. The Timer stays usable, so a later thread can schedule a new
     * task. Does nothing if no task has been created.
     */
    public void stopRefreshTimer() {
        synchronized (timer) {
            if (task != null) {
                task.cancel();
                isRunming = false;
            }
        }
    }

    /**
     * Lazy mode with a nonzero update type caps requests at 20 codes, disables pull-to-refresh and
     * switches icon fetching to the timer.
     */
    protected boolean lazyMode = false;

    protected void setLazyMode(boolean mode) {
        lazyMode = mode;
    }

    /**
     * Sent after each icon response, whether it succeeded or failed.
     */
    protected void notifyImageLoaded() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Hook for subclasses, empty by default. It is called on the load thread or from
     * handleSortStruct, not only on the main thread.
     */
    public void onRemovedCodes(List<String> stockCodes) {
    }

    /**
     * Hook for subclasses, empty by default. It is called on the load thread with the codes to
     * request.
     */
    public void onRequestCodes(List<String> stockCodes) {
    }

    /**
     * Caps the request at 50 codes, or 20 in lazy mode with a nonzero update type. A list within
     * the cap is requested whole; a longer one is narrowed to the visible items. For example, 30
     * codes in lazy mode exceed 20, so only visible rows up to 20 are requested.
     */
    public void requestVisibleCodes() {
        int maxCount = 50;
        if (lazyMode && SettingHelper.updateType != 0) {
            maxCount = 20;
        }

        codesToPend.clear();

        if (codes.size() <= maxCount) {
            codesToPend.addAll(codes);
        } else {
            codesToPend = StockDisplayUtil.getVisibleItems(listView, codes, maxCount);
        }

        new CodesLoadThread().start();
    }

    /**
     * submit icon-code requests.
     */
    public void requestBitmaps(List<String> codes) {
        // The loop walks a copy taken at entry, so later changes to the passed list don't disturb
        // it.
        List<String> codes2 = new ArrayList<String>(codes);

        for (String v : codes2) {
            if ("HSIS.AOI".equals(v)) {
                continue;
            }
            // requestType is set for each code before its request, because codes in one list can
            // belong to different markets.
            updateRequestTypeByMarket(v);
            RequestCommand.requestBitmap(new BitmapResponseListener(v), new BitmapErrorListener(v),
                requestKey, v, requestType, width, height);
        }
    }

    /**
     * update the item data when new quote fields of a code arrive.
     *
     * @param code - code name
     */
    public abstract void updateItem(String code, PorDataStruct porDataStruct, Map<String, Object> priceMap);

    /**
     * Only these two list types accept a swipe layout; for any other listView this does nothing.
     */
    protected void setSwipeLayout(PullToRefreshLayout swipeLayout) {
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(swipeLayout);
        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(swipeLayout);
        }
    }

    /**
     * update internal code subscriptions and result map, including image requests
     */
    public void updateCodeSubscriptions(List<String> newCodes, List<String> oldCodes) {
        // Does nothing unless both maps exist. Null or empty newCodes clears both maps, and empty
        // oldCodes rebuilds them from newCodes. Otherwise new codes are added and old ones
        // dropped: for old [A,B] and new [B,C], C is added, A is removed and B keeps its data.
        // oldCodes must not be null when newCodes has items.
        if (codeFields != null && resultMap != null) {
            if (newCodes != null && newCodes.size() != 0) {
                if (oldCodes.size() == 0) {
                    codeFields.clear();
                    resultMap.clear();
                    for (int i = 0; i < newCodes.size(); ++i) {
                        String code = newCodes.get(i);
                        codeFields.put(code, fieldList);
                        resultMap.put(code, new PorDataStruct(code));
                    }
                } else {
                    List<String> addedCodes = new ArrayList<String>();

                    for (int index = 0; index < newCodes.size(); ++index) {
                        String code = newCodes.get(index);
                        if (!oldCodes.contains(code)) {
                            addedCodes.add(code);
                            resultMap.put(code, new PorDataStruct(code));
                            codeFields.put(code, fieldList);
                        }
                    }

                    // Icons are requested only for the added codes, and only on this incremental
                    // path; the rebuild path requests none.
                    if (autoRequest && autoRefreshEnabled) {
                        requestBitmaps(addedCodes);
                    }

                    for (int index = 0; index < oldCodes.size(); ++index) {
                        String code = oldCodes.get(index);
                        if (!newCodes.contains(code)) {
                            resultMap.remove(code);
                            codeFields.remove(code);
                        }
                    }
                }
            } else {
                codeFields.clear();
                resultMap.clear();
            }
        }
    }

    /**
     * A null or empty list leaves resultMap untouched rather than cleared. Otherwise each code
     * gets a blank entry, and duplicate codes share a single key.
     */
    public void resetResultMap(List<String> codes) {
        if (codes != null && codes.size() != 0) {
            if (resultMap != null) {
                resultMap.clear();
            }

            for (int i = 0; i < codes.size(); ++i) {
                String code = codes.get(i);
                PorDataStruct struct = new PorDataStruct(code);
                resultMap.put(code, struct);
            }
        }
    }

    /**
     * Does nothing while no adapter is set.
     */
    protected void notifyCodesChanged(List<String> codes) {
        if (genericListAdapter != null) {
            genericListAdapter.setItems(codes);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> fieldIdCodeMap) {
        final String code = quoteStruct.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, Object> map = quoteStruct.getFieldMap();

        if (codes.contains(code)) {
            PorDataStruct struct = (PorDataStruct) resultMap.get(code);
            if (struct != null) {
                updateItem(code, struct, map);
                isNeedRefresh = true;
            }
        }

        if ("US".equals(code) && quoteStruct.getFieldMap().containsKey("302")) {
            UsCoreHelper.tradeStatus = StockDisplayUtil.getMapString((quoteStruct.getFieldMap()), "302");
            mHandler.sendEmptyMessage(11113);
        }
    }


    @Override
    public void handleSortStruct(final SortStruct sortStruct, HashMap<String, Object> fieldIdCodeMap) {
        // Only the response to the request kept in sortId is applied. The old list is copied
        // before codes is refilled, so updateCodeSubscriptions can diff old against new.
        super.handleSortStruct(sortStruct, fieldIdCodeMap);
        if (sortId == sortStruct.getRequestId()) {
            // This local list shadows the previousCodes field, which is reached below only as
            // this.previousCodes.
            List<String> previousCodes = new ArrayList<>();
            if (codes != null) {
                previousCodes.addAll(codes);
                codes.clear();
                if (sortStruct.getCodes() != null) {
                    codes.addAll(sortStruct.getCodes());
                }
            }
            updateCodeSubscriptions(sortStruct.getCodes(), previousCodes);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCodesChanged(codes);
                }
            });
            // An empty result hides the loading indicator, passes every pending code to
            // onRemovedCodes and clears both the pending list and the diff baseline.
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                if (codesToPend.size() > 0) {
                    onRemovedCodes(codesToPend);
                    codesToPend.clear();
                    this.previousCodes.clear();
                }
            } else {
                // Otherwise the visible rows, with no count cap here, become the pending list and
                // are loaded on a new thread.
                List<String> step1 = StockDisplayUtil.getVisibleItems(listView, codes);
                codesToPend.clear();
                codesToPend.addAll(step1);
                new CodesLoadThread().start();
            }
        }
    }

    @Override
    public void initPullToRefresh(View view) {
        PullToRefreshLayout layout = view.findViewById(ViewIds.pull_to_refresh_layout);
        swipe = layout;
        // Lazy mode with a nonzero update type disables pulling and sets no listener. Otherwise a
        // pull sets isRefreshing and calls performRequest.
        if (lazyMode && SettingHelper.updateType != 0) {
            layout.setPullable(false);
        } else {
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Keeps the shared AppHelper.listScrolling flag up to date. Touch scrolling falls to
        // default and leaves the flag unchanged.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                AppHelper.listScrolling = false;
                GestureUtil.onScrollIdle();
                break;
            case SCROLL_STATE_FLING:
                AppHelper.listScrolling = true;
                break;
            default:
                break;
        }

        // On idle a new visible slice is loaded only when the list exceeds the cap (50, or 20 in
        // lazy mode with a nonzero update type); shorter lists return early.
        if (scrollState == SCROLL_STATE_IDLE) {
            int maxShow = 50;
            if (lazyMode && SettingHelper.updateType != 0) {
                maxShow = 20;
            }

            if (codes.size() <= maxShow) {
                return;
            }

            // Replaced, not cleared: a load thread or the timer may still read the old list.
            codesToPend = StockDisplayUtil.getVisibleItems(view, codes, maxShow);
            // The running task is cancelled first, so the new thread can schedule a fresh one.
            stopRefreshTimer();
            new CodesLoadThread().start();
        }

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when there is no list or it is already at the top, and true after
        // scrolling to row 0. Only MyListViewItemNoMove can report being at the top, so any other
        // list type is always scrolled.
        if (listView == null)
            return false;
        boolean isBegin = false;

        if (listView instanceof MyListViewItemNoMove) {
            isBegin = ((MyListViewItemNoMove) listView).isAtTop();
        }

        if (isBegin)
            return false;
        listView.setSelection(0);

        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopRefreshTimer();
        }
    }

    /**
     * Stores the fetched bitmap as a drawable under its code and notifies the handler. Empty codes
     * are ignored.
     */
    protected class BitmapResponseListener implements Response.Listener<Bitmap> {
        protected String mCode;

        public BitmapResponseListener(String code) {
            mCode = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(mCode)) {
                varIconDrawables.put(mCode, new BitmapDrawable(response));
                notifyImageLoaded();
            }
        }
    }

    /**
     * Stores null for the code so the failure is kept apart from a code with no response yet, and
     * still notifies the handler.
     */
    protected class BitmapErrorListener implements Response.ErrorListener {
        String code;

        public BitmapErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                varIconDrawables.put(code, null);
                notifyImageLoaded();
            }
        }
    }
}
