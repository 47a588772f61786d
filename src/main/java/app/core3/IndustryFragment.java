/*
 * Shows a sorted quote list for one industry picked from a spinner, plus a summary bar for that
 * industry's own code. structList fills the spinner from UsCoreHelper's sorted code list and
 * settles selectedCode. sendRequest then asks for the bar data (field "160") and the sorted code
 * list, either as live subscriptions or as snapshots depending on UsCoreHelper.isUpdateTypeOne.
 * Responses come back through quoteListener, handleQuoteStruct or dataCallback and are turned into
 * mHandler messages that _refreshUI applies. requestActive is set by sendRequest and
 * onRequestCodes and cleared by removeRequest, so cancelling only happens after something was
 * requested.
 */
package app.core3;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import market.MarketType;

import app.model2.QuoteStruct;

import app.event.ResponseWrapper;

import app.model.ADQuoteData;

import net.torranor.ResponseCallback;

/**
 * Industry overview screen displaying quotes for a selected sector and summary data.
 */
public class IndustryFragment extends com.talrotia.library.mq.basefragments.MultiSortHeaderFragment {
    private List<String> staticFields = new ArrayList<String>();
    /**
     * Fields for the summary-bar subscription in sendRequest; initViews adds "160", the same key
     * that handleQuoteStruct reads back.
     */
    private List<String> quoteFields = new ArrayList<String>();
    /**
     * Spinner labels, kept index-aligned with industryCodes by structList, so a spinner position
     * indexes both lists.
     */
    private List<String> industryNames = new ArrayList<String>();
    private List<String> industryCodes = new ArrayList<String>();
    private CustomSpinner industrySpinner;
    /**
     * Spinner position of selectedCode; structList, restorePendingSelection and the spinner click
     * listener keep it in step with industryCodes.
     */
    private int selectedIndex;
    private ADQuoteData quoteStruct;
    private QuoteADUIBar quoteBar;
    /**
     * Set to the most recently created view's fragment at the end of onCreateView.
     */
    public static IndustryFragment instance;
    private static MarketType defaultMarket2 = MarketType.US_CORE;
    private String commandPrefix;
    private View rootView;
    /**
     * True between a request (sendRequest or onRequestCodes) and the next removeRequest, which
     * returns early while it is false.
     */
    private boolean requestActive = false;
    private boolean useCompactLayout;
    /**
     * Turned into fieldList by initViews.
     */
    private String[] fieldIds = new String[] { "49", "1", "3", "2", "4","9", "10", "11", "12", "34", "41","42", "40", "36", "37", "38", "43", "55", "223","286" };
    private String selectedCode;
    /**
     * Receives the ADUI snapshot requested in the non-streaming branch of sendRequest, where the
     * bar field arrives under the server form of "160" from UsCoreHelper.toServerCode rather than
     * the plain key.
     */
    private ResponseCallback dataCallback = new ResponseCallback() {
        @Override
        public void onResponse(ResponseWrapper response) {
            if (response.getType() == ResponseWrapper.TYPE_DATA) {
                Map map = (Map) response.getData();
                for (String code : (Set<String>) map.keySet()) {
                    Map fields = (Map) map.get(code);
                    // Entries for any code other than the current selectedCode are skipped, so a
                    // response for an industry the user has since left does not replace the bar
                    // data.
                    if (code.equals(IndustryFragment.this.selectedCode) && fields.containsKey(UsCoreHelper.toServerCode("160", UsCoreHelper.isNotSupported()))) {
                        IndustryFragment.this.quoteStruct = (ADQuoteData) fields.get(UsCoreHelper.toServerCode("160", UsCoreHelper.isNotSupported()));
                        IndustryFragment.this.mHandler.sendEmptyMessage(1003);
                    }
                }
            }
        }
    };
    /**
     * Field set for the visible-row subscription in onRequestCodes' streaming branch.
     */
    private List<String> defaultFields = Arrays.asList(UsCoreHelper.porFieldCodes);

    /**
     * Applies any pending jump code or sort selection that should override the default industry selection.
     */
    private boolean restorePendingSelection() {
        // The jump flag is cleared before anything else, so a pending jump is applied once.
        // selectedCode takes the jump code even when it is missing from industryCodes; only in
        // that missing case is a pending sort market/title applied and then cleared.
        if (StockDisplayUtil.hasPendingJump) {
            StockDisplayUtil.hasPendingJump = false;
            this.selectedCode = StockDisplayUtil.pendingJumpCode;
            for(int index = 0; index < this.industryCodes.size(); index++) {
                if((this.industryCodes.get(index)).equals(this.selectedCode)) {
                    this.selectedIndex = index;
                    return true;
                }
            }
            if(!StringUtil.isBlankOrNull(StockDisplayUtil.selectedMarket) && !StringUtil.isBlankOrNull(StockDisplayUtil.selectedTitle)) {
                this.setSortOrder(StockDisplayUtil.selectedMarket, StockDisplayUtil.selectedTitle);
                StockDisplayUtil.selectedMarket = null;
                StockDisplayUtil.selectedTitle = null;
            }
        }
        return false;
    }

    /**
     * Sets up the sort headers, the quote list, the industry spinner and the quote bar.
     */
    private void initViews() {
        this.requestType = RequestCommand.groupIdParam + "=rt";
        // titleViewIds and sortFieldCodes line up by position, five header views for five sort
        // codes; sortFieldLabels carries three further codes.
        this.titleViewIds = new int[] { ViewIds.titleField1, ViewIds.titleField4, ViewIds.titleField34, ViewIds.titleField40, ViewIds.titleField36 };
        this.sortFieldCodes = new String[] { "1", "4", "34", "40", "36" };
        this.sortFieldLabels = new String[] { "1", "4", "34", "40", "36", "37", "38", "43" };
        this.initSortViewsWithMyOrder(this.rootView, "37", true);
        this.initPullToRefresh(this.rootView);
        this.listView = this.rootView.findViewById(ViewIds.quoteList);
        // The adapter is built over codes and resultMap, which _refreshUI later clears and refills
        // in place before notifying.
        this.genericListAdapter = new QuoteListAdapter(this.codes, this.resultMap);
        this.listView.setAdapter(this.genericListAdapter);
        if(this.swipe.getPullable()) {
            this.setSwipeLayout(this.swipe);
        }

        this.listView.setOnScrollListener(this);
        this.industrySpinner = this.rootView.findViewById(ViewIds.industrySpinner);
        this.industrySpinner.setPopupWidth(AppHelper.screenWidth);
        this.industrySpinner.setPopupMargins(CustomSpinner.defaultMargin, CustomSpinner.defaultMargin, CustomSpinner.defaultMargin, CustomSpinner.defaultMargin);
        // Existing requests are removed before selectedCode changes and performRequest runs, so
        // the previous industry's requests are not left open beside the new ones; the list then
        // scrolls back to the top.
        this.industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                IndustryFragment.this.selectedIndex = position;
                IndustryFragment.this.removeRequest();
                IndustryFragment.this.selectedCode = IndustryFragment.this.industryCodes.get(position);
                IndustryFragment.this.quoteBar.setCode(IndustryFragment.this.selectedCode);
                IndustryFragment.this.performRequest();
                IndustryFragment.this.listView.setSelection(0);
            }
        });
        this.fieldList = StockDisplayUtil.arrayToList(this.fieldIds);
        this.quoteFields.add("160");
        this.staticFields.add("302");
        this.quoteBar = this.rootView.findViewById(ViewIds.quoteAduiBar);
    }

    /**
     * Invoked when codes are removed from the quote list; does nothing here.
     */
    @Override
    public void onRemovedCodes(List<String> list) {
    }

    /**
     * Subscribes to quote data for the provided codes.
     */
    @Override
    public void onRequestCodes(List<String> codes) {
        // Called with the codes of the rows to fill. The streaming branch replaces the row
        // subscription (unsubscribe, then subscribe with defaultFields). The snapshot branch also
        // requests trade status, cancels the previous snapshot and picks the API by
        // UsCoreHelper.isStreamingOrAccount.
        final QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if(UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribe(UsFieldKeys.usMarketIndustryOverviewQuote, defaultMarket2);
            core.subscribe(UsFieldKeys.usMarketIndustryOverviewQuote, quoteListener, defaultMarket2, codes, defaultFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            core.cancelSnapshot(UsFieldKeys.usMarketIndustryOverviewQuote);
            core.requestSnapshot(UsFieldKeys.usMarketIndustryOverviewQuote, quoteListener, defaultMarket2, SnapshotApiRegistry.getApi(UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.mktUsStockCollapse : QuoteFieldKeys.mktUsStockCollapseDl), codes, new java.util.HashMap<>(), 0);
        }
        // Set so a later removeRequest cancels these row requests.
        this.requestActive = true;
    }

    /**
     * Delegates filling the row data to {@link UsCoreHelper}.
     */
    @Override
    public void updateItem(String code, PorDataStruct porData, Map<String, Object> dataMap) {
        UsCoreHelper.fillPorData(code, porData, dataMap);
    }

    /**
     * Refreshes quote bar, sort arrows and list content.
     */
    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below only add this screen's work.
        super._refreshUI(msg);
        switch(msg.what) {
            case 2:
                this.genericListAdapter.notifyDataSetChanged();
                break;
            // The bar is shown only once quoteStruct has data, so until the first response it
            // keeps its layout visibility.
            case 1003:
                if (IndustryFragment.this.quoteStruct != null) {
                    IndustryFragment.this.quoteBar.setVisibility(View.VISIBLE);
                    IndustryFragment.this.quoteBar.setData(IndustryFragment.this.quoteStruct);
                }
                break;
            case UIREADY:
                TabPagerFragment.searchIcon.setVisibility(View.VISIBLE);
                this.resetArrows();
                // previousIds takes the old selection before selectedIds is looked up for the
                // current sortField, so updateArrows gets both; the sort popup is then synced to
                // the same field and order.
                this.previousIds = this.selectedIds;
                this.selectedIds = this.idsByFieldCode.get(this.sortField);
                this.updateArrows(this.selectedIds, this.previousIds);
                this.sortPopup.setSortFieldOrder(this.sortField, this.sortOrder);
                break;
            // msg.obj carries a comma-separated code string, e.g. "A,B" becomes [A, B]. Loading is
            // hidden and any pull-refresh finished even for an empty list, but resultMap is reset
            // and visible rows requested only when codes exist.
            case 8575494:
                String commaCodes = (String)msg.obj;
                this.codes.clear();
                this.codes.addAll(StockDisplayUtil.splitToList(commaCodes, ","));
                this.notifyCodesChanged(this.codes);
                this.setLoadingVisibility(false);
                if(this.isRefreshing) {
                    this.compeleteRefresh();
                }

                if(IndustryFragment.this.codes.size() > 0) {
                    this.resetResultMap(this.codes);
                    this.requestVisibleCodes();
                }
                break;
            case 11113:
                UsCoreHelper.updateTradeStatusView(lazyMode);
                break;
        }

    }

    /**
     * Stores the ADUI data of the selected code and posts a quote bar refresh.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        // Blank codes are ignored, and only the selected code's "160" field is stored; the bar is
        // then updated through message 1003 on mHandler rather than from this callback.
        super.handleQuoteStruct(struct, map);
        String code = struct.getCode();
        if(TextUtils.isEmpty(code)) {
            return;
        }

        Map<String, Object> fields = struct.getFieldMap();
        if(code.equals(this.selectedCode) && fields.containsKey("160")) {
            this.quoteStruct = (ADQuoteData)fields.get("160");
            mHandler.sendEmptyMessage(1003);
        }

    }

    /**
     * Hides the loading indicator and refreshes the list.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        this.setLoadingVisibility(false);
        this.genericListAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the given industry code and rebuilds the industry list.
     */
    public void selectCode(String code) {
        // structList resolves the index; a code absent from the list leaves the index at 0, so
        // selectedCode falls back to the first industry.
        this.selectedCode = code;
        this.structList();
    }

    /**
     * Inflates the industry layout, stores the fragment instance, and prepares the app framework's template view.
     */
    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle args) {
        this.rootView = inflater.inflate(ResourceIds.industryLayout, null);
        // Base-class settings are assigned before initViews, and instance is published only after
        // the views are set up.
        this.code108 = new String[] { "90_US" };
        this.setLazyMode(AppStateFlags.isModeTwo());
        this.commandPrefix = AppStateFlags.isModeOne() ? RequestCommand.contentType : RequestCommand.contentDlType;
        this.useCompactLayout = !AppHelper.useNewLayout && AppStateFlags.getTierCode() == 2;
        this.noRefresh = true;
        this.initViews();
        instance = this;
        return this.createView(this.rootView);
    }

    /**
     * Delegates to the base implementation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unsubscribes from the industry subscriptions if any are active.
     */
    @Override
    public void removeRequest() {
        // Cancels the same four keys in whichever mode is current: the sort list, the bar data,
        // the row quotes and the market status. For the streaming branch that is unsubscribe,
        // otherwise snapshot cancels.
        if(!this.requestActive) {
            return;
        }
        final QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if(UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeSorted(UsFieldKeys.usMarketIndustryOverviewSort, defaultMarket2);
            core.unsubscribe(UsFieldKeys.usMarketIndustryOverviewADUIQuote, defaultMarket2);
            core.unsubscribe(UsFieldKeys.usMarketIndustryOverviewQuote, defaultMarket2);
            core.unsubscribeStatus(UsFieldKeys.usMarketStatus);
        } else {
            core.cancelSortedSnapshot(UsFieldKeys.usMarketIndustryOverviewSort);
            core.cancelSnapshot(UsFieldKeys.usMarketIndustryOverviewADUIQuote);
            core.cancelSnapshot(UsFieldKeys.usMarketIndustryOverviewQuote);
            core.cancelSnapshot(UsFieldKeys.usMarketStatus);
        }
        this.requestActive = false;
    }

    /**
     * Issues subscriptions for industry quotes, summary bar data, and market status once a code is available.
     */
    @Override
    public void sendRequest() {
        // With no selectedCode, both branches hide loading and return without setting
        // requestActive, so removeRequest stays a no-op.
        final QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if(UsCoreHelper.isUpdateTypeOne()) {
            if(TextUtils.isEmpty(this.selectedCode)) {
                this.setLoadingVisibility(false);
                return;
            }
            // Each stream is unsubscribed before being subscribed again, so repeated calls replace
            // rather than add subscriptions; the sorted stream is keyed by selectedCode with the
            // current sortField and sortOrder.
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            core.unsubscribe(UsFieldKeys.usMarketIndustryOverviewADUIQuote, defaultMarket2);
            core.subscribe(UsFieldKeys.usMarketIndustryOverviewADUIQuote, quoteListener, defaultMarket2, Arrays.asList(selectedCode), quoteFields);
            core.unsubscribeSorted(UsFieldKeys.usMarketIndustryOverviewSort, defaultMarket2);
            core.subscribeSorted(UsFieldKeys.usMarketIndustryOverviewSort, quoteListener, defaultMarket2, selectedCode, 21, Arrays.asList(sortField), sortOrder, 0, 2000, Arrays.asList(UsCoreHelper.buildExchangeFilter()), new ArrayList<>());
        } else {
            if(TextUtils.isEmpty(this.selectedCode)) {
                this.setLoadingVisibility(false);
                return;
            }
            // The bar's code is set through mHandler so the view is touched from the handler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IndustryFragment.this.quoteBar.setCode(IndustryFragment.this.selectedCode);
                }
            });
            core.cancelSnapshot(UsFieldKeys.usADUI);
            // This snapshot goes to dataCallback rather than quoteListener, and its API depends on
            // AppStateFlags.isModeOne, whereas the sort API below depends on
            // UsCoreHelper.isStreamingOrAccount.
            core.requestSnapshot(UsFieldKeys.usADUI, dataCallback, defaultMarket2, SnapshotApiRegistry.getApi(AppStateFlags.isModeOne() ? QuoteFieldKeys.usIndustryADUI : QuoteFieldKeys.usIndustryADUIDl), Arrays.asList(selectedCode), new java.util.HashMap<>(), 0);
            core.cancelSortedSnapshot(UsFieldKeys.usMarketIndustryOverviewSort);
            Map<String, Object> snapshotParams = SnapshotApiRegistry.buildSnapshotParams(21, selectedCode, Arrays.asList(sortField), sortOrder, 0, 2000, UsCoreHelper.buildExchangeFilter(), null);
            String sid1 = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.commonSort : QuoteFieldKeys.commonSortDl;
            core.requestSortedSnapshot(UsFieldKeys.usMarketIndustryOverviewSort, quoteListener, defaultMarket2, SnapshotApiRegistry.getApi(sid1), snapshotParams, 0, false);
        }
        this.requestActive = true;
    }

    /**
     * When the fragment becomes visible, reports the screen view and applies any pending selection.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The screen view is reported and any pending jump applied before the base class handles
        // the visibility change; the spinner moves only when the jump code was found.
        if(isVisibleToUser) {
            AppHelper.sendScreenView("USStock_Industry");
            if (restorePendingSelection()) {
                IndustryFragment.this.industrySpinner.setSelection(this.selectedIndex);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts the base timer in lazy mode, otherwise sends the request directly.
     */
    @Override
    public void startMyTimer() {
        // Mode two leaves request timing to the base timer; otherwise the request is sent at once.
        if(AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            this.sendRequest();
        }
    }

    /**
     * Builds the list of industry names and selects the current code, or the first industry.
     */
    @Override
    public void structList() {
        // industryCodes is replaced and the names rebuilt in the same order, with selectedIndex
        // reset to 0 before matching selectedCode.
        super.structList();
        this.industryCodes = UsCoreHelper.getSortedPeriodNames();
        this.industryNames.clear();
        this.selectedIndex = 0;

        for(int index = 0; index < this.industryCodes.size(); index++) {
            String code = this.industryCodes.get(index);
            this.industryNames.add(DataLoadScreen.getIndexName(code));
            if(code.equals(this.selectedCode)) {
                this.selectedIndex = index;
            }
        }

        // A pending jump can still override the match. If the index ends at 0 and the list is
        // non-empty, selectedCode becomes the first code, e.g. null with [X, Y] gives index 0 and
        // code X.
        this.restorePendingSelection();
        if(this.selectedIndex == 0 && this.industryCodes.size() > this.selectedIndex) {
            this.selectedCode = this.industryCodes.get(this.selectedIndex);
        }

        // The spinner adapter and selection are set through mHandler, after both lists are final.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IndustryFragment.this.industrySpinner.setAdapter(new CustomSpinner.TextAdapter(IndustryFragment.this.industryNames));
                IndustryFragment.this.industrySpinner.setSelection(IndustryFragment.this.selectedIndex);
            }
        });
    }
}
