/*
 * Keeps a selectable two-column quote list and two header price panels in step with incoming quote
 * structs. handleQuoteStruct sorts each struct. Listed codes update their QuoteItem in itemMap. A
 * "HSI" struct carrying field "292" goes to onStatusChanged. Structs for which isUnderlyingQuote
 * returns true may update panel prices. Instead of touching views, it records marker keys in the
 * output map, which handleUI reads to reset the adapter codes or redraw a panel. leftCodes and
 * rightCodes are index-aligned, so row i pairs leftCodes[i] with rightCodes[i].
 */
package app.chart;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;

import app.model2.QuoteStruct;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for quote-list fragments with a left and a right price panel,
 * updated from incoming quote structs.
 */
public abstract class BaseQuoteFragment extends QuoteRefreshFragment implements ItemSelectListener, SelectableAdapter.ItemSelectListener {

    // Internal UI references
    protected View rootView;
    protected ViewPagerListView listView;
    protected SelectableAdapter adapter;
    /**
     * Bound to the first inflated price_panel view; a click on it opens the chart for its item's
     * code.
     */
    protected PricePanel leftPanel;
    protected PricePanel rightPanel;

    // Items to display
    protected Map<String, QuoteItem> itemMap = new HashMap<String, QuoteItem>();
    /**
     * Per-row flags handed to the adapter through setSparseValues; updateChangedFlags sets row i
     * to 1 only when that row has a non-empty right code and displayModeLast equals
     * displayModeDefault, otherwise 0.
     */
    protected SparseIntArray changedFlags = new SparseIntArray();
    /**
     * Flags are rebuilt only while this is true, and updateChangedFlags clears it, so each time it
     * is set allows one rebuild.
     */
    protected boolean pendingReset = false;
    /**
     * Parallel to leftCodes by index; an empty or missing entry at i means row i has no right
     * item.
     */
    protected List<String> rightCodes = new ArrayList<String>();
    protected List<String> leftCodes = new ArrayList<String>();

    // Keys for UI operations
    protected final String adapterKey = "adapter", underlyKey = "underly",
            statusKey = "status", dayKey = "day", chartKey = "chart";
    /**
     * Starts at -1 and is not set by the first-load branch, so the status after the first one is
     * compared against -1.
     */
    int lastStatus = -1;
    /**
     * True until the first status arrives; that first status reloads the panels through
     * refreshPanels whatever its value.
     */
    boolean firstLoad = true;
    /**
     * Passed as the title argument when initViews builds a FuturesListAdapter.
     */
    protected String defaultTitle = AppHelper.getString2(StringIds.default_title);

    // List of custom header views
    List<View> tabViews;

    // Underlying code matched against incoming quotes
    public String underlyingCode;

    /**
     * Passes the quote struct to both panels.
     */
    private void notifyPanels(QuoteStruct struct) {
        // Either panel is still null before setupTabs has run, so each is checked on its own.
        if (leftPanel != null)
            leftPanel.onQuoteEvent(struct);
        if (rightPanel != null)
            rightPanel.onQuoteEvent(struct);
    }

    // Sets the unchange color flag
    public void updateChangedFlags() {
        // Example: in default mode with two left codes and rightCodes ["A", ""], row 0 gets 1 and
        // row 1 gets 0; rows past the end of rightCodes also get 0.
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
    }

    /**
     * Stores the parsed status (0 is the default given to parseIntOrDefault) in the shared
     * MarketUtil.displayModeLast at once on the calling thread, then posts the flag and panel work
     * and the hint animation to mHandler. An exception thrown while parsing or posting is printed
     * and dropped.
     */
    public void onStatusChanged(String statusField, HashMap<String, Object> output) {
        try {
            final int statusCode = StringUtil.parseIntOrDefault(statusField, 0);
            MarketUtil.displayModeLast = statusCode;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first status always rebuilds flags and reloads both panels from the
                    // selected row; later ones act only when the code differs from lastStatus.
                    if (firstLoad) {
                        firstLoad = false;
                        updateChangedFlags();
                        refreshPanels();
                    } else if (lastStatus != statusCode) {
                        lastStatus = statusCode;
                        updateChangedFlags();
                        // With no selected row the panels are not refreshed; only the flags
                        // change.
                        if (adapter.getSelectedIndex() >= 0) {
                            leftPanel.refresh();
                            rightPanel.refresh();
                        }
                    }
                }
            });

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted separately, after the refresh runnable queued above.
                    MarketUtil.playHintAnimation(
                            AppHelper.primaryFragment.view);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set up the current header views for list views with interactive underlying quotes
    protected void setupTabs() {
        // Two header views come from the same price_panel layout; index 0 becomes the left panel
        // and index 1 the right, and each click listener is told which side it serves.
        tabViews = new ArrayList<>();
        tabViews.add(AppHelper.currentActivity.getLayoutInflater().inflate(ResourceIds.price_panel, null));
        tabViews.add(AppHelper.currentActivity.getLayoutInflater().inflate(ResourceIds.price_panel, null));
        tabViews.get(0).setOnClickListener(new BaseTabClickListener(true));
        tabViews.get(1).setOnClickListener(new BaseTabClickListener(false));

        // Each panel's content is full width (-1, MATCH_PARENT) with wrapped height (-2,
        // WRAP_CONTENT) and a right margin of the sample width truncated to int.
        int sampleWidth = (int) MarketUtil.getSampleWidth();

        for (View v : tabViews) {
            View m = v.findViewById(ViewIds.panel_content);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
            p.setMargins(0, 0, sampleWidth, 0);
            m.setLayoutParams(p);
        }

        leftPanel = new PricePanel((LinearLayout) tabViews.get(0), this);
        rightPanel = new PricePanel((LinearLayout) tabViews.get(1), this);
        // Needs the adapter, which is why initViews creates it before calling setupTabs.
        adapter.setHeaderFooter(tabViews.get(0), tabViews.get(1));

        // When SettingHelper.updateType is 1 both panels start marked as subscribed; otherwise the
        // flag keeps the value PricePanel gives it.
        if (SettingHelper.updateType == 1) {
            rightPanel.subscribed = true;
            leftPanel.subscribed = true;
        }
    }

    // Shows the selected row's items in the panels, then runs the hooks
    protected void refreshPanels() {
        // Each list's range is checked separately, so a row with a left code but no right entry
        // still fills the left panel; the itemMap lookup yields null for a code with no item.
        int selectedIdx = adapter.getSelectedIndex();
        if (selectedIdx >= 0 && leftCodes.size() > selectedIdx) {
            leftPanel.setItem(itemMap.get(leftCodes.get(selectedIdx)));
        }
        if (selectedIdx >= 0 && rightCodes.size() > selectedIdx) {
            rightPanel.setItem(itemMap.get(rightCodes.get(selectedIdx)));
        }
        // Both hooks run even when no row is selected.
        onRefreshDone();
        onPanelsRefreshed();
    }

    /**
     * Hook called after panels have been refreshed.
     */
    public void onPanelsRefreshed() {
    }

    /**
     * Hook called from refreshPanels before onPanelsRefreshed.
     */
    public void onRefreshDone() {
    }

    /**
     * Subclasses declare whether a quote struct is relevant to their underlying.
     */
    public abstract boolean isUnderlyingQuote(QuoteStruct struct);

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    /**
     * Mutates QuoteItems and panel prices but leaves view updates to handleUI; the output keys are
     * presence-only markers with null values, and codes is the inherited list of listed codes.
     * Example: a listed struct carrying "I5" updates its item and adds adapterKey plus dayKey if
     * the item is valid, or chartKey if not.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> output) {

        String code = quoteStruct.getCode();
        Map<String, Object> obj = quoteStruct.getFieldValueMap();

        /* Quotes outside the listed codes: market status or underlying */
        if (TextUtils.isEmpty(code) || !codes.contains(code)) {
            // A "HSI" struct with field "292" is treated only as a status change and returns
            // before notifyPanels; without that field it falls through to the underlying check.
            if ("HSI".equals(code)) {
                if (obj.containsKey("292")) {
                    onStatusChanged((String) obj.get("292"), output);
                    return;
                }
            }
            // Specific handling for underlying fragments (subclass responsibility)
            if (isUnderlyingQuote(quoteStruct)) {
                // underlyKey is added for every underlying quote, even when no price changes.
                isNeedRefresh = true;
                output.put(underlyKey, null);
                String symbol = underlyingCode;
                // Prices move only for underlyingCode and only when field "49" or "34" is present.
                // The right price is tried when a row is selected and the display mode is default
                // or the panel has no price text yet; the left price only on "49". Each redraw key
                // is added only when updatePrice returns true.
                if (code.equals(symbol) && (obj.containsKey("49") || obj.containsKey("34"))) {
                    if (rightPanel != null && (MarketUtil.displayModeLast == MarketUtil.displayModeDefault || TextUtils.isEmpty(rightPanel.priceText)) && adapter.getSelectedIndex() >= 0 && rightPanel.updatePrice()) {
                        output.put(chartKey, null);
                    }
                    if (quoteStruct.getFieldValueMap().containsKey("49")) {
                        if (leftPanel.updatePrice()) {
                            output.put(dayKey, null);
                        }
                    }
                }
            }

            // Every unlisted struct except the status one reaches both panels, and an "I5" field
            // schedules a left-panel redraw.
            notifyPanels(quoteStruct);
            if (obj.containsKey("I5")) {
                output.put(dayKey, null);
            }
            return;
        }
        // A listed code with no QuoteItem in itemMap only reaches notifyPanels.
        QuoteItem quoteItem = itemMap.get(code);
        if (quoteItem != null) {
            isNeedRefresh = true;
            quoteItem.applyQuoteData(quoteStruct);
            // Adapter refresh happens in handleUI
            output.put(adapterKey, null);
            if (obj.get("I5") != null) {
                // The item's validity picks the panel to redraw: valid items the left, others the
                // right, matching onItemSelected(QuoteItem).
                output.put(quoteItem.getValid() ? dayKey : chartKey, null);
            }
        }
        notifyPanels(quoteStruct);
    }


    @Override
    public void handleUI(HashMap<String, Object> output) {
        // A panel with no item is not redrawn even when its key is present.
        if (output.containsKey(adapterKey)) {
            if (adapter != null) {
                adapter.setCodes(leftCodes, rightCodes);
            }
        }
        if (output.containsKey(dayKey)) {
            if (leftPanel.item != null) {
                leftPanel.redraw();
            }
        }
        if (output.containsKey(chartKey)) {
            if (rightPanel.item != null) {
                rightPanel.redraw();
            }
        }
    }

    /**
     * Does nothing until rootView is set. Instances of FuturesUnderlyingFragment get a
     * QuoteListAdapter, all others a FuturesListAdapter; both share itemMap, the code lists and
     * the swipe layout.
     */
    public void initViews() {
        if (rootView != null) {
            initPullToRefresh(rootView);


            listView = (ViewPagerListView) rootView.findViewById(ViewIds.list_view);
            // The list gets the swipe layout only when the layout reports itself pullable.
            if (swipe.getPullable()) {
                listView.setSwipe(swipe);
            }
            if (this instanceof FuturesUnderlyingFragment) {
                adapter = new QuoteListAdapter(leftCodes, rightCodes, itemMap,
                        this, swipe);
            } else {
                adapter = new FuturesListAdapter(itemMap, leftCodes, rightCodes, defaultTitle,
                        this, swipe);
            }
            adapter.setSparseValues(changedFlags);
            listView.setAdapter(adapter);
            adapter.setSelectable(true);
            // setupTabs must follow adapter creation because it attaches the panels to the
            // adapter.
            setupTabs();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(QuoteItem item) {
        // Valid items go to the left panel and others to the right, the same split
        // handleQuoteStruct uses for "I5" redraws.
        if (item.getValid()) {
            leftPanel.setItem(item);
        } else {
            rightPanel.setItem(item);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null)
            return false;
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

    @Override
    public void structList() {
        super.structList();
    }

    @Override
    public void onItemSelected(int position, QuoteItem left, QuoteItem right) {

        // The row is marked and scrolled to, but the panels are filled only when left is non-null
        // with getIndex() at most 1; right is passed on even if null. The adapter is notified now
        // and again later through mHandler.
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Opens the chart for the code of the item on the side fixed at construction, passing "I5" to
     * openChart. Nothing opens when no row is selected or that side's panel or item is null;
     * isChartBackNav is set once a row is selected, before those null checks.
     */
    class BaseTabClickListener implements View.OnClickListener {
        private boolean left;

        public BaseTabClickListener(boolean left) {
            this.left = left;
        }

        @Override
        public void onClick(View v) {
            if (adapter.getSelectedIndex() < 0) return;
            AppHelper.isChartBackNav = true;
            if (left) {
                if (leftPanel == null) {
                    return;
                }
                if (leftPanel.item == null) {
                    return;
                }
                AppHelper.extraQuery = leftPanel.item.getCode();
            } else {
                if (rightPanel == null) {
                    return;
                }
                if (rightPanel.item == null) {
                    return;
                }
                AppHelper.extraQuery = rightPanel.item.getCode();
            }

            AppHelper.openChart(AppHelper.currentActivity,
                    AppHelper.extraQuery, "I5");
        }
    }
}
