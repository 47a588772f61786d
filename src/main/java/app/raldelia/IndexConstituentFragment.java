/*
 * Shows the member list of one index, whose code arrives in the fragment arguments under "type"
 * and is read in onCreate. onCreateView inflates the layout, and initViews wires the sort header,
 * pull-to-refresh and a list adapter that shares the inherited codes and resultMap collections.
 * sendRequest and requestConstituents send a sorted-list request to mHandler, and _refreshUI
 * reacts to the messages that come back: a code-list message refills codes and starts a quote
 * thread, and message 2 ends loading and any pull refresh. Several cases write to static
 * TabPagerFragment widgets, so they affect the hosting pager's header.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.StockListAdapter;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.SortHeaderFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.Map;

public class IndexConstituentFragment extends SortHeaderFragment {
    private View rootView;
    private final int requestTimeout = 2000;
    private String indexCode = "";
    private String sectionTitle;

    private StockListAdapter adapter;

    /**
     * True only for these three exact, case-sensitive codes; any other value, including the
     * initial empty string, gives false.
     */
    private boolean isShanghaiIndex() {
        return indexCode.equals("CSI.000010") || indexCode.equals("CSI.000009") || indexCode.equals("CSI.000002");
    }

    /**
     * Only _refreshUI uses this, to choose the third tab label; requestConstituents treats every
     * non-Shanghai code, known or not, the same way.
     */
    private boolean isShenzhenIndex() {
        return indexCode.equals("SZSE.399004") || indexCode.equals("SZSE.399015") || indexCode.equals("SZSE.399001");
    }

    /**
     * The code is stored in the arguments Bundle rather than a field, so Android keeps it when it
     * recreates the fragment, and onCreate reads it back.
     */
    public static IndexConstituentFragment newInstance(String type) {
        IndexConstituentFragment fragment = new IndexConstituentFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    private void initViews() {
        titleViewIds = new int[]{ViewIds.nominal, ViewIds.percent, ViewIds.pchange_text, ViewIds.ask_pri, ViewIds.bid_pri};
        // Sort codes are handed to the base class as its sort field labels before initSortViews
        // runs on the inflated root.
        String[] sortCodes = {"1", "2", "34", "40", "36", "37", "38", "43"};
        sortFieldLabels = sortCodes;
        initSortViews(rootView);
        // Defaults match the Shanghai branch of requestConstituents, which overwrites both fields
        // on every request.
        requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
        sectionTitle = AppHelper.getString2(StringIds.sh_congr_title, RequestCommand.contentType);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.id_pull_to_refresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag first lets message 2 know it must close the pull-to-refresh
                // animation with a success state.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.id_stocklist);
        // The adapter gets the same codes list that message 8575494 clears and refills in place,
        // so later setItems calls pass that same list.
        adapter = new StockListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void updateItem(String itemKey, PorDataStruct item, Map<String, Object> tempMap) {
        QuoteMapper.fillQuoteStruct(itemKey, item, tempMap);
    }

    /**
     * Two request setups: the three Shanghai codes use contentType, group "rt", type csistock and
     * argument "14"; every other code uses contentDlType, "dl", szstock and "16". Both send the
     * same sort field, order, 0 and 2000 arguments, and within each branch QuoteMapper.styleIndex
     * picks the requestCommand title: 0 selects congr_list_title, any other value shz_congr_title.
     */
    public void requestConstituents() {
        if (isShanghaiIndex()) {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = AppHelper.getString2(StringIds.congr_list_title, RequestCommand.contentType);
            } else {
                requestCommand = AppHelper.getString2(StringIds.shsz_congr_title, RequestCommand.contentType);
            }
            requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
            sectionTitle = AppHelper.getString2(StringIds.sh_congr_title, RequestCommand.contentType);
            RequestCommand.requestSortedListToHandler(mHandler, sectionTitle, "14", indexCode, sortField, sortOrder, 0, 2000, "", "");
        } else {
            if (QuoteMapper.styleIndex == 0) {
                requestCommand = AppHelper.getString2(StringIds.congr_list_title, RequestCommand.contentDlType);
            } else {
                requestCommand = AppHelper.getString2(StringIds.shsz_congr_title, RequestCommand.contentDlType);
            }
            requestType = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
            sectionTitle = AppHelper.getString2(StringIds.sh_congr_title, RequestCommand.contentDlType);
            RequestCommand.requestSortedListToHandler(mHandler,  sectionTitle, "16", indexCode, sortField, sortOrder, 0, 2000, "", "");
        }
    }

    @Override
    public void _refreshUI(Message message) {
        switch (message.what) {
            case 7859631:
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                // The payload is a String array; pickMarketPart selects the "SH" or "SZ" part to
                // append to the matching equity title.
                String[] values = (String[]) message.obj;
                if (isShanghaiIndex()) {
                    String sh_equity_title = AppHelper.getString2(StringIds.sh_equity_title);
                    TabPagerFragment.tabLabelOne.setText(sh_equity_title + StockDisplayUtil.pickMarketPart(values, "SH"));
                } else {
                    String sz_equity_title = AppHelper.getString2(StringIds.sz_equity_title);
                    TabPagerFragment.tabLabelOne.setText(sz_equity_title + StockDisplayUtil.pickMarketPart(values, "SZ"));
                }
                break;
            // Static tab views are changed directly; only tabLabelTwo is null-checked, so the
            // others must already exist. A code in neither group leaves the third tab's text and
            // visibility as they were.
            case UIREADY:
                if (TabPagerFragment.tabLabelTwo != null) {
                    TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
                }
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.tabLayoutTwo.setVisibility(View.VISIBLE);
                if (isShanghaiIndex()) {
                    TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.sct_0_2));
                    TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);
                } else if (isShenzhenIndex()) {
                    TabPagerFragment.tabLabelThree.setText(AppHelper.getString2(StringIds.sct_0_3));
                    TabPagerFragment.tabLayoutThree.setVisibility(View.VISIBLE);
                }
                // getParentFragment is null when the fragment is not nested, so the refresh
                // control is touched only when a parent exists.
                BaseFragment bf = (BaseFragment) getParentFragment();
                if (bf != null) {
                    bf.refresh.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Loading is hidden on every arrival of message 2, but the refresh animation is
                // finished only when a pull started this cycle, and the flag is cleared so the
                // next message 2 does not finish it again.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                adapter.setItems(codes);
                break;
            case 8575494:
                // comma-separated list of constituent codes
                String codeString = (String) message.obj;
                // Clearing and refilling the shared list in place, instead of replacing it, keeps
                // the adapter and the base class pointing at the same collection.
                codes.clear();
                codes.addAll(StockDisplayUtil.splitToList(codeString, ","));
                adapter.setItems(codes);
                // An empty code string ends loading at once; otherwise results are reset for the
                // new codes and a CodesRequestThread fetches quotes for the window returned by
                // getVisibleItemsWindow, with 50 passed as its size argument.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResults(codes);
                    new CodeListFragment.CodesRequestThread(StockDisplayUtil.getVisibleItemsWindow(listView, codes, 50)).start();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if (b != null) {
            // The key "type" matches the one written by newInstance.
            indexCode = this.getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; createView then wraps the root, and initViews must run first
        // because it looks up child views in rootView.
        rootView = inflater.inflate(LayoutIds.framelayout_low_d1, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // The inherited request hook always goes through requestConstituents, so both request
        // paths depend on indexCode set in onCreate.
        requestConstituents();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reporting is posted to mHandler, so it runs after the visibility change finishes.
            // Each known code maps to one screen name, and because the codes differ at most one
            // call fires; unknown codes send nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (indexCode.equals("CSI.000010")) {
                        AppHelper.sendScreenView("AShare_Index_SH180");
                    }
                    if (indexCode.equals("CSI.000009")) {
                        AppHelper.sendScreenView("AShare_Index_SH380");
                    }
                    if (indexCode.equals("CSI.000002")) {
                        AppHelper.sendScreenView("AShare_Index_SHA");
                    }
                    if (indexCode.equals("SZSE.399004")) {
                        AppHelper.sendScreenView("AShare_Index_SZ100");
                    }
                    if (indexCode.equals("SZSE.399001")) {
                        AppHelper.sendScreenView("AShare_Index_SZSE");
                    }
                    if (indexCode.equals("SZSE.399015")) {
                        AppHelper.sendScreenView("AShare_Index_SZSESCI");
                    }
                }
            });
        }
    }
}
