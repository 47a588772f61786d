/*
 * Shared base for the alert monitor pages. sendRequest loads the alert list for requestType
 * through AlertManager; the callback stores the returned codes, passes the data to the subclass's
 * onDataLoaded and marks the page loaded. Pushed quote data reaches _refresh, is copied and
 * scanned on AppHelper.singlePool, and the names of codes in that list are written to
 * AlertManager.codeNameCache. When a batch writes any, onStatusLoaded is posted to mHandler with
 * the whole cache.
 */
package app.alarm;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.RefreshContentFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.resources.StringIds;
import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;

public abstract class BaseMonitorFragment extends RefreshContentFragment {

    HashMap<String, String> codeNames = new HashMap<String, String>();

    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;

    protected boolean loaded = false;

    public int requestType;

    protected void initTimeFormats() {
        // Both formats use the "Hongkong" zone ID, so times read the same whatever the device
        // zone; HH:mm is a 24-hour clock and dd/MM puts day before month.
        TimeZone timezone = TimeZone.getTimeZone("Hongkong");
        timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(timezone);
        dateFormat = new SimpleDateFormat("dd/MM");
        dateFormat.setTimeZone(timezone);
    }

    protected void initCodeNames() {
        // Clears first so a repeat call leaves only these six labels, each looked up through
        // AppHelper.getString2.
        codeNames.clear();
        codeNames.put("36", AppHelper.getString2(StringIds.alarmTypeLabel36));
        codeNames.put("38", AppHelper.getString2(StringIds.alarmTypeLabel38));
        codeNames.put("40", AppHelper.getString2(StringIds.alarmTypeLabel40));
        codeNames.put("52", AppHelper.getString2(StringIds.alarmTypeLabel52));
        codeNames.put("53", AppHelper.getString2(StringIds.alarmTypeLabel53));
        codeNames.put("202", AppHelper.getString2(StringIds.alarmTypeLabel202));
    }

    protected abstract void onDataLoaded(Map<String, Object> data);

    protected abstract void onStatusLoaded(Map<String, String> map);

    /**
     * Only onDataLoaded acts; sort requests, removals and loading notices are ignored here.
     */
    SortListener callback = new SortListener() {
        @Override
        public void onSortRequested() {

        }

        @Override
        public void onDataLoaded(Map<String, Object> data, List<String> codes) {
            // codes is stored before the subclass sees the data, so DataRefreshTask filters later
            // pushes against the new list.
            BaseMonitorFragment.this.codes = codes;
            BaseMonitorFragment.this.onDataLoaded(data);
            loaded = true;
        }

        @Override
        public void onItemRemoved(int position) {

        }

        @Override
        public void setLoading(boolean loading) {

        }
    };

    @Override
    public void _refresh(List<DataItem> dataItems) {
        // Copies the list before handing it to the pool, so the background scan is not affected by
        // later changes to the caller's list.
        DataRefreshTask task = new DataRefreshTask();
        task.copyItems(dataItems);
        AppHelper.singlePool.execute(task);
    }

    // Caches the pushed names of the monitored codes and hands them to the UI thread
    class DataRefreshTask implements Runnable {
        private List<DataItem> items;

        private void copyItems(List<DataItem> copy) {
            items = new ArrayList<>(copy);
        }

        @Override
        public void run() {
            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup group = (DataGroup) item;
                    if (group.getCount() > 0) {
                        for (QuoteStruct quoteStruct : group.getQuotes()) {
                            String code = quoteStruct.getCode();
                            Map<String, Object> map = quoteStruct.getFieldMap();
                            // Only non-empty codes found in codes are cached; the stored name is
                            // picked by AppHelper.selectByLanguage from field map entries "2", "3"
                            // and "4".
                            if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                                hasNewData = true;
                                AlertManager.codeNameCache.put(code, AppHelper.selectByLanguage(map.get("2"), map.get("3"), map.get("4")));
                            }
                        }
                    }
                }
            }
            // Reset after posting, so one post covers every name cached in this batch.
            if (hasNewData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStatusLoaded(AlertManager.codeNameCache);
                    }
                });
                hasNewData = false;
            }

        }
    }

    /**
     * Set by DataRefreshTask when a batch cached at least one name.
     */
    boolean hasNewData = false;

    @Override
    public void sendRequest() {
        // Results come back through callback, which fills codes and calls onDataLoaded.
        AlertManager.loadAlertList(requestType, callback);
    }

    @Override
    public void _refreshUI(Message msg) {

    }
}
