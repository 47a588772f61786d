/*
 * Builds the home screen: a scrolling page that hosts six child RefreshContentFragment panels,
 * four menu buttons and four shortcut icons that switch the main menu. onCreateView inflates the
 * layout and stores the fragment in the static instance. It then runs initViews before
 * setupButtons and setupShortcuts, because setupShortcuts uses the shortcut views that initViews
 * looks up. Data arriving in _refresh and visibility changes from setUserVisibleHint are forwarded
 * to every non-null child. A pull to refresh asks each child to request again, and the first
 * non-empty data after that posts message 102 so that _refreshUI can end the refresh animation.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.guide.GuideManager;
import app.log.AppFacade;
import app.news.NewsArticleFragment;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;

import java.util.ArrayList;
import java.util.List;

import app.quote7.DataItem;

public class HomeFragment extends RefreshContentFragment {
    View rootView;
    /**
     * Created anew in initViews each time the view is built.
     */
    public NewsArticleFragment helper;
    private FrameLayout topBar, contentLayout;
    private TransTextView titleText;
    private ImageView shortcutOne, shortcutTwo, shortcutThree, shortcutFour;
    public ViewPagerScrollView scrollView;
    public PullToRefreshLayout refreshLayout;

    /**
     * Child panels in fixed slot order; initViews places entries 0 to 5 into the index, overview,
     * summary, news, portfolio and IPO containers by position, so reordering this list changes
     * which container each panel lands in.
     */
    private ArrayList<RefreshContentFragment> subFragments = new ArrayList<>();
    /**
     * Static flag set true by a click on a shortcut bound with mode 3; nothing in this class
     * resets it.
     */
    public static boolean returnToHome = false;
    /**
     * Set true by a click on a shortcut bound with mode 1; nothing in this class resets it.
     */
    public boolean isQuickAccess = false;

    /**
     * One listener is shared by the four menu buttons and dispatches on view id: buttons 1, 2 and
     * 4 open a web page in MarketFragment.current with a titled string and page numbers 1, 3 and
     * 5, while button 3 switches the main menu. A click therefore needs MarketFragment.current to
     * be set for three of the buttons.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.menuButton1) {
                MarketFragment.current.showWebPage(AppHelper.getString2(StringIds.menuTitle1), 1);
            } else if (view.getId() == ViewIds.menuButton2) {
                MarketFragment.current.showWebPage(AppHelper.getString2(StringIds.menuTitle2), 3);
            } else if (view.getId() == ViewIds.menuButton3) {
                ModuleManager.changeMainMenuByChild(90, 0);
            } else if (view.getId() == ViewIds.menuButton4) {
                MarketFragment.current.showWebPage(AppHelper.getString2(StringIds.menuTitle4), 5);
            }
        }
    };

    /**
     * The child set is chosen once, at construction, from AppStateFlags.isStatusThree() and is not
     * checked again, so a change of that state needs a new HomeFragment. Six entries are always
     * added, so the size check in initViews always passes.
     */
    public HomeFragment() {
        subFragments.clear();
        subFragments.add(AppStateFlags.isStatusThree() ? new MarketOverviewFragment() : new HomeIndexFragment());
        subFragments.add(AppStateFlags.isStatusThree() ? new MarketOverviewFragment3() : new MarketOverviewFragment2());
        subFragments.add(AppStateFlags.isStatusThree() ? new MarketSummaryQuoteFragment() : new MarketSummaryFragment());
        subFragments.add(new NewsFragment());
        subFragments.add(AppStateFlags.isStatusThree() ? new StockListFragment() : new PortfolioTabFragment());
        subFragments.add(new IpoFragment());
    }

    /**
     * Assigned in onCreateView, so it refers to the fragment whose view was created most recently.
     */
    public static HomeFragment instance;

    /**
     * mode picks a side effect before navigating: 1 sets isQuickAccess, 3 sets the static
     * returnToHome, and any other value (0 here) only navigates. Every click sends the same
     * analytics event first.
     */
    private void bindShortcut(View view, final int menuId, final int childId, final int mode) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Click", "Home_click");
                if (mode == 1) {
                    isQuickAccess = true;
                } else if (mode == 3) {
                    returnToHome = true;
                }
                ModuleManager.changeMainMenuByChild(menuId, childId);
            }
        });
    }

    private void setupShortcuts() {
        // The first shortcut is shown and wired only while the panel is not ready; otherwise it is
        // hidden and gets no listener from this call. The other three shortcuts are always bound,
        // e.g. shortcutThree goes to menu 80, child 1, and sets returnToHome.
        if (!AppStateFlags.isPanelReady()) {
            shortcutOne.setVisibility(View.VISIBLE);
            bindShortcut(shortcutOne, 92, 0, 0);
        } else {
            shortcutOne.setVisibility(View.GONE);
        }
        bindShortcut(shortcutTwo, 70, 0, 1);
        bindShortcut(shortcutThree, 80, 1, 3);
        bindShortcut(shortcutFour, 90, 0, 0);
    }

    private void setupButtons() {
        // The notice view stays visible until SettingHelper reports that it is initialized.
        if (SettingHelper.isInitialized()) {
            rootView.findViewById(ViewIds.noticeView).setVisibility(View.GONE);
        } else {
            rootView.findViewById(ViewIds.noticeView).setVisibility(View.VISIBLE);
        }
        LinearLayout btn1 = rootView.findViewById(ViewIds.menuButton1);
        LinearLayout btn2 = rootView.findViewById(ViewIds.menuButton2);
        LinearLayout btn3 = rootView.findViewById(ViewIds.menuButton3);
        LinearLayout btn4 = rootView.findViewById(ViewIds.menuButton4);
        btn1.setOnClickListener(menuClickListener);
        btn2.setOnClickListener(menuClickListener);
        btn3.setOnClickListener(menuClickListener);
        btn4.setOnClickListener(menuClickListener);

        ImageView icon1 = rootView.findViewById(ViewIds.menuIcon1);
        ImageView icon2 = rootView.findViewById(ViewIds.menuIcon2);
        ImageView icon3 = rootView.findViewById(ViewIds.menuIcon3);
        ImageView icon4 = rootView.findViewById(ViewIds.menuIcon4);

        AppFacade.setViewSize(icon1, 0, 60);
        AppFacade.setViewSize(icon2, 0, 60);
        AppFacade.setViewSize(icon3, 0, 60);
        AppFacade.setViewSize(icon4, 0, 60);
    }

    private void initViews() {
        topBar = rootView.findViewById(ViewIds.indexContainer);
        topBar.requestFocus();
        helper = new NewsArticleFragment();
        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        refreshLayout = rootView.findViewById(ViewIds.refreshLayout);
        scrollView = rootView.findViewById(ViewIds.scrollView);

        shortcutOne = rootView.findViewById(ViewIds.summaryMoreButton);
        shortcutTwo = rootView.findViewById(ViewIds.newsMoreButton);
        shortcutThree = rootView.findViewById(ViewIds.portfolioMoreButton);
        shortcutFour = rootView.findViewById(ViewIds.ipoMoreButton);

        AppHelper.resizeView(shortcutOne, 17, 17);
        AppHelper.resizeView(shortcutTwo, 17, 17);
        AppHelper.resizeView(shortcutThree, 17, 17);
        AppHelper.resizeView(shortcutFour, 17, 17);

        // pull-to-refresh is only offered when quotes are not streamed
        if (!AppStateFlags.isStatusThree() || SettingHelper.updateType == 0 || (SettingHelper.updateType == 1 && !LoginManager.isQuoteEnabled())) {
            // The condition holds for the non status-three children, for updateType 0, or for
            // updateType 1 without quote permission. requestSubFragments and setUserVisibleHint
            // test the same condition, so all three places must change together.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the flag here makes the next non-empty _refresh post message 102,
                    // which ends the animation.
                    isRefreshing = true;
                    requestSubFragments();
                }
            });
        } else {
            refreshLayout.setPullable(false);
        }


        if (refreshLayout.getPullable()) {
            scrollView.setSwipe(refreshLayout);
        }
        // Filling the six containers reads indexes 0 to 5, so it runs only when at least six
        // children exist.
        if (subFragments.size() > 5) {
            AppHelper.replaceChildFragment(this, ViewIds.indexContainer, subFragments.get(0));
            AppHelper.replaceChildFragment(this, ViewIds.overviewContainer, subFragments.get(1));
            AppHelper.replaceChildFragment(this, ViewIds.summaryContainer, subFragments.get(2));
            AppHelper.replaceChildFragment(this, ViewIds.newsContainer, subFragments.get(3));
            AppHelper.replaceChildFragment(this, ViewIds.portfolioContainer, subFragments.get(4));
            AppHelper.replaceChildFragment(this, ViewIds.ipoContainer, subFragments.get(5));
        }
        titleText = (TransTextView) rootView.findViewById(ViewIds.titleText);
        titleText.setText(AppHelper.getString2(StringIds.homeTitle));
    }

    public void requestSubFragments() {
        // This is the negation of the pull condition in initViews: when quotes stream, no child's
        // performRequest is called; otherwise each non-null child requests again.
        if (AppStateFlags.isStatusThree() && SettingHelper.updateType != 0 && !(SettingHelper.updateType == 1 && !LoginManager.isQuoteEnabled())) {
            if (subFragments.size() > 0 && subFragments.get(0) instanceof MarketOverviewFragment) {
                MarketOverviewFragment overviewFragment = ((MarketOverviewFragment) subFragments.get(0));
            }
        } else {
            for (RefreshContentFragment refreshContentFragment : subFragments) {
                if (refreshContentFragment != null) {
                    refreshContentFragment.performRequest();
                }
            }
        }
    }

    @Override
    public void _refresh(List<DataItem> getList) {
        // super runs first; an empty list returns before the end of the refresh is posted and
        // before any child sees the data.
        super._refresh(getList);
        if (getList.size() == 0) return;
        if (isRefreshing) {
            // The end of a pull refresh is not applied to refreshLayout here; it is posted as
            // message 102 and handled in _refreshUI.
            mHandler.sendEmptyMessage(102);
        }
        for (RefreshContentFragment refreshContentFragment : subFragments) {
            if (refreshContentFragment != null) {
                refreshContentFragment._refresh(getList);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // isRefreshing is checked again and then cleared, so duplicate 102 messages finish the
        // refresh only once.
        if (msg.what == 102 && isRefreshing) {
            isRefreshing = false;
            refreshLayout.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
        }
    }

    /**
     * The home fragment issues no request itself; its children request through
     * requestSubFragments.
     */
    @Override
    public void sendRequest() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentHome, null);
        // instance is set before initViews, so it is already assigned while the views are being
        // wired.
        instance = this;
        initViews();
        setupButtons();
        setupShortcuts();
        GuideManager.showGuideIfNeeded(0);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The screen view and refresh visibility are updated only when the fragment becomes
        // visible. showRefresh uses the same condition as initViews. The hint, true or false, is
        // always passed on to each non-null child.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppHelper.sendScreenView("HomeHKStock");
            boolean showRefresh =
                    !AppStateFlags.isStatusThree()
                            || SettingHelper.updateType == 0
                            || (SettingHelper.updateType == 1
                            && !LoginManager.isQuoteEnabled());
            AppHelper.updateRefreshVisibility(showRefresh);
        }
        for (RefreshContentFragment refreshContentFragment : subFragments) {
            if (refreshContentFragment != null) {
                refreshContentFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
