/*
 * Shows four quota ratio bars and a four-page ranking pager. onCreateView reads resources, queues
 * eight quota codes and then wires the views, strips and pager. sendRequest asks for every code
 * plus the current tab's ranking. updateItem stores each code's field 37 value and text, and
 * message 2 in _refreshUI redraws all four bars from those stored values. Each ranking response
 * fills the requested tab's chart and list, then a posted runnable resizes the static pager to the
 * page on screen.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.portfolio.RecordListAdapter;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.widget.LoopPagerAdapter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomViewPager;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;
import com.android.volley.Response;

import app.gesture.GestureUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the Stock Connect quota bars for the four markets and a ranking page per market.
 */
public class StockConnectFragment extends CodeListFragment {

    /**
     * Request type read in initRequestData; sendRequest passes it along with the eight codes.
     */
    private String quoteRequestType;
    /**
     * Ranking URL prefix; requestRanking appends its query string to it.
     */
    private String baseUrl;
    /**
     * Layout root inflated in onCreateView; initViews finds every view through it.
     */
    private View rootView;

    /**
     * Both strips share the pager and titles; the scroll listener moves only tabStripSticky, so it
     * stays on screen.
     */
    private TabPagerStrip tabStripTop;
    private TabPagerStrip tabStripSticky;
    private LinearLayout shMarketLayout, hkShMarketLayout, szMarketLayout, hkSzMarketLayout;

    /**
     * Ranking column keys for tab 0; requestRanking joins them into "SDQ|SDL|STT".
     */
    private final String sdqKey = "SDQ|", sdlKey = "SDL|", sttKey = "STT";

    /**
     * Static, so the chosen tab outlives this instance; onDestroyView puts it back to 0. It is
     * also the index into sections and must stay within 0..3.
     */
    public static int currentTab = 0;

    /**
     * One list reused for every ranking response: it is cleared, refilled and passed to the
     * requested tab's adapter.
     */
    private List<HashMap<String, String>> rows = new ArrayList<>();
    private ViewPagerScrollView scrollView;
    /**
     * Starts true; once it is false, onPageScrolled switches pulling off on every scroll.
     */
    private boolean pullEnabled = true;
    /**
     * Chart labels and values from the latest ranking response, cleared together with rows.
     */
    private List<String> stockNames = new ArrayList<>(), stockValues = new ArrayList<>();
    /**
     * Static so other classes can reach the pager; it holds the views of the latest instance.
     */
    public static CustomViewPager viewPager;
    /**
     * Page views in tab order, so page index equals tab index; the pager adapter is built from
     * this list.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Pager layout params, reused by both resize runnables.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Views of one ranking page; sections holds one of these per tab.
     */
    private static class SectionHolder {
        public TransTextView titleView;
        public PriceChartDrawable chartDrawable;
        public LinearLayout chartContainer;
        public MyListView listView;
        public RecordListAdapter adapter;
        public View barView;
        public View headerView;
    }
    /**
     * Sized by tabFields, so four; the resize runnables index it by currentTab, and responses
     * index it by the tab they requested.
     */
    private SectionHolder[] sections;
    /**
     * Bar halves, turnover labels and ratio label for tab 0's codes; the volumes hold field 37
     * from updateItem and are 0 until it arrives.
     */
    private View sdqBar, sdlBar;
    private TransTextView sdqTurnover;
    private TransTextView sdlTurnover;
    private TransTextView sdqRatioText;
    private long sdqVolume;
    private long sdlVolume;

    /**
     * Keys, views and volumes for tab 1, set up as for tab 0 above.
     */
    private final String hdqKey = "HDQ|", hdlKey = "HDL|", httKey = "HTT";

    private TransTextView hdqTurnover;
    private TransTextView hdlTurnover;
    private TransTextView hdqRatioText;
    private View hdqBar, hdlBar;
    private long hdqVolume;
    private long hdlVolume;

    /**
     * The same for tab 2.
     */
    private final String zdqKey = "ZDQ|", zdlKey = "ZDL|", zttKey = "ZTT";
    private TransTextView zdqTurnover;
    private TransTextView zdlTurnover;
    private TransTextView zdqRatioText;
    private View zdqBar, zdlBar;
    private long zdqVolume;
    private long zdlVolume;

    /**
     * The same for tab 3.
     */
    private final String kdqKey = "KDQ|", kdlKey = "KDL|", kttKey = "KTT";
    private TransTextView kdqTurnover;
    private TransTextView kdlTurnover;
    private TransTextView kdqRatioText;
    private View kdqBar, kdlBar;
    private long kdqVolume;
    private long kdlVolume;

    /**
     * Four tab titles from resources; their count sets the number of sections and pages.
     */
    private String[] tabFields;
    /**
     * Kept in a field so the global layout listener can replay it with the current scroll offset.
     */
    private MyScrollView.OnVerticalScrollListener scrollListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: initRequestData sets tabFields, which initViews needs in order
        // to build the sections.
        rootView = inflater.inflate(ResourceIds.raldeLiaLayout, null);
        initRequestData();
        initViews();
        // Reports the screen for the tab kept in the static currentTab; a value outside 0..3
        // reports nothing.
        switch (currentTab) {
            case 0:
                AppHelper.sendScreenView("AShare_RaldeLia_SH");
                break;
            case 1:
                AppHelper.sendScreenView("AShare_RaldeLia_HK_SH");
                break;
            case 2:
                AppHelper.sendScreenView("AShare_RaldeLia_SZ");
                break;
            case 3:
                AppHelper.sendScreenView("AShare_RaldeLia_HK_SZ");
                break;
        }
        return createView(rootView);
    }

    private void createSections() {
        sections = new SectionHolder[tabFields.length];
        for (int i = 0; i < sections.length; i++) {
            // Each page is its own inflated view, added to pageViews in loop order, so page i
            // belongs to tab i.
            View v = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.rankingPageLayout, null);
            sections[i] = new SectionHolder();
            sections[i].titleView = (TransTextView) v.findViewById(ViewIds.rankingTitle);
            sections[i].chartContainer = (LinearLayout) v.findViewById(ViewIds.chartContainer);
            sections[i].listView = (MyListView) v.findViewById(ViewIds.rankingList);
            // Chart height is 300dp scaled by the font scale.
            sections[i].chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * AppHelper.density * AppHelper.getFontScale())));
            sections[i].barView = v.findViewById(ViewIds.chartView);
            // The drawable gets the tab index and becomes barView's background, which is why
            // responses call barView.invalidate to redraw the chart.
            sections[i].chartDrawable = new PriceChartDrawable(i);
            AppHelper.setBackgroundCompat(sections[i].barView, sections[i].chartDrawable);

            sections[i].listView.setFocusable(false);
            sections[i].listView.setClickable(false);
            // Odd-indexed pages (1 and 3) get the adapter built with true.
            sections[i].adapter = new RecordListAdapter(i%2==1);
            sections[i].headerView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.rankingHeaderLayout, null);
            // The header becomes the list's first row, ahead of the adapter's rows.
            sections[i].listView.addHeaderView(sections[i].headerView);
            sections[i].listView.setAdapter(sections[i].adapter);
            pageViews.add(v);
        }
        // Runs after the current layout pass; the heights read inside are 0 before the views are
        // measured.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                lp = viewPager.getLayoutParams();
                // The pager gets no height from its pages, so it is sized to the current page's
                // list, chart and twice the title height; this is posted so the views have been
                // measured first.
                lp.height = sections[currentTab].listView.getHeight() + sections[currentTab].titleView.getHeight() * 2 + sections[currentTab].chartContainer.getHeight();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                viewPager.setLayoutParams(lp);
            }
        });
    }

    private void initRequestData() {
        // quoteRequestType and the inherited requestCommand both read this same resource string.
        quoteRequestType = AppHelper.getString2(StringIds.quoteRequest);

        this.baseUrl = AppHelper.getString2(StringIds.rankingUrl);

        // This order is the tab index used everywhere: requestRanking's switch, the screen names
        // and sections all count 0 to 3 in this order.
        tabFields = new String[] { AppHelper.getString2(StringIds.tabShanghai), AppHelper.getString2(StringIds.tabHkShanghai), AppHelper.getString2(StringIds.tabShenzhen), AppHelper.getString2(StringIds.tabHkShenzhen) };

        requestCommand = AppHelper.getString2(StringIds.quoteRequest);

        // Codes for the four markets, one DQ and one DL code each; updateItem and the ratio bars
        // pair them per market.
        codes.add("GLOBAL.HDL");
        codes.add("GLOBAL.HDQ");
        codes.add("HSIS.SDQ");
        codes.add("GLOBAL.SDL");
        codes.add("GLOBAL.ZDL");
        codes.add("HSIS.ZDQ");
        codes.add("GLOBAL.KDQ");
        codes.add("GLOBAL.KDL");
        // Initial results for every code, set before any request is sent.
        resetResults(codes);
    }

    // Splits the bar by the share of vol1 in vol2 and shows that share as a percentage.
    private void setRatioBar(final long vol1, final long vol2, View bar1, View bar2, TransTextView numOfSHStock) {
        // With no total (zero or negative) the division is skipped: bar1 gets weight 0, bar2 takes
        // the whole row, and the label reads 0%.
        if (vol2 <= 0) {
            // Both bars keep the 15dp row height scaled by font scale; only the weights differ
            // from the case below.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), 1);
            bar1.setLayoutParams(lpp);
            bar2.setLayoutParams(lp2);
            numOfSHStock.setText("0%");
            return;
        }
        // Share of vol1 in vol2 in percent, e.g. vol1 = 25, vol2 = 200 gives 12.5; the bar weights
        // below truncate it to 12 and 87.
        double volRatio = (vol1 * 1d * 100d) / (vol2 * 1d);
        // Weights are truncated to whole numbers, so the two bars can sum to 99 rather than 100; a
        // ratio above 100 gives bar2 a negative weight.
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) (volRatio));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), (int) (100 - volRatio));
        bar1.setLayoutParams(lpp);
        bar2.setLayoutParams(lp2);
        // Share label rounding: a share in (0, 1] shows as 1% so a small nonzero volume never
        // reads 0%; a share in (99, 100) rounds down so it never reads 100% while some quota
        // remains; otherwise it rounds half up, e.g. 42.6 becomes 43%.
        double l = (volRatio > 0) && (volRatio <= 1) ? 1 : (volRatio > 99 && volRatio < 100 ? volRatio - 0.5 : volRatio + 0.5);
        // The cast truncates, so 99.7 becomes 99.2 and shows 99%, 0.4 shows 1%, and exactly 100
        // becomes 100.5 and shows 100%.
        int i = (int) l;
        numOfSHStock.setText(i + "%");
    }

    /**
     * Each bar shows the DQ value as a share of the paired DL value, e.g. hdqVolume of hdlVolume;
     * all four use whatever updateItem stored last.
     */
    private void refreshRatioBars() {
        setRatioBar(hdqVolume, hdlVolume, hdqBar, hdlBar, hdqRatioText);
        setRatioBar(sdqVolume, sdlVolume, sdqBar, sdlBar, sdqRatioText);
        setRatioBar(kdqVolume, kdlVolume, kdqBar, kdlBar, kdqRatioText);
        setRatioBar(zdqVolume, zdlVolume, zdqBar, zdlBar, zdqRatioText);
    }

    private void initViews() {
        shMarketLayout = (LinearLayout) rootView.findViewById(ViewIds.shMarketLayout);
        hkShMarketLayout = (LinearLayout) rootView.findViewById(ViewIds.hkShMarketLayout);
        szMarketLayout = (LinearLayout) rootView.findViewById(ViewIds.szMarketLayout);
        hkSzMarketLayout = (LinearLayout) rootView.findViewById(ViewIds.hkSzMarketLayout);

        // swipe and isRefreshing come from the base class; a pull sets isRefreshing so that
        // message 2 later finishes the refresh animation.
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullToRefreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });

        sdqTurnover = (TransTextView) rootView.findViewById(ViewIds.sdqTurnover);
        sdlTurnover= (TransTextView) rootView.findViewById(ViewIds.sdlTurnover);
        sdqBar = rootView.findViewById(ViewIds.sdqBar);
        sdlBar= rootView.findViewById(ViewIds.sdlBar);
        sdqRatioText= (TransTextView) rootView.findViewById(ViewIds.sdqRatio);

        hdqTurnover = (TransTextView) rootView.findViewById(ViewIds.hdqTurnover);
        hdlTurnover= (TransTextView) rootView.findViewById(ViewIds.hdlTurnover);
        hdqBar = rootView.findViewById(ViewIds.hdqBar);
        hdlBar= rootView.findViewById(ViewIds.hdlBar);
        hdqRatioText= (TransTextView) rootView.findViewById(ViewIds.hdqRatio);

        zdqTurnover = (TransTextView) rootView.findViewById(ViewIds.zdqTurnover);
        zdlTurnover = (TransTextView) rootView.findViewById(ViewIds.zdlTurnover);
        zdqBar = rootView.findViewById(ViewIds.zdqBar);
        zdlBar = rootView.findViewById(ViewIds.zdlBar);
        zdqRatioText = (TransTextView) rootView.findViewById(ViewIds.zdqRatio);

        kdqTurnover = (TransTextView) rootView.findViewById(ViewIds.kdqTurnover);
        kdlTurnover = (TransTextView) rootView.findViewById(ViewIds.kdlTurnover);
        kdqBar = rootView.findViewById(ViewIds.kdqBar);
        kdlBar = rootView.findViewById(ViewIds.kdlBar);
        kdqRatioText = (TransTextView) rootView.findViewById(ViewIds.kdqRatio);

        tabStripTop = (TabPagerStrip) rootView.findViewById(ViewIds.tabStripTop);
        tabStripSticky = (TabPagerStrip) rootView.findViewById(ViewIds.tabStripSticky);
        // The static viewPager now points at this instance's pager and no longer at the pager of
        // any earlier instance.
        viewPager = (CustomViewPager) rootView.findViewById(ViewIds.rankingPager);

        scrollView = (ViewPagerScrollView) rootView.findViewById(ViewIds.scrollView);
        // scrollView is handed swipe, so swipe has to be assigned first.
        scrollView.setSwipe(swipe);
        tabStripTop.setTitles(viewPager, tabFields);
        tabStripSticky.setTitles(viewPager, tabFields);

        // Both strips start on the tab restored from currentTab.
        tabStripTop.setCurrentItem(currentTab);
        tabStripSticky.setCurrentItem(currentTab);

        // The sections must exist before the adapter is built, because they fill pageViews.
        createSections();
        // Built after createSections has filled pageViews with one view per tab.
        LoopPagerAdapter adapter = new LoopPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        shMarketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingMenuIndex 0 or 1 selects the side within the menu that changeMenu opens;
                // the Shanghai layouts open menu 1 and the Shenzhen layouts open menu 2.
                AppHelper.pendingMenuIndex = 0;
                AppHelper.primaryFragment.changeMenu(1);
            }
        });
        hkShMarketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 1;
                AppHelper.primaryFragment.changeMenu(1);
            }
        });
        szMarketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 0;
                AppHelper.primaryFragment.changeMenu(2);
            }
        });
        hkSzMarketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 1;
                AppHelper.primaryFragment.changeMenu(2);
            }
        });

        scrollListener = new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int scrollY) {
                // Keeps the sticky strip at or below the top strip's position: once the content
                // scrolls past it, the strip is pinned to the visible top edge.
                int tabStripStickyTop = Math.max(scrollY, tabStripTop.getTop());
                tabStripSticky.layout(0, tabStripStickyTop, tabStripSticky.getWidth(), tabStripStickyTop + tabStripSticky.getHeight());
            }
        };
        scrollView.setOnScrollListener(scrollListener);
        // Re-places the sticky strip after every layout, since a relayout resets the position set
        // by layout() in the scroll listener.
        rootView.findViewById(ViewIds.scrollContent).getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Replays the scroll listener with the current offset, so the sticky strip
                        // is placed again.
                        scrollListener.onVerticalScroll(scrollView.getScrollY());
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Once a page drag has started, pull-to-refresh stays off. pullEnabled is never
                // set back to true here.
                if (swipe != null && !pullEnabled) swipe.setPullable(false);
            }

            @Override
            public void onPageSelected(int position) {
                // The same screen name for each position as in onCreateView.
                switch (position) {
                    case 0:
                        AppHelper.sendScreenView("AShare_RaldeLia_SH");
                        break;
                    case 1:
                        AppHelper.sendScreenView("AShare_RaldeLia_HK_SH");
                        break;
                    case 2:
                        AppHelper.sendScreenView("AShare_RaldeLia_SZ");
                        break;
                    case 3:
                        AppHelper.sendScreenView("AShare_RaldeLia_HK_SZ");
                        break;
                }
                // The static currentTab is what sendRequest requests for and the resize runnables
                // index sections by, so it has to be updated before sendRequest.
                currentTab = position;
                sendRequest();
                // Both strips follow the new page.
                tabStripTop.setCurrentItem(position);
                tabStripSticky.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle ends the page gesture and resets the gesture state; dragging or settling
                // sets listScrolling while the pager moves.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // listScrolling is a static AppHelper flag; here it is true only while the
                    // pager is dragging or settling.
                    AppHelper.listScrolling = false;
                    GestureUtil.reset();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pullEnabled = false;
                    AppHelper.listScrolling = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    AppHelper.listScrolling = true;
                }
            }
        });
    }

    @Override
    public void updateItem(String s, PorDataStruct porData, Map<String, Object> newRecord) {
        if (newRecord.containsKey("37")) {
            // Field "37" gives the quota value: codes ending in DQ format it with 2 decimals and
            // codes ending in DL with none; a null value shows as " -- " plus a suffix, and any
            // other code gets an empty string.
            String value2 = s.equals("HSIS.SDQ") || s.equals("GLOBAL.HDQ") || s.equals("HSIS.ZDQ") || s.equals("GLOBAL.KDQ") ? (newRecord.get("37") == null ? " -- "+AppHelper.getString2(StringIds.emptyValueSuffix) : StringUtil.formatUnitsByLanguage((Long) newRecord.get("37"), 2)) : "";
            // For a DL code, value is the text with 0 decimals; for a DQ code it falls back to
            // value2. Both casts need field 37 to be a Long or null.
            String value = s.equals("GLOBAL.SDL") || s.equals("GLOBAL.HDL") || s.equals("GLOBAL.ZDL") || s.equals("GLOBAL.KDL") ? (newRecord.get("37") == null ? " -- "+AppHelper.getString2(StringIds.emptyValueSuffix) : StringUtil.formatUnitsByLanguage((Long) newRecord.get("37"), 0)) : value2;
            // The stored turnover changes only when field 37 is present; without it, the blocks
            // below show porData's earlier text.
            porData.setTurnover(value);
        }

        if (s.equals("HSIS.SDQ")) {
            // A missing value counts as 0, so setRatioBar shows 0% until both values of the pair
            // arrive.
            sdqVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            sdqTurnover.setText(porData.getTurnover());
        }
        if (s.equals("GLOBAL.SDL")) {
            sdlVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            // Codes ending in DL show the turnover with a prefix, or an empty text when no
            // turnover is set.
            sdlTurnover.setText(StringUtil.isBlankOrNull(porData.getTurnover()) ? "" : AppHelper.getString2(StringIds.turnoverPrefix)+porData.getTurnover());
        }

        if (s.equals("GLOBAL.HDQ")) {
            // The same pattern for tab 1's pair; each call replaces the stored value and never
            // adds to it.
            hdqVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            hdqTurnover.setText(porData.getTurnover());
        }
        if (s.equals("GLOBAL.HDL")) {
            hdlVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            hdlTurnover.setText(StringUtil.isBlankOrNull(porData.getTurnover()) ? "" : AppHelper.getString2(StringIds.turnoverPrefix)+porData.getTurnover());
        }

        if (s.equals("HSIS.ZDQ")) {
            // The same for tab 2's pair.
            zdqVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            zdqTurnover.setText(porData.getTurnover());
        }
        if (s.equals("GLOBAL.ZDL")) {
            zdlVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            zdlTurnover.setText(StringUtil.isBlankOrNull(porData.getTurnover()) ? "" : AppHelper.getString2(StringIds.turnoverPrefix)+porData.getTurnover());
        }

        if (s.equals("GLOBAL.KDQ")) {
            // The same for tab 3's pair.
            kdqVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            kdqTurnover.setText(porData.getTurnover());
        }
        if (s.equals("GLOBAL.KDL")) {
            kdlVolume = newRecord.get("37") == null ? 0 : (Long) newRecord.get("37");
            kdlTurnover.setText(StringUtil.isBlankOrNull(porData.getTurnover()) ? "" : AppHelper.getString2(StringIds.turnoverPrefix)+porData.getTurnover());
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only the values 2, UIREADY and 7859631 are handled; any other message is ignored.
        switch (msg.what) {
            case 2:
                // Only a refresh started by pulling is finished here; requests from page changes
                // leave the swipe state alone.
                if (this.isRefreshing) {
                    this.isRefreshing = false;
                    this.swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                // Message 2 ends a pull-to-refresh and redraws the four bars from the volumes most
                // recently stored by updateItem.
                refreshRatioBars();
                break;
            case UIREADY:
                // The second and third tab layouts are hidden only when they are set; tabLayoutOne
                // is used without a check, so it has to be set before UIREADY arrives.
                if (TabPagerFragment.tabLayoutTwo != null) TabPagerFragment.tabLayoutTwo.setVisibility(View.GONE);//dual和triple tab的layout
                if (TabPagerFragment.tabLayoutThree != null) TabPagerFragment.tabLayoutThree.setVisibility(View.GONE);//dual和triple tab的layout
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                break;
            case 7859631:
                // msg.obj has to be a String[]; the part StockDisplayUtil picks for "SH" follows
                // the prefix resource in the first tab label.
                String[] desp = (String[]) msg.obj;
                String refIndex = "SH" ;
                String indexName = StockDisplayUtil.pickMarketPart(desp, refIndex);
                TabPagerFragment.tabLabelOne.setText(AppHelper.appResources.getString(StringIds.indexTabPrefix)+indexName);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the static tab so the next instance opens on the first market.
        currentTab = 0;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the quota screen on every resume, on top of the per-tab reports.
        AppHelper.sendScreenView("AShare_Quota");
    }

    private void requestRanking(int tab, boolean requestData) {
        setLoadingVisibility(true);
        // The loading indicator is shown even when no request is made; with false it is never
        // hidden here.
        if (!requestData) return;
        String field = "";
        // Each tab asks for its market's DQ, DL and TT columns; a tab outside 0..3 sends an empty
        // column.
        switch (tab) {
            case 0:
                field = sdqKey+sdlKey+sttKey;
                break;
            case 1:
                field = hdqKey+hdlKey+httKey;
                break;
            case 2:
                field = zdqKey+zdlKey+zttKey;
                break;
            case 3:
                field = kdqKey+kdlKey+kttKey;
                break;
        }
        // Requests the top 10 rows, with the column list URL-encoded.
        String url = "?minType=100&limit=10&col="+ URLEncoder.encode(field)
                +"&uid="+ AppHelper.getGuestUserId() +"&token="+ AppHelper.getNormalToken();
        // The listener runs when the response arrives; tab comes from the enclosing call, so each
        // response keeps the tab it asked for.
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> strings) {
                // The three lists are shared by every tab and cleared before each parse, so only
                // the latest response is kept.
                rows.clear();
                stockNames.clear();
                stockValues.clear();
                // parseDateEntries fills rows, stockNames and stockValues from the response
                // strings.
                QuoteMapper.parseDateEntries(strings, rows, stockNames, stockValues);
                // The parsed data goes to the tab it was requested for, even if another page is
                // shown by the time the response arrives.
                sections[tab].chartDrawable.setData(stockNames, stockValues);
                sections[tab].barView.invalidate();
                // The adapter gets the shared rows list itself, the same object that every tab
                // receives.
                sections[tab].adapter.setRows(rows);

                // Resize the pager again once the new rows have been laid out, because the list
                // height changes with the row count.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lp = viewPager.getLayoutParams();
                        // Uses currentTab, not tab, so the pager fits whichever page is on screen
                        // when the runnable runs.
                        lp.height = sections[currentTab].listView.getHeight() + sections[currentTab].titleView.getHeight() * 2 + sections[currentTab].chartContainer.getHeight();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewPager.setLayoutParams(lp);
                    }
                });
                // The loading indicator is hidden only here, after a successful response; failures
                // go to RefreshErrorListener.
                setLoadingVisibility(false);
            }
        }, new AppHelper.RefreshErrorListener(), baseUrl+url, "");
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // When already at the top, or with no scroll view, return false and leave the refresh to
        // the caller; otherwise scroll up and reload.
        boolean returnValue = (scrollView == null || scrollView.getScrollY() == 0) ? true : false;
        if (returnValue) {
            return false;
        }
        // 回到最頂
        scrollView.smoothScrollTo(0, 0);
        // Reloads right after starting the scroll, without waiting for it to end.
        performRequest();
        return true;
    }

    @Override
    public void sendRequest() {
        // Refreshes all eight quota codes and then the ranking for the current tab only.
        RequestCommand.requestRefreshDataForCodes(quoteRequestType, codes, mHandler, "", true);
        // Passing true means every sendRequest also makes a ranking request for the tab on screen.
        requestRanking(currentTab, true);
    }
}
