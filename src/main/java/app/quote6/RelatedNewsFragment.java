/*
 * Lists news related to the current quote code in a pinned-header list with pull-to-refresh.
 * `sendRequest` builds a query from the UI language and `QuotePageFragment.stockCode`, and parses
 * the response on a worker thread. It hands the result to the adapter via the fragment's handler,
 * where message 2 in `_refreshUI` ends loading and refresh and updates the empty text. Tapping an
 * item passes the adapter's whole list and the tapped id to the news-content child of the primary
 * fragment, which one depends on the layout flags.
 */
package app.quote6;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.NewsParser;
import app.portfolio.NewsListAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedNewsFragment extends RefreshContentFragment {

    private PinnedHeaderListView listView;

    private NewsListAdapter adapter;

    private View rootView;
    private TransTextView emptyView;


    /**
     * Returns only the query parameters, not a full URL; the language falls back to TC when
     * neither English nor simplified Chinese is set.
     */
    private String buildUrl(final String code) {
        final String lang = SettingHelper.checkLan(SettingHelper.ENG) ? "EN" : SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
        return "lang=" + lang
                + "&section=RELATED"
                + "&packagecd=IQ"
                + "&relatedcode=" + code
                + "&isrestricted=" + AppHelper.getRegionFlag();
    }


    /**
     * Expects `rootView` to be assigned already, since the last step looks up the note view
     * through it; `onCreateView` assigns it first.
     */
    private void initView(final View view) {
        listView = (PinnedHeaderListView) view.findViewById(ViewIds.newsList);

        adapter = new NewsListAdapter();
        adapter.setShowTopic(true);

        emptyView = (TransTextView) view.findViewById(ViewIds.emptyText);
        emptyView.setTextSize(18);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int section, final int position, final long id) {
                if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
                    if (AppHelper.primaryFragment instanceof QuoteFragment2) {
                        QuoteFragment2 fragment = (QuoteFragment2) AppHelper.primaryFragment;
                        // The row id is used as the index into the full adapter list.
                        fragment.newsChild.setNewsList(adapter.items, (int) id, false);
                        fragment.showNewsContent();
                    }
                } else {
                    if (AppHelper.primaryFragment instanceof QuoteInfoFragment) {
                        ((QuoteInfoFragment) AppHelper.primaryFragment).newsFragment.setNewsList(adapter.items, (int) id, false);
                        ((QuoteInfoFragment) AppHelper.primaryFragment).showNewsContent();
                    }
                }
            }

            @Override
            public void onSectionClick(final AdapterView<?> parent, final View view, final int section, final long id) {
            }
        });
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.swipeLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the request as pull-initiated so message 2 knows to finish the
                // pull-to-refresh animation.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        // The note is shown only when the feature is enabled and the stock code contains no dot.
        rootView.findViewById(ViewIds.relatedNewsNote).setVisibility(!AppHelper.isFeatureDisabled() && !QuotePageFragment.stockCode.contains(".") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void _refreshUI(final Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                // The refresh indicator is finished only for pull-initiated loads; other loads
                // just hide the loading view.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.items.size() > 0 ? View.GONE : View.VISIBLE);
                break;
            // Message 101 reattaches the adapter, and 201 reissues the request.
            case 101:
                listView.setAdapter(adapter);
                break;
            case 201:
                performRequest();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.relatedNewsLayout, container, false);
        initView(rootView);
        return createView(rootView);
    }


    @Override
    public void sendRequest() {
        // In status one with no code in the data holder, no request is sent and loading is simply
        // hidden.
        if (AppStateFlags.isStatusOne() && TextUtils.isEmpty(StockDisplayUtil.getDataHolder().getCode())) {
            setLoadingVisibility(false);
            return;
        }
        final String errorMessage = AppHelper.getString2(StringIds.relatedNewsUrl);
        final String url = buildUrl(QuotePageFragment.stockCode);

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing runs off the main thread. The adapter's data is replaced on the handler's
                // thread, and the list is told about it right after, via message 2.
                new Thread() {
                    @Override
                    public void run() {
                        final ArrayList<String> group = new ArrayList<String>();
                        final HashMap<String, ArrayList<HashMap<String, Object>>> mapList = new HashMap<String, ArrayList<HashMap<String, Object>>>();
                        final ArrayList<HashMap<String, Object>> links = new ArrayList<HashMap<String, Object>>();

                        NewsParser.parseNewsRows(response, group, mapList, links);

                        mHandler.post(new Runnable() {
                            public void run() {
                                adapter.setData(group, mapList, links);
                            }
                        });
                        // Queued after the posted `setData` on the same handler, so the notify and
                        // the empty-view check see the new items; swapping the two would show the
                        // old list.
                        mHandler.sendEmptyMessage(2);
                    }
                }.start();
            }
        }, new AppHelper.RefreshErrorListener(), errorMessage, url);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a screen view each time the fragment becomes visible.
        if (isVisibleToUser)
            AppHelper.sendScreenView("Quote_RelNews");
    }
}
