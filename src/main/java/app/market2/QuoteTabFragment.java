/*
 * Shows one ranking list of quotes, picked by the "type" argument (stock, warrant or CBBC) and
 * sorted by the option chosen in a spinner. onCreate reads the type and sets the list category and
 * spinner labels. onCreateView builds the list and spinner, and selectSortOption turns the spinner
 * position into a sort field, an order and a filter. sendRequest builds the field list for the
 * type and sends the ranking command with those values. removeRequest releases the entry for the
 * current sort field, and updateItem2 fills each row struct from incoming field values.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.home.HomeFragment;
import app.home.StockListFragment;
import app.portfolio.StockListAdapter2;
import app.resources.ResIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteTabFragment extends SimpleQuoteFragment {
    // 0 = stock, 1 = warrant, 2 = CBBC
    private int type;
    /**
     * Spinner positions 0 to 6 as handled by selectSortOption; initViews, updateItem2 and
     * sendRequest compare sortIndex against them.
     */
    private final int OPTION_0, OPTION_1, OPTION_2, OPTION_3, OPTION_4, OPTION_5, OPTION_6;
    private final String ORDER_ASC = "A", ORDER_DESC = "D";
    /**
     * Sort order and sort field sent with each request. Their defaults equal what selectSortOption
     * sets for position 2, and initViews overwrites both when it applies the spinner selection.
     */
    public String order = "D";
    private CustomSpinner sortSpinner;
    /**
     * Current spinner position; it starts at 0 unless initViews preselects another one from the
     * home screen tab.
     */
    private int sortIndex;
    /**
     * Spinner labels from the rankingSortOptions array. Types 1 and 2 keep only the first four, so
     * those tabs can pick only positions 0 to 3.
     */
    private List<String> sortLabels = new ArrayList<>();
    private View rootView;
    /**
     * List category sent as the second argument of the ranking command: "1", "3" or "2" for types
     * 0, 1 and 2.
     */
    private String listCategory = "1";
    /**
     * Extra filter expression; it is empty for every position except 0 and 1.
     */
    private String filterExpr = "";
    public String sortCode = "235";
    /**
     * Fields requested for every type; sendRequest starts from these and appends one of the arrays
     * below.
     */
    private String[] stockFieldCodes = {"49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36", "37", "38", "223", "286", "422"};
    /**
     * Type-specific fields appended by sendRequest: stockCodes for the stock tab, or
     * cbbcFieldCodes instead when the stock tab is at position 4; warrantCodes for type 1 and
     * cbbcCodes for type 2.
     */
    private String[] stockCodes = {"43", "55"};
    private String[] warrantCodes = {"20", "64", "495", "494"};
    private String[] cbbcCodes = {"20", "202"};
    private String[] cbbcFieldCodes = {"78", "43"};

    public QuoteTabFragment() {
        OPTION_0 = 0;
        OPTION_1 = 1;
        OPTION_2 = 2;
        OPTION_3 = 3;
        OPTION_4 = 4;
        OPTION_5 = 5;
        OPTION_6 = 6;
    }

    /**
     * Wires the list to a StockListAdapter2 over the inherited codes, resultMap and icons, then
     * sets up the sort spinner and applies the starting sort option. It needs rootView and type,
     * so it runs from onCreateView after onCreate.
     */
    private void initViews() {
        initPullToRefresh(rootView);
        listView2 = (MyListViewItemNoMove) rootView.findViewById(ResIds.ViewIds.listView);
        listener = new StockListAdapter2(codes, resultMap, iconDrawables);
        // The footer view is added only while the feature is enabled, and its note is hidden.
        if (!AppHelper.isFeatureDisabled()) {
            View footView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.listFooter, null);
            footView.findViewById(ResIds.ViewIds.footerNote).setVisibility(View.GONE);
            listView2.addFooterView(footView);
        }
        listView2.setAdapter(listener);
        // The list gets the swipe layout only when pulling is allowed.
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);

        sortSpinner = (CustomSpinner) rootView.findViewById(ResIds.ViewIds.sortSpinner);
        sortSpinner.setPopupWidth(AppHelper.screenWidth);
        sortSpinner.setAdapter(new CustomSpinner.TextAdapter(sortLabels));
        sortSpinner.setPopupPadding(CustomSpinner.defaultPadding, CustomSpinner.defaultPadding, CustomSpinner.defaultPadding, CustomSpinner.defaultPadding);
        // Coming back from the home screen: preselect the ranking that matches the tab shown there
        if (type == 0 && HomeFragment.returnToHome) {
            // Maps the home screen tab to a spinner position: for example, tab 3 gives position 5
            // and tab 1 gives position 0. Any other tab number, or no instance, keeps the current
            // sortIndex.
            StockListFragment stockFragment = StockListFragment.instance;
            if(stockFragment != null) {
                if (stockFragment.currentTab == 0)
                    sortIndex = OPTION_2;
                else if (stockFragment.currentTab == 1)
                    sortIndex = OPTION_0;
                else if (stockFragment.currentTab == 2)
                    sortIndex = OPTION_1;
                else if (stockFragment.currentTab == 3)
                    sortIndex = OPTION_5;
                else if (stockFragment.currentTab == 4)
                    sortIndex = OPTION_6;
            }
            // Cleared once read, even without an instance, so later view creations keep their own
            // sortIndex.
            HomeFragment.returnToHome = false;
        }
        // Selection and sort values are set before the click listener is attached, so the initial
        // choice does not start a request from here.
        sortSpinner.setSelection(sortIndex);
        selectSortOption(sortIndex);
        sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                QuoteTabFragment.this.sortIndex = position;
                // removeRequest must run before selectSortOption because it passes the current
                // sortCode; changing sortCode first would release the entry for the new field.
                removeRequest();
                selectSortOption(sortIndex);
                performRequest();
                // Scrolls back to the first row for the new ranking.
                listView2.setSelection(0);
            }
        });
    }

    @Override
    public void updateItem2(String code, PorDataStruct struct, Map<String, Object> fieldValueMap) {
        // Basic quote fields are filled for every type, and the extra fields depend on the type.
        // The stock tab uses fillPeFields only at position 4, the same position where sendRequest
        // asks for cbbcFieldCodes.
        StructUpdater.fillBasicQuote(code, struct, fieldValueMap);
        switch (type) {
            case 0:
                if (sortIndex == OPTION_4)
                    StructUpdater.fillPeFields(code, struct, fieldValueMap);
                else
                    StructUpdater.fillTurnoverFields(code, struct, fieldValueMap);
                break;
            case 1:
                StructUpdater.fillGlobalFields(code, struct, fieldValueMap);
                break;
            case 2:
                StructUpdater.fillChangeFields(code, struct, fieldValueMap);
                break;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Only message 2 refreshes the adapter, after the base class has handled the message.
        if (msg.what == 2) {
            listener.notifyDataSetChanged();
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> codeFiles) {
        listener.notifyDataSetChanged();
    }

    /**
     * The position is stored as the "type" argument, which onCreate reads back. A value outside 0
     * to 2 leaves listCategory at "1" and keeps all labels.
     */
    public static final QuoteTabFragment newInstance(int pos) {
        QuoteTabFragment fragment = new QuoteTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, type stays 0, listCategory stays "1" and sortLabels stays the empty
        // list.
        if (bundle != null) {
            type = bundle.getInt("type");
            sortLabels = Arrays.asList(AppHelper.appResources.getStringArray(ResIds.ArrayIds.rankingSortOptions));
            switch (type) {
                case 0:
                    listCategory = "1";
                    break;
                case 1:
                    listCategory = "3";
                    sortLabels = sortLabels.subList(0,4);
                    break;
                case 2:
                    listCategory = "2";
                    sortLabels = sortLabels.subList(0,4);
                    break;
            }
        }
    }

    /**
     * Sets sortCode, order and filterExpr for a spinner position. For example, position 1 sorts
     * field "36" ascending with filter "36<0". Position 2 sorts "235" descending with an empty
     * filter, because filterExpr is reset before the switch. A position outside 0 to 6 keeps the
     * previous sortCode and order.
     */
    private void selectSortOption(int position) {
        // The icon request always uses the "rt" group id.
        iconRequestParams = RequestCommand.groupIdParam + "=rt";
        filterExpr = "";
        switch (position) {
            case 0:
                sortCode = "36";
                order = ORDER_DESC;
                filterExpr = "36>0";
                break;
            case 1:
                sortCode = "36";
                order = ORDER_ASC;
                filterExpr = "36<0";
                break;
            case 2:
                sortCode = "235";
                order = ORDER_DESC;
                break;
            case 3:
                sortCode = "38";
                order = ORDER_DESC;
                break;
            case 4:
                sortCode = "78";
                order = ORDER_DESC;
                break;
            case 5:
                sortCode = "95";
                order = ORDER_DESC;
                break;
            case 6:
                sortCode = "96";
                order = ORDER_DESC;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ResourceIds.rankingPage, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Releases the command "6" entry for sortId and the current sortCode and sets sortId to
        // -1. It then caches the previous codes with the field list and clears them.
        RequestCommand.updateCodeStatus("6", sortId, sortCode);
        sortId = -1;
        RequestCommand.cacheCodeNameLists(previousCodes, fieldList);
        previousCodes.clear();
    }

    @Override
    public void sendRequest() {
        // fieldList is reassigned from stockFieldCodes on every call before a type-specific array
        // is appended. The appended codes therefore follow the current type and sort position.
        fieldList = StockDisplayUtil.arrayToList(stockFieldCodes);
        ((StockListAdapter2) listener).setSortMode(type);
        switch (type) {
            case 0:
                // Position 4 on the stock tab switches the adapter to mode 3 in place of the
                // type's mode.
                if (sortIndex == OPTION_4) {
                    ((StockListAdapter2) listener).setSortMode(3);
                    fieldList.addAll(StockDisplayUtil.arrayToList(cbbcFieldCodes));
                } else {
                    fieldList.addAll(StockDisplayUtil.arrayToList(stockCodes));
                }
                break;
            case 1:
                fieldList.addAll(StockDisplayUtil.arrayToList(warrantCodes));
                break;
            case 2:
                fieldList.addAll(StockDisplayUtil.arrayToList(cbbcCodes));
                break;
        }
        // Sends ranking command "6" with the category, sort field, order and filter set by
        // selectSortOption. The literal 0 and 20 are the same on every call.
        sendCommand("6", listCategory, sortCode, order, 0, 20, "", filterExpr, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen view is logged on the handler after the tab becomes visible; a type other
            // than 0 to 2 logs nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(type == 0){
                        AppHelper.sendScreenView("HKStock_Ranking_Stock");
                    }else if(type == 1){
                        AppHelper.sendScreenView("HKStock_Ranking_Warrant");
                    }else if(type == 2){
                        AppHelper.sendScreenView("HKStock_Ranking_CBBC");
                    }
                }
            });
        }
    }

}
