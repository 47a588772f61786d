/*
 * A variant of the industry stock list in which the base class sends the sorted request and the
 * list shows codes with their resultMap entries through StockListAdapter2. structList builds the
 * spinner labels and the selection, possibly from the market overview's up or down text. sortId
 * links the request calls: removeRequest reports it with status "2" and sets it to -1, and
 * sendRequest reports a sortId that is still set with status "6" against previousSortField before
 * asking again.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.home.MarketOverviewFragment3;
import app.portfolio.StockListAdapter2;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryRealtimeFragment extends SortableTitleFragment {

    public static IndustryRealtimeFragment instance;
    private View rootView;
    private int selectedIndex;
    private String selectedCode;
    private List<String> spinnerLabels = new ArrayList<>();
    private List<String> industryCodes = new ArrayList<>();
    private CustomSpinner sortSpinner;
    /**
     * The maximum number of rows per request. Requests always start at row 0.
     */
    private int pageSize = 2000;
    /**
     * Quote fields kept for each code. initViews turns them into fieldList, which removeRequest
     * caches along with the previous codes.
     */
    private String[] fieldCodes = {
            "49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42", "40",
            "36", "37", "38", "43", "55", "223", "286", "422"};

    /**
     * Requires rootView to be inflated. Sets the header columns and their sort keys, then binds
     * the list to codes and resultMap. initPullToRefresh runs before swipe is read.
     */
    private void initViews() {
        iconRequestParams = RequestCommand.groupIdParam + "=" + "rt";
        code108 = new String[]{"77"};
        viewIds = new int[]{ViewIds.header_code, ViewIds.header_name, ViewIds.header_nominal, ViewIds.header_change, ViewIds.header_turnover};
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        bindViews2(rootView);
        initPullToRefresh(rootView);
        listView2 = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list_view);
        listener = new StockListAdapter2(codes, resultMap, iconDrawables);
        listView2.setAdapter(listener);
        if (swipe.getPullable())
            listView2.setSwipe(swipe);
        listView2.setOnScrollListener(this);
        sortSpinner = (CustomSpinner) rootView.findViewById(ViewIds.industry_spinner);
        sortSpinner.setPopupWidth(AppHelper.screenWidth);
        sortSpinner.setPopupPadding(CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding);

        // A user pick clears openHkUp and calls removeRequest before performRequest, so the old
        // sortId is reported and reset first. It then scrolls to the top.
        sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                if (MarketOverviewFragment3.instance != null) {
                    if (MarketOverviewFragment3.instance.openHkUp) {
                        MarketOverviewFragment3.instance.openHkUp = false;
                    }
                }
                selectedIndex = position;
                selectedCode = industryCodes.get(position);
                removeRequest();
                performRequest();
                listView2.setSelection(0);
            }
        });
        fieldList = StockDisplayUtil.arrayToList(fieldCodes);
    }

    /**
     * Fills basic quote fields first, then turnover fields.
     */
    @Override
    public void updateItem2(String code, PorDataStruct data, Map<String, Object> cache) {
        StructUpdater.fillBasicQuote(code, data, cache);
        StructUpdater.fillTurnoverFields(code, data, cache);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case UIREADY:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                resetArrows();
                // Moves the arrow to the column of currentSortField, or to column 0 when that
                // field has no header column.
                previousIndex = currentIndex;
                if (fieldIndexByKey.get(currentSortField) != null)
                    currentIndex = fieldIndexByKey.get(currentSortField);
                else
                    currentIndex = 0;
                updateArrows(currentIndex, previousIndex);
                sortPopup.setSortFieldOrder(currentSortField, currentOrder);
                break;
        }
    }

    /**
     * structList keeps this code only if it is found in industryCodes; otherwise the first
     * industry is selected.
     */
    public void setIndustryCode(String code) {
        selectedCode = code;
        structList();
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        listener.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.industry_fragment, null);
        initViews();
        instance = this;
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Reports the current sortId with status "2" for the current sort field and resets it to
        // -1. It then caches the previous codes with fieldList and clears them.
        RequestCommand.updateCodeStatus("2", sortId, currentSortField);
        sortId = -1;
        RequestCommand.cacheCodeNameLists(previousCodes, fieldList);
        previousCodes.clear();
    }

    @Override
    public void sendRequest() {
        // Status "6" is sent only while sortId is not -1. An empty selection hides loading and
        // sends nothing.
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, previousSortField);
        }
        if (TextUtils.isEmpty(selectedCode)) {
            setLoadingVisibility(false);
            return;
        }
        sendCommand("2", selectedCode, currentSortField, currentOrder,
                0, pageSize, "", "", "");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.sendScreenView("HKStock_Industry");
        }
    }

    @Override
    public void structList() {
        super.structList();
        StructUpdater.sortList(industryCodes, 0);
        spinnerLabels.clear();
        selectedIndex = 0;

        for (int i = 0; i < industryCodes.size(); i++) {
            String code = industryCodes.get(i);
            spinnerLabels.add(DataLoadScreen.getStockField(0, code, SettingHelper.globalLan));
            if (code.equals(selectedCode)) {
                selectedIndex = i;
            }
        }
        if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
            selectedCode = industryCodes.get(selectedIndex);
        }
        // If the overview asked to open this screen, the last label matching its up text (option
        // 1) or down text becomes the selection, and field "36" is sorted descending or ascending.
        // Clearing openHkUp makes this happen once.
        if (MarketOverviewFragment3.instance != null) {
            if (MarketOverviewFragment3.instance.openHkUp) {
                if (MarketOverviewFragment3.instance.clickedOption == 1) {
                    if (!TextUtils.isEmpty(MarketOverviewFragment3.instance.upText)) {
                        for (int j = 0; j < spinnerLabels.size(); j++) {
                            if (spinnerLabels.get(j).equals(MarketOverviewFragment3.instance.upText)) {
                                selectedIndex = j;
                                selectedCode = industryCodes.get(j);
                            }
                        }
                        setCustomSort("36", "D");
                    }
                } else {
                    if (!TextUtils.isEmpty(MarketOverviewFragment3.instance.downText)) {
                        for (int j = 0; j < spinnerLabels.size(); j++) {
                            if (spinnerLabels.get(j).equals(MarketOverviewFragment3.instance.downText)) {
                                selectedIndex = j;
                                selectedCode = industryCodes.get(j);
                            }
                        }
                    }
                    setCustomSort("36", "A");
                }
                MarketOverviewFragment3.instance.openHkUp = false;
            }
        }
        // The spinner gets its labels and selection through mHandler once structList has built
        // them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                {
                    sortSpinner.setAdapter(new CustomSpinner.TextAdapter(spinnerLabels));
                    sortSpinner.setSelection(selectedIndex);
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        // Clears any pending overview request so it is not applied after this fragment is gone.
        if (MarketOverviewFragment3.instance != null) {
            if (MarketOverviewFragment3.instance.openHkUp) {
                MarketOverviewFragment3.instance.openHkUp = false;
            }
        }
        super.onDestroy();
    }
}
