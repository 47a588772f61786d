/*
 * Lists the stocks of one market, chosen by the "type" argument, that match filterExpression,
 * sorted ascending on field "1" with 0 and 1000 as range arguments. onCreate reads the type, and
 * onCreateView sets the market parameters before binding the list and pull-to-refresh. sendRequest
 * asks for the filtered list, whose codes reply refills the shared codes list and starts a detail
 * thread, and message 2 then redraws. Status and UIREADY messages write into TabPagerFragment's
 * static header views rather than into a footer of this page.
 */
package app.raldelia;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.StockListAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.Map;

/**
 * Risk alert fragment listing the ST stocks of the selected market.
 */
public class RiskAlertFragment extends CodeListFragment {
    private int type;
    private StockListAdapter listAdapter;
    private String marketCode;
    private String titleText;

    /**
     * Four comparisons of field 315 joined by "|" inside parentheses. The class never changes this
     * string, so every request uses the same filter.
     */
    private String filterExpression = "(315=ST|315=*ST|315=S*ST|315=SST)";

    /**
     * Runs from onCreateView, after onCreate has read type. Any type other than 0 or 1 leaves
     * marketCode and titleText null.
     */
    private void initParams() {
        if (type == 0) {
            marketCode = "9";
            titleText = com.talrotia.library.android.util.AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentType);
            requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
        } else if (type == 1) {
            marketCode = "11";
            titleText = com.talrotia.library.android.util.AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentDlType);
            requestType = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
        }
    }

    private void bindViews(View rootView) {
        // The adapter is built on the base class's codes, resultMap and imageCache, and mode 0 is
        // set before it is attached to the list.
        listView = rootView.findViewById(ViewIds.stock_list);
        listAdapter = new StockListAdapter(codes, resultMap, imageCache);
        listAdapter.setMode(0);
        listView.setAdapter(listAdapter);

        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag before the request lets case 2 in _refreshUI finish the pull
                // animation.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    public static RiskAlertFragment newInstance(int listType) {
        // The type goes into the arguments Bundle, which onCreate reads back, so it is kept when
        // the platform recreates the fragment.
        RiskAlertFragment fragment = new RiskAlertFragment();
        Bundle args = new Bundle();
        args.putInt("type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateItem(String countCode, PorDataStruct usData, Map<String, Object> value) {
        QuoteMapper.fillQuoteStruct(countCode, usData, value);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 7859631:
                //update market status
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                // Type 0 uses the first market label and suffix "SH"; any other type uses the
                // second label and "SZ". The header label shows the title followed by the status
                // part picked with that suffix.
                String marketTitle = type == 0
                        ? com.talrotia.library.android.util.AppHelper.getString2(StringIds.market_label_sh)
                        : com.talrotia.library.android.util.AppHelper.getString2(StringIds.market_label_sz);
                String[] statusArray = (String[]) msg.obj;
                TabPagerFragment.tabLabelOne.setText(marketTitle + com.talrotia.library.android.util.StockDisplayUtil.pickMarketPart(statusArray, type==0?"SH":"SZ"));
                break;
            case 8575494:
                //return current display items
                String codesStr = (String) msg.obj;
                // codes is refilled in place because the adapter holds this same list object.
                codes.clear();
                codes.addAll(com.talrotia.library.android.util.StockDisplayUtil.splitToList(codesStr, ","));
                listAdapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    // resetResults runs before the thread so results match the new codes. The
                    // thread gets the window from getVisibleItemsWindow with 50 as its size
                    // argument.
                    resetResults(codes);
                    CodesRequestThread crt = new CodesRequestThread(
                            com.talrotia.library.android.util.StockDisplayUtil.getVisibleItemsWindow(listView, codes, 50));
                    crt.start();
                }
                break;
            case 2:
                // Ends loading, finishes a user-started refresh, then sets items and notifies so
                // the adapter redraws with the filled results.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                listAdapter.setItems(codes);
                listAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                // show the parent's tab header with the market note
                View tabLayout = TabPagerFragment.tabLayoutOne;
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                    TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
                }
                // The note text is set in both branches, but only types other than 0 make
                // tabLayoutThree visible.
                if (type == 0) {
                    TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
                    TabPagerFragment.tabLabelThree.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.ashare_note_sh));
                } else {
                    TabPagerFragment.tabLayoutThree.setVisibility(View.VISIBLE);
                    TabPagerFragment.tabLabelThree.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.ashare_note_sz));
                }

                // getParentFragment is null when the fragment is not nested, so the refresh
                // control is shown only when a parent exists.
                BaseFragment f = (BaseFragment) getParentFragment();
                if (f != null) {
                    f.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParams must run before any request, since sendRequest reads marketCode and
        // titleText. bindViews then wires the list, and createView receives the page.
        View rootView = inflater.inflate(ResourceIds.risk_alert_page, null);
        initParams();
        bindViews(rootView);
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        if (type == 0) {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = com.talrotia.library.android.util.AppHelper.getString2(StringIds.request_command, RequestCommand.contentType);
            } else {
                requestCommand = com.talrotia.library.android.util.AppHelper.getString2(StringIds.request_command_alt, RequestCommand.contentType);
            }
        } else {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = com.talrotia.library.android.util.AppHelper.getString2(StringIds.request_command, RequestCommand.contentDlType);
            } else {
                requestCommand = com.talrotia.library.android.util.AppHelper.getString2(StringIds.request_command_alt, RequestCommand.contentDlType);
            }
        }

        RequestCommand.requestSortedListToHandler(mHandler, titleText, "6", marketCode, "1", "A", 0, 1000, "", filterExpression);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        AppHelper.sendScreenView("AShare_RiskAlert_SH");
                    }
                    if (type == 1) {
                        AppHelper.sendScreenView("AShare_RiskAlert_SZ");
                    }
                }
            });
        }

    }
}
