/*
 * Lists quoted codes next to a paired code and a premium between them, for the list type passed as
 * argument: "AH", "DTDC" or "ADR". structList fills the code lists, row structs and resultMap from
 * DataLoadScreen tables. sendRequest sorts them by the chosen field; for AH and DTDC it first
 * requests the RMB rate, and updateItem triggers requestPremiumData once that rate arrives.
 * updateItem copies incoming fields into each struct, and message 2 in _refreshUI computes the AH
 * and DTDC premiums from both nominal prices and the rate before handing the rows to the adapter.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.PortfolioAdapter;
import app.resources.ResIds;
import app.sort.QuoteSorter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectorPremiumFragment extends SortHeaderFragment {

    private View rootView;

    /**
     * Set from the "type" argument in onCreate. Every branch compares it against "AH", "DTDC" or
     * "ADR", and any other value matches none of them.
     */
    private String listType = "";
    /**
     * First code of each DTDC pair (the keys of codeToSymbol); for DTDC this list is sorted and
     * requested in getCode mode.
     */
    private List<String> hkCodes = new ArrayList<String>();
    /**
     * Keys of codeToName for AH; for AH this list is sorted and requested in getCode mode.
     */
    private List<String> ahCodes = new ArrayList<String>();
    /**
     * Parsed from the RMB quote's field "106". It stays 0.0 until that arrives, and both premium
     * formulas multiply the paired price by it.
     */
    private double rmbRate;
    /**
     * Row structs shown by the adapter: one per DTDC or AH key, or one per ADR code. Paired codes
     * get a resultMap entry but no row.
     */
    private List<PorDataStruct> structs = new ArrayList<PorDataStruct>();
    /**
     * Picks which side is sorted and requested: "getCode", "getAStock" or "getS_Premium";
     * loadPremiumQuotes sets it from sortField.
     */
    private String codeMode = "getCode";
    private PortfolioAdapter adapter;
    /**
     * Paired codes (the values of the DTDC or AH table), sorted and requested in getAStock mode.
     */
    private List<String> aCodes = new ArrayList<String>();

    /**
     * Premium of a's price times rmbRate over h's price, as a percent formatted by formatFixed4
     * with 3, with a leading "+" when positive. Example: h 10, a 9 and rmbRate 1.2 give
     * (9×1.2−10)/10×100 = 8, shown as "+" then 8 then "%". A null struct, an empty or zero price,
     * or a result of exactly zero gives the empty string.
     */
    private String calcPremiumPercent(PorDataStruct h, PorDataStruct a) {
        String rate = "";
        if(h != null && a != null) {
            double hprice = 0.0;
            double aprice = 0.0;
            try {
                if(h.getNominal() == null || "".equals(h.getNominal())) {
                    hprice = 0;
                } else {
                    hprice = StringUtil.parseDoubleSafe(h.getNominal());
                }
                if(a.getNominal() == null || "".equals(a.getNominal())) {
                    aprice = 0;
                } else {
                    aprice = StringUtil.parseDoubleSafe(a.getNominal());
                }
            } catch (Exception e) {
                // If parsing throws, the trace is printed and the price not yet parsed stays 0.0,
                // so the zero check below returns the empty string.
                e.printStackTrace();
            }
            if(hprice != 0.0 && aprice != 0.0) {
                double result = (aprice*rmbRate - hprice)/hprice*100;
                if(result > 0.0)
                    rate = "+" + StringUtil.formatFixed4(result, 3) + "%";
                else if(result < 0.0)
                    rate = StringUtil.formatFixed4(result, 3) + "%";
            }
        }

        return rate;
    }

    /**
     * Same formula and formatting as calcPremiumPercent; _refreshUI uses this one for DTDC and the
     * other one for AH.
     */
    private String calcPremiumRatio(PorDataStruct h, PorDataStruct a) {
        String rate = "";
        if(h != null && a != null) {
            double hprice = 0.0;
            double aprice = 0.0;
            try {
                if(h.getNominal() != null && !"".equals(h.getNominal())) {
                    hprice = StringUtil.parseDoubleSafe(h.getNominal());
                } else {
                    hprice = 0;
                }
                if(a.getNominal() != null && !"".equals(a.getNominal())) {
                    aprice = StringUtil.parseDoubleSafe(a.getNominal());
                } else {
                    aprice = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(hprice != 0.0 && aprice != 0.0) {
                double result = (aprice*rmbRate - hprice)/hprice*100;
                if(result > 0.0) {
                    rate = "+" + StringUtil.formatFixed4(result, 3) + "%";
                } else if(result < 0.0) {
                    rate = StringUtil.formatFixed4(result, 3) + "%";
                }
            }
        }

        return rate;
    }

    /**
     * Attaches a PortfolioAdapter for the list type and hooks up pull-to-refresh and scrolling. It
     * sets the sort labels for the list type before initSortViews, and sortOrder starts ascending
     * after that.
     */
    private void setupListView(View v) {
        listView = (MyListViewItemNoMove) v.findViewById(ResIds.ViewIds.listView);
        adapter = new PortfolioAdapter(listType);
        listView.setAdapter(adapter);
        swipe = (PullToRefreshLayout) v.findViewById(ResIds.ViewIds.pullToRefresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing tells message 2 in _refreshUI to finish the pull-to-refresh
                // indicator.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        titleViewIds = new int[] {};
        if (listType.equals("AH")) {
            sortFieldLabels = new String[] {"hcode","a_code"};
        } else if(listType.equals("DTDC")) {
            sortFieldLabels = new String[] {"hkdCode","cnyCode"};
        } else if(listType.equals("ADR")) {
            sortFieldLabels = new String[] {"hkCode"};
        }
        initSortViews(v);
        sortOrder = "A";
    }

    /**
     * Stores the list type under "type", which onCreate reads back.
     */
    public static final SectorPremiumFragment newInstance(String listType) {
        SectorPremiumFragment fragment = new SectorPremiumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts quote requests for the window that getVisibleItemsWindow picks. For DTDC and AH it
     * requests the window of the list for codeMode, plus each code's mapped counterpart, on two
     * threads; for ADR it requests only the window of codes. For AH and DTDC with codeMode
     * "getS_Premium", requestCommand is set but no thread starts.
     */
    private void requestPremiumData() {
        if(listType.equals("DTDC")) {
            requestCommand = AppHelper.getString2(ResIds.StringIds.dtdcRequest);
            if(codeMode.equals("getCode")) {
                List<String> visibleList = StockDisplayUtil.getVisibleItemsWindow(listView, hkCodes);
                List<String> t = new ArrayList<String>();
                for(String code : visibleList) {
                    // DTDC maps codes through lookupSymbolMapping, while AH below uses
                    // lookupCodeMapping.
                    t.add(DataLoadScreen.lookupSymbolMapping(code));
                }
                new CodeListFragment.CodesRequestThread(visibleList).start();
                new CodeListFragment.CodesRequestThread(t).start();
            } else if(codeMode.equals("getAStock")) {
                List<String> visibleList = StockDisplayUtil.getVisibleItemsWindow(listView, aCodes);
                List<String> t = new ArrayList<String>();
                for(String code : visibleList) {
                    t.add(DataLoadScreen.lookupSymbolMapping(code));
                }
                new CodeListFragment.CodesRequestThread(visibleList).start();
                new CodeListFragment.CodesRequestThread(t).start();
            }
        } else if(listType.equals("AH")) {
            requestCommand = AppHelper.getString2(ResIds.StringIds.ahRequest);
            if(codeMode.equals("getCode")) {
                List<String> visibleList = StockDisplayUtil.getVisibleItemsWindow(listView, ahCodes);
                List<String> t = new ArrayList<String>();
                for(String code : visibleList) {
                    t.add(DataLoadScreen.lookupCodeMapping(code));
                }
                new CodeListFragment.CodesRequestThread(visibleList).start();
                new CodeListFragment.CodesRequestThread(t).start();
            } else if(codeMode.equals("getAStock")) {
                List<String> visibleList = StockDisplayUtil.getVisibleItemsWindow(listView, aCodes);
                List<String> t = new ArrayList<String>();
                for(String code : visibleList) {
                    t.add(DataLoadScreen.lookupCodeMapping(code));
                }
                new CodeListFragment.CodesRequestThread(visibleList).start();
                new CodeListFragment.CodesRequestThread(t).start();
            }
        } else if(listType.equals("ADR")) {
            requestCommand = AppHelper.getString2(ResIds.StringIds.adrRequest);
            List<String> visibleList = StockDisplayUtil.getVisibleItemsWindow(listView, codes);
            new CodeListFragment.CodesRequestThread(visibleList).start();
        }
    }

    @Override
    public void updateItem(String code, PorDataStruct struct,
                           Map<String, Object> fieldValueMap) {
        // The RMB exchange rate arrives as "rate|previous close"; once known, the premiums can be requested
        if(code.equals("RMB") && fieldValueMap.containsKey("106")) {
            Object v = fieldValueMap.get("106");
            if(v != null && v.toString().contains("|")){
                // Splits on the first "|" only: for example, "0.9|0.8" sets rmbRate to 0.9, and
                // the part after the bar is not used.
                int splitIndex = v.toString().indexOf("|");
                String[] split = new String[] {v.toString().substring(0, splitIndex), v.toString().substring(splitIndex + 1)};
                rmbRate = StringUtil.parseDoubleSafe(split[0]);
                if(code.equals("RMB")) {
                    requestPremiumData();
                }
            }
        }
        // AH codes starting with "A." show nominal and change with 2 decimals instead of 3.
        boolean isAShare = false;
        if(listType.equals("AH") && code.startsWith("A.")) {
            isAShare = true;
        }

        // Each field is written only when its key is present. A key present with a null value sets
        // change, percent, premium and the ratios to the empty string.
        if(fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")){
            // The name is chosen among fields 2, 3 and 4 by the app language.
            struct.setName(AppHelper.selectByLanguage(fieldValueMap.get("2"),fieldValueMap.get("3"),fieldValueMap.get("4")));
        }
        if(fieldValueMap.containsKey("49")){
            struct.setPrevClose(StringUtil.formatRounded(fieldValueMap.get("49"), 3));
        }
        if(fieldValueMap.containsKey("34")){
            struct.setNominal(StringUtil.formatRounded(fieldValueMap.get("34"), isAShare ? 2 : 3));
        }
        if(fieldValueMap.containsKey("40")){
            struct.setChange(fieldValueMap.get("40") == null ? "" : StringUtil.formatDecimalWithSign(fieldValueMap.get("40"), isAShare ? 2 : 3, true));
        }
        if(fieldValueMap.containsKey("36")){
            struct.setChangePercent(fieldValueMap.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(fieldValueMap.get("36"), 2, true) + "%)");
        }

        // The premium from field 107 gets a leading "+" only when positive. This value is cast to
        // Double, as are fields 91 and 90.
        if(fieldValueMap.containsKey("107"))
            struct.setPremium(fieldValueMap.get("107") == null ? "" : (Double)fieldValueMap.get("107") > 0 ? "+" + StringUtil.formatFixed4(fieldValueMap.get("107"), 3) + "%" : StringUtil.formatFixed4(fieldValueMap.get("107"), 3) + "%");

        if(fieldValueMap.containsKey("91"))
            struct.setRatioPercent(fieldValueMap.get("91") == null ? "" : StringUtil.formatDecimalWithSign((Double)fieldValueMap.get("91"),3,true) + "%");
        if(fieldValueMap.containsKey("90"))
            struct.setRatio(fieldValueMap.get("90") == null ? "" : StringUtil.formatFixed4((Double)fieldValueMap.get("90"),3));
    }

    /**
     * Turns sortField into codeMode, then sorts that mode's code list and the row structs before
     * reloading. AH and DTDC request the RMB rate first, because their premiums need it and
     * updateItem requests the quotes once it arrives; ADR requests quotes directly. An unknown
     * sortField keeps the previous codeMode, and getS_Premium sorts no code list.
     */
    public void loadPremiumQuotes() {
        if(sortField.equals("hcode")) {
            codeMode = "getCode";
        } else if(sortField.equals("a_code")) {
            codeMode = "getAStock";
        } else if(sortField.equals("ahPrem")) {
            codeMode = "getS_Premium";
        } else if(sortField.equals("hkCode")) {
            codeMode = "getCode";
        } else if(sortField.equals("adrPrem")) {
            codeMode = "getS_Premium";
        } else if(sortField.equals("hkdCode")) {
            codeMode = "getCode";
        } else if(sortField.equals("cnyCode")) {
            codeMode = "getAStock";
        } else if(sortField.equals("cnyPrem")) {
            codeMode = "getS_Premium";
        }
        
        if(listType.equals("DTDC")) {
            if(codeMode.equals("getCode")) {
                QuoteSorter.getInstance().sortCodes(hkCodes, sortOrder);
            } else if(codeMode.equals("getAStock")) {
                QuoteSorter.getInstance().sortCodes(aCodes, sortOrder);
            }
        } else if(listType.equals("AH")) {
            if(codeMode.equals("getCode")) {
                QuoteSorter.getInstance().sortCodes(ahCodes, sortOrder);
            } else if(codeMode.equals("getAStock")) {
                QuoteSorter.getInstance().sortCodes(aCodes, sortOrder);
            }
        } else if(listType.equals("ADR")) {
            QuoteSorter.getInstance().sortCodes(codes, sortOrder);
        }
        // Structs are sorted in every mode, including getS_Premium.
        QuoteSorter.getInstance().sortStructs(structs, codeMode, sortOrder);

        if(!listType.equals("ADR")) {
            RequestCommand.requestRefreshData(AppHelper.getString2(ResIds.StringIds.rmbRateRequest), "RMB", mHandler, "", true);
        } else {
            requestPremiumData();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                // Message 2 hides the loading view and ends a pull-to-refresh started in
                // setupListView. For DTDC and AH it then sets each listed code's premium from its
                // own struct and its counterpart's struct in resultMap before giving the adapter
                // the map and the rows.
                setLoadingVisibility(false);
                if(isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }

                // Calculation methods and adapter set items
                if(listType.equals("DTDC")) {
                    // Codes without a mapped counterpart keep their previous premium.
                    for(String code : hkCodes) {
                        String aCode = DataLoadScreen.lookupSymbolMapping(code);
                        if(aCode != null) {
                            PorDataStruct h = (PorDataStruct) resultMap.get(code);
                            PorDataStruct a = (PorDataStruct) resultMap.get(aCode);
                            if(hkCodes.contains(code))
                                h.setPremium(calcPremiumRatio(h, a));
                            else
                                a.setPremium(calcPremiumRatio(a, h));
                        }
                    }
                    adapter.setExtras(resultMap);
                    adapter.setItems(structs);
                    adapter.notifyDataSetChanged();
                } else if(listType.equals("AH")) {
                    for(String code : ahCodes) {
                        // AH finds the counterpart with getNameByCode, and the premium goes on the
                        // struct of the listed code.
                        String aCode = DataLoadScreen.getNameByCode(code);
                        if(aCode != null) {
                            PorDataStruct h = (PorDataStruct) resultMap.get(code);
                            PorDataStruct a = (PorDataStruct) resultMap.get(aCode);
                            if(ahCodes.contains(code))
                                h.setPremium(calcPremiumPercent(h, a));
                            else
                                a.setPremium(calcPremiumPercent(a, h));
                        }
                    }
                    adapter.setExtras(resultMap);
                    adapter.setItems(structs);
                    adapter.notifyDataSetChanged();
                } else if(listType.equals("ADR")) {
                    adapter.setExtras(resultMap);
                    adapter.setItems(structs);
                    adapter.notifyDataSetChanged();
                }
                break;

            // Shows only the first tab layout and selects the sort field that matches codeMode:
            // index 0 for "getCode", otherwise index 1 when it exists. For ADR only one label
            // exists, so the current sort field is kept there for any other codeMode.
            case UIREADY: {
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                if(TabPagerFragment.tabLayoutTwo!=null)
                    TabPagerFragment.tabLayoutTwo.setVisibility(View.GONE);
                if(TabPagerFragment.tabLayoutThree!=null)
                    TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
                if(listType.equals("AH")) {
                    sortFieldLabels = new String[] {"hcode","a_code"};
                } else if(listType.equals("DTDC")) {
                    sortFieldLabels = new String[] {"hkdCode","cnyCode"};
                } else if(listType.equals("ADR")) {
                    sortFieldLabels = new String[] {"hkCode"};
                }
                if(codeMode.equals("getCode")) {
                    sortField = sortFieldLabels[0];
                } else if(sortFieldLabels.length > 1) {
                    sortField = sortFieldLabels[1];
                }
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
            break;
            // The message object must be a String array; the first tab label becomes the HK market
            // label followed by the part pickMarketPart returns for "HK".
            case 7859631: {
                String[] args = (String[]) msg.obj;
                TabPagerFragment.tabLabelOne.setText(AppHelper.appResources.getString(ResIds.StringIds.hkMarketLabel) + StockDisplayUtil.pickMarketPart(args, "HK"));
            }
            break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments listType stays empty, so no list type branch runs later.
            listType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ResourceIds.sectorPremiumPage, null);

        // code108 depends on the list type; any other list type keeps the inherited value.
        if(listType.equals("DTDC")) {
            code108 = new String[]{"40"};
        } else if(listType.equals("AH")) {
            code108 = new String[]{"4"};
        } else if(listType.equals("ADR")) {
            code108 = new String[]{"9"};
        }
        requestEnabled = false;

        setupListView(rootView);

        return createView(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the shared first tab layout when the fragment pauses, as setUserVisibleHint does
        // when hidden; UIREADY shows it again.
        if(TabPagerFragment.tabLayoutOne!=null)
            TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // When scrolling stops more than 10 rows from the last reload point, quotes are
                // reloaded for the new window, with AH and DTDC again going through the RMB rate
                // first. Example: with lastFirstVisible 0, a stop at row 11 reloads and stores 11;
                // a later stop at row 20 is only 9 away and does nothing.
                int curIndex = view.getFirstVisiblePosition();
                if(Math.abs(curIndex - lastFirstVisible) > 10){
                    lastFirstVisible = curIndex;
                    if(!listType.equals("ADR")) {
                        RequestCommand.requestRefreshData(AppHelper.getString2(ResIds.StringIds.rmbRateRequest), "RMB", mHandler, "", true);
                    } else {
                        requestPremiumData();
                    }
                }
                break;
        }
    }

  @Override
  public void sendRequest() {
    // Every request goes through loadPremiumQuotes, so a refresh sorts again before reloading.
    loadPremiumQuotes();
  }

  @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            if(TabPagerFragment.tabLayoutOne!=null)
                TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
        } else {
            // Screen views are logged on the handler; for AH the name depends on whether the
            // primary fragment is a MarketMenuFragment or an IndexFragment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listType.equals("AH")){
                        BaseFragment primary = AppHelper.primaryFragment;
                        if(primary instanceof MarketMenuFragment || primary instanceof IndexFragment){
                            AppHelper.sendScreenView("HKStock_Sector_AH");
                        }else{
                            AppHelper.sendScreenView("AShare_AH");
                        }
                    }else if(listType.equals("DTDC")){
                        AppHelper.sendScreenView("HKStock_Sector_DTDC");
                    }else if(listType.equals("ADR")){
                        AppHelper.sendScreenView("HKStock_Sector_ADR");
                    }
                }
            });
        }
    }


    @Override
    public void structList() {
        // Builds the rows after the base list. For DTDC and AH, each non-empty key becomes a row
        // struct and a listed code, and each non-empty value becomes a paired struct in resultMap,
        // with its code added to codes and aCodes. "RMB" is also added to codes and resultMap so
        // the rate quote has a struct. ADR makes one row per code from getCodeArray.
        super.structList();
        if(listType.equals("DTDC")) {
            for (Map.Entry<?, ?> entry : DataLoadScreen.codeToSymbol.entrySet()) {
                String k = entry.getKey().toString();
                String v = entry.getValue().toString();
                if(k != null && !"".equals(k)) {
                    hkCodes.add(k.trim());
                    codes.add(k.trim());
                    PorDataStruct struct = new PorDataStruct(k);
                    if(v != null && !"".equals(v)) {
                        // The row keeps its counterpart as its pair code.
                        struct.setPairCode(v);
                    }
                    structs.add(struct);
                    resultMap.put(k, struct);
                }
                // A value shared by several keys is added to codes and aCodes once per key, and
                // its resultMap entry is replaced each time.
                if(v != null && !"".equals(v)) {
                    aCodes.add(v.trim());
                    codes.add(v.trim());
                    PorDataStruct struct = new PorDataStruct(v);
                    resultMap.put(v, struct);
                }
            }
            codes.add("RMB");
            resultMap.put("RMB", new PorDataStruct("RMB"));
        } else if(listType.equals("AH")){
            for (Map.Entry<?, ?> entry : DataLoadScreen.codeToName.entrySet()) {
                String k = entry.getKey().toString().trim();
                String v = entry.getValue().toString().trim();
                if(k != null && !"".equals(k)) {
                    codes.add(k);
                    ahCodes.add(k);
                    PorDataStruct struct = new PorDataStruct(k);
                    structs.add(struct);
                    if(v != null && !"".equals(v)) {
                        struct.setPairCode(v);
                    }
                    resultMap.put(k, struct);
                }
                if(v != null && !"".equals(v)) {
                    codes.add(v);
                    aCodes.add(v);
                    PorDataStruct struct = new PorDataStruct(v);
                    resultMap.put(v, struct);
                }
            }
            codes.add("RMB");
            resultMap.put("RMB", new PorDataStruct("RMB"));
        } else if(listType.equals("ADR")) {
            for (String k : DataLoadScreen.getCodeArray()) {
                codes.add(k);
                PorDataStruct struct = new PorDataStruct(k);
                structs.add(struct);
                resultMap.put(k, struct);
            }
        }
    }
}
