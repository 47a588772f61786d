/*
 * Shows a sortable list of sector members, ETF or REIT, chosen by the "type" argument. onCreate
 * reads the type. onCreateView runs initParams for the request key and sector code, then
 * setupViews, whose header labels and adapter sort mode differ for ETF. sendRequest calls
 * loadData, which asks for a sorted list under category "6" for the sector code. When the code
 * list arrives, _refreshUI refills codes, starts a quote request for the visible rows and sends
 * itself message 2 to end loading and redraw.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.StockListAdapter2;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.Map;

/**
 * Sector> List
 */
public class SectorListFragment extends SortHeaderFragment {
    private StockListAdapter2 listAdapter;
    /**
     * Market->Sector-> 分为ETF和REIT
     */
    private String sectorType;
    private String requestKey;
    /**Sector Code */
    private String sectorCode;
    private View rootView;

    /**
     * Must run before any loadData call, which sends the requestKey and sectorCode chosen here.
     */
    private void initParams(){
        requestKey = AppHelper.getString2(StringIds.sortedListRequest, RequestCommand.contentDlType);
        if(sectorType.equals("ETF")){
            sectorCode = "4";
        }else if(sectorType.equals("REIT")){
            sectorCode = "15";
        }
        requestType = RequestCommand.groupIdParam + "=dl";
    }

    private void setupViews(View view){
        titleViewIds = new int[]{ViewIds.firstSortTitle, ViewIds.secondSortTitle, ViewIds.thirdSortTitle,
                ViewIds.fourthSortTitle, ViewIds.fifthSortTitle};

        // ETF headers use "289" in place of "43" and keep nine labels; the adapter below also gets
        // sort mode 4 for ETF instead of 0.
        if("ETF".equals(sectorType)){
            sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};

        }else {
            sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        }
        initSortViews(view);
        listView = (MyListViewItemNoMove) view.findViewById(ViewIds.stockListView);
        listAdapter = new StockListAdapter2(codes, resultMap, imageCache);
        if(sectorType.equals("ETF")) {
            listAdapter.setSortMode(4);
        }else{
            listAdapter.setSortMode(0);
        }
        listView.setAdapter(listAdapter);

        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.pullToRefreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks a load started by a pull, so case 2 in _refreshUI finishes the pull
                // animation once and clears the flag.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    public static final SectorListFragment newInstance(String sectorType) {
        SectorListFragment fragment = new SectorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", sectorType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateItem(String code, PorDataStruct stockData, Map<String, Object> data) {
        StructUpdater.fillBasicQuote(code, stockData, data);
        if(sectorType.equals("ETF")) {
            StructUpdater.fillVolumeFields(code, stockData, data);
        }else{
            StructUpdater.fillTurnoverFields(code, stockData, data);
        }
    }

    /**
     * The count is fixed at 500 codes from start 0 rather than taken from a field. requestCommand
     * gets the ETF title for ETF and the stock-list title otherwise.
     */
    public void loadData() {
        if(sectorType.equals("ETF")){
            requestCommand = AppHelper.getString2(StringIds.etfListTitle);
        }else {
            requestCommand = AppHelper.getString2(StringIds.stockListTitle, RequestCommand.contentDlType);
        }
        RequestCommand.requestSortedListToHandler(mHandler, requestKey, "6", sectorCode,
                sortField, sortOrder, 0, 500, "", "");
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // list data ready
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                listAdapter.setItems(codes);
                listAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                // Here UIREADY only shows the shared sort icon; this fragment updates no arrows.
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                break;
            // server time
            case 7859631:
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                String[] servrTime = (String[]) msg.obj;
                TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.updateTimeLabel)+StockDisplayUtil.pickMarketPart(servrTime, "HK"));

                break;
            // code list received
            case 8575494:
                // Trace: "A,B,C" becomes three codes, their results are reset, and quotes are
                // requested for the visible window. Message 2 is then sent, so the case above
                // hides loading and redraws. There is no separate empty-list branch, so an empty
                // reply still passes through case 2.
                String requestCodes = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(requestCodes, ","));
                resetResults(codes);
                new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes)).start();
                mHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sectorType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParams runs before setupViews, so the request settings exist before the refresh
        // listener can start a load.
        rootView = inflater.inflate(ResourceIds.sectorListLayout, null);
        initParams();
        setupViews(rootView);
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
           // Screen views are sent directly, not posted to mHandler, and only for ETF and REIT.
           if("ETF".equals(sectorType)) {
               AppHelper.sendScreenView("HKStock_Sector_ETF");
           }else if("REIT".equals(sectorType)) {
               AppHelper.sendScreenView("HKStock_Sector_Reits");
           }

        }
    }
}
