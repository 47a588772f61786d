/*
 * Lists the stocks of one industry for the "SH" market (type 0) or the "SZ" market (other types),
 * with an industry picker and sortable columns. onCreate chooses the market parameters from the
 * type argument, and structList fills industryCodes and industryNames from DataLoadScreen.
 * sendRequest sets the request command and posts refreshWhat. Handling that message fills the
 * spinner, adopts an industry chosen on MarketOverviewFragment2 or MarketOverviewFragment3 through
 * their static instances and flags, and requests the sorted code list. A later message carries the
 * comma-separated codes, which start a thread fetching quotes for the visible window. A spinner
 * pick and onDestroy both clear the overview flags, so a choice made there is applied only once.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.home.MarketOverviewFragment2;
import app.home.MarketOverviewFragment3;
import app.portfolio.StockListAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustryListFragment extends SortHeaderFragment {

    private View rootView;
    private StockListAdapter resultAdapter;
    private CustomSpinner industrySpinner;
    /**
     * 0 selects the SH market in every branch, and any other value selects the SZ market in
     * onCreate, structList and sendRequest. The tab and screen-view switches, however, handle only
     * 0 and 1.
     */
    private int industryType;
    private String marketId;
    /**
     * Built in onCreate from a format resource and the market parameter, and passed first to
     * requestSortedListToHandler.
     */
    private String requestPrefix;
    private String marketName;

    /**
     * Posted by postRefreshMessage and matched by the literal case in _refreshUI, so both must
     * change together.
     */
    private final int refreshWhat = 100056;

    /**
     * Parallel lists filled by structList: the code at a position belongs to the name at the same
     * position. selectedIndex indexes both, so spinner positions map directly to industry codes.
     */
    private List<String> industryCodes = new ArrayList<>();
    private List<String> industryNames = new ArrayList<>();
    private int selectedIndex = 0;

    // Picks the rising or falling industry chosen on a market overview page, if any
    private String resolveSelectedIndustry() {
        // Stays empty when neither overview page holds a usable choice; setSelectedIndustry later
        // turns that into the first industry.
        String selected = "";

        // Filter 1 with rise text takes topRiseSecond and sorts field "36" descending, while
        // filter 2 with fall text takes topFallSecond and sorts ascending. indexOf gives -1 when
        // the code is not in industryCodes.
        if (MarketOverviewFragment2.instance != null) {
            if (MarketOverviewFragment2.instance.selectedFilter == 1 && !TextUtils.isEmpty(MarketOverviewFragment2.instance.riseText) && !TextUtils.isEmpty(MarketOverviewFragment2.instance.topRiseSecond)) {
                selectedIndex = industryCodes.indexOf(MarketOverviewFragment2.instance.topRiseSecond);
                selected = MarketOverviewFragment2.instance.topRiseSecond;
                setSortOrder("36", "D");
            } else if (MarketOverviewFragment2.instance.selectedFilter == 2 && !TextUtils.isEmpty(MarketOverviewFragment2.instance.fallText) && !TextUtils.isEmpty(MarketOverviewFragment2.instance.topFallSecond)) {
                selectedIndex = industryCodes.indexOf(MarketOverviewFragment2.instance.topFallSecond);
                selected = MarketOverviewFragment2.instance.topFallSecond;
                setSortOrder("36", "A");
            }
        }

        // Checked after MarketOverviewFragment2, so when both pages hold a selection this one
        // wins. Options 1 and 2 mirror the filters above.
        if (MarketOverviewFragment3.instance != null) {
            if (MarketOverviewFragment3.instance.clickedOption == 1 && !TextUtils.isEmpty(MarketOverviewFragment3.instance.upText) && !TextUtils.isEmpty(MarketOverviewFragment3.instance.upCode)) {
                selectedIndex = industryCodes.indexOf(MarketOverviewFragment3.instance.upCode);
                selected = MarketOverviewFragment3.instance.upCode;
                setSortOrder("36", "D");
            } else if (MarketOverviewFragment3.instance.clickedOption == 2 && !TextUtils.isEmpty(MarketOverviewFragment3.instance.downText) && !TextUtils.isEmpty(MarketOverviewFragment3.instance.downCode)) {
                selectedIndex = industryCodes.indexOf(MarketOverviewFragment3.instance.downCode);
                selected = MarketOverviewFragment3.instance.downCode;
                setSortOrder("36", "A");
            }
        }
        return selected;
    }

    public static IndustryListFragment newInstance(int type) {
        IndustryListFragment fragment = new IndustryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        // A pull sets isRefreshing, so the update message later ends the pull animation with
        // REFRESH_SUCCEED.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.stockList);
        resultAdapter = new StockListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(resultAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        titleViewIds = new int[]{ViewIds.titleCode, ViewIds.titleName, ViewIds.titleNominal, ViewIds.titleChange, ViewIds.titleChangePercent};
        // Sort field codes for the title columns listed above, passed to initSortViews together
        // with the root view.
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        initSortViews(rootView);

        industrySpinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);
        industrySpinner.setPopupWidth(AppHelper.screenWidth);
        industrySpinner.setContentPadding(CustomSpinner.defaultPadding, CustomSpinner.defaultPadding, CustomSpinner.defaultPadding, CustomSpinner.defaultPadding);
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int pos) {
                // A manual pick overrides any selection carried over from the overview pages.
                // Their open flags are cleared and their filter or option is set to -1, so later
                // refresh messages keep this industry.
                if (MarketOverviewFragment2.instance != null) {
                    if (MarketOverviewFragment2.instance.openShFlag) {
                        MarketOverviewFragment2.instance.openShFlag = false;
                    }
                    if (MarketOverviewFragment2.instance.openSzFlag) {
                        MarketOverviewFragment2.instance.openSzFlag = false;
                    }
                    MarketOverviewFragment2.instance.selectedFilter = -1;
                }
                if (MarketOverviewFragment3.instance != null) {
                    if (MarketOverviewFragment3.instance.openShUp) {
                        MarketOverviewFragment3.instance.openShUp = false;
                    }
                    if (MarketOverviewFragment3.instance.openSzDown) {
                        MarketOverviewFragment3.instance.openSzDown = false;
                    }
                    MarketOverviewFragment3.instance.clickedOption = -1;
                }
                selectedIndex = pos;
                setSelectedIndustry(industryCodes.get(pos));
                performRequest();
                // Jumps the list back to its first row for the new industry's results.
                listView.setSelection(0);
            }
        });
    }

    @Override
    public void updateItem(String code, PorDataStruct struct, Map<String, Object> elements) {
        QuoteMapper.fillQuoteStruct(code, struct, elements);
    }

    private String selectedIndustry;

    /**
     * A null or empty value falls back to the first industry and index 0, which needs
     * industryCodes to be filled already. Otherwise selectedIndex becomes the code's position, or
     * -1 if the code is unknown.
     */
    public void setSelectedIndustry(String selectedIndustry) {
        this.selectedIndustry = selectedIndustry;
        if (TextUtils.isEmpty(selectedIndustry)) {
            selectedIndex = 0;
            this.selectedIndustry = this.industryCodes.get(0);
        } else {
            selectedIndex = industryCodes.indexOf(selectedIndustry);
        }
    }

    public void postRefreshMessage() {
        mHandler.sendEmptyMessage(refreshWhat);
    }

    /**
     * Passed as the row count from offset 0 in the sorted-list request.
     */
    private int pageSize = 2000;

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Rebuilds the spinner from industryNames, then, for each open flag set on an overview
            // page, adopts that page's choice and clears the flag. For example, with openShFlag
            // set and selectedFilter 1 on MarketOverviewFragment2, selectedIndustry becomes
            // topRiseSecond and the sort becomes "36" descending before the request below.
            case 100056:
                String[] items = new String[industryNames.size()];
                items = industryNames.toArray(items);
                CustomSpinner.TextAdapter spinnerAdapter = new CustomSpinner.TextAdapter(items);
                industrySpinner.setAdapter(spinnerAdapter);
                if (MarketOverviewFragment2.instance != null) {
                    if (MarketOverviewFragment2.instance.openShFlag) {
                        selectedIndustry = resolveSelectedIndustry();
                        MarketOverviewFragment2.instance.openShFlag = false;
                    }
                    if (MarketOverviewFragment2.instance.openSzFlag) {
                        selectedIndustry = resolveSelectedIndustry();
                        MarketOverviewFragment2.instance.openSzFlag = false;
                    }
                }
                if (MarketOverviewFragment3.instance != null) {
                    if (MarketOverviewFragment3.instance.openShUp) {
                        selectedIndustry = resolveSelectedIndustry();
                        MarketOverviewFragment3.instance.openShUp = false;
                    }
                    if (MarketOverviewFragment3.instance.openSzDown) {
                        selectedIndustry = resolveSelectedIndustry();
                        MarketOverviewFragment3.instance.openSzDown = false;
                    }
                }
                setSelectedIndustry(selectedIndustry);
                // A code missing from industryCodes leaves selectedIndex at -1, so the spinner
                // falls back to position 0 while the request still uses selectedIndustry.
                industrySpinner.setSelection(selectedIndex >= 0 ? selectedIndex : 0);
                // Requests rows 0 to pageSize of the selected industry under requestPrefix and
                // marketId, sorted by sortField and sortOrder, passing mHandler.
                RequestCommand.requestSortedListToHandler(mHandler, requestPrefix, marketId, selectedIndustry, sortField, sortOrder, 0, pageSize, "", "");
                break;
            // Ends a pull-to-refresh started by the swipe listener and rebinds the adapter to the
            // current codes.
            case 2: // update
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                resultAdapter.setItems(codes);
                break;
            case 8575494:
                // The message carries a comma-separated code list that replaces codes entirely. An
                // empty list only hides the loading indicator. Otherwise the results are reset for
                // the new codes and a CodesRequestThread is started with the window of items that
                // getVisibleItemsWindow computes from listView.
                String codeList = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(codeList, ","));
                resultAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResults(codes);
                    (new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes, 50))).start();
                }
                break;
            case 7859631:
                // Labels the first tab with the market's prefix string plus the part of the
                // message's string array that pickMarketPart selects for marketName.
                String tagOne = industryType == 0 ? AppHelper.getString2(StringIds.industryPrefixSh) : AppHelper.getString2(StringIds.industryPrefixSz);
                String[] data = (String[]) msg.obj;
                TabPagerFragment.tabLabelOne.setText(tagOne + StockDisplayUtil.pickMarketPart(data, marketName));
                break;
            case UIREADY:
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                resetArrows();
                // Moves the arrow highlight to the column of sortField, falling back to column 0
                // when the field has no entry, and syncs the sort popup with the field and order.
                previousSortIndex = sortIndex;
                sortIndex = (indexByFieldCode.get(sortField) != null) ? indexByFieldCode.get(sortField) : 0;
                updateArrows(sortIndex, previousSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder);
                TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
                // Type 0 hides the third tab and type 1 shows it, each with its market label; any
                // other type leaves the tab unchanged.
                switch (industryType) {
                    case 0:
                        TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
                        TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.marketLabelSh));
                        break;
                    case 1:
                        TabPagerFragment.tabLayoutThree.setVisibility(View.VISIBLE);
                        TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.marketLabelSz));
                        break;
                }
                BaseFragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each market sets marketName, requestType, marketId, code108 and requestPrefix.
            // Without arguments, all of them stay unset.
            industryType = args.getInt("type");
            switch (industryType) {
                case 0:
                    marketName = "SH";
                    requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                    marketId = "15";
                    code108 = new String[]{"78"};
                    requestPrefix = AppHelper.getString2(StringIds.industryRequestFormat, RequestCommand.shMarketParam);
                    break;
                default:
                    marketName = "SZ";
                    requestType = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                    marketId = "17";
                    code108 = new String[]{"79"};
                    requestPrefix = AppHelper.getString2(StringIds.industryRequestFormat, RequestCommand.szMarketParam);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.industryListLayout, null);
        initViews();

        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        // Clears the overview pages' open flags and selections so that a choice made there is not
        // reapplied when a new industry list is created.
        if (MarketOverviewFragment2.instance != null) {
            if (MarketOverviewFragment2.instance.openShFlag) {
                MarketOverviewFragment2.instance.openShFlag = false;
            }
            if (MarketOverviewFragment2.instance.openSzFlag) {
                MarketOverviewFragment2.instance.openSzFlag = false;
            }
            MarketOverviewFragment2.instance.selectedFilter = -1;
        }
        if (MarketOverviewFragment3.instance != null) {
            if (MarketOverviewFragment3.instance.openShUp) {
                MarketOverviewFragment3.instance.openShUp = false;
            }
            if (MarketOverviewFragment3.instance.openSzDown) {
                MarketOverviewFragment3.instance.openSzDown = false;
            }
            MarketOverviewFragment3.instance.clickedOption = -1;
        }
        super.onDestroy();
    }

    @Override
    public void sendRequest() {
        // Chooses the request command format by market and by whether QuoteMapper.styleIndex is 0.
        // It then defers the industry list work to the refreshWhat message.
        if (industryType == 0) {
            if (QuoteMapper.styleIndex == 0)
                this.requestCommand = AppHelper.getString2(StringIds.stockListUrlFormat, RequestCommand.shMarketParam);
            else
                this.requestCommand = AppHelper.getString2(StringIds.stockListUrlFormatAlt, RequestCommand.shMarketParam);
        } else {
            if (QuoteMapper.styleIndex == 0)
                this.requestCommand = AppHelper.getString2(StringIds.stockListUrlFormat, RequestCommand.szMarketParam);
            else
                this.requestCommand = AppHelper.getString2(StringIds.stockListUrlFormatAlt, RequestCommand.szMarketParam);
        }
        postRefreshMessage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only types 0 and 1 report a screen name.
                    switch (industryType) {
                        case 0:
                            AppHelper.sendScreenView("AShare_Industry_SH");
                            break;
                        case 1:
                            AppHelper.sendScreenView("AShare_Industry_SZ");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void structList() {
        // Clears both lists first, so repeated calls do not add to the old entries. List type 1 is
        // read for type 0 and type 2 otherwise, and each name is fetched in
        // SettingHelper.globalLan.
        super.structList();
        industryCodes.clear();
        industryNames.clear();
        if (industryType == 0) {

            industryCodes.addAll(DataLoadScreen.getCodeListByType(1));
            for (String code : industryCodes)
                industryNames.add(DataLoadScreen.getStockField(1, code, SettingHelper.globalLan));
        } else {
            industryCodes.addAll(DataLoadScreen.getCodeListByType(2));
            for (String code : industryCodes)
                industryNames.add(DataLoadScreen.getStockField(2, code, SettingHelper.globalLan));
        }
    }
}
