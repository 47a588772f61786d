/*
 * Shows a sortable list of stocks for one index, chosen by the "type" argument. newInstance stores
 * the type and onCreate copies it into indexType. onCreateView then wires the sort header,
 * pull-to-refresh and list adapter before the base class builds the view. sendRequest calls
 * loadData, which asks RequestCommand for a sorted list and passes it mHandler. _refreshUI then
 * reacts to the messages that follow: a received code list refills codes and starts a quote
 * request for the visible rows, and message 2 ends loading and updates the adapter.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.StockListAdapter2;
import app.resources.StringIds;
import app.resources.ResourceIds;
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

public class IndexListFragment extends SortHeaderFragment {
    private View rootView;
    /**
     * 请求参数
     */
    private String requestTitle;
    private StockListAdapter2 listAdapter;
    /**
     * Passed with start 0 to the sorted-list request in loadData.
     */
    private int pageSize = 200;

    /**
     * Empty until onCreate reads the "type" argument; loadData sends it as the list key, and
     * setUserVisibleHint compares it with three index strings for screen tracking.
     */
    private String indexType = "";

    public static final IndexListFragment newInstance(String indexType) {
        IndexListFragment fragment = new IndexListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after rootView is inflated, since every view lookup here goes through it. The five
     * title view ids and nine field labels are set before initSortViews reads them. requestTitle,
     * set here, is the key that loadData later sends.
     */
    private void initViews() {
        titleViewIds = new int[]{ViewIds.firstSortTitle, ViewIds.secondSortTitle, ViewIds.thirdSortTitle,
                ViewIds.fourthSortTitle, ViewIds.fifthSortTitle};
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        initSortViews(rootView);
        requestType = RequestCommand.groupIdParam + "=dl";
        requestTitle = AppHelper.getString2(StringIds.sortedListRequest, RequestCommand.contentDlType);

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Read by case 2 of _refreshUI, which finishes the pull animation once and clears
                // the flag, so a load not started by a pull leaves the refresh view alone.
                isRefreshing = true;
                performRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.stockListView);
        listAdapter = new StockListAdapter2(codes, resultMap, imageCache);
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void updateItem(String code, PorDataStruct stockData, Map<String, Object> data) {
        StructUpdater.fillBasicQuote(code, stockData, data);
        StructUpdater.fillTurnoverFields(code, stockData, data);
    }

    /**
     * The title stored in requestCommand depends on the shared StructUpdater.counter: the
     * index-list title while it is 0, the stock-list title otherwise. The request always uses
     * category "3", indexType, the current sort field and order, start 0 and pageSize, with
     * mHandler as the receiver.
     */
    public void loadData() {
        if (StructUpdater.counter == 0) {
            requestCommand = AppHelper.getString2(StringIds.indexListTitle, RequestCommand.contentDlType);
        } else {
            requestCommand = AppHelper.getString2(StringIds.stockListTitle, RequestCommand.contentDlType);
        }
        RequestCommand.requestSortedListToHandler(mHandler, requestTitle, "3", indexType,
                sortField, sortOrder, 0, pageSize, "", "");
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
                break;
            // sort arrows
            case UIREADY:
                resetArrows();
                updateArrows(sortIndex, previousSortIndex);
                break;
            // server time
            case 7859631:
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.updateTimeLabel) + StockDisplayUtil.pickMarketPart((String[]) msg.obj, "HK"));
                break;
            // code list received
            case 8575494:
                // Trace: "A,B" becomes codes [A, B], the adapter gets the new items, and quotes
                // are requested only for the window of rows the list shows. If splitting yields no
                // codes, loading is hidden at once and no quote thread starts.
                String requestCodes = (String) msg.obj;
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(requestCodes, ","));
                listAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResults(codes);
                    new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes)).start();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating comes before initViews because initViews finds every widget in rootView;
        // createView then builds the returned view from it.
        rootView = inflater.inflate(ResourceIds.indexListLayout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen-view call is posted to mHandler instead of being made at once. Only the three
        // listed index types are reported; any other type sends nothing.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("HSIS.HSI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_HSI");
                    } else if ("HSIS.CEI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_ChinaCEI");
                    } else if ("HSIS.CCI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_GlobalCCI");
                    }
                }
            });
        }
    }
}
