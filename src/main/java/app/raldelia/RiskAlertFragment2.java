/*
 * Shows a quote list, filtered on field 315, for one of two market types passed in the "type"
 * argument. newInstance stores the type and onCreate reads it back. onCreateView runs
 * configureRequest to set the market code, icon parameters and field list, then initList wires a
 * StockListAdapter over the inherited codes and resultMap. sendRequest starts a status fetch and
 * keeps the returned sortId, which removeRequest releases and resets to -1.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import app.portfolio.StockListAdapter;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RiskAlertFragment2 extends SimpleQuoteFragment {
    private String[] requestFields;
    private int marketType;
    private String marketCode ;
    /**
     * Matches rows whose field 315 equals any one of the four listed values.
     */
    private final String filter;

    {
        filter = "(315=ST|315=*ST|315=S*ST|315=SST)";
        // Field ids that configureRequest appends to fieldList; removeRequest also passes them
        // when caching pending codes.
        requestFields = new String[]{"1","2","4","3","34","40","36","37","38","43","41","42","319","18","9","10","11","12","315","327","286","422","438"};
    }

        /**
         * Called from onCreateView, after onCreate has read marketType from the arguments.
         */
        private void configureRequest() {

        // Only 0 and 1 are handled; any other type leaves marketCode null and iconRequestParams
        // unchanged, and sendRequest then passes a null market.
        switch (marketType){

            case 0:
                marketCode = "9";
                iconRequestParams = "&type=csistock" + RequestCommand.groupIdParam+"=rt";
                break;

            case 1:
                marketCode = "11";
                iconRequestParams = "&type=szstock" + RequestCommand.groupIdParam+"=rt";
                break;

        }
        
        fieldList.addAll(Arrays.asList(requestFields));
        }

        private void initList(View rootView) {
            listView2 = rootView.findViewById(ViewIds.stock_list);
            // The adapter shares codes, resultMap and iconDrawables, so notifyDataSetChanged shows
            // whatever has been written into them.
            listener = new StockListAdapter(codes,resultMap,iconDrawables);

            ((StockListAdapter)listener).setMode(0);
            listView2.setAdapter(listener);

        initPullToRefresh(rootView);
        // The list gets the swipe view only when it is pullable.
        if(swipe.getPullable()) {
            listView2.setSwipe(swipe);
        }
        listView2.setOnScrollListener(this);
    }

        /**
         * The "type" value is read back in onCreate, e.g. newInstance(1) later gives marketCode
         * "11".
         */
        public static RiskAlertFragment2 newInstance(int marketType){
        RiskAlertFragment2 riskAlertFragment2 = new RiskAlertFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type",marketType);
        riskAlertFragment2.setArguments(bundle);
        return riskAlertFragment2;
        }

        @Override
        public void updateItem2(String code, PorDataStruct struct, Map<String, Object> map) {

        QuoteMapper.fillQuoteStruct(code,struct,map);

        }

        @Override
        public void _refreshUI(Message msg) {
        // Message 2 redraws the list, 201 sends a new request, and 10086 hides the first tab label
        // and, when updateType is non-zero, the parent's refresh view.
        switch (msg.what){

        case 2:
        listener.notifyDataSetChanged();
        break;

        case 201:
        sendRequest();
        break;

        default:
        if (msg.what == 10086){
        View tabViewOne = TabPagerFragment.tabLayoutOne;
        if (tabViewOne != null) {
        tabViewOne.setVisibility(View.GONE);
        }
        if (SettingHelper.updateType != 0) {
        // The parent fragment is cast to BaseFragment and null-checked before its refresh view is
        // hidden.
        BaseFragment f = (BaseFragment) getParentFragment();
        if (f!=null) {
        f.refresh.setVisibility(View.GONE);
        }
        }
        }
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
        Bundle bundle = getArguments();
        // With no arguments, marketType stays 0.
        if(bundle!=null){
        marketType = bundle.getInt("type");
        }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.risk_alert_page, null);
        configureRequest();
        initList(rootView);
        return createView(rootView);
        }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // sortId -1 means no fetch is active; resetting it makes a second call skip the status
        // update.
        if (sortId != -1){
            RequestCommand.updateCodeStatus("6", sortId, "1");
            sortId = -1;
        }
        // Pending codes are cached with the field list, then both code lists are cleared.
        if (codesToPend.size()>0){
            RequestCommand.cacheCodeNameLists(codesToPend, fieldList);
            codesToPend.clear();
            previousCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
                    // The id returned here replaces sortId so that removeRequest can release the
                    // fetch later.
                    sortId = RequestCommand.fetchStatusSync("6", sortId, commandType, marketCode, "1", "A", 0, 1000,"",filter,"");

        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
        // The screen view is posted only when the page becomes visible, and only for types 0 and
        // 1.
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                if (marketType==0){
                    AppHelper.sendScreenView("AShare_RiskAlert_SH");
                }
                if (marketType == 1){
                    AppHelper.sendScreenView("AShare_RiskAlert_SZ");
                }
            }
            });
        }
        }
}
