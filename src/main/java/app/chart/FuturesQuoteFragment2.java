/*
 * Shows a futures quote screen for one contract at a time, chosen from a spinner. The spinner is
 * filled from contractList after the base class structures the list. Choosing a contract
 * unsubscribes the old panels, rebuilds leftCodes from the contract's group symbols, rightCodes
 * from its alias's group symbols, and the itemMap, and then takes the underlying code from the
 * first code. Quotes for that underlying are handled in isUnderlyingQuote, which copies price and
 * change onto every item and formats change texts. handleUI then draws them into the underlying
 * header views.
 */
package app.chart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.model2.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuturesQuoteFragment2 extends BaseQuoteFragment {

    public CustomSpinner contractSpinner;
    private List<String> contractList = new ArrayList();
    private String[] spinnerItems;
    /**
     * Field lists passed to RequestCommand: mainCodes for the contract code list, subCodes for the
     * underlying, and indexCodes for the "HSI" request.
     */
    private String[] mainCodeArray = new String[]{"34","40","36","41","42","54","49","38","39","123","126","125","120","409","422","53","52","119"};
    /**
     * Holds exactly the four field keys that isUnderlyingQuote reads from the underlying's field
     * map.
     */
    private String[] subCodeArray = new String[]{"34","40","36","49"};

    private String[] indexCodeArray = new String[]{"292"};
    private List<String> mainCodes, subCodes,indexCodes;


    public Double underlyingPrice;
    public Double underlyingChange;
    private String changeValue;
    private String percentValue;

    TransTextView nameText;
    TransTextView underlyingText;
    TransTextView changeText;
    TransTextView percentText;

    /**
     * stopRequests has to run before loadContract, because it passes the current codes and
     * underlying to RequestCommand before they are cleared. refreshPanels is skipped during the
     * initial setup.
     */
    private void selectContract(int position, boolean init) {
        stopRequests();
        loadContract(position);
        adapter.setSelectedIndex(0);
        if (!init) {
            refreshPanels();
        }
    }

    private void updateName() {
        if (underlyingCode != null) {
            nameText.setText(MarketUtil.getDisplayName(underlyingCode));
        }
    }

    /**
     * Rebuilds every code list and the itemMap for the contract at position. If position is out of
     * range, the lists stay empty and underlyingCode keeps its previous value.
     */
    private void loadContract(int position) {
        rightCodes.clear();
        leftCodes.clear();
        codes.clear();
        changedFlags.clear();
        pendingReset = true;
        String code = null;
        if (null != contractList && position >= 0 && contractList.size() > position) {
            code = contractList.get(position);
            AppHelper.sendScreenView("Futures_Quote_F"+code);
            String relatedCode = DataLoadScreen.getAlias(code);

            if (!TextUtils.isEmpty(relatedCode)) {
                // Alias codes become the right-hand pages; an empty alias leaves rightCodes empty,
                // so no row gets a second page.
                MarketUtil.addGroupSymbols(rightCodes, relatedCode);
            }
            MarketUtil.addGroupSymbols(leftCodes, code);
            // Left codes come first, so codes.get(0) is the first symbol of the selected contract
            // and gives the underlying exchange code.
            codes.addAll(leftCodes);
            codes.addAll(rightCodes);
            if (null != codes && codes.size() > 0) {
                underlyingCode = MarketUtil.getExchangeCode(codes.get(0));
            }
        }
        itemMap.clear();
        for (String c : codes) {
            // The first constructor argument is false only for index codes. Each item records the
            // underlying code and the selected contract code, which is null when position was out
            // of range.
            QuoteItem item = new QuoteItem(!MarketUtil.isIndexCode(c), c);

            item.setSymbol(underlyingCode);
            item.setRemark(code);
            itemMap.put(c, item);
        }
        // The name label is updated through the handler rather than directly in this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateName();
            }
        });
    }

    private void initCodeLists() {
        mainCodes = StockDisplayUtil.arrayToList(mainCodeArray);
        subCodes = StockDisplayUtil.arrayToList(subCodeArray);
        indexCodes = StockDisplayUtil.arrayToList(indexCodeArray);
    }

    private void bindViews(View root) {
        if (root != null) {
            nameText = root.findViewById(ViewIds.underlyingName);
            underlyingText = root.findViewById(ViewIds.underlyingPrice);
            changeText = root.findViewById(ViewIds.underlyingChange);
            percentText = root.findViewById(ViewIds.underlyingPercent);
        }
    }

    /**
     * Runs only after structList has produced spinnerItems. It wires the spinner, selects contract
     * 2 once when arriving from the portfolio and contract 0 otherwise, and then applies any saved
     * tab.
     */
    private void setupSpinner() {
        if (spinnerItems == null) {
            return;
        }
        contractSpinner = rootView.findViewById(ViewIds.contractSpinner);
        contractSpinner.setPopupWidth(AppHelper.screenWidth);
        contractSpinner.setIconVisibility(false);
        contractSpinner.setAdapter(new CustomSpinner.TextAdapter(spinnerItems));
        contractSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectContract(position, false);
                listView.setSelection(0);
            }
        });
        // The flag is cleared so that only one arrival from the portfolio starts on item 2.
        if (IndexSummaryFragment.fromPortfolio) {
            IndexSummaryFragment.fromPortfolio = false;
            contractSpinner.setSelection(2);
            selectContract(2, true);
        } else {
            contractSpinner.setSelection(0);
            selectContract(0, true);
        }
        applySavedSelection();
    }

    /**
     * AppHelper.selectedTab of -1 means nothing is pending; the value is consumed, so it is
     * applied only once.
     */
    private void applySavedSelection() {
        if (contractSpinner != null && AppHelper.selectedTab != -1) {
            contractSpinner.setSelection(AppHelper.selectedTab);
            AppHelper.selectedTab = -1;
        }
    }

    private void stopRequests() {
        RequestCommand.cacheCodeNameLists(codes, mainCodes);
        RequestCommand.cacheCodeNames(underlyingCode, subCodes);
        if (null != leftPanel) {
            leftPanel.unsubscribe();
        }
        if (null != rightPanel) {
            rightPanel.unsubscribe();
        }

    }

    @Override
    public void onPanelsRefreshed() {
        super.onPanelsRefreshed();
        RequestCommand.submitCodeListRequest(codes, mainCodes, commandType);
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        RequestCommand.submitCodeRequest(underlyingCode, subCodes, commandType);
    }

    @Override
    public boolean isUnderlyingQuote(QuoteStruct quote) {
        boolean isNeedRef = false;
        // Only quotes whose code equals underlyingCode are used; every other quote returns false.
        boolean isMatch = quote.getCode() != null && quote.getCode().equals(underlyingCode);
        if (isMatch) {
            Map<String, Object> map = quote.getFieldMap();
            if (map.containsKey("34")) {
                // The cast requires a Double value; any other type throws ClassCastException.
                underlyingPrice = (Double) map.get("34");
                if (codes != null) {
                    boolean isFound = false;
                    for (int i = 0; i < codes.size(); i++) {
                        QuoteItem item = itemMap.get(codes.get(i));
                        if (item != null) {
                            // The price is written into every item of the current contract, and
                            // the same applies to the change value below.
                            item.setLastValue(underlyingPrice);
                            isFound = true;
                        }
                    }
                    isNeedRef = isFound;
                }
            }
            if (map.containsKey("49")) {
                underlyingChange = (Double) map.get("49");
                boolean isFound = false;
                for (int i = 0; i < codes.size(); i++) {
                    QuoteItem item = itemMap.get(codes.get(i));
                    if (item != null) {
                        item.setPrevClose(underlyingChange);
                        isFound = true;
                    }
                }
                isNeedRef = isNeedRef || isFound;
            }

            if (map.containsKey("36")) {
                percentValue = StringUtil.formatDecimalSigned(map.get("36"), 2, 4, true);
                if (!TextUtils.isEmpty(percentValue)) {
                    // A formatted value such as +1.25 becomes "(+1.25%)"; an empty result is left
                    // empty.
                    percentValue = "(" + percentValue + "%)";
                }
                isNeedRef = true;
            }
            if (map.containsKey("40")) {
                changeValue = StringUtil.formatDecimalSigned(map.get("40"), 2, 4, true);
                isNeedRef = true;
            }
        }

        // isNeedRefresh is only ever set to true here, never cleared.
        if (isNeedRef) {
            isNeedRefresh = true;
        }
        return isNeedRef;

    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        super.handleUI(data);
        if (data.containsKey("underly")) {
            // A missing price shows an empty string, otherwise it is shown with two decimals. The
            // price colour is derived from the formatted change text.
            underlyingText.setText(null == underlyingPrice ? "" : StringUtil.formatFixed4(underlyingPrice, 2));
            changeText.setText(changeValue);
            Object[] objColor = AppHelper.buildPriceStyle(AppHelper.appContext, changeValue, ColorIds.defaultPrice);
            underlyingText.setTextColor((int) objColor[0]);

            percentText.setText(percentValue);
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

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup savedInstanceState, Bundle bundle) {
        rootView = inflater.inflate(ResourceIds.futuresQuoteLayout, null);
        // Sets code108 before initViews, so the base setup can see it.
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contractList.clear();

        if (null != contractSpinner) {
            contractSpinner.setOnItemClickListener(null);
        }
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
        // A tab saved while the fragment was paused is applied when it resumes.
        applySavedSelection();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.cacheCodeNames("HSI",indexCodes);
        stopRequests();
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        // firstLoad is set on each request start, after the base request has been sent.
        firstLoad = true;
        RequestCommand.submitCodeRequest("HSI", indexCodes,commandType);
    }

    @Override public void structList() {
        super.structList();
        // The spinner setup is posted to the handler after contractList has been filled here.
        spinnerItems = MarketUtil.loadCodesAndNames(contractList);
        mHandler.post(new Runnable() {
            public void run() {
                setupSpinner();
            }
        });
    }

}
