/*
 * Shows the top rising and falling stocks of the SH and SZ markets in four short lists, and each
 * list is filled by its own sorted request. sendRequest clears the shared codes list and fires
 * four requests on field 153. Each success callback passes its codes and field map to fillList.
 * fillList refills that section's code list in place, rebuilds the matching entries in the shared
 * resultMap, formats the name and change text, stamps the market's update time and posts message
 * 2. _refreshUI turns message 2 into ending the pull-to-refresh and hiding the loading view, so
 * initViews must have run before any response arrives.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.portfolio.StockListAdapter3;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvanceDeclineFragment extends CodeListFragment {
    private View     rootView;
    private MyScrollView scrollView;

    private TransTextView shTimeView;
    private TransTextView szTimeView;

    private View  shGainersSection;
    private TransTextView shGainersTitle;
    private MyListViewAlmost shGainersList;
    private TransTextView shGainersEmpty;

    private View  shLosersSection;
    private TransTextView shLosersTitle;
    private MyListViewAlmost shLosersList;
    private TransTextView shLosersEmpty;

    private View  szGainersSection;
    private TransTextView szGainersTitle;
    private MyListViewAlmost szGainersList;
    private TransTextView szGainersEmpty;

    private View  szLosersSection;
    private TransTextView szLosersTitle;
    private MyListViewAlmost szLosersList;
    private TransTextView szLosersEmpty;

    /**
     * These are the backing code lists for the four adapters; fillList clears and refills these
     * same list objects and never assigns new ones.
     */
    private List<String> shGainersCodes = new ArrayList<String>();
    private List<String> shLosersCodes = new ArrayList<String>();
    private List<String> szGainersCodes = new ArrayList<String>();
    private List<String> szLosersCodes = new ArrayList<String>();

    private StockListAdapter3 shGainersAdapter;
    private StockListAdapter3 shLosersAdapter;
    private StockListAdapter3 szGainersAdapter;
    private StockListAdapter3 szLosersAdapter;

    /**
     * Row count passed to each of the four sorted requests in sendRequest.
     */
    private int rowCount = 5;

    /**
     * Labels read through AppHelper.getString2 once in initViews and joined into the four section
     * titles; for example, shPrefix + gainersSuffix is the SH gainers title.
     */
    private String shPrefix;
    private String szPrefix;
    private String gainersSuffix;
    private String losersSuffix;

    /**
     * Left empty; names and change text for these lists are written by fillList instead.
     */
    @Override
    public void updateItem(String code, PorDataStruct pds, Map<String, Object> map) {
    }

    /**
     * fillList
     * @param codeList codes returned by the request
     * @param map result data
     * @param codesList set the data list
     * @param adapter - adapt to the adapter
     * @param isSh true for the SH lists, false for the SZ lists
     * @param isExtend true for the gainers lists; a zero change is then shown as +0.01%, else as -0.01%
     */
    private void fillList(List<String> codeList, HashMap<String, Object> map, List<String> codesList,
                          StockListAdapter3 adapter, boolean isSh, boolean isExtend) {
        // Replacing rather than appending means a refresh with fewer codes shrinks the list, and
        // an empty codeList empties the section.
        codesList.clear();
        codesList.addAll(codeList);
        // resetResults stores a fresh PorDataStruct for every code, so the lookup below never
        // reuses a struct from an earlier round; with an empty list it changes nothing and the
        // loop does not run.
        resetResults(codesList);
        for (String code : codesList) {
            PorDataStruct pds = (PorDataStruct) resultMap.get(code);
            // Each code's entry in map is itself a map keyed by field number, matching the fields
            // "2,3,4,153" asked for in sendRequest.
            HashMap<String, Object> objMap = (HashMap<String, Object>) map.get(code);
            // The name is picked among fields 2, 3 and 4 by AppHelper.selectByLanguage, and is set
            // only when at least one of them came back.
            if (objMap.containsKey("2") || objMap.containsKey("3") || objMap.containsKey("4")) {
                String stockName = AppHelper.selectByLanguage(objMap.get("2"), objMap.get("3"), objMap.get("4"));
                pds.setStockName(stockName);
            }
            if (objMap.containsKey("153")) {
                String extend = objMap.get("153") == null ? "" : StringUtil.formatDecimalWithSign(objMap.get("153"), 2, true) + "%";
                // Signs are stripped so that "+0.00%", "-0.00%" and "0.00%" all match; such a
                // value becomes +0.01% in a gainers list and -0.01% in a losers list, whose
                // requests are filtered to 153>0 and 153<0, so no entry there reads as unchanged.
                // A null field 153 gives "", which does not match and is set as blank text.
                if (extend.replace("+", "").replace("-", "").equals("0.00%")) {
                    extend = isExtend ? "+0.01%" : "-0.01%";
                }
                pds.setExtendText(extend);
            }
        }
        // The adapter is notified only after every struct is filled, so the list redraws with
        // names and change text already in place.
        adapter.notifyDataSetChanged();
        // The response's "time" value is appended to the market's time label; the gainers and
        // losers of one market write the same view, so whichever of the two responses arrives last
        // sets it.
        String time = (String) map.get("time");
        if (isSh) {
            String shTime = AppHelper.getString2(StringIds.shUpdateTimeLabel);
            shTimeView.setText(shTime + time);
        } else {
            String szTime = AppHelper.getString2(StringIds.szUpdateTimeLabel);
            szTimeView.setText(szTime + time);
        }
        // Sent on every success and failure, so one refresh round sends it four times; the first
        // ends the pull-to-refresh, and the rest only hide the loading view again.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Each section is looked up inside its own section view because all four reuse the same child
     * ids. The adapter flags follow the same SH and gainers pattern as fillList's isSh and
     * isExtend.
     */
    private void initViews() {
        shPrefix = AppHelper.getString2(StringIds.shanghai);
        szPrefix = AppHelper.getString2(StringIds.shenzhen);
        gainersSuffix = AppHelper.getString2(StringIds.gainers);
        losersSuffix = AppHelper.getString2(StringIds.losers);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        // A pull sets isRefreshing so the next message 2 calls refreshFinish; requests started
        // from refreshChildAndScrollTop leave it unset and skip that step.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        scrollView = (MyScrollView)rootView.findViewById(ViewIds.scrollView);
        scrollView.setSwipe(swipe);

        shGainersSection = rootView.findViewById(ViewIds.shGainersSection);
        shGainersTitle = (TransTextView)shGainersSection.findViewById(ViewIds.gainersTitle);
        shGainersTitle.setText(shPrefix + gainersSuffix);
        shGainersList = (MyListViewAlmost)shGainersSection.findViewById(ViewIds.gainersList);
        shGainersEmpty = (TransTextView)shGainersSection.findViewById(ViewIds.emptyView);
        shGainersAdapter = new StockListAdapter3(shGainersCodes, resultMap, true, true);
        shGainersList.setEmptyView(shGainersEmpty);
        shGainersList.setAdapter(shGainersAdapter);
        shGainersList.setFocusable(false);

        shLosersSection = rootView.findViewById(ViewIds.shLosersSection);
        shLosersTitle = (TransTextView)shLosersSection.findViewById(ViewIds.losersTitle);
        shLosersTitle.setText(shPrefix + losersSuffix);
        shLosersList = (MyListViewAlmost)shLosersSection.findViewById(ViewIds.losersList);
        shLosersEmpty = (TransTextView)shLosersSection.findViewById(ViewIds.emptyView);
        shLosersAdapter = new StockListAdapter3(shLosersCodes, resultMap, true, false);
        shLosersList.setEmptyView(shLosersEmpty);
        shLosersList.setAdapter(shLosersAdapter);
        shLosersList.setFocusable(false);

        szGainersSection = rootView.findViewById(ViewIds.szGainersSection);
        szGainersTitle = (TransTextView)szGainersSection.findViewById(ViewIds.gainersTitle);
        szGainersTitle.setText(szPrefix + gainersSuffix);
        szGainersList = (MyListViewAlmost)szGainersSection.findViewById(ViewIds.gainersList);
        szGainersEmpty = (TransTextView)szGainersSection.findViewById(ViewIds.emptyView);
        szGainersAdapter = new StockListAdapter3(szGainersCodes, resultMap, false, true);
        szGainersList.setEmptyView(szGainersEmpty);
        szGainersList.setAdapter(szGainersAdapter);
        szGainersList.setFocusable(false);

        szLosersSection = rootView.findViewById(ViewIds.szLosersSection);
        szLosersTitle = (TransTextView)szLosersSection.findViewById(ViewIds.losersTitle);
        szLosersTitle.setText(szPrefix + losersSuffix);
        szLosersList = (MyListViewAlmost)szLosersSection.findViewById(ViewIds.losersList);
        szLosersEmpty = (TransTextView)szLosersSection.findViewById(ViewIds.emptyView);
        szLosersAdapter = new StockListAdapter3(szLosersCodes, resultMap, false, false);
        szLosersList.setEmptyView(szLosersEmpty);
        szLosersList.setAdapter(szLosersAdapter);
        szLosersList.setFocusable(false);

        // Both time bars use the same updateTime child id, so each text view is found within its
        // own bar.
        View shTimeLayout = rootView.findViewById(ViewIds.shTimeBar);
        View szTimeLayout = rootView.findViewById(ViewIds.szTimeBar);
        shTimeView = (TransTextView)shTimeLayout.findViewById(ViewIds.updateTime);
        szTimeView = (TransTextView)szTimeLayout.findViewById(ViewIds.updateTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which finds every view through it.
        rootView = inflater.inflate(ResourceIds.advanceDeclineLayout, null);
        initViews();
        return createView(rootView);

    }

    /**
     * Message 2 comes from fillList and the failure callbacks. Messages 10000 and 20000 carry a
     * String[] in msg.obj from which pickMarketPart takes the SH or SZ part for the time bars.
     * UIREADY hides the shared tab row and the search and sort icons.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch(msg.what){
            case 2:
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                setLoadingVisibility(false);
                break;
            case UIREADY:
                TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                break;
            case 10000:
                String shTime = AppHelper.getString2(StringIds.shUpdateTimeLabel);
                String[] shDate = (String[])msg.obj;
                shTimeView.setText(shTime + StockDisplayUtil.pickMarketPart(shDate, "SH"));
                break;
            case 20000:
                String szTime = AppHelper.getString2(StringIds.szUpdateTimeLabel);
                String[] szDate = (String[])msg.obj;

                szTimeView.setText(szTime + StockDisplayUtil.pickMarketPart(szDate, "SZ"));
                break;
        }
    }

    /**
     * Returns false when the scroll view is already at the top; otherwise it scrolls up, reloads
     * all four lists and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if(scrollView.getScrollY()==0)
            return false;
        else{
            scrollView.smoothScrollTo(0, 0);
            performRequest();
            return true;
        }
    }

    @Override
    public void sendRequest() {
        // codes gathers the codes of all four lists through resetResults, so it is emptied once
        // here before the four requests add to it.
        codes.clear();
        //Request SH gainers
        RequestCommand.SortedDataCallback shGainerscallback = new RequestCommand.SortedDataCallback() {
            // A failed request leaves that list as it was and sends message 2.
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(List<String> codeList,
                                  HashMap<String, Object> map) {
                fillList(codeList, map, shGainersCodes, shGainersAdapter, true, true);
            }
        };
        // SH gainers ask for field 153 in order "D" with the filter "153>0"; the losers request
        // below uses "A" with "153<0".
        RequestCommand.requestSortedData(shGainerscallback,
                AppHelper.getString2(StringIds.sortRequestUrl, RequestCommand.contentType), "6", "10",
                "153", "D", 0, rowCount,
                "2,3,4,153", "153>0", true);

        //Request SH losers
        RequestCommand.SortedDataCallback shLoserscallback = new RequestCommand.SortedDataCallback() {
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(List<String> codeList,
                                  HashMap<String, Object> map) {
                fillList(codeList, map, shLosersCodes, shLosersAdapter, true, false);
            }
        };
        RequestCommand.requestSortedData(shLoserscallback,
                AppHelper.getString2(StringIds.sortRequestUrl, RequestCommand.contentType), "6", "10",
                "153", "A", 0, rowCount,
                "2,3,4,153", "153<0", true);

        //Request SZ gainers
        RequestCommand.SortedDataCallback szGainerscallback = new RequestCommand.SortedDataCallback() {
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(List<String> codeList,
                                  HashMap<String, Object> map) {
                fillList(codeList, map, szGainersCodes, szGainersAdapter, false, true);
            }
        };
        // The SZ requests build the URL with szMarketParam and pass "12" where SH passes "10";
        // their order and filter match the SH pair.
        RequestCommand.requestSortedData(szGainerscallback,
                AppHelper.getString2(StringIds.sortRequestUrl, RequestCommand.szMarketParam), "6", "12",
                "153", "D", 0, rowCount,
                "2,3,4,153", "153>0", true);

        //Request SZ losers
        RequestCommand.SortedDataCallback szLoserscallback = new RequestCommand.SortedDataCallback() {
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(List<String> codeList,
                                  HashMap<String, Object> map) {
                fillList(codeList, map, szLosersCodes, szLosersAdapter, false, false);
            }
        };
        RequestCommand.requestSortedData(szLoserscallback,
                AppHelper.getString2(StringIds.sortRequestUrl, RequestCommand.szMarketParam), "6", "12",
                "153", "A", 0, rowCount,
                "2,3,4,153", "153<0", true);

    }

    @Override
    public void resetResults(List<String> newCodes) {
        // Null or empty input returns early without touching codes or resultMap.
        if (newCodes == null || newCodes.size() == 0) {
            return;
        }
        // This appends rather than replaces, because codes is cleared only in sendRequest; after a
        // full round it holds the codes of all four lists.
        codes.addAll(newCodes);
        for (int index = 0; index < newCodes.size(); index++) {
            String code = newCodes.get(index);
            PorDataStruct pds = new PorDataStruct(code);
            // Any struct already stored for the code is replaced, dropping its earlier name and
            // change text.
            resultMap.put(code, pds);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports the screen view each time the fragment becomes visible.
            AppHelper.sendScreenView("AShare_Industry_ADU");
        }
    }
}
