/*
 * Shows a futures price-depth list whose instrument is picked from a spinner, with a header for
 * the instrument's underlying. structList keeps the entries of DataLoadScreen.getFuturesPriceDepth
 * whose type ends with "0", fills the spinner names and maps each instrument code to its
 * underlying code, then posts setupSpinner. selectItem drops the previous subscriptions, loads the
 * new left and right group symbols and rebuilds the items; onPanelsRefreshed and onRefreshDone
 * then submit requests for the list codes and the underlying. isUnderlyingQuote stores the
 * underlying's fields, and handleUI draws them when a payload carries the "underly" key.
 * sendRequest and removeRequest add and drop a separate "HSI" subscription.
 */
package app.chart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model2.QuoteStruct;
import app.resources.ResIds;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuturesUnderlyingFragment extends BaseQuoteFragment {

    TransTextView priceView;
    TransTextView changeView;
    TransTextView percentView;
    TransTextView nameView;
    private CustomSpinner spinner;
    private List<String> instrumentCodes = new ArrayList<String>();

    /**
     * The three lists are built from the arrays below in initCodeLists and stay null when
     * initViews runs without a root view.
     */
    private List<String> hsiCodes;
    private List<String> depthCodes;
    private List<String> priceCodes;

    /**
     * Field codes requested for every list code, via priceCodes.
     */
    private String priceFieldCodes[] = {"34", "40", "36", "41", "42", "54", "49", "38", "39", "123", "126", "125", "120", "409", "422"};
    /**
     * Field codes requested for the underlying, via depthCodes.
     */
    private String[] hsiCodeA = {"34", "40", "36", "49"};
    /**
     * Field codes requested for "HSI", via hsiCodes.
     */
    private String[] hsiCodeB = {"292"};
    private String[] spinnerNames;
    /** instrument code to its underlying code */
    private Map<String, String> map;
    public Double lastPrice;
    public Double ratio;
    private String percent;
    private String changes;

    /**
     * resetRequests must run before loadInstrument, while codes and underlyingCode still hold the
     * old instrument; in the other order the new instrument's requests would be the ones dropped.
     */
    private void selectItem(int position, boolean flag) {
        resetRequests();
        loadInstrument(position);
        adapter.setSelectedIndex(0);
        if (!flag)
            refreshPanels();
    }

    /**
     * Resets firstLoad and all code lists. An instrument with no underlying mapping leaves
     * underlyingCode null, so its quotes never match and the name is left unchanged.
     */
    private void loadInstrument(int position) {
        // An out-of-range position leaves code null, so underlyingCode is null as well.
        String code = (position >= 0 && instrumentCodes.size() > position) ? instrumentCodes.get(position) : null;
        underlyingCode = map.get(code);
        codes.clear();
        leftCodes.clear();
        rightCodes.clear();
        changedFlags.clear();
        firstLoad = true;
        if (instrumentCodes != null && position >= 0 && instrumentCodes.size() > position) {
            code = instrumentCodes.get(position);
            AppHelper.sendScreenView("Futures_PriceDepth_F" + code);
            String s = DataLoadScreen.getAlias(code);
            if (!TextUtils.isEmpty(s)) {
                MarketUtil.addGroupSymbols(rightCodes, s);
            }
            MarketUtil.addGroupSymbols(leftCodes, code);
            codes.addAll(leftCodes);
            codes.addAll(rightCodes);
        }
        // Runs even for an out-of-range position, in which case it only clears itemMap and builds
        // no items.
        buildItems(codes, code);
        mHandler.post(new Runnable() {
            public void run() {
                if (underlyingCode != null)
                    nameView.setText(MarketUtil.getDisplayName(underlyingCode));
            }
        });
    }

    private void initCodeLists() {
        priceCodes = StockDisplayUtil.arrayToList(priceFieldCodes);
        depthCodes = StockDisplayUtil.arrayToList(hsiCodeA);
        hsiCodes = StockDisplayUtil.arrayToList(hsiCodeB);
    }

    private void bindViews(View v) {
        if (v != null) {
            nameView = (TransTextView) v.findViewById(ResIds.ViewIds.underlying_name);
            priceView = (TransTextView) v.findViewById(ResIds.ViewIds.nominal);
            changeView = (TransTextView) v.findViewById(ResIds.ViewIds.change);
            percentView = (TransTextView) v.findViewById(ResIds.ViewIds.change_percent);
        }
    }

    /**
     * Unlike the quote list, this always starts at position 0 and skips the request, because flag
     * is true.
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
        selectItem(0, true);
    }

    /**
     * Passes the current code lists and the underlying, with their field lists, to RequestCommand,
     * then unsubscribes whichever panels exist.
     */
    private void resetRequests() {
        RequestCommand.cacheCodeNameLists(codes, priceCodes);
        RequestCommand.cacheCodeNames(underlyingCode, depthCodes);
        if (leftPanel != null) {
            leftPanel.unsubscribe();
        }
        if (rightPanel != null) {
            rightPanel.unsubscribe();
        }
    }

    private void buildItems(List<String> list, String spinnerCode) {
        itemMap.clear();
        for (String code : list) {
            QuoteItem item = new QuoteItem(!MarketUtil.isIndexCode(code), code);
            item.setSymbol(underlyingCode);
            item.setRemark(spinnerCode);
            itemMap.put(code, item);
        }
    }

    @Override
    public void onPanelsRefreshed() {
        super.onPanelsRefreshed();
        // Requests the priceCodes fields for every code in the current list.
        RequestCommand.submitCodeListRequest(codes, priceCodes, commandType);
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        // Requests the depthCodes fields for the underlying alone.
        RequestCommand.submitCodeRequest(underlyingCode, depthCodes, commandType);
    }

    /**
     * Stores the fields of the quote when it belongs to the underlying code.
     * @param quoteStruct the received quote
     * @return true if any field was updated
     */
    @Override
    public boolean isUnderlyingQuote(QuoteStruct quoteStruct) {
        boolean f = false;
        // A quote with a null code, or a null underlyingCode, never matches.
        boolean matched = quoteStruct.getCode() != null && quoteStruct.getCode().equals(underlyingCode);
        if (matched) {
            Map<String, Object> map = quoteStruct.getFieldMap();
            // Keys "34" and "49" count as an update only when at least one item exists, while "36"
            // and "40" count whenever present. A quote with only "36" and an empty itemMap still
            // returns true.
            if (map.containsKey("34")) {
                lastPrice = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        QuoteItem item = itemMap.get(codes.get(i));
                        if (item != null) {
                            item.setLastValue(lastPrice);
                            f = true;
                        }
                    }
                }
            }
            if (map.containsKey("49")) {
                ratio = (Double) map.get("49");
                for (int i = 0; i < codes.size(); i++) {
                    QuoteItem item = itemMap.get(codes.get(i));
                    if (item != null) {
                        item.setPrevClose(ratio);
                        f = true;
                    }
                }
            }
            if (map.containsKey("36")) {
                percent = StringUtil.formatDecimalSigned(map.get("36"), 2, 4, true);
                if (!TextUtils.isEmpty(percent)) {
                    percent = "(" + percent + "%)";
                }
                f = true;
            }
            if (map.containsKey("40")) {
                changes = StringUtil.formatDecimalSigned(map.get("40"), 2, 4, true);
                f = true;
            }
        }
        // isNeedRefresh is only ever set here, never cleared, so one matched update keeps it true
        // for code elsewhere to consume.
        if (f) {
            isNeedRefresh = true;
        }
        return f;
    }

    /**
     * It is used to do UI operation when requests coming
     *
     * @param map the field data of the code map payload
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        super.handleUI(map);
        // Other payloads leave the header alone; it shows the values that isUnderlyingQuote last
        // stored.
        if (map.containsKey("underly")) {
            priceView.setText(lastPrice == null ? "" : StringUtil.formatFixed4(lastPrice, 2));
            changeView.setText(changes);
            Object[] objs = AppHelper.buildPriceStyle(AppHelper.appContext, changes, ResIds.ColorIds.neutral_text);
            priceView.setTextColor((Integer) objs[0]);
            percentView.setText(percent);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        if (rootView != null) {
            initCodeLists();
            bindViews(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ResourceIds.fragment_futures_underlying, null);
        // Three field codes here, against four in the quote list screen.
        code108 = new String[]{"37", "41", "43"};
        initViews();

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instrumentCodes.clear();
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
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // The "HSI" subscription is dropped first, then the instrument and underlying requests
        // through resetRequests.
        RequestCommand.cacheCodeNames("HSI", hsiCodes);
        resetRequests();
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        // Reset so the next responses are treated as a first load.
        firstLoad = true;
        RequestCommand.submitCodeRequest("HSI", hsiCodes, commandType);
    }

    @Override
    public void structList() {
        super.structList();
        List<model.QuoteItem> data = DataLoadScreen.getFuturesPriceDepth();
        if (data == null)
            return;
        int size = data.size();
        map = new HashMap<String, String>();
        List<model.QuoteItem> tmpData = new ArrayList<model.QuoteItem>();
        // Only non-null entries whose type ends in "0" are kept; from five entries of which two
        // match, spinnerNames gets length 2 and instrumentCodes gains two codes.
        for (int i = 0; i < size; i++) {
            model.QuoteItem item = data.get(i);
            if (item != null && item.getType().endsWith("0")) {
                tmpData.add(item);
            }
        }
        spinnerNames = new String[tmpData.size()];
        for (int j=0;j<tmpData.size();j++) {
            model.QuoteItem item = tmpData.get(j);
            String code = item.getCode();
            // instrumentCodes is appended to here and emptied only in onDestroyView.
            instrumentCodes.add(code);
            spinnerNames[j] = item.getName();
            String instrumentCode = MarketUtil.getHsisCode(code);
            // Codes without an underlying get no map entry, so selecting them leaves
            // underlyingCode null.
            if (!TextUtils.isEmpty(instrumentCode)) {
                map.put(code, instrumentCode);
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                setupSpinner();
            }
        });
    }
}
