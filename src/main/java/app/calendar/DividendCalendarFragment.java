/*
 * Shows a dividend calendar as a list that loads one page at a time from a remote feed and grows
 * when the user reaches the footer. loadPage requests a page, adds the parsed rows to items and
 * sends message 0. _refreshUI then reopens loading, copies the whole list into the adapter and
 * drops the footer once the last page is reached. The canLoad flag stops a new page request from
 * starting until _refreshUI has run. Tapping a row sets the static itemClicked flag and asks the
 * navigator to load that row's code.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.feed.ResponseParser;
import callbacks.OnLoadMoreListener;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class DividendCalendarFragment extends RefreshContentFragment {
    private LayoutInflater layoutInflater;
    private View rootView;
    private MyListViewItemNoMove listView;
    private DividendAdapter adapter;
    /**
     * Collects the rows of every loaded page; the adapter keeps its own copy, refreshed from this
     * list.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Last page number reported by the feed, starting at 1; loading more asks for the one after
     * it.
     */
    private int currentPage;
    /**
     * Page count from the feed, compared with currentPage to decide when the footer goes.
     */
    private int totalPages;
    /**
     * Cleared when a request starts and set again at the top of _refreshUI, so scroll-triggered
     * loads cannot overlap.
     */
    private boolean canLoad;
    /**
     * This class only ever sets this to true, when a row is tapped.
     */
    public static boolean itemClicked = false;

    public class DividendAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        /**
         * Clears and then copies, so the adapter holds its own list instead of the caller's, and
         * then asks the list to redraw.
         */
        public void replaceItems(ArrayList<HashMap<String, Object>> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class DividendViewHolder {
            LinearLayout container;
            TransTextView codeText;
            TransTextView nameText;
            TransTextView particularsText;
            TransTextView annDateText;
            TransTextView exDateText;
            TransTextView payDateText;
            TransTextView bookCloseRangeText;
            TransTextView finYearText;
            ImageView iconView;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            DividendViewHolder holder;

            // Rows are recycled: the holder is built once per inflated row and read back from the
            // tag afterwards.
            if (convertView == null) {
                holder = new DividendViewHolder();
                convertView = layoutInflater.inflate(ResourceIds.dividendCalendarItem, null);
                holder.container = (LinearLayout) convertView.findViewById(ViewIds.itemContainer);
                holder.codeText = (TransTextView) convertView.findViewById(ViewIds.codeText);
                holder.nameText = (TransTextView) convertView.findViewById(ViewIds.nameText);
                holder.particularsText = (TransTextView) convertView.findViewById(ViewIds.particularsText);
                holder.annDateText = (TransTextView) convertView.findViewById(ViewIds.annDateText);
                holder.exDateText = (TransTextView) convertView.findViewById(ViewIds.exDateText);
                holder.payDateText = (TransTextView) convertView.findViewById(ViewIds.payDateText);
                holder.bookCloseRangeText = (TransTextView) convertView.findViewById(ViewIds.bookCloseRangeText);
                holder.finYearText = (TransTextView) convertView.findViewById(ViewIds.finYearText);
                holder.iconView = (ImageView) convertView.findViewById(ViewIds.iconView);


                convertView.setTag(holder);
            } else {
                holder = (DividendViewHolder) convertView.getTag();
            }
            AppHelper.resizeView(holder.iconView, -2, 18);

            try {
                HashMap<String, Object> map = items.get(position);
                String code = (String) map.get("code");

                holder.codeText.setText(code);
                // Shows the name in the current language and falls back to the other column when
                // it is blank; for example, with English set and nameeng blank, namechi is shown.
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    holder.nameText.setText(StringUtil.isBlankOrNull((String) map.get("nameeng")) ? (String) map.get("namechi") : (String) map.get("nameeng"));
                } else {
                    holder.nameText.setText(StringUtil.isBlankOrNull((String) map.get("namechi")) ? (String) map.get("nameeng") : (String) map.get("namechi"));
                }
                holder.iconView.setVisibility(View.VISIBLE);

                holder.annDateText.setText((String) map.get("anndate"));
                // The book close range is displayed as the from value and the to value joined by "
                // - ".
                String bCloseFrom = (String) map.get("bclsdatefrom");
                String bCloseTo = (String) map.get("bclsdatelo");
                StringBuilder bCloseRange = new StringBuilder();
                bCloseRange.append(bCloseFrom).append(" - ").append(bCloseTo);
                holder.bookCloseRangeText.setText(bCloseRange.toString());
                holder.payDateText.setText((String) map.get("paydate"));
                holder.particularsText.setText((String) map.get("particulars"));
                holder.exDateText.setText((String) map.get("exdate"));
                holder.finYearText.setText((String) map.get("finyear"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Reaching the footer disables the list and requests the next page; _refreshUI enables the
     * list again.
     */
    private void setupLoadMore() {
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                listView.setEnabled(false);
                loadPage(currentPage + 1);
            }

        });
        listView.initFooterView();
    }

    /**
     * Returns at once while a request is pending. The URL is the base string followed by the page
     * number, "&lang=" and the language code, so page 2 adds "2&lang=" and then the code.
     */
    private void loadPage(final int page) {

        if (!canLoad) {
            return;
        }
        canLoad = false;

        new Thread() {
            public void run() {
                super.run();
                String reqUrl = AppHelper.getString2(StringIds.dividendCalendarUrl) + page + "&lang=" + SettingHelper.getNotificationLanCode();
                RequestCommand.send4StringData(new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ArrayList<Object> list = new ResponseParser().parsePagedResponse(response);

                        // The parsed result is read as current page, total pages and rows. A
                        // shorter result adds nothing, but message 0 is still sent so the UI and
                        // canLoad recover. Page numbers that fail to parse keep their previous
                        // values.
                        if (list.size() >= 3) {
                            try {
                                currentPage = Integer.parseInt((String) list.get(0));
                                totalPages = Integer.parseInt((String) list.get(1));
                            } catch (Exception e) {
                            }

                            ArrayList<HashMap<String, Object>> newItems = (ArrayList<HashMap<String, Object>>) list.get(2);
                            items.addAll(newItems);
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                }, new AppHelper.RefreshErrorListener(), reqUrl, "");
            }
        }.start();
    }

    /**
     * currentPage starts at 1 and canLoad at true, so the first sendRequest fetches page 1.
     * Pulling is switched off, but if a refresh does fire, the listener marks it and calls
     * performRequest.
     */
    private void initViews() {
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.listView);
        listView.setOnItemClickListener(itemClickListener);
        items = new ArrayList<>();
        adapter = new DividendAdapter();
        setupLoadMore();
        listView.setAdapter(adapter);
        currentPage = 1;
        canLoad = true;
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.swipeLayout);
        swipe.setPullable(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        int layout = ResourceIds.dividendCalendarLayout;
        rootView = layoutInflater.inflate(layout, null, false);

        initViews();

        // The inflated root is passed through the base createView, and its result is what gets
        // returned.
        return super.createView(rootView);
    }

    /**
     * Fetches only when nothing is loaded yet; otherwise it keeps the loaded rows and just hides
     * the loading indicator.
     */
    @Override
    public void sendRequest() {
        if (items == null || items.size() == 0) {
            loadPage(currentPage);
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Sends a screen view each time the page becomes visible.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.sendScreenView("Calendar_Dividend");
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            itemClicked = true;
            // The navigator may be null, in which case the tap only sets the flag.
            if (AppHelper.getNavigator() != null)
                AppHelper.getNavigator().setLoading((String) items.get(position).get("code"), true);
        }
    };

    @Override
    public void _refreshUI(Message msg) {
        // Reset before the switch, so any message, including UIREADY, reopens loading.
        canLoad = true;
        switch (msg.what) {

            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                if (items != null) {
                    // Example: currentPage 3 and totalPages 3 remove the footer, so no further
                    // pages are requested from it.
                    if (currentPage >= totalPages) listView.removeLoadingFooter();
                    adapter.replaceItems(items);
                    listView.setLoadingView(false);
                    listView.setEnabled(true);
                }
                break;

            case UIREADY:
                // UIREADY hides the parent menu's refresh control through its static instance.
                CalendarMenuFragment.currentInstance.refresh.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null || listView.isAtTop()) {
            return false;
        } else {
            listView.setSelection(0);
            performRequest();
            return true;
        }
    }
}
