/*
 * Lists the constituent stocks of one index in a sortable list. newInstance passes the index code
 * as the "type" argument and onCreate stores it in indexCode. onCreateView builds the title row,
 * list and adapter, then adds the requested field codes to fieldList. The three codes checked by
 * isCsiIndex select one ranking code and icon request type, and all other codes select the other
 * pair. sendRequest asks for up to pageSize rows sorted by the current field and order;
 * removeRequest releases the ranking subscription and caches the pending codes, while updateItem2
 * and handleUI feed results into the adapter.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.portfolio.StockListAdapter;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IndexConstituentFragment2 extends SortableTitleFragment {

    private View rootView;
    /**
     * indexCode starts empty so the equals checks have a non-null value when no arguments were
     * given. ranksCode is only set in initViews.
     */
    private String indexCode = "", ranksCode;

    /**
     * Passed as the row count from offset 0, so a single request covers up to 2000 constituents.
     */
    private final int pageSize = 2000;

    private boolean isCsiIndex() {
        return indexCode.equals("CSI.000010") || indexCode.equals("CSI.000009") || indexCode.equals("CSI.000002");
    }

    public static IndexConstituentFragment2 newInstance(String type) {
        IndexConstituentFragment2 fragment = new IndexConstituentFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Appended to fieldList in onCreateView to name the fields requested for each stock. Every
     * code in sortFieldLabels below also appears in this array.
     */
    private String[] fieldCodes = new String[]{"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"};

    private void initViews() {
        viewIds = new int[]{ViewIds.titleCode, ViewIds.titleName, ViewIds.titleNominal, ViewIds.titleChange, ViewIds.titleChangePercent};
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        bindViews2(rootView);
        // Besides the icon request parameters, this branch picks ranksCode, the first argument to
        // sendCommand: "14" for the three CSI codes and "16" otherwise.
        if (isCsiIndex()) {
            iconRequestParams = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
            ranksCode = "14";
        } else {
            iconRequestParams = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
            ranksCode = "16";
        }
        listView2 = (MyListViewItemNoMove) rootView.findViewById(ViewIds.stockList);
        initPullToRefresh(rootView);
        // The list gets the swipe layout only when pulling is enabled.
        if (swipe.getPullable())
            listView2.setSwipe(swipe);
        // The adapter is built from the base class's codes, resultMap and iconDrawables. Later
        // updates in this class only call notifyDataSetChanged on it.
        listener = new StockListAdapter(codes, resultMap, iconDrawables);
        listView2.setAdapter((StockListAdapter) listener);
        listView2.setOnScrollListener(this);
    }

    @Override
    public void updateItem2(String code, PorDataStruct struct, Map<String, Object> elements) {

        QuoteMapper.fillQuoteStruct(code, struct, elements);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                listener.notifyDataSetChanged();
                break;
            case 201:
                sendRequest();
                break;
            // Hides the first tab layout and shows the search and sort icons. It hides the
            // parent's refresh control when SettingHelper.updateType is non-zero, then redraws the
            // sort arrows for the current and previous columns.
            case UIREADY:
                View tabLayoutOne = TabPagerFragment.tabLayoutOne;
                if (tabLayoutOne != null) {
                    tabLayoutOne.setVisibility(View.GONE);
                }
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
                if (SettingHelper.updateType != 0) {
                    BaseFragment parentFragment = (BaseFragment) getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.refresh.setVisibility(View.GONE);
                    }
                }
                resetArrows();
                updateArrows(currentIndex, previousIndex);
                break;
        }
    }


    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        listener.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            indexCode = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.indexConstituentLayout, null);
        initViews();

        fieldList.addAll(Arrays.asList(fieldCodes));
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Releases the ranking subscription for sortId and marks it gone with -1, so the next
        // sendRequest skips its own release step.
        RequestCommand.updateCodeStatus("6", sortId, currentSortField);
        sortId = -1;
        RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
        codesToPend.clear();
    }

    @Override
    public void sendRequest() {
        // drop the previous ranking request before sending a new one
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, previousSortField);
        }
        // Always asks for rows 0 to pageSize of ranksCode within indexCode, ordered by
        // currentSortField and currentOrder.
        sendCommand(ranksCode, indexCode, currentSortField, currentOrder, 0, pageSize, "", "", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends a screen name for each of six listed index codes; any other code sends
                    // nothing.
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
