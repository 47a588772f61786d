/*
 * Lists the stocks of one industry, picked from a spinner and sorted by a column chosen in the
 * sort header. structList builds the spinner labels from industryCodes and settles which industry
 * is selected, possibly taking it from the market overview's rise or fall text. sendRequest asks
 * for that industry's sorted code list, which returns to _refreshUI as a comma-separated string.
 * That reply replaces codes, resets results and fetches quotes for the visible rows, and message 2
 * then ends the loading and refresh state.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.home.MarketOverviewFragment2;
import app.portfolio.StockListAdapter2;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustryListFragment extends SortHeaderFragment {

    public static IndustryListFragment instance;
    private View rootView;
    private String[] spinnerItems;
    private String selectedIndustry;
    private int selectedIndex;
    /**
     * The upper bound on rows in one request. Requests always start at row 0.
     */
    private int pageSize = 2000;
    private List<String> spinnerLabels = new ArrayList<>();
    private List<String> industryCodes = new ArrayList<>();
    private StockListAdapter2 listAdapter;
    private CustomSpinner sortSpinner;
    private String requestPrefix;

    /**
     * Must run after rootView is inflated, because every view lookup goes through it. It sets the
     * request group and the header columns with their sort field keys, then the pull-to-refresh,
     * list and industry spinner.
     */
    private void initViews() {
        requestType = RequestCommand.groupIdParam + "=dl";
        code108 = new String[]{"77"};
        titleViewIds = new int[]{ViewIds.header_code, ViewIds.header_name, ViewIds.header_nominal, ViewIds.header_change, ViewIds.header_turnover};
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        initSortViews(rootView);

        requestPrefix = AppHelper.getString2(StringIds.industry_request_url, RequestCommand.contentDlType);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing lets message 2 finish the pull animation with success.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list_view);
        listAdapter = new StockListAdapter2(codes, resultMap, imageCache);
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        sortSpinner = (CustomSpinner) rootView.findViewById(ViewIds.industry_spinner);
        sortSpinner.setPopupWidth(AppHelper.screenWidth);
        sortSpinner.setPopupPadding(CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding);

        // A user pick clears openHkFlag, so a later structList will not override it with the
        // overview's choice. It then requests the new industry and scrolls to the top.
        sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                if (MarketOverviewFragment2.instance != null) {
                    if (MarketOverviewFragment2.instance.openHkFlag) {
                        MarketOverviewFragment2.instance.openHkFlag = false;
                    }
                }
                selectedIndex = position;
                selectedIndustry = industryCodes.get(position);
                performRequest();
                listView.setSelection(0);
            }
        });
    }

    /**
     * Fills the cache for one code in two passes: basic quote fields, then turnover fields.
     */
    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> cache) {
        StructUpdater.fillBasicQuote(code, data, cache);
        StructUpdater.fillTurnoverFields(code, data, cache);
    }

    /**
     * structList keeps this code only if it appears in industryCodes; otherwise the first industry
     * wins.
     */
    public void setIndustryCode(String code) {
        selectedIndustry = code;
        structList();
    }

    /**
     * With no industry chosen, loading is hidden and nothing is sent. The command text depends on
     * whether StructUpdater.counter is 0, and the reply is delivered to mHandler.
     */
    public void requestIndustryStocks() {
        if (TextUtils.isEmpty(selectedIndustry)) {
            setLoadingVisibility(false);
            return;
        }
        if (StructUpdater.counter == 0) {
            requestCommand = AppHelper.getString2(StringIds.industry_title, RequestCommand.contentDlType);
        } else {
            requestCommand = AppHelper.getString2(StringIds.industry_title_all, RequestCommand.contentDlType);
        }

        RequestCommand.requestSortedListToHandler(mHandler, requestPrefix, "2", selectedIndustry, sortField, sortOrder,
                0, pageSize, "", "");

    }


    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                listAdapter.setItems(codes);
                break;
            // The payload is a String array; its HK part is appended to the time label in the
            // first tab row.
            case 7859631:
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                final String hkLabel = AppHelper.getString2(StringIds.hk_time_label);
                final String[] buf = (String[]) msg.obj;
                TabPagerFragment.tabLabelOne.setText(hkLabel + StockDisplayUtil.pickMarketPart(buf, "HK"));
                break;
            case 8575494:
                // Splits the reply on commas into the new codes. An empty reply hides loading.
                // Otherwise results are reset for the new codes, and quotes are fetched for the
                // rows in the visible window.
                final String response = (String) msg.obj;
                final List<String> receivedCodes = StockDisplayUtil.splitToList(response, ",");
                codes.clear();
                codes.addAll(receivedCodes);
                listAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResults(codes);
                    new CodeListFragment.CodesRequestThread(StockDisplayUtil
                            .getVisibleItemsWindow(listView, codes)).start();
                }
                break;
            case UIREADY:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                resetArrows();
                // sortIndex becomes the column of sortField, or 0 when that field has no column,
                // and updateArrows receives both the new and the previous index.
                previousSortIndex = sortIndex;
                if (indexByFieldCode.get(sortField) != null)
                    sortIndex = indexByFieldCode.get(sortField);
                else
                    sortIndex = 0;
                updateArrows(sortIndex, previousSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.industry_fragment, container, false);
        initViews();
        instance = this;
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        requestIndustryStocks();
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
            if (code.equals(selectedIndustry)) {
                selectedIndex = i;
            }
        }
        if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
            selectedIndustry = industryCodes.get(selectedIndex);
        }
        // When the overview asked to open this screen, the industry whose label matches its rise
        // text (filter 1) or fall text is selected, with the last match winning. Field "36" is
        // then sorted descending for rise and ascending for fall. Clearing openHkFlag makes this
        // happen once.
        if (MarketOverviewFragment2.instance != null) {
            if (MarketOverviewFragment2.instance.openHkFlag) {
                if (MarketOverviewFragment2.instance.selectedFilter == 1) {
                    if (!TextUtils.isEmpty(MarketOverviewFragment2.instance.riseText)) {
                        for (int j = 0; j < spinnerLabels.size(); j++) {
                            if (spinnerLabels.get(j).equals(MarketOverviewFragment2.instance.riseText)) {
                                selectedIndex = j;
                                selectedIndustry = industryCodes.get(j);
                            }
                        }
                        setSortOrder("36", "D");
                    }
                } else {
                    if (!TextUtils.isEmpty(MarketOverviewFragment2.instance.fallText)) {
                        for (int j = 0; j < spinnerLabels.size(); j++) {
                            if (spinnerLabels.get(j).equals(MarketOverviewFragment2.instance.fallText)) {
                                selectedIndex = j;
                                selectedIndustry = industryCodes.get(j);
                            }
                        }
                        setSortOrder("36", "A");
                    }
                }
                MarketOverviewFragment2.instance.openHkFlag = false;
            }
        }
        // The spinner's adapter and selection are applied through mHandler, after the labels are
        // built.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                {
                    spinnerItems = new String[spinnerLabels.size()];
                    sortSpinner.setAdapter(new CustomSpinner.TextAdapter(spinnerLabels.toArray(spinnerItems)));
                    sortSpinner.setSelection(selectedIndex);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Clears any pending overview request so it does not reach a later instance.
        if (MarketOverviewFragment2.instance != null) {
            if (MarketOverviewFragment2.instance.openHkFlag) {
                MarketOverviewFragment2.instance.openHkFlag = false;
            }
        }
        super.onDestroy();
    }
}
