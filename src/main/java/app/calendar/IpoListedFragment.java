/*
 * Lists IPOs that have already listed and shows the response remark in a shared tab label.
 * sendRequest fetches the list and refills dataList in place, which is the same list the adapter
 * was built with. It then posts message 0 for the list refresh, reads the "remark" field and
 * writes it to TabPagerFragment.tabLabelTwo. _refreshUI also handles message 6666 by rewriting
 * that label from the stored remark, and handles UIREADY by making the label visible.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.ListParser;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IpoListedFragment extends RefreshContentFragment {
    private MyListViewItemNoMove listView;
    /**
     * Created once in initViews and afterwards only cleared and refilled, so the adapter and the
     * click handler keep seeing the same list.
     */
    private List<Map<String, Object>> dataList;
    private IpoListAdapter adapter;
    private View rootView;
    /**
     * Latest remark; it stays empty until a response with a "remark" field arrives.
     */
    private String remark = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentCalendarIpoList, null);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
        dataList = new ArrayList<>();
        adapter = new IpoListAdapter(dataList);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppHelper.getNavigator() != null) {
                    // The clicked row's "code" value is turned into a string by concatenation and
                    // handed to the navigator to load.
                    AppHelper.getNavigator().setLoading("" + dataList.get(position).get("code"), true);
                }
            }
        });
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
            // 6666 rewrites the tab label from the stored remark, with the remark prefix in front.
            case 6666:
                TabPagerFragment.tabLabelTwo.setText(AppHelper.getString2(StringIds.remarkPrefix)+ remark );
                break;
            // The tab label is shared with other calendar pages, so this page makes it visible
            // once its UI is ready.
            case UIREADY:
                TabPagerFragment.tabLabelTwo.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void sendRequest() {
        // The language code is appended as returned, without upper-casing.
        String tmp = AppHelper.getString2(StringIds.ipoListedUrl) + "&lang=" + SettingHelper.getNotificationLanCode();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dataList.clear();
                // Rows are replaced before message 0 is posted, so the UI refresh binds the new
                // rows.
                dataList.addAll(ListParser.parseListedItems(response));
                mHandler.sendEmptyMessage(0);
                // A missing or unparsable remark throws JSONException, which is only logged; the
                // rows were already posted, and the old remark and label stay as they were.
                try {
                    JSONObject json = new JSONObject(response);
                    remark=json.getString("remark");
                    TabPagerFragment.tabLabelTwo.setText(AppHelper.getString2(StringIds.remarkPrefix) + remark );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new AppHelper.RefreshErrorListener(), tmp, "");

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Scrolls back to the first row and reloads only when the list is not already at the top.
        if (listView != null && !listView.isAtTop()) {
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
            AppHelper.sendScreenView("Calendar_IPO_Listed");
    }
}
