/*
 * Shows a live, sortable list of one index's stocks through the realtime base class. onCreateView
 * fills fieldList, then binds the headers, the list and pull-to-refresh. sendRequest passes any
 * earlier sort id to updateCodeStatus, then sends a category "3" command with the index type, sort
 * field and order, start 0 and pageSize. Updates flow through updateItem2, and handleUI or
 * _refreshUI notify the adapter. removeRequest updates the status of the active id, resets it, and
 * caches the codes already seen.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.portfolio.StockListAdapter2;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;

import java.util.HashMap;
import java.util.Map;

public class IndexRealtimeFragment extends SortableTitleFragment {
    private View rootView;
    private int pageSize = 200;
    /**
     * Default used when no arguments are set; onCreate overwrites it with the "type" argument, and
     * sendRequest sends it.
     */
    private String indexType = "HSIS.HSI";

    /**
     * Twenty-one field codes that initFieldList turns into fieldList. removeRequest caches
     * previousCodes together with that list, so it has to be filled first.
     */
    private String[] fieldCodes = new String[]{"49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42",
            "40", "36", "37", "38", "43", "55", "223", "286", "422"};

    private void initFieldList() {
        fieldList = StockDisplayUtil.arrayToList(fieldCodes);
    }

    public static final IndexRealtimeFragment newInstance(String indexType) {
        IndexRealtimeFragment fragment = new IndexRealtimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs rootView to be inflated. swipe is read only after initPullToRefresh has run, and the
     * list is attached to it only when getPullable returns true.
     */
    private void initViews() {
        viewIds = new int[]{ViewIds.firstSortTitle, ViewIds.secondSortTitle, ViewIds.thirdSortTitle,
                ViewIds.fourthSortTitle, ViewIds.fifthSortTitle};
        sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        bindViews2(rootView);
        iconRequestParams = RequestCommand.groupIdParam + "=rt";
        initPullToRefresh(rootView);
        listView2 = (MyListViewItemNoMove) rootView.findViewById(ViewIds.stockListView);
        listener = new StockListAdapter2(codes, resultMap, iconDrawables);
        listView2.setAdapter(listener);
        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);
    }

    @Override
    public void updateItem2(String code, PorDataStruct stockData, Map<String, Object> data) {
        StructUpdater.fillBasicQuote(code, stockData, data);
        StructUpdater.fillTurnoverFields(code, stockData, data);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The superclass handles shared messages first; this switch only adds listener and arrow
        // updates.
        super._refreshUI(msg);
        switch (msg.what) {
            // list data ready
            case 2:
                listener.notifyDataSetChanged();
                break;
            // sort arrows
            case UIREADY:
                resetArrows();
                updateArrows(currentIndex, previousIndex);
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> updateMap) {
        listener.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.indexListLayout, null);
        initFieldList();
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Removal uses category "3", matching sendCommand below, and resets the id to -1 so
        // sendRequest knows nothing is active.
        RequestCommand.updateCodeStatus("3", sortId, currentSortField);
        sortId = -1;
        RequestCommand.cacheCodeNameLists(previousCodes, fieldList);
        previousCodes.clear();
    }

    @Override
    public void sendRequest() {
        int sortId = this.sortId;
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, previousSortField);
        }
        sendCommand("3", indexType, currentSortField, currentOrder, 0, pageSize, "", "", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posting to mHandler defers the tracking call; only the three listed index types are
        // reported.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("HSIS.HSI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_HSI");
                    } else if ("HSIS.CEI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_ChinaCEI");
                    } else if ("HSIS.CCI".equals(indexType)) {
                        AppHelper.sendScreenView("HKStock_Index_GlobalCCI");
                    }
                }
            });
        }
    }
}
