/*
 * List fragment base that tracks quote codes, a result entry per code and an icon per code, and
 * sends its own quote and icon requests through RequestCommand. A sort response that matches
 * sortId rewrites codes, patches codeFields and resultMap, posts the list to the adapter and
 * starts a CodesRequestThread on the visible codes. That thread compares a snapshot of codesToPend
 * against previousCodes when commandType is "2" and submits the request. It then fetches icons
 * once or schedules a repeating two-minute icon task. pendLock guards the pending list, the
 * baseline and the task state shared by these threads.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import app.gesture.GestureUtil;
import app.model2.QuoteStruct;
import app.model2.SortStruct;
import com.android.volley.VolleyError;
import app.portfolio.GenericListAdapter;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SimpleQuoteFragment extends QuoteRefreshFragment implements AbsListView.OnScrollListener {
    /**
     * Pending codes for quote and icon requests. Every access in this class goes through pendLock.
     */
    public List<String> codesToPend = new ArrayList<String>();
    /**
     * Guards codesToPend, previousCodes, refreshTask and timerScheduled.
     */
    private final Object pendLock = new Object();
    protected MyListViewItemNoMove listView2;
    public List<String> previousCodes = new ArrayList<String>();

    public String iconRequestParams;
    /**
     * Static, so every instance shares this switch, which is set through setRefreshEnabled.
     */
    protected static boolean refreshEnabled = false;
    public Map<String, Drawable> iconDrawables = new HashMap<String, Drawable>();
    public String requestKey = AppHelper.getString2(StringIds.icon_url);
    protected Timer refreshTimer = new Timer();
    protected boolean autoRefresh = true;
    protected TimerTask refreshTask;
    protected boolean timerScheduled;
    protected int columnWidth;
    /**
     * columnWidth is a third of the screen width and iconSize is three fifths of it with integer
     * division. For example, 720 px gives 240 and 144.
     */
    protected int iconSize = (columnWidth = AppHelper.screenWidth / 3) / 5 * 3;
    public int sortId = -1;

    /**
     * Markets other than types 1 and 2 keep the previous iconRequestParams.
     */
    private void updateRequestType(String market){
        switch (AppHelper.resolveMarketType(market)) {
            case 1:
                iconRequestParams = "&type=csistock";
                break;
            case 2:
                iconRequestParams = "&type=szstock";
                break;
        }
    }

    /**
     * Only state 1 enables icon refreshing; any other value disables it.
     */
    public static void setRefreshEnabled(int state) {
        if (state == 1) {
            refreshEnabled = true;
        } else {
            refreshEnabled = false;
        }
    }

    /**
     * Cancels the current task but keeps the Timer, so a later thread can schedule a new task.
     */
    public void stopRefreshTimer() {
        synchronized (pendLock) {
            if (refreshTask != null) {
                refreshTask.cancel();
                timerScheduled = false;
            }
        }
    }

    /**
     * Copies the list under the lock, so callers iterate a stable list even if the field is later
     * replaced.
     */
    private List<String> pendingSnapshot() {
        synchronized (pendLock) {
            return new ArrayList<String>(codesToPend);
        }
    }

    /**
     * On success the drawable is stored and message 2 is sent to mHandler.
     */
    public class BitmapSuccessListener implements Response.Listener<Bitmap> {
        protected String code;

        public BitmapSuccessListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code)) {
                iconDrawables.put(code, new BitmapDrawable(response));
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * On failure only null is recorded for the code; unlike success, no message is sent.
     */
    public class BitmapFailureListener implements Response.ErrorListener {
        String code;

        public BitmapFailureListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                iconDrawables.put(code, null);
            }
        }
    }

    /**
     * Walks a copy of the list. Every code except the skipped one gets its own request, with
     * params set for its market just before the request.
     */
    public void requestBitmaps(List<String> codes) {
        List<String> codes2 = new ArrayList<String>(codes);

        for (String v : codes2
        ) {
            if ("HSIS.AOI".equals(v)) {
                continue;
            }
            updateRequestType(v);
            RequestCommand.requestBitmap(new BitmapSuccessListener(v), new BitmapFailureListener(v),
                    requestKey, v, iconRequestParams, columnWidth, iconSize);
        }
    }
    public GenericListAdapter listener;
    /**
     * Stores the new request id in sortId, so handleSortStruct accepts only this request's
     * response. On failure the trace is printed and the previous sortId is returned.
     */
    public int sendCommand(String key, String requestCode, String marketType, String deviceType, int count, int subCount, String fieldSetA, String fieldSetB, String fieldSetC) {
        try {
            sortId = RequestCommand.fetchStatusSync(key, sortId, commandType, requestCode, marketType, deviceType, count, subCount, fieldSetA, fieldSetB, fieldSetC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortId;
    }

    public abstract void updateItem2(String code, PorDataStruct porDataStruct, Map<String, Object> priceMap);

    /**
     * Null or empty newCodes clears both maps, and empty oldCodes rebuilds them. Otherwise added
     * codes get entries (and icons when refresh is on) and dropped codes lose theirs. oldCodes
     * must not be null when newCodes has items.
     */
    public void updateCodeSubscriptions(List<String> newCodes, List<String> oldCodes) {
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

                    if (refreshEnabled && autoRefresh) {
                        this.requestBitmaps(addedCodes);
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
     * Null or empty input leaves resultMap as it is. Otherwise every entry is replaced by a blank
     * PorDataStruct per code.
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

    @Override
    public List<String>[] checkCodes(List<String> codesFromPolling, List<String> userSelectedCodes) {
        List<String> tempCodes1 = new ArrayList<String>();
        List<String> tempCodes2 = new ArrayList<String>();
        tempCodes1.addAll(codesFromPolling);
        tempCodes2.addAll(userSelectedCodes);

        List<String>[] mergedList = new ArrayList[2];
        List<String> mergedArrayList1 = new ArrayList<String>();
        List<String> mergedArrayList2 = new ArrayList<String>();

        for (String s1 : tempCodes1
        ) {
            if (!tempCodes2.contains(s1)) {
                mergedArrayList1.add(s1);
            }
        }
        for (String s2 : tempCodes2
        ) {
            if (!tempCodes1.contains(s2)) {
                mergedArrayList2.add(s2);
            }
        }

        mergedList[0] = new ArrayList<String>(mergedArrayList1);
        mergedList[1] = new ArrayList<String>(mergedArrayList2);

        return mergedList;
    }



    /**
     * Works on a snapshot of codesToPend taken at start, so later changes to the field affect only
     * later threads or timer runs.
     */
    public class CodesRequestThread extends Thread {

        @Override
        public void run() {
            super.run();

            List<String> pending = pendingSnapshot();
            // commandType "2" sends only the change: new codes are submitted and dropped codes go
            // to cacheCodeNameLists. The diff and the baseline update happen in one lock section,
            // so two threads never diff against the same baseline.
            if (commandType.equals("2")) {
                List<String> codesToUpdateList[];
                synchronized (pendLock) {
                    codesToUpdateList = checkCodes(pending, previousCodes);
                    previousCodes.clear();
                    previousCodes.addAll(pending);
                }
                RequestCommand.cacheCodeNameLists(codesToUpdateList[1], fieldList);
                RequestCommand.submitCodeListRequest(codesToUpdateList[0], fieldList, commandType);
            } else {
                // Other command types resend the whole snapshot and then store it as the baseline.
                RequestCommand.submitCodeListRequest(pending, fieldList, commandType);
                synchronized (pendLock) {
                    previousCodes.clear();
                    previousCodes.addAll(pending);
                }
            }

            if (refreshEnabled && autoRefresh) {
                // Update type 0 fetches icons once for this snapshot. Any other type schedules at
                // most one repeating task that fires at once and then every 120000 ms (2 minutes),
                // taking a fresh snapshot on each run.
                if (SettingHelper.updateType == 0) {
                    requestBitmaps(pending);
                } else {
                    synchronized (pendLock) {
                        if (!timerScheduled) {
                            refreshTask = new TimerTask() {
                                @Override
                                public void run() {
                                    requestBitmaps(pendingSnapshot());
                                }
                            };
                            refreshTimer.schedule(refreshTask, 0, 1000 * 120);
                            timerScheduled = true;
                        }
                    }
                }
            } else {
                stopRefreshTimer();
            }
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> fieldIdCodeMap) {
        String code = quoteStruct.getCode();
        Map<String, Object> map = quoteStruct.getFieldMap();

        // Null or empty codes are skipped. Here a matching code only sets isNeedRefresh: no trade
        // status is read and no UI refresh is posted.
        if (code != null && !"".equals(code)) {
            if (codes.contains(code)) {
                PorDataStruct struct = (PorDataStruct) resultMap.get(code);
                if (struct != null) {
                    updateItem2(code, struct, map);
                    isNeedRefresh = true;
                }
            }
        }

    }


    @Override
    public void handleSortStruct(SortStruct sortStruct, HashMap<String, Object> fieldIdCodeMap) {
        // Only the response to the request id kept in sortId is applied. The old codes go into a
        // local list that shadows the previousCodes field, so the subscription diff compares old
        // against new.
        super.handleSortStruct(sortStruct, fieldIdCodeMap);
        if (sortId == sortStruct.getRequestId()) {
            List<String> previousCodes = new ArrayList<>();
            if (codes != null) {
                previousCodes.addAll(codes);
                codes.clear();
                if (sortStruct.getCodes() != null) {
                    codes.addAll(sortStruct.getCodes());
                }
            }
            updateCodeSubscriptions(sortStruct.getCodes(), previousCodes);
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.setItems(codes);
                    }
                });

            }
            // An empty result passes the pending codes to cacheCodeNameLists, then clears the
            // pending list and the baseline under the lock.
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                synchronized (pendLock) {
                    if (codesToPend.size() > 0) {
                        RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
                        codesToPend.clear();
                        this.previousCodes.clear();
                    }
                }
            } else {
                // Otherwise the visible rows replace the pending list and a request thread starts.
                List<String> step1 = StockDisplayUtil.getVisibleItems(listView2, codes);
                synchronized (pendLock) {
                    codesToPend.clear();
                    codesToPend.addAll(step1);
                }
                new CodesRequestThread().start();
            }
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
        // Touch scrolling and fling both set the shared scrolling flag; idle clears it.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                AppHelper.listScrolling = false;
                GestureUtil.onScrollIdle();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                AppHelper.listScrolling = true;
                break;
            case SCROLL_STATE_FLING:
                AppHelper.listScrolling = true;
                break;
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            // The cap is 50 codes with update type 0 and 20 otherwise. Lists within the cap return
            // early and keep the current request.
            int maxShow = (SettingHelper.updateType == 0) ? 50 : 20;

            if (codes.size() <= maxShow) {
                return;
            }

            // The field is replaced under the lock, so snapshots taken earlier keep the old list.
            synchronized (pendLock) {
                codesToPend.clear();
                codesToPend = StockDisplayUtil.getVisibleItems(view, codes);
            }
            // The old task is cancelled so the new thread can schedule one for the new rows.
            stopRefreshTimer();
            new CodesRequestThread().start();
        }

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when there is no list or it is already at the top, and true after
        // scrolling to row 0.
        AbsListView absListView = listView2;
        if (absListView == null) {
            return false;
        }
        boolean isBegin = false;

        isBegin = ((MyListViewItemNoMove) absListView).isAtTop();

        if (isBegin)
            return false;
        listView2.setSelection(0);

        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the fragment stops the icon timer, as pausing does.
            stopRefreshTimer();
        }
    }

}
