/*
 * Hosts the market screen: a pager of dashboard children, an index bar, and overlays that swap a
 * news search list or a web page into the list container. The children are home alone, or home
 * plus US when the mode flag is set. childFM names the child that receives pushed data and refresh
 * clicks. showSearchList and showWebPage hide the pager, and showTab and showWebContainer bring it
 * back. A one-shot checkStatus argument makes initPager request the US trade status, and
 * _refreshUI then moves the pager to the first or last page. onDestroyView undoes that request.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;

import com.ettrade.ssplus.android.mib.R;
import app.marketdata.CoreManager;
import app.marketdata.UsFieldKeys;
import app.quote7.DataItem;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsContentManager;
import app.quote2.QuoteSubscriptionManager;
import app.core3.UsCoreHelper;

public class MarketFragment extends BaseFragment {
    /**
     * Any value other than searchTab makes showTab take the branch that resets the title bar.
     */
    public static int mainTab = 1;
    public static int searchTab;
    public ImageView backIcon;
    private ImageView optionsIcon, sortIcon;
    private TransTextView titleText;
    private IconTextView menuIcon;
    private ImageView floatingIcon;
    public NewsArticleFragment searchFragment;
    public RefreshContentFragment webFragment;
    private RelativeLayout listLayout, pagerLayout;
    private FrameLayout listContainer, indexContainer;
    private LinearLayout titleBar;
    private TransTextView webTitle;
    private FontSizePopup sortPopup;
    /**
     * Index of the selected pager page, which is also the index into fragments used to find
     * childFM. The refresh switches treat 0 as home and 1 as the US dashboard.
     */
    public int menuIndex = 0;
    /**
     * Points at the last instance whose view was created, set in onCreateView.
     */
    public static MarketFragment current;
    public TabPagerStrip tabStrip;
    private ViewPager pager;
    private View toolbar;
    /**
     * Rebuilt on each initPager, so it always matches the titles and adapter of the current view.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * One-shot flag read from the arguments. It is cleared by any pager scroll-state change, by
     * edit mode, or once the status reply has been handled, so the automatic page jump happens at
     * most once and never after the user swipes.
     */
    private boolean checkStatus = false;
    /**
     * Set when initPager asks for the trade status, so onDestroyView undoes that request even
     * after checkStatus was cleared.
     */
    private boolean statusRequested = false;
    private String[] tabTitles;

    private void initViews() {
        floatingIcon = view.findViewById(R.id.floating_icon);
        // SettingHelper decides once per view creation whether the floating search icon shows.
        if (SettingHelper.floatingIcon) {
            floatingIcon.setVisibility(View.VISIBLE);
        } else {
            floatingIcon.setVisibility(View.GONE);
        }

        toolbar = view.findViewById(R.id.toolbar);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);
        searchFragment = new NewsArticleFragment();
        listContainer = view.findViewById(R.id.listContainer);
        titleText = view.findViewById(R.id.titleText);
        backIcon = (ImageView) view.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mainTab);
            }
        });
        menuIcon = (IconTextView) view.findViewById(R.id.menuIcon);
        bannerImage = (ImageView) view.findViewById(R.id.bannerImage);
        optionsIcon = view.findViewById(R.id.options_icon);
        sortIcon = view.findViewById(R.id.sort_icon);
        listLayout = view.findViewById(R.id.listLayout);
        pagerLayout = view.findViewById(R.id.pagerLayout);
        titleBar = view.findViewById(R.id.titleBar);
        webTitle = view.findViewById(R.id.webTitle);
        indexContainer = view.findViewById(R.id.indexContainer);
        AppHelper.resizeView(backIcon, 28, 28);
        AppHelper.resizeView(bannerImage, 28, 28);
        AppHelper.resizeView(optionsIcon, 28, 28);
        AppHelper.resizeView(sortIcon, 28, 28);
        AppHelper.resizeView(search, 28, 28);
        AppHelper.resizeView(refresh, 28, 28);
        // The index bar type follows isStatusThree, and both kinds are placed in indexContainer as
        // child fragments.
        if (AppStateFlags.isStatusThree()) {
            indexbar = new HsiIndexFragment();
        } else {
            indexbar = new IndexSummaryFragment();
        }
        AppHelper.replaceChildFragment(this, R.id.indexContainer, indexbar);
        menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(searchTab);
            }
        });
        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the bookmark when no list is loaded or selectedIndex is past its
                // end.
                if (searchFragment.newsList != null && searchFragment.newsList.size() > searchFragment.selectedIndex) {
                    String refid = String.valueOf(searchFragment.newsList.get(searchFragment.selectedIndex).get("refid"));
                    // The key joins refid, language and a trailing bar. For example, refid 123
                    // with language en gives "123_en|".
                    refid += "_" + searchFragment.newsList.get(searchFragment.selectedIndex).get("language") + "|";
                    NewsContentManager.toggleBookmark(bannerImage, refid);
                }
            }
        });
        optionsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup();
            }
        });
        sortIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFragment.share(sortIcon, 1);
            }
        });

        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast is chosen by the page index: 0 refreshes the home sub-fragments, 1
                // refreshes the US dashboard, and other values do nothing.
                switch (menuIndex) {
                    case 0:
                        ((HomeFragment) childFM).requestSubFragments();
                        break;
                    case 1:
                        ((USStockDashboardFragment) childFM).refreshAll();
                        break;
                }
            }
        });
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
        floatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Click", "FloatingSearchIcon");
                showPopupBar(true);
            }
        });
    }

    private void initPager() {
        tabStrip = (TabPagerStrip) view.findViewById(R.id.tab_strip);
        pager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        fragments = new ArrayList<>();
        // With the mode set there are two pages and a visible strip. Otherwise home is the only
        // page and the strip is hidden, so the last page is also page 0.
        if (AppStateFlags.isModeSet()) {
            tabTitles = new String[]{
                    AppHelper.getString2(R.string.home_tab),
                    AppHelper.getString2(R.string.us_tab)
            };
            fragments.add(new HomeFragment());
            fragments.add(new USStockDashboardFragment());
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabTitles = new String[]{AppHelper.getString2(R.string.home_tab)};
            fragments.add(new HomeFragment());
            tabStrip.setVisibility(View.GONE);
        }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A scroll-state change means the user is moving the pager, so a pending
                // status-driven jump is dropped.
                if (checkStatus) {
                    checkStatus = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (AppHelper.isEditMode) {
                    AppHelper.isEditMode = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond the list are ignored rather than indexed.
                if (position >= fragments.size()) {
                    return;
                }
                if (AppHelper.isEditMode) {
                    // While editing, the strip stays on the current child
                    int lastMenuIndex = menuIndex;
                    // menuIndex and changeMenu are not touched here. Only the strip and the two
                    // child-index fields move.
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = lastMenuIndex;
                } else {
                    menuIndex = position;
                    changeMenu(position);

                }
            }
        });
        // In edit mode the page comes from currentChildIndex, and the status check is dropped so
        // it cannot move the user away.
        if (AppHelper.isEditMode) {
            menuIndex = currentChildIndex;
            if (checkStatus)
                checkStatus = false;
        }
        // For example, with two pages and a status that is neither NCP nor R, menuIndex becomes 1.
        // With one page, both branches give 0.
        if (checkStatus && !TextUtils.isEmpty(UsCoreHelper.tradeStatus)) {
            // Statuses NCP and R start on page 0, anything else on the last page (the US page
            // when the US market is on).
            if (UsCoreHelper.isTradeStatusNcp() || UsCoreHelper.isTradeStatusR()) {
                menuIndex = 0;
            } else {
                menuIndex = fragments.size() - 1;
            }
        }
        // childFM must match menuIndex before any refresh click or data push arrives.
        childFM = (RefreshContentFragment) fragments.get(menuIndex);
        tabStrip.setFixCount(5);
        tabStrip.setTitles(pager, tabTitles);
        tabStrip.setCurrentItem(menuIndex);
        // Recorded before the request so onDestroyView still knows to undo it after checkStatus is
        // cleared.
        statusRequested = checkStatus;
        // The request is passed this fragment's handler. _refreshUI acts on message 11113 only
        // while checkStatus is still true.
        if (checkStatus)
            UsCoreHelper.requestTradeStatus(handler, UsCoreHelper.getUpdateTypeCode());
    }

    public void showTab(int tabIndex) {
        // Restores the pager layout and animates the toolbar back in, undoing what showSearchList
        // or showWebPage hid.
        listContainer.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, R.anim.toolbar_in));
        // From the search list only the search fragment is removed. Otherwise the title bar is
        // reset and the overlay that childFM still holds is removed.
        if (tabIndex == searchTab) {
            AppHelper.removeChildFragment(this, searchFragment);
        } else {
            refresh.setVisibility(AppStateFlags.isStatusThree() ? View.GONE : View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            titleText.setText(AppHelper.getString2(R.string.main_title));
            AppHelper.removeChildFragment(this, childFM);
        }
        // After either branch, data pushes and refreshes go back to the current pager page.
        childFM = (RefreshContentFragment) fragments.get(menuIndex);
    }

    /**
     * Returns from showWebPage: index bar and pager are shown again, and the web title bar is
     * hidden. webFragment is removed but kept, so the next showWebPage reuses it.
     */
    public void showWebContainer() {
        indexContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, R.anim.toolbar_in));
        AppHelper.removeChildFragment(this, webFragment);
    }

    public void showSortPopup() {
        // Created lazily and reused. onCreateView nulls it so each new view builds its own popup.
        if (sortPopup == null) {
            sortPopup = new FontSizePopup(AppHelper.appContext);
            sortPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {
                @Override
                public void onFontSizeChanged(int fontSizeIndex, int spaceIndex) {
                    // The chosen font size and spacing indexes are passed straight to the search
                    // fragment's text.
                    searchFragment.refreshTextSettings(fontSizeIndex, spaceIndex);
                }
            });
        }
        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void showSearchList(String... extra) {
        listContainer.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        listContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, R.anim.list_in));
        pagerLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        // While the list is shown, data pushes and refreshBaseAndScrollTop target the search
        // fragment.
        childFM = searchFragment;
        AppHelper.replaceChildFragment(this, R.id.listContainer, searchFragment);
    }

    public void showWebPage(String title, int webType) {
        webTitle.setText(title);
        pagerLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        indexContainer.setVisibility(View.GONE);
        listContainer.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, R.anim.list_in));
        // The fragment type comes from the first webType only. Later calls reuse that instance and
        // just replace its web_type argument.
        if (webFragment == null)
            webFragment = AppHelper.getNavigator().getRefreshFragment(webType);
        Bundle args = new Bundle();
        args.putInt("web_type", webType);
        webFragment.setArguments(args);
        AppHelper.replaceChildFragment(this, R.id.listContainer, webFragment);
    }


    @Override
    public void _refresh(List<DataItem> nameList) {
        // An empty list is ignored, so neither the index bar nor the child sees it.
        if (nameList.size() == 0)
            return;
        if (indexbar != null)
            indexbar._refresh(nameList);
        if (childFM != null)
            childFM._refresh(nameList);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 11113:
                // Acts only when a status is known, the pager is built and the check is still
                // pending. checkStatus is cleared first so a repeated 11113 does nothing.
                if (!TextUtils.isEmpty(UsCoreHelper.tradeStatus) && pager != null && tabStrip != null && checkStatus) {
                    checkStatus = false;
                    // Uses the same page rule as initPager, and changeMenu is skipped if that page
                    // is already shown.
                    if (UsCoreHelper.isTradeStatusNcp() || UsCoreHelper.isTradeStatusR()) {
                        if (menuIndex != 0)
                            changeMenu(0);
                    } else {
                        if (menuIndex != fragments.size() - 1)
                            changeMenu(fragments.size() - 1);
                    }
                }
                break;
        }
    }

    @Override
    public void changeMenu(int menuIndex) {
        if (menuIndex > fragments.size()) {
            return;
        }
        super.changeMenu(menuIndex);
        if (AppHelper.isEditMode)
            AppHelper.isEditMode = false;
        // childFM is read using the field this.menuIndex after the super call, not the parameter.
        childFM = (RefreshContentFragment) fragments.get(this.menuIndex);
        tabStrip.setCurrentItem(menuIndex);
    }

    @Override
    public boolean onBackPressed() {
        // Back on any page but the first returns to page 0 and consumes the event. Only on page 0
        // does back reach the base class.
        if (menuIndex != 0) {
            changeMenu(0);
            return true;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_market, null);
        current = this;
        sortPopup = null;
        Bundle bundle = getArguments();
        // The flag is removed from the arguments so a later view recreation from the same
        // arguments does not repeat the status check.
        if (bundle != null && bundle.containsKey("checkStatusFlag")) {
            checkStatus = bundle.getBoolean("checkStatusFlag");
            bundle.remove("checkStatusFlag");
            setArguments(bundle);
        }
        // initPager needs checkStatus already read and the view inflated. initViews runs first so
        // the index bar and toolbar buttons exist before the pager picks childFM.
        initViews();
        initPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        // Undo happens only if initPager made the request and the US mode is still on. The update
        // type decides between clearing the subscription and cancelling the auto snapshot.
        if (statusRequested && AppStateFlags.isModeSet()) {
            QuoteSubscriptionManager main = CoreManager.getInstance().getCore();
            if (UsCoreHelper.isUpdateTypeOne())
                main.clearCodeSubscription(UsFieldKeys.usMarketStatus);
            else
                main.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
        }
    }

    @Override
    public void refresh() {
        // The shared refresh handler is told to hide before the current page refreshes, using the
        // same page-index switch as the refresh button.
        if (AppHelper.getRefreshHandler() != null) {
            AppHelper.getRefreshHandler().onHide();
        }
        switch (menuIndex) {
            case 0:
                ((HomeFragment) childFM).requestSubFragments();
                break;
            case 1:
                ((USStockDashboardFragment) childFM).refreshAll();
                break;
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // If the search list is showing, the pager is restored first so the base refresh and
        // scroll act on a pager page.
        if (childFM == searchFragment)
            showTab(searchTab);
        super.refreshBaseAndScrollTop();
    }

}
