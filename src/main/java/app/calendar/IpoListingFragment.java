/*
 * Lists IPOs currently open for application. sendRequest fetches the listing URL, refills dataList
 * in place and posts message 0. That message ends any pull animation and pushes the rows to the
 * adapter. On UIREADY the page hides the shared tab label that the listed page shows, and this
 * page never writes a remark to it.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.ListParser;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class IpoListingFragment extends RefreshContentFragment {

    /**
     * Built in initViews and afterwards only cleared and refilled, so the adapter keeps a valid
     * reference to it.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    private MyListViewItemNoMove listView;
    private IpoApplicationAdapter adapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentCalendarIpoList, null);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        // A pull sets isRefreshing so that message 0 knows to finish the animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
        dataList = new ArrayList<>();
        adapter = new IpoApplicationAdapter(dataList);

        TransTextView emptyText=(TransTextView)rootView.findViewById(ViewIds.emptyText);
        // Set as the list's empty view so the list can show it in place of rows while there are
        // none.
        listView.setEmptyView(emptyText);

        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                adapter.updateItems(dataList);
                break;
            case UIREADY:
                // The tab label is shared across calendar pages; hiding it here keeps the listed
                // page's remark off this page.
                TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void sendRequest() {
        // The language code is appended as returned, without upper-casing.
        String tmp = AppHelper.getString2(StringIds.ipoListingUrl) + "&lang=" + SettingHelper.getNotificationLanCode();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared and refilled before message 0 is posted, so the refresh
                // binds the new rows.
                dataList.clear();
                dataList.addAll(ListParser.parseListingItems(response));
                mHandler.sendEmptyMessage(0);
            }
        }, new AppHelper.RefreshErrorListener(), tmp, "");
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a screen view only when the page becomes visible.
        if (isVisibleToUser)
            AppHelper.sendScreenView("Calendar_IPO_Listing");
    }
}
