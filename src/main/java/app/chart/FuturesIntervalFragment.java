/*
 * Shows a futures contract's quote summary and its 15-minute interval table for today, with a
 * picker to switch contract and interval. structList loads the codes and display names, builds
 * each code's interval list and interval names, resolves the current code and posts the button
 * binding; selectInterval repeats the resolution for a pair picked in the dialog. sendRequest
 * fires two requests. Their responses fill the shared rows list and the two QuoteItem fields, and
 * each ends in a what == 2 message that _refreshUI turns into an adapter update. resolveCode
 * writes to the adapter, so initViews has to run before either path.
 */
package app.chart;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart.indicator3.ChartDataUtil;
import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuturesIntervalFragment extends RefreshContentFragment {

    private View rootView;
    private MyListViewItemNoMove listView;
    private List<String> codes = new ArrayList();
    /**
     * Interval suffix lists per base code, copied from MarketUtil.getSymbolGroups(); codes missing
     * from the groups have no entry.
     */
    private Map<String, List<String>> intervalsByCode = new HashMap();
    /**
     * Display names per base code, parallel by position to that code's list in intervalsByCode.
     */
    private Map<String, String[]> namesByCode = new HashMap();
    /**
     * Display names parallel to codes, indexed by codeIndex.
     */
    private String[] displayNames;
    private QuoteItem currentQuote;
    private IntervalPickerDialog intervalDialog;
    /**
     * Code sent to the servers: base code, ".", then the chosen interval; currentPreCode appends
     * "_Pre" and names the previous-period row.
     */
    private String currentCode;
    private String currentPreCode;
    private List<String[]> rows = new ArrayList();
    private IntervalTableAdapter adapter;
    private TransTextView intervalButton;
    private QuoteItem previousQuote;
    /**
     * Decimal places for formatted prices: 2 for resolved codes starting with VHS, 0 otherwise,
     * set by resolveCode.
     */
    private int decimals = 0;
    /**
     * The picker pair: codeIndex points into codes and displayNames, intervalIndex into that
     * code's interval list; resolveCode may lower intervalIndex.
     */
    private int codeIndex = 0;
    private int intervalIndex = 0;
    /**
     * Formats the first history line's millisecond timestamp as hours and minutes.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Applies a picker choice: stores both indexes, resolves the code (which may clamp
     * intervalIndex), relabels the button and refetches. An out-of-range select changes the
     * indexes but leaves the code, label and data as they were.
     */
    private void selectInterval(int select, int which) {
        codeIndex = select;
        intervalIndex = which;
        if (codes != null && codes.size() > select) {
            currentCode = resolveCode(codes.get(select));
            AppHelper.sendScreenView("Futures_15mInterval_F" + codes.get(select));
            currentPreCode = currentCode + "_Pre";
            intervalButton.setText(intervalLabel());
            sendRequest();
        }
    }

    /**
     * Builds the code from a base code and intervalIndex, clamping the index to the last interval,
     * and pushes the decimal places into the adapter. Example: intervals [a, b] with intervalIndex
     * 5 sets intervalIndex to 1 and returns code + ".b". With no intervals it returns null and
     * decimals falls back to 0.
     */
    private String resolveCode(String code) {
        List<String> intervals = intervalsByCode.get(code);
        String resolvedCode = null;
        if (intervals != null && intervals.size() > 0) {
            if (intervalIndex >= intervals.size()) {
                intervalIndex = intervals.size() - 1;
            }
            resolvedCode = code + "." + intervals.get(intervalIndex);
        }
        if (!TextUtils.isEmpty(resolvedCode) && resolvedCode.startsWith("VHS")) {
            decimals = 2;
        } else {
            decimals = 0;
        }
        adapter.setDecimalPlaces(decimals);
        return resolvedCode;
    }

    /**
     * Builds the button text as name(interval), e.g. "A(B)"; each part becomes an empty string
     * when its index is out of range, giving "()" at worst.
     */
    private String intervalLabel() {
        String codeName = "";
        if (displayNames != null && displayNames.length > codeIndex) {
            codeName = displayNames[codeIndex];
        }
        String intervalName = "";
        if (codes != null && codes.size() > codeIndex) {
            String code = codes.get(codeIndex);
            String[] names = namesByCode.get(code);
            if (names != null && names.length > intervalIndex) {
                intervalName = names[intervalIndex];
            }
        }
        return codeName + "(" + intervalName + ")";
    }

    /**
     * Fills intervalsByCode and namesByCode only for codes found in the symbol groups. For other
     * codes resolveCode later returns null.
     */
    private void loadIntervalMaps() {
        if (codes == null) {
            return;
        }
        String[] names = AppHelper.getStringArrayRes(ArrayIds.intervalNames);
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            if (MarketUtil.getSymbolGroups() != null && MarketUtil.getSymbolGroups().containsKey(code)) {
                List<String> intervals = MarketUtil.getSymbolGroups().get(code);
                intervalsByCode.put(code, intervals);
                if (intervals != null && intervals.size() > 0) {
                    String[] arr = new String[intervals.size()];
                    namesByCode.put(code, arr);
                    for (int j = 0; j < arr.length; j++) {
                        String interval = intervals.get(j);
                        // Intervals shorter than two characters leave a null name in their slot;
                        // otherwise an interval ending in "03" parses to 3 and takes names[2].
                        if (!TextUtils.isEmpty(interval) && interval.length() >= 2) {
                            // The last two characters select the display name (1-based).
                            String suffix = interval.substring(interval.length() - 2);
                            arr[j] = names[StringUtil.parseIntSafe(suffix) - 1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the interval button once display names exist; structList posts this to mHandler. The
     * picker is built on the first click and then reused. It holds the same namesByCode map, codes
     * list and displayNames array and keeps its own last selection between openings.
     */
    private void bindIntervalButton() {
        if (displayNames == null) {
            return;
        }
        intervalButton = (TransTextView) rootView.findViewById(ViewIds.intervalButton);
        intervalButton.setText(intervalLabel());
        intervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalDialog == null) {
                    intervalDialog = new IntervalPickerDialog(namesByCode, codes, displayNames);
                    intervalDialog.setIntervalListener(new IntervalPickerDialog.IntervalListener() {
                        @Override
                        public void onIntervalSelected(int left, int right) {
                            // Empties the table, and with null quotes blanks both summary rows, so
                            // the old contract's figures are cleared while the new pair loads.
                            rows.clear();
                            adapter.setData(rows, null, null);
                            selectInterval(left, right);
                        }
                    });
                }
                intervalDialog.show();
            }
        });
    }

    /**
     * Sets up pull-to-refresh and the list. A pull sets isRefreshing so _refreshUI closes the
     * refresh indicator, then refetches. The adapter created here is needed by resolveCode.
     */
    private void initViews() {
        ImageView imgView = (ImageView) rootView.findViewById(ViewIds.arrowIcon);
        AppHelper.resizeView(imgView, 17, 17);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.swipeLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                sendRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.intervalList);
        listView.setSwipe(swipe);
        adapter = new IntervalTableAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Handles only what == 2, which both responses send. The quote response sends no object, so
     * the rows stay and only the summary quotes redraw. The history response sends a list that
     * replaces the rows, even when it is empty.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 2) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
            }
            if (msg.obj != null) {
                rows.clear();
                rows.addAll((List) msg.obj);
            }
            if (adapter != null) {
                adapter.setData(rows, currentQuote, previousQuote);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // Inflates the layout and sets the inherited code108 array before building the views; the
        // result of createView is what gets returned.
        rootView = inflater.inflate(LayoutIds.futuresIntervalFragment, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    /**
     * Closes an open picker as the view goes away, so the dialog does not outlive the fragment's
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (intervalDialog != null && intervalDialog.isShowing()) {
            intervalDialog.dismiss();
        }
    }

    /**
     * Fires two independent requests for the current code. One is a quote snapshot for currentCode
     * and currentPreCode that fills the two summary QuoteItems. The other is today's 15-minute
     * history for currentCode that becomes the table rows. Each response posts message 2 on its
     * own, so one call can redraw the table twice.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(true);
        String url = AppHelper.getString2(StringIds.quoteRequestUrl);
        String params = "code=" + currentCode + "," + currentPreCode;
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                boolean hasData = false;
                try {
                    // Data rows start at index 3, so a reply of four lines or fewer posts no
                    // refresh message.
                    if (result != null && result.size() > 3) {
                        // Line 2 holds the field ids; field "1" is the code column.
                        List<String> headers = StockDisplayUtil.splitToList(result.get(2), ",");
                        // If no column carries field 1, codeIdx stays -1 and the first row lookup
                        // throws. The catch below then drops the whole reply without a message.
                        int codeIdx = -1;
                        for (int i = 0; i < headers.size(); i++) {
                            if (headers.get(i).equals("1")) {
                                codeIdx = i;
                                break;
                            }
                        }
                        for (int i = 3; i < result.size(); i++) {
                            String[] values = StringUtil.splitCsvLine(result.get(i));
                            String rowCode = values[codeIdx];
                            QuoteItem item = null;
                            if (rowCode.equals(currentCode)) {
                                // A QuoteItem is reused while its code matches, so fields absent
                                // from this reply keep their earlier values; a new code starts a
                                // fresh item.
                                if (currentQuote == null || !currentQuote.getCode().equals(currentCode)) {
                                    currentQuote = new QuoteItem();
                                    currentQuote.setCode(currentCode);
                                }
                                item = currentQuote;
                            } else if (rowCode.equals(currentPreCode)) {
                                if (previousQuote == null || !previousQuote.getCode().equals(currentPreCode)) {
                                    previousQuote = new QuoteItem();
                                    previousQuote.setCode(currentPreCode);
                                }
                                item = previousQuote;
                            }
                            // A row for any other code ends the loop, and rows after it are not
                            // read.
                            if (item == null) {
                                break;
                            }
                            // Columns map to fields by header id: 34 nominal, 409 change text, 40
                            // change, 41 high, 42 low, 49 turnover, and 38 volume with no
                            // decimals. Other ids are ignored. Each row must not have more values
                            // than there are headers.
                            for (int j = 0; j < values.length; j++) {
                                String val = values[j];
                                String fid = headers.get(j);
                                if (fid.equals("34")) {
                                    item.setNominal(StringUtil.formatFixed4(val, decimals));
                                }
                                if (fid.equals("409")) {
                                    item.setChangeText(val == null ? "" : StringUtil.formatDecimalWithSign(val, decimals, true));
                                }
                                if (fid.equals("40")) {
                                    item.setChange(StringUtil.formatDecimalSigned(val, decimals, 4, true));
                                }
                                if (fid.equals("41")) {
                                    item.setHigh(StringUtil.formatFixed4(val, decimals));
                                }
                                if (fid.equals("42")) {
                                    item.setLow(StringUtil.formatFixed4(val, decimals));
                                }
                                if (fid.equals("49")) {
                                    item.setTurnover(StringUtil.formatFixed4(val, decimals));
                                }
                                if (fid.equals("38")) {
                                    item.setVolume(StringUtil.formatFixed4(val, 0));
                                }
                                // Any column read, even one with an ignored id, counts as data.
                                hasData = true;
                            }
                        }
                    }
                    if (hasData) {
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, url, params);
        String code = currentCode;
        // Under the new layout the history request uses the user id and the alternate token;
        // otherwise it uses a fixed user name and the normal token.
        String uid = AppHelper.useNewLayout ? AppHelper.userId : "BMPuser";
        String token = AppHelper.useNewLayout ? AppHelper.getAltToken() : AppHelper.getNormalToken();
        String histUrl = AppHelper.getString2(StringIds.intervalChartUrl);
        // minType=15 and dataType=today ask for today's 15-minute bars.
        String histParams = "code=" + code + "&minType=15&dataType=today&intervalsScreen=1&uid=" + uid + "&token=" + token;
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                List<String[]> rowList = new ArrayList();
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        String line = result.get(i);
                        String[] parts = line.split(",");
                        // Lines with fewer than eight comma-separated fields are skipped.
                        if (parts != null && parts.length >= 8) {
                            String timeStr;
                            // The first line carries an epoch-millisecond time shown as HH:mm.
                            // Later lines carry a date key whose formatted string ends in hour and
                            // minute digits, e.g. one ending in 1045 becomes 10:45.
                            if (i == 0) {
                                long timestamp = StringUtil.parseLongSafe(parts[0]);
                                timeStr = timeFormat.format(Long.valueOf(timestamp));
                            } else {
                                timeStr = ChartDataUtil.formatDateKey(currentCode, "I15", parts[0]);
                                if (!TextUtils.isEmpty(timeStr) && timeStr.length() >= 4) {
                                    int tLen = timeStr.length();
                                    String timePart = timeStr.substring(tLen - 4, tLen - 2) + ":" + timeStr.substring(tLen - 2);
                                    timeStr = timePart;
                                }
                            }
                            // Fields 2, 3, 4, 5 and 7 are high, low, close, volume and change. The
                            // row is stored as time, close, change, high, low, volume, the order
                            // IntervalTableAdapter reads. Volume here uses the price decimals,
                            // unlike the quote volume.
                            String high = StringUtil.formatFixed4(parts[2], decimals);
                            String lowVal = StringUtil.formatFixed4(parts[3], decimals);
                            String volume = StringUtil.formatFixed4(parts[5], decimals);
                            String close = StringUtil.formatFixed4(parts[4], decimals);
                            String change = StringUtil.formatDecimalWithSign(parts[7], decimals, true);
                            rowList.add(new String[]{timeStr, close, change, high, lowVal, volume});
                        }
                    }
                }
                // Sent even when result is null, so a failed or empty reply clears the table rows.
                Message m = new Message();
                m.what = 2;
                m.obj = rowList;
                mHandler.sendMessage(m);
            }
        }, null, histUrl, histParams);
    }

    /**
     * Calls the base first, then loads codes and display names and the interval maps, and resolves
     * the code at codeIndex without fetching data. The button binding is posted to mHandler.
     * Nothing beyond the names happens if codes has no entry at codeIndex.
     */
    @Override
    public void structList() {
        super.structList();
        displayNames = MarketUtil.loadCodesAndNames(codes);
        if (codes != null && codes.size() > codeIndex) {
            loadIntervalMaps();
            String code = codes.get(codeIndex);
            AppHelper.sendScreenView("Futures_15mInterval_F" + code);
            currentCode = resolveCode(code);
            currentPreCode = currentCode + "_Pre";
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    bindIntervalButton();
                }
            });
        }
    }
}
