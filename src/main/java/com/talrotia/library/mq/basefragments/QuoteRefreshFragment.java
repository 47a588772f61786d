/*
 * Drives quote data requests and hands received data to subclasses. dispatchRequest calls
 * startMyTimer, which reads SettingHelper.updateType and either sends one request or starts a
 * timer whose ticks post message 201 to mHandler. _refreshUI answers 201 with sendRequest when
 * isStruct108 is set. Received items pass through _refresh to DataRefreshRunnable on
 * AppHelper.singlePool, where subclasses fill a shared map via handleQuoteStruct and
 * handleSortStruct. By setting isNeedRefresh they get handleUI called with a copy of that map on
 * the handler's thread.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.quote7.DataItem;
import app.gesture.GestureUtil;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.model2.SortStruct;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extension of {@link RefreshContentFragment} which requests quote data by timer or
 * by pull-to-refresh and hands the received structs to subclasses.
 */
public abstract class QuoteRefreshFragment extends RefreshContentFragment {

    /**
     * Set by startMyTimer: "2" for mode 1, and "1" for modes 0, 2 and 3.
     */
    public String commandType = "2";
    public Timer mTimer;
    public TimerTask mTask;
    /**
     * Cleared at the start of each background pass; a subclass handler must set it for the UI
     * update to run.
     */
    protected boolean isNeedRefresh = false;

    private void destoryTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any existing timer so only one runs; the task is created here but not scheduled.
     * Timer(true) runs on a daemon thread.
     */
    public void initTimer() {
        destoryTimer();
        mTimer = new Timer(true);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message; _refreshUI sends the request itself from
                // the handler.
                mHandler.sendEmptyMessage(201);
            }
        };
    }

    public void cancleMyTimer() {
        // Only modes 2 and 3 create a timer, but the mode may have changed since it was started,
        // so any timer is cancelled whatever the mode is now.
        destoryTimer();
    }

    @Override
    public void _refresh(List<DataItem> items) {
        super._refresh(items);
        DataRefreshRunnable r = new DataRefreshRunnable();
        r.setItems(items);
        // The list is copied before it goes to the background pool, so later changes to the
        // caller's list do not reach this pass; a null list throws here.
        AppHelper.singlePool.execute(r);
    }

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 201 && isStruct108) {
            sendRequest();
        }
    }

    @Override
    public void removeRequestsAndTimer() {
        cancleMyTimer();
        removeRequest();
        super.removeRequestsAndTimer();
    }


    @Override
    public void sendRequest() {

    }

    public void removeRequest() {

    }

    /**
     * Mode 1 sends once with command "2", and mode 0 sends once with command "1". Modes 2 and 3
     * poll every 3000 or 5000 ms, with the first tick right away since the delay is 0. Any other
     * value does nothing.
     */
    public void startMyTimer() {
        if (SettingHelper.updateType == 1) {
            commandType = "2";
            sendRequest();
        } else if (SettingHelper.updateType == 2) {
            commandType = "1";
            initTimer();
            mTimer.scheduleAtFixedRate(mTask, 0, 3000);
        } else if (SettingHelper.updateType == 3) {
            commandType = "1";
            initTimer();
            mTimer.scheduleAtFixedRate(mTask, 0, 5000);
        } else if (SettingHelper.updateType == 0) {
            commandType = "1";
            sendRequest();
        }
    }

    public void initPullToRefresh(View v) {
        swipe = (PullToRefreshLayout) v.findViewById(ViewIds.pullToRefreshLayout);
        // Pull-to-refresh is enabled only in mode 0, where no polling timer is started.
        if (SettingHelper.updateType == 0) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest();
                }
            });
        } else {
            swipe.setPullable(false);
        }
    }

    class DataRefreshRunnable implements Runnable {

        private List<DataItem> items;

        public void setItems(List<DataItem> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public void run() {
            // isTesting stays true for the whole pass and is cleared only once the UI update, if
            // any, has run.
            AppHelper.isTesting = true;
            isNeedRefresh = false;
            final HashMap<String, Object> data = new HashMap<>();

            // upadte data
            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup dataGroup = (DataGroup) item;
                    if (dataGroup.getCount() > 0) {
                        for (QuoteStruct q : dataGroup.getItems()) {
                            handleQuoteStruct(q, data);
                        }
                    }
                } else if (item instanceof SortStruct) {
                    SortStruct sort = (SortStruct) item;
                    handleSortStruct(sort, data);
                }
            }


            if (isNeedRefresh) {
                // handleUI receives a copy of the map, so it works on a fixed set of entries.
                final HashMap<String, Object> snapshot = new HashMap<>(data);
                // update UI
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                        }

                        handleUI(snapshot);

                        // Posted again so that the flag is cleared and afterRefresh runs only
                        // after the current message has finished.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.isTesting = false;
                                GestureUtil.afterRefresh();
                            }
                        });

                    }
                });

            } else {
                AppHelper.isTesting = false;
                GestureUtil.afterRefresh();
            }
        }
    }

    public void handleSortStruct(SortStruct sort, HashMap<String, Object> data) {

    }

    public abstract void handleUI(HashMap<String, Object> data);

    public abstract void handleQuoteStruct(QuoteStruct q, HashMap<String, Object> data);

    /**
     * check two lists
     *
     * @return 0:removed codes, 1:added codes
     */
    public List<String>[] checkCodes(List<String> origin, List<String> afterSort) {
        // Example: origin [A, B, C] and afterSort [B, C, D] give [[A], [D]]. A missing code that
        // occurs twice is listed twice, and contains makes the work grow with the product of both
        // sizes.
        List<String> originList = new ArrayList<String>(origin);
        List<String> afterList = new ArrayList<String>(afterSort);
        List<String>[] array = new ArrayList[2];
        ArrayList<String> removeCode = new ArrayList<String>();
        ArrayList<String> addCode = new ArrayList<String>();
        for (String s1 : originList) {
            if (!afterList.contains(s1)) {
                removeCode.add(s1);
            }
        }
        for (String s2 : afterList) {
            if (!originList.contains(s2)) {
                addCode.add(s2);
            }
        }
        array[0] = new ArrayList<String>(removeCode);
        array[1] = new ArrayList<String>(addCode);
        return array;

    }

    @Override
    public void dispatchRequest() {
        // Marks a request as sent, then polls or sends once according to updateType.
        hasSend = true;
        startMyTimer();
    }

}
