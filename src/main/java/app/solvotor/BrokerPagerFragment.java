/*
 * Hosts the broker screens as two swipeable pages, BrokerStockFragment at index 0 and
 * BrokerFragment at index 1, under an index bar and a tab strip. Page selections in the pager and
 * calls from the pages, such as BrokerFragment's row click, all go through changeMenu, which keeps
 * the active page in childFM. Choosing the page already shown asks that page to scroll to the top
 * and refresh instead of switching. onDestroy sets a flag so the first page selection after the
 * view is rebuilt restores the page that was current.
 */
package app.solvotor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.quote7.DataItem;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class BrokerPagerFragment extends BaseFragment {
    /**
     * Set in onCreateView; BrokerFragment calls changeMenu on it when a row is tapped.
     */
    public static BrokerPagerFragment instance;
    private ArrayList<Fragment> pages;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * Set by onDestroy; makes the next differing page selection restore currentChildIndex instead
     * of following the pager.
     */
    private boolean restoreSelection;

    @Override
    public void _refresh(List<DataItem> result) {
        // Forwards market data to the index bar once it exists.
        if (indexbar != null)
            indexbar._refresh(result);
    }

    @Override
    public void _refreshUI(Message message) {

    }

    @Override
    public void changeMenu(int id) {
        if (lastChildIndex != -1 && currentChildIndex == id) {
            if (childFM.refreshChildAndScrollTop()) {
                childFM.performRequest();
            }
            return;
        }
        super.changeMenu(id);
        childFM = (RefreshContentFragment) pages.get(id);
        tabStrip.setCurrentItem(id);
    }

    @Override
    public void dismissAllLoading() {
        // Hides the loading indicator of the current page only.
        if (childFM != null) childFM.setLoadingVisibility(false);
    }

    protected void initViews() {
        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewPager);
        refresh = (ImageView) view.findViewById(ViewIds.refreshButton);
        search = (ImageView) view.findViewById(ViewIds.searchButton);

        AppHelper.resizeView(refresh, 28, 28);
        AppHelper.resizeView(search, 28, 28);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // After onDestroy, a selection that differs from the remembered page is overridden
                // once. Resetting lastChildIndex first makes changeMenu take the switch path
                // rather than the same-page refresh.
                if (restoreSelection && position != currentChildIndex) {
                    lastChildIndex = -1;
                    changeMenu(currentChildIndex);
                    restoreSelection = false;
                } else {
                    changeMenu(position);
                }
            }
        });
        indexbar = new HsiIndexFragment();
        AppHelper.replaceChildFragment(this, ViewIds.indexBarContainer, indexbar);
        // Titles are matched to pages by position, so the string array must list the stock page
        // first, then the broker list.
        tabTitles = AppHelper.appResources.getStringArray(ArrayIds.brokerTabTitles);
        pages = new ArrayList<Fragment>();
        pages.add(new BrokerStockFragment());
        pages.add(new BrokerFragment());
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTitles(viewPager, tabTitles);
        // currentChildIndex is not reset by onDestroy, so a rebuilt view starts on the page that
        // was current.
        childFM = (RefreshContentFragment) pages.get(currentChildIndex);
        tabStrip.setCurrentItem(currentChildIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        view = inflater.inflate(ResourceIds.brokerPagerLayout, null);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing lastChildIndex keeps changeMenu from treating the first selection after a
        // rebuild as a same-page refresh.
        lastChildIndex = -1;
        restoreSelection = true;
    }
}
