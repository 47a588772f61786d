/*
 * Hosts the alarm screen: a two-tab ViewPager holding an alerted section list and a monitor list,
 * plus a hidden search panel that holds a FilterListFragment. showSearch and hideSearch swap the
 * visible panels and move the refresh target between the current tab and the search fragment. They
 * also copy list rows across so both sides show the same items. childFM tracks the tab that
 * receives refreshes, and changeMenu keeps it, the tab strip and the toggle icon in step.
 * pendingSwitch, set in onDestroyView, makes the first different page selection after a rebuild
 * snap back to currentChildIndex.
 */
package app.alarm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.quote7.DataItem;

public class MainTabFragment extends BaseFragment {

    private View rootView;
    public FilterListFragment alarmFragment;

    private View listPanel;
    private View extraPanel;

    private RelativeLayout mainPanel;
    private RelativeLayout detailPanel;
    private IconTextView backButton;
    /**
     * Static so SectionListFragment can hide it; initViews reassigns it on each view build, so it
     * points at the most recently inflated icon.
     */
    public static ImageView toggleIcon;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;

    private List<Fragment> fragments;
    private int currentIndex;

    /**
     * True while the search panel is shown; showSearch sets it and hideSearch clears it.
     */
    public boolean searchOpen = false;
    /**
     * Set in onDestroyView so the rebuilt pager's first selection of a different page returns to
     * the previously chosen tab.
     */
    public boolean pendingSwitch = false;

    /**
     * The icon is hidden on tab 0 and shown on tab 1; any other index leaves it unchanged.
     */
    private void updateIconVisibility(int index) {
        if (index == 0) {
            toggleIcon.setVisibility(View.GONE);
        } else if (index == 1) {
            toggleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * search is not declared in this class, so it is an inherited field. A fresh
     * FilterListFragment is attached to extraPanel on every view build, before the tabs are set
     * up.
     */
    private void initViews() {
        if (rootView != null) {
            mainPanel = (RelativeLayout)rootView.findViewById(ViewIds.mainPanelId);
            detailPanel = (RelativeLayout)rootView.findViewById(ViewIds.detailPanelId);

            toggleIcon = (ImageView) rootView.findViewById(ViewIds.toggleIconId);
            search = (ImageView) rootView.findViewById(ViewIds.searchIconId);
            AppHelper.resizeView(toggleIcon, 28, 28);
            AppHelper.resizeView(search, 28, 28);
            backButton = (IconTextView) rootView.findViewById(ViewIds.backButtonId);
            toggleIcon.setOnClickListener(clickListener);
            search.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tabStripId);
            viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPagerId);
            listPanel = rootView.findViewById(ViewIds.listPanelId);
            extraPanel = rootView.findViewById(ViewIds.extraPanelId);
            AppHelper.replaceChildFragment(MainTabFragment.this, ViewIds.extraPanelId, alarmFragment = new FilterListFragment());
            setupTabs();
        }
    }

    /**
     * One listener serves all three controls and dispatches on view id. The toggle icon opens
     * search, the search icon opens the popup bar, and back logs an analytics event and closes
     * search.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int i = v.getId();
            if (i == ViewIds.toggleIconId) {
                showSearch();
            } else if (i == ViewIds.searchIconId) {
                showPopupBar(true);
            } else if (i == ViewIds.backButtonId) {
                AppHelper.sendAnalyticsEvent("Back", "Back_button");
                hideSearch();
            }
        }
    };

    public void showSearch() {
        mainPanel.setVisibility(View.GONE);
        detailPanel.setVisibility(View.VISIBLE);
        extraPanel.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.GONE);

        searchOpen = true;
        if (alarmFragment != null)
            AppHelper.setRefreshFragment(alarmFragment);
        // Rows are copied only when the current tab is a loaded monitor list. They go into a new
        // list, so the search fragment starts from what the monitor shows without sharing its list
        // object.
        if (childFM != null && childFM instanceof AlarmMonitorFragment && ((BaseMonitorFragment)childFM).loaded) {
            List datas = new ArrayList(((AlarmMonitorFragment)childFM).adapter.getItems());

            alarmFragment.adapter.setItems(datas);
        }
    }

    /**
     * Builds the tab fragments in fixed order, index 0 the alerted list and index 1 the monitor
     * list, matching the titles array. The start tab comes from AppHelper.pendingMenuIndex when it
     * is not -1, and that value is then reset to -1. For example, a pending 1 opens the monitor
     * tab once, and later rebuilds fall back to currentChildIndex.
     */
    public void setupTabs() {

        fragments = new ArrayList<Fragment>();
        String[] TITS = {AppHelper.appResources.getString(StringIds.alertedTabTitle), AppHelper.appResources.getString(StringIds.monitorTabTitle)};

        fragments.add(new SectionListFragment());

        fragments.add(new AlarmMonitorFragment());

        currentIndex = 0;
        if (AppHelper.pendingMenuIndex != -1) {
            currentIndex = AppHelper.pendingMenuIndex;
            AppHelper.pendingMenuIndex = -1;
        } else {
            currentIndex = currentChildIndex;
        }

        pagerAdapter = new MyFragmentPageAdapter(MainTabFragment.this,
                MainTabFragment.this.getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new PageChangeListener());

        // childFM must point at the starting tab here, because changeMenu, _refresh and the search
        // methods read it.
        childFM = (RefreshContentFragment)fragments.get(currentIndex);
        tabStrip.setTitles(viewPager, TITS);
        tabStrip.setCurrentItem(currentIndex);

        updateIconVisibility(currentIndex);
    }

    /**
     * Reverse of showSearch: it restores the tab panels, returns refreshing to the current tab and
     * closes the filter popup. The search list's rows are copied back into a loaded monitor tab,
     * so removals or reordering done during search show there.
     */
    public void hideSearch() {
        mainPanel.setVisibility(View.VISIBLE);
        detailPanel.setVisibility(View.GONE);
        extraPanel.setVisibility(View.GONE);
        listPanel.setVisibility(View.VISIBLE);

        searchOpen = false;
        AppHelper.setRefreshFragment(childFM);
        if (alarmFragment != null) {
            alarmFragment.dismissFilterPopup();
            List datas = new ArrayList(alarmFragment.adapter.getItems());

            if (childFM != null && childFM instanceof AlarmMonitorFragment && ((BaseMonitorFragment)childFM).loaded) {
                ((AlarmMonitorFragment)childFM).adapter.setItems(datas);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.alarmMainLayout, null, false);
        // Clearing the shared name cache on each build means readers such as SectionAdapter see no
        // names from earlier views until new ones load.
        AlertManager.codeNameCache.clear();
        initViews();
        return rootView;
    }

    /**
     * Listener for ViewPager page changes, switches the menu to the selected page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // After a rebuild, the first selection that differs from currentChildIndex is undone.
            // Setting lastChildIndex to -1 makes changeMenu skip its same-tab shortcut and
            // reselect the old tab, and clearing the flag lets later swipes act normally.
            if (pendingSwitch && position != currentChildIndex) {
                // jump back instead of changing
                lastChildIndex = -1; // force changeMenu to proceed
                MainTabFragment.this.changeMenu(currentChildIndex);
                pendingSwitch = false;
            } else {
                MainTabFragment.this.changeMenu(position);
                updateIconVisibility(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Releases the pager, its fragments and the search fragment. Setting pendingSwitch and
     * lastChildIndex to -1 makes the next onPageSelected and changeMenu treat the rebuilt view as
     * fresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        childFM = null;
        if (alarmFragment != null) {
            AppHelper.removeChildFragment(this, alarmFragment);
            alarmFragment = null;
        }
        fragments = null;
        pendingSwitch = true;
        lastChildIndex = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        StockSearchPopup.voiceSearchEnabled = false;
    }

    /**
     * Forwards live symbols to both the current tab and the search fragment, so whichever one is
     * hidden stays up to date.
     */
    @Override
    public void _refresh(List<DataItem> symbols) {
        if (childFM != null) {
            childFM._refresh(symbols);
        }
        if (alarmFragment != null) {
            alarmFragment._refresh(symbols);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Any tab change first closes search if mainPanel is hidden. Tapping the current tab again,
     * once lastChildIndex is set, only refreshes and scrolls that tab to the top. Otherwise the
     * base class switches, and childFM, the strip and the icon follow the new index.
     */
    @Override
    public void changeMenu(int index) {

        if (mainPanel.getVisibility() == View.GONE) {
            hideSearch();
        }

        if(lastChildIndex!=-1 && currentChildIndex == index){ // if current tab is tapped
            childFM.refreshChildAndScrollTop();
            return;
        }
        super.changeMenu(index);
        childFM = (RefreshContentFragment) fragments.get(index);
        tabStrip.setCurrentItem(index);

        updateIconVisibility(index);
    }

    /**
     * Clears loading on both the current tab and the search fragment, whichever is showing.
     */
    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
        if (alarmFragment != null){
            alarmFragment.setLoadingVisibility(false);
        }
    }

}
