/*
 * Shows a futures quote list for an instrument picked from a spinner, with a header for that
 * instrument's underlying. structList loads the instrument codes and spinner names. loadCodes then
 * fills leftCodes with the instrument's group symbols and rightCodes with its alias's group
 * symbols, and builds one QuoteItem per code; setupSpinner, posted to mHandler, wires the spinner
 * and makes the first selection. onBeforeLoad and onItemSelectedHook request row titles and store
 * them in sparseArray, which the adapter reads. onQuoteReceived copies the underlying's fields
 * into every item and posts the header redraw to mHandler.
 */
package app.chart;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model2.QuoteStruct;
import app.resources.ResIds;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FuturesQuoteFragment extends QuoteListFragment {
    TransTextView priceView;
    TransTextView changeView;
    TransTextView percentView;
    TransTextView nameView;

    public CustomSpinner spinner;

    /**
     * Filled by MarketUtil.loadCodesAndNames in structList in the same order as spinnerNames, so a
     * spinner position is also an index into this list.
     */
    private List<String> instrumentCodes = new ArrayList<String>();
    private String[] spinnerNames;
    /**
     * Not reset in onDestroyView, so structList reloads the last chosen instrument when the view
     * is rebuilt.
     */
    private int selectedIndex;
    /**
     * Taken from the first entry of codes by loadCodes; incoming quotes are matched against it,
     * and it stays null until a code list is loaded.
     */
    public String underlyingCode2;

    public Double lastPrice;
    public Double ratio;
    private String percent;
    private String changes;

    /**
     * Index 0 prefixes the title of the selected row and index 1 prefixes the titles of the other
     * rows.
     */
    private String[] tabNames = {AppHelper.getString2(ResIds.StringIds.label_current),
            AppHelper.getString2(ResIds.StringIds.label_other)};

    /**
     * Maps a row index to its title; the same instance is passed to adapter.setTitles in
     * initViews, so later puts show after notifyDataSetChanged.
     */
    private SparseArray<String> sparseArray = new SparseArray<>();

    /**
     * With flag true the caller makes the request itself (initial setup), so performRequest is
     * skipped; with false a fresh request follows. The adapter goes back to row 0 because the row
     * list has just been rebuilt.
     */
    private void selectItem(int position, boolean flag) {
        selectedIndex = position;
        String code = instrumentCodes.get(position);
        AppHelper.sendScreenView("Futures_Quote_F" + code);
        loadCodes(code);
        adapter.setSelectedIndex(0);
        if (!flag)
            performRequest();
    }

    /**
     * Clears all code lists before refilling, so switching instruments never mixes old and new
     * symbols. leftCodes go into codes before rightCodes, so with three group symbols on each side
     * codes holds six entries, left at 0 to 2 and right at 3 to 5.
     */
    private void loadCodes(String code) {
        rightCodes.clear();
        leftCodes.clear();
        codes.clear();
        changedFlags.clear();
        pendingReset = true;
        String s = DataLoadScreen.getAlias(code);
        if (!TextUtils.isEmpty(s)) {
            MarketUtil.addGroupSymbols(rightCodes, s);
        }
        MarketUtil.addGroupSymbols(leftCodes, code);
        codes.addAll(leftCodes);
        codes.addAll(rightCodes);
        if (codes != null && codes.size() > 0) {
            underlyingCode2 = MarketUtil.getExchangeCode(codes.get(0));
        }
        // The Runnable reads underlyingCode2 when it runs, not when it is posted, and leaves the
        // name untouched while the field is still null.
        mHandler.post(new Runnable() {
            public void run() {
                if (underlyingCode2 != null)
                    nameView.setText(MarketUtil.getDisplayName(underlyingCode2));
            }
        });
        itemMap.clear();
        // Items for non-index codes get true as their first constructor argument; every item
        // carries the underlying as symbol and the spinner instrument code as remark.
        for (String cd : codes) {
            QuoteItem item = new QuoteItem(!MarketUtil.isIndexCode(cd), cd);
            item.setSymbol(underlyingCode2);
            item.setRemark(code);
            itemMap.put(cd, item);
        }
    }

    /**
     * Set when a quote for the underlying arrives and cleared as soon as the header redraw is
     * posted.
     */
    boolean pendingUpdate = false;

    private void bindViews(View v) {
        if (v != null) {
            nameView = (TransTextView) v.findViewById(ResIds.ViewIds.underlying_name);
            priceView = (TransTextView) v.findViewById(ResIds.ViewIds.nominal);
            changeView = (TransTextView) v.findViewById(ResIds.ViewIds.change);
            percentView = (TransTextView) v.findViewById(ResIds.ViewIds.change_percent);
        }
    }

    /**
     * Returns early when structList produced no names. Coming from the portfolio selects position
     * 2 once, clearing the shared flag first so later setups start at 0; a saved tab then
     * overrides either choice.
     */
    private void setupSpinner() {
        if (spinnerNames == null)
            return;
        spinner = (CustomSpinner) rootView.findViewById(ResIds.ViewIds.spinner);
        spinner.setPopupWidth(AppHelper.screenWidth);
        spinner.setIconVisibility(false);
        spinner.setAdapter(new CustomSpinner.TextAdapter(spinnerNames));
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

            @Override
            public void onItemClick(int position) {
                selectItem(position, false);
                listView.setSelection(0);
            }
        });
        if (IndexSummaryFragment.fromPortfolio) {
            IndexSummaryFragment.fromPortfolio = false;
            int position = 2;
            spinner.setSelection(position);
            selectItem(position, true);
        } else {
            spinner.setSelection(0);
            selectItem(0, true);
        }
        applySavedSelection();
    }

    /**
     * AppHelper.selectedTab is a shared one-shot value where -1 means none; it is reset to -1
     * before use so onResume and setupSpinner do not both apply it. It waits while the spinner is
     * still null.
     */
    private void applySavedSelection() {
        if (spinner != null && AppHelper.selectedTab != -1) {
            int tab = AppHelper.selectedTab;
            AppHelper.selectedTab = -1;
            spinner.setSelection(tab);
            selectItem(tab, false);
        }
    }

    /**
     * Splits codes into the selected row and everything else. With leftCodes [A1, A2], rightCodes
     * [B1, B2] and row 1 selected, placeholderA is "B2,A2" and placeholderB is "A1,B1,". A
     * separate request is made for each string.
     */
    @Override
    public void onBeforeLoad() {
        super.onBeforeLoad();
        String leftCode2 = "";
        String rightCode2 = "";
        placeholderA = "";
        placeholderB = "";

        int position = adapter.getSelectedIndex();
        // A short list on either side leaves that code empty, so the selected row can be a single
        // code.
        if (leftCodes.size() > position)
            leftCode2 = leftCodes.get(position);
        if (rightCodes.size() > position)
            rightCode2 = rightCodes.get(position);

        if (!(TextUtils.isEmpty(leftCode2)))
            placeholderA = leftCode2;
        if (!(TextUtils.isEmpty(rightCode2)))
            placeholderA = rightCode2 + "," + placeholderA;
        // Every other non-empty code is appended with a trailing comma, so a non-empty result
        // always ends with ",".
        for (String cd : codes) {
            if (!(cd.equals(leftCode2)) && !(cd.equals(rightCode2)) && !(TextUtils.isEmpty(cd)))
                placeholderB = placeholderB + cd + ",";
        }

        adapter.setCodes(leftCodes, rightCodes);
        // The listeners run later, so they capture the row index as it was when the requests were
        // made.
        final int index = position;
        int urlRes = ResIds.StringIds.url_code_list_request;
        RequestCommand.requestRefreshPair(new RefreshContentFragment.RefreshListener() {
                    public void onRefreshStart() {
                    }

                    public void onCodesChanged(String[] values) {
                        setLoadingVisibility(false);
                        codePair[0] = StockDisplayUtil.pickMarketPart(values, "HK");
                        sparseArray.put(index, tabNames[0] + codePair[0]);
                        adapter.notifyDataSetChanged();
                    }
                }, AppHelper.getString2(urlRes, RequestCommand.contentType), placeholderA, null);
        RequestCommand.requestRefreshPair(new RefreshContentFragment.RefreshListener() {
                    public void onRefreshStart() {
                    }

                    public void onCodesChanged(String[] values) {
                        setLoadingVisibility(false);
                        codePair[1] = StockDisplayUtil.pickMarketPart(values, "HK");
                        // Rows are indexed by leftCodes position, so every row except the selected
                        // one gets the same second-group title.
                        for (int i = 0; i < leftCodes.size(); i++)
                            if (i != index)
                                sparseArray.put(i, tabNames[1] + codePair[1]);
                        adapter.notifyDataSetChanged();
                    }
                }, AppHelper.getString2(urlRes, RequestCommand.contentDlType), placeholderB, null);
    }

    /**
     * Requests data for both the base class's underlyingCode and this fragment's underlyingCode2.
     */
    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        RequestCommand.requestRefreshData(underlyingCode, underlyingCode2,
                mHandler, null, true);
    }

    /**
     * Makes two title requests, each titling a single row. The first is keyed by the adapter's
     * selected index and uses prefix tabNames[1]; the second is keyed by the clicked position and
     * uses tabNames[0]. Each listener keeps its own captured index.
     */
    @Override
    protected void onItemSelectedHook(int position, QuoteItem leftItem, QuoteItem rightItem) {
        super.onItemSelectedHook(position, leftItem, rightItem);
        // The 2nd
        int index = adapter.getSelectedIndex();
        String code = null;
        // No request is made when the selected index is past the end of leftCodes.
        if (index < leftCodes.size()) {
            String leftCd = leftCodes.get(index);
            if (rightCodes.size() > index) {
                leftCd = leftCd + "," + rightCodes.get(index);
            }
            code = leftCd;
            final int listIndex = index;
            RequestCommand.requestRefreshPair(
                    new RefreshContentFragment.RefreshListener() {
                        public void onRefreshStart() {
                        }

                        public void onCodesChanged(String[] values) {
                            sparseArray.put(listIndex, tabNames[1] + StockDisplayUtil.pickMarketPart(values, "HK"));
                            adapter.notifyDataSetChanged();
                        }
                    }, AppHelper.getString2(ResIds.StringIds.url_code_list_request, RequestCommand.contentDlType),
                    code, null);
        }
        // The 1st
        if (leftItem != null) {
            // Skipped when there is no left item; a right item alone is not requested.
            String code2 = leftItem.getCode();
            if (rightItem != null) {
                code2 = code2 + "," + rightItem.getCode();
            }
            code = code2;
            final int itemIndex = position;
            RequestCommand.requestRefreshPair(
                    new RefreshContentFragment.RefreshListener() {
                        public void onRefreshStart() {
                        }

                        public void onCodesChanged(String[] values) {
                            sparseArray.put(itemIndex, tabNames[0] + StockDisplayUtil.pickMarketPart(values, "HK"));
                            adapter.notifyDataSetChanged();
                        }
                    }, AppHelper.getString2(ResIds.StringIds.url_code_list_request, RequestCommand.contentType),
                    code, null);
        }
    }

    /**
     * Stores the fields of the quote when it belongs to the underlying code and refreshes the header.
     *
     * @param quoteStruct the received quote
     */
    @Override
    public void onQuoteReceived(QuoteStruct quoteStruct) {
        // Like isUnderlyingQuote in the price-depth screen, but drawing the header itself; a quote
        // with a null code does not match.
        boolean matched = quoteStruct.getCode() != null && quoteStruct.getCode().equals(underlyingCode2);
        if (matched) {
            Map<String, Object> map = quoteStruct.getFieldMap();
            // The value under key "34" is cast to Double and written into every item as its last
            // value; hasNewData is set only if at least one item exists.
            if (map.containsKey("34")) {
                lastPrice = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        QuoteItem item = itemMap.get(codes.get(i));
                        if (item != null) {
                            item.setLastValue(lastPrice);
                            hasNewData = true;
                        }
                    }
                }
            }
            // A value that is not a Double is logged and ratio keeps its earlier value, which the
            // loop below still writes into the items.
            if (map.containsKey("49")) {
                try {
                    ratio = (Double) map.get("49");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < codes.size(); i++) {
                    QuoteItem item = itemMap.get(codes.get(i));
                    if (item != null) {
                        item.setPrevClose(ratio);
                        hasNewData = true;
                    }
                }
            }
            if (map.containsKey("36")) {
                // A formatted value X becomes "(X%)"; an empty result is kept as it is.
                percent = StringUtil.formatDecimalSigned(map.get("36"), 2, 4, true);
                if (!TextUtils.isEmpty(percent)) {
                    percent = "(" + percent + "%)";
                }
            }
            if (map.containsKey("40")) {
                changes = StringUtil.formatDecimalSigned(map.get("40"), 2, 4, true);
            }
            // Set for any matching quote, even when it carries none of the four keys, so the
            // header is redrawn anyway.
            pendingUpdate = true;
        }
        if (pendingUpdate) {
            pendingUpdate = false;
            mHandler.post(new Runnable() {
                public void run() {
                    // A missing last price shows as empty text rather than a number.
                    priceView.setText(lastPrice == null ? "" : StringUtil.formatFixed4(lastPrice, 2));
                    changeView.setText(changes);
                    // The price color comes from the change text, falling back to the neutral
                    // color; only the color at index 0 of the returned array is used.
                    Object[] objs = AppHelper.buildPriceStyle(AppHelper.appContext, changes, ResIds.ColorIds.neutral_text);
                    priceView.setTextColor((Integer) objs[0]);
                    percentView.setText(percent);
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Set before super.initViews() so that it is already in place when the base setup runs.
        dayKey = AppHelper.getString2(ResIds.StringIds.label_day);
        super.initViews();
        View footer = LayoutInflater
                .from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.list_footer, null);
        AppHelper.applyTextSize((TextView) footer.findViewById(app.resources.ViewIds.footer_title), 14.0F);
        listView.addFooterView(footer);

        adapter.setSelectable(true);
        // The adapter keeps the shared sparseArray, so titles stored later by the request
        // listeners appear without calling setTitles again.
        adapter.setTitles(sparseArray);
        if (rootView != null)
            bindViews(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ResourceIds.fragment_futures_quote, null);
        // Must be assigned before initViews() so that it is in place when initViews runs.
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instrumentCodes.clear();
        // With spinnerNames null, setupSpinner returns early until structList loads the names
        // again.
        spinnerNames = null;
        if (spinner != null)
            spinner.setOnItemClickListener(null);
        codes.clear();
        tabViews.clear();
        listView.setOnItemClickListener(null);
        rightCodes.clear();
        leftCodes.clear();
        codes.clear();
        itemMap.clear();
        adapter.notifyDataSetChanged();
        leftPanel.reset();
        leftPanel.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a tab saved while the fragment was away; before setupSpinner has run the spinner
        // is null, so nothing happens.
        applySavedSelection();
    }

    @Override
    public void structList() {
        super.structList();
        // Only when selectedIndex is within the loaded list are the codes loaded and the spinner
        // setup posted; otherwise the spinner stays unset.
        spinnerNames = MarketUtil.loadCodesAndNames(instrumentCodes);
        if (instrumentCodes != null && instrumentCodes.size() > selectedIndex) {
            loadCodes(instrumentCodes.get(selectedIndex));
            mHandler.post(new Runnable() {
                public void run() {
                    setupSpinner();
                }
            });
        }
    }
}
