/*
 * Fills a two-column quote list and two header price panels from refreshed data, doing the quote
 * work on a pool thread. _refresh hands the DataItems and listed codes to QuoteRunnable on
 * AppHelper.singlePool. It applies listed structs to their QuoteItems and checks the rest against
 * the left panel item's symbol to update panel prices. When a listed item changed it sends message
 * 2, and _refreshUI ends the pull-to-refresh and resets the adapter's codes. Pulling down calls
 * sendRequest, which stores a display mode parsed from a "HSI" query, rebuilds the row flags when
 * pendingReset is set and reloads the selected row into both panels.
 */
package app.chart;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote7.DataItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List fragment showing quote items with a left and a right price panel.
 */
public class QuoteListFragment extends RefreshContentFragment implements ItemSelectListener, SelectableAdapter.ItemSelectListener {

    // Internal UI references
    protected View rootView;
    protected ViewPagerListView listView;
    /**
     * Built in initViews; setupTabs and both click paths use it without a null check.
     */
    protected FuturesListAdapter adapter;
    protected PricePanel leftPanel;
    protected PricePanel rightPanel;
    /**
     * Read from string resources in initViews.
     */
    protected String underlyingCode;
    /**
     * Passed to the FuturesListAdapter constructor in initViews.
     */
    protected String dayKey;

    // Internal data structures
    protected Map<String, QuoteItem> itemMap = new HashMap<>();
    /**
     * Per-row flags shared with the adapter; the sendRequest response sets row i to 1 only if it
     * has a non-empty right code and displayModeLast equals displayModeDefault, otherwise 0.
     */
    protected SparseIntArray changedFlags = new SparseIntArray();
    protected boolean pendingReset = false;
    protected List<String> rightCodes = new ArrayList<>();
    protected List<String> leftCodes = new ArrayList<>();
    protected String[] codePair = new String[2];
    String placeholderA = "";
    String placeholderB = "";
    /**
     * Set by QuoteRunnable when a listed item changed during a pass, and cleared at the end of
     * that pass as message 2 is sent.
     */
    protected boolean hasNewData = false;

    // List of custom header views
    List<View> tabViews;

    // Hooks for subclasses
    public void onBeforeLoad() {
    }

    /**
     * onBeforeLoad and onAfterLoad run back to back in the sendRequest response, after the flag
     * rebuild and before the panels reload.
     */
    public void onAfterLoad() {
    }

    /**
     * Called first in onItemSelected(int, ...), before the adapter's selection changes.
     */
    protected void onItemSelectedHook(int position, QuoteItem left, QuoteItem right) {
    }

    /**
     * Called on the pool thread by QuoteRunnable for each struct whose code is empty or unlisted,
     * before the panel price checks.
     */
    public void onQuoteReceived(QuoteStruct struct) {
    }

    // Inflates the two panel views and attaches them to the adapter
    protected void setupTabs() {
        // View 0 becomes the left panel and view 1 the right, and each click listener is told its
        // side.
        tabViews = new ArrayList<>();
        tabViews.add(AppHelper.currentActivity.getLayoutInflater().inflate(ResourceIds.price_panel, null));
        tabViews.add(AppHelper.currentActivity.getLayoutInflater().inflate(ResourceIds.price_panel, null));
        tabViews.get(0).setOnClickListener(new TabClickListener(true));
        tabViews.get(1).setOnClickListener(new TabClickListener(false));

        int sampleWidth = (int) MarketUtil.getSampleWidth();

        for (View v : tabViews) {
            View m = v.findViewById(ViewIds.panel_content);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
            p.setMargins(0, 0, sampleWidth, 0);
            m.setLayoutParams(p);
        }
        rightPanel = new PricePanel((LinearLayout) tabViews.get(1), this);
        leftPanel = new PricePanel((LinearLayout) tabViews.get(0), this);
        // setHeaderFooter needs the adapter that initViews creates before calling setupTabs.
        adapter.setHeaderFooter(tabViews.get(0), tabViews.get(1));
    }

    @Override
    public void _refresh(List<DataItem> datas) {
        // The base class handles the list first; then QuoteRunnable reads the same list with the
        // inherited codes on AppHelper.singlePool, away from the calling thread.
        super._refresh(datas);
        AppHelper.singlePool.execute(new QuoteRunnable(datas, codes));
    }

    // Finishes the pull-to-refresh and passes the current codes to the adapter.
    @Override
    public void _refreshUI(Message msg) {
        // Only message 2, sent by QuoteRunnable after a listed item changed, is handled; other
        // messages are ignored and the base _refreshUI is not called.
        if (msg.what == 2) {
            // Ends the pull-to-refresh with REFRESH_SUCCEED only when one was started from the
            // swipe listener.
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
            }
            if (adapter != null) {
                adapter.setCodes(leftCodes, rightCodes);
            }
        }
    }

    /**
     * Does nothing until rootView is set. Pulling the swipe layout sets isRefreshing and calls
     * sendRequest; the flag is cleared in _refreshUI when message 2 arrives.
     */
    public void initViews() {
        if (rootView != null) {
            underlyingCode = AppHelper.getString2(StringIds.underlying_code);
            swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pull_to_refresh);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    sendRequest();
                }
            });
            listView = (ViewPagerListView) rootView.findViewById(ViewIds.list_view);
            listView.setSwipe(swipe);

            // The adapter shares itemMap, both code lists and changedFlags with this fragment, and
            // must exist before setupTabs.
            adapter = new FuturesListAdapter(itemMap, leftCodes, rightCodes, dayKey, this, swipe);
            adapter.setSparseValues(changedFlags);
            listView.setAdapter(adapter);

            setupTabs();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(QuoteItem item) {
        // Scrolls to the adapter's current selection; valid items then go to the left panel and
        // others to the right.
        listView.smoothScrollToPosition(adapter.getSelectedIndex());
        adapter.notifyDataSetChanged();
        if (item.getValid()) {
            leftPanel.setItem(item);
        } else {
            rightPanel.setItem(item);
        }
    }

    // Scrolls the list back to the top unless it is already there.
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when there is no list or it is already at the top; otherwise returns true
        // at once and jumps to row 0 later through mHandler.
        if (listView == null) return false;
        if (listView.isAtTop()) {
            return false;
        } else
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        return true;
    }

    // Requests the HSI data and refreshes the selected row's panels on response.
    @Override
    public void sendRequest() {
        // Queries the quote URL with code HSI; on a failed request AppHelper.RefreshErrorListener
        // gets the error and this response handler does not run.
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                // Stored before the flag rebuild so the default-mode check sees the new value.
                // Example: with pendingReset true, three left codes and rightCodes ["A"], row 0
                // gets 1 in default mode and rows 1 and 2 get 0.
                MarketUtil.displayModeLast = MarketUtil.parseLastCount(response);

                // Resets the unchange color flag
                if (pendingReset) {
                    pendingReset = false;
                    for (int i = 0; i < leftCodes.size(); i++) {
                        if (rightCodes.size() > i && !TextUtils.isEmpty(rightCodes.get(i))) {
                            changedFlags.put(i, MarketUtil.displayModeLast == MarketUtil.displayModeDefault ? 1 : 0);
                        } else {
                            changedFlags.put(i, 0);
                        }
                    }
                }

                onBeforeLoad();

                onAfterLoad();
                // A panel whose list has no entry at the selected index keeps its item; the
                // itemMap lookup can yield null for a code.
                int selectedIdx = adapter.getSelectedIndex();
                if (selectedIdx >= 0 && leftCodes.size() > selectedIdx) {
                    leftPanel.setItem(itemMap.get(leftCodes.get(selectedIdx)));
                }
                if (selectedIdx >= 0 && rightCodes.size() > selectedIdx) {
                    rightPanel.setItem(itemMap.get(rightCodes.get(selectedIdx)));
                }

                // The hint animation plays on every successful response.
                MarketUtil.playHintAnimation(AppHelper.primaryFragment.view);
            }
        }, new AppHelper.RefreshErrorListener(), AppHelper.getString2(StringIds.quote_url) + "?code=HSI", null);
    }

    @Override
    public void onItemSelected(int position, QuoteItem left, QuoteItem right) {
        // The hook runs before setSelectedIndex, so it sees the previous selection. Panels are
        // filled only when left is non-null with getIndex() at most 1.
        onItemSelectedHook(position, left, right);
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (left != null && left.getIndex() <= 1) {
            if (leftPanel != null)
                leftPanel.setItem(left);
            if (rightPanel != null) {
                rightPanel.setItem(right);
            }
        }
        // Notified twice: before the scroll and again after the panels change.
        adapter.notifyDataSetChanged();
    }

    /* Opens the chart for the item shown in the left or right panel */
    class TabClickListener implements View.OnClickListener {
        private boolean left;

        public TabClickListener(boolean left) {
            this.left = left;
        }

        @Override
        public void onClick(View v) {
            // isChartBackNav is set once a row is selected, even if the chosen panel or its item
            // is null and nothing opens; the chart is opened with "I5".
            if (adapter.getSelectedIndex() < 0)
                return;
            AppHelper.isChartBackNav = true;
            if (left) {
                if (leftPanel == null)
                    return;
                if (leftPanel.item == null)
                    return;
                AppHelper.extraQuery = leftPanel.item.getCode();
            } else {
                if (rightPanel == null)
                    return;
                if (rightPanel.item == null)
                    return;
                AppHelper.extraQuery = rightPanel.item.getCode();
            }

            AppHelper.openChart(AppHelper.currentActivity,
                    AppHelper.extraQuery, "I5");
        }
    }

    /*
    handles real-time updates for displayed underlying quote,
    and stock listed in this fragment.
    */
    class QuoteRunnable implements Runnable {
        private List<DataItem> items;
        private List<String> codeList;

        public QuoteRunnable(List<DataItem> items, List<String> codeList) {
            this.items = items;
            this.codeList = codeList;
        }

        @Override
        public void run() {
            // Only DataGroup entries with a positive count are read; other DataItems are skipped.
            for (DataItem item : items) {
                if (item instanceof DataGroup) {
                    DataGroup group = (DataGroup) item;
                    if (group.getCount() > 0) {
                        for (QuoteStruct struct : group.getItems()) {
                            String code = struct.getCode();
                            // Listed codes only update their QuoteItem; the rest go to
                            // onQuoteReceived and then the price checks.
                            if (!TextUtils.isEmpty(code) && codeList.contains(code)) {
                                QuoteItem quoteItem = itemMap.get(code);
                                if (quoteItem != null) {
                                    hasNewData = true;
                                    quoteItem.applyQuoteData(struct);
                                }
                            } else {
                                onQuoteReceived(struct);
                                // With no left item the symbol is null and no unlisted struct
                                // matches.
                                String symbol = leftPanel.item == null ? null : leftPanel.item.getSymbol();
                                if (code != null && code.equals(symbol)) {
                                    // Only structs with field "49" or "34" move prices. The right
                                    // price is tried when a row is selected and the display mode
                                    // is default or the right panel has no price text; the left
                                    // only on "49". updatePrice runs on this pool thread, and
                                    // redraw is posted to mHandler only when it returns true.
                                    if (struct.getFieldValueMap().containsKey("49") || struct.getFieldValueMap().containsKey("34")) {
                                        if (rightPanel != null && adapter.getSelectedIndex() >= 0 && ((MarketUtil.displayModeLast == MarketUtil.displayModeDefault ||
                                                TextUtils.isEmpty(rightPanel.priceText)) && rightPanel.updatePrice())
                                        ) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    rightPanel.redraw();
                                                }
                                            });
                                        }
                                        if (struct.getFieldValueMap().containsKey("49")) {
                                            if (leftPanel.updatePrice()) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        leftPanel.redraw();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Unlisted structs never set hasNewData, so a pass holding only those sends no message
            // and leaves the refresh indicator and adapter codes as they are.
            if (hasNewData) {
                hasNewData = false;
                mHandler.sendEmptyMessage(2);
            }
        }
    }
}
