/*
 * Shows the same five sorted stock lists as a looping pager, but requests go through the
 * SimpleQuoteFragment base. When the pager settles on a page it calls reload, which releases the
 * previous sort subscription, shows the overlay, clears codes and sends a sort command for
 * currentTab. Replies come back through handleSortStruct, which rebinds the current tab's adapter
 * when the request id matches sortId, and through handleUI, which redraws and hides the overlay.
 * Pushed fields are merged into each PorDataStruct by updateItem2. codes, resultMap, sortId,
 * previousCodes, fieldList and mHandler are inherited and shared by all tabs.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import app.gesture.GestureUtil;
import app.market2.StructUpdater;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.model2.SortStruct;
import app.widget.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListFragment extends SimpleQuoteFragment {
    /**
     * sendRequest overwrites sortOrder and requestCode for tabs 0 to 4, so these values apply only
     * until the first request.
     */
    public StockListFragment() {
        ascCode = "A";
        descCode = "D";
        sortOrder = descCode;
        requestCode = "37";
        pageNo = "1";
        currentTab = 0;
    }

    public static StockListFragment instance;
    private ListPageHolder[] holders = new ListPageHolder[5];
    private LayoutInflater inflater;
    private View rootView;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private List<View> pageViews;
    private ListPageChangeListener pageChangeListener;
    private TransTextView headerText;
    public int currentTab;
    public String sortOrder;
    private final String ascCode;
    private final String descCode;
    public String requestCode;
    private String pageNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turned off on every onCreateView. In this class, loading is started by reload from the
        // page listener.
        autoRefresh = false;
        rootView = inflater.inflate(ResourceIds.tabPager, null);
        this.inflater = inflater;
        instance = this;
        initViews();
        return rootView;
    }

    private void initViews() {
        headerText = (TransTextView) rootView.findViewById(ViewIds.headerText);
        AppHelper.resizeView(headerText, -1, 25);

        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
        AppHelper.resizeView(viewPager, -1, 250);
        tabStrip.setmHeight(35);
        tabStrip.setFixCount(5);

        pageViews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View pageView = inflater.inflate(ResourceIds.recyclerPage, null);
            holders[i] = new ListPageHolder();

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
            holders[i].container.setVisibility(View.GONE);
            // The overlay is stacked above the list page in the FrameLayout, so it covers the list
            // while visible.
            pageContainer.addView(holders[i].container);

            holders[i].recycler = (RecyclerView) pageView.findViewById(ViewIds.recyclerView);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppHelper.appContext, RecyclerView.VERTICAL);
            holders[i].recycler.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHelper.appContext, LinearLayoutManager.VERTICAL, false);
            holders[i].recycler.setLayoutManager(layoutManager);
            // With nested scrolling off, the list does not pass nested scroll events to a
            // scrolling parent.
            holders[i].recycler.setNestedScrollingEnabled(false);
            holders[i].adapter = new PriceListAdapter(PriceListAdapter.MODE_DEFAULT);
            holders[i].recycler.setAdapter(holders[i].adapter);

            pageViews.add(pageContainer);
        }

        setupTabs();
    }

    public void setupTabs() {
        String[] tabTitles = new String[]{
                AppHelper.appResources.getString(StringIds.tabSort235),
                AppHelper.appResources.getString(StringIds.tabSort36Desc),
                AppHelper.appResources.getString(StringIds.tabSort36Asc),
                AppHelper.appResources.getString(StringIds.tabSort95),
                AppHelper.appResources.getString(StringIds.tabSort96)
        };

        viewPager.setAdapter(new LoopPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(pageChangeListener = new ListPageChangeListener());
        tabStrip.setTitles(viewPager, tabTitles);
        tabStrip.setCurrentItem(currentTab);
        // fieldList exists only after setupTabs has run. removeRequest passes it when caching the
        // previous codes.
        fieldList = StockDisplayUtil.arrayToList(tabIds);
    }

    /**
     * These field ids, in this order, become fieldList.
     */
    private String[] tabIds = { "49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42",
            "40", "36", "37", "38", "223", "286"};

    @Override
    public void updateItem2(String code, PorDataStruct prices, Map<String, Object> pushData) {
        // Each push fills the basic quote fields and then the turnover fields of the same struct,
        // in place.
        StructUpdater.fillBasicQuote(code, prices, pushData);
        StructUpdater.fillTurnoverFields(code, prices, pushData);
    }

    private class ListPageHolder {
        RelativeLayout container;
        RecyclerView recycler;
        PriceListAdapter adapter;
    }

    private class ListPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a page only records it. The request waits until the pager goes idle, so a
            // fling across several pages sends a single reload.
            currentTab = position;
            tabStrip.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Reload only once the pager has settled on a page
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // listScrolling is true while dragging or settling and false once idle.
                AppHelper.listScrolling = false;
                GestureUtil.reset();
                // reload runs only after listScrolling is cleared and gestures are reset.
                reload();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppHelper.listScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppHelper.listScrolling = true;
            }
        }
    }

    /**
     * Releases the current sort subscription, then caches and clears previousCodes before a new
     * request.
     */
    @Override
    public void removeRequest() {
        // super runs first. A sortId of -1 means there is no active sort subscription, so the
        // release call happens at most once per request.
        super.removeRequest();
        if (sortId != -1) {
            RequestCommand.updateCodeStatus("6", sortId, requestCode);
            sortId = -1;
        }
        RequestCommand.cacheCodeNameLists(previousCodes, fieldList);
        previousCodes.clear();
    }

    /**
     * Overlay changes are posted to mHandler and skipped while isRefreshing is true. Showing the
     * overlay disables refresh on primaryFragment and hiding it re-enables refresh. The container
     * is captured at call time. While the fragment is visible, every call also schedules a hide of
     * that same page after 20000 ms.
     */
    public void showLoading(final boolean visible) {
        if (holders != null && holders.length >= currentTab && currentTab >= 0) {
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

    /**
     * removeRequest must come first so the subscription held in sortId is released before
     * sendRequest starts a new one. codes is emptied so the previous tab's codes do not carry into
     * the new reply.
     */
    public void reload() {
        removeRequest();
        showLoading(true);
        codes.clear();
        sendRequest();
    }

    @Override
    public void handleUI(HashMap<String, Object> tempResult) {
        // Redraws only the current tab and then hides the overlay.
        if (holders[currentTab].adapter != null)
            holders[currentTab].adapter.notifyDataSetChanged();
        showLoading(false);
    }

    @Override
    public void handleSortStruct(SortStruct data, HashMap<String, Object> MDresult) {
        super.handleSortStruct(data, MDresult);
        // Only a reply whose request id equals the current sortId rebinds the list. The rebind is
        // posted to mHandler, so it reads codes, resultMap and currentTab when it runs, not when
        // the reply arrived.
        if (sortId == data.getRequestId()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (holders[currentTab].adapter != null)
                        holders[currentTab].adapter.updateData(codes, resultMap);
                }
            });
        }
    }

    @Override
    public void sendRequest() {
        // Tab 0 sorts by 235 descending, tabs 1 and 2 sort by 36 descending and ascending, and
        // tabs 3 and 4 sort by 95 and 96 descending. Any other tab keeps the previous code and
        // order.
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
                break;
            case 4: {
                requestCode = "96";
                sortOrder = descCode;
            }
            break;
        }
        // The sort is sent with the code and order chosen above and the same page number for every
        // tab.
        sendCommand("6", pageNo, requestCode, sortOrder, 0, 5, "", "", "");
    }
}
