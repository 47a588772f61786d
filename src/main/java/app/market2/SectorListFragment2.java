/*
 * Shows one of three paired-listing sector lists, picked by the "type" argument: "DTDC", "AH" or
 * "ADR". structList builds the rows from DataLoadScreen tables. For DTDC and AH, each row's own
 * code and its paired code both get a PorDataStruct in resultMap, but only the first becomes a row
 * in structs. requestData sorts the code lists; outside ADR it then subscribes only the RMB rate.
 * When that quote arrives, updateItem2 stores rmbRate, and subscribeCurrentType subscribes the
 * visible rows and their pairs, diffed by updateSubscription. handleUI derives premiums and feeds
 * PortfolioAdapter; idle scrolling resubscribes, and removeRequest releases every subscription.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.gesture.GestureUtil;
import app.portfolio.PortfolioAdapter;
import app.model2.QuoteStruct;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.sort.QuoteSorter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collections and fields used here but not declared here (codes, resultMap, fieldList,
 * commandType, listView2, currentSortField, currentOrder, codesToPend, previousCodes) come from
 * SortableTitleFragment.
 */
public class SectorListFragment2 extends SortableTitleFragment {
    private PortfolioAdapter adapter;
    /**
     * Displayed rows: one per listing code; the paired codes of DTDC and AH live only in
     * resultMap.
     */
    private List<PorDataStruct> structs = new ArrayList<PorDataStruct>();
    /**
     * Listing codes of the DTDC list, re-sorted in requestData and used to pick the visible slice
     * when sortMode is "getCode".
     */
    private List<String> dtdcCodes = new ArrayList<String>();
    private List<String> ahCodes = new ArrayList<String>();
    /**
     * Paired codes for DTDC and AH, used instead of the listing codes when sorting by the paired
     * column ("getAStock").
     */
    private List<String> aStockCodes = new ArrayList<String>();
    /**
     * Stays "" if no arguments were given; any value other than the three list types leaves every
     * list empty.
     */
    private String listType = "";
    /**
     * Derived from currentSortField in requestData as "getCode", "getAStock" or "getS_Premium" and
     * passed to QuoteSorter.sortStructs.
     */
    private String sortMode = "getCode";

    /**
     * Subscription for the RMB rate quote, sent by requestData and released by removeRequest.
     */
    private List<String> subscribeCodes = new ArrayList<String>();
    private List<String> subscribeFields = new ArrayList<String>();
    /**
     * Buy part of the RMB quote's field 106; it is 0 until the first such quote, and both premium
     * calculations multiply by it.
     */
    private double rmbRate;
    /**
     * The A and B lists track two subscribed sets: the paired codes (A) and the listing codes (B).
     * current* holds what is subscribed now, previous* gathers older sets until updateSubscription
     * removes the codes still wanted, and pendingCodes2 is a scratch copy of the requested set.
     */
    private List<String> previousCodesA = new ArrayList<String>();
    private List<String> currentCodesA = new ArrayList<String>();
    private List<String> pendingCodes2 = new ArrayList<String>();
    private List<String> previousCodesB = new ArrayList<String>();
    private List<String> currentCodesB = new ArrayList<String>();
    /**
     * Field ids for subscriptions; dtdcFields serves both DTDC and AH, and adrFields adds 107, 90
     * and 91, which updateItem2 turns into premium and ADR values.
     */
    private String[] rateFields = {"106"};
    private String[] dtdcFields = {"2", "3", "4", "34", "36", "40", "49"};
    private String[] adrFields = {"2", "3", "4", "34", "36", "107", "90", "91", "49"};

    /**
     * The list type goes through the fragment arguments, so onCreate can read it back when Android
     * recreates the fragment.
     */
    public static final SectorListFragment2 newInstance(String str) {
        SectorListFragment2 f = new SectorListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type",str);
        f.setArguments(bundle);
        return f;
    }

    /*
     * 下次更新订阅
     */
    private void updateSubscription(List<String> codes, List<String> codes2) {
        // Diffs the requested sets against the subscribed ones and only sends changes. Example:
        // currentCodesA [X, Y], empty previousCodesA, codes [Y, Z]. previousCodesA becomes [X, Y],
        // the new list is [Z], and previousCodesA shrinks to [X]. X then goes to
        // cacheCodeNameLists, the call removeRequest uses on teardown. Z goes to
        // submitCodeListRequest. Finally currentCodesA is [Y, Z].
        previousCodesA.addAll(currentCodesA);
        previousCodesB.addAll(currentCodesB);

        List<String> tempList = new ArrayList<String>();
        tempList.addAll(codes);
        pendingCodes2 = new ArrayList<String>();
        pendingCodes2.addAll(tempList);
        // l1 is the same list as tempList, not a copy; pendingCodes2 keeps the full requested set
        // before removeAll trims it.
        List<String> l1 = tempList;
        l1.removeAll(previousCodesA);
        previousCodesA.removeAll(pendingCodes2);
        currentCodesA = new ArrayList<String>();
        currentCodesA.addAll(l1);
        if (previousCodesA.size() > 0) RequestCommand.cacheCodeNameLists(previousCodesA, fieldList);
        if (currentCodesA.size() > 0) RequestCommand.submitCodeListRequest(currentCodesA, fieldList, commandType);
        // Current is reset to the whole requested set, not just the newly sent codes, so the next
        // call diffs against everything still wanted.
        currentCodesA = new ArrayList<String>();
        currentCodesA.addAll(pendingCodes2);

        pendingCodes2 = new ArrayList<String>();
        pendingCodes2.addAll(codes2);
        // codes2 is trimmed in place, so the caller's list loses the codes that were already
        // subscribed.
        codes2.removeAll(previousCodesB);
        previousCodesB.removeAll(pendingCodes2);
        currentCodesB = new ArrayList<String>();
        currentCodesB.addAll(codes2);
        if (previousCodesB.size() > 0) RequestCommand.cacheCodeNameLists(previousCodesB, fieldList);
        if (currentCodesB.size() > 0) RequestCommand.submitCodeListRequest(currentCodesB, fieldList, commandType);
        currentCodesB = new ArrayList<String>();
        currentCodesB.addAll(pendingCodes2);
    }

    /**
     * Copies one quote's fields into porDataStruct as display strings. A field changes only when
     * its key is present, and for most fields a present null value sets "". An "RMB" quote first
     * updates rmbRate.
     */
    @Override
    public void updateItem2(String marketType, PorDataStruct porDataStruct, Map<String, Object> map) {

        if (marketType.equals("RMB")) {
            if (map.containsKey("106") && map.get("106") != null) {
                String temp = map.get("106").toString();
                // Only the text before the first '|' is parsed, e.g. "0.9|1.0" sets rmbRate to
                // 0.9; a value without '|' changes nothing. Visible rows are then resubscribed, so
                // the premiums use the new rate.
                if (temp.contains("|")) {
                    int index = temp.indexOf("|");

                    String buy = temp.substring(0, index);
                    double buydouble = StringUtil.parseDouble(buy);

                    if (marketType.equals("RMB")) {
                        rmbRate = buydouble;
                        subscribeCurrentType();
                    }
                    if (marketType.equals("USD")) {
                    }
                }
            }
        }

        // On the AH list, market types starting with "A." get a nominal price with 2 decimals;
        // everything else gets 3.
        boolean isA = false;
        if (listType.equals("AH")){
            if (marketType.startsWith("A.")) {
                isA = true;
            }
        }

        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppHelper.selectByLanguage(map.get("2"), map.get("3"), map.get("4"));
            porDataStruct.setName(name);
        }
        if (map.containsKey("49")) {
            porDataStruct.setPrevClose(StringUtil.formatRounded(map.get("49"), 3));
        }
        if (map.containsKey("34")) {
            porDataStruct.setNominal(StringUtil.formatRounded(map.get("34"), isA ? 2 : 3));
        }
        if (map.containsKey("40")) {

            String category = "";
            if(map.get("40")==null){
                category = "";
            }else{
                category =   StringUtil.formatDecimalWithSign(map.get("40"), 2, true);
            }
            porDataStruct.setNetChange(category);

        }
        if (map.containsKey("36")) {
            String unit = "";
            if(map.get("36")==null){
                unit= "";
            }else{
                unit = "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)";
            }
            porDataStruct.setChangePercent(unit);
        }

        if (map.containsKey("107")) {

            if(map.get("107") ==null){
                porDataStruct.setPremium("");
            }else{
                String premium = "";
                // Field 107 must be a Double, or the cast throws; a positive value gets a "+"
                // prefix, while zero and negative values get none added.
                if((Double) map.get("107")  >0){
                    premium  ="+" + StringUtil.formatFixed4(map.get("107") , 3) + "%";
                }else{
                    premium = StringUtil.formatFixed4(map.get("107") , 3) + "%";
                }
                porDataStruct.setPremium(premium);
            }
        }

        if (map.containsKey("91")) {

            if(map.get("91")== null){
                porDataStruct.setAdrPercent("");
            }else {
                // Field 91 must also be a Double; it is shown as a signed 2-decimal percent.
                porDataStruct.setAdrPercent(StringUtil.formatDecimalWithSign((Double) map.get("91"), 2,true)  + "%");

            }

        }
        if (map.containsKey("90")) {

            if(map.get("90")== null){
                porDataStruct.setAdrValue("");
            }else {
                porDataStruct.setAdrValue(StringUtil.formatFixed4((Double) map.get("90"), 3));

            }
        }
    }

    /**
     * Returns the paired price converted by rmbRate, relative to the listing price, in percent:
     * (paired × rmbRate − listing) / listing × 100. With listing 10, paired 12 and rmbRate 0.9 it
     * is (10.8 − 10) / 10 × 100 = 8, shown with "+" and "%". It returns "" if a struct is null, a
     * price is missing, empty or 0, or the result is exactly 0; with rmbRate still 0 the result is
     * −100.
     */
    private String calcDtdcPremium(PorDataStruct porDataStruct, PorDataStruct porDataStruct2) {
        String result = "";
        if (porDataStruct != null && porDataStruct2 != null) {
            double hkCurrent = 0;
            double forexCurrent = 0;
            try {
                if (porDataStruct.getCurrentPrice() != null && !"".equals(porDataStruct.getCurrentPrice())) {
                    hkCurrent = StringUtil.parseDouble(porDataStruct.getCurrentPrice());
                }
                if (porDataStruct2.getCurrentPrice() != null && !"".equals(porDataStruct2.getCurrentPrice())) {
                    forexCurrent = StringUtil.parseDouble(porDataStruct2.getCurrentPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hkCurrent != 0 && forexCurrent != 0) {
                double premium = (forexCurrent * rmbRate - hkCurrent) / hkCurrent * 100;
                if (premium > 0) {
                    result = "+" + StringUtil.formatFixed4(premium, 3) + "%";
                } else if (premium < 0) {
                    result = StringUtil.formatFixed4(premium, 3) + "%";
                }
            }
        }
        return result;
    }

    /**
     * Same formula and empty-result rules as calcDtdcPremium, applied to an AH pair.
     */
    private String calcAhPremium(PorDataStruct porDataStruct, PorDataStruct porDataStruct2) {
        String result = "";
        if (porDataStruct != null && porDataStruct2 != null) {
            double hkCurrent = 0;
            double aCurrent = 0;
            try {
                if (porDataStruct.getCurrentPrice() != null && !"".equals(porDataStruct.getCurrentPrice())) {
                    hkCurrent = StringUtil.parseDouble(porDataStruct.getCurrentPrice());
                }
                if (porDataStruct2.getCurrentPrice() != null && !"".equals(porDataStruct2.getCurrentPrice())) {
                    aCurrent = StringUtil.parseDouble(porDataStruct2.getCurrentPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hkCurrent != 0 && aCurrent != 0) {
                double premium = (aCurrent * rmbRate - hkCurrent) / hkCurrent * 100;
                if (premium > 0) {
                    result = "+" + StringUtil.formatFixed4(premium, 3) + "%";
                } else if (premium < 0) {
                    result = StringUtil.formatFixed4(premium, 3) + "%";
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getString returns null when the key is absent.
            listType = args.getString("type");
        }
    }

    private View rootView;
    /**
     * The view is inflated without a parent; code108 is chosen from the list type before initViews
     * and the shared createView run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentSectorList, null);
        if (listType.equals("DTDC")) {
            code108 = new String[]{"40"};
        } else if (listType.equals("AH")) {
            code108 = new String[]{"4"};
        } else if (listType.equals("ADR")) {
            code108 = new String[]{"9"};
        }
        autoRefresh = false;
        initViews(rootView);
        return createView(rootView);
    }



    /**
     * This fragment is registered as the scroll listener, so onScrollStateChanged can resubscribe
     * when scrolling stops. Each list type gets its own sort labels, and the sort order starts as
     * "A".
     */
    private void initViews(View view) {
        listView2 = (MyListViewItemNoMove) view.findViewById(ViewIds.listView);

        adapter = new PortfolioAdapter(listType);
        listView2.setAdapter(adapter);

        initPullToRefresh(view);
        // The pull-to-refresh swipe is attached to the list only when it reports itself pullable.
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);

        viewIds = new int[]{};
        if (listType.equals("AH")) {
            sortFieldLabels = new String[]{"hcode", "a_code"};
        } else if (listType.equals("DTDC")) {
            sortFieldLabels = new String[]{"hkdCode", "cnyCode"};
        } else if (listType.equals("ADR")) {
            sortFieldLabels = new String[]{"hkCode"};
        }
        bindViews2(view);

        currentOrder = "A";

    }

    /**
     * When the UI is ready, this hides the sort icon and tab layout. Both are static on
     * TabPagerFragment, so the change applies to the shared pager views, not just this list. It
     * also hides the parent's refresh button when SettingHelper.updateType is non-zero.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                if (listType.equals("AH")) {
                    sortFieldLabels = new String[]{"hcode", "a_code"};
                } else if (listType.equals("DTDC")) {
                    sortFieldLabels = new String[]{"hkdCode", "cnyCode"};
                } else if (listType.equals("ADR")) {
                    sortFieldLabels = new String[]{"hkCode"};
                }
                // "getCode" selects the first label; any other mode selects the second, which only
                // AH and DTDC define.
                if(sortMode.equals("getCode")){
                    currentSortField = sortFieldLabels[0];
                }else {
                    currentSortField = sortFieldLabels[1];
                }
                sortPopup.setSortFieldOrder(currentSortField, currentOrder);
                if (SettingHelper.updateType != 0) {
                    BaseFragment parentFragment = (BaseFragment) getParentFragment();
                    if (parentFragment != null) {
                        ImageView refresh = parentFragment.refresh;
                        if (refresh != null) {
                            refresh.setVisibility(View.GONE);
                        }
                    }
                }
                View tabView = TabPagerFragment.tabLayoutOne;
                if(tabView!=null){
                    tabView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Rebuilds the codes, rows and resultMap from scratch for the current list type, and sets
     * fieldList to the ids that type subscribes.
     */
    @Override
    public void structList() {
        fieldList.clear();
        subscribeFields.clear();
        subscribeCodes.add("RMB");

        for (String field : rateFields) {
            subscribeFields.add(field);
        }

        if (structs != null || structs.size() != 0) {
            structs.clear();
        }
        if (resultMap != null || resultMap.size() != 0) {
            resultMap.clear();
        }

        if (codes != null || codes.size() != 0) {
            codes.clear();
        }
        if (listType.equals("DTDC")) {
            for ( String field : dtdcFields) {
                fieldList.add(field);
            }
            // DTDC: each key of codeToSymbol is a listing code and becomes a row. A non-empty
            // value is its pair, which gets its own struct in resultMap so handleUI can read its
            // price, but no row.
            Set<Map.Entry<String, String>> set = DataLoadScreen.codeToSymbol.entrySet();
            for (Map.Entry<String, String> en : set) {
                String sCode = en.getKey().toString();
                String sName = en.getValue().toString();
                if(sCode!=null&&!"".equals(sCode)){
                    dtdcCodes.add(sCode.trim());
                    codes.add(sCode.trim());
                    PorDataStruct porDataStruct2 = new PorDataStruct(sCode);
                    if(sName!=null&&!"".equals(sName)) {
                        porDataStruct2.setPairCode(sName);
                    }
                    structs.add(porDataStruct2);
                    resultMap.put(sCode, porDataStruct2);
                }

                if(sName!=null&&!"".equals(sName)) {
                    aStockCodes.add(sName.trim());
                    codes.add(sName.trim());
                    PorDataStruct porDataStruct2 = new PorDataStruct(sName);
                    resultMap.put(sName, porDataStruct2);
                }
            }
        } else if (listType.equals("AH")) {
            for (String field : dtdcFields) {
                fieldList.add(field);
            }
            // AH: keys and values of codeToName are trimmed before the empty checks, then handled
            // like DTDC, with the pair stored on the row as pairCode.
            Set<Map.Entry<String, String>> set = DataLoadScreen.codeToName.entrySet();
            for (Map.Entry<String, String> en : set) {
                String sCode = en.getKey().toString().trim();
                String sName = en.getValue().toString().trim();
                if(sCode!=null&&!"".equals(sCode)){
                    codes.add(sCode);
                    ahCodes.add(sCode);
                    PorDataStruct porDataStruct2 = new PorDataStruct(sCode);
                    structs.add(porDataStruct2);
                    if(sName!=null&&!"".equals(sName)) {
                        porDataStruct2.setPairCode(sName);
                    }
                    resultMap.put(sCode, porDataStruct2);
                }
                if(sName!=null&&!"".equals(sName)) {
                    codes.add(sName);
                    aStockCodes.add(sName);
                    PorDataStruct porDataStruct2 = new PorDataStruct(sName);
                    resultMap.put(sName, porDataStruct2);
                }
            }

        } else if (listType.equals("ADR")) {
            for (String field : adrFields) {
                fieldList.add(field);
            }
            // ADR: every code from getCodeArray is a row of its own, with no paired struct.
            String[] stringArray = DataLoadScreen.getCodeArray();
            for (String code : stringArray) {
                codes.add(code);
                PorDataStruct porDataStruct2 = new PorDataStruct(code);
                structs.add(porDataStruct2);
                resultMap.put(code, porDataStruct2);
            }
        }
    }

    /**
     * For DTDC and AH, each listing code is mapped to its pair, and the premium is written onto
     * the listing's row from both structs in resultMap. Every type then passes resultMap as extras
     * and structs as items to the adapter, and redraws.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (listType.equals("DTDC")) {
            for (String dtdcCode : dtdcCodes) {
                // A code without a mapping is skipped and keeps its previous premium.
                String aCode = DataLoadScreen.lookupSymbolMapping(dtdcCode);
                if (aCode != null) {
                    PorDataStruct hkStruct = (PorDataStruct) resultMap.get(dtdcCode);
                    PorDataStruct aStruct = (PorDataStruct) resultMap.get(aCode);
                    if (dtdcCodes.contains(dtdcCode)) {
                        hkStruct.setPremium(calcDtdcPremium(hkStruct, aStruct));
                    } else {
                        aStruct.setPremium(calcDtdcPremium(aStruct, hkStruct));
                    }
                }
            }
            adapter.setExtras(resultMap);
            adapter.setItems(structs);
            adapter.notifyDataSetChanged();
        } else if (listType.equals("AH")) {
            for (String ahCode : ahCodes) {
                String aCode = DataLoadScreen.getNameByCode(ahCode);
                if (aCode != null) {
                    PorDataStruct hkStruct = (PorDataStruct) resultMap.get(ahCode);
                    PorDataStruct aStruct = (PorDataStruct) resultMap.get(aCode);
                    if (ahCodes.contains(ahCode)) {
                        hkStruct.setPremium(calcAhPremium(hkStruct, aStruct));
                    } else {
                        aStruct.setPremium(calcAhPremium(aStruct, hkStruct));
                    }
                }
            }
            adapter.setExtras(resultMap);
            adapter.setItems(structs);
            adapter.notifyDataSetChanged();
        } else if (listType.equals("ADR")) {
            adapter.setExtras(resultMap);
            adapter.setItems(structs);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subscribes the rows now on screen, taken from the code list that matches sortMode, plus each
     * one's mapped partner. The paired codes always go first and the listing codes second, so the
     * A and B sets keep the same side across sort changes. For "getS_Premium", no DTDC or AH
     * branch matches.
     */
    private void subscribeCurrentType() {
        List<String> requestCodes = new ArrayList<String>();
        List<String> requestCodes2 = new ArrayList<String>();
        if (listType.equals("DTDC")) {
            if (sortMode.equals("getCode")) {
                requestCodes = StockDisplayUtil.getVisibleItems(listView2, dtdcCodes);
                for (String dtdcCode : requestCodes) {
                    String aCode = DataLoadScreen.lookupSymbolMapping(dtdcCode);
                    requestCodes2.add(aCode);
                }
                updateSubscription(requestCodes2, requestCodes);
            } else if (sortMode.equals("getAStock")) {
                requestCodes = StockDisplayUtil.getVisibleItems(listView2, aStockCodes);
                for (String aCode : requestCodes) {
                    String dtdcCode = DataLoadScreen.lookupSymbolMapping(aCode);
                    requestCodes2.add(dtdcCode);
                }
                updateSubscription(requestCodes, requestCodes2);
            }
        } else if (listType.equals("AH")) {
            if (sortMode.equals("getCode")) {
                requestCodes = StockDisplayUtil.getVisibleItems(listView2, ahCodes);
                for (String ahCode : requestCodes) {
                    String aCode = DataLoadScreen.lookupCodeMapping(ahCode);
                    requestCodes2.add(aCode);
                }
                updateSubscription(requestCodes2, requestCodes);
            } else if (sortMode.equals("getAStock")) {
                requestCodes = StockDisplayUtil.getVisibleItems(listView2, aStockCodes);
                for (String aCode : requestCodes) {
                    String ahCode = DataLoadScreen.lookupCodeMapping(aCode);
                    requestCodes2.add(ahCode);
                }
                updateSubscription(requestCodes, requestCodes2);
            }
        } else if (listType.equals("ADR")) {
            // ADR has no pairs, so it uses the base class's pending and previous lists and its
            // CodesRequestThread.
            previousCodes.addAll(codesToPend);
            codesToPend.clear();
            codesToPend = StockDisplayUtil.getVisibleItems(listView2, codes);
            new CodesRequestThread().start();
        }
    }

    @Override
    public void sendRequest() {
        requestData();
    }

    /**
     * Releases the RMB subscription and then whichever tracked sets exist. It clears both the
     * current and previous lists, so the next updateSubscription starts from nothing.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.cacheCodeNameLists(subscribeCodes, subscribeFields);
        if (listType.equals("ADR")) {
            if (codesToPend.size() > 0) {
                RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
                codesToPend.clear();
                previousCodes.clear();
            }
        } else {
            if (currentCodesA.size() > 0) {
                RequestCommand.cacheCodeNameLists(currentCodesA, fieldList);
                currentCodesA.clear();
                previousCodesA.clear();
            }
            if (currentCodesB.size() > 0) {
                RequestCommand.cacheCodeNameLists(currentCodesB, fieldList);
                currentCodesB.clear();
                previousCodesB.clear();
            }

        }

    }

    /**
     * Maps the chosen sort column to sortMode; a column not listed here keeps the previous mode.
     * The code lists are sorted like the rows because subscribeCurrentType picks visible codes
     * from these lists.
     */
    public void requestData() {
        if (currentSortField.equals("hcode")) {
            sortMode = "getCode";
        } else if (currentSortField.equals("a_code")) {
            sortMode = "getAStock";
        } else if (currentSortField.equals("ahPrem")) {
            sortMode = "getS_Premium";
        }else if (currentSortField.equals("hkCode")) {
            sortMode = "getCode";
        } else if (currentSortField.equals("adrPrem")) {
            sortMode = "getS_Premium";
        }else if (currentSortField.equals("hkdCode")) {
            sortMode = "getCode";
        } else if (currentSortField.equals("cnyCode")) {
            sortMode = "getAStock";
        }else if (currentSortField.equals("cnyPrem")) {
            sortMode = "getS_Premium";
        }

        if (listType.equals("DTDC")) {
            if (sortMode.equals("getCode")) {
                QuoteSorter.getInstance().sortCodes(dtdcCodes, currentOrder);
            } else if (sortMode.equals("getAStock")) {
                QuoteSorter.getInstance().sortCodes(aStockCodes, currentOrder);
            }
        } else if (listType.equals("AH")) {
            if (sortMode.equals("getCode")) {
                QuoteSorter.getInstance().sortCodes(ahCodes, currentOrder);
            } else if (sortMode.equals("getAStock")) {
                QuoteSorter.getInstance().sortCodes(aStockCodes, currentOrder);
            }
        } else if (listType.equals("ADR")) {
            QuoteSorter.getInstance().sortCodes(codes, currentOrder);
        }
        QuoteSorter.getInstance().sortStructs(structs, sortMode, currentOrder);
        // Outside ADR, only the RMB rate is requested here. The visible rows are subscribed later,
        // once its quote reaches updateItem2, so premiums never use a missing rate.
        if (!listType.equals("ADR")) {
            RequestCommand.submitCodeListRequest(subscribeCodes, subscribeFields, commandType);
        } else {
            subscribeCurrentType();
        }
    }

    /**
     * After the base handling, only the "RMB" quote is treated here. It goes into a throwaway
     * struct because only rmbRate matters, and isNeedRefresh marks the list for redraw.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct result, HashMap<String, Object> symbolsMap) {
        super.handleQuoteStruct(result,symbolsMap);
        String code = result.getCode();
        Map<String, Object> map = result.getFieldMap();
        if(code!=null&&!"".equals(code)){
            if(code.equals("RMB")){
                PorDataStruct porDataStruct = new PorDataStruct("RMB");
                updateItem2(code,porDataStruct,map);
                isNeedRefresh = true;
            }
        }
    }

    /**
     * When the page becomes visible, the screen-view name is sent from the handler. The AH name
     * depends on whether AppHelper.primaryFragment is a MarketMenuFragment or IndexFragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listType.equals("AH")) {
                        BaseFragment parentFragment = AppHelper.primaryFragment;
                        if(parentFragment instanceof MarketMenuFragment || parentFragment instanceof IndexFragment){
                            AppHelper.sendScreenView("HKStock_Sector_AH");
                        }else{
                            AppHelper.sendScreenView("AShare_AH");
                        }
                    } else if (listType.equals("DTDC")) {
                        AppHelper.sendScreenView("HKStock_Sector_DTDC");
                    } else if (listType.equals("ADR")) {
                        AppHelper.sendScreenView("HKStock_Sector_ADR");
                    }
                }
            });
        }
    }

    /**
     * Keeps the global AppHelper.listScrolling flag in step with the list. Only when scrolling
     * settles does it resubscribe, so subscriptions follow the rows left on screen.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case SCROLL_STATE_IDLE:
                AppHelper.listScrolling = false;
                GestureUtil.onScrollIdle();
                break;
            // 正在滚动时
            case SCROLL_STATE_TOUCH_SCROLL:
                AppHelper.listScrolling = true;
                break;
            // 手指抬起时，即手指离开屏幕后
            case SCROLL_STATE_FLING:
                AppHelper.listScrolling = true;
                break;
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            subscribeCurrentType();
        }
    }
}
