/*
 * Shows a sortable list of US stock quotes for one sector code (currentCode) in the market
 * currently chosen on QuotePageFragment, with a summary bar and a trading-status line above it.
 * sendRequest reads the market and code from QuotePageFragment's static fields. It then issues two
 * requests: a field "160" snapshot that dataCallback turns into the summary bar, and a sorted
 * snapshot whose results go to quoteListener. Each request is sent through one of two paths chosen
 * by UsCoreHelper.isUpdateTypeOne(), and removeRequest tears down the same keys the same way. View
 * changes run in _refreshUI, driven by message codes posted to mHandler, and the adapter shares
 * the codes list and resultMap with this class.
 */
package app.quote6;

import com.talrotia.library.components.PullToRefreshLayout;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.MultiSortHeaderFragment;
import com.talrotia.library.mq.basefragments.RefreshableQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import app.model.ADQuoteData;
import app.core3.QuoteListAdapter;
import app.core3.UsCoreHelper;
import app.quote7.DataItem;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.portfolio.PortfolioListAdapter;
import app.quote2.QuoteSubscriptionManager;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteListFragment extends MultiSortHeaderFragment {

    /**
     * Summary data for currentCode, taken from field "160"; message 101 sets it back to null.
     */
    private ADQuoteData adData;
    /**
     * An empty value means no sector is resolved yet, and sendRequest then tries to fill it from
     * QuotePageFragment.extraInfo.
     */
    private  String currentCode;
    private QuoteADUIBar adBar;
    private int refreshIntervalMs =2000;
    private String categoryCode;
    /**
     * Passed to StockDisplayUtil.pickMarketPart for the info line; it is set to "US" when the
     * market code starts with "US".
     */
    private String marketPrefix = "";
    /**
     * Compared with RequestCommand.contentType in message 7859631 to pick one of two subtitle
     * strings.
     */
    private String requestMode;
    /**
     * Holds the last QuotePageFragment.stockCode that sendRequest saw; when that code changes, the
     * title and currentCode are reset.
     */
    private String currentMarket;
    private String titleLabel;

    /**
     * initViews sets this to true before choosing the adapter, so QuoteListAdapter is the one
     * bound.
     */
    private boolean useSimpleAdapter = false;
    private TransTextView titleText;
    private LinearLayout infoLayout;
    private TransTextView infoText;
    private TextView statusText;

    private void initViews(View view) {
        autoRefreshEnabled = false;
        // titleViewIds and sortFieldCodes both hold five entries, matched by position, and are set
        // before initSortViewsDefault is called; sortFieldLabels repeats those five codes and adds
        // three more.
        titleViewIds = new int[]{ViewIds.quote_open_px,ViewIds.ADUI_high, ViewIds.ADUI_low, ViewIds.ADUI_div, ViewIds.ADUI_avgPrice};
        useSimpleAdapter = true;
        sortFieldCodes = new String[]{"1",  "4", "34", "40", "36"};
        sortFieldLabels = new String[]{"1",  "4", "34", "40", "36", "37", "38","43"};
        initSortViewsDefault(view);
        initPullToRefresh(view);
        this.listView = (MyListViewItemNoMove) view.findViewById(ViewIds.listview);
        if (useSimpleAdapter) {
            // The adapter is given the same codes list and resultMap objects, which is why later
            // code clears and refills codes in place and then calls setItems.
            genericListAdapter = new QuoteListAdapter(codes, resultMap);
        } else {
            genericListAdapter = new PortfolioListAdapter(codes, resultMap);
        }
        listView.setAdapter(genericListAdapter);
        // The swipe layout is registered only when the pull gesture is enabled.
        if (swipe.getPullable() == true) {
            setSwipeLayout(swipe);
        }
        listView.setOnScrollListener(this);

        ((RelativeLayout) view.findViewById(ViewIds.newslabel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads currentMarket and currentCode at click time, so the jump follows whatever
                // sendRequest last resolved.
                StockDisplayUtil.jumpToMarket(currentMarket, currentCode);
            }
        });
        adBar = (QuoteADUIBar) view.findViewById(ViewIds.extradata);
        infoLayout = (LinearLayout) view.findViewById(ViewIds.infotable);
        infoText = (TransTextView) view.findViewById(ViewIds.infotext);
        statusText = (TextView) view.findViewById(ViewIds.tradingstatus);
        AppHelper.applyTextSize(infoText, 13);
        AppHelper.applyTextSize(statusText, 13);
        // Hides the update-time view whenever AppHelper reports the feature as disabled.
        view.findViewById(ViewIds.updatetime).setVisibility(AppHelper.isFeatureDisabled() ? View.GONE : View.VISIBLE);
        titleText = (TransTextView) view.findViewById(ViewIds.requestcode);
        titleText.setText(titleLabel);
    }


    @Override
    public void onRequestCodes(List<String> codes) {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeQuoteByName(UsFieldKeys.usQuoteIndustryQuote, RefreshableQuoteFragment.defaultMarket);
            core.requestQuoteSnapshot(UsFieldKeys.usQuoteIndustryQuote, quoteListener, RefreshableQuoteFragment.defaultMarket, codes, Arrays.asList(UsCoreHelper.streamingSymbolCodes));
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            core.cancelAutoSnapshot(UsFieldKeys.usQuoteIndustryQuote);
            core.subscribeChartSnapshot(UsFieldKeys.usQuoteIndustryQuote, quoteListener, RefreshableQuoteFragment.defaultMarket,
                    SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.mktUsStockCollapse : QuoteFieldKeys.mktUsStockCollapseDl), codes, new HashMap<String, Object>(), 0);
        }
    }

    @Override
    public void requestVisibleCodes() {
        // Caps how many codes are refreshed: 20 in lazy mode when updateType is not 0, otherwise
        // 50. For example, with 120 codes, lazy mode and updateType 1, only visible items up to 20
        // are pending; with 30 codes, all 30 are.
        int limit = (lazyMode && SettingHelper.updateType != 0) ? 20 : 50;
        codesToPend.clear();
        // 如果页面上能显示的股票数量比正在刷新的数量少，只刷新能显示的上股票就行
        if (codes.size() > limit) {
            // This assigns a new list to codesToPend instead of filling the one just cleared.
            codesToPend = StockDisplayUtil.getVisibleItems(listView, codes, limit);
        } else {
            // 页面上能显示的正在刷新的，把刷新的队列覆盖
            codesToPend.addAll(codes);
        }
        new RefreshableQuoteFragment.CodesLoadThread().start();
    }

    @Override
    public void updateItem(String code, PorDataStruct porDataStruct,Map<String, Object> dataMap) {
        UsCoreHelper.fillPorData(code, porDataStruct, dataMap);
    }

    @Override
    public void _refresh(List<DataItem> list) {

    }

    @Override
    public void _refreshUI(final Message msg) {
        super._refreshUI(msg);

        switch (msg.what) {
            // Posted by sendRequest once titleLabel has been resolved from currentCode.
            case 1002:
                titleText.setText(titleLabel);
                break;
            // Posted when no sector code can be found. It empties the shared codes list, rebinds
            // the adapter, hides the summary bar and drops adData.
            case 101: // 清空标签卡
                titleText.setText("");
                adBar.setVisibility(View.GONE);
                codes.clear();
                genericListAdapter.setItems(codes);
                adData = null;
                break;
            case UIREADY:
                // Moves the arrows to the current sort: the old selection becomes previousIds, and
                // selectedIds takes the views mapped to sortField, keeping the old ones if
                // sortField has no mapping.
                resetArrows();

                previousIds = selectedIds;
                if (idsByFieldCode.get(sortField) != null) {
                    selectedIds = idsByFieldCode.get(sortField);
                }
                updateArrows(selectedIds, previousIds);
                break;
            // msg.obj must be a String[] of loaded codes. This case shows the info row and hides
            // the trading-status line, the opposite of case 11113.
            case 7859631:
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                String type = RequestCommand.contentType.equals(requestMode) ?
                        AppHelper.getString2(StringIds.quote_et_sub_str) : AppHelper.getString2(StringIds.quote_bmp_sub_str);
                String[] loadedCodes = (String[]) msg.obj;
                infoText.setText(type + StockDisplayUtil.pickMarketPart(loadedCodes, marketPrefix));
                break;
            // msg.obj is a comma-separated code string, so "A,B" becomes [A, B]. The shared list
            // is replaced in place. When it ends up empty, the loading view is hidden and nothing
            // is requested; otherwise resultMap is reset before the visible codes are requested.
            case 8575494:
                String newCodes = (String) msg.obj;
                this.codes.clear();
                this.codes.addAll(StockDisplayUtil.splitToList(newCodes, ","));
                genericListAdapter.setItems(this.codes);
                if (this.codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(this.codes);
                    requestVisibleCodes();
                }
                break;
            case 11113:
                // The message can arrive before initViews has bound these views, so it returns
                // early in that case.
                if (infoLayout == null || infoText == null || statusText == null) {
                    return;
                }
                infoLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                String status = UsCoreHelper.serverTimestamp + UsCoreHelper.getTradeStatusText(UsCoreHelper.tradeStatus);
                // The memo line uses quote_us_memo_str3 when neither mode flag is set and
                // quote_et_sub_str otherwise; the final text is memo, then the update-status
                // label, then the server timestamp with the trade-status text.
                String memo = !AppStateFlags.isModeTwo()  && !AppStateFlags.isModeOne()? AppHelper.getString2(StringIds.quote_us_memo_str3) + "\n" : AppHelper.getString2(StringIds.quote_et_sub_str)+ "\n";
                String lable2 = AppHelper.getString2(StringIds.quote_us_update_status_str)+ ":" ;
                statusText.setText(memo + lable2 +status);
                break;
            case 2:
                // Posted by handleUI once new data has been stored. It hides loading, finishes a
                // pull-to-refresh only if one is running, and rebinds the adapter to codes.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                genericListAdapter.setItems(codes);
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> objectHashMap) {
        // The map is ignored; posting 2 moves the adapter refresh onto mHandler.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.simple_listview, null);

        // code108, lazyMode and noRefresh are set before initViews, and lazyMode later changes the
        // refresh cap in requestVisibleCodes.
        code108 = new String[]{"77", "90_US"};
        lazyMode = AppStateFlags.isModeTwo();
        noRefresh = true;

        initViews(view);
        return createView(view);
    }

    @Override
    public void removeRequest() {
        // Ends the four request keys used by sendRequest and onRequestCodes, following the same
        // isUpdateTypeOne split they use.
        super.removeRequest();
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {

            //行業詳情
            core.unsubscribeSortByName(UsFieldKeys.usQuoteIndustrySort, RefreshableQuoteFragment.defaultMarket);
            core.unsubscribeQuoteByName(UsFieldKeys.usQuoteIndustryQuote, RefreshableQuoteFragment.defaultMarket);
            //行業ADUI
            core.unsubscribeQuoteByName(UsFieldKeys.usADUI, RefreshableQuoteFragment.defaultMarket);
            //美股交易状态
            core.clearCodeSubscription(UsFieldKeys.usMarketStatus);
        } else {

            //行業詳情
            core.cancelSnapshot(UsFieldKeys.usQuoteIndustrySort);
            core.cancelAutoSnapshot(UsFieldKeys.usQuoteIndustryQuote);

            //行業ADUI
            core.cancelAutoSnapshot(UsFieldKeys.usADUI);
            //美股交易状态
            core.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
    }

    @Override
    public void sendRequest() {
        // On the first call currentMarket is null, so the equals check fails and the block runs.
        // Markets that do not start with "US" keep the earlier categoryCode, marketPrefix and
        // requestMode values.
        if (!QuotePageFragment.stockCode.equals(currentMarket)) {

            currentMarket = QuotePageFragment.stockCode;
            if (currentMarket.startsWith("US")) {
                categoryCode = "21";
                marketPrefix = "US";
                requestMode = AppStateFlags.isModeOne() ? RequestCommand.contentType : RequestCommand.contentDlType;
            }

            titleLabel = "";
            currentCode = "";
        }

        if (TextUtils.isEmpty(currentCode)) {
            // The code is taken from extraInfo only when this fragment is nested in a
            // QuotePageFragment; if it is still empty, loading stops and the list is cleared
            // through message 101.
            if (getParentFragment() instanceof QuotePageFragment) {
                currentCode = QuotePageFragment.extraInfo;
            }
            if (TextUtils.isEmpty(currentCode)) {
                setLoadingVisibility(false);
                mHandler.sendEmptyMessage(101);
                return;
            }

            // 根據code轉成實際顯示的名字
            titleLabel = DataLoadScreen.getStockField(3, currentCode, SettingHelper.globalLan);
            // The title itself is set on mHandler through message 1002.
            mHandler.sendEmptyMessage(1002);
        }

        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            //            行業ADUI
            core.unsubscribeQuoteByName(UsFieldKeys.usADUI, RefreshableQuoteFragment.defaultMarket);
            // Asks only for field "160" of currentCode, which is the field dataCallback looks for.
            core.requestQuoteSnapshot(UsFieldKeys.usADUI, dataCallback, RefreshableQuoteFragment.defaultMarket, Arrays.asList(currentCode), Arrays.asList("160"));

            core.unsubscribeSortByName(UsFieldKeys.usQuoteIndustrySort, RefreshableQuoteFragment.defaultMarket);
            // Both paths pass the same sort arguments: 21, currentCode, sortField, sortOrder, 0,
            // 100 and the exchange filter. Each drops the previous request under
            // usQuoteIndustrySort first, so only one sort request is active under that key.
            core.subscribeSortSnapshot(UsFieldKeys.usQuoteIndustrySort, quoteListener, RefreshableQuoteFragment.defaultMarket, currentCode, 21,
                Arrays.asList(sortField), sortOrder, 0, 100, Arrays.asList(UsCoreHelper.buildExchangeFilter()), new ArrayList<String>());
        } else {
            //            行業ADUI
            core.cancelAutoSnapshot(UsFieldKeys.usADUI);
            core.subscribeChartSnapshot(UsFieldKeys.usADUI, dataCallback, RefreshableQuoteFragment.defaultMarket, SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.usIndustryADUI : QuoteFieldKeys.usIndustryADUIDl),
                Arrays.asList(currentCode), new HashMap<String, Object>(), 0);

            core.cancelSnapshot(UsFieldKeys.usQuoteIndustrySort);
            Map<String, Object> msParams = SnapshotApiRegistry.buildSnapshotParams(21, currentCode,
                Arrays.asList(sortField), sortOrder, 0, 100, UsCoreHelper.buildExchangeFilter() , null);
            core.requestSnapshotByParams(UsFieldKeys.usQuoteIndustrySort, quoteListener, RefreshableQuoteFragment.defaultMarket,
                SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl), msParams,0, false);
        }
    }



    /**
     * Acts only on successful responses whose data maps each code to its fields. It ignores codes
     * other than currentCode and shows the bar only when the server key for "160" is present; that
     * key is built by toServerCode both for the lookup and for the read.
     */
    private ResponseCallback dataCallback= new ResponseCallback() {
        @Override
        public void onResponse(ResponseWrapper rw) {
            if (rw.getStatus() == ResponseWrapper.STATUS_SUCCESS) {
                Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) rw.getData();
                for (String code : map.keySet()) {
                    Map<String, Object> datamap = map.get(code);
                    if (code.equals(currentCode)) {
                        if (datamap.containsKey(UsCoreHelper.toServerCode("160", UsCoreHelper.isNotSupported()))) {
                            adData = (ADQuoteData) datamap.get(UsCoreHelper.toServerCode("160", UsCoreHelper.isNotSupported()));
                            adBar.setVisibility(View.VISIBLE);
                            adBar.setData(adData);
                        }
                    }
                }
            }
        }
    };


    private RefreshContentFragment.RefreshDataListener refreshCallback = new RefreshContentFragment.RefreshDataListener() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadCodes(String[] codes) {
            if (!useSimpleAdapter)
                mHandler.sendMessage(mHandler.obtainMessage(7859631, codes));
        }

        @Override
        public void onLoadResult(DataGroup result) {
            if (result.getCount() > 0) {
                boolean update = false;
                for (QuoteStruct quoteStruct : result.getItems()) {
                    String code = quoteStruct.getCode();
                    if (code.equals("2157")) {

                    }
                    Map<String, Object> vals = quoteStruct.getFieldMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        PorDataStruct pds = (PorDataStruct) resultMap.get(code);
                        if (pds != null) {
                            updateItem(code, pds, vals);
                            update = true;
                        }
                    }
                }
                if (update)
                    mHandler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            AppHelper.sendScreenView("Quote_IndCf");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void startMyTimer() {
        // In mode two the superclass timer drives refreshes; otherwise sendRequest runs once,
        // relying on the requests it sets up to deliver updates.
        if (AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

}
