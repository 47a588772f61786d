/*
 * Shows a paged market overview with one page per market (HK, SH, SZ), dropping pages according to
 * app state flags, and fills each page with up/down counts drawn as bars plus the top rising and
 * falling stock. onCreateView calls initViews, which builds the pages and then setupPager;
 * selecting a page maps it to a market, selectTab stores that market's request parameters, and
 * refreshData asks for quote data and two top-mover queries. Pushed quotes come through _refresh,
 * handleQuotePush writes them into per-market MarketAnalysisStruct objects, and a handler message
 * makes _refreshUI bind them to the views. currentTab is shared by nearly every method: it picks
 * the struct that gets filled, the tabViews slot that is drawn, and the top-mover symbol that is
 * resolved.
 */
package app.home;

import android.content.res.TypedArray;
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

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.quote7.DataItem;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model.ADQuoteData;
import com.android.volley.VolleyError;
import app.widget.LoopPagerAdapter;
import app.widget.PageIndicator;
import app.widget.PageSelectListener;

/**
 * Relies on the base class for mHandler, isRefreshing, isVisible, the
 * _refresh/_refreshUI/structList hooks and the startWait fields, so those members are inherited,
 * not declared here.
 */
public class MarketOverviewFragment2 extends RefreshContentFragment {
    /**
     * Set to this fragment each time onCreateView runs, so it refers to the fragment whose view
     * was created most recently.
     */
    public static MarketOverviewFragment2 instance;
    private View rootView;
    private ViewPager tabPager;
    private TabPagerStrip tabStrip;
    private LinearLayout tabLayout;
    private TransTextView headerText;
    private LinearLayout searchLayout;
    /**
     * Holds the String[] delivered with message 7859631 and is cleared whenever the user moves to
     * another page.
     */
    private String[] resultLines;
    private final int pagerHeight = 160;
    private final int tabStripHeight = 35;
    /**
     * Market indices, used both as currentTab values and as tabViews slots; they are not page
     * positions once a page has been dropped.
     */
    private final int tabIndexHk = 0;
    private final int tabIndexSh = 1;
    private final int tabIndexSz = 2;
    /**
     * Filter codes passed to requestTopMovers and setTabClick; rise asks for field 153 greater
     * than zero, fall for less than zero.
     */
    private final int filterRise = 1;
    private final int filterFall = 2;
    /**
     * _refreshUI matches on the literals 10000 and 100001, which equal these two values, so
     * changing one means changing the matching case too.
     */
    private final int msgQuoteRefresh = 10000;
    private final int msgRefreshDone = 100001;
    /**
     * Sent as the sort query parameter: rise lookups use categoryDay and fall lookups use
     * categoryAmount.
     */
    private final String categoryDay = "D";
    private final String categoryAmount = "A";
    /**
     * Indexed by market, so with panel mode zero slot 1 stays null and the SZ page lives in slot
     * 2.
     */
    private TabViews[] tabViews = new TabViews[3];
    private List<View> pageViews;
    private LayoutInflater inflater;
    private PageIndicator pageListener;
    /**
     * These three are written by selectTab; categoryId goes into the top-mover URL, and the title
     * and code build the header text for message 7859631.
     */
    private String marketCode = "";
    private String marketTitle = "";
    private String categoryId = "";
    /**
     * The "First" symbols hold top movers for tab 0 (HK); the "Second" ones hold them for any
     * other tab, so SH and SZ share one pair.
     */
    private String topRiseFirst = "";
    private String topFallFirst = "";
    public String topRiseSecond = "";
    public String topFallSecond = "";
    /**
     * The last stock names resolved by refreshRiseFall for the rising and falling captions.
     */
    public String riseText = "";
    public String fallText = "";
    /**
     * Set to true by the click handlers in setTabClick, together with selectedFilter, just before
     * the main menu is switched.
     */
    public boolean openHkFlag = false;
    public boolean openShFlag = false;
    public boolean openSzFlag = false;
    public int selectedFilter = -1;
    /**
     * Market index of the page on screen; starts at HK and changes only through selectTab.
     */
    public int currentTab = 0;
    /**
     * Built by selectTab and passed to RequestCommand.requestRefreshData in refreshData; empty
     * until the first selectTab call.
     */
    private String requestKey;
    private String requestSymbols;
    /**
     * Accumulate pushed fields per market; because only keys present in a push are written, values
     * from earlier pushes stay until they are replaced.
     */
    private MarketAnalysisStruct hkQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct mainQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct shQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct szQuote = new MarketAnalysisStruct();
    /**
     * Number of pages actually built; it is reset and recomputed in initViews.
     */
    private int tabCount = 3;
    /**
     * Lets showWaitOnce start its wait only once per fragment instance.
     */
    private boolean needsWait = true;
    /**
     * Set when a batch in _refresh contains at least one quote, so that only one msgRefreshDone is
     * posted per batch.
     */
    boolean pendingUpdate;

    public MarketOverviewFragment2() {
    }

    /**
     * Needs rootView and inflater to be set first, which onCreateView does before calling it.
     */
    private void initViews() {
        tabStrip = rootView.findViewById(ViewIds.tabStrip);
        tabPager = rootView.findViewById(ViewIds.viewPager);
        tabLayout = rootView.findViewById(ViewIds.indicatorLayout);
        searchLayout = rootView.findViewById(ViewIds.headerLayout);
        headerText = rootView.findViewById(ViewIds.headerText);

        tabStrip.setmHeight(35);
        AppHelper.resizeView(tabPager, -1, 160);
        AppHelper.resizeView(searchLayout, -1, 20);

        pageViews = new ArrayList<>();
        // Starts from three pages and drops one per active flag; for example, panel mode zero
        // alone leaves 2 pages (HK, SZ), and both flags leave only HK.
        tabCount = 3;
        if (AppStateFlags.isPanelModeZero()) {
            tabCount--;
        }
        if (AppStateFlags.isSessionModeZero()) {
            tabCount--;
        }
        // With a single page the page indicator row has nothing to show, so it is removed from
        // layout.
        if (tabCount == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Each page fills the tabViews slot of its market; the other slots stay null, so code
        // indexing by tab must use a market that has a page.
        for (int tab = 0; tab < tabCount; tab++) {
            // For a page index this gives the market index, which is used below for the click
            // targets and the final tabViews slot.
            int market = pageToMarket(tab);
            View tabView = inflater.inflate(ResourceIds.marketOverviewPage, null);

            // The holder is first stored in the page slot because applyColors indexes by that
            // value; it is moved to the market slot at the end of the iteration.
            tabViews[tab] = new TabViews();

            // The FrameLayout stacks the loading overlay over the page content, so the overlay can
            // cover the page when shown.
            ViewGroup tabContainer = new FrameLayout(AppHelper.currentActivity);
            tabContainer.addView(tabView);

            // build overlay loading layout
            tabViews[tab].overlayLayout = (RelativeLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.loadingOverlay, null);
            // Returning true consumes every touch, so while the overlay is visible the page
            // beneath gets no taps.
            tabViews[tab].overlayLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Stays hidden until setLoadingVisibility(true) shows it for the current market.
            tabViews[tab].overlayLayout.setVisibility(View.GONE);
            tabContainer.addView(tabViews[tab].overlayLayout);

            tabViews[tab].barContainer = tabView.findViewById(ViewIds.barContainer);
            tabViews[tab].topRiseTitle = tabView.findViewById(ViewIds.topRiseTitle);
            tabViews[tab].barRiseA = tabView.findViewById(ViewIds.barRiseA);
            tabViews[tab].topRiseValue = tabView.findViewById(ViewIds.topRiseValue);

            tabViews[tab].turnoverTitle = tabView.findViewById(ViewIds.turnoverTitle);
            tabViews[tab].barTurnover = tabView.findViewById(ViewIds.barTurnover);
            tabViews[tab].turnoverValue = tabView.findViewById(ViewIds.turnoverValue);

            tabViews[tab].volumeTitle = tabView.findViewById(ViewIds.volumeTitle);
            tabViews[tab].barVolume = tabView.findViewById(ViewIds.barVolume);
            tabViews[tab].volumeValue = tabView.findViewById(ViewIds.volumeValue);

            tabViews[tab].amountTitle = tabView.findViewById(ViewIds.amountTitle);
            tabViews[tab].barFallB = tabView.findViewById(ViewIds.barFallB);
            tabViews[tab].amountValue = tabView.findViewById(ViewIds.amountValue);

            AppHelper.applyTextSize(tabViews[tab].topRiseTitle, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].turnoverTitle, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].volumeTitle, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].amountTitle, 14.0F);

            AppHelper.applyTextSize(tabViews[tab].topRiseValue, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].turnoverValue, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].volumeValue, 14.0F);
            AppHelper.applyTextSize(tabViews[tab].amountValue, 14.0F);

            // Bars start with zero width and a height of 15; bindBars sets their real widths once
            // counts arrive.
            AppHelper.resizeView(tabViews[tab].barRiseA, 0, 15);
            AppHelper.resizeView(tabViews[tab].barTurnover, 0, 15);
            AppHelper.resizeView(tabViews[tab].barVolume, 0, 15);
            AppHelper.resizeView(tabViews[tab].barFallB, 0, 15);

            tabViews[tab].contentLayout = tabView.findViewById(ViewIds.contentLayout);

            tabViews[tab].hkFieldOne = tabView.findViewById(ViewIds.hkFieldOne);
            tabViews[tab].hkFieldTwo = tabView.findViewById(ViewIds.hkFieldTwo);
            tabViews[tab].hkSeparator = tabView.findViewById(ViewIds.hkSeparator);
            tabViews[tab].dateText = tabView.findViewById(ViewIds.dateText);

            tabViews[tab].mainValueText = tabView.findViewById(ViewIds.mainValueText);
            tabViews[tab].mainPercentText = tabView.findViewById(ViewIds.mainPercentText);

            tabViews[tab].loadingLayout = tabView.findViewById(ViewIds.loadingLayout);

            tabViews[tab].riseValue = tabView.findViewById(ViewIds.riseValue);
            tabViews[tab].fallValue = tabView.findViewById(ViewIds.fallValue);

            tabViews[tab].riseCaption = tabView.findViewById(ViewIds.riseCaption);
            tabViews[tab].riseName = tabView.findViewById(ViewIds.riseName);
            tabViews[tab].riseChange = tabView.findViewById(ViewIds.riseChange);
            tabViews[tab].noRiseText = tabView.findViewById(ViewIds.noRiseText);

            tabViews[tab].fallCaption = tabView.findViewById(ViewIds.fallCaption);
            tabViews[tab].fallName = tabView.findViewById(ViewIds.fallName);
            tabViews[tab].fallChange = tabView.findViewById(ViewIds.fallChange);
            tabViews[tab].noFallText = tabView.findViewById(ViewIds.noFallText);
            tabViews[tab].fallIndicator = tabView.findViewById(ViewIds.fallIndicator);
            tabViews[tab].riseIndicator = tabView.findViewById(ViewIds.riseIndicator);

            AppHelper.applyTextSize(tabViews[tab].riseCaption, 13.0F);
            AppHelper.applyTextSize(tabViews[tab].fallCaption, 13.0F);

            // The order of pageViews matches page positions, which the LoopPagerAdapter and
            // pageToMarket both depend on.
            pageViews.add(tabContainer);
            // Clicks are bound with the market index, not the page index, so a tap on the SZ page
            // opens SZ even when it sits at position 1.
            setTabClick(tabViews[tab].riseCaption, market, filterRise);
            setTabClick(tabViews[tab].riseName, market, filterRise);
            setTabClick(tabViews[tab].fallCaption, market, filterFall);
            setTabClick(tabViews[tab].fallName, market, filterFall);

            // Attributes are read in the order up, flat, down, total, and the indices 0 to 3 below
            // refer to that order.
            TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.upColor, AttrIds.flatColor, AttrIds.downColor, AttrIds.totalColor});
            int colorRise;
            int colorVolume;
            int colorTurnover;
            int colorAmount;

            // the up/down colour setting swaps the first and third attribute
            if (SettingHelper.upDownColor == 0) {
                colorVolume = typedArray.getColor(0, -1);
                colorTurnover = typedArray.getColor(1, -1);
                colorRise = typedArray.getColor(2, -1);
                colorAmount = typedArray.getColor(3, -1);
                // Each branch recycles the TypedArray only after reading it; the colours are plain
                // ints, so they stay usable afterwards.
                typedArray.recycle();
            } else {
                colorRise = typedArray.getColor(0, -1);
                colorTurnover = typedArray.getColor(1, -1);
                colorVolume = typedArray.getColor(2, -1);
                colorAmount = typedArray.getColor(3, -1);
                typedArray.recycle();
            }

            // This must run before the slot move below, because applyColors still looks up the
            // holder by page index.
            applyColors(colorRise, colorVolume, colorTurnover, colorAmount, tab);
            // Example: with panel mode zero, page 1 maps to market 2, so the holder moves from
            // slot 1 to slot 2 and slot 1 is set back to null.
            if (market != tab) {
                tabViews[market] = tabViews[tab];
                tabViews[tab] = null;
            }
        }
        // The pager is built only after every page view exists, because the adapter is given the
        // whole pageViews list.
        setupPager();
    }

    /** Maps a page index to its market tab; with panel mode zero the second page is Shenzhen. */
    private int pageToMarket(int page) {
        // Session mode zero needs no mapping because it removes the last page, leaving HK and SH
        // at positions 0 and 1 as before.
        return (page == tabIndexSh && AppStateFlags.isPanelModeZero()) ? tabIndexSz : page;
    }

    /**
     * Gives each of the four bar rows its colour; the rise colour also goes to riseValue and
     * hkFieldOne, and the volume colour to fallValue and hkFieldTwo.
     */
    private void applyColors(int colorRise, int colorVolume, int colorTurnover, int colorAmount, int tab) {
        tabViews[tab].topRiseTitle.setTextColor(colorRise);
        tabViews[tab].barRiseA.setBackgroundColor(colorRise);
        tabViews[tab].topRiseValue.setTextColor(colorRise);

        tabViews[tab].turnoverTitle.setTextColor(colorTurnover);
        tabViews[tab].barTurnover.setBackgroundColor(colorTurnover);
        tabViews[tab].turnoverValue.setTextColor(colorTurnover);

        tabViews[tab].volumeTitle.setTextColor(colorVolume);
        tabViews[tab].barVolume.setBackgroundColor(colorVolume);
        tabViews[tab].volumeValue.setTextColor(colorVolume);

        tabViews[tab].amountTitle.setTextColor(colorAmount);
        tabViews[tab].barFallB.setBackgroundColor(colorAmount);
        tabViews[tab].amountValue.setTextColor(colorAmount);

        tabViews[tab].riseValue.setTextColor(colorRise);
        tabViews[tab].fallValue.setTextColor(colorVolume);

        tabViews[tab].hkFieldOne.setTextColor(colorRise);
        tabViews[tab].hkFieldTwo.setTextColor(colorVolume);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: rootView and inflater must be set before initViews, which reads both.
        instance = this;
        rootView = inflater.inflate(ResourceIds.marketOverviewFragment, null);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // pageListener is null only if setupPager never ran; otherwise the pager listener is
        // detached and the indicator's bitmaps are recycled.
        super.onDestroyView();
        if (pageListener != null) {
            tabPager.setOnPageChangeListener(null);
            pageListener.recycleBitmaps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground requests fresh data for whichever market currentTab points
        // at.
        refreshData();
    }

    /**
     * Left empty; requests are issued by refreshData instead.
     */
    @Override
    public void sendRequest() {
    }

    /**
     * Shows or hides the current market's overlay on the handler, and sets the primary fragment's
     * refresh control to the opposite of the overlay's visibility.
     */
    @Override
    public void setLoadingVisibility(final boolean b) {
        // Returns with no change while isRefreshing is true, so during a pull refresh the overlay
        // is not touched.
        if (tabViews == null || tabViews.length < currentTab || currentTab < 0 || tabViews[currentTab].overlayLayout == null || isRefreshing) {
            return;
        }
        final RelativeLayout loadingContainer = tabViews[currentTab].overlayLayout;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Visibility and the refresh flag change only when the overlay's state actually
                // differs, so repeated calls do nothing extra.
                if (b) {
                    if (loadingContainer.getVisibility() != View.VISIBLE) {
                        loadingContainer.setVisibility(View.VISIBLE);
                        AppHelper.primaryFragment.setRefreshEnabled(false);
                    }
                } else {
                    if (loadingContainer.getVisibility() != View.GONE) {
                        loadingContainer.setVisibility(View.GONE);
                        AppHelper.primaryFragment.setRefreshEnabled(true);
                    }
                }
            }
        });
        // While the fragment is visible, a second runnable hides the overlay after 20000 ms, so it
        // goes away even if no response message hides it first.
        if (isVisible) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingContainer.getVisibility() != View.GONE) {
                        loadingContainer.setVisibility(View.GONE);
                        AppHelper.primaryFragment.setRefreshEnabled(true);
                    }
                }
            }, 20000);
        }
    }

    /**
     * Called from refreshRiseFall when a symbol has no name yet; it resets the inherited wait
     * fields, starts a wait for the codes 77, 78 and 79, then clears needsWait so later misses do
     * not start it again.
     */
    private void showWaitOnce() {
        if (needsWait) {
            String[] codes = new String[]{"77", "78", "79"};
            code108 = codes;
            isStruct108 = false;
            hasWait = false;
            startWait(codes);
            needsWait = false;
        }
    }

    /**
     * Asks for the single top row (from=0, size=1) of category categoryId, sorted on field 153,
     * with the sign of field 153 limited by filter. The answer sets the rise or fall rows of
     * tabViews[tab].
     */
    private void requestTopMovers(final String sort, final int tab, final int filter) {
        String jsonUrl = "";
        String filterParam;
        if (filter == filterRise)
            filterParam = "&filters=153>0";
        else
            filterParam = "&filters=153<0";

        // Tabs 0 and 2 build the URL with contentDlType and tab 1 with contentType; any other tab
        // leaves jsonUrl empty.
        if (tab == 0) {
            jsonUrl = AppHelper.getString2(StringIds.topMoverUrl, RequestCommand.contentDlType) + "?reqID=" + 6 + "&category=" + categoryId + "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filterParam;
        } else if (tab == 1) {
            jsonUrl = AppHelper.getString2(StringIds.topMoverUrl, RequestCommand.contentType) + "?reqID=" + 6 + "&category=" + categoryId + "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filterParam;
        } else if (tab == 2) {
            jsonUrl = AppHelper.getString2(StringIds.topMoverUrl, RequestCommand.contentDlType) + "?reqID=" + 6 + "&category=" + categoryId + "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filterParam;
        }
        // tab is captured when the request is made, so a late reply updates the page it was asked
        // for even if the user has since moved on.
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // An answer with fewer than 4 entries counts as "no mover": the indicator and
                // caption are hidden and the no-result text is shown.
                if (response == null || response.size() < 4) {
                    if (filter == filterRise) {
                        tabViews[tab].riseIndicator.setVisibility(View.GONE);
                        tabViews[tab].noRiseText.setVisibility(View.VISIBLE);
                        tabViews[tab].riseCaption.setVisibility(View.GONE);
                    } else if (filter == filterFall) {
                        tabViews[tab].fallIndicator.setVisibility(View.GONE);
                        tabViews[tab].noFallText.setVisibility(View.VISIBLE);
                        tabViews[tab].fallCaption.setVisibility(View.GONE);
                    }
                    return;
                }

                // Entry 3 must split on commas into exactly two parts, a symbol and a change
                // value, for example "X,3.256"; any other shape leaves the views unchanged.
                String[] topStockResponse = response.get(3).split(",");
                if (topStockResponse != null && topStockResponse.length == 2) {
                    if (topStockResponse[0] != null && !TextUtils.isEmpty(topStockResponse[0])) {
                        if (filter == filterRise) {
                            // Tab 0 writes the First symbols and every other tab writes the Second
                            // ones, matching how refreshRiseFall reads them back.
                            if (tab == 0) {
                                topRiseFirst = topStockResponse[0];
                            } else {
                                topRiseSecond = topStockResponse[0];
                            }
                            // refreshRiseFall reads currentTab, not tab, so the caption it sets
                            // belongs to the page on screen when the reply arrives.
                            refreshRiseFall(true);

                        }
                        if (filter == filterFall) {
                            if (tab == 0) {
                                topFallFirst = topStockResponse[0];
                            } else {
                                topFallSecond = topStockResponse[0];
                            }
                            refreshRiseFall(false);
                        }
                    }

                    // Runs even when the symbol part is empty, so the percentage row is updated
                    // from part 1 alone.
                    if (filter == filterRise) {
                        showChangePercent(topStockResponse, tabViews[tab].riseName, tabViews[tab].riseChange, filter, tab);
                    } else if (filter == filterFall) {
                        showChangePercent(topStockResponse, tabViews[tab].fallName, tabViews[tab].fallChange, filter, tab);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored and the rows keep whatever they showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, jsonUrl, "");
    }

    /**
     * Holds the view references of one market page; the array holding it is indexed by market.
     */
    private class TabViews {
        View barRiseA;
        View barTurnover;
        View barVolume;
        View barFallB;
        TextView topRiseTitle;
        TextView turnoverTitle;
        TextView volumeTitle;
        TextView amountTitle;
        TextView topRiseValue;
        TextView turnoverValue;
        TextView volumeValue;
        TextView amountValue;
        View barContainer;
        View riseIndicator;
        TransTextView riseValue;
        TransTextView fallValue;
        TransTextView dateText;
        TextView riseCaption;
        TransTextView riseName;
        TransTextView riseChange;
        TransTextView noRiseText;
        /**
         * Inflated separately in initViews and layered over the page inside its FrameLayout, not
         * found inside the page layout.
         */
        RelativeLayout overlayLayout;
        View fallIndicator;
        TextView fallCaption;
        TransTextView fallName;
        TransTextView fallChange;
        TransTextView noFallText;
        LinearLayout contentLayout;
        LinearLayout loadingLayout;
        public TransTextView mainValueText;
        public TransTextView mainPercentText;
        TransTextView hkFieldOne;
        TransTextView hkFieldTwo;
        TransTextView hkSeparator;
    }

    /**
     * Copies the counts in field 160 and the strings in fields 413 and 414 into struct, writing
     * only the fields present in this quote.
     */
    private void parseQuoteFields(QuoteStruct q, MarketAnalysisStruct struct) {
        Map<String, Object> map = q.getFieldMap();

        if (map.containsKey("160") && map.get("160") != null && !"".equals(map.get("160"))) {
            ADQuoteData adQuoteData = (ADQuoteData) map.get("160");
            if (adQuoteData != null) {
                // A missing count becomes -1; bindBars returns without drawing when all four are
                // -1, and bindRow hides the bars because every value is then at most 0.
                Long v1 = adQuoteData.getUp() == null ? -1L : adQuoteData.getUp().longValue();
                Long v2 = adQuoteData.getNoChange() == null ? -1L : adQuoteData.getNoChange().longValue();
                Long v3 = adQuoteData.getDown() == null ? -1L : adQuoteData.getDown().longValue();
                Long v4 = adQuoteData.getTotalCount() == null ? -1L : adQuoteData.getTotalCount().longValue();

                struct.setUp(v1);
                struct.setNoChange(v2);
                struct.setDown(v3);
                struct.setTotalCount(v4);
            }
        }

        if (map.containsKey("413")) {
            // A present key with a null value becomes "", which bindRow still writes, clearing the
            // label.
            String value413 = map.get("413") == null ? "" : (String) map.get("413");
            struct.setLimitUpStock(value413);
        }

        if (map.containsKey("414")) {
            String value414 = map.get("414") == null ? "" : (String) map.get("414");
            struct.setLimitDownStock(value414);
        }
    }

    /**
     * Turns part 1 of the top-mover reply into the percentage label, or shows the no-result view
     * when it is empty, cannot be parsed, or has the wrong sign for the filter.
     */
    private void showChangePercent(String[] topStockResponse, TransTextView tvName, TransTextView tvPctChg, int filter, int tab) {
        float fChgPctRaw;
        // An empty part becomes NaN so that it goes down the same no-result path as a value
        // parseFloatSafe cannot read.
        if (topStockResponse[1].isEmpty()) {
            fChgPctRaw = Float.NaN;
        } else {
            fChgPctRaw = StringUtil.parseFloatSafe(topStockResponse[1]);
        }

        if (Float.isNaN(fChgPctRaw)) {
            if (filter == filterRise) {
                tabViews[tab].riseIndicator.setVisibility(View.GONE);
                tabViews[tab].noRiseText.setVisibility(View.VISIBLE);
                tabViews[tab].riseCaption.setVisibility(View.GONE);
            } else if (filter == filterFall) {
                tabViews[tab].fallIndicator.setVisibility(View.GONE);
                tabViews[tab].noFallText.setVisibility(View.VISIBLE);
                tabViews[tab].fallCaption.setVisibility(View.GONE);
            }
            return;
        }

        // The value is formatted with precision 2 and parsed back, so the sign test below checks
        // the text that will be shown; if that text reads as zero, the no-result view is used.
        String chgPctLabel = StringUtil.formatFixed4(fChgPctRaw, 2);

        // Cleared first so that, when the value is rejected below, no earlier percentage stays on
        // screen.
        tvPctChg.setText("");
        float fChgPct = StringUtil.parseFloatSafe(chgPctLabel);

        // Element 0 of the returned array is cast to Integer and used as the text colour for the
        // percentage.
        Object[] changeColors = AppHelper.buildPriceStyle(AppHelper.appContext, "" + chgPctLabel);

        if (filter == filterRise) {
            if (fChgPct > 0) {
                tvName.setText(AppHelper.getString(StringIds.topGainerLabel));
                // A "+" is added only on the rise side; the fall label keeps the minus sign
                // already in the formatted text.
                String marketLabelRise = "+" + chgPctLabel + "%";
                tvPctChg.setTextColor((Integer) changeColors[0]);
                tvPctChg.setText(marketLabelRise);
                tabViews[tab].riseIndicator.setVisibility(View.VISIBLE);
                tabViews[tab].noRiseText.setVisibility(View.GONE);
                tabViews[tab].riseCaption.setVisibility(View.VISIBLE);
            } else {
                tabViews[tab].riseIndicator.setVisibility(View.GONE);
                tabViews[tab].noRiseText.setVisibility(View.VISIBLE);
                tabViews[tab].riseCaption.setVisibility(View.GONE);
            }
        } else if (filter == filterFall) {
            if (fChgPct < 0) {
                tvName.setText(AppHelper.getString(StringIds.topLoserLabel));
                String marketLabelFall = chgPctLabel + "%";
                tvPctChg.setTextColor((Integer) changeColors[0]);
                tvPctChg.setText(marketLabelFall);
                tabViews[tab].fallIndicator.setVisibility(View.VISIBLE);
                tabViews[tab].noFallText.setVisibility(View.GONE);
                tabViews[tab].fallCaption.setVisibility(View.VISIBLE);
            } else {
                tabViews[tab].fallIndicator.setVisibility(View.GONE);
                tabViews[tab].noFallText.setVisibility(View.VISIBLE);
                tabViews[tab].fallCaption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Width is the count times the pixels per unit, cut down to an int, with a floor of 1 px; for
     * example 400 times 0.5 gives 200 px, while 0 or a negative unit gives 1. The cast means the
     * bar's parent must be a LinearLayout.
     */
    private void setBarWidth(View barView, long pctChange, Double unit) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
        if (Double.valueOf(unit * pctChange) < 1) {
            params.width = 1;
        } else {
            params.width = (int) (pctChange * unit);
        }
        barView.setLayoutParams(params);
    }

    /**
     * Binds one market's struct to its page; HK also gets the two header fields and the date
     * label, while the other markets get the limit-up and limit-down strings.
     */
    private void bindRow(int tab, MarketAnalysisStruct data) {
        if (tab == 0) {
            String hkIndexStr = data.getWHiStock52();
            String hkFutureStr = data.getWLoStock52();

            if (hkIndexStr != null) {
                tabViews[tab].hkFieldOne.setText(hkIndexStr);
            }
            if (hkFutureStr != null) {
                tabViews[tab].hkFieldTwo.setText(hkFutureStr);
            }

            // When both fields are "0" they are hidden with their separator; handleQuotePush turns
            // a null value into "0", so missing values hide them as well.
            if ("0".equals(hkIndexStr) && "0".equals(hkFutureStr)) {
                tabViews[tab].hkSeparator.setVisibility(View.GONE);
                tabViews[tab].hkFieldOne.setVisibility(View.GONE);
                tabViews[tab].hkFieldTwo.setVisibility(View.GONE);
            } else {
                tabViews[tab].hkSeparator.setVisibility(View.VISIBLE);
                tabViews[tab].hkFieldOne.setVisibility(View.VISIBLE);
                tabViews[tab].hkFieldTwo.setVisibility(View.VISIBLE);
            }

            if (data.getDate() != null) {
                // The pushed date text must match this pattern; on a ParseException the trace is
                // printed and dateText keeps its previous value.
                SimpleDateFormat prevFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date parsedDate = null;

                try {
                    parsedDate = prevFormat.parse(data.getDate());
                    int hour = parsedDate.getHours();
                    int month = parsedDate.getMonth() + 1;
                    int day = parsedDate.getDate();

                    String monthStr = month < 10 ? "0" + month : String.valueOf(month);
                    String dayStr = day < 10 ? "0" + day : String.valueOf(day);

                    // An hour below 13 adds the morning-session label after day/month; later hours
                    // show only day/month.
                    if (hour < 13) {
                        tabViews[tab].dateText.setText(" (" + dayStr + "/" + monthStr + " " + AppHelper.getString(StringIds.morningSessionLabel) + ")");
                    } else {
                        tabViews[tab].dateText.setText(" (" + dayStr + "/" + monthStr + ")");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // If all three counts are null the bars are hidden; if only some are null the bars are
        // left as they are. If all counts including the total are 0 or less they are hidden;
        // otherwise they are shown and sized. So bindBars is only reached with at least one
        // positive count.
        if (data.getDown() == null || data.getUp() == null || data.getNoChange() == null) {
            if (data.getDown() == null && data.getUp() == null && data.getNoChange() == null) {
                hideBars(tab);
            }
        } else if (data.getDown() <= 0 && data.getUp() <= 0 && data.getNoChange() <= 0 && data.getTotalCount() <= 0) {
            hideBars(tab);
        } else {
            tabViews[tab].barVolume.setVisibility(View.VISIBLE);
            tabViews[tab].barRiseA.setVisibility(View.VISIBLE);
            tabViews[tab].barTurnover.setVisibility(View.VISIBLE);
            tabViews[tab].barFallB.setVisibility(View.VISIBLE);
            bindBars(tab, data);
        }

        // Non-HK pages show the limit-up and limit-down strings here; null leaves the earlier text
        // in place.
        if (tab != 0) {
            if (data.getLimitUpStock() != null) {
                tabViews[tab].riseValue.setText(data.getLimitUpStock());
            }
            if (data.getLimitDownStock() != null) {
                tabViews[tab].fallValue.setText(data.getLimitDownStock());
            }
        }
    }

    /**
     * Resolves the stored top symbol for currentTab to a stock name through DataLoadScreen in the
     * current language. An empty symbol does nothing; a symbol with no name yet starts the
     * one-time wait instead.
     */
    private void refreshRiseFall(boolean isUp) {
        String topSymbol;
        TextView capLabel;

        if (isUp) {
            topSymbol = (currentTab == 0 ? topRiseFirst : topRiseSecond);
            capLabel = tabViews[currentTab].riseCaption;
        } else {
            topSymbol = (currentTab == 0 ? topFallFirst : topFallSecond);
            capLabel = tabViews[currentTab].fallCaption;
        }

        if (!TextUtils.isEmpty(topSymbol)) {
            String stockName = DataLoadScreen.getStockField(currentTab, topSymbol, SettingHelper.globalLan);

            if (!TextUtils.isEmpty(stockName)) {
                if (isUp) {
                    riseText = stockName;
                } else {
                    fallText = stockName;
                }
                capLabel.setText(stockName);
            } else {
                showWaitOnce();
            }
        }
    }

    /**
     * Each tap logs an analytics event, records the filter and the market's open flag, then
     * switches the main menu: HK uses (80, 3), while SH and SZ both use (92, 5) and differ only in
     * pendingMenuIndex, which is 1 for SH and 2 for SZ.
     */
    private void setTabClick(View view, final int tab, final int filter) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
                selectedFilter = filter;
                if (tab == tabIndexHk) {
                    openHkFlag = true;
                    AppHelper.pendingMenuIndex = 1;
                    ModuleManager.changeMainMenuByChild(80, 3);
                } else if (tab == tabIndexSh) {
                    openShFlag = true;
                    AppHelper.pendingMenuIndex = 1;
                    ModuleManager.changeMainMenuByChild(92, 5);
                } else {
                    openSzFlag = true;
                    AppHelper.pendingMenuIndex = 2;
                    ModuleManager.changeMainMenuByChild(92, 5);
                }
            }
        });
    }

    /**
     * Routes one pushed quote by its code; codes not listed here are ignored. The CSI.000001 and
     * SZSE.395099 quotes are stored only while their market is on screen, so pushes for a hidden
     * market are dropped.
     */
    private void handleQuotePush(QuoteStruct q) {
        String symbol = q.getCode();

        if (symbol.equals("HSIS.AOI")) {
            Map<String, Object> map = q.getFieldMap();

            if (map.containsKey("160") && map.get("160") != null && !"".equals(map.get("160"))) {
                ADQuoteData adQuoteData = (ADQuoteData) map.get("160");
                if (adQuoteData != null) {
                    Long v1 = adQuoteData.getUp() == null ? -1L : adQuoteData.getUp().longValue();
                    Long v2 = adQuoteData.getNoChange() == null ? -1L : adQuoteData.getNoChange().longValue();
                    Long v3 = adQuoteData.getDown() == null ? -1L : adQuoteData.getDown().longValue();
                    Long v4 = adQuoteData.getTotalCount() == null ? -1L : adQuoteData.getTotalCount().longValue();

                    hkQuote.setUp(v1);
                    hkQuote.setNoChange(v2);
                    hkQuote.setDown(v3);
                    hkQuote.setTotalCount(v4);
                }
            }

            if (map.containsKey("411")) {
                // Null becomes "0" here, unlike the "" used for fields 413 and 414, and bindRow
                // treats "0" in both fields as "hide".
                String value411 = map.get("411") == null ? "0" : (String) map.get("411");
                hkQuote.setWHiStock52(value411);
            }

            if (map.containsKey("412")) {
                String value412 = map.get("412") == null ? "0" : (String) map.get("412");
                hkQuote.setWLoStock52(value412);
            }

            if (map.containsKey("227")) {
                // Stored as text and parsed later in bindRow with the pattern "yyyy-MM-dd
                // hh:mm:ss".
                String dateVal = map.get("227") == null ? "" : map.get("227").toString();
                hkQuote.setDate(dateVal);
            }
        } else if (symbol.equals("MAIN")) {
            Map<String, Object> map = q.getFieldMap();

            if (map.containsKey("78")) {
                String turnoverVal = map.get("78") == null ? "" : map.get("78").toString();
                mainQuote.setTotalTurnoverAmount(turnoverVal);
            }

            if (map.containsKey("419")) {
                String detailVal = map.get("419") == null ? "" : map.get("419").toString();
                mainQuote.setShortSellAmount(detailVal);
            }
        } else if (symbol.equals("CSI.000001")) {
            if (currentTab == 1) {
                parseQuoteFields(q, shQuote);
            }
        } else if (symbol.equals("SZSE.395099")) {
            if (currentTab == 2) {
                parseQuoteFields(q, szQuote);
            }
        }
    }

    /**
     * Writes only to the HK page's holder (slot 0), which always exists because HK is always page
     * 0.
     */
    private void bindMainQuote(MarketAnalysisStruct s) {
        if (s.getTotalTurnoverAmount() != null) {
            // English uses abbreviated units and other languages use Chinese units, both with
            // precision 2; an empty turnover string clears the label.
            if (SettingHelper.globalLan == SettingHelper.ENG) {
                tabViews[0].mainValueText.setText(s.getTotalTurnoverAmount().isEmpty() ? "" : StringUtil.formatAbbreviatedUnits(StringUtil.parseDouble(s.getTotalTurnoverAmount()), 2));
            } else {
                tabViews[0].mainValueText.setText(s.getTotalTurnoverAmount().isEmpty() ? "" : StringUtil.formatChineseUnits(StringUtil.parseDouble(s.getTotalTurnoverAmount()), 2));
            }
        }
        if (s.getShortSellAmount() != null) {
            // The short-sell string is formatted with precision 2 and given a "%" suffix, or the
            // label is cleared if the string is empty.
            tabViews[0].mainPercentText.setText(s.getShortSellAmount().isEmpty() ? "" : (StringUtil.formatFixed4(s.getShortSellAmount(), 2) + "%"));
        }
    }

    /**
     * Hides only the four bars; the count labels keep their last text.
     */
    private void hideBars(int tab) {
        tabViews[tab].barVolume.setVisibility(View.GONE);
        tabViews[tab].barRiseA.setVisibility(View.GONE);
        tabViews[tab].barTurnover.setVisibility(View.GONE);
        tabViews[tab].barFallB.setVisibility(View.GONE);
    }

    /**
     * Scales the four bars so the largest count fills the container width minus the widest label
     * and its padding.
     */
    private void bindBars(int tab, MarketAnalysisStruct s) {
        if (s == null) {
            return;
        }

        // Null counts are drawn as 0; only the all -1 case, meaning "no data", returns before
        // anything is touched.
        long valRise;
        if (s.getUp() != null) {
            valRise = s.getUp();
        } else {
            valRise = 0L;
        }
        long valTurnover;
        if (s.getNoChange() != null) {
            valTurnover = s.getNoChange();
        } else {
            valTurnover = 0L;
        }
        long valVolume;
        if (s.getDown() != null) {
            valVolume = s.getDown();
        } else {
            valVolume = 0L;
        }
        long valAmount;
        if (s.getTotalCount() != null) {
            valAmount = s.getTotalCount();
        } else {
            valAmount = 0L;
        }

        if (valRise == -1 && valTurnover == -1 && valVolume == -1 && valAmount == -1) {
            return;
        }

        tabViews[tab].topRiseValue.setText("" + valRise);
        tabViews[tab].turnoverValue.setText("" + valTurnover);
        tabViews[tab].volumeValue.setText("" + valVolume);
        tabViews[tab].amountValue.setText("" + valAmount);

        // maxVal always equals one of the four counts, so one branch below always picks a label;
        // when bindRow calls this, at least one count is positive, so maxVal is above 0.
        double maxVal = Math.max(Math.max(valRise, valTurnover), Math.max(valVolume, valAmount));
        TextView widestLabel = null;

        if (maxVal == valRise) {
            widestLabel = tabViews[tab].topRiseValue;
        } else if (maxVal == valTurnover) {
            widestLabel = tabViews[tab].turnoverValue;
        } else if (maxVal == valVolume) {
            widestLabel = tabViews[tab].volumeValue;
        } else if (maxVal == valAmount) {
            widestLabel = tabViews[tab].amountValue;
        }

        // measure(0, 0) passes unspecified specs, so the label reports its natural text width even
        // before layout.
        widestLabel.measure(0, 0);
        final int padding = 12;
        // 12 units of padding are scaled by font scale and screen density; for example, at scale 1
        // and density 2 this adds 24 px.
        int maxLabelWidth = widestLabel.getMeasuredWidth() + (int) (padding * AppHelper.getFontScale() * AppHelper.density);

        // Example: a container 600 px wide with a 60 px label plus 24 px padding leaves 516 px;
        // with maxVal 1032 the unit is 0.5 px per count. Before the container has been laid out
        // its width is 0, so the unit is negative and every bar gets the 1 px floor.
        int availWidth = tabViews[tab].barContainer.getWidth() - maxLabelWidth;
        Double unitWidth = (availWidth / maxVal);

        setBarWidth(tabViews[tab].barRiseA, valRise, unitWidth);
        setBarWidth(tabViews[tab].barTurnover, valTurnover, unitWidth);
        setBarWidth(tabViews[tab].barVolume, valVolume, unitWidth);
        setBarWidth(tabViews[tab].barFallB, valAmount, unitWidth);
    }

    public void setupPager() {
        // Titles are chosen by the flags in this order: panel ready gives HK only, panel mode zero
        // gives HK and SZ, session mode zero gives HK and SH, and otherwise all three are shown.
        String[] tabTitles = AppStateFlags.isPanelReady() ? new String[]{AppHelper.getString(StringIds.tabTitleHk)} : AppStateFlags.isPanelModeZero() ? new String[]{AppHelper.getString(StringIds.tabTitleHk), AppHelper.getString(StringIds.tabTitleSz)} : AppStateFlags.isSessionModeZero() ? new String[]{AppHelper.getString(StringIds.tabTitleHk), AppHelper.getString(StringIds.tabTitleSh)} : new String[]{AppHelper.getString(StringIds.tabTitleHk), AppHelper.getString(StringIds.tabTitleSh), AppHelper.getString(StringIds.tabTitleSz)};
        tabPager.setAdapter(new LoopPagerAdapter(pageViews));
        // The indicator is told the page count and uses HomeFragment.instance.refreshLayout, so
        // HomeFragment.instance must be set before this runs.
        pageListener = new PageIndicator(tabCount, new PageSelectListener() {
            @Override
            public void onPageSelected(final int tab) {
                // On each page change the old header lines are dropped, the strip follows, the
                // market's parameters are set, and data is requested again.
                resultLines = null;
                tabStrip.setCurrentItem(tab);
                selectTab(pageToMarket(tab));
                refreshData();
            }
        }, tabLayout, HomeFragment.instance.refreshLayout);
        tabPager.setOnPageChangeListener(pageListener);

        if (tabCount == 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }

        tabStrip.setTitles(tabPager, tabTitles);
        // Starts on HK without requesting data; the request comes from onResume.
        selectTab(tabIndexHk);
        tabStrip.setCurrentItem(0);
    }

    /**
     * Issues three requests for currentTab: the refresh request with mHandler as its target, a
     * rise lookup sorted with "D", and a fall lookup sorted with "A".
     */
    public void refreshData() {
        if (!isRefreshing) {
            setLoadingVisibility(true);
        }

        // Uses whatever selectTab last stored; before any selectTab both parameters are still
        // null.
        RequestCommand.requestRefreshData(requestKey, requestSymbols, mHandler, "", true);
        requestTopMovers(categoryDay, currentTab, filterRise);
        requestTopMovers(categoryAmount, currentTab, filterFall);
    }

    /**
     * Sets currentTab and the request parameters for one market; a value outside 0 to 2 leaves
     * requestKey and requestSymbols empty.
     */
    public void selectTab(final int tab) {
        currentTab = tab;
        requestKey = "";
        requestSymbols = "";

        // HK shows its content right away, while SH and SZ show the loading layout and hide their
        // content.
        if (tab == tabIndexHk) {
            tabViews[tab].contentLayout.setVisibility(View.VISIBLE);
            tabViews[tab].loadingLayout.setVisibility(View.GONE);
            marketTitle = AppHelper.getString(StringIds.marketTitleHk);
            marketCode = "HK";
            categoryId = "7";
            requestKey = AppHelper.getString2(StringIds.hkQuoteUrl, RequestCommand.contentDlType);
            requestSymbols = "HSIS.AOI,MAIN";
        } else if (tab == tabIndexSh) {
            tabViews[tab].contentLayout.setVisibility(View.GONE);
            tabViews[tab].loadingLayout.setVisibility(View.VISIBLE);
            marketTitle = AppHelper.getString(StringIds.marketTitleSh);
            marketCode = "SH";
            categoryId = "10";
            requestKey = AppHelper.getString2(StringIds.chinaQuoteUrl, RequestCommand.contentType);
            requestSymbols = "CSI.000001";
        } else if (tab == tabIndexSz) {
            tabViews[tab].contentLayout.setVisibility(View.GONE);
            tabViews[tab].loadingLayout.setVisibility(View.VISIBLE);
            marketTitle = AppHelper.getString(StringIds.marketTitleHk);
            marketCode = "SZ";
            categoryId = "12";
            requestKey = AppHelper.getString2(StringIds.chinaQuoteUrl, RequestCommand.contentDlType);
            requestSymbols = "SZSE.395099";
        }
    }

    @Override
    public void _refresh(List<DataItem> dataItems) {
        // The base call runs first; then every quote in each non-empty DataGroup is stored, and
        // items of other types are skipped.
        super._refresh(dataItems);
        for (DataItem item : dataItems) {
            if (item instanceof DataGroup) {
                DataGroup group = (DataGroup) item;
                boolean hasData = group.getCount() > 0;
                if (hasData) {
                    List<QuoteStruct> quotes = group.getQuotes();
                    for (QuoteStruct q : quotes) {
                        handleQuotePush(q);
                        pendingUpdate = true;
                    }
                }
            }
        }
        if (pendingUpdate) {
            pendingUpdate = false;
            // UI work is sent to the handler as one msgRefreshDone per batch instead of binding
            // views inside this loop.
            mHandler.sendEmptyMessage(msgRefreshDone);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 10000:
                // msgQuoteRefresh resolves the names of both the rising and the falling top symbol
                // for currentTab.
                refreshRiseFall(true);
                refreshRiseFall(false);
                break;
            case 100001:
                // Only the struct of the market on screen is bound; HK also binds the turnover and
                // short-sell values.
                switch (currentTab) {
                    case tabIndexHk: {
                        bindRow(currentTab, hkQuote);
                        bindMainQuote(mainQuote);
                        break;
                    }
                    case tabIndexSh:
                        bindRow(currentTab, shQuote);
                        break;
                    case tabIndexSz:
                        bindRow(currentTab, szQuote);
                        break;
                }
                break;
            case 7859631:
                // setLoadingVisibility runs while isRefreshing may still be true, and it returns
                // early in that case, so during a pull refresh the overlay is not touched.
                setLoadingVisibility(false);
                isRefreshing = false;
                resultLines = (String[]) msg.obj;
                // The header is the market title followed by the part of the delivered lines that
                // pickMarketPart selects for marketCode.
                headerText.setText(marketTitle + StockDisplayUtil.pickMarketPart(resultLines, marketCode));
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public void structList() {
        // After the base call, msgQuoteRefresh is posted, so both captions are looked up again on
        // the handler and symbols that had no name before can now get one.
        super.structList();
        mHandler.sendEmptyMessage(msgQuoteRefresh);
    }
}
