/*
 * Shows a ranked stock list for one of two markets, chosen by the "type" argument, with a spinner
 * that picks the sort field, sort order and filter sent with each list request. onCreate sets the
 * market code, suffix, label and request strings from the type. onCreateView inflates the page and
 * wires the list, footer and spinner, and sendRequest asks for the sorted list with replies
 * arriving in _refreshUI. A codes message replaces the shared codes list and starts a thread for
 * the visible window, and message 2 later pushes results into the adapter and ends any
 * pull-to-refresh.
 */
package app.raldelia;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.StockListAdapter;
import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RankingFragment extends CodeListFragment {
    private View rootView;
    private int type;
    private int selectedOption;
    /**
     * These defaults last only until initViews calls applySortOption, which overwrites both for
     * every index from 0 to 7.
     */
    public String sortField = "37";
    public String sortOrder = "D";
    /**
     * The list type goes into the fragment's arguments Bundle under "type", and onCreate reads it
     * back from there, so it is kept when the platform recreates the fragment.
     */
    public static final RankingFragment newInstance(int listType) {
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putInt("type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty until onCreate fills it from the ranking_sort_options array; if the fragment has no
     * arguments, it stays empty and the spinner has no entries.
     */
    private List<String> optionLabels = new ArrayList<String>();
    /**
     * The spinner's item index is matched directly against these values in applySortOption, so the
     * order of the ranking_sort_options array decides which sort each label triggers.
     */
    private final int TOP_GAINERS = 0;
    private final int TOP_LOSERS = 1;
    private final int TOP_TURNOVER = 2;
    private final int TOP_VOLUME = 3;
    private final int WEEK52_HIGHS = 4;
    private final int WEEK52_LOWS = 5;
    private final int LIMIT_UP = 6;
    private final int LIMIT_DOWN = 7;
    private final String ORDER_ASC = "A";
    private final String ORDER_DESC = "D";

    private CustomSpinner typeSpinner;
    /**
     * An empty string means no filter. applySortOption resets it first, so options without a
     * filter never carry over the previous one.
     */
    private String filterCondition = "";
    /**
     * Needs rootView already inflated and optionLabels already filled, which onCreateView and
     * onCreate ensure by running first.
     */
    private void initViews() {
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request so that the reply handling in _refreshUI
                // knows to call refreshFinish on the swipe layout.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = rootView.findViewById(ViewIds.stock_list);
        // The adapter is built on the same codes, resultMap and imageCache objects the base class
        // holds, so the handler's changes to codes are what the list shows.
        listAdapter = new StockListAdapter(codes, resultMap, imageCache);
        footerView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.ranking_footer, null);
        // The footer carries the market status text filled by the status message and the note
        // layouts that the UIREADY case reveals.
        footerCountText = (TransTextView) footerView.findViewById(ViewIds.market_status_text);
        footerLayout = (LinearLayout) footerView.findViewById(ViewIds.footer_layout);
        footerDetailLayout = (LinearLayout) footerView.findViewById(ViewIds.footer_detail_layout);
        footerMessageText = (TransTextView) footerView.findViewById(ViewIds.footer_message_text);

        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        // Sort option spinner
        this.typeSpinner = (CustomSpinner) rootView.findViewById(ViewIds.sort_spinner);
        typeSpinner.setPopupWidth(com.talrotia.library.android.util.AppHelper.screenWidth);
        typeSpinner.setAdapter(new CustomSpinner.TextAdapter(optionLabels));
        typeSpinner.setItemPadding(CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING);
        // Syncing the spinner and the sort state before any request means the first list matches
        // the shown option. selectedOption lives on the instance, so a recreated view keeps the
        // last choice.
        typeSpinner.setSelection(selectedOption);
        applySortOption(selectedOption);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                // The new index is stored and applied before performRequest so the request uses
                // the new field, order and filter. Scrolling to row 0 then shows the new ranking
                // from its start.
                selectedOption = index;
                applySortOption(selectedOption);
                performRequest();
                listView.setSelection(0);
            }
        });
    }

    /**
     * Example: index 1 gives sortField "36", order "A" and filter "36<0"; index 3 gives "38", "D"
     * and no filter. An index outside 0–7 only clears the filter and keeps the previous field and
     * order.
     */
    private void applySortOption(int selectedOption) {
        filterCondition = "";
        switch (selectedOption) {
            case TOP_GAINERS:
                sortField = "36";
                sortOrder = "D";
                filterCondition = "36>0";
                break;
            case TOP_LOSERS:
                sortField = "36";
                sortOrder = "A";
                filterCondition = "36<0";
                break;
            case TOP_TURNOVER:
                sortField = "37";
                sortOrder = "D";
                break;
            case TOP_VOLUME:
                sortField = "38";
                sortOrder = "D";
                break;
            case WEEK52_HIGHS:
                sortField = "95";
                sortOrder = "D";
                break;
            case WEEK52_LOWS:
                sortField = "96";
                sortOrder = "D";
                break;
            // Both cases sort ascending on field "1" and differ only in the value compared with
            // field "327" in the filter.
            case LIMIT_UP:
                sortField = "1";
                sortOrder = "A";
                filterCondition = "327=1";
                break;
            case LIMIT_DOWN:
                sortField = "1";
                sortOrder = "A";
                filterCondition = "327=2";
                break;
            default:
                break;
        }
    }

    private StockListAdapter listAdapter;
    private TransTextView footerCountText;
    private LinearLayout footerLayout;
    private LinearLayout footerDetailLayout;
    private View footerView;
    private TransTextView footerMessageText;

    @Override
    public void updateItem(String countCode, PorDataStruct usData, Map<String, Object> value) {
        QuoteMapper.fillQuoteStruct(countCode, usData, value);
    }

    @Override
    public void _refreshUI(Message msg) {
        // In this switch, 7859631 carries a String[] of status parts, 8575494 carries one
        // comma-joined string of codes, 2 needs no payload, and UIREADY updates the layout.
        switch (msg.what) {
            case 7859631:
                //update market status
                String statusArray[] = (String[]) msg.obj;
                // The footer text is marketLabel followed by the part of the status array picked
                // with marketSuffix, which onCreate set to "SH" or "SZ". The footer becomes
                // visible only once this status arrives.
                footerCountText.setText(marketLabel + com.talrotia.library.android.util.StockDisplayUtil.pickMarketPart(statusArray,marketSuffix));
                footerView.setVisibility(View.VISIBLE);
                break;
            case 8575494:
                //return current display items
                String codesStr = (String) msg.obj;
                // codes is emptied and refilled in place rather than reassigned, because the
                // adapter was built on this same list object.
                codes.clear();
                codes.addAll(com.talrotia.library.android.util.StockDisplayUtil.splitToList(codesStr, ","));
                listAdapter.setItems(codes);
                // With no codes, no detail request follows, so the loading view and any
                // user-started refresh are ended here. Otherwise they stay until case 2 is
                // handled.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                    }
                } else {
                    resetResults(codes);
                    // resetResults runs before the thread so the result map matches the new codes.
                    // The thread gets the window that getVisibleItemsWindow returns for the list,
                    // with 50 as its size argument.
                    CodesRequestThread crt = new CodesRequestThread(com.talrotia.library.android.util.StockDisplayUtil.getVisibleItemsWindow(listView, codes, 50));
                    crt.start();
                }
                break;
            case 2:
                // Only a refresh the user started by pulling is finished here; a request from the
                // spinner leaves isRefreshing false and skips this.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }

                setLoadingVisibility(false);
                listAdapter.setItems(codes);
                break;
            case UIREADY:
                // hide the parent's tab header and show the footer note instead
                View tabLayout = TabPagerFragment.tabLayoutOne;
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.GONE);
                    // tabLayoutTwo is hidden only inside the tabLayoutOne check, so neither static
                    // header view is touched when tabLayoutOne is null.
                    TabPagerFragment.tabLayoutTwo.setVisibility(View.GONE);
                }
                footerLayout.setVisibility(View.VISIBLE);
                // Type 0 shows only the message text. Any other type also reveals
                // footerDetailLayout and uses the other note string.
                if (type == 0) {
                    footerMessageText.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.ashare_note_sh));
                } else {
                    footerDetailLayout.setVisibility(View.VISIBLE);
                    footerMessageText.setText(com.talrotia.library.android.util.AppHelper.getString2(StringIds.ashare_note_sz));
                }
                // getParentFragment returns null when the fragment is not nested, hence the check
                // before showing the parent's refresh control.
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
            optionLabels = Arrays.asList(com.talrotia.library.android.util.AppHelper.appResources.getStringArray(ArrayIds.ranking_sort_options));
            if (type == 0) {
                marketCode = "9";
                marketSuffix = "SH";
                marketLabel = com.talrotia.library.android.util.AppHelper.getString2(StringIds.market_label_sh);
                requestType = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                titleText = com.talrotia.library.android.util.AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentType);
            } else if (type == 1) {
                marketCode = "11";
                marketSuffix = "SZ";
                marketLabel = com.talrotia.library.android.util.AppHelper.getString2(StringIds.market_label_sz);
                requestType = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                titleText = com.talrotia.library.android.util.AppHelper.getString2(StringIds.sorted_list_request, RequestCommand.contentDlType);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run after this inflate, since it looks up every view through rootView.
        // createView then receives the finished page.
        rootView = inflater.inflate(ResourceIds.ranking_page, null);
        initViews();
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

        RequestCommand.requestSortedListToHandler(mHandler, titleText, "6", marketCode, sortField, sortOrder, 0, 20, "", filterCondition);
    }
    /**
     * marketCode "1" and an empty marketLabel remain only when onCreate sees a type other than 0
     * or 1.
     */
    private String titleText, marketSuffix, marketCode = "1", marketLabel = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            AppHelper.sendScreenView("AShare_Ranking_SH");
                            break;
                        case 1:
                            AppHelper.sendScreenView("AShare_Ranking_SZ");
                            break;
                    }
                }
            });
        }

    }
}
