/*
 * Shows a paged market overview for up to three markets (index 0 HK, 1 SH, 2 SZ), each page with
 * an advance/decline bar chart, count summaries and the day's top gainer and loser. requestData
 * subscribes the current market's quote codes, or asks for an HTTP refresh on SH/SZ outside mode
 * two, and also starts the top-gainer and top-loser lookups. Pushed quotes arrive in
 * handleQuoteStruct and are buffered per market in hkData, shData or szData; a key marks them in
 * partialPubData, and handleUI later drains the buffer into the views. Sort results come through
 * handleSortStruct and fill upCodes/downCodes, whose subscriptions are swapped as the top codes
 * change. selectTab must run before requestData, because it sets currentTab, categoryCode and
 * requestUrl, and it releases the previous tab's subscriptions first.
 */
package app.home;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.model2.QuoteStruct;
import app.model2.SortStruct;
import app.model.ADQuoteData;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.android.volley.VolleyError;
import app.widget.LoopPagerAdapter;
import app.widget.PageIndicator;
import app.widget.PageSelectListener;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketOverviewFragment3 extends QuoteRefreshFragment
{
    /**
     * Set in onCreateView, so it refers to the most recently created view of this fragment.
     */
    public static MarketOverviewFragment3 instance;

    /**
     * Caches the views of one market page so that updates can reach them without repeated
     * findViewById calls; initViews creates one per market that is shown.
     */
    private class TabHolder
    {
        /**
         * setBarValues sizes the four bars from the up, down, no-change and total counts, in that
         * order: advance, decline, equal, unchanged.
         */
        View equalBar;
        View declineBar;
        View advanceBar;
        View unchangedBar;
        /**
         * Its width is the space the longest bar may fill, less the room kept for its value label.
         */
        View barArea;
        /**
         * hkSummary is visible only on the HK page and marketSummary only on the SH and SZ pages;
         * selectTab switches them.
         */
        LinearLayout hkSummary;
        LinearLayout marketSummary;
        /**
         * Laid over the page in a FrameLayout; showRefreshIndicator toggles it, and it swallows
         * touches while visible.
         */
        RelativeLayout loadingOverlay;
        public TransTextView turnoverChangeText;
        public TransTextView turnoverText;
        /**
         * Filled from field 227 by updateTabData, as a day/month pair with an optional morning
         * suffix.
         */
        public TransTextView dateText;
        /**
         * HK page only: fields 411 and 412; the pair and the separator are hidden when both are
         * "0".
         */
        public TransTextView upCountText;
        public TransTextView downCountText;
        public TransTextView countSeparator;
        /**
         * SH/SZ pages only: fields 413 and 414 from copyQuoteFields.
         */
        public TransTextView marketUpCountText;
        public TransTextView marketDownCountText;
        TransTextView topUpChange, topUpLabel, topDownLabel, topDownChange, noTopUpText, noTopDownText;
        TextView topUpName;
        TextView topDownName;
        View topUpArea;
        View topDownArea;
        TextView advanceLabel;
        TextView equalLabel;
        TextView declineLabel;
        TextView unchangedLabel;
        TextView advanceValue;
        TextView declineValue;
        TextView equalValue;
        TextView unchangedValue;
    }

    /**
     * Field key of the ADQuoteData advance/decline record in quote field maps, used as the string
     * "160".
     */
    private final int priceFieldId = 160;
    /**
     * Passed to the tab strip's setmHeight.
     */
    private final int tabHeight = 35;
    private LinearLayout headerBar;
    private TransTextView statusText;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private PageIndicator pagerController;
    private LinearLayout tabBar;
    private List<View> pageViews;

    private LayoutInflater inflater;

    /**
     * Market indices; tabHolders, currentTab and MenuClickListener all use these, even when a tab
     * is dropped and pager positions shift.
     */
    private final int tabHk = 0;
    private final int tabSh = 1;
    private final int tabSz = 2;

    /**
     * Passed as the option to MenuClickListener and stored in clickedOption; they match the
     * direction values 1 (gainer) and 2 (loser).
     */
    private final int sortUpType = 1;
    private final int sortDownType = 2;

    private final int volumeScale = 10000;

    /**
     * A descending sort on field 153 puts the largest change first and so feeds the gainer list;
     * an ascending sort feeds the loser list.
     */
    private final String sortDesc = "D";
    private final String sortAsc = "A";
    /**
     * Fixed at three slots, indexed by market; a slot for a dropped market stays null.
     */
    private TabHolder[] tabHolders = new TabHolder[3];
    private View rootView;

    /**
     * The fields from marketCode through categoryCode are set by selectTab for the current market;
     * categoryCode goes into every sort request.
     */
    private String marketCode = "";
    private String marketName = "";
    private String categoryCode = "";
    /**
     * Sort key for the top lists; the filters "153>0" and "153<0" treat it as a signed change.
     */
    private String sortFieldId = "153";
    private String filterExpr = "";

    /**
     * HK top codes are kept apart from the SH/SZ ones; showTopStockName chooses between them by
     * currentTab.
     */
    private String hkUpCode = "";
    private String hkDownCode = "";
    public String upCode = "";
    public String downCode = "";
    /**
     * The last stock names that were resolved for the top gainer and loser.
     */
    public String upText = "";
    public String downText = "";

    /**
     * Set by MenuClickListener for the market whose top row was tapped; they are never reset here.
     */
    public boolean openHkUp = false;
    public boolean openShUp = false;
    public boolean openSzDown = false;
    /**
     * firstLoad lets startInitialWait act only once; shouldRefresh decides whether requestData
     * shows the loading overlay.
     */
    public boolean firstLoad = true;
    public boolean shouldRefresh = true;
    public int clickedOption = -1;

    /**
     * Filled from message 7859631 in _refreshUI and cleared on every page change.
     */
    private String[] marketParts;

    public int currentTab = 0;

    /**
     * Null for HK and the quote URL for SH/SZ; requestData passes it to requestRefreshData on the
     * HTTP path.
     */
    private String requestUrl;
    /**
     * HK fields: 160 advance/decline record, 411/412 counts, 227 timestamp, 78 and 419 for the
     * turnover texts; requested for both HSIS.AOI and MAIN.
     */
    private String[] hkFieldIds = {"160", "411", "412", "227", "78", "419"};
    private String[] shSzFieldIds = {"160", "413", "414"};
    private String[] sortFieldIds = {"153"};
    /**
     * Ids of the streamed sort requests; -1 means none is active. upReqId holds the ascending
     * ("A") request and downReqId the descending ("D") one. removeRequest releases both and resets
     * them.
     */
    private int upReqId = -1;
    private int downReqId = -1;

    /**
     * upCodes and downCodes hold the current top lists from the sort stream; oldUpCodes and
     * oldDownCodes keep the previous lists so updateSortSubscription can tell whether they
     * changed.
     */
    public List<String> upCodes = new ArrayList<String>();
    public List<String> downCodes = new ArrayList<String>();
    public List<String> oldUpCodes = new ArrayList<String>();
    public List<String> oldDownCodes = new ArrayList<String>();
    /**
     * The codes requestData last subscribed; removeRequest releases them with fieldList.
     */
    public List<String> codes = new ArrayList<String>();
    /**
     * Fields subscribed for the top codes; setupPager replaces this list with one built from
     * sortFieldIds.
     */
    List<String> subscribedFields = new ArrayList<String>();

    private int tabCount = 3;

    /**
     * Buffers of field values per market, filled by collectQuoteData and emptied by handleUI after
     * it takes a snapshot.
     */
    Map<String, Object> hkData = new HashMap<>();
    Map<String, Object> shData = new HashMap<>();
    Map<String, Object> szData = new HashMap<>();

    /**
     * Copy the advance/decline fields (160, 413, 414) of a live quote into a destination map.
     */
    private void copyQuoteFields(QuoteStruct quoteStruct, Map<String, Object> target) {
        // Keys absent from the quote leave any earlier buffered value in place.
        Map dataMap = quoteStruct.getFieldMap();
        // Only a present, non-null, non-empty 160 value is copied, cast to ADQuoteData.
        if (dataMap.containsKey("160") && dataMap.get("160") != null && !"".equals(dataMap.get("160"))) {
            ADQuoteData adQuoteData = (ADQuoteData) dataMap.get("160");
            if (adQuoteData != null) {
                target.put("160", adQuoteData);
            }
        }
        if (dataMap.containsKey("413")) {
            // A null count is stored as "", so updateTabData sets empty text instead of receiving
            // null.
            String value = (dataMap.get("413") == null) ? "" : (String) dataMap.get("413");
            target.put("413", value);
        }
        if (dataMap.containsKey("414")) {
            String value = (dataMap.get("414") == null) ? "" : (String) dataMap.get("414");
            target.put("414", value);
        }
    }

    /**
     * Show or hide the bar chart of the tab from its advance/decline data.
     */
    private void updateVolumeBars(ADQuoteData data, int tabIndex) {
        // A null record hides the bars but leaves the value texts as they were.
        if (data == null) {
            hideBars(tabIndex);
            return;
        }
        // -1 stands for a missing count; setBarValues returns at once when all four are -1.
        long aValue = (data.getUp() == null) ? -1 : data.getUp();
        long dValue = (data.getDown() == null) ? -1 : data.getDown();
        long eValue = (data.getNoChange() == null) ? -1 : data.getNoChange();
        long unchValue = (data.getTotalCount() == null) ? -1 : data.getTotalCount();
        // Bars are shown only if at least one count is positive; when all four are 0 the chart is
        // hidden, so setBarValues never divides by a zero maximum.
        if (aValue > 0 || dValue > 0 || eValue > 0 || unchValue > 0) {
            tabHolders[tabIndex].equalBar.setVisibility(View.VISIBLE);
            tabHolders[tabIndex].advanceBar.setVisibility(View.VISIBLE);
            tabHolders[tabIndex].declineBar.setVisibility(View.VISIBLE);
            tabHolders[tabIndex].unchangedBar.setVisibility(View.VISIBLE);
            setBarValues(tabIndex, aValue, dValue, eValue, unchValue);
        } else {
            hideBars(tabIndex);
        }
    }

    /**
     * Finds the fragment-level views, builds one page and holder per shown market, then wires the
     * pager; inflater and rootView must already be set.
     */
    private void initViews() {
        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
        tabBar = (LinearLayout) rootView.findViewById(ViewIds.tabBar);
        headerBar = (LinearLayout) rootView.findViewById(ViewIds.headerBar);
        statusText = (TransTextView) rootView.findViewById(ViewIds.statusText);

        // Fixed sizes handed to AppHelper.resizeView; -1 is passed for the width.
        tabStrip.setmHeight(tabHeight);
        AppHelper.resizeView(viewPager, -1, 160);
        AppHelper.resizeView(headerBar, -1, 20);

        pageViews = new ArrayList<View>();
        // Starts at 3 and loses one for each dropped market: SH in panel mode zero, SZ in session
        // mode zero. With a single tab the tab bar is hidden.
        tabCount = 3;
        if (AppStateFlags.isPanelModeZero()) {
            tabCount = tabCount - 1;
        }
        if (AppStateFlags.isSessionModeZero()) {
            tabCount = tabCount - 1;
        }

        if(tabCount == 1){
            tabBar.setVisibility(View.GONE);
        }else{
            tabBar.setVisibility(View.VISIBLE);
        }

        // Holders are indexed by market (0 HK, 1 SH, 2 SZ), as currentTab is; a dropped tab gets none.
        for (int i = 0; i < tabHolders.length; i++) {
            // && binds tighter than ||, so a page is skipped when it is SH in panel mode zero or
            // SZ in session mode zero.
            if (i == tabSh && AppStateFlags.isPanelModeZero() || i == tabSz && AppStateFlags.isSessionModeZero()) continue;
            // pageViews gets the pages in market order with the dropped ones left out, so pager
            // positions can differ from market indices.
            View pageView = inflater.inflate(ResourceIds.overviewPage, null);
            tabHolders[i] = new TabHolder();
            FrameLayout frameLayout = new FrameLayout(AppHelper.currentActivity);
            frameLayout.addView(pageView);
            tabHolders[i].loadingOverlay = (RelativeLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.loadingOverlay, null);
            // Returning true consumes every touch, so the page under a visible overlay cannot be
            // tapped while it loads.
            tabHolders[i].loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The overlay starts hidden; showRefreshIndicator shows it during a load.
            tabHolders[i].loadingOverlay.setVisibility(View.GONE);
            frameLayout.addView(tabHolders[i].loadingOverlay);
            tabHolders[i].barArea = pageView.findViewById(ViewIds.barArea);
            tabHolders[i].advanceLabel = (TextView) pageView.findViewById(ViewIds.advanceLabel);
            tabHolders[i].advanceBar = pageView.findViewById(ViewIds.advanceBar);
            tabHolders[i].advanceValue = (TextView) pageView.findViewById(ViewIds.advanceValue);
            tabHolders[i].declineLabel = (TextView) pageView.findViewById(ViewIds.declineLabel);
            tabHolders[i].declineBar = pageView.findViewById(ViewIds.declineBar);
            tabHolders[i].declineValue = (TextView) pageView.findViewById(ViewIds.declineValue);
            tabHolders[i].equalLabel = (TextView) pageView.findViewById(ViewIds.equalLabel);
            tabHolders[i].equalBar = pageView.findViewById(ViewIds.equalBar);
            tabHolders[i].equalValue = (TextView) pageView.findViewById(ViewIds.equalValue);
            tabHolders[i].unchangedLabel = (TextView) pageView.findViewById(ViewIds.unchangedLabel);
            tabHolders[i].unchangedBar = pageView.findViewById(ViewIds.unchangedBar);
            tabHolders[i].unchangedValue = (TextView) pageView.findViewById(ViewIds.unchangedValue);

            AppHelper.applyTextSize(tabHolders[i].advanceLabel, 14f);
            AppHelper.applyTextSize(tabHolders[i].declineLabel, 14f);
            AppHelper.applyTextSize(tabHolders[i].equalLabel, 14f);
            AppHelper.applyTextSize(tabHolders[i].unchangedLabel, 14f);
            AppHelper.applyTextSize(tabHolders[i].advanceValue, 14f);
            AppHelper.applyTextSize(tabHolders[i].declineValue, 14f);
            AppHelper.applyTextSize(tabHolders[i].equalValue, 14f);
            AppHelper.applyTextSize(tabHolders[i].unchangedValue, 14f);
            // Bars start at width 0; setBarWidth later gives them their real widths.
            AppHelper.resizeView(tabHolders[i].advanceBar, 0, 15);
            AppHelper.resizeView(tabHolders[i].declineBar, 0, 15);
            AppHelper.resizeView(tabHolders[i].equalBar, 0, 15);
            AppHelper.resizeView(tabHolders[i].unchangedBar, 0, 15);

            tabHolders[i].hkSummary = (LinearLayout) pageView.findViewById(ViewIds.hkSummary);
            tabHolders[i].upCountText = (TransTextView) pageView.findViewById(ViewIds.upCountText);
            tabHolders[i].countSeparator = (TransTextView) pageView.findViewById(ViewIds.countSeparator);
            tabHolders[i].downCountText = (TransTextView) pageView.findViewById(ViewIds.downCountText);
            tabHolders[i].dateText = (TransTextView) pageView.findViewById(ViewIds.dateText);
            tabHolders[i].turnoverText = (TransTextView) pageView.findViewById(ViewIds.turnoverText);
            tabHolders[i].turnoverChangeText = (TransTextView) pageView.findViewById(ViewIds.turnoverChangeText);
            tabHolders[i].marketSummary = (LinearLayout) pageView.findViewById(ViewIds.marketSummary);
            tabHolders[i].marketUpCountText = (TransTextView) pageView.findViewById(ViewIds.marketUpCountText);
            tabHolders[i].marketDownCountText = (TransTextView) pageView.findViewById(ViewIds.marketDownCountText);
            tabHolders[i].topUpName = (TextView) pageView.findViewById(ViewIds.topUpName);
            tabHolders[i].topUpLabel = (TransTextView) pageView.findViewById(ViewIds.topUpLabel);
            tabHolders[i].topUpChange = (TransTextView) pageView.findViewById(ViewIds.topUpChange);
            tabHolders[i].noTopUpText = (TransTextView) pageView.findViewById(ViewIds.noTopUpText);
            tabHolders[i].topDownName = (TextView) pageView.findViewById(ViewIds.topDownName);
            tabHolders[i].topDownLabel = (TransTextView) pageView.findViewById(ViewIds.topDownLabel);
            tabHolders[i].topDownChange = (TransTextView) pageView.findViewById(ViewIds.topDownChange);
            tabHolders[i].noTopDownText = (TransTextView) pageView.findViewById(ViewIds.noTopDownText);
            tabHolders[i].topDownArea = pageView.findViewById(ViewIds.topDownArea);
            tabHolders[i].topUpArea = pageView.findViewById(ViewIds.topUpArea);
            AppHelper.applyTextSize(tabHolders[i].topUpName, 13f);
            AppHelper.applyTextSize(tabHolders[i].topDownName, 13f);
            pageViews.add(frameLayout);
            // Both top-row texts on a side share one listener, which carries the market index and
            // the side.
            MenuClickListener onUpMore = new MenuClickListener(i, sortUpType);
            MenuClickListener onDownMore = new MenuClickListener(i, sortDownType);
            tabHolders[i].topUpName.setOnClickListener(onUpMore);
            tabHolders[i].topUpLabel.setOnClickListener(onUpMore);
            tabHolders[i].topDownName.setOnClickListener(onDownMore);
            tabHolders[i].topDownLabel.setOnClickListener(onDownMore);
            // Attribute order fall, neutral, rise, accent gives indices 0 to 3.
            TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.fallColor, AttrIds.neutralColor,  AttrIds.riseColor, AttrIds.accentColor});
            int upColor, downColor, plainColor, openUpColor;
            // With upDownColor 0, the rise colour (index 2) becomes upColor and the fall colour
            // (index 0) plainColor; otherwise the two swap. downColor is index 1 and openUpColor
            // index 3 in both cases.
            if (SettingHelper.upDownColor == 0) {
                plainColor = ta.getColor(0, Color.WHITE);
                downColor = ta.getColor(1, Color.WHITE);
                upColor = ta.getColor(2, Color.WHITE);
                openUpColor = ta.getColor(3, Color.WHITE);
                // The TypedArray is recycled in each branch once all four colours are read.
                ta.recycle();
            } else {
                upColor = ta.getColor(0, Color.WHITE);
                downColor = ta.getColor(1, Color.WHITE);
                plainColor = ta.getColor(2, Color.WHITE);
                openUpColor = ta.getColor(3, Color.WHITE);
                ta.recycle();
            }

            // plainColor goes into the flatColor parameter, so it colours the equal views and the
            // down-count texts.
            applyColors(upColor, plainColor, downColor, openUpColor, i);

        }
        // Must run after every holder exists, because setupPager calls selectTab(0), which reads
        // tabHolders[0].
        setupPager();
    }

    /**
     * Apply color scheme to text and bar views for the given tab.
     */
    private void applyColors(int upColor, int flatColor, int downColor, int openColor, int tab) {
        // tab must be a market whose holder was created, or these calls hit a null holder.
        tabHolders[tab].advanceLabel.setTextColor(upColor);
        tabHolders[tab].advanceBar.setBackgroundColor(upColor);
        tabHolders[tab].advanceValue.setTextColor(upColor);
        tabHolders[tab].declineLabel.setTextColor(downColor);
        tabHolders[tab].declineBar.setBackgroundColor(downColor);
        tabHolders[tab].declineValue.setTextColor(downColor);
        tabHolders[tab].equalLabel.setTextColor(flatColor);
        tabHolders[tab].equalBar.setBackgroundColor(flatColor);
        tabHolders[tab].equalValue.setTextColor(flatColor);
        tabHolders[tab].unchangedLabel.setTextColor(openColor);
        tabHolders[tab].unchangedBar.setBackgroundColor(openColor);
        tabHolders[tab].unchangedValue.setTextColor(openColor);

        // The count texts use the up colour for advances and the flat colour for declines.
        tabHolders[tab].marketUpCountText.setTextColor(upColor);
        tabHolders[tab].marketDownCountText.setTextColor(flatColor);
        tabHolders[tab].upCountText.setTextColor(upColor);
        tabHolders[tab].downCountText.setTextColor(flatColor);
    }

    /**
     * Show a brief loading wait if needed (used for top item/stock name).
     */
    private void startInitialWait() {
        // Acts only on the first call for this fragment: it passes codes 77, 78 and 79 to the
        // inherited startWait and clears firstLoad.
        if (firstLoad) {
            code108 = new String[]{"77", "78", "79"};
            isStruct108 = false;
            hasWait = false;
            startWait(code108);
            firstLoad = false;
        }
    }

    /**
     * Refresh top sort subscriptions for the given sort direction if codes changed.
     */
    private void updateSortSubscription(List<String> codes, int type) {
        // A new subscription is sent only when the new list holds a code that is not in the old
        // one; the same list or a subset sends nothing. For example, old [X] and new [Y] passes
        // [X] to cacheCodeNameLists, the call removeRequest uses for dropped lists, and then
        // submits [Y].
        if (type == 1 && !oldUpCodes.containsAll(codes)) {
            if (oldUpCodes.size() > 0) {
                RequestCommand.cacheCodeNameLists(oldUpCodes, subscribedFields);
            }
            RequestCommand.submitCodeListRequest(codes, subscribedFields, commandType);
        }
        if (type == 2 && !oldDownCodes.containsAll(codes)) {
            if (oldDownCodes.size() > 0) {
                RequestCommand.cacheCodeNameLists(oldDownCodes, subscribedFields);
            }
            RequestCommand.submitCodeListRequest(codes, subscribedFields, commandType);
        }

    }
    /**
     * HK always uses the streamed sort through fetchStatusSync. SH and SZ use it only in panel or
     * session mode two, and otherwise make a one-off HTTP query through requestTopItem. The
     * previous request id is passed in and the returned id replaces it.
     */
    private void requestTopSort(String sortType, int tab, int direction) {
        if (sortType.equals("A")) {
            filterExpr = "153>0";
            if (tab == 0) {
                // "A" results are stored under upReqId, and handleSortStruct routes them into
                // downCodes.
                upReqId = RequestCommand.fetchStatusSync("6", upReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
            } else if (tab == 1) {
                if (AppStateFlags.isPanelModeTwo()) {
                    upReqId = RequestCommand.fetchStatusSync("6", upReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
                } else {
                    // Before the HTTP path is used, the streamed list is passed to
                    // cacheCodeNameLists and cleared, so handleUI stops matching its first code.
                    if (upCodes.size() > 0) {
                        RequestCommand.cacheCodeNameLists(upCodes, subscribedFields);
                        upCodes.clear();
                    }
                    requestTopItem(direction, tab, sortType);
                }
            } else {
                if (AppStateFlags.isSessionModeTwo()) {
                    upReqId = RequestCommand.fetchStatusSync("6", upReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
                } else {
                    if (upCodes.size() > 0) {
                        RequestCommand.cacheCodeNameLists(upCodes, subscribedFields);
                        upCodes.clear();
                    }
                    requestTopItem(direction, tab, sortType);
                }
            }
        }
        if (sortType == "D") {
            filterExpr = "153<0";
            if (tab == 0) {
                // "D" results are stored under downReqId, and handleSortStruct routes them into
                // upCodes.
                downReqId = RequestCommand.fetchStatusSync("6", downReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
            } else if (tab == 1) {
                if (AppStateFlags.isPanelModeTwo()) {
                    downReqId = RequestCommand.fetchStatusSync("6", downReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
                } else {
                    if (downCodes.size() > 0) {
                        RequestCommand.cacheCodeNameLists(downCodes, subscribedFields);
                        downCodes.clear();
                    }
                    requestTopItem(direction, tab, sortType);
                }
            } else {
                if (AppStateFlags.isSessionModeTwo()) {
                    downReqId = RequestCommand.fetchStatusSync("6", downReqId, commandType, categoryCode, sortFieldId, sortType, 0, 1, "", "", "");
                } else {
                    if (downCodes.size() > 0) {
                        RequestCommand.cacheCodeNameLists(downCodes, subscribedFields);
                        downCodes.clear();
                    }
                    requestTopItem(direction, tab, sortType);
                }
            }
        }
    }

    /**
     * Builds a sort URL for one row (from=0, size=1) of the market's category, filtered by the
     * sign of field 153, and shows the result in the given tab's top-up or top-down views.
     */
    private void requestTopItem(final int direction, final int tab, final String sortType) {
        // Direction 1 keeps only positive changes (gainer) and 2 only negative ones (loser), so a
        // market with no rising stock yields no row.
        String filter = direction == 1 ? "&filters=153>0" : "&filters=153<0";
        String sortUrl;
        // Tab 1 uses the SH market parameter and any other tab the SZ one; HK never gets here
        // because tab 0 always takes the streamed path.
        if (tab == 1) {
            sortUrl = AppHelper.getString2(StringIds.sortUrl,RequestCommand.shMarketParam) + "?reqID=6&category=" + categoryCode + "&sortFieldID=" + sortFieldId + "&sort=" + sortType + "&from=0&size=1&customFields=153" + filter;
        } else {
            sortUrl = AppHelper.getString2(StringIds.sortUrl,RequestCommand.szMarketParam) + "?reqID=6&category=" + categoryCode + "&sortFieldID=" + sortFieldId + "&sort=" + sortType + "&from=0&size=1&customFields=153" + filter;
        }
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // The fourth element (index 3) holds the row as "code,change", for example
                // "X,1.25", split into items[0] and items[1]. A row that does not split into
                // exactly two parts leaves the views unchanged.
                if (response != null && response.size() >= 4) {
                    String[] items = response.get(3).split(",");
                    if (items.length == 2) {
                        if (items[0] != null && !TextUtils.isEmpty(items[0])) {
                            // showTopStockName writes to the holder of currentTab, not to the tab
                            // captured here.
                            if (direction == 1) {
                                upCode = items[0];
                                showTopStockName(true);
                            }
                            if (direction == 2) {
                                downCode = items[0];
                                showTopStockName(false);
                            }
                        }

                        if (direction == 1) {
                            showTopChange(items, tabHolders[tab].topUpLabel, tabHolders[tab].topUpChange, direction, tab);
                        } else if (direction == 2) {
                            showTopChange(items, tabHolders[tab].topDownLabel, tabHolders[tab].topDownChange, direction, tab);
                        }
                    }
                } else {
                    // With no row, the "no gainer"/"no loser" text takes the place of the top area
                    // and name.
                    if (direction == 1) {
                        tabHolders[tab].topUpArea.setVisibility(View.GONE);
                        tabHolders[tab].noTopUpText.setVisibility(View.VISIBLE);
                        tabHolders[tab].topUpName.setVisibility(View.GONE);
                    } else if (direction == 2) {
                        tabHolders[tab].topDownArea.setVisibility(View.GONE);
                        tabHolders[tab].noTopDownText.setVisibility(View.VISIBLE);
                        tabHolders[tab].topDownName.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            // A failed request does nothing, so the previous top display stays.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, sortUrl, "");
    }

    /**
     * Update top gainer/loser area with percent change and colors.
     */
    private void showTopChange(String[] items, TransTextView textView, TransTextView tView, int direction, int tab) {
        // An empty change becomes NaN; anything else goes through parseFloatSafe.
        float result = items[1].isEmpty()? Float.NaN :StringUtil.parseFloatSafe(items[1]);
        if (result == Float.NaN) {
            if (direction == 1) {
                tabHolders[tab].topUpArea.setVisibility(View.GONE);
                tabHolders[tab].noTopUpText.setVisibility(View.VISIBLE);
                tabHolders[tab].topUpName.setVisibility(View.GONE);
            } else if (direction == 2) {
                tabHolders[tab].topDownArea.setVisibility(View.GONE);
                tabHolders[tab].noTopDownText.setVisibility(View.VISIBLE);
                tabHolders[tab].topDownName.setVisibility(View.GONE);
            }
        } else {
            // The change is formatted with formatFixed4 to 2 places and parsed back, so the sign
            // test uses the value as it will be displayed.
            String value = StringUtil.formatFixed4(result, 2);
            tView.setText("");
            // A gainer needs a change of at least 0 and gets a "+" prefix, so 1.50 shows as
            // "+1.50%"; a zero change counts as a gainer here.
            if (direction == 1 ) {
                    float changeValue = StringUtil.parseFloatSafe(value);
                    if (changeValue >= 0) {
                        textView.setText(AppHelper.getString2(StringIds.topGainerLabel));
                        String text = "+" + value + "%";
                        Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, value + "");
                        tView.setTextColor((Integer) colors[0]);
                        tView.setText(text);

                        tabHolders[tab].topUpArea.setVisibility(View.VISIBLE);
                        tabHolders[tab].noTopUpText.setVisibility(View.GONE);
                        tabHolders[tab].topUpName.setVisibility(View.VISIBLE);
                    } else {
                        tabHolders[tab].topUpArea.setVisibility(View.GONE);
                        tabHolders[tab].noTopUpText.setVisibility(View.VISIBLE);
                        tabHolders[tab].topUpName.setVisibility(View.GONE);
                    }
                } else if (direction == 2){
                    // A loser needs a negative change; the minus sign is already in the value, so
                    // -0.80 shows as "-0.80%".
                    float changeValue = StringUtil.parseFloatSafe(value);
                    if (changeValue < 0) {
                        textView.setText(AppHelper.getString2(StringIds.topLoserLabel));
                        String text = value + "%";
                        Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, value + "");
                        tView.setTextColor((Integer) colors[0]);
                        tView.setText(text);

                        tabHolders[tab].topDownArea.setVisibility(View.VISIBLE);
                        tabHolders[tab].noTopDownText.setVisibility(View.GONE);
                        tabHolders[tab].topDownName.setVisibility(View.VISIBLE);
                    } else {
                        tabHolders[tab].topDownArea.setVisibility(View.GONE);
                        tabHolders[tab].noTopDownText.setVisibility(View.VISIBLE);
                        tabHolders[tab].topDownName.setVisibility(View.GONE);
                    }
                }
        }
    }
    /**
     * Set width of a bar view based on value and scale.
     */
    private void setBarWidth(View bar, long value, Double scale) {
        // Assumes the bar sits in a LinearLayout. The width is value × scale truncated to int,
        // with a floor of 1 px: 300 × 0.5 gives 150, and 1 × 0.5 = 0.5 gives 1. A negative scale
        // or a -1 value also ends at 1 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
        if (Double.valueOf(value * scale) < 1) {
            layoutParams.width = 1;
        } else
            layoutParams.width = (int) (value * scale);
        bar.setLayoutParams(layoutParams);
    }

    /**
     * Hide bar chart items for a tab.
     */
    private void hideBars(int tab) {
        // Only the bars are hidden; the value texts keep their last numbers.
        tabHolders[tab].equalBar.setVisibility(View.GONE);
        tabHolders[tab].advanceBar.setVisibility(View.GONE);
        tabHolders[tab].declineBar.setVisibility(View.GONE);
        tabHolders[tab].unchangedBar.setVisibility(View.GONE);
    }
    /**
     * Update summary data and bar chart for a tab.
     */
    private void updateTabData(int tab, Map<String, Object> dataMap) {
        // An empty snapshot changes nothing; handleUI's snapshots hold only the fields that
        // arrived since the last draw, so missing keys leave their views as they were.
        if (dataMap == null||dataMap.size()<=0) return;
        // SH/SZ pages show only 413/414; the HK page shows 411/412 and the timestamp.
        if (tab != 0) {
            if (dataMap.containsKey("413")) {
                tabHolders[tab].marketUpCountText.setText((String) dataMap.get("413"));
            }
            if (dataMap.containsKey("414")) {
                tabHolders[tab].marketDownCountText.setText((String) dataMap.get("414"));
            }
        } else {
            String ua = null;
            String da = null;
            if (dataMap.containsKey("411")) {
                ua = (String) dataMap.get("411");
                tabHolders[tab].upCountText.setText(ua);

            }
            if (dataMap.containsKey("412")) {
                da = (String) dataMap.get("412");
                tabHolders[tab].downCountText.setText(da);

            }
            // A count that is absent in this snapshot leaves its variable null, so the pair stays
            // visible unless both arrived as "0".
            if("0".equals(ua) && "0".equals(da)){
                tabHolders[tab].countSeparator.setVisibility(View.GONE);
                tabHolders[tab].upCountText.setVisibility(View.GONE);
                tabHolders[tab].downCountText.setVisibility(View.GONE);
            }else{
                tabHolders[tab].countSeparator.setVisibility(View.VISIBLE);
                tabHolders[tab].upCountText.setVisibility(View.VISIBLE);
                tabHolders[tab].downCountText.setVisibility(View.VISIBLE);
            }
            if (dataMap.containsKey("227")) {
                String dateTime = (String) dataMap.get("227");
                // The hour is read with the pattern's "hh"; times before hour 13 get the morning
                // suffix. Day and month below 10 get a leading zero, so day 7 of month 3 gives "
                // (07/03 …)".
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    Date date = dateFormat.parse(dateTime);
                    int hours = date.getHours();
                    int months = date.getMonth() + 1;
                    int dates = date.getDate();
                    String mth = (months < 10) ? "0" + months : months + "";
                    String day = (dates < 10) ? "0" + dates : dates + "";
                    if (hours < 13) {
                        tabHolders[tab].dateText.setText(" (" + day + "/" + mth + " " + AppHelper.getString2(StringIds.morningSuffix) + ")");
                    } else {
                        tabHolders[tab].dateText.setText(" (" + day + "/" + mth + ")");
                    }
                } catch (ParseException e) {
                    // A timestamp that cannot be parsed is only logged, and dateText keeps its
                    // previous text.
                    e.printStackTrace();
                }
            }
        }
        // The record is passed on even when its value is null, which hides the bars.
        if (dataMap.containsKey(priceFieldId + "")) {
            ADQuoteData adQuoteData = (ADQuoteData) dataMap.get(priceFieldId + "");
            updateVolumeBars(adQuoteData, tab);
        }
    }

    /**
     * Show top change stock name on UI.
     */
    private void showTopStockName(boolean up) {
        // Resolves the current top code into a name from static stock data for the current market
        // and language. If no name is found yet, startInitialWait is tried, and structList calls
        // this again later.
        String stockName = "";
        String sCode = "";
        TextView target = null;
        if (up) {
            // Tab 0 reads the HK codes set by handleSortStruct; the other tabs read
            // upCode/downCode, which handleSortStruct or requestTopItem set.
            sCode = currentTab == 0 ? hkUpCode : upCode;
            target = tabHolders[currentTab].topUpName;
        } else {
            sCode = currentTab == 0 ? hkDownCode : downCode;
            target = tabHolders[currentTab].topDownName;
        }
        if (!TextUtils.isEmpty(sCode)) {
            stockName = DataLoadScreen.getStockField(currentTab,sCode, SettingHelper.globalLan);
            if (!TextUtils.isEmpty(stockName)) {
                if (up) {
                    upText = stockName;
                } else {
                    downText = stockName;
                }
                target.setText(stockName);
            } else {
                startInitialWait();
            }
        }
    }

    /**
     * Process incoming quote struct and update partial data maps for current tab.
     */
    private void collectQuoteData(QuoteStruct quoteStruct, HashMap<String, Object> partialPubData) {
        // Runs for each pushed quote. It buffers the fields for the current market and puts a key
        // with a null value into partialPubData ("0", "1" or "2", or a stock code); handleUI
        // checks only whether the key is present.
        String code = quoteStruct.getCode();
        String val;
        Map dataMap = quoteStruct.getFieldMap();
        if (currentTab == 0) {
            // HSIS.AOI supplies the advance/decline record, the counts and the timestamp; MAIN
            // supplies the two turnover fields. Both go into hkData.
            if (code.equals("HSIS.AOI")) {
                if (dataMap.containsKey(priceFieldId + "") && dataMap.get(priceFieldId + "") != null && !"".equals(dataMap.get(priceFieldId + ""))) {
                    ADQuoteData adQuoteData = (ADQuoteData) dataMap.get(priceFieldId + "");
                    if (adQuoteData != null) {
                        hkData.put(priceFieldId + "", adQuoteData);
                    }
                }
                if (dataMap.containsKey("411")) {
                    // A null count becomes "0", which updateTabData treats as zero and hides when
                    // both counts are zero.
                    String value = (dataMap.get("411") == null) ? "0" : (String) dataMap.get("411");
                    hkData.put("411", value);
                }
                if (dataMap.containsKey("412")) {
                    String value = (dataMap.get("412") == null) ? "0" : (String) dataMap.get("412");
                    hkData.put("412", value);
                }
                if (dataMap.containsKey("227")) {
                    String value = (dataMap.get("227") == null) ? "" : dataMap.get("227").toString();
                    hkData.put("227", value);
                }
                if (hkData != null && hkData.size() > 0) {
                    isNeedRefresh = true;
                    partialPubData.put(0 + "", null);
                }
            } else if (code.equals("MAIN")) {
                if (dataMap.containsKey("78")) {
                    // Turnover uses abbreviated units in English and Chinese units otherwise, both
                    // with 2 decimals.
                    if (SettingHelper.globalLan == SettingHelper.ENG) {
                        val = (dataMap.get("78") != null) ? StringUtil.formatAbbreviatedUnits(StringUtil.parseDouble(dataMap.get("78").toString()), 2) : "";
                    } else {
                        val = (dataMap.get("78") != null) ? StringUtil.formatChineseUnits(StringUtil.parseDouble(dataMap.get("78").toString()), 2) : "";
                    }
                    hkData.put("78", val);
                }
                if (dataMap.containsKey("419")) {
                    // The change is formatted to 2 decimals and given a "%" suffix; null becomes
                    // "".
                    val = (dataMap.get("419") == null) ? "" : StringUtil.formatFixed4(dataMap.get("419").toString(), 2) + "%";
                    hkData.put("419", val);
                }

                if (hkData != null && hkData.size() > 0) {
                    isNeedRefresh = true;
                    partialPubData.put(0 + "", null);
                }
            }


        } else if (code.equals("CSI.000001") && currentTab == 1) {
            copyQuoteFields(quoteStruct, shData);
            if (shData != null && shData.size() > 0) {
                isNeedRefresh = true;
                partialPubData.put(1 + "", null);
            }
        } else if (code.equals("SZSE.395099") && currentTab == 2) {
            copyQuoteFields(quoteStruct, szData);
            if (szData != null && szData.size() > 0) {
                isNeedRefresh = true;
                partialPubData.put(2 + "", null);
            }
        }
        // For any code in either top list, field 153 is stored under the code itself, whatever the
        // tab; handleUI passes it to updateTopChange.
        if (upCodes.contains(code) || downCodes.contains(code)) {
            if (dataMap.containsKey("153")) {
                val = (dataMap.get("153") != null) ? dataMap.get("153").toString() : "";
                partialPubData.put(code, val);
                isNeedRefresh = true;
            }
        }
    }

    /**
     * Update the HK turnover summary values.
     */
    private void updateMainSummary(Map<String, Object> dataMap) {
        // Writes only to the HK holder; handleUI calls it on tab 0 alone.
        if (dataMap == null||dataMap.size()<=0) return;
        if (dataMap.containsKey("78")) {
            tabHolders[0].turnoverText.setText((String) dataMap.get("78"));
        }
        if (dataMap.containsKey("419")) {
            tabHolders[0].turnoverChangeText.setText((String) dataMap.get("419"));
        }
    }

    /**
     * Shows a streamed top change: an empty value or one starting with "-" hides the gainer, and
     * an empty value or one of 0 or more hides the loser. Otherwise the label, colour and signed
     * 2-decimal percentage are set and the name is looked up.
     */
    private void updateTopChange(String val, int sortType) {
            if (sortType == 1) {
                if (TextUtils.isEmpty(val) || val.startsWith("-")) {
                    tabHolders[currentTab].topUpArea.setVisibility(View.GONE);
                    tabHolders[currentTab].noTopUpText.setVisibility(View.VISIBLE);
                    tabHolders[currentTab].topUpName.setVisibility(View.GONE);
                } else{
                    if (!TextUtils.isEmpty(val)) {
                        Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, val + "");
                        tabHolders[currentTab].topUpLabel.setText(AppHelper.getString2(StringIds.topGainerLabel));
                        tabHolders[currentTab].topUpChange.setTextColor((Integer) colors[0]);
                        tabHolders[currentTab].topUpChange.setText(StringUtil.formatDecimalWithSign(val, 2, true) + "%");
                        tabHolders[currentTab].topUpArea.setVisibility(View.VISIBLE);
                        tabHolders[currentTab].noTopUpText.setVisibility(View.GONE);
                        tabHolders[currentTab].topUpName.setVisibility(View.VISIBLE);
                    }
                    showTopStockName(true);
                }
            } if (sortType == 2) {
                if ("".equals(val) || (StringUtil.parseDouble(val) >= 0)) {
                    tabHolders[currentTab].topDownArea.setVisibility(View.GONE);
                    tabHolders[currentTab].noTopDownText.setVisibility(View.VISIBLE);
                    tabHolders[currentTab].topDownName.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(val)) {
                        Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, val + "");
                        tabHolders[currentTab].topDownLabel.setText(AppHelper.getString2(StringIds.topLoserLabel));
                        tabHolders[currentTab].topDownChange.setTextColor((Integer) colors[0]);
                        tabHolders[currentTab].topDownChange.setText(StringUtil.formatDecimalWithSign(val, 2, true) + "%");
                        tabHolders[currentTab].topDownArea.setVisibility(View.VISIBLE);
                        tabHolders[currentTab].noTopDownText.setVisibility(View.GONE);
                        tabHolders[currentTab].topDownName.setVisibility(View.VISIBLE);
                    }
                    showTopStockName(false);
            }
        }
    }

    /**
     * Scales the bars so that the largest count's bar fills barArea, less the width of its value
     * label plus a margin. max is positive here, since updateVolumeBars calls this only when some
     * count exceeds 0. The value texts are set before measuring, so the measured width is that of
     * the new label.
     */
    private synchronized void setBarValues(int tab, long a, long d, long e, long unch) {
        if (a == -1 && d == -1 && e == -1 && unch == -1) {
            return;
        } else {
            tabHolders[tab].advanceValue.setText(a + "");
            tabHolders[tab].declineValue.setText(d + "");
            tabHolders[tab].equalValue.setText(e + "");
            tabHolders[tab].unchangedValue.setText(unch + "");
            // When counts tie, the first match in the order advance, decline, equal, unchanged
            // gives the label that is measured.
            double max = Math.max(Math.max(a, d), Math.max(e, unch));
            int height = 12;
            View view = null;
            int width = 0;
            if (max == a) {
                view = tabHolders[tab].advanceValue;
            } else if (max == d) {
                view = tabHolders[tab].declineValue;
            } else if (max == e) {
                view = tabHolders[tab].equalValue;
            } else if (max == unch) {
                view = tabHolders[tab].unchangedValue;
            }
            // measure(0, 0) asks for the label's natural size without constraints.
            view.measure(0, 0);
            width = view.getMeasuredWidth();
            // the widest value label plus a font-scaled margin is left free beside the longest bar
            width = width + (int) (AppHelper.getFontScale() * height * AppHelper.density);
            // Example: barArea 600 px, max = a = 300, label 40 px, font scale 1, density 2 →
            // margin 24, reserve 64, scale 536/300 ≈ 1.79. The advance bar is then 536 px and a
            // count of 150 gets 268 px. Before layout barArea is 0 wide, the scale is negative and
            // every bar floors to 1 px.
            Double scale = (tabHolders[tab].barArea.getWidth() - width) / max;
            setBarWidth(tabHolders[tab].advanceBar, a, scale);
            setBarWidth(tabHolders[tab].declineBar, d, scale);
            setBarWidth(tabHolders[tab].equalBar, e, scale);
            setBarWidth(tabHolders[tab].unchangedBar, unch, scale);
        }
    }

    /**
     * Sets the tab titles, attaches the looping adapter over pageViews and links page changes to
     * selectTab and requestData. HomeFragment.instance must exist, since its refreshLayout is
     * passed to the indicator.
     */
    public void setupPager() {
        String[] titles;
        // When isPanelReady is true only the HK title is used; otherwise the titles follow the
        // same mode checks as initViews.
        if (!AppStateFlags.isPanelReady()) {
            if (AppStateFlags.isPanelModeZero()) {
                titles = new String[]{AppHelper.getString2(StringIds.hkTabTitle), AppHelper.getString2(StringIds.szTabTitle)};
            } else if (AppStateFlags.isSessionModeZero()) {
                titles = new String[]{AppHelper.getString2(StringIds.hkTabTitle), AppHelper.getString2(StringIds.shTabTitle)};
            } else {
                titles = new String[]{AppHelper.getString2(StringIds.hkTabTitle), AppHelper.getString2(StringIds.shTabTitle), AppHelper.getString2(StringIds.szTabTitle)};
            }
        } else {
            titles = new String[]{AppHelper.getString2(StringIds.hkTabTitle)};
        }
        viewPager.setAdapter(new LoopPagerAdapter(pageViews));
        pagerController = new PageIndicator(tabHolders.length, new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change drops the old market parts, switches the market and forces a load
                // with the overlay.
                MarketOverviewFragment3.this.marketParts = null;
                tabStrip.setCurrentItem(position);
                // Without SH the second page is SZ.
                selectTab(position == tabSh && AppStateFlags.isPanelModeZero() ? tabSz : position);
                shouldRefresh = true;
                requestData();
            }
        }, tabBar, HomeFragment.instance.refreshLayout);
        viewPager.setOnPageChangeListener(pagerController);
        if(tabCount == 1){
            tabStrip.setVisibility(View.GONE);
        }else{
            tabStrip.setVisibility(View.VISIBLE);
        }
        tabStrip.setTitles(viewPager, titles);
        // selectTab(0) also calls removeRequest, which at this point has nothing subscribed to
        // release.
        selectTab(0);
        tabStrip.setCurrentItem(0);
        subscribedFields = StockDisplayUtil.arrayToList(sortFieldIds);
    }

    /**
     * Clears and rebuilds the subscription for the current market, then asks for both top rows.
     * The overlay is shown unless a refresh is already running or shouldRefresh is false, which
     * _refreshUI sets for message 201.
     */
    public void requestData() {
        if (!isRefreshing && shouldRefresh) {
            showRefreshIndicator(true);
        }
        // fieldList is replaced per tab, so removeRequest always releases the fields that belong
        // to the codes in codes.
        codes.clear();
        fieldList.clear();
        if (currentTab == 0) {
            codes.add("HSIS.AOI");
            codes.add("MAIN");
            fieldList = StockDisplayUtil.arrayToList(hkFieldIds);
            RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
        } else if (currentTab == 1) {
            if (AppStateFlags.isPanelModeTwo()) {
                codes.add("CSI.000001");
                fieldList = StockDisplayUtil.arrayToList(shSzFieldIds);
                RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
            } else {
                // SH/SZ outside mode two fetch by HTTP with the URL from selectTab, passing
                // mHandler for the result.
                RequestCommand.requestRefreshData(requestUrl, "CSI.000001", mHandler, "", false);
            }
        } else if (currentTab == 2) {
            if (AppStateFlags.isSessionModeTwo()) {
                codes.add("SZSE.395099");
                fieldList = StockDisplayUtil.arrayToList(shSzFieldIds);
                RequestCommand.submitCodeListRequest(codes, fieldList, commandType);
            } else {
                RequestCommand.requestRefreshData(requestUrl, "SZSE.395099", mHandler, "", false);
            }
        }
        // The "D" query is paired with direction 1 (gainer) and the "A" query with direction 2
        // (loser).
        requestTopSort(sortDesc, currentTab, 1);
        requestTopSort(sortAsc, currentTab, 2);
    }

    /**
     * Toggles the current tab's overlay on the handler thread and turns the primary fragment's
     * pull-to-refresh off while the overlay is up. Nothing happens while isRefreshing is true.
     */
    public void showRefreshIndicator(final boolean show) {
        if (tabHolders != null && tabHolders.length >= currentTab && currentTab >= 0) {
            final RelativeLayout overlay = tabHolders[currentTab].loadingOverlay;
            if (overlay != null && !isRefreshing) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            // The visibility checks keep repeated calls from switching the refresh
                            // state again.
                            if (overlay.getVisibility() != View.VISIBLE) {
                                overlay.setVisibility(View.VISIBLE);
                                AppHelper.primaryFragment.setRefreshEnabled(false);
                            }
                        } else {
                            if (overlay.getVisibility() != View.GONE) {
                                overlay.setVisibility(View.GONE);
                                AppHelper.primaryFragment.setRefreshEnabled(true);
                            }
                        }
                    }
                });
                // While visible, every call also schedules a hide after 20000 ms, so an overlay
                // whose data never comes is still removed.
                if (isVisible) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (overlay.getVisibility() != View.GONE) {
                                overlay.setVisibility(View.GONE);
                                AppHelper.primaryFragment.setRefreshEnabled(true);
                            }
                        }
                    }, 20000);
                }
            }
        }
    }


    /**
     * Releases the previous market's subscriptions before currentTab changes, then sets the fields
     * that requestData and the sort requests read. position must be a market index whose holder
     * exists.
     */
    public void selectTab(int position) {
        if (currentTab != -1) {
            removeRequest();
        }
        currentTab = position;
        requestUrl = "";
        switch (position) {
            case 0:
                statusText.setText("");
                tabHolders[0].hkSummary.setVisibility(View.VISIBLE);
                tabHolders[0].marketSummary.setVisibility(View.GONE);
                marketName = "";
                marketCode = "HK";
                // Categories 7, 10 and 12 are the HK, SH and SZ values passed in sort requests.
                categoryCode = "7";
                requestUrl = null;
                break;
            case 1:
                statusText.setText("");
                tabHolders[1].hkSummary.setVisibility(View.GONE);
                tabHolders[1].marketSummary.setVisibility(View.VISIBLE);
                marketName = AppHelper.getString2(StringIds.shMarketName);
                marketCode = "SH";
                categoryCode = "10";
                requestUrl = AppHelper.getString2(StringIds.quoteUrl, RequestCommand.shMarketParam);
                break;
            case 2:
                statusText.setText("");
                tabHolders[2].hkSummary.setVisibility(View.GONE);
                tabHolders[2].marketSummary.setVisibility(View.VISIBLE);
                marketName = AppHelper.getString2(StringIds.szMarketName);
                marketCode = "SZ";
                categoryCode = "12";
                requestUrl = AppHelper.getString2(StringIds.quoteUrl,RequestCommand.szMarketParam);
                break;
        }

    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 201 refreshes without the overlay; message 7859631 delivers the market parts for
        // the status text.
        switch (msg.what) {

            case 201:
                shouldRefresh = false;
                requestData();
                break;
            case 7859631:
                showRefreshIndicator(false);
                marketParts = (String[]) msg.obj;
                // The status line is set only for SH/SZ on the HTTP path; the streamed markets
                // leave it as selectTab cleared it.
                if (currentTab != 0 && (currentTab == 1 && !AppStateFlags.isPanelModeTwo() || currentTab == 2 && !AppStateFlags.isSessionModeTwo())) {
                    statusText.setText(marketName + StockDisplayUtil.pickMarketPart(marketParts, marketCode));
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> partialPubData) {
        collectQuoteData(quoteStruct, partialPubData);
    }

    @Override
    public void handleSortStruct(SortStruct sortStruct, HashMap<String, Object> partialPubData) {
        // Both old lists are cleared first, so only the list whose request id matches gains an old
        // copy to compare against. The descending result (downReqId) goes into upCodes and the
        // ascending one (upReqId) into downCodes, matching how requestData pairs sort order with
        // direction. The first code becomes the HK or the SH/SZ top code, depending on currentTab.
        super.handleSortStruct(sortStruct, partialPubData);
        oldUpCodes.clear();
        oldDownCodes.clear();
        if (downReqId == sortStruct.getRequestId()) {
            oldUpCodes.addAll(upCodes);
            upCodes.clear();
            upCodes.addAll(sortStruct.getCodes());
            if (upCodes.size() > 0) {
                String code = upCodes.get(0);
                if (currentTab == 0) {
                    hkUpCode = code;
                } else {
                    upCode = code;
                }
            }
            updateSortSubscription(upCodes, 1);
        }
        if (upReqId == sortStruct.getRequestId()) {
            oldDownCodes.addAll(downCodes);
            downCodes.clear();
            downCodes.addAll(sortStruct.getCodes());
            if (downCodes.size() > 0) {
                String code = downCodes.get(0);
                if (currentTab == 0) {
                    hkDownCode = code;
                } else {
                    downCode = code;
                }
            }
            updateSortSubscription(downCodes, 2);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> ConputedData) {
        // Only the first code of each top list is looked at; its value came from collectQuoteData.
        // An exception from the update is printed and skipped, so the market section below still
        // runs.
        if (upCodes != null && upCodes.size() > 0 && ConputedData.containsKey(upCodes.get(0))) {
            try {
                updateTopChange((String) ConputedData.get(upCodes.get(0)), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (downCodes != null && downCodes.size() > 0 && ConputedData.containsKey(downCodes.get(0))) {
            try {
                updateTopChange((String) ConputedData.get(downCodes.get(0)), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (currentTab) {
            case 0:
                if (ConputedData.containsKey(0 + "")) {
                    // The buffer is copied and then cleared, so the next draw sees only fields
                    // pushed after this one.
                    Map<String, Object> snapShot = new HashMap<>();
                    snapShot.putAll(hkData);
                    hkData.clear();
                    updateTabData(currentTab, snapShot);
                    updateMainSummary(snapShot);
                }
                break;
            case 1:
                if (ConputedData.containsKey(1 + "")) {
                    Map<String, Object> snapShot = new HashMap<>();
                    snapShot.putAll(shData);
                    shData.clear();
                    updateTabData(currentTab, snapShot);
                }
                break;
            case 2:
                if (ConputedData.containsKey(2 + "")) {
                    Map<String, Object> snapShot = new HashMap<>();
                    snapShot.putAll(szData);
                    szData.clear();
                    updateTabData(currentTab, snapShot);

                }
                break;
        }
        // Every draw ends by hiding the overlay.
        showRefreshIndicator(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is stored before initViews, which uses it to build each market page.
        instance = this;
        rootView = inflater.inflate(ResourceIds.overviewFragment, null);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pagerController != null) {
            // The listener is detached and recycleBitmaps is called only when setupPager has built
            // the indicator.
            viewPager.setOnPageChangeListener(null);
            pagerController.recycleBitmaps();
        }
    }

    /**
     * Opens the detail list for a tapped top row: it records the side in clickedOption, sets a
     * flag for the market, sets pendingMenuIndex and switches the main menu.
     */
    private class MenuClickListener implements View.OnClickListener {
        private int tabIndex;
        private int option;

        public MenuClickListener(int tabIndex, int option) {
            this.tabIndex = tabIndex;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            AppHelper.sendAnalyticsEvent("Click", "Home_click");
            clickedOption = option;
            // HK uses menu (80, 3) with index 1; SH uses (92, 5) with index 1; SZ uses (92, 5)
            // with index 2. The flag set depends only on the market, not on the side.
            if (tabIndex == 0) {
                openHkUp = true;
                AppHelper.pendingMenuIndex = 1;
                ModuleManager.changeMainMenuByChild(80, 3);
            } else if (tabIndex == 1) {
                openShUp = true;
                AppHelper.pendingMenuIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 5);
            } else {
                openSzDown = true;
                AppHelper.pendingMenuIndex = 2;
                ModuleManager.changeMainMenuByChild(92, 5);
            }
        }
    }
    @Override
    public void onResume() {
        // Returning to the fragment always reloads with the overlay shown.
        super.onResume();
        shouldRefresh = true;
        requestData();
    }

    @Override
    public void removeRequest() {
        // Each streamed sort is ended through updateCodeStatus with its id, then marked inactive.
        // The base codes and both top lists are then passed to cacheCodeNameLists.
        super.removeRequest();
        if (upReqId != -1) {
            RequestCommand.updateCodeStatus("6", upReqId, sortFieldId);
            upReqId = -1;
        }
        if(downReqId != -1){
            RequestCommand.updateCodeStatus("6", downReqId, sortFieldId);
            downReqId=-1;
        }
        RequestCommand.cacheCodeNameLists(codes, fieldList);
        RequestCommand.cacheCodeNameLists(upCodes, subscribedFields);
        RequestCommand.cacheCodeNameLists(downCodes, subscribedFields);
    }
    @Override
    public void structList() {
        // Both top names are resolved again on the handler thread; this is how a name missing in
        // showTopStockName gets filled in later.
        super.structList();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTopStockName(true);
                showTopStockName(false);
            }
        });
    }
}
