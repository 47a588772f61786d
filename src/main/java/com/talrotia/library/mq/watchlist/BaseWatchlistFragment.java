/*
 * Supplies a watchlist, split into a top and a bottom code group, with quote data and optional
 * per-code images, and passes every result to the UI through the handler. A CodeRefreshThread
 * copies the visible codes and both pinned lists, then refreshCodes splits that range into two
 * comma-joined groups. It then either subscribes each group through the quote core or issues plain
 * refresh requests; the core path needs subscribeQuotes to have set isSubscribed and built
 * dataListener first. Updates from dataListener and _refresh are matched against codes and
 * resultMap, which initCodeStructs fills, and each match goes to the subclass's onQuoteUpdate
 * before message 100003 is posted once per batch. removeRequestsAndTimer undoes the subscriptions
 * using the same mode test that chose them.
 */
package com.talrotia.library.mq.watchlist;

import com.talrotia.library.components.PullToRefreshLayout;
import com.android.volley.VolleyError;
import app.core3.UsCoreHelper;
import app.log.Logger;
import app.pinnedheader.WatchlistAdapter;
import app.quote2.QuoteSubscriptionManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import app.quote7.DataItem;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import market.MarketType;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.resources.IntegerIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for watchlist fragments. Handles quote subscriptions for the top and bottom
 * code groups and the related image requests.
 */
public abstract class BaseWatchlistFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    /**
     * Synchronized because CodeRefreshThread copies these lists off the main thread while the UI
     * may change them.
     */
    public List<String> pinnedCodesTop = Collections.synchronizedList(new ArrayList());
    public List<String> pinnedCodesBottom = Collections.synchronizedList(new ArrayList());
    public List<List<String>> codeGroups = Collections.synchronizedList(new ArrayList());
    public int initialCount = 20;
    public int loadCount = 30;
    protected WatchlistAdapter adapter;
    protected PinnedHeaderRecyclerView recyclerView;
    protected String sortKeys[];
    /**
     * Comma-joined codes of the current range that fall in the top list; rebuilt on every
     * refreshCodes call and also read back to pick the image requests.
     */
    protected String firstGroupCodes = "";
    protected String secondGroupCodes = "";
    protected String urlTemplate = "";
    protected String[] primaryFields = new String[2];
    protected String[] secondaryFields = new String[2];
    protected String[] tertiaryFields = new String[2];
    protected boolean isSubscribed = false;
    protected ResponseCallback dataListener;
    /**
     * Maps a code to its image; a code whose image request failed is stored with a null value, so
     * containsKey tells a failed request apart from one never made.
     */
    Map<String, Drawable> drawableCache = new HashMap();
    protected String firstSortKey = "";
    protected String secondSortKey = "";
    protected String firstRequestKey = "";
    protected String secondRequestKey = "";
    private boolean hasNewData;
    private String defaultLabel = AppHelper.getString2(StringIds.default_label);
    /**
     * Static, so setRequestMode switches image requests on or off for every instance at once.
     */
    private static boolean requestDataEnabled = false;
    int w;
    /**
     * Each image cell is a third of the screen wide and three fifths of that tall, using integer
     * division: a 1080 pixel screen gives w = 360 and cellHeight = 360 / 5 * 3 = 216.
     */
    int cellHeight = (w = AppHelper.screenWidth / 3) / 5 * 3;

    class ImageResponseListener implements Response.Listener<Bitmap> {
        private String code;

        public ImageResponseListener(String str) {
            code = str;
        }

        /**
         * Wraps the bitmap and caches it under this listener's code, then posts 100003 so the list
         * redraws with the image; a listener built with an empty code caches nothing.
         */
        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code)) {
                drawableCache.put(code, new BitmapDrawable(response));
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    class ImageErrorListener implements Response.ErrorListener {
        String code;

        public ImageErrorListener(String str) {
            code = str;
        }

        /**
         * Caches null for the code so the failure is recorded rather than left absent, and still
         * posts 100003 so the row redraws without an image.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                drawableCache.put(code, null);
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    public abstract void loadData();

    /**
     * Must run before refreshCodes for the core path to be used, since it both sets isSubscribed
     * and creates the dataListener that the subscriptions are given.
     */
    protected void subscribeQuotes() {
        isSubscribed = true;
        dataListener = new ResponseCallback() {
            @Override
            public void onResponse(ResponseWrapper responseWrapper) {
                if (responseWrapper.getRequestName().contains("quoteDataSubscribeRaw")) {
                    if (responseWrapper.getData() instanceof List) {
                        List list = (List) responseWrapper.getData();
                    }
                } else {
                    // Any exception while reading the payload, such as a failed cast of the data
                    // map, is printed and the response is dropped.
                    try {
                        if (ResponseWrapper.STATUS_OK == responseWrapper.getStatus()) {
                            Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) responseWrapper.getData();
                            // Only codes that are in codes and already have a PorDataStruct in
                            // resultMap are passed on, so entries for codes not set up by
                            // initCodeStructs are ignored.
                            for (String code : map.keySet()) {
                                Map<String, Object> data = map.get(code);
                                if (codes.contains(code)) {
                                    PorDataStruct porDataStruct = (PorDataStruct) resultMap.get(code);
                                    if (porDataStruct != null) {
                                        onQuoteUpdate(code, porDataStruct, data);
                                        hasNewData = true;
                                    }
                                }
                            }
                            // The flag collects every match in the loop so a response of many
                            // codes posts a single 100003 redraw instead of one per code.
                            if (hasNewData) {
                                hasNewData = false;
                                mHandler.sendEmptyMessage(100003);
                            }
                        } else {
                            Logger.log(UsFieldKeys.otherEventName, getClass().getName() + "   onReceivedData: " + responseWrapper.getRequestName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Its only effect is to leave the adapter's edit mode when it is active.
     */
    protected void stopAutoScroll() {
        WatchlistAdapter snapTimerAdapter = adapter;
        if (snapTimerAdapter != null && snapTimerAdapter.isEditMode()) {
            adapter.exitEditMode();
        }
    }

    /**
     * Turns refresh-request events into handler messages: refresh start posts emptyMessageWhat,
     * and a code change posts messageWhat with the code array as the message object.
     */
    private class RequestCallback implements RefreshContentFragment.RefreshListener {
        private int emptyMessageWhat;
        private int messageWhat;


        public RequestCallback(int i, int i2) {
            messageWhat = i;
            emptyMessageWhat = i2;
        }

        @Override
        public void onRefreshStart() {
            mHandler.sendEmptyMessage(emptyMessageWhat);
        }

        @Override
        public void onCodesChanged(String[] strArr) {
            Message obtain = Message.obtain();
            obtain.what = messageWhat;
            obtain.obj = strArr;
            mHandler.sendMessage(obtain);
        }
    }

    class CodeRefreshThread extends Thread {
        private List<String> codes;
        private List<String> bottomCodes;
        private List<String> topCodes;
        private int refreshType;

        /**
         * Copies the range and both pinned lists at construction, so later edits to the shared
         * lists do not change what this run requests; this constructor leaves refreshType at 0.
         */
        public CodeRefreshThread(List<String> list) {
            codes = new ArrayList(list);
            topCodes = new ArrayList(pinnedCodesTop);
            bottomCodes = new ArrayList(pinnedCodesBottom);
        }

        public CodeRefreshThread(List<String> list, int i) {
            codes = new ArrayList(list);
            topCodes = new ArrayList(pinnedCodesTop);
            bottomCodes = new ArrayList(pinnedCodesBottom);
            refreshType = i;
        }

        public void run() {
            super.run();
            // An empty range makes no request and only hides the loading indicator.
            if (codes.size() > 0) {
                refreshCodes(codes, topCodes, bottomCodes, refreshType);
            } else {
                setLoadingVisibility(false);
            }
        }
    }

    /**
     * list is the requested range, list2 the top pinned list and list3 the bottom one; i is the
     * refresh type passed on to the core subscriptions.
     */
    private void refreshCodes(List<String> list, List<String> list2, List<String> list3, int i) {
        firstGroupCodes = "";
        secondGroupCodes = "";
        int size = list.size();
        if (size != 0) {
            int size2 = list2.size();
            int size3 = list3.size();
            String str = list.get(0);
            String str2 = list.get(size - 1);
            int i2 = 0;
            // Split the requested range into the part in the top list and the part in the bottom list
            if (list2.contains(str)) {
                int indexOf = list2.indexOf(str);
                if (list2.contains(str2)) {
                    firstGroupCodes = StockDisplayUtil.joinWithComma(list);
                } else if (list3.contains(str2)) {
                    for (int i3 = indexOf; i3 < size2; i3++) {
                        firstGroupCodes += list2.get(i3) + ",";
                    }
                    for (int i4 = 0; i4 < size3; i4++) {
                        String str3 = list3.get(i4);
                        secondGroupCodes += str3 + ",";
                        if (str3.equals(str2)) {
                            break;
                        }
                    }
                }
            } else if (list3.contains(str)) {
                // A range starting in the bottom list is sent whole as the second group, whatever
                // its last code is.
                secondGroupCodes = StockDisplayUtil.joinWithComma(list);
            }
            if (isSubscribed) {
                boolean streaming = AppStateFlags.isModeTwo();
                QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
                // Chart snapshots are used unless mode two is on and the update type is 1; in that
                // case the top quote subscription is dropped and one snapshot request covers the
                // fragment's full codes field rather than only this range.
                if (!streaming || SettingHelper.updateType != 1) {
                    if (!TextUtils.isEmpty(firstGroupCodes)) {
                        // The snapshot API depends on whether the group's sort key equals
                        // RequestCommand.contentType; each group is skipped when its string is
                        // empty.
                        core.subscribeChartSnapshot(UsFieldKeys.usWatchlistUpQuote, dataListener, MarketType.US_CORE, SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(firstSortKey) ? QuoteFieldKeys.wlUsStockCollapse : QuoteFieldKeys.wlUsStockCollapseDl), StockDisplayUtil.splitToList(firstGroupCodes, ","), new HashMap<>(), i);
                    }
                    if (!TextUtils.isEmpty(secondGroupCodes)) {
                        core.subscribeChartSnapshot(UsFieldKeys.usWatchlistDownQuote, dataListener, MarketType.US_CORE, SnapshotApiRegistry.getApi(RequestCommand.contentType.equals(secondSortKey) ? QuoteFieldKeys.wlUsStockCollapse : QuoteFieldKeys.wlUsStockCollapseDl), StockDisplayUtil.splitToList(secondGroupCodes, ","), new HashMap<>(), i);
                    }
                } else {
                    core.unsubscribeQuoteByName(UsFieldKeys.usWatchlistUpQuote, MarketType.US_CORE);
                    core.requestQuoteSnapshot(UsFieldKeys.usWatchlistUpQuote, dataListener, MarketType.US_CORE, codes, Arrays.asList(UsCoreHelper.dlssSymbolCodes));
                }
            } else {
                // Without subscriptions, each group gets a refresh request whose URL is the
                // template with the undefinedType placeholder replaced by that group's sort key;
                // the top group reports through messages 100001 and -1, the bottom through 100002
                // and -2.
                RequestCallback requestListener = new RequestCallback(100001, -1);
                String replace = urlTemplate.replace(RequestCommand.undefinedType, firstSortKey);
                if (isSubscribed) {
                    TextUtils.isEmpty(firstGroupCodes);
                }
                RequestCommand.requestRefreshPair(requestListener, replace, firstGroupCodes, "");
                RequestCallback requestListener2 = new RequestCallback(100002, -2);
                String replace2 = urlTemplate.replace(RequestCommand.undefinedType, secondSortKey);
                if (isSubscribed) {
                    TextUtils.isEmpty(secondGroupCodes);
                }
                RequestCommand.requestRefreshPair(requestListener2, replace2, secondGroupCodes, "");
            }
            // i2 was set to 0 at the top of the method and is used here as the counter for the
            // second group's loop.
            if (requestDataEnabled) {
                List<String> splitToList = StockDisplayUtil.splitToList(firstGroupCodes, ",");
                for (int i5 = 0; i5 < splitToList.size(); i5++) {
                    String str4 = splitToList.get(i5);
                    RequestCommand.requestBitmap(new ImageResponseListener(str4), new ImageErrorListener(str4), defaultLabel, str4, firstRequestKey, w, cellHeight);
                }
                List<String> splitToList2 = StockDisplayUtil.splitToList(secondGroupCodes, ",");
                while (i2 < splitToList2.size()) {
                    String str5 = splitToList2.get(i2);
                    RequestCommand.requestBitmap(new ImageResponseListener(str5), new ImageErrorListener(str5), defaultLabel, str5, secondRequestKey, w, cellHeight);
                    i2++;
                }
            }
        }
    }


    /**
     * Reads one integer size and applies it to all six header views; when subscribed, the third
     * header also gets a different title.
     */
    protected void applyHeaderTextSize(View view) {
        int integer = AppHelper.appResources.getInteger(IntegerIds.header_text_size);
        TextView textView = view.findViewById(ViewIds.header_first);
        TextView textView2 = view.findViewById(ViewIds.header_second);
        TextView textView3 = view.findViewById(ViewIds.header_third);
        if (isSubscribed) {
            textView3.setText(AppHelper.getString2(StringIds.subscribed_header_title));
        }
        TextView textView4 = view.findViewById(ViewIds.header_fourth);
        TextView textView5 = view.findViewById(ViewIds.header_fifth);
        TextView textView6 = view.findViewById(ViewIds.header_sixth);
        float f = integer;
        AppHelper.applyTextSize(textView, f);
        AppHelper.applyTextSize(textView2, f);
        AppHelper.applyTextSize(textView3, f);
        AppHelper.applyTextSize(textView4, f);
        AppHelper.applyTextSize(textView5, f);
        AppHelper.applyTextSize(textView6, f);
    }

    public abstract void onQuoteUpdate(String code, PorDataStruct porDataStruct, Map<String, Object> data);

    /**
     * Despite its name, i is compared with and stored as the adapter's view mode; edit mode is
     * left first, and the mode is set only when it differs.
     */
    public void scrollToIndex(int i) {
        WatchlistAdapter snapTimerAdapter = adapter;
        if (snapTimerAdapter != null) {
            if (snapTimerAdapter.isEditMode()) {
                adapter.exitEditMode();
            }
            if (i != adapter.getViewMode()) {
                adapter.setViewMode(i);
            }
        }
    }

    /**
     * Given a null or empty list, nothing happens and the existing maps are kept; otherwise both
     * maps are cleared and rebuilt. The first i codes get group type 0 and the rest type 1, so
     * list [A,B,C] with i = 2 puts A and B in group 0 and C in group 1.
     */
    public void initCodeStructs(List<String> list, int i) {
        if (list != null && list.size() != 0) {
            Map<String, Object> map = resultMap;
            if (map != null) {
                map.clear();
            }
            Map<String, List<String>> map2 = codeFields;
            if (map2 != null) {
                map2.clear();
            }
            for (int i2 = 0; i2 < list.size(); i2++) {
                String str = list.get(i2);
                PorDataStruct porDataStruct = new PorDataStruct(str);
                if (i2 < i) {
                    porDataStruct.setGroupType(0);
                } else {
                    porDataStruct.setGroupType(1);
                }
                // Every code is mapped to the same fieldList reference.
                codeFields.put(str, fieldList);
                resultMap.put(str, porDataStruct);
            }
        }
    }

    /**
     * Applies snapshot data the same way as dataListener: only DataGroup items with at least one
     * entry are read, and each matching code goes to onQuoteUpdate.
     */
    @Override
    public void _refresh(List<DataItem> list) {
        for (DataItem snapTimerAdapter : list) {
            if (snapTimerAdapter instanceof DataGroup) {
                DataGroup chartAdapter = (DataGroup) snapTimerAdapter;
                if (chartAdapter.getCount() > 0) {
                    for (QuoteStruct chartBean : ((DataGroup) snapTimerAdapter).getItems()) {
                        String code = chartBean.getCode();
                        Map<String, Object> data = chartBean.getFieldMap();
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            PorDataStruct porDataStruct = (PorDataStruct) resultMap.get(code);
                            if (porDataStruct != null) {
                                onQuoteUpdate(code, porDataStruct, data);
                                hasNewData = true;
                            }
                        }
                        // An entry with code "US" holding field "302" carries the trade status,
                        // which is stored on UsCoreHelper and announced with message 11113,
                        // separately from the watchlist rows.
                        if ("US".equals(code) && chartBean.getFieldMap().containsKey("302")) {
                            UsCoreHelper.tradeStatus = StockDisplayUtil.getMapString(chartBean.getFieldMap(), "302");
                            mHandler.sendEmptyMessage(11113);
                        }
                    }
                }
            }
        }
        // The loading indicator is hidden only when at least one row was updated.
        if (hasNewData) {
            hasNewData = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message message) {
        WatchlistAdapter snapTimerAdapter;
        // Message 10087, posted when the fragment is hidden, removes both pinned lists' codes from
        // the adapter's selection.
        if (message.what == 10087 && (snapTimerAdapter = adapter) != null) {
            snapTimerAdapter.selectedCodes.removeAll(pinnedCodesTop);
            adapter.selectedCodes.removeAll(pinnedCodesBottom);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the refreshing flag and ends the pull-to-refresh gesture as succeeded.
     */
    @Override
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    /**
     * getScrollX is the horizontal scroll offset, so this returns true and jumps to the first row
     * only when the list exists and that offset is nonzero.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        PinnedHeaderRecyclerView recyclerView2 = recyclerView;
        if (recyclerView2 == null || recyclerView2.getScrollX() == 0) {
            return false;
        }
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    protected void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        if (isSubscribed) {
            QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
            // Uses the same mode test as refreshCodes so the cancellations match the kind of
            // subscription that was made; the streaming branch unsubscribes only the top sort and
            // top quote names.
            if (!AppStateFlags.isModeTwo() || SettingHelper.updateType != 1) {
                core.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
                core.cancelSnapshot(UsFieldKeys.usWatchlistUpSort);
                core.cancelSnapshot(UsFieldKeys.usWatchlistDownSort);
                core.cancelAutoSnapshot(UsFieldKeys.usWatchlistUpQuote);
                core.cancelAutoSnapshot(UsFieldKeys.usWatchlistDownQuote);
                return;
            }
            core.clearCodeSubscription(UsFieldKeys.usMarketStatus);
            core.unsubscribeSortByName(UsFieldKeys.usWatchlistUpSort, MarketType.US_CORE);
            core.unsubscribeQuoteByName(UsFieldKeys.usWatchlistUpQuote, MarketType.US_CORE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // When the fragment is hidden, edit mode is left and 10087 is posted so _refreshUI clears
        // the pinned codes from the selection.
        if (!z) {
            stopAutoScroll();
            mHandler.sendEmptyMessage(10087);
        }
    }

    /**
     * Only mode 2 turns on the image requests made at the end of refreshCodes; any other value
     * turns them off.
     */
    public static void setRequestMode(int mode) {
        requestDataEnabled = (mode == 2);
    }
}
