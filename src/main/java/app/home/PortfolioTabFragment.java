/*
 * Shows five sorted stock lists in a looping pager, one RecyclerView per tab, under a header whose
 * prefix depends on login status. Selecting a page records currentTab and calls performRequest.
 * sendRequest maps the tab to a sort code and order and asks for a page of codes. CodesCallback
 * fills resultMap with empty PorDataStruct entries, binds them to that tab's adapter and requests
 * refresh data for the codes. Quote pushes reach _refresh, which updates the matching structs in
 * place, and header text arrives as a message in _refreshUI. codes, resultMap, mHandler and
 * isRefreshing are inherited and shared by all five tabs.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import app.quote7.DataItem;
import app.market2.StructUpdater;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.widget.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PortfolioTabFragment extends RefreshContentFragment {
    /**
     * sendRequest overwrites sortOrder and requestCode for tabs 0 to 4 before each request, so
     * these starting values apply only until the first call.
     */
    public PortfolioTabFragment() {
        ascCode = "A";
        descCode = "D";
        sortOrder = descCode;
        requestCode = "37";
        requestUrl = "";
        pageNo = "1";
        lastCodes = "";
        currentTab = 0;
        titlePrefix = "";
    }

    /**
     * Set to the latest instance in onCreateView and not cleared in this class.
     */
    public static PortfolioTabFragment instance;
    /**
     * There is one holder per tab, and the index equals the pager position. CodesCallback,
     * _refresh and setLoadingVisibility all pick a holder through currentTab.
     */
    private PageHolder[] holders = new PageHolder[5];
    private LayoutInflater inflater;
    private View rootView;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private List<View> pageViews;
    private PageChangeListener pageChangeListener;
    private TransTextView headerText;
    public int currentTab;
    private String[] titles;
    private String titlePrefix;
    private String market = "";
    private String extraParam = "";
    public String sortOrder;
    /**
     * Fixed in the constructor as "A" and "D". sendRequest passes one of them as the sort order.
     */
    private final String ascCode;
    private final String descCode;
    public String requestCode;
    private String requestUrl;
    private String pageNo;
    private String lastCodes;
    private String requestType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.tabPager, null);
        this.inflater = inflater;
        instance = this;
        initViews();
        return rootView;
    }

    private void initViews() {
        headerText = (TransTextView) rootView.findViewById(ViewIds.headerText);
        AppHelper.resizeView(headerText, -1,25);

        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
        AppHelper.resizeView(viewPager, -1,250);
        tabStrip.setmHeight(35);
        tabStrip.setFixCount(5);

        pageViews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View pageView = inflater.inflate(ResourceIds.recyclerPage, null);
            holders[i] = new PageHolder();

            // Each page is a FrameLayout that stacks the list page under its loading overlay, so
            // the overlay covers the list whenever it is visible.
            ViewGroup pageContainer = new FrameLayout(AppHelper.appContext);
            pageContainer.addView(pageView);
            holders[i].container = (RelativeLayout) inflater.inflate(ResourceIds.loadingOverlay, null);
            // The loading overlay swallows all touches while shown
            holders[i].container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Overlays start hidden. Only setLoadingVisibility and its delayed hide change them
            // afterwards.
            holders[i].container.setVisibility(View.GONE);
            // The overlay is given MATCH_PARENT in both directions so it covers the whole page,
            // not just its own content size.
            pageContainer.addView(holders[i].container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            holders[i].recycler = (RecyclerView) pageView.findViewById(ViewIds.recyclerView);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppHelper.appContext, RecyclerView.VERTICAL);
            holders[i].recycler.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHelper.appContext, LinearLayoutManager.VERTICAL, false);
            holders[i].recycler.setLayoutManager(layoutManager);
            // With nested scrolling off, the RecyclerView does not pass nested scroll events up to
            // a scrolling parent.
            holders[i].recycler.setNestedScrollingEnabled(false);
            holders[i].adapter = new PriceListAdapter(PriceListAdapter.MODE_DEFAULT);
            holders[i].recycler.setAdapter(holders[i].adapter);

            pageViews.add(pageContainer);
        }

        setupTabs();
    }

    public void setupTabs() {
        String[] tabTitles = new String[]{
                AppHelper.getString(StringIds.tabSort235),
                AppHelper.getString(StringIds.tabSort36Desc),
                AppHelper.getString(StringIds.tabSort36Asc),
                AppHelper.getString(StringIds.tabSort95),
                AppHelper.getString(StringIds.tabSort96)
        };

        viewPager.setAdapter(new LoopPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(pageChangeListener = new PageChangeListener());
        tabStrip.setTitles(viewPager, tabTitles);
        // currentTab is not reset here, so calling setupTabs again marks the previously chosen tab
        // on the strip.
        tabStrip.setCurrentItem(currentTab);
    }

    private class PageHolder {
        RelativeLayout container;
        RecyclerView recycler;
        PriceListAdapter adapter;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Header titles from the previous tab are discarded until the next header message for
            // this tab arrives.
            titles = null;
            tabStrip.setCurrentItem(position);
            // currentTab must be set before performRequest because sendRequest reads it to choose
            // the sort code and to tag the callback.
            currentTab = position;
            performRequest();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void sendRequest() {
        // market decides which part of the titles array _refreshUI puts into the header.
        market = "HK";
        // Login status sets the type and prefix first, and tabs 3 and 4 then force the delayed
        // ones. With status two, tab 1 uses contentType and the live prefix, while tab 3 uses
        // contentDlType and the delayed prefix.
        if (LoginState.isStatusTwo()) {
            requestType = RequestCommand.contentType;
            titlePrefix = AppHelper.getString(StringIds.titlePrefixLive);
        } else {
            requestType = RequestCommand.contentDlType;
            titlePrefix = AppHelper.getString(StringIds.titlePrefixDelayed);
        }
        switch (currentTab) {
            case 0:
                requestCode = "235";
                sortOrder = descCode;
                break;
            case 1:
                requestCode = "36";
                sortOrder = descCode;
                break;
            case 2:
                requestCode = "36";
                sortOrder = ascCode;
                break;
            case 3:
                requestCode = "95";
                sortOrder = descCode;
                if (LoginState.isStatusTwo()) {
                    requestType = RequestCommand.contentDlType;
                    titlePrefix = AppHelper.getString(StringIds.titlePrefixDelayed);
                }
                break;
            case 4: {
                requestCode = "96";
                sortOrder = descCode;
                if (LoginState.isStatusTwo()) {
                    requestType = RequestCommand.contentDlType;
                    titlePrefix = AppHelper.getString(StringIds.titlePrefixDelayed);
                }
            }
            break;
        }
        // requestType is formatted into the sort URL, so the type chosen above decides which
        // endpoint serves the list.
        requestUrl = AppHelper.getString(StringIds.sortRequestUrl, requestType);
        // The new CodesCallback captures currentTab now, so a reply can later be checked against
        // the tab that is selected when it arrives.
        RequestCommand.requestSortedCodes(new CodesCallback(currentTab), requestUrl, "6", pageNo, requestCode, sortOrder, 0, 5, "", extraParam, true);
    }

    /**
     * Receives the comma-separated code list for one tab's sort request and starts refresh data
     * for those codes.
     */
    private class CodesCallback implements RefreshContentFragment.ContentProvider {
        private int tabIndex;

        public CodesCallback(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onContentReady() {
        }

        @Override
        public String getFieldValue(String fields) {
            // Ignore results that arrive for a tab that is no longer selected
            if (currentTab == tabIndex) {
                // codes is cleared even when the reply is empty. In that case no refresh request
                // is sent, so the overlay is hidden here.
                codes.clear();
                if (fields.isEmpty()) {
                    setLoadingVisibility(false);
                } else {
                    codes.addAll(StockDisplayUtil.splitToList(fields, ","));
                    // The refresh URL is built with the same requestType that sendRequest chose
                    // for this tab.
                    lastCodes = AppHelper.getString(StringIds.refreshRequestUrl, requestType);

                    // resultMap is refilled with empty structs before the adapter gets it, so rows
                    // appear at once and _refresh fills their fields in place later.
                    fillResultMap(codes);
                    holders[currentTab].adapter.updateData(codes, resultMap);
                    RequestCommand.requestRefreshDataForCodes(lastCodes, codes, mHandler, extraParam, false);
                }
            }
            return null;
        }
    }

    /**
     * Replaces resultMap's contents with one new PorDataStruct per code, keyed by code. A null or
     * empty list leaves the existing map untouched. A duplicate code keeps only the struct created
     * last.
     */
    private void fillResultMap(List<String> codes) {
        if (codes == null || codes.size() == 0) return;
        if (resultMap != null) {
            resultMap.clear();
        }

        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            PorDataStruct prices = new PorDataStruct(code);
            resultMap.put(code, prices);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // The first case carries a String[] in msg.obj. The part for market "HK" is picked and
        // shown after the live or delayed prefix set in sendRequest.
        switch (msg.what) {
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                titles = (String[]) msg.obj;
                headerText.setText(titlePrefix + StockDisplayUtil.pickMarketPart(titles, market));
                break;
            // The other message that is handled only hides the overlay.
            case 8575495:
                setLoadingVisibility(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void _refresh(List<DataItem> list) {
        super._refresh(list);
        boolean updateView = false;
        // Only DataGroup items with at least one quote are examined. A quote changes a struct only
        // if its code is in codes and resultMap already holds a struct for it, so pushes for codes
        // not on the current tab are skipped.
        for (DataItem item : list) {

            if (item instanceof DataGroup) {
                DataGroup group = (DataGroup) item;
                if (group.getCount() > 0) {
                    for (QuoteStruct struct : group.getQuotes()) {
                        String code = struct.getCode();
                        if (codes != null && codes.size() > 0 && codes.contains(code)) {
                            Map<String, Object> updateMap = struct.getFields();
                            PorDataStruct prices = (PorDataStruct) resultMap.get(code);
                            if (prices == null) continue;

                            StructUpdater.fillBasicQuote(code, prices, updateMap);
                            StructUpdater.fillTurnoverFields(code, prices, updateMap);

                            updateView = true;
                        }
                    }
                }
            }
        }

        // Redraws at most once per batch, only the current tab's adapter, and only when at least
        // one struct changed.
        if (updateView) {
            holders[currentTab].adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoadingVisibility(final boolean visible) {
        if (holders != null && holders.length >= currentTab && currentTab >= 0) {
            // The container is captured now, so a later tab switch does not send the posted
            // runnables to a different page.
            final RelativeLayout container = holders[currentTab].container;
            if (container != null && !isRefreshing) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            if (container.getVisibility() != View.VISIBLE) {
                                container.setVisibility(View.VISIBLE);
                                AppHelper.primaryFragment.setRefreshEnabled(false);
                            }
                        } else {
                            if (container.getVisibility() != View.GONE) {
                                container.setVisibility(View.GONE);
                                AppHelper.primaryFragment.setRefreshEnabled(true);
                            }
                        }
                    }
                });
                // The 20000 ms hide is posted on every call while the fragment is visible, whether
                // showing or hiding. It hides only the container captured above.
                if (isVisible) {
                    // Hide the overlay after a timeout in case no response arrives
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (container.getVisibility() != View.GONE) {
                                container.setVisibility(View.GONE);
                                AppHelper.primaryFragment.setRefreshEnabled(true);
                            }
                        }
                    }, 20000);
                }

            }
        }
    }
}
