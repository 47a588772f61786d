/*
 * Shows a grid of news headlines and opens a full news list when a headline is tapped.
 * onCreateView inflates the grid and binds a NewsAdapter. sendRequest builds a query from the
 * language setting and region flag, fetches the feed as a string, parses it with NewsParser and
 * gives the list to the adapter. The adapter inflates rows with the inflater field set in
 * onCreateView, so onCreateView has to run before any row is drawn. Tapping a title passes the
 * whole item list and the tapped index to the search fragment of MarketFragment.current.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.MyGridView;
import com.android.volley.Response;
import app.feed.NewsParser;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends RefreshContentFragment {
    private View rootView;
    private LayoutInflater inflater;
    private MyGridView gridView;
    private NewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(ResourceIds.newsGrid, null);
        findViews();
        setupAdapter();
        // The root is passed through the base class's createView, and that result, not rootView
        // itself, becomes this fragment's view.
        return createView(rootView);
    }

    private void findViews() {
        gridView = (MyGridView) rootView.findViewById(ViewIds.newsGrid);
    }

    private void setupAdapter() {
        adapter = new NewsAdapter();
        // The adapter is attached before any data arrives, so the first rows are drawn with an
        // empty item list and carry no text until a response is applied.
        gridView.setAdapter(adapter);
    }

    @Override
    public void sendRequest() {
        // The checks run in the order TC, SC, then EN as the fallback. The next statement uses the
        // same order, so the two values always match: a TC setting gives lang=TC and
        // pseudocategory=_Z5TC_.
        String lang = SettingHelper.checkLan(SettingHelper.TC) ? "TC" :
                SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "EN";
        String pseudoCategory = SettingHelper.checkLan(SettingHelper.TC) ? "_Z5TC_" :
                SettingHelper.checkLan(SettingHelper.SC) ? "_Z5SC_" : "_Z5EN_";
        String feedUrl = AppHelper.getString(StringIds.newsFeedUrl);

        String regionFlag = AppHelper.getRegionFlag();
        // limitno=4 asks for the same number of items that getCount reports as rows.
        String params = "lang=" + lang + "&limitno=4&section=REALTIME&packagecd=IQ&pseudocategory=" + pseudoCategory + "&isrestricted=" + regionFlag;

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Loading state is cleared before the empty check, so the overlay stops even when
                // the feed returns nothing. An empty result leaves the previous items in place.
                setLoadingVisibility(false);
                isRefreshing = false;

                if (TextUtils.isEmpty(result)) return;

                ArrayList<HashMap<String, Object>> news = new ArrayList<>();
                news = NewsParser.parseNewsList(result);

                // adapter is assigned only in setupAdapter, so a response that arrives before
                // onCreateView has run is dropped.
                if (adapter != null) {
                    adapter.setItems(news);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new AppHelper.RefreshErrorListener(!AppHelper.useNewLayout), feedUrl + "?" + params, "");
    }

    /**
     * Binds parsed news maps to grid rows. A row shows "headline" and "newsdate" only when items
     * has an entry at that position.
     */
    private class NewsAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

        public void setItems(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The row count is fixed at 4 whatever items.size() is. getView checks each position
            // against the list size before reading from it.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            NewsViewHolder holder;
            // New rows are inflated, sized to a height of 90 and tagged with their holder.
            // Recycled rows get their holder back from the tag, so every view passed in here must
            // have been built by this branch.
            if (view == null) {
                view = inflater.inflate(ResourceIds.newsItem, parent, false);
                AppHelper.resizeView(view, -1, 90);
                holder = new NewsViewHolder();
                holder.titleView = (TextView) view.findViewById(ViewIds.newsTitle);
                holder.dateView = (TextView) view.findViewById(ViewIds.newsDate);
                view.setTag(holder);
            } else {
                holder = (NewsViewHolder) view.getTag();
            }

            // Applied on every bind, so a recycled row's title is always reset to a height of 60.
            AppHelper.resizeView(holder.titleView, -1, 60);

            // With only two parsed items, positions 2 and 3 skip this block, so those rows keep
            // whatever text and listener they already had.
            if (this.items != null && this.items.size() > position) {
                final HashMap<String, Object> cur = this.items.get(position);
                AppHelper.applyTextSize(holder.titleView, 15);
                AppHelper.applyTextSize(holder.dateView, 12);
                if (null != cur && null != cur.get("headline"))
                    holder.titleView.setText(cur.get("headline").toString());
                if (null != cur && null != cur.get("newsdate"))
                    holder.dateView.setText(cur.get("newsdate").toString());

                // The listener captures position and the adapter's current items list. A tap does
                // nothing beyond the analytics event when no MarketFragment is current.
                if (null != cur && !cur.isEmpty()) {
                    holder.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.sendAnalyticsEvent("Click", "Home_click");
                            if (MarketFragment.current != null) {
                                MarketFragment.current.searchFragment.setNewsList(items, position, false);
                                MarketFragment.current.showSearchList();
                            }
                        }
                    });
                }
            }
            return view;
        }
    }

    private class NewsViewHolder {
        TextView titleView;
        TextView dateView;
    }

    /**
     * No handler messages are acted on here; results are applied directly in the response
     * listener.
     */
    @Override
    public void _refreshUI(Message msg) {

    }
}
