/*
 * Shows the futures watchlist as quote rows, each pairing a contract on the root code (left) with
 * one on its alias (right). rebuildData turns each MarketUtil.futureWatchlist entry into those
 * codes, keeps one QuoteItem per code in itemMap and groups the items by exchange code in
 * itemsByKey; structList runs it, then gives the adapter a name map. onBeforeLoad requests a
 * refresh for every code and fills the footer summary, onAfterLoad requests data for the exchange
 * codes, and onQuoteReceived writes the returned values into every item under that exchange code.
 * onAfterLoad reads itemsByKey with no null check, so rebuildData must run first.
 */
package app.chart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.model2.QuoteStruct;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkFuturesWatchlistFragment extends QuoteListFragment {
    private TextView summaryView;
    private TransTextView emptyView;
    /**
     * Several items can share one exchange code, so one incoming quote updates all of them.
     */
    public Map<String, List<QuoteItem>> itemsByKey;//exchange code -> items
    public List<String> watchCodes = new ArrayList<>();//root code plus variant digit, e.g. HSI1

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.futuresWatchlist, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onBeforeLoad() {
        super.onBeforeLoad();
        placeholderA = "";
        placeholderB = "";
        // The left and right codes are joined with commas; an empty watchlist gives an empty
        // string, so loading is hidden and no request is sent.
        placeholderB = StockDisplayUtil.joinWithComma(codes);
        if ("".equals(placeholderB)) {
            setLoadingVisibility(false);
            return;
        }
        adapter.setCodes(leftCodes, rightCodes);
        RequestCommand.requestRefreshPair(new RefreshContentFragment.RefreshListener() {
            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onCodesChanged(String[] codes) {
                setLoadingVisibility(false);
                // Both pair slots and the summary text take the HK part of the returned codes.
                codePair[0] = StockDisplayUtil.pickMarketPart(codes, "HK");
                codePair[1] = StockDisplayUtil.pickMarketPart(codes, "HK");
                summaryView.setText(AppHelper.getString2(StringIds.summaryPrefix) + StockDisplayUtil.pickMarketPart(codes, "HK") + "\n" + AppHelper.getString2(StringIds.summarySuffix));
            }
        }, AppHelper.getString2(StringIds.refreshUrlFormat, RequestCommand.contentType), placeholderB, null);
    }

    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        String codeStr = StockDisplayUtil.joinWithComma(new ArrayList<String>(itemsByKey.keySet()));
        // The exchange-code keys are sent as one comma-joined string once the base load finishes;
        // for example keys X and Y are sent as "X,Y".
        RequestCommand.requestRefreshData(underlyingCode, codeStr, mHandler, null, true);
    }

    @Override
    protected void onItemSelectedHook(int position, QuoteItem item, QuoteItem pairItem) {
        super.onItemSelectedHook(position, item, pairItem);
        if (item != null) {
            String code = item.getCode();
            // The selected item is requested together with its pair when there is one: codes A and
            // B give "A,B", and with no pair only A is sent.
            String requestCodes = pairItem != null ? code + "," + pairItem.getCode() : code;
            RequestCommand.requestRefreshPair(null, AppHelper.getString2(StringIds.refreshUrlFormat, RequestCommand.contentType), requestCodes, null);
        }
    }

    @Override
    public void onQuoteReceived(QuoteStruct quoteStruct) {
        super.onQuoteReceived(quoteStruct);
        if (!TextUtils.isEmpty(quoteStruct.getCode())) {
            // Only quotes whose code is an exchange-code key are applied here; the base class has
            // already received every quote above.
            if (itemsByKey != null && itemsByKey.containsKey(quoteStruct.getCode())) {
                Map<String, Object> set = quoteStruct.getFields();
                List<QuoteItem> list = itemsByKey.get(quoteStruct.getCode());
                if (list != null) {
                    for (int i = 0; i < list.size(); ++i) {
                        QuoteItem item = list.get(i);
                        if (item != null) {
                            // Field "34" sets the last value and "49" the previous close; a quote
                            // with neither field still sets hasNewData for each non-null item.
                            if (set.containsKey("34")) {
                                item.setLastValue((Double) set.get("34"));
                            }
                            if (set.containsKey("49")) {
                                item.setPrevClose((Double) set.get("49"));
                            }
                            hasNewData = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.sendScreenView("Futures_Watchlist");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab views and the row click listener are dropped along with the view.
        tabViews.clear();
        listView.setOnItemClickListener(null);
        leftPanel.reset();
        leftPanel.reset();
    }

    public void rebuildData() {
        // Everything derived from the watchlist is cleared first, so a rebuild never mixes old and
        // new codes.
        leftCodes.clear();
        rightCodes.clear();
        codes.clear();
        changedFlags.clear();
        pendingReset = true;
        watchCodes.clear();
        watchCodes.addAll(MarketUtil.futureWatchlist);

        for (int i = 0; i < watchCodes.size(); ++i) {
            String code = watchCodes.get(i);
            // For example "HSI1" gives main "HSI" and monthIndex 0; the last character must be a
            // digit, or parseInt throws.
            String main = code.substring(0, code.length() - 1);
            int monthIndex = Integer.parseInt(code.substring(code.length() - 1)) - 1;
            String alias = DataLoadScreen.getAlias(main);
            // The right code is the alias plus "." plus the symbol at monthIndex in the alias's
            // group, or null when the alias or that month is missing, so each entry first adds one
            // right slot.
            if (!TextUtils.isEmpty(alias)) {
                List<String> monthList = MarketUtil.getGroupSymbols(alias);
                if (monthList != null && monthList.size() > monthIndex) {
                    rightCodes.add(alias + "." + monthList.get(monthIndex));//add right code
                } else {
                    rightCodes.add(null);
                }
            } else {
                // A root with no alias, or an alias without a matching month, adds null so the
                // right list stays in step with the left.
                rightCodes.add(null);
            }
            List<String> monthList = MarketUtil.getGroupSymbols(main);
            if (monthList != null && monthList.size() > monthIndex) {
                leftCodes.add(main + "." + monthList.get(monthIndex));//add left code
            } else {
                // With no left month the entry is dropped by removing the right slot just added,
                // which keeps leftCodes and rightCodes the same length and index-aligned.
                rightCodes.remove(rightCodes.size() - 1);
            }
        }
        // codes holds all left codes and then all right codes, nulls included.
        codes.addAll(leftCodes);
        codes.addAll(rightCodes);
        itemMap.clear();
        itemsByKey = new HashMap<String, List<QuoteItem>>();
        for (int i = 0; i < codes.size(); ++i) {
            String code = codes.get(i);
            QuoteItem item = new QuoteItem(!MarketUtil.isIndexCode(code), code);
            String exchangeCode = MarketUtil.getExchangeCode(code);
            item.setSymbol(exchangeCode);
            itemMap.put(code, item);
            if (!TextUtils.isEmpty(code)) {
                // The remark is the part before the first "."; when isIndexCode holds, it is
                // passed through getCodeFromAlias.
                String remark = code.substring(0, code.indexOf("."));
                if (MarketUtil.isIndexCode(code)) {
                    remark = DataLoadScreen.getCodeFromAlias(remark);
                }
                item.setRemark(remark);
            }
            List<QuoteItem> collection = itemsByKey.get(exchangeCode);
            if (collection != null) {
                collection.add(item);
            } else {
                collection = new ArrayList<>();
                collection.add(item);
                // An item with an empty exchange code gets a list that is never stored, so no
                // quote reaches it through itemsByKey.
                if (!TextUtils.isEmpty(exchangeCode)) {
                    itemsByKey.put(exchangeCode, collection);
                }
            }
        }

        // The view changes are posted to mHandler rather than run directly.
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
                if (leftCodes != null && leftCodes.size() > 0) {
                    // Selection starts at row 0 unless the first left item's index is above 1, in
                    // which case no row is selected.
                    if (itemMap.get(leftCodes.get(0)).getIndex() > 1) {
                        adapter.setSelectedIndex(-1);
                    } else {
                        adapter.setSelectedIndex(0);
                    }
                }
                adapter.setCodes(leftCodes, rightCodes);//update adapter
            }
        });
    }

    @Override
    public void structList() {
        super.structList();
        rebuildData();
        adapter.setOptions(true, MarketUtil.buildNameMap());
    }

    @Override
    public void initViews() {
        // dayKey is assigned before super.initViews runs.
        dayKey = AppHelper.getString2(StringIds.watchlistTitle);
        super.initViews();

        // The summary footer is attached here, and onCodesChanged sets its text later.
        summaryView = (TextView) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.summaryFooter, null);
        AppHelper.applyTextSize(summaryView, 14);
        listView.addFooterView(summaryView);
        adapter.setSelectable(true);

        emptyView = (TransTextView) rootView.findViewById(ViewIds.emptyText);
        setupTabs();
    }
}
