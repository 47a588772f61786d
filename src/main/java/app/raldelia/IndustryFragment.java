/*
 * Lists every stock of one industry in the SH or SZ market, with the industry chosen from a
 * spinner and the columns sortable. newInstance stores the market type, and onCreate turns it into
 * request parameters. structList loads the industry codes and names and picks the selection, which
 * UIREADY then applies to the spinner. A spinner click or message 201 calls requestIndustry, which
 * reports the previous sortId and keeps the one fetchStatusSync returns. The market overview can
 * hand over an industry and a sort order through flags on the static
 * MarketOverviewFragment3.instance, and those flags stay set until a spinner click or onDestroy
 * clears them.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.home.MarketOverviewFragment3;
import app.portfolio.StockListAdapter;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryFragment extends SortableTitleFragment {


    /** Query the currently selected market (0: SH; 1: SZ) */
    private int listType;
    /**
     * Market code passed with sortId to RequestCommand: "15" when listType is 0, "17" otherwise.
     */
    private String marketCode;

    /** 选中的行业代码. */
    private String selectedIndustry;
    /** 行业列表. */
    private List<String> industryCodes = new ArrayList<String>();

    /**
     * Display names kept parallel to industryCodes, so index i of each list describes the same
     * industry and the same spinner row.
     */
    private List<String> industryNames = new ArrayList<String>();

    /** 行业选择器*/
    private CustomSpinner spinner;

    /** 行业选择器内容适配器*/
    private CustomSpinner.TextAdapter enAdapter;

    /** 选中行业的位置. */
    private int selectedIndex = 0;

    /** 一次性请求所有行业下的所有个股. */
    private int pageSize = 2000;

    /** The fields requested for each stock. */
    private String[] requestFields = new String[] { "1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438" };

    private View rootView;


    /**
     * The type is stored in the arguments bundle for onCreate to read back; onCreate treats 0 as
     * SH and any other value as SZ.
     */
    public static IndustryFragment newInstance(int type) {
        IndustryFragment fragment = new IndustryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, listType stays 0, marketCode stays null and none of the market
        // parameters below are set.
        if (null != bundle) {
            listType = bundle.getInt("type");
            if (listType == 0) {
                iconRequestParams = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                marketCode = "15";
                code108 = new String[] { "78" };
            } else {
                iconRequestParams = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
                marketCode = "17";
                code108 = new String[] { "79" };
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 201 re-sends the industry request; UIREADY restores the header arrows, the sort
        // popup and the spinner selection for this tab.
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case 201:
                sendRequest();
                break;
            case UIREADY:
                if(TabPagerFragment.tabLayoutOne!=null)
                    TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                resetArrows();
                // The arrow index follows currentSortField, and a field missing from
                // fieldIndexByKey falls back to column 0.
                previousIndex = currentIndex;
                if(fieldIndexByKey.get(currentSortField)!=null){
                    currentIndex = fieldIndexByKey.get(currentSortField);
                }else{
                    currentIndex = 0;
                }
                updateArrows(currentIndex, previousIndex);
                sortPopup.setSortFieldOrder(currentSortField, currentOrder);

                // If no industry is selected, default to the first one
                if (TextUtils.isEmpty(selectedIndustry)) {
                    selectedIndex = 0;
                    if (industryCodes.size() > 0) {
                        selectedIndustry = industryCodes.get(selectedIndex);
                    }
                } else {
                    // indexOf gives -1 when the remembered code is not in this market's list; the
                    // spinner then shows row 0 while selectedIndustry keeps the old code.
                    selectedIndex = industryCodes.indexOf(selectedIndustry);
                }
                spinner.setAdapter(enAdapter);
                spinner.setSelection(selectedIndex < 0 ? 0 : selectedIndex);
                // With a nonzero SettingHelper.updateType, the parent fragment's refresh control
                // is hidden.
                if (SettingHelper.updateType != 0) {
                    BaseFragment fragmnet = (BaseFragment) getParentFragment();
                    if (null != fragmnet) {
                        fragmnet.refresh.setVisibility(View.GONE);
                    }
                }
        }
    }

    /**
     * Null or empty input selects the first industry, which needs industryCodes to be loaded
     * already; any other code sets selectedIndex by lookup, which is -1 when the code is absent.
     */
    public void setSelectedIndustry(String selectedItem) {
        selectedIndustry = selectedItem;
        if (TextUtils.isEmpty(selectedIndustry)) {
            selectedIndex = 0;
            selectedIndustry = industryCodes.get(0);
        } else {
            selectedIndex = industryCodes.indexOf(selectedIndustry);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // An active sortId is reported with the current sort field and reset to -1, so
        // requestIndustry will not report it a second time.
        if (sortId != -1) {
            RequestCommand.updateCodeStatus(marketCode, sortId, currentSortField);
            sortId = -1;
        }
        // Codes waiting in codesToPend are passed with fieldList to cacheCodeNameLists, and then
        // both pending lists are emptied.
        if (codesToPend.size() > 0) {
            RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
            previousCodes.clear();
            codesToPend.clear();
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        listener.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.industryLayout, null);
        initViews();
        // fieldList receives requestFields here; removeRequest later passes it to
        // cacheCodeNameLists.
        fieldList.addAll(Arrays.asList(requestFields));
        return createView(rootView);
    }

    @Override
    public void structList() {
        super.structList();
        industryCodes.clear();
        industryNames.clear();

        // DataLoadScreen type 1 is read for SH and type 2 for SZ, with names in
        // SettingHelper.globalLan; any other listType leaves both lists empty.
        if (listType == 0) {
            industryCodes.addAll(DataLoadScreen.getCodeListByType(1));
            for (String name : industryCodes) {
                industryNames.add(DataLoadScreen.getStockField(1, name, SettingHelper.globalLan));
            }
        } else if (listType == 1) {
            industryCodes.addAll(DataLoadScreen.getCodeListByType(2));
            for (String name : industryCodes) {
                industryNames.add(DataLoadScreen.getStockField(2, name, SettingHelper.globalLan));
            }
        }


        String[] nameArr = new String[industryNames.size()];
        // The spinner adapter is rebuilt on every structList so its rows match the freshly loaded
        // industryNames.
        enAdapter = new CustomSpinner.TextAdapter(industryNames.toArray(nameArr));
        // When opened from the market overview, preselect the industry chosen there
        if (listType == 0 && MarketOverviewFragment3.instance != null && MarketOverviewFragment3.instance.openShUp) {
            selectedIndustry = consumePendingIndustry();
        }
        if (listType == 1 && MarketOverviewFragment3.instance != null && MarketOverviewFragment3.instance.openSzDown) {
            selectedIndustry = consumePendingIndustry();
        }
        // The overview flags are not cleared here, so each structList repeats the handover until
        // clearPendingSelection runs. An empty result, for example openShUp set while
        // clickedOption is neither 1 nor 2, falls back to the first industry.
        setSelectedIndustry(selectedIndustry);

    }


    /**
     * Returns the industry chosen in the market overview and applies its sort order,
     * or an empty string if there is none.
     */
    private String consumePendingIndustry() {
        // Option 1 takes upCode with sort field 36 in order "D", and option 2 takes downCode with
        // order "A". Each option needs both its text and its code to be non-empty; otherwise "" is
        // returned and the sort is left unchanged.
        String selectedIndustry = "";
        if (MarketOverviewFragment3.instance != null) {
            MarketOverviewFragment3 fragment3 = MarketOverviewFragment3.instance;
            if ((fragment3.clickedOption == 1) && !TextUtils.isEmpty(fragment3.upText)
                    && !TextUtils.isEmpty(fragment3.upCode)) {
                selectedIndex = industryCodes.indexOf(fragment3.upCode);
                selectedIndustry = fragment3.upCode;
                setCustomSort("36", "D");
            } else if ((fragment3.clickedOption == 2)
                    && !TextUtils.isEmpty(MarketOverviewFragment3.instance.downText)
                    && !TextUtils.isEmpty(MarketOverviewFragment3.instance.downCode)) {
                selectedIndex = industryCodes.indexOf(fragment3.downCode);
                selectedIndustry = fragment3.downCode;
                setCustomSort("36", "A");
            }
        }
        return selectedIndustry;
    }

    // Initialize the view
    private void initViews() {

        listView2 = (MyListViewItemNoMove) rootView.findViewById(ViewIds.stockListView);
        listener = new StockListAdapter(codes, resultMap, iconDrawables);
        listView2.setAdapter(listener);
        initPullToRefresh(rootView);
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);
        viewIds = new int[] { ViewIds.headerName, ViewIds.headerNominal, ViewIds.headerChange, ViewIds.headerVolume, ViewIds.headerTurnover };
        sortFieldLabels = new String[] { "1", "2", "34", "40", "36", "37", "38", "43" };
        // viewIds and sortFieldLabels are set just before bindViews2, which is called with the
        // same rootView.
        bindViews2(rootView);


        //Set the spinner
        spinner = (CustomSpinner) rootView.findViewById(ViewIds.industrySpinner);
        spinner.setPopupWidth(AppHelper.screenWidth);
        spinner.setItemPadding(CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING);

        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing the handover first stops a later structList from replacing the user's
                // choice with the overview's industry.
                clearPendingSelection();
                selectedIndex = position;
                setSelectedIndustry(industryCodes.get(position));
                performRequest();
                listView2.setSelection(0);//Scroll back to the top
            }
        });
    }

    /**
     * Clears the selection handed over from the market overview.
     */
    private void clearPendingSelection() {
        if (MarketOverviewFragment3.instance != null) {
            if (MarketOverviewFragment3.instance.openShUp) {
                MarketOverviewFragment3.instance.openShUp = false;
            }
            if (MarketOverviewFragment3.instance.openSzDown) {
                MarketOverviewFragment3.instance.openSzDown = false;
            }
            MarketOverviewFragment3.instance.clickedOption = -1;
        }
    }

    // Send a request
    @Override
    public void sendRequest() {
        requestIndustry();
    }

    // Request the stocks of the selected industry
    private void requestIndustry() {
        // The previous sortId is reported with previousSortField, and then fetchStatusSync returns
        // the id for the new industry and sort, which is kept for the next call and for
        // removeRequest.
        if (sortId != -1) {
            RequestCommand.updateCodeStatus(marketCode, sortId, previousSortField);
        }
        sortId = RequestCommand.fetchStatusSync(marketCode, sortId, commandType, selectedIndustry,
                currentSortField, currentOrder, 0, pageSize, "", "", "");

    }

    @Override
    public void updateItem2(String code, PorDataStruct pds, Map<String, Object> map) {
        // Field values for each stock are copied into its struct by QuoteMapper.fillQuoteStruct.
        QuoteMapper.fillQuoteStruct(code, pds, map);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The report is posted through mHandler, so it runs after this call returns; only
            // types 0 and 1 send a screen name.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listType == 0) {
                        AppHelper.sendScreenView("AShare_Industry_SH");
                    } else if (listType == 1) {
                        AppHelper.sendScreenView("AShare_Industry_SZ");
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Resets the overview's open flags and clickedOption, so a new instance does not reapply
        // an old handover.
        clearPendingSelection();
        super.onDestroy();
    }
}
