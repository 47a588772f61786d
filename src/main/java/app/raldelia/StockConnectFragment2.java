/*
 * Shows four pairs of turnover figures, each with a split bar and a percentage, above a four-page
 * pager whose pages each hold a chart and a record list. Quote updates arrive through updateItem2,
 * which stores field "37" of each of eight codes in the matching long field and posts the
 * formatted text to that code's label; handleUI then redraws all four bars from those longs.
 * sendRequest subscribes or caches requestCodes, refreshes realtimeCodes over HTTP and reloads the
 * current tab, whose reply fills that page's chart drawable and adapter before the pager height is
 * measured again. prepareCodes must run before initViews, and initViews must set pageTitles and
 * pager before initSections builds one page per title. The static selectedIndex ties the tab
 * strips, the pager height and the next category request together.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.gesture.GestureUtil;
import com.android.volley.VolleyError;
import app.portfolio.RecordListAdapter;
import app.resources.ResIds;
import app.widget.LoopPagerAdapter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomViewPager;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;
import com.android.volley.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SimpleQuoteFragment, from which it inherits codes, fieldList, mHandler, swipe and
 * commandType, as well as resetResultMap, checkCodes and createView; this class fills those lists
 * and overrides the update and request hooks.
 */
public class StockConnectFragment2 extends SimpleQuoteFragment {

    /**
     * Inflated once in onCreateView, and initViews finds every other view through it, so it must
     * be set before initViews runs.
     */
    private View rootView;
    /**
     * Each of the four pairs has a turnover label, a net turnover label, a ratio label and an up
     * and down bar; updateItem2 writes the two turnover labels and updateBar writes the bars and
     * the ratio label.
     */
    private TransTextView shTurnoverView, shNetTurnoverView, shRatioView;
    private TransTextView hkTurnoverView, hkNetTurnoverView, hkRatioView;
    private View shBarUp, shBarDown, hkBarUp, hkBarDown;
    private TransTextView szTurnoverView, szNetTurnoverView, szRatioView;
    private TransTextView kdTurnoverView, kdNetTurnoverView, kdRatioView;
    private View szBarUp, szBarDown, kdBarUp, kdBarDown;

    /**
     * Raw field "37" values, one per code; updateItem2 writes them and updateBars reads them, so
     * the bars always reflect the last value received for each code.
     */
    private long shTurnover, shNetTurnover;
    private long hkTurnover, hkNetTurnover;
    private long szTurnover, szNetTurnover;
    private long kdTurnover, kdNetTurnover;

    /**
     * Both strips are bound to the same pager and titles, and onPageSelected keeps their current
     * item equal to the pager position.
     */
    private TabPagerStrip tabStrip;
    private TabPagerStrip stickyTabStrip;
    /**
     * Re-read from pager.getLayoutParams each time the pager height is computed, so it only holds
     * the params last applied.
     */
    private ViewGroup.LayoutParams pagerLayoutParams;
    /**
     * Static, so every instance shares it and initViews reassigns it each time a view is created;
     * the posted height runnables read this field when they run.
     */
    public static CustomViewPager pager;
    /**
     * Hosts the tab strips and the pager; the sticky strip follows its scroll offset, and
     * refreshChildAndScrollTop scrolls it back to 0.
     */
    private ViewPagerScrollView scrollView;
    private MyScrollView.OnVerticalScrollListener scrollListener;

    /**
     * Set in initViews; its length decides how many sections and pager pages initSections builds.
     */
    private String[] pageTitles;

    /**
     * Current pager page, 0 to 3; it picks the tab requested in sendRequest and the section whose
     * height sizes the pager.
     */
    public static int selectedIndex = 0;

    /**
     * One triplet per tab, in tab order 0 to 3 below; only requestCategory reads them.
     */
    private final String shQuotePrefix = "SDQ|";
    private final String shLinePrefix = "SDL|";
    private final String shTotalKey = "STT";

    private final String hkQuotePrefix = "HDQ|";
    private final String hkLinePrefix = "HDL|";
    private final String hkTotalKey = "HTT";

    private final String szQuotePrefix = "ZDQ|";
    private final String szLinePrefix = "ZDL|";
    private final String szTotalKey = "ZTT";

    private final String kdQuotePrefix = "KDQ|";
    private final String kdLinePrefix = "KDL|";
    private final String kdTotalKey = "KTT";

    /**
     * Set in prepareCodes and used only for the realtime refresh in sendRequest, whereas category
     * requests use baseUrlPrefix.
     */
    private String baseUrl;
    /**
     * Resolved in the field initializer, so the string is read once, when the fragment object is
     * constructed.
     */
    private final String baseUrlPrefix = AppHelper.getString2(ResIds.StringIds.raldeLiaFlowUrl);

    /**
     * Row maps parsed from the latest category reply; onResponse passes this list to setRows of
     * the page that was requested.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Read only in onPageScrolled, where a false value makes swipe non-pullable.
     */
    private boolean allowPullToRefresh = true;

    /**
     * One holder per page; response handlers and the height runnables index it by pager position
     * or selectedIndex.
     */
    private SectionHolder[] sections;
    /**
     * prepareCodes fills requestCodes and realtimeCodes, while subscribedCodes records what
     * sendRequest last submitted, so checkCodes can tell new codes from already subscribed ones.
     */
    private List<String> realtimeCodes = new ArrayList<>(), subscribedCodes = new ArrayList<>(), requestCodes = new ArrayList<>();
    /**
     * Chart data parsed from each category reply, then handed to that page's PriceChartDrawable
     * through setData.
     */
    private List<String> parsedKeys = new ArrayList<>(), parsedValues = new ArrayList<>();
    /**
     * Inflated page layouts in title order; LoopPagerAdapter receives this list, so its order
     * defines the pager positions.
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * Needs pageTitles and pager already set, because it sizes the array from pageTitles and posts
     * a runnable that reads pager.
     */
    private void initSections(){
        sections = new SectionHolder[pageTitles.length];
        for (int i = 0; i < sections.length; i++) {
            // One page view is built per title, so sections and pageViews always have the same
            // length as pageTitles, and their indexes line up with pager positions.
            View layout = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.raldeLiaPage,null);

            sections[i] = new SectionHolder();
            sections[i].titleView = (TransTextView) layout.findViewById(ResIds.ViewIds.pageTitle);
            sections[i].chartContainer = (LinearLayout) layout.findViewById(ResIds.ViewIds.chartContainer);
            sections[i].listView = (MyListView) layout.findViewById(ResIds.ViewIds.recordList);

            // The chart is 300 dp, scaled by the font scale, e.g. 300 * 2.0 density * 1.0 scale =
            // 600 px.
            sections[i].chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * AppHelper.density * AppHelper.getFontScale())));
            sections[i].graphView = layout.findViewById(ResIds.ViewIds.chartView);
            // Each page's chart drawable also serves as the background of its graph view, so
            // calling invalidate on graphView redraws the new data.
            sections[i].rowBinder = new PriceChartDrawable(i);
            AppHelper.setBackgroundCompat(sections[i].graphView, sections[i].rowBinder);

            sections[i].listView.setFocusable(false);
            sections[i].listView.setClickable(false);
            // Odd-indexed pages, 1 and 3, get a differently configured adapter from pages 0 and 2.
            sections[i].adapter = new RecordListAdapter(i % 2 == 1);

            // Each page inflates its own header view, which is added to the list before the
            // adapter is set.
            sections[i].headerView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.raldeLiaListHeader, null);
            sections[i].listView.addHeaderView(sections[i].headerView);
            sections[i].listView.setAdapter(sections[i].adapter);

            pageViews.add(layout);
        }

        // Size the pager to fit the selected page's content
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pagerLayoutParams = pager.getLayoutParams();
                // The selected page's list height, plus two title heights, plus the chart height,
                // e.g. 800 + 2 * 60 + 600 = 1520 px; requestCategory repeats the same formula
                // after each reply.
                pagerLayoutParams.height = sections[selectedIndex].listView.getHeight() + 2 * sections[selectedIndex].titleView.getHeight() + sections[selectedIndex].chartContainer.getHeight();
                pagerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pager.setLayoutParams(pagerLayoutParams);
            }
        });
    }

    /**
     * Order matters here: prepareCodes sets up the code lists before initViews builds the pager,
     * and the inherited createView receives rootView last, with its result returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params in the layout are not
        // resolved against container.
        rootView = inflater.inflate(ResIds.ResourceIds.raldeLiaLayout,null);

        prepareCodes();

        initViews();

        // Screen names use the same index-to-name mapping as onPageSelected. Keep the two switches
        // in sync.
        switch (selectedIndex){
            case 0: AppHelper.sendScreenView("AShare_RaldeLia_SH"); break;
            case 1: AppHelper.sendScreenView("AShare_RaldeLia_HK_SH"); break;
            case 2: AppHelper.sendScreenView("AShare_RaldeLia_SZ"); break;
            case 3: AppHelper.sendScreenView("AShare_RaldeLia_HK_SZ"); break;
        }

        return createView(rootView);
    }

    /**
     * Splits the eight codes between the subscription path and the HTTP refresh path using two
     * mode flags, then resets the inherited result map for all of them.
     */
    private void prepareCodes() {
        baseUrl = AppHelper.getString2(ResIds.StringIds.refreshDataUrl);
        // requestCodes is cleared first, so calling this again does not add the same codes twice
        // to that list.
        requestCodes.clear();
        // codes lists all eight codes, so resetResultMap prepares entries for every code whichever
        // mode it is in. fieldList is limited to field "37".
        codes.clear();
        fieldList.clear();
        fieldList.add("37");
        codes.add("HSIS.SDQ");
        codes.add("GLOBAL.SDL");
        codes.add("GLOBAL.HDL");
        codes.add("GLOBAL.HDQ");
        codes.add("HSIS.ZDQ");
        codes.add("GLOBAL.ZDL");
        codes.add("GLOBAL.KDL");
        codes.add("GLOBAL.KDQ");
        // A code that appears in requestCodes is not in realtimeCodes, and the reverse also holds.
        // Requested codes are subscribed through checkCodes in sendRequest. Realtime codes are
        // fetched from baseUrl through requestRefreshDataForCodes. The HDL/HDQ/KDL/KDQ codes are
        // always requested.
        if(AppStateFlags.isPanelModeTwo()) {
            requestCodes.add("HSIS.SDQ");
            requestCodes.add("GLOBAL.SDL");
        }else{
            realtimeCodes.add("HSIS.SDQ");
            realtimeCodes.add("GLOBAL.SDL");
        }
        if(AppStateFlags.isSessionModeTwo()){
            requestCodes.add("HSIS.ZDQ");
            requestCodes.add("GLOBAL.ZDL");
        }else{
            realtimeCodes.add("HSIS.ZDQ");
            realtimeCodes.add("GLOBAL.ZDL");
        }
        requestCodes.add("GLOBAL.HDL");
        requestCodes.add("GLOBAL.HDQ");
        requestCodes.add("GLOBAL.KDL");
        requestCodes.add("GLOBAL.KDQ");

        resetResultMap(codes);
    }

    // Splits the bar by weight according to dividend / divisor and shows the rounded percentage
    private synchronized void updateBar(long dividend, long divisor, View up, View down, TransTextView ratioView){
        // A zero or negative divisor would divide by zero or give a meaningless ratio. The up part
        // is collapsed to width 0 with no weight, and the down part takes all the space through
        // weight 1.
        if (divisor <= 0){
            // The empty case builds new params, dropping any weight left over from an earlier
            // ratio; the height is 15 dp scaled by the font scale, e.g. 15 * 3.0 density * 1.0
            // scale = 45 px.
            LinearLayout.LayoutParams upParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density));
            LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(0, (int) (15 * AppHelper.getFontScale() * AppHelper.density), 1);
            up.setLayoutParams(upParams);
            down.setLayoutParams(downParams);
            ratioView.setText("0%");
        }else{
            // Percentage of dividend over divisor, e.g. 250 over 1000 gives 25.0. It is not
            // clamped, so values outside 0..100 pass through to the weights and the label.
            double ratio = dividend * 1.0 * 100 / (divisor * 1.0);
            // In the normal case the existing params are cast to LinearLayout.LayoutParams, so
            // both bar views must sit directly inside a LinearLayout.
            LinearLayout.LayoutParams upParams = (LinearLayout.LayoutParams) up.getLayoutParams();
            // Casting truncates, so the two weights can sum to 99 rather than 100; e.g. 25.5 gives
            // weights 25 and 74. Widths are 0 so that the weights alone decide each view's share.
            upParams.weight = (int) ratio;
            upParams.height = (int) (15 * AppHelper.getFontScale() * AppHelper.density);
            upParams.width = 0;
            LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams) down.getLayoutParams();
            downParams.weight = (int) (100 - ratio);
            downParams.height = (int)(15 * AppHelper.getFontScale() * AppHelper.density);
            downParams.width = 0;
            // Setting the params again makes the parent lay out the bars with the new weights.
            up.setLayoutParams(upParams);
            down.setLayoutParams(downParams);
            // Rounds to the nearest whole percent, with two exceptions so the label never
            // misrepresents a small or near-full share. Any ratio above 0 and up to 1 shows as 1%,
            // so a non-zero share never reads 0%; e.g. 0.4 gives 1%. A ratio between 99 and 100 is
            // rounded down, so an incomplete share never reads 100%; e.g. 99.7 gives 99%.
            // Otherwise it rounds half up; e.g. 42.6 gives 43%.
            ratioView.setText((int)(ratio > 0 && ratio <= 1 ? 1 : (ratio > 99 && ratio < 100) ? (ratio - 0.5) : (ratio + 0.5))+"%");
        }
    }

    /**
     * Looks up the pair views and the entry rows, wires the entry clicks, pull-to-refresh, the tab
     * strips, the pages, the sticky strip and the pager listener, in that order.
     */
    private void initViews() {
        // Title order fixes tab order 0 to 3, which the screen-name switches, the request triplets
        // and the adapter parity all rely on.
        pageTitles = new String[]{AppHelper.getString2(ResIds.StringIds.tabShConnect),
                AppHelper.getString2(ResIds.StringIds.tabHkShConnect),
                AppHelper.getString2(ResIds.StringIds.tabSzConnect),
                AppHelper.getString2(ResIds.StringIds.tabHkSzConnect)};
        LinearLayout shEntry = (LinearLayout) rootView.findViewById(ResIds.ViewIds.shEntry);
        LinearLayout hkEntry = (LinearLayout) rootView.findViewById(ResIds.ViewIds.hkEntry);
        LinearLayout szEntry = (LinearLayout) rootView.findViewById(ResIds.ViewIds.szEntry);
        LinearLayout kdEntry = (LinearLayout) rootView.findViewById(ResIds.ViewIds.kdEntry);

        shTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.shTurnover);
        shNetTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.shNetTurnover);
        shBarUp = rootView.findViewById(ResIds.ViewIds.shBarUp);
        shBarDown = rootView.findViewById(ResIds.ViewIds.shBarDown);
        shRatioView = (TransTextView) rootView.findViewById(ResIds.ViewIds.shRatio);

        hkTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.hkTurnover);
        hkNetTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.hkNetTurnover);
        hkBarUp = rootView.findViewById(ResIds.ViewIds.hkBarUp);
        hkBarDown = rootView.findViewById(ResIds.ViewIds.hkBarDown);
        hkRatioView = (TransTextView) rootView.findViewById(ResIds.ViewIds.hkRatio);

        szTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.szTurnover);
        szNetTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.szNetTurnover);
        szBarUp = rootView.findViewById(ResIds.ViewIds.szBarUp);
        szBarDown = rootView.findViewById(ResIds.ViewIds.szBarDown);
        szRatioView = (TransTextView) rootView.findViewById(ResIds.ViewIds.szRatio);

        kdTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.kdTurnover);
        kdNetTurnoverView = (TransTextView) rootView.findViewById(ResIds.ViewIds.kdNetTurnover);
        kdBarUp = rootView.findViewById(ResIds.ViewIds.kdBarUp);
        kdBarDown = rootView.findViewById(ResIds.ViewIds.kdBarDown);
        kdRatioView = (TransTextView) rootView.findViewById(ResIds.ViewIds.kdRatio);

        tabStrip = (TabPagerStrip) rootView.findViewById(ResIds.ViewIds.tabStrip);
        stickyTabStrip = (TabPagerStrip) rootView.findViewById(ResIds.ViewIds.stickyTabStrip);
        pager = (CustomViewPager) rootView.findViewById(ResIds.ViewIds.pager);
        scrollView = (ViewPagerScrollView) rootView.findViewById(ResIds.ViewIds.scrollView);

        shEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingMenuIndex picks the sub-tab, 0 or 1, and the changeMenu argument picks
                // the menu, 1 or 2. It must be set before changeMenu is called.
                AppHelper.pendingMenuIndex = 0;
                AppHelper.primaryFragment.changeMenu(1);
            }
        });
        // Entries come in pairs: sh and hk open menu 1 with sub-tabs 0 and 1, and sz and kd open
        // menu 2 with sub-tabs 0 and 1.
        hkEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 1;
                AppHelper.primaryFragment.changeMenu(1);
            }
        });
        szEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 0;
                AppHelper.primaryFragment.changeMenu(2);
            }
        });
        kdEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.pendingMenuIndex = 1;
                AppHelper.primaryFragment.changeMenu(2);
            }
        });
        // Runs before swipe is read on the next line.
        initPullToRefresh(rootView);

        // The scroll view is only given the swipe when pull-to-refresh is enabled.
        if (swipe.getPullable())
            scrollView.setSwipe(swipe);

        // The current item comes from selectedIndex, so both strips match the tab that
        // requestCategory will load.
        tabStrip.setTitles(pager, pageTitles);
        tabStrip.setCurrentItem(selectedIndex);
        stickyTabStrip.setTitles(pager, pageTitles);
        stickyTabStrip.setCurrentItem(selectedIndex);

        // Called after pager is assigned, because the height runnable it posts reads pager.
        initSections();


        // The adapter receives every page view at once, so all four sections exist before the
        // pager can show any of them.
        LoopPagerAdapter myAdapter = new LoopPagerAdapter(pageViews);
        pager.setAdapter(myAdapter);

        // Keeps the sticky tab strip pinned at the top once the regular strip scrolls out of view
        scrollListener = new MyScrollView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScroll(int top) {
                // The sticky strip is laid out at the current scroll offset, but never above the
                // regular strip's own top. It overlaps the regular strip until that strip scrolls
                // away, then stays at the top edge.
                int scrolled = Math.max(top, tabStrip.getTop());
                stickyTabStrip.layout(0, scrolled, stickyTabStrip.getWidth(), scrolled + stickyTabStrip.getHeight());
            }
        };
        scrollView.setOnScrollListener(scrollListener);
        // Reapplies the sticky position after every layout pass, because a relayout would
        // otherwise put the strip back at its default place.
        rootView.findViewById(ResIds.ViewIds.scrollContent).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Passing the current scroll offset moves the strip exactly as a real scroll event
                // would.
                scrollListener.onVerticalScroll(scrollView.getScrollY());
            }
        });

        // Updates AppHelper.listScrolling from the drag state, turns off pull-to-refresh after a
        // drag, and on selection reports the screen, stores the index and requests that tab's
        // data.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // listScrolling is true while the pager is dragging or settling, and false once
                    // it is idle.
                    AppHelper.listScrolling = false;
                    GestureUtil.onScrollIdle();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Once a horizontal drag starts, pull-to-refresh is turned off for the rest of
                    // the fragment's life. Nothing in this class sets the flag back to true.
                    allowPullToRefresh = false;
                    AppHelper.listScrolling = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    AppHelper.listScrolling = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The null check guards swipe, and while allowPullToRefresh is false every scroll
                // step calls setPullable(false) again.
                if (swipe != null && !allowPullToRefresh) {
                    swipe.setPullable(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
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
                // selectedIndex is static, so it survives across instances. It is reset to 0 in
                // onDestroyView, so a recreated view opens on the first tab.
                selectedIndex = position;
                // needFixedList is true here, so every page change sends a new category request,
                // even for a page that is already loaded.
                requestCategory(position, true);
                tabStrip.setCurrentItem(position);
                stickyTabStrip.setCurrentItem(position);
            }
        });
    }

    /**
     * Runs only from handleUI, so the bars change when the inherited flow calls handleUI, not
     * directly when updateItem2 stores a value.
     */
    private void updateBars(){
        // Each call passes the turnover as dividend and the net turnover as divisor, in that
        // order.
        updateBar(shTurnover, shNetTurnover, shBarUp, shBarDown, shRatioView);
        updateBar(hkTurnover, hkNetTurnover, hkBarUp, hkBarDown, hkRatioView);
        updateBar(szTurnover, szNetTurnover, szBarUp, szBarDown, szRatioView);
        updateBar(kdTurnover, kdNetTurnover, kdBarUp, kdBarDown, kdRatioView);
    }

    /**
     * Sends one HTTP request for a tab's list and chart, with the loading indicator shown until
     * the reply or an error arrives; the listeners capture position, so the reply fills the
     * section it was asked for.
     */
    private void requestCategory(int position,boolean needFixedList) {
        setLoadingVisibility(true);
        // With needFixedList false, only the loading indicator is shown and no request is sent.
        if (!needFixedList) return;
        String quoteContainer = "";
        switch(position){
            case 0: quoteContainer = shQuotePrefix + shLinePrefix + shTotalKey; break;
            case 1: quoteContainer = hkQuotePrefix + hkLinePrefix + hkTotalKey; break;
            case 2: quoteContainer = szQuotePrefix + szLinePrefix + szTotalKey; break;
            case 3: quoteContainer = kdQuotePrefix + kdLinePrefix + kdTotalKey; break;
        }
        // The col value joins the quote prefix, the line prefix and the total key of the chosen
        // tab, e.g. "SDQ|SDL|STT" for tab 0, and URL-encodes it. A position outside 0..3 sends an
        // empty col.
        String urlSuffix = "?minType=100&limit=10&col=" + URLEncoder.encode(quoteContainer) + "&uid=" + AppHelper.getGuestUserId() + "&token=" + AppHelper.getNormalToken();
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // The three lists are shared across requests and are cleared before each parse.
                items.clear();
                parsedKeys.clear();
                parsedValues.clear();
                // One pass fills all three lists: items become the list rows, and the key and
                // value lists become the chart data.
                QuoteMapper.parseDateEntries(response,items,parsedKeys,parsedValues);
                // The response writes into the section of the position requested, even if
                // another page is shown by the time the reply arrives.
                sections[position].rowBinder.setData(parsedKeys,parsedValues);
                sections[position].graphView.invalidate();
                sections[position].adapter.setRows(items);
                // Posted so the height is measured after the adapter change has been laid out. The
                // pager takes the list height, plus two title heights, plus the chart height,
                // because the enclosing scroll view needs the pager's real height.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerLayoutParams = pager.getLayoutParams();
                        // This measures selectedIndex rather than position, so a late reply for
                        // another page resizes the pager to fit the page now shown.
                        pagerLayoutParams.height = sections[selectedIndex].listView.getHeight() + 2 * sections[selectedIndex].titleView.getHeight() + sections[selectedIndex].chartContainer.getHeight();
                        pagerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        pager.setLayoutParams(pagerLayoutParams);
                    }
                });
                // Hidden once the height runnable has been queued, before that runnable has run.
                setLoadingVisibility(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the indicator is hidden, and the section keeps whatever chart
                // and rows it already had.
                setLoadingVisibility(false);
            }
        }, baseUrlPrefix + urlSuffix,"");

    }

    /**
     * Called with one code at a time; it first formats the turnover text into quote, then stores
     * the raw value and posts a label update for that code.
     */
    @Override
    public void updateItem2(String code, final PorDataStruct quote, final Map<String, Object> resultMap) {
        // Each code only sets the fields for its own pair. The views are updated through mHandler
        // so that setText runs on the handler's thread.
        if (resultMap.containsKey("37")) {
            String turnover = "";
            if (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")) {
                // Field "37" must hold a Long when present, because of the cast here and in every
                // block below.
                turnover = resultMap.get("37") == null ? " -- " + AppHelper.getString2(ResIds.StringIds.noDataLabel) : StringUtil.formatUnitsByLanguage((Long) resultMap.get("37"), 2);
            }
            // Line codes are formatted with 0 decimals and quote codes with 2. Any other code
            // keeps the value from the previous step, which is "" when neither group matches. A
            // null field becomes the "--" no-data label, and the formatted text is then stored on
            // the quote.
            turnover = (code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") || code.equals("GLOBAL.ZDL") || code.equals("GLOBAL.KDL")) ? (resultMap.get("37") == null ? " -- " + AppHelper.getString2(ResIds.StringIds.noDataLabel) : StringUtil.formatUnitsByLanguage((Long) resultMap.get("37"), 0)) : turnover;
            // setTurnover runs only when the key exists; otherwise the runnables below show
            // whatever turnover the quote already held.
            quote.setTurnover(turnover);
        }

        // The eight checks are separate ifs, but because the codes differ, a call matches at most
        // one block.
        if (code.equals("HSIS.SDQ")){
            // A missing value is stored as 0, which makes updateBar draw an empty bar showing "0%"
            // for this pair.
            shTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            // The runnable reads quote.getTurnover() when it runs, not when it is posted, so it
            // shows the value stored at that moment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    shTurnoverView.setText(quote.getTurnover());
                }
            });
        }
        if (code.equals("GLOBAL.SDL")){
            shNetTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Blank turnover text leaves the net view empty instead of showing the prefix
                    // alone.
                    shNetTurnoverView.setText(StringUtil.isBlankOrNull(quote.getTurnover()) ? "" : AppHelper.getString2(ResIds.StringIds.netTurnoverPrefix) + quote.getTurnover());
                }
            });
        }
        // The hk, sz and kd blocks repeat the sh pattern: quote codes fill the turnover label and
        // line codes fill the net label.
        if (code.equals("GLOBAL.HDQ")){
            hkTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hkTurnoverView.setText(quote.getTurnover());
                }
            });
        }
        if (code.equals("GLOBAL.HDL")){
            hkNetTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hkNetTurnoverView.setText(StringUtil.isBlankOrNull(quote.getTurnover()) ? "" : AppHelper.getString2(ResIds.StringIds.netTurnoverPrefix) + quote.getTurnover());
                }
            });
        }
        if (code.equals("HSIS.ZDQ")){
            szTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    szTurnoverView.setText(quote.getTurnover());
                }
            });
        }
        if (code.equals("GLOBAL.ZDL")){
            szNetTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    szNetTurnoverView.setText(StringUtil.isBlankOrNull(quote.getTurnover()) ? "" : AppHelper.getString2(ResIds.StringIds.netTurnoverPrefix) + quote.getTurnover());
                }
            });
        }
        if (code.equals("GLOBAL.KDQ")){
            kdTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    kdTurnoverView.setText(quote.getTurnover());
                }
            });
        }
        if (code.equals("GLOBAL.KDL")){
            kdNetTurnover = resultMap.get("37") == null ? 0 : (Long) resultMap.get("37");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    kdNetTurnoverView.setText(StringUtil.isBlankOrNull(quote.getTurnover()) ? "" : AppHelper.getString2(ResIds.StringIds.netTurnoverPrefix) + quote.getTurnover());
                }
            });
        }
    }

    /**
     * Dispatches on msg.what: 201 triggers sendRequest, UIREADY sets the parent's refresh control
     * and hides the shared tab layout, and any other value is ignored.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what){
            case 201:
                sendRequest();
                break;
            case UIREADY:
                // The refresh control is changed only when a parent fragment exists, and the cast
                // requires that parent to be a BaseFragment.
                BaseFragment fragment = (BaseFragment)getParentFragment();
                if(null != fragment) {
                    // The refresh control is hidden only when updateType is non-zero and both mode
                    // flags are set. In all other cases it is shown.
                    if (SettingHelper.updateType != 0
                            && AppStateFlags.isPanelModeTwo()
                            && AppStateFlags.isSessionModeTwo()) {
                        fragment.refresh.setVisibility(View.GONE);
                    } else {
                        fragment.refresh.setVisibility(View.VISIBLE);
                    }
                }

                // tabLayoutOne is static on TabPagerFragment; it is hidden on every UIREADY,
                // whether or not a parent exists.
                if (TabPagerFragment.tabLayoutOne!=null)
                    TabPagerFragment.tabLayoutOne.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Ignores dataMap, and every call redraws all four bars from the stored values.
     */
    @Override
    public void handleUI(HashMap<String, Object> dataMap) {
        updateBars();
    }

    @Override
    public void onDestroyView() {
        // Reset before super runs, so the next view creation starts on tab 0.
        selectedIndex = 0;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Sends the general screen name on every resume, separate from the per-tab names sent in
        // onCreateView and onPageSelected.
        super.onResume();
        AppHelper.sendScreenView("AShare_Quota");
    }

    /**
     * Returns true only when it had to act, meaning it scrolled up and reloaded.
     */
    @Override
    public boolean refreshChildAndScrollTop(){
        // A null scroll view counts as already at the top, so this returns false and no request is
        // made.
        boolean alreadyTop = (scrollView==null || scrollView.getScrollY()==0);
        if(alreadyTop)
            return false;

        // The scroll is animated, and the inherited performRequest starts right away without
        // waiting for it to end.
        scrollView.smoothScrollTo(0,0);
        // A request is only triggered when the view actually had to scroll back to the top.
        performRequest();
        return true;
    }

    /**
     * Calls super first, then moves requestCodes to the cache list; when requestCodes is empty,
     * only super runs.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (requestCodes.size() > 0) {
            RequestCommand.cacheCodeNameLists(requestCodes, fieldList);
            // Clearing the subscribed set means the next sendRequest submits every requested code
            // again.
            subscribedCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        // collections[0] holds codes to submit and collections[1] holds codes to cache. After a
        // submit, subscribedCodes mirrors requestCodes, so later calls can tell what is already
        // subscribed.
        List<String>[] collections = checkCodes(requestCodes, subscribedCodes);
        if (collections[0].size() > 0) {
            RequestCommand.submitCodeListRequest(collections[0], fieldList, commandType);
            subscribedCodes.clear();
            subscribedCodes.addAll(requestCodes);
        }
        if (collections[1].size() > 0) {
            RequestCommand.cacheCodeNameLists(collections[1], fieldList);
        }
        // Realtime codes have no subscribed set, so all of them are refreshed on every call.
        if (realtimeCodes.size() > 0) {
            RequestCommand.requestRefreshDataForCodes(baseUrl, realtimeCodes, mHandler, "", true);
        }
        // Every refresh also reloads the list and chart for the current tab.
        requestCategory(selectedIndex,true);
    }

    /**
     * Holds the views and data binders for one pager page, indexed the same way as the pager
     * positions.
     */
    private class SectionHolder {
        public View headerView;
        public RecordListAdapter adapter;
        public MyListView listView;
        public LinearLayout chartContainer;
        public View graphView;
        public TransTextView titleView;
        /**
         * Receives parsedKeys and parsedValues in onResponse, then is redrawn through graphView.
         */
        public PriceChartDrawable rowBinder;
    }
}
