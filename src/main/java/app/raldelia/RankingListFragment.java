/*
 * Shows the same sort-option ranking as a live registration rather than a one-shot list request.
 * sendRequest registers a sorted list for the market, keeps the returned id in sortId, and first
 * releases the previous id under the field it was made with. The spinner sets sortField, sortOrder
 * and filterCondition through applySortOption. removeRequest releases the live id and caches
 * pending codes with the field list built in onCreateView. Replies only redraw the adapter, which
 * shares codes and resultMap with the base class, and message 201 sends the request again.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.portfolio.StockListAdapter;
import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingListFragment extends SimpleQuoteFragment {

    public static RankingListFragment newInstance(int listType) {
        RankingListFragment fragment = new RankingListFragment();
        Bundle args = new Bundle();
        args.putInt("type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled in onCreate from the ranking_sort_options array; with no arguments it stays empty and
     * the spinner has nothing to show.
     */
    private List<String> optionLabels = new ArrayList<String>();
    /**
     * The spinner index is switched on directly against these values, so they must follow the
     * order of the ranking_sort_options labels.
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
    /**
     * These are overwritten by applySortOption in initViews before the first request for any index
     * from 0 to 7.
     */
    public String sortField = "37";
    public String sortOrder = "D";

    private int type;
    private CustomSpinner typeSpinner;
    private View rootView;
    private int selectedOption;
    private String filterCondition = "";

    /**
     * The adapter is kept in the inherited listener field and cast back to StockListAdapter for
     * setAdapter. It shares codes, resultMap and iconDrawables with the base class.
     */
    private void initViews() {
        listView2 = rootView.findViewById(ViewIds.stock_list);
        listener = new StockListAdapter(codes, resultMap, iconDrawables);
        listView2.setAdapter((StockListAdapter) listener);
        // swipe is read only after this call has set up pull-to-refresh on rootView, and it is
        // attached to the list only when getPullable reports true.
        initPullToRefresh(rootView);
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);

        // Sort option spinner
        this.typeSpinner = (CustomSpinner) rootView.findViewById(ViewIds.sort_spinner);
        typeSpinner.setPopupWidth(com.talrotia.library.android.util.AppHelper.screenWidth);
        typeSpinner.setAdapter(new CustomSpinner.TextAdapter(optionLabels));
        typeSpinner.setItemPadding(CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING, CustomSpinner.ITEM_PADDING);
        typeSpinner.setSelection(selectedOption);
        applySortOption(selectedOption);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                // sortField changes before performRequest, and sendRequest releases the old id
                // under previousSortField, so the old field is still known when the new one is
                // already set.
                selectedOption = index;
                applySortOption(selectedOption);
                performRequest();
                listView2.setSelection(0);
            }
        });
    }

    /**
     * Holds the sort field of the live subscription, so sendRequest can release
     * the old subscription under the field it was made with.
     */
    private String previousSortField;

    /**
     * Example: index 4 gives sortField "95", order "D" and no filter; index 0 gives "36", "D" and
     * filter "36>0". Indices outside 0–7 only clear the filter.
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

    @Override
    public void updateItem2(String countCode, PorDataStruct usData, Map<String, Object> value) {
        QuoteMapper.fillQuoteStruct(countCode, usData, value);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Case 2 only redraws the list, while 201 re-runs sendRequest, which releases the current
        // id and registers again with the current sort state.
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case 201:
                sendRequest();
                break;
            case UIREADY:
                // Both branches hide tabLayoutOne when it exists. Only a nonzero updateType also
                // hides the parent fragment's refresh control.
                if (com.talrotia.library.external.utils.SettingHelper.updateType == 0) {
                    if (TabPagerFragment.tabLayoutOne != null) {
                        TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                    }
                } else {
                    if (TabPagerFragment.tabLayoutOne != null) {
                        TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                    }
                    BaseFragment f = (BaseFragment) getParentFragment();
                    if (f != null) {
                        f.refresh.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> cc) {
        listener.notifyDataSetChanged();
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
                iconRequestParams = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
            } else if (type == 1) {
                marketCode = "11";
                iconRequestParams = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
            }
        }
    }

    /**
     * The 23 field ids are appended to the inherited fieldList in onCreateView, and removeRequest
     * passes that list to cacheCodeNameLists.
     */
    private String[] U_FIELDS = new String[]{"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.ranking_page, null);

        initViews();

        fieldList.addAll(Arrays.asList(U_FIELDS));
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, sortField);
            sortId = -1;
        }
        if (codesToPend.size() > 0) {
            RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
            previousCodes.clear();
            codesToPend.clear();
        }
    }

    @Override
    public void sendRequest() {
        // release the subscription made with the previous sort field
        if (sortId != -1) {
            // The old subscription was made under previousSortField, which holds the sort field
            // of the last request.
            RequestCommand.updateCodeStatus("6", sortId, previousSortField);
        }
        // The current sortId is passed in along with commandType, the market, the sort state, 0
        // and 20 as range arguments, and filterCondition. The returned value becomes the live id.
        sortId = RequestCommand.fetchStatusSync("6", sortId, commandType, marketCode, sortField, sortOrder, 0, 20,
                "", filterCondition, "");
        // Recorded only after the new registration so that it names the field the current sortId
        // was made with.
        previousSortField = sortField;
    }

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

    /**
     * Stays "1" when onCreate sees a type other than 0 or 1.
     */
    private String marketCode = "1";

}
