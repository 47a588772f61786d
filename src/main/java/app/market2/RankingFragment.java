/*
 * Shows a pull-to-refresh list of ranked stock, warrant or CBBC codes, chosen by the "type"
 * argument, with a spinner of ranking modes. Picking a mode runs applyRankingMode, which sets the
 * sort field, sort order, filter and the choice of realtime or delayed data. sendRequest then asks
 * for a sorted code list whose reply arrives on mHandler. _refreshUI puts the returned codes into
 * the list and starts quote requests for the visible rows, and updateItem chooses which fields
 * each row gets by rank type. onCreate must run before onCreateView, because initViews relies on
 * rankType and spinnerItems set there.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.home.HomeFragment;
import app.home.PortfolioTabFragment;
import app.portfolio.StockListAdapter2;
import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Ranking list of stocks, warrants or CBBCs, selected by the "type" argument.
 */

public class RankingFragment extends CodeListFragment {
    /**
     * 0 stock, 1 warrant, 2 CBBC, as trackPageView reports them; stays 0 when the fragment has no
     * arguments.
     */
    private int rankType;
    /**
     * Mode values equal spinner positions, because a click passes its position straight to
     * applyRankingMode; they are constants so they can be switch labels.
     */
    private final int modeAll = 0;
    private final int modeGainers = 1;
    private final int modeTurnover = 2;
    private final int modeVolume = 3;
    private final int modeAmount = 4;
    private final int modeLosers = 5;
    private final int modeRatio = 6;
    private final String ascendingCode = "A";
    private final String descendingCode = "D";
    /**
     * Public; the initial field "235" with descending order matches modeTurnover.
     */
    public String sortOrder = descendingCode;
    public String fieldList = "235";
    private String marketCode = "1";
    /**
     * An empty expression means no filter; applyRankingMode clears it on every mode change.
     */
    private String filterExpr = "";
    private CustomSpinner typeSpinner;
    /**
     * Starts empty and is replaced in onCreate only when arguments exist.
     */
    private List<String> spinnerItems = new ArrayList<>();
    private View contentView;
    /**
     * The current mode; updateItem and sendRequest also read it, where value 4 (modeAmount)
     * switches stocks to other fields and another command.
     */
    private int selectedIndex;
    private StockListAdapter2 rankingAdapter;
    private TransTextView countText;
    /**
     * Realtime or delayed label, shown alone in countText and later used as the prefix for the
     * market text.
     */
    private String refreshLabel;
    private String requestUrl, requestCommand2;

    /**
     * Starts from the app-wide realtime flag, and the losers, amount and ratio modes force delayed
     * data. Example: modeGainers sorts field 36 ascending with filter 36<0 and uses realtime only
     * if the flag is set. modeAmount sorts field 78 descending and always uses the dl group and
     * the delayed command.
     */
    private void applyRankingMode(int modeIndex) {
        boolean isRealtime = AppStateFlags.isStatusTwo();
        // Reset first so a filter from the previous mode never carries over, for example 36>0
        // after leaving modeAll.
        filterExpr = "";
        switch (modeIndex) {
            case modeGainers:
                fieldList = "36";
                sortOrder = ascendingCode;
                filterExpr = "36<0";
                break;
            case modeLosers:
                fieldList = "95";
                sortOrder = descendingCode;
                isRealtime = false;
                break;
            case modeTurnover:
                fieldList = "235";
                sortOrder = descendingCode;
                break;
            case modeVolume:
                fieldList = "38";
                sortOrder = descendingCode;
                break;
            case modeAmount:
                fieldList = "78";
                sortOrder = descendingCode;
                isRealtime = false;
                break;
            case modeRatio:
                fieldList = "96";
                sortOrder = descendingCode;
                isRealtime = false;
                break;
            case modeAll:
                fieldList = "36";
                sortOrder = descendingCode;
                filterExpr = "36>0";
                break;
            // A mode outside 0 to 6 keeps the previous fieldList and sortOrder, with no filter.
            default:
                break;
        }
        // requestCommand2, requestType and the label are chosen together, and requestUrl is built
        // from requestCommand2, so the URL always matches the realtime or delayed choice.
        if (isRealtime) {
            requestCommand2 = RequestCommand.contentType;
            requestType = RequestCommand.groupIdParam + "=rt";
            refreshLabel = AppHelper.getString2(StringIds.realtimeLabel);
        } else {
            requestCommand2 = RequestCommand.contentDlType;
            requestType = RequestCommand.groupIdParam + "=dl";
            refreshLabel = AppHelper.getString2(StringIds.delayedLabel);
        }
        // countText must already exist; initViews assigns it before its first call to this method.
        countText.setText(refreshLabel);
        requestUrl = AppHelper.getString2(StringIds.sortedListUrlFormat, requestCommand2);
    }

    private void onRefresh() {
        // The flag lets _refreshUI end the pull-to-refresh animation once the data arrives.
        isRefreshing = true;
        performRequest();
    }

    private void onTypeSelected(int index) {
        this.selectedIndex = index;
        applyRankingMode(index);
        performRequest();
        // Jumps back to the first row, since the new ranking replaces the rows.
        listView.setSelection(0);
    }

    private void trackPageView() {
        // Only types 0, 1 and 2 send a screen view; any other type sends nothing.
        if (rankType == 0) {
            AppHelper.sendScreenView("HKStock_Ranking_Stock");
        } else if (rankType == 1) {
            AppHelper.sendScreenView("HKStock_Ranking_Warrant");
        } else if (rankType == 2) {
            AppHelper.sendScreenView("HKStock_Ranking_CBBC");
        }
    }

    public final static RankingFragment newInstance(int type) {
        RankingFragment f = new RankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    private void initViews() {
        this.swipe = (PullToRefreshLayout) contentView.findViewById(ViewIds.swipeLayout);
        swipe.setOnRefreshListener(()->this.onRefresh());
        listView = (MyListViewItemNoMove) contentView.findViewById(ViewIds.listView);
        // The adapter shares codes, resultMap and imageCache with the base class, so _refreshUI
        // only needs setItems after changing codes.
        rankingAdapter = new StockListAdapter2(codes, resultMap, imageCache);
        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View view = inflater.inflate(ResourceIds.rankingFooterLayout, null);
        // The footer note is hidden when the feature is disabled; the footer's first label becomes
        // countText.
        view.findViewById(ViewIds.footerNote).setVisibility(AppHelper.isFeatureDisabled() ? View.GONE : View.VISIBLE);
        countText = (TransTextView) view.findViewById(ViewIds.firstLabel);
        listView.addFooterView(view);
        listView.setAdapter(rankingAdapter);

        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        typeSpinner = (CustomSpinner) contentView.findViewById(ViewIds.typeSpinner);
        typeSpinner.setPopupWidth(AppHelper.screenWidth);
        typeSpinner.setAdapter(new CustomSpinner.TextAdapter(spinnerItems));
        typeSpinner.setPopupPadding(CustomSpinner.POPUP_PADDING, CustomSpinner.POPUP_PADDING, CustomSpinner.POPUP_PADDING, CustomSpinner.POPUP_PADDING);

        // For stocks only, when returning home with a live PortfolioTabFragment, the mode follows
        // its tab: 0 turnover, 1 all, 2 gainers, 3 losers, 4 ratio, and any other tab keeps the
        // previous index.
        if (rankType == 0) {
            if (HomeFragment.returnToHome && PortfolioTabFragment.instance != null) {
                int currentTab = PortfolioTabFragment.instance.currentTab;
                if (currentTab == 0) {
                    selectedIndex = modeTurnover;
                } else if (currentTab == 1) {
                    selectedIndex = modeAll;
                } else if (currentTab == 2) {
                    selectedIndex = modeGainers;
                } else if (currentTab == 3) {
                    selectedIndex = modeLosers;
                } else if (currentTab == 4) {
                    selectedIndex = modeRatio;
                }
            }
            // Cleared for every stock ranking whether or not it was used, so it applies to one
            // view creation only.
            HomeFragment.returnToHome = false;
        }
        // The initial selection and mode are applied before the click listener is attached, so
        // onTypeSelected does not run here.
        typeSpinner.setSelection(selectedIndex);
        applyRankingMode(selectedIndex);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                onTypeSelected(position);
            }
        });
    }

    @Override
    public void updateItem(String key, PorDataStruct model, Map<String, Object> cMap) {
        // Basic quote fields always come first. Stocks then get turnover fields, except in mode 4,
        // which gets the fillPeFields set; warrants get global fields and CBBCs get change fields,
        // while any other type gets only the basic fields.
        StructUpdater.fillBasicQuote(key, model, cMap);
        switch (rankType) {
            case 0:
                if (selectedIndex != 4) {
                    StructUpdater.fillTurnoverFields(key, model, cMap);
                } else {
                    StructUpdater.fillPeFields(key, model, cMap);
                }
                break;
            case 1:
                StructUpdater.fillGlobalFields(key, model, cMap);
                break;
            case 2:
                StructUpdater.fillChangeFields(key, model, cMap);
                break;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Load finished: the loading view is hidden, a pull-to-refresh in progress is ended as
            // succeeded, and the adapter is given the current codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                rankingAdapter.setItems(codes);
                break;
            case 8575494:
                // msg.obj is a comma-separated code string that replaces codes; an empty list only
                // hides loading.
                String string = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(string, ","));
                rankingAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    // Results are reset for the new codes, and a CodesRequestThread fetches only
                    // the rows visible in listView.
                    resetResults(codes);
                    new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes)).start();
                }
                break;
            case 7859631:
                TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                // msg.obj is a String array; its HK part is appended to the realtime or delayed
                // label.
                String[] complete = (String[]) msg.obj;
                String tmpString = StockDisplayUtil.pickMarketPart(complete, "HK");
                countText.setText(refreshLabel + tmpString);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the defaults stay: rankType 0, marketCode "1" and an empty spinner
        // list.
        if (args != null) {
            rankType = args.getInt("type");
            List<String> allItems = Arrays.asList(AppHelper.appResources.getStringArray(ArrayIds.rankingTypeItems));
            spinnerItems = allItems;
            switch (rankType) {
                // Warrants get market code "3" and CBBCs get "2", and both see only the first four
                // modes, so modes 4 to 6 cannot be picked for them; subList needs the resource
                // array to hold at least four items.
                case 2:
                    marketCode = "2";
                    spinnerItems = allItems.subList(0, 4);
                    break;
                case 1:
                    marketCode = "3";
                    spinnerItems = allItems.subList(0, 4);
                    break;
                case 0:
                default:
                    marketCode = "1";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceIds.rankingLayout, null);
        initViews();
        // The inflated layout is handed to the base class createView, and its result is the
        // fragment's view.
        return createView(contentView);
    }

    @Override
    public void sendRequest() {
        // The sort mode follows rankType, except stock mode 4, which uses sort mode 3 and the
        // amount command.
        rankingAdapter.setSortMode(rankType);
        switch (rankType) {
            case 2:
                requestCommand = AppHelper.getString2(StringIds.cbbcCommand, requestCommand2);
                break;
            case 1:
                requestCommand = AppHelper.getString2(StringIds.warrantCommand, requestCommand2);
                break;
            case 0:
                if (selectedIndex != 4) {
                    requestCommand = AppHelper.getString2(StringIds.stockCommand, requestCommand2);
                } else {
                    rankingAdapter.setSortMode(3);
                    requestCommand = AppHelper.getString2(StringIds.stockAmountCommand, requestCommand2);
                }
                break;
        }
        // In view mode 0, requestCommand is replaced by the compact command, whatever the rank
        // type.
        if (StructUpdater.counter == 0) {
            requestCommand = AppHelper.getString2(StringIds.compactCommand, requestCommand2);
        }
        // The sorted-list request uses requestUrl, fieldList, sortOrder and filterExpr from the
        // last applyRankingMode, plus marketCode, and sends its reply to mHandler.
        RequestCommand.requestSortedListToHandler(mHandler, requestUrl, "6", marketCode, fieldList, sortOrder, 0, 20, "", filterExpr);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posted to mHandler so the screen view is sent after this call returns; hiding the
            // page sends nothing.
            mHandler.post(()->this.trackPageView());
        }
    }
}
