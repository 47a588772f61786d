/*
 * Shows two ranked industry lists, one ranked downward among industries whose field 153 is above
 * zero and one ranked upward among those below zero. Each row shows the industry and a leading
 * stock. sendRequest asks the quote core for both rankings, and IndustryCallback handles two kinds
 * of reply. A SearchFilters reply refills upCodes or downCodes. A Map reply is passed to
 * updateStructFields, which updates entries in the shared resultMap. When an industry's leader
 * code changes, the "request" flag makes handleUI call requestPendingData, which fetches name and
 * change fields for the leader stocks. Each request path has a subscription mode (isUpdateTypeOne)
 * and a snapshot mode, and removeRequest tears down whichever mode is active.
 */
package app.core3;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.RefreshableQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.network.QuoteItem;
import app.network.SearchFilters;
import app.quote2.QuoteSubscriptionManager;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.QuoteStruct;
import app.model2.SortStruct;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

/**
 * Relies on state from the base fragment (codes, resultMap, fieldList, mHandler, isNeedRefresh,
 * sortId, swipe). Code updates are accepted only for codes that are in codes and have a struct in
 * resultMap.
 */
public class USIndustryFragment extends RefreshableQuoteFragment {

    private View rootView;
    private LinearLayout headerLayout;
    private MyScrollView scrollView;

    /**
     * Computed in onCreateView before initViews reads it: shown only when the new layout is off
     * and the tier code is 2.
     */
    private boolean showHeader;
    /**
     * Industry codes on screen, in rank order. The adapters keep these exact list instances, so
     * they are refilled in place and never reassigned.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();
    /**
     * Leader-stock codes for each direction. Their detail fields are requested by
     * requestPendingData and parsed in the pending branch of updateStructFields.
     */
    private List<String> upPendingCodes = new ArrayList<>();
    private List<String> downPendingCodes = new ArrayList<>();
    private List<String> tempCodes2 = new ArrayList<>();
    private List<String> extraFieldCodes = new ArrayList<>();

    private IndustryAdapter upAdapter;
    private IndustryAdapter downAdapter;
    /**
     * Made visible when a ranking update for that direction arrives with no entries.
     */
    private LinearLayout upEmptyView;
    private LinearLayout downEmptyView;

    /**
     * Set by both request methods and cleared by removeRequest, so teardown only runs when
     * something was requested.
     */
    private boolean requestSent = false;
    /** The owner the quote core files this page's subscriptions under: the US market, as for the other US pages. */
    private final Object subscriber = defaultMarket;

    /**
     * The list argument is not read. Subscription mode first drops any earlier sort subscription
     * under the same key, so repeated sendRequest calls replace it rather than stacking. Example:
     * upsort true uses the up key, order "D" and filter "153>0". upsort false uses order "A" and
     * filter "153<0". Either way, the entries furthest from zero come first, with paging arguments
     * 0 and 5.
     */
    private void requestSortData(boolean upsort, List<String> list) {
        QuoteSubscriptionManager manager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            String field = upsort ? UsFieldKeys.usMarketIndustryUpSort : UsFieldKeys.usMarketIndustryDownSort;
            manager.unsubscribeSort(field, subscriber);
            IndustryCallback callback = new IndustryCallback(upsort);
            manager.subscribeSort(field, callback, subscriber, "18",
                    6, Arrays.asList("153"), (upsort ? "D" : "A"), 0, 5, Arrays.asList(upsort ? "153>0" : "153<0"), new ArrayList<>());
        } else {
            // Snapshot mode sends the same sort settings as a parameter map. The exchange filter
            // is built from the same condition, and the earlier snapshot for this key is removed
            // before the new request.
            Map<String, Object> parametersMap = SnapshotApiRegistry.buildSnapshotParams(6, "18",
                    Arrays.asList("153"), (upsort ? "D" : "A"), 0, 5,
                    UsCoreHelper.buildExchangeFilter(upsort ? "153>0" : "153<0"), null);
            manager.removeSortSnapshot(upsort ? UsFieldKeys.usMarketIndustryUpSort : UsFieldKeys.usMarketIndustryDownSort);
            IndustryCallback callback = new IndustryCallback(upsort);
            // The endpoint depends on isStreamingOrAccount. The callback gets the same isUp
            // routing as in subscription mode.
            manager.requestSortSnapshot(upsort ? UsFieldKeys.usMarketIndustryUpSort : UsFieldKeys.usMarketIndustryDownSort, callback, subscriber, SnapshotApiRegistry.getApi((UsCoreHelper.isStreamingOrAccount()) ? QuoteFieldKeys.commonIndustrySort
                    : QuoteFieldKeys.commonIndustrySortDl).getUrl(), parametersMap, 0, true);
        }
        requestSent = true;
    }

    /**
     * Must run after rootView is inflated. Both adapters read resultMap directly and hold upCodes
     * and downCodes by reference, so calling notifyDataSetChanged is enough after those
     * collections change.
     */
    private void initViews() {
        headerLayout = rootView.findViewById(ViewIds.header_layout);
        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        initPullToRefresh(rootView);
        TransTextView tv = rootView.findViewById(ViewIds.up_title);
        // Each title joins a shared prefix string with a direction-specific suffix.
        tv.setText(AppHelper.getString(StringIds.title_prefix) + AppHelper.getString(StringIds.up_title_suffix));
        tv = rootView.findViewById(ViewIds.down_title);
        tv.setText(AppHelper.getString(StringIds.title_prefix) + AppHelper.getString(StringIds.down_title_suffix));
        upEmptyView = rootView.findViewById(ViewIds.up_empty_view);
        downEmptyView = rootView.findViewById(ViewIds.down_empty_view);

        MyListViewAlmost list = rootView.findViewById(ViewIds.up_list);
        upAdapter = new IndustryAdapter(upCodes, resultMap);
        list.setAdapter(upAdapter);
        list.setFocusable(false);

        list = rootView.findViewById(ViewIds.down_list);
        downAdapter = new IndustryAdapter(downCodes, resultMap);
        list.setAdapter(downAdapter);
        list.setFocusable(false);

        scrollView = rootView.findViewById(ViewIds.scroll_view);
        // The scroll view is linked to the pull-to-refresh control only when that control allows
        // pulling.
        if (swipe.getPullable()) scrollView.setSwipe(swipe);

        // The field arrays are declared further down, but their initializers run at construction,
        // so they are filled before this runs.
        fieldList = StockDisplayUtil.arrayToList(listFieldCodes);
        extraFieldCodes = StockDisplayUtil.arrayToList(detailFieldCodes);
    }

    /**
     * Called from handleUI when a leader code changed. It re-requests detail fields 2, 3, 4 and 36
     * for the whole pending list of that direction, after dropping the earlier subscription or
     * snapshot under the same key.
     */
    private void requestPendingData(boolean upsort) {
        String key = upsort ? UsFieldKeys.usMarketIndustryUpQuote : UsFieldKeys.usMarketIndustryDownQuote;
        List<String> list = upsort ? upPendingCodes : downPendingCodes;

        QuoteSubscriptionManager manager = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            manager.unsubscribeQuote(key, subscriber);
            IndustryCallback callback = new IndustryCallback(upsort);
            manager.subscribeQuote(key, callback, subscriber, list, Arrays.asList(detailFieldCodes));
        } else {
            manager.removeQuoteSnapshot(key);
            IndustryCallback callback = new IndustryCallback(upsort);
            // Snapshot mode sends an empty parameter map. The code list alone selects the stocks.
            manager.requestQuoteSnapshot(key, callback, subscriber,
                    SnapshotApiRegistry.getApi((UsCoreHelper.isStreamingOrAccount()) ? QuoteFieldKeys.mktLeadStock : QuoteFieldKeys.mktLeadStockDl).getUrl(),
                    list, new HashMap<>(), 0);
        }
        requestSent = true;
    }

    /**
     * One instance is created per direction. isUp decides which code list, empty view and adapter
     * a reply updates. The same instance handles both ranking replies (SearchFilters) and field
     * updates (Map).
     */
    class IndustryCallback implements ResponseCallback {

        private boolean isUp;

        public IndustryCallback(boolean isUp) {
            this.isUp = isUp;
        }

        @Override
        public void onResponse(ResponseWrapper struct) {
            // Ignores null replies and replies whose request name contains
            // "quoteDataSubscribeRaw".
            if (struct != null && !struct.getRequestName().contains("quoteDataSubscribeRaw")) {
                if (struct.getData() instanceof SearchFilters) {
                    SearchFilters result = (SearchFilters) struct.getData();
                    if (result != null) {
                        // keywords is read as the full current ranking, categories as added codes,
                        // sources as removed codes and rules as order changes.
                        List<String> updateData = result.getKeywords();
                        List<String> createData = result.getCategories();
                        List<String> deleteData = result.getSources();
                        List<QuoteItem> orderData = result.getRules();
                        result.getLimit();

                        boolean isUpdate = false;
                        if (UsCoreHelper.isUpdateTypeOne()) {
                            // New codes get an empty PorDataStruct and join codes, so later field
                            // updates for them pass the filter in the Map branch.
                            if (createData != null && !createData.isEmpty()) {
                                for (String data : createData) {
                                    resultMap.put(data, new PorDataStruct(data));
                                    codes.add(data);
                                }
                                isUpdate = true;
                            }
                            if (deleteData != null && !deleteData.isEmpty()) {
                                for (String data : deleteData) {
                                    resultMap.remove(data);
                                    codes.remove(data);
                                }
                                isUpdate = true;
                            }
                            // After any addition or removal, industry fields are resubscribed for
                            // the whole current ranking. Passing this routes those updates back
                            // through the same direction.
                            if (isUpdate) {
                                QuoteSubscriptionManager manager = CoreManager.getInstance().getCore();
                                String field = isUp ? UsFieldKeys.usMarketIndustryUpIndustryQuote : UsFieldKeys.usMarketIndustryDownIndustryQuote;
                                manager.unsubscribeQuote(field, subscriber);
                                manager.subscribeQuote(field, this, subscriber, updateData, Arrays.asList(rankingFieldCodes));
                            }
                            // a changed order also needs a list refresh
                            if (orderData != null && !orderData.isEmpty()) {
                                isUpdate = true;
                            }
                        } else {
                            // Snapshot mode has no add or remove lists. Every ranked code is
                            // registered through addCode, which skips empty and already-known
                            // codes, and the list is always refreshed.
                            for (String data : updateData) {
                                addCode(data);
                            }
                            isUpdate = true;
                        }
                        if (isUpdate) {
                            final List<String> list = isUp ? upCodes : downCodes;
                            final View view = isUp ? upEmptyView : downEmptyView;
                            final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
                            // Clearing and refilling keeps the list instance the adapter holds.
                            // Only the view changes are posted to the UI thread.
                            list.clear();
                            list.addAll(updateData);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty ranking also hides the loading indicator, because
                                    // handleUI, which otherwise hides it, is not reached when no
                                    // field updates arrive.
                                    if (list.size() == 0) {
                                        setLoadingVisibility(false);
                                        view.setVisibility(View.VISIBLE);
                                    } else {
                                        view.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else if (struct.getData() instanceof Map) {
                    // flagMap collects "up" and "down" to pick which adapter to refresh. It can
                    // also collect "request", written by updateStructFields.
                    HashMap<String, Object> flagMap = new HashMap<>();
                    Map<String, Object> data = (Map<String, Object>) struct.getData();
                    Set<String> codes = data.keySet();

                    for (String code : codes) {
                        Map<String, Object> map = (Map<String, Object>) data.get(code);
                        // Codes from the reply that this fragment no longer tracks, or that lack a
                        // struct, are skipped.
                        if (USIndustryFragment.this.codes.contains(code)) {
                            PorDataStruct s = (PorDataStruct) resultMap.get(code);
                            if (s != null) {
                                updateStructFields(code, s, map, flagMap);
                                isNeedRefresh = true;
                                // A code is checked against the up lists first, so it is flagged
                                // "up" if it is on both sides.
                                if (upCodes.contains(code) || upPendingCodes.contains(code)) {
                                    flagMap.put("up", null);
                                } else if (downCodes.contains(code) || downPendingCodes.contains(code)) {
                                    flagMap.put("down", null);
                                }
                            }
                        }
                    }
                    if (isNeedRefresh) {
                        // Posted through mHandler so adapters are only touched on the handler's
                        // thread.
                        mHandler.post(() -> this.notifyUi(flagMap));
                    }
                }
            }
        }

        private void notifyUi(HashMap<String, Object> data) {
            handleUI(data);
        }
    }

    /**
     * 替换list中的相应entry
     */
    private boolean replaceCode(String oldCode, String newCode, boolean upsort) {
        // Returns true only when oldCode has a struct and newCode differs from its current leader.
        // Example: industry X has leader "A" and an update brings "B". "A" leaves the pending
        // list, "B" is added, X's leader becomes "B" and the method returns true, which leads to a
        // new pending request. If the update brings "A" again, it returns false and nothing is
        // re-requested.
        PorDataStruct struct = (PorDataStruct) resultMap.get(oldCode);
        if (struct == null) {
            return false;
        }
        String currCode = struct.getLeaderCode();
        List<String> list = upsort ? upPendingCodes : downPendingCodes;
        // On the first update currCode may be null. Calling equals on newCode handles that, and
        // the removal below then finds nothing.
        if (newCode.equals(currCode)) {
            return false;
        }

        // remove the old code first
        if (list != null) {
            if (list.contains(currCode))
                list.remove(currCode);
            list.add(newCode);
        }
        struct.setLeaderCode(newCode);
        addCode(newCode);
        return true;
    }

    /**
     * Makes sure a code is tracked in codes and has at least an empty struct in resultMap. Null or
     * empty codes are ignored, and repeated calls change nothing.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    /**
     * Compared with reply request ids in handleSortStruct. -1 matches no id unless it is assigned
     * elsewhere.
     */
    private int downSortId = -1;
    /**
     * Copied into fieldList in initViews. Field 153 and the leader codes in 901 (up list) and 902
     * (down list) are read in updateStructFields.
     */
    private String[] listFieldCodes = {"153", "901", "902"};
    /**
     * Requested for leader stocks. Fields 4, 3 and 2 go to the three name setters and 36 to the
     * bracketed change text.
     */
    private String[] detailFieldCodes = {"2", "3", "4", "36"};
    /**
     * Subscribed for industry codes in subscription mode whenever the ranking's membership
     * changes.
     */
    private String[] rankingFieldCodes = {"153", "1", "903", "104", "902", "901"};

    @Override
    public void startMyTimer() {
        // In mode two the base timer drives requests. Otherwise one request is sent straight away.
        if (AppStateFlags.isModeTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void sendRequest() {
        // Clearing codes first means field updates for the previous ranking are dropped until the
        // new ranking re-registers its codes.
        codes.clear();
        requestSortData(true, null);
        requestSortData(false, null);
        if (UsCoreHelper.isUpdateTypeOne()) {
            // The status request passes -1 in subscription mode and 0 in snapshot mode.
            UsCoreHelper.requestTradeStatus(mHandler, -1);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, so the caller handles the tap. Otherwise it
        // scrolls up and, in subscription mode, stops every subscription.
        if (scrollView.getScrollY() == 0) return false;
        scrollView.smoothScrollTo(0, 0);
        if (UsCoreHelper.isUpdateTypeOne()) {
            removeRequest();
        }
        return true;
    }

    @Override
    public void removeRequest() {
        // Without this guard, teardown would also clear the lists when nothing had been requested.
        if (!requestSent) return;

        QuoteSubscriptionManager manager = CoreManager.getInstance().getCore();

        if (UsCoreHelper.isUpdateTypeOne()) {
            manager.unsubscribeSort(UsFieldKeys.usMarketIndustryUpSort, subscriber);
            manager.unsubscribeSort(UsFieldKeys.usMarketIndustryDownSort, subscriber);
            manager.unsubscribeQuote(UsFieldKeys.usMarketIndustryUpIndustryQuote, subscriber);
            manager.unsubscribeQuote(UsFieldKeys.usMarketIndustryDownIndustryQuote, subscriber);
            manager.unsubscribeQuote(UsFieldKeys.usMarketIndustryUpQuote, subscriber);
            manager.unsubscribeQuote(UsFieldKeys.usMarketIndustryDownQuote, subscriber);
            manager.cancelRequest(UsFieldKeys.usMarketStatus);
        } else {
            manager.removeSortSnapshot(UsFieldKeys.usMarketIndustryUpSort);
            manager.removeSortSnapshot(UsFieldKeys.usMarketIndustryDownSort);
            manager.removeQuoteSnapshot(UsFieldKeys.usMarketIndustryUpQuote);
            manager.removeQuoteSnapshot(UsFieldKeys.usMarketIndustryDownQuote);
            manager.removeQuoteSnapshot(UsFieldKeys.usMarketStatus);
        }

        // codes and resultMap are kept. The next sendRequest clears codes again.
        upCodes.clear();
        downCodes.clear();
        upPendingCodes.clear();
        downPendingCodes.clear();
        requestSent = false;
        // The adapters are null-checked because this can run before initViews has created them.
        mHandler.post(() -> {
            if (upAdapter != null) upAdapter.notifyDataSetChanged();
            if (downAdapter != null) downAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a screen view each time the page becomes visible to the user.
        if (isVisibleToUser)
            AppHelper.sendScreenView("USStock_Industry_ADU");
    }

    @Override
    public void updateItem(String code, PorDataStruct struct, Map<String, Object> map) {
    }

    /**
     * Handles two kinds of code. Ranked industries get a name and a change text, and their leader
     * code is tracked. Pending leader stocks get names and a change text. fromMock switches the
     * key mapping done by toServerCode.
     */
    public void updateStructFields(String code, PorDataStruct struct, Map<String, Object> map, Map<String, Object> flagMap) {
        boolean fromMock = UsCoreHelper.isNotSupported();
        if (upCodes.contains(code) || downCodes.contains(code)) {
            struct.setIndustryName(DataLoadScreen.getIndexName(struct.getCode()));

            // 动态填充网络返回的各字段
            if (map.containsKey(UsCoreHelper.toServerCode("153", fromMock))) {
                // A null value becomes "". Otherwise it is formatted to two decimals with a sign
                // flag and gets a "%" appended.
                String chgPercent = map.get(UsCoreHelper.toServerCode("153", fromMock)) == null ? "" : StringUtil.formatDecimalWithSign(map.get(UsCoreHelper.toServerCode("153", fromMock)), 2, true) + "%";
                if (upCodes.contains(code)) {
                    // When formatting gives exactly "0.00%", the text becomes "+0.01%" in the up
                    // list and "-0.01%" in the down list. This keeps its sign in line with the
                    // list, which matters because the adapter picks click sort direction from a
                    // leading "+".
                    if (chgPercent.equals("0.00%")) {
                        chgPercent = "+0.01%";
                    }
                    //上升排行
                    if (map.containsKey(UsCoreHelper.toServerCode("901", fromMock))) {
                        String chg153Code = StockDisplayUtil.getMapString(map, UsCoreHelper.toServerCode("901", fromMock));
                        addCode(chg153Code);
                        // A changed leader sets "request" to true, and handleUI then re-requests
                        // the up pending list.
                        if (!TextUtils.isEmpty(chg153Code) && replaceCode(code, chg153Code, true)) {
                            flagMap.put("request", true);
                        }
                    }
                } else if (downCodes.contains(code)) {
                    if (chgPercent.equals("0.00%")) {
                        chgPercent = "-0.01%";
                    }
                    //下跌排行
                    if (map.containsKey(UsCoreHelper.toServerCode("902", fromMock))) {
                        String chg153Code = StockDisplayUtil.getMapString(map, UsCoreHelper.toServerCode("902", fromMock));
                        addCode(chg153Code);
                        if (!TextUtils.isEmpty(chg153Code) && replaceCode(code, chg153Code, false)) {
                            // flagMap holds a single "request" entry, so in one batch the
                            // direction written last is the one requested.
                            flagMap.put("request", false);
                        }
                    }
                }
                struct.setIndustryChg(chgPercent);
            }
        } else if (upPendingCodes.contains(code) || downPendingCodes.contains(code)) {
            if (map.containsKey(UsCoreHelper.toServerCode("4", fromMock))) {
                struct.setNameEn(StockDisplayUtil.getMapString(map, UsCoreHelper.toServerCode("4", fromMock)));
            }
            if (map.containsKey(UsCoreHelper.toServerCode("3", fromMock))) {
                struct.setNameSc(StockDisplayUtil.getMapString(map, UsCoreHelper.toServerCode("3", fromMock)));
            }
            if (map.containsKey(UsCoreHelper.toServerCode("2", fromMock))) {
                struct.setNameTc(StockDisplayUtil.getMapString(map, UsCoreHelper.toServerCode("2", fromMock)));
            }
            if (map.containsKey(UsCoreHelper.toServerCode("36", fromMock))) {
                // A null value becomes "". Otherwise it is the signed two-decimal value in
                // brackets, for example "(+1.25%)".
                struct.setChgPercentText(map.get(UsCoreHelper.toServerCode("36", fromMock)) == null ? "" : "(" + StringUtil.formatDecimalWithSign(map.get(UsCoreHelper.toServerCode("36", fromMock)), 2, true) + "%)");
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Case 2 ends loading and refreshing and redraws both lists. UIREADY hides two tab views
        // of the pager. 11113 updates the trade status view.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                upAdapter.notifyDataSetChanged();
                downAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                TabPagerFragment.tabLabelTwo.setVisibility(View.GONE);
                break;
            case 11113:
                UsCoreHelper.updateTradeStatusView(lazyMode);
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> flagMap) {
        super.handleQuoteStruct(struct, flagMap);
        String code = struct.getCode();
        if (upCodes.contains(code) || upPendingCodes.contains(code)) {
            flagMap.put("up", null);
        } else if (downCodes.contains(code) || downPendingCodes.contains(code)) {
            flagMap.put("down", null);
        }
    }

    @Override
    public void handleSortStruct(SortStruct struct, HashMap<String, Object> flagMap) {
        if (sortId == struct.getRequestId()) {
            this.requestSortData(true, struct.getCodes());
        }
        if (downSortId == struct.getRequestId()) {
            this.requestSortData(false, struct.getCodes());
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        if (data.containsKey("up")) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                compeleteRefresh();
            }
            upAdapter.notifyDataSetChanged();
        }
        if (data.containsKey("down")) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                compeleteRefresh();
            }
            downAdapter.notifyDataSetChanged();
        }
        if (data.containsKey("request")) {
            // The value is the direction stored by updateStructFields: true for the up pending
            // list, false for the down pending list.
            boolean needupsort = (boolean) data.get("request");
            requestPendingData(needupsort);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // The order matters: showHeader and noRefresh are set before initViews, which reads
        // showHeader.
        rootView = inflater.inflate(ResourceIds.industry_fragment, container, false);
        setLazyMode(AppStateFlags.isModeTwo());
        showHeader = !AppHelper.useNewLayout && AppStateFlags.getTierCode() == 2;
        noRefresh = true;
        initViews();
        return createView(rootView);
    }

    /**
     * Only reads the code list and result map it was given. Both belong to the fragment, which
     * changes them and then calls notifyDataSetChanged.
     */
    public static class IndustryAdapter extends BaseAdapter {

        private List<String> codes = new ArrayList<>();
        private Map<String, Object> results;

        public IndustryAdapter(List<String> codes, Map<String, Object> results) {
            this.codes = codes;
            this.results = results;
        }

        class ViewHolder {
            LinearLayout mainRow;
            TransTextView nameText;
            TransTextView changeText;
            LinearLayout relatedRow;
            TransTextView relatedNameText;
            TransTextView relatedChangeText;
        }

        @Override
        public int getCount() {
            return codes == null ? 0 : codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppHelper.appContext).inflate(
                        ResourceIds.industry_item, parent, false);
                // Row height is 45 density units times the font scale. Example: density 2 and font
                // scale 1.5 give 135 pixels.
                int heightMarginItem2 = (int) (AppHelper.density * 45 * AppHelper.getFontScale());
                convertView.getLayoutParams().height = heightMarginItem2;
                holder = new ViewHolder();
                holder.mainRow = convertView.findViewById(ViewIds.main_row);
                holder.relatedRow = convertView.findViewById(ViewIds.related_row);
                holder.nameText = convertView.findViewById(ViewIds.name_text);
                holder.changeText = convertView.findViewById(ViewIds.change_text);
                holder.relatedNameText = convertView.findViewById(ViewIds.related_name_text);
                holder.relatedChangeText = convertView.findViewById(ViewIds.related_change_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String code = codes.get(position);
            final PorDataStruct struct = (PorDataStruct) results
                    .get(code);
            // With no struct for the code yet, the row is returned without being rebound.
            if (struct == null)
                return convertView;

            // for left name text
            {
                holder.nameText.setText(struct.getIndustryName());

                // for left change text
                final Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, struct.getIndustryChg());
                holder.changeText.setText(struct.getIndustryChg());
                holder.changeText.setTextColor(((Integer) colors[0]));

                // for onclick
                final boolean upsort = struct.getIndustryChg().startsWith("+");
                holder.mainRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Selects this industry on the industry page, sorts it by field 36 and
                        // switches to page 1 of the market tabs.
                        IndustryFragment.instance.selectCode(code);
                        final String bidir = upsort ? "D"
                                : "A";
                        IndustryFragment.instance.setSortOrder("36", bidir);
                        MarketTabFragment.instance.selectPage(1);
                        MarketTabFragment.instance.viewPager.setCurrentItem(1);
                    }

                });

                // The right-hand leader cell is only bound once the leader code has a struct in
                // the shared map.
                final PorDataStruct struct2 = (PorDataStruct) results
                        .get(struct.getLeaderCode());

                if (struct2 != null) {
                    // for right name & code
                    holder.relatedNameText.setText(struct2.getName());

                    // for right change text (percent)
                    final Object[] colors2 = AppHelper.buildPriceStyle(AppHelper.appContext,
                            struct2.getChgPercent());
                    holder.relatedChangeText.setText(struct2.getChgPercent());
                    holder.relatedChangeText.setTextColor(((Integer) colors2[0]));

                    holder.relatedRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the leader stock only when a navigator is available.
                            if (AppHelper.getNavigator() != null)
                                AppHelper.getNavigator().setLoading(struct2.getCode(), true);
                        }

                    });
                }
            }
            return convertView;
        }

    }
}
