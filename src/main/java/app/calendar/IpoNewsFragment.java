/*
 * Shows IPO news in a list with pinned section headers, loaded over HTTP from a configured address
 * with language and region parameters added. sendRequest parses the response into headers,
 * per-section rows and extra rows, hands them to the news adapter and posts message 0. _refreshUI
 * then hides the loading indicator, ends any pull-to-refresh and redraws the list. A pull, or
 * refreshChildAndScrollTop when the list is scrolled, starts a new request. Tapping an item passes
 * the adapter's items and the tapped id to the calendar menu's list fragment.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.feed.NewsParser;
import app.portfolio.NewsListAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class IpoNewsFragment extends RefreshContentFragment {
    private View rootView;
    private NewsListAdapter ipoAdapter;
    private PinnedHeaderListView listView;
    private String langCode;

    /**
     * Needs rootView, so onCreateView calls it only after inflating the layout.
     */
    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so that message 0 knows to end the pull-to-refresh
                // animation.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.list_view);
        listView.setSwipe(swipe);

        ipoAdapter = new NewsListAdapter();
        ipoAdapter.setShowTopic(true);
        listView.setAdapter(ipoAdapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Relies on CalendarMenuFragment.currentInstance being set. The full item list
                // goes across with the tapped id, not only the tapped row.
                CalendarMenuFragment.currentInstance.listFragment.setNewsList(ipoAdapter.items, (int) id, false);
                CalendarMenuFragment.currentInstance.showMenuView();
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // What 0 means data has been loaded. What 1 hides the second tab label.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                ipoAdapter.notifyDataSetChanged();
                break;

            case 1:
                TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.iph_calendar_ipo_news, null);
        initViews();
        return createView(rootView);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports the screen view only when the page becomes visible, not when it is hidden.
            AppHelper.sendScreenView("Calendar_IPO_News");
        }
    }

    @Override
    public void structList() {
        super.structList();
    }

    @Override
    public void sendRequest() {
        String ipoNews = AppHelper.appResources.getString(StringIds.ipo_news_request);
        // Maps 0, 1 and 2 to TC, SC and EN. Any other value keeps the previous langCode, or null
        // on the first call, which gives "lang=null".
        switch (SettingHelper.globalLan) {
            case 0:
                langCode = "TC";
                break;
            case 1:
                langCode = "SC";
                break;
            case 2:
                langCode = "EN";
                break;
        }
        // With English selected, the request reads
        // "?lang=EN&section=REALTIME&packagecd=IQ&pseudocategory=_Z12_&isrestricted=" followed by
        // the region flag.
        String appendix = "?lang=" + langCode + "&section=REALTIME&packagecd=IQ&pseudocategory=_Z12_&isrestricted=" + AppHelper.getRegionFlag();

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The parser fills these three empty collections in place. The adapter then takes
                // all three together.
                ArrayList<String> header = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> mapData = new HashMap<>();
                ArrayList<HashMap<String, Object>> additional = new ArrayList<>();
                NewsParser.parseNewsRows(response, header, mapData, additional);
                ipoAdapter.setData(header, mapData, additional);
                // The list refresh is not done here in the callback. It is routed through the
                // handler as message 0.
                mHandler.sendEmptyMessage(0);
            }
        }, new AppHelper.RefreshErrorListener(), ipoNews + appendix, "");
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when scrolled away from the top does this jump to the first row, reload and return
        // true. Otherwise it returns false and does nothing.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        } else {
            return false;
        }
    }
}
