/*
 * Shows a live, sortable list of ETF or REIT sector members through the realtime base class.
 * onCreate reads the type. onCreateView runs initParams, which picks the sector code and sets sort
 * field "235" with order "D". It then runs setupViews, which binds headers, adapter and
 * pull-to-refresh and fills fieldList. sendRequest updates the status of any earlier sort id and
 * sends a category "6" command for up to 500 codes. Updates arrive through updateItem2, and
 * handleUI or _refreshUI redraw the adapter.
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
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.HashMap;
import java.util.Map;

public class SectorRealtimeFragment extends SortableTitleFragment {

    private String sectorType;
    private String sectorCode;
    private View rootView;

    /**
     * Twenty-two field codes: the index version's list plus "289". setupViews turns them into
     * fieldList, which removeRequest needs when caching previousCodes.
     */
    private String[] fieldCodes = new String[]{"49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42",
            "40", "36", "37", "38", "43", "55", "289", "223", "286", "422"};

    /**
     * Both known types share sort field "235" and order "D"; only sectorCode differs. For any
     * other type, sectorCode stays unset and currentSortField and currentOrder keep their earlier
     * values.
     */
    private void initParams(){
        if(sectorType.equals("ETF")){
            sectorCode = "4";
            currentSortField = "235";
            currentOrder = "D";
        }else if(sectorType.equals("REIT")){
            sectorCode = "15";
            currentSortField = "235";
            currentOrder = "D";
        }
        iconRequestParams = RequestCommand.groupIdParam + "=rt";
    }

    private void setupViews(View view){
        viewIds = new int[]{ViewIds.firstSortTitle, ViewIds.secondSortTitle, ViewIds.thirdSortTitle,
                ViewIds.fourthSortTitle, ViewIds.fifthSortTitle};
        if("ETF".equals(sectorType)){
            sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};

        }else {
            sortFieldLabels = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        }
        bindViews2(view);
        listView2 = (MyListViewItemNoMove) view.findViewById(ViewIds.stockListView);
        listener = new StockListAdapter2(codes, resultMap, iconDrawables);
        // ETF uses sort mode 4 and every other type uses 0, as in the list version.
        if(sectorType.equals("ETF")) {
            ((StockListAdapter2) listener).setSortMode(4);
        }else{
            ((StockListAdapter2) listener).setSortMode(0);
        }
        listView2.setAdapter(listener);

        // swipe is read only after initPullToRefresh; the list is attached to it only when it
        // reports pullable.
        initPullToRefresh(view);

        if (swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);

        fieldList = StockDisplayUtil.arrayToList(fieldCodes);
    }

    public static final SectorRealtimeFragment newInstance(String type) {
        SectorRealtimeFragment fragment = new SectorRealtimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateItem2(String code, PorDataStruct stockData, Map<String, Object> updates) {
        StructUpdater.fillBasicQuote(code, stockData, updates);

        if(sectorType.equals("ETF")) {
            StructUpdater.fillVolumeFields(code, stockData, updates);
        }else{
            StructUpdater.fillTurnoverFields(code, stockData, updates);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles shared messages first; here message 2 redraws the adapter, and
        // UIREADY only shows the shared sort icon.
        super._refreshUI(msg);
        switch(msg.what) {
            // 刷新UI
            case 2:
                listener.notifyDataSetChanged();
                break;
            case UIREADY:
                TabPagerFragment.sortIcon.setVisibility(View.VISIBLE);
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
            sectorType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.sectorListLayout, null);
        initParams();
        setupViews(rootView);
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        RequestCommand.updateCodeStatus("6", sortId, currentSortField);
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
        sendCommand("6", sectorCode, currentSortField, currentOrder, 0, 500, "", "", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only ETF and REIT are reported, and the call is made directly, not posted.
        if (isVisibleToUser) {
            if("ETF".equals(sectorType)) {
                AppHelper.sendScreenView("HKStock_Sector_ETF");
            }else if("REIT".equals(sectorType)) {
                AppHelper.sendScreenView("HKStock_Sector_Reits");
            }
        }
    }
}
