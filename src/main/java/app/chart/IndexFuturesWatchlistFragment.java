/*
 * Shows the futures watchlist with live quotes kept up through field subscriptions. rebuildData
 * pairs each watchlist entry's root contract (left) with its alias contract (right), builds one
 * QuoteItem per code and groups the items by exchange code in itemsByKey. sendRequest subscribes
 * "HSI" with the index fields, onPanelsRefreshed subscribes every code with the price fields, and
 * onRefreshDone subscribes the exchange codes with the key fields. removeRequest passes the same
 * code and field pairs to the cache calls, then unsubscribes the panels. isUnderlyingQuote copies
 * the key fields into every item under a quote's exchange code.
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
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.model2.QuoteStruct;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFuturesWatchlistFragment extends BaseQuoteFragment {
    private TransTextView emptyView; //返回空的時候顯示
    public Map<String, List<QuoteItem>> itemsByKey;//exchange code -> items
    public List<String> watchCodes = new ArrayList<>
            ();//root code plus variant digit, e.g. HSI1
    private List<String> priceFields;
    private List<String> keyFields;
    private List<String> indexFields;
    /**
     * The id arrays become lists only in initFieldLists, which initViews calls, so the field lists
     * are null until the views are built.
     */
    private String[] priceFieldIds = new String[]
            {"34", "40", "36", "41", "42", "54", "49", "38", "39", "123", "126", "125", "120", "409", "422", "53", "52", "119"};
    private String[] keyFieldIds = new String[]
            {"34", "49"};
    private String[] indexFieldIds = new String[]
            {"292"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.futuresWatchlist, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        firstLoad = true;
        // firstLoad is set before "HSI" is requested with the index fields.
        RequestCommand.submitCodeRequest("HSI", indexFields, commandType);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        //取消port
        RequestCommand.cacheCodeNameLists(codes, priceFields);
        // itemsByKey is read here with no null check, so rebuildData must have run first.
        RequestCommand.cacheCodeNameLists(new ArrayList<String>(itemsByKey.keySet()), keyFields);
        RequestCommand.cacheCodeNames("HSI", indexFields);
        if (leftPanel != null)
            leftPanel.unsubscribe();
        if (rightPanel != null)
            rightPanel.unsubscribe();

    }

    @Override
    public void onPanelsRefreshed() {
        super.onPanelsRefreshed();
        RequestCommand.submitCodeListRequest(codes, priceFields, commandType);
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        // Once a refresh finishes, the exchange-code keys are subscribed with the key fields.
        RequestCommand.submitCodeListRequest(new ArrayList<String>(itemsByKey.keySet()), keyFields, commandType);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.sendScreenView("Futures_Watchlist");
    }


    @Override
    public boolean isUnderlyingQuote(QuoteStruct quoteStruct) {
        // Returns the isNeedRefresh field, which this method sets but never clears, so a true left
        // by an earlier quote is returned too. Field "34" sets the last value and "49" the
        // previous close of every item under the matching exchange code.
        if (!TextUtils.isEmpty(quoteStruct.getCode()))
            if (itemsByKey != null && itemsByKey.containsKey(quoteStruct.getCode())) {
                Map<String, Object> set = quoteStruct.getFields();
                List<QuoteItem> list = itemsByKey.get(quoteStruct.getCode());
                if (set.containsKey("34")) {
                    Double last = (Double) set.get("34");
                    if (codes != null) {
                        for (int i = 0; i < list.size(); ++i) {
                            QuoteItem item = list.get(i);
                            if (item != null) {
                                item.setLastValue(last);
                                isNeedRefresh = true;
                            }
                        }
                    }
                }
                if (set.containsKey("49")) {
                    Double old = (Double) set.get("49");
                    for (int i = 0; i < list.size(); ++i) {
                        QuoteItem item = list.get(i);
                        if (item != null) {
                            item.setPrevClose(old);
                            isNeedRefresh = true;
                        }
                    }
                }
            }
        return isNeedRefresh;
    }

    @Override
    public void onItemSelected(QuoteItem item) {
        if (item != null) {
            // underlyingCode is set before super.onItemSelected runs; a null item leaves its
            // earlier value in place.
            super.underlyingCode = MarketUtil.getExchangeCode(item.getCode());
        }
        super.onItemSelected(item);
    }

    private void initFieldLists() {
        priceFields = StockDisplayUtil.arrayToList(priceFieldIds);
        keyFields = StockDisplayUtil.arrayToList(keyFieldIds);
        indexFields = StockDisplayUtil.arrayToList(indexFieldIds);
    }

    public void rebuildData() {
        leftCodes.clear();
        rightCodes.clear();
        codes.clear();
        pendingReset = true;
        changedFlags.clear();
        watchCodes.clear();
        watchCodes.addAll
                (MarketUtil.futureWatchlist);

        for (int i = 0; i < watchCodes.size(); ++i) {
            String code = watchCodes.get(i);
            // For example "HSI2" gives main "HSI" and monthIndex 1, so the second symbol of each
            // group is used.
            String main = code.substring(0, code.length() - 1);
            int monthIndex = Integer.parseInt(code.substring(code.length() - 1)) - 1;
            String alias = DataLoadScreen.getAlias(main);
            if (!TextUtils.isEmpty(alias)) {
                List<String> monthList = MarketUtil.getGroupSymbols(alias);
                if (monthList != null && monthList.size() > monthIndex) {
                    rightCodes.add(alias + "." + monthList.get(monthIndex));//add right code
                } else {
                    rightCodes.add(null);
                }
            } else {
                // A missing alias or month still adds a null right slot, so the two lists stay in
                // step.
                rightCodes.add(null);
            }
            List<String> monthList = MarketUtil.getGroupSymbols(main);
            if (monthList != null && monthList.size() > monthIndex) {
                leftCodes.add(main + "." + monthList.get(monthIndex));//add left code
            } else {
                // With no left month the right slot just added is removed, so the entry drops out
                // and both lists keep the same length.
                rightCodes.remove(rightCodes.size() - 1);
            }
        }
        codes.addAll(leftCodes);
        codes.addAll(rightCodes);
        itemMap.clear();
        itemsByKey = new HashMap<String, List<QuoteItem>>();
        for (int i = 0; i < codes.size(); ++i) {
            String code = codes.get(i);
            QuoteItem item = new QuoteItem(!MarketUtil.isIndexCode(code), code);
            String exchangeCode = MarketUtil.getExchangeCode(code);
            item.setSymbol(exchangeCode);
            if (!TextUtils.isEmpty(code)) {
                // The remark is the prefix before the first "."; when isIndexCode holds, it is
                // mapped through getCodeFromAlias.
                String remark = code.substring(0, code.indexOf("."));
                if (MarketUtil.isIndexCode(code)) {
                    remark = DataLoadScreen.getCodeFromAlias(remark);
                }
                item.setRemark(remark);
            }
            itemMap.put(code, item);
            List<QuoteItem> collection = itemsByKey.get(exchangeCode);
            if (collection != null) {
                collection.add(item);
            } else {
                collection = new ArrayList<>();
                collection.add(item);
                // A list for an empty exchange code is never stored, so no quote updates that item
                // through itemsByKey.
                if (!TextUtils.isEmpty(exchangeCode)) {
                    itemsByKey.put(exchangeCode, collection);
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (watchCodes != null && watchCodes.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // With no codes there is no subscription to wait for, so the loading indicator is
                // hidden directly.
                if (codes.size() == 0) //nothing to load
                    setLoadingVisibility(false);
                if (leftCodes != null && leftCodes.size() > 0) {
                    // Selection starts at row 0 unless the first left item's index is above 1, in
                    // which case no row is selected.
                    if (itemMap.get(leftCodes.get(0)).getIndex() > 1)
                        adapter.setSelectedIndex(-1);
                    else
                        adapter.setSelectedIndex(0);
                }
                adapter.setCodes(leftCodes, rightCodes);//update adapter
            }
        });
    }


    @Override
    public void structList() {
        super.structList();
        // rebuildData runs before the name map is set, and the adapter is then cast to
        // FuturesListAdapter, so the base class must supply that type.
        rebuildData();
        ((FuturesListAdapter) adapter).setOptions(true, MarketUtil.buildNameMap());
    }

    @Override
    public void initViews() {
        super.initViews();
        // The field lists are built after super.initViews and before setupTabs.
        emptyView = (TransTextView) rootView.findViewById(ViewIds.emptyText);
        initFieldLists();
        setupTabs();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab views are dropped along with the view.
        tabViews.clear();
        leftPanel.reset();
        leftPanel.reset();
    }
}
