/*
 * Hosts the news section: a five-page ViewPager under a tab strip, an index bar child fragment,
 * and a detail panel that swaps in one of two reader fragments. onCreateView stores the static
 * instance and reads an optional "childIndex" argument. It then creates both readers, and
 * initViews wires the toolbar icons and calls setupViewPager to build the pages. childFM names the
 * fragment that _refresh feeds. showDetailBar points childFM at a reader and switchPanel(1) hides
 * the tabs, while resetChildFragment reverses both and points childFM back at the current tab
 * page. Throughout, a currentChildIndex of 3 (the features tab) selects detailFragment, and any
 * other value selects listFragment.
 */
package app.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.quote7.DataItem;
import app.resources.ResIds;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends BaseFragment {

    /**
     * detailContainer holds whichever reader showDetailBar inserts; switchPanel shows it together
     * with altContainer and hides mainContainer and the tab bar.
     */
    private FrameLayout detailContainer;
    private RelativeLayout mainContainer,altContainer;

    private LinearLayout tabBar;

    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private IconTextView backButton;
    private FontSizePopup sortPopup;
    private String[] tabTitles;
    /**
     * Set in onDestroy when a tab other than the first was open; the next onPageSelected consumes
     * it once and redirects the selection to pendingChildIndex.
     */
    private boolean restoreIndex;
    private String refIdKey;
    private Bundle arguments;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Assigned in onCreateView; RumourListFragment reaches listFragment and showDetailBar through
     * it, so it is usable only after this fragment's view has been created.
     */
    public static MainTabFragment instance;
    public NewsArticleFragment listFragment;
    public FeaturesArticleFragment detailFragment;

    /**
     * Static, and reassigned from the new view every time initViews runs.
     */
    public static ImageView sortIcon,switchIcon,popupBarIcon,shareIcon;
    /**
     * Page to open after setupViewPager builds the pager: 0 when the menu has just changed,
     * otherwise the current tab.
     */
    private int pendingChildIndex = 0;

    @SuppressLint("NewApi")
    private void initViews() {
        tabBar = (LinearLayout) view.findViewById(ResIds.ViewIds.tabBar);
        detailContainer = (FrameLayout) view.findViewById(ResIds.ViewIds.detailContainer);
        mainContainer = (RelativeLayout) view.findViewById(ResIds.ViewIds.mainContainer);
        altContainer = (RelativeLayout) view.findViewById(ResIds.ViewIds.altContainer);

        tabStrip = (TabPagerStrip) view.findViewById(ResIds.ViewIds.tabStrip);
        viewPager = (ViewPager) view.findViewById(ResIds.ViewIds.viewPager);

        backButton = (IconTextView) view.findViewById(ResIds.ViewIds.backButton);
        shareIcon = (ImageView) view.findViewById(ResIds.ViewIds.shareIcon);

        sortIcon = (ImageView) view.findViewById(ResIds.ViewIds.sortIcon);
        switchIcon = (ImageView) view.findViewById(ResIds.ViewIds.switchIcon);
        popupBarIcon = (ImageView) view.findViewById(ResIds.ViewIds.popupBarIcon);

        AppHelper.resizeView(shareIcon, 28, 28);
        AppHelper.resizeView(sortIcon, 28, 28);
        AppHelper.resizeView(switchIcon, 28, 28);
        AppHelper.resizeView(popupBarIcon, 28, 28);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Back", "Back_button");
                // resetChildFragment points childFM back at the current tab page, so the
                // NewsFragment check below tests the tab fragment, not the reader being closed.
                resetChildFragment();
                if (childFM instanceof NewsFragment) {
                    childFM.mHandler.sendEmptyMessage(0);
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check stops a stale selectedIndex from reading past the list. The key
                // has the form refid_language|, so refid 123 in language TC gives "123_TC|".
                if (listFragment.newsList != null && listFragment.newsList.size() > listFragment.selectedIndex) {
                    String refId = String.valueOf(listFragment.newsList.get(listFragment.selectedIndex).get("refid"));
                    refIdKey = refId + "_" + listFragment.newsList.get(listFragment.selectedIndex).get("language") + "|";
                    NewsContentManager.toggleBookmark(shareIcon, refIdKey);
                }
            }
        });
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizePopup();
            }
        });

        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs 0, 1 and 2 call share with 1, 2 and 3. Tab 3 shares through the features
                // reader, and tab 4 or any other value falls back to share type 1.
                switch (currentChildIndex) {
                    case 0:
                        listFragment.share(switchIcon, 1);
                        break;
                    case 1:
                        listFragment.share(switchIcon, 2);
                        break;
                    case 2:
                        listFragment.share(switchIcon, 3);
                        break;
                    case 3:
                        detailFragment.shareArticle(switchIcon);
                        break;
                    default:
                        listFragment.share(switchIcon, 1);
                        break;
                }
            }
        });
        popupBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        // The HSI index bar is used only when the new layout is on and the app state flag reports
        // status three; every other case gets the summary bar.
        if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
            indexbar = new HsiIndexFragment();
        } else {
            indexbar = new IndexSummaryFragment();
        }
        AppHelper.replaceChildFragment(this, ResIds.ViewIds.indexBarContainer, indexbar);
        setupViewPager(currentChildIndex);
    }

    private void setupViewPager(int index) {
        // A menu switch (lastMenuId set and different from curMenuId) starts on the first tab.
        // Otherwise the pager reopens on the current tab.
        if (ModuleManager.lastMenuId != -1 && ModuleManager.lastMenuId != ModuleManager.curMenuId) {
            pendingChildIndex = 0;
        } else {
            pendingChildIndex = currentChildIndex;
        }

        fragments = new ArrayList<>();
        // In edit mode any pending restore is dropped and the current tab is kept.
        if (AppHelper.isEditMode) {
            if (restoreIndex) {
                restoreIndex = false;
            }
            pendingChildIndex = currentChildIndex;
        }

        // Titles must stay in the same order as the fragments added below, because the strip and
        // the pager share positions 0 to 4.
        tabTitles = new String[]{
                AppHelper.getString2(ResIds.StringIds.categoryTabTitle),
                AppHelper.getString2(ResIds.StringIds.commentaryTabTitle),
                AppHelper.getString2(ResIds.StringIds.rumourTabTitle),
                AppHelper.getString2(ResIds.StringIds.featuresTabTitle),
                AppHelper.getString2(ResIds.StringIds.newsTabTitle)};

        fragments.add(new NewsCategoryFragment());
        fragments.add(new NewsCommentaryFragment());
        fragments.add(new RumourListFragment());
        fragments.add(new NewsFeaturesFragment());
        fragments.add(new NewsFragment());

        // A new fragment list and adapter are built on each call, so pages never carry over from
        // an earlier view.
        MyFragmentPageAdapter pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {
                // Any scrolling ends edit mode, so later selections take the normal path below.
                if (AppHelper.isEditMode) {
                    AppHelper.isEditMode = false;
                }
            }

            @Override
            public void onPageSelected(int index) {
                // In edit mode the strip stays on the current tab, the pending index becomes
                // current, and childFM is left unchanged.
                if (AppHelper.isEditMode) {
                    int temp = pendingChildIndex;
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = temp;
                    return;
                }
                // After a restore, the first selection is replaced by pendingChildIndex, whatever
                // page the pager reported, and then the flag is cleared.
                if (restoreIndex) {
                    index = pendingChildIndex;
                    restoreIndex = false;
                }
                // The cast requires every page in fragments to extend RefreshContentFragment.
                childFM = (RefreshContentFragment) fragments.get(index);
                tabStrip.setCurrentItem(index);
                lastChildIndex = currentChildIndex;
                currentChildIndex = index;
            }
        });
        tabStrip.setTitles(viewPager, tabTitles);

        if (AppHelper.isEditMode) {
            pendingChildIndex = currentChildIndex;
        }
        // Targets the starting page directly, so childFM is set even if no page-selected callback
        // fires.
        childFM = (RefreshContentFragment) fragments.get(pendingChildIndex);
        tabStrip.setCurrentItem(pendingChildIndex);
    }

    /**
     * Returns to the tab panel and removes the reader that matches the tab, detailFragment for tab
     * 3 and listFragment otherwise. The fragments list must already be built, since
     * currentChildIndex indexes it.
     */
    public void resetChildFragment() {
        switchPanel(0);
        if (currentChildIndex == 3) {
            AppHelper.removeChildFragment(this, detailFragment);
        } else {
            AppHelper.removeChildFragment(this, listFragment);
        }
        childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
    }

    public void showFontSizePopup() {
        // The popup is created on first use and then reused. Its listener checks the tab at the
        // time of each change, not at creation.
        if (sortPopup == null) {
            sortPopup = new FontSizePopup(AppHelper.appContext);
            sortPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {
                @Override
                public void onFontSizeChanged(int fontSize, int lineSize) {
                    if (currentChildIndex == 3) {
                        detailFragment.reloadForSettings(fontSize, lineSize);

                    } else {
                        listFragment.refreshTextSettings(fontSize, lineSize);
                    }
                }
            });

        }
        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Tab 3 opens the features reader with the bookmark icon hidden. Every other tab opens the
     * list reader with it shown. childFM is moved so that refreshes reach the open reader.
     */
    public void showDetailBar() {
        if (currentChildIndex == 3) {
            shareIcon.setVisibility(View.GONE);
            AppHelper.replaceChildFragment(this, ResIds.ViewIds.detailContainer, detailFragment);
            childFM = detailFragment;
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            AppHelper.replaceChildFragment(this, ResIds.ViewIds.detailContainer, listFragment);
            childFM = listFragment;
        }
        switchPanel(1);
    }

    /**
     * 0 shows the tab panel and 1 shows the detail panel, each with its entry animation. Any other
     * value changes nothing.
     */
    public void switchPanel(int value) {
        switch (value) {
            case 0:
                altContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                tabBar.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, ResIds.AnimRes.tabBarEnterAnim));
                tabBar.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);
                break;
            case 1:
                mainContainer.setVisibility(View.GONE);
                altContainer.setVisibility(View.VISIBLE);
                detailContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, ResIds.AnimRes.detailEnterAnim));
                detailContainer.setVisibility(View.VISIBLE);
                tabBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void _refresh(List<DataItem> results) {
        // An empty result list is ignored. Otherwise the data goes to the open child and the index
        // bar, each only if non-null, and then to the quote store.
        if (results.size() != 0) {
            AppHelper.isTesting = true;
            if (childFM != null)
                childFM._refresh(results);
            if (indexbar != null)
                indexbar._refresh(results);
            AppHelper.getQuoteStore().onDataLoaded(results);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void changeMenu(int list) {
        // Any open reader is closed first, and refreshBaseAndScrollTop repeats that check for
        // listFragment. list must be a page index from 0 to 4, because it indexes fragments.
        if (childFM == detailFragment) {
            resetChildFragment();
        }
        super.changeMenu(list);
        if (AppHelper.isEditMode) {
            AppHelper.isEditMode = false;
        }
        refreshBaseAndScrollTop();
        childFM = (RefreshContentFragment) fragments.get(list);
        tabStrip.setCurrentItem(list);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        arguments = getArguments();

        // Without a "childIndex" argument, currentChildIndex keeps its previous value.
        if (arguments != null && arguments.containsKey("childIndex")) {
            currentChildIndex = arguments.getInt("childIndex");
        }
        NewsContentManager.loadNewsForToday();
        listFragment = new NewsArticleFragment();
        detailFragment = new FeaturesArticleFragment();
        // The readers must exist before initViews runs, because its click listeners and
        // setupViewPager can reach them.
        view = inflater.inflate(ResIds.ResourceIds.mainTabLayout, null, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a tab other than the first is flagged for restore; tab 0 needs no redirect.
        if (currentChildIndex != 0) {
            restoreIndex = true;
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The index bar is removed along with the view, so the next initViews can attach a fresh
        // one.
        AppHelper.clearFragmentArguments(this);
        AppHelper.removeChildFragment(this, indexbar);
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // An open reader is closed before the base refresh, so the refresh lands on the tab page.
        if (childFM == listFragment || childFM == detailFragment) {
            resetChildFragment();
        }
        super.refreshBaseAndScrollTop();
    }

}
