/*
 * Hosts the US stock home dashboard. It places one MoversFragment and five MarketRankingFragment
 * cards, types 0 to 4, into their own containers. Refresh, data and visibility calls are forwarded
 * to every child. A pull-to-refresh sets refreshPending and asks each child to request again. The
 * next non-empty _refresh sends message 102, and _refreshUI then ends the pull animation and
 * clears the flag. Shortcut buttons and icons log an analytics event and then switch the main
 * menu.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;

import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.quote7.DataItem;

import java.util.ArrayList;
import java.util.List;

public class USStockDashboardFragment extends RefreshContentFragment {
    /**
     * List order matters: setupViews puts index 0 in the movers container and indexes 1 to 5 in
     * the ranking containers in type order.
     */
    private ArrayList<RefreshContentFragment> fragments = new ArrayList<>();
    private ImageView industryIcon;
    private ImageView usIndexIcon;
    private ImageView helpIcon;
    private boolean hintShown = false;
    public boolean refreshPending = false;
    public PullToRefreshLayout refreshLayout;
    View rootView;
    public ViewPagerScrollView scrollView;

    /**
     * Creates all six children up front, so refresh and visibility forwarding reach them before
     * they are attached.
     */
    public USStockDashboardFragment() {
        fragments.clear();
        fragments.add(new MoversFragment());
        fragments.add(MarketRankingFragment.newInstance(0));
        fragments.add(MarketRankingFragment.newInstance(1));
        fragments.add(MarketRankingFragment.newInstance(2));
        fragments.add(MarketRankingFragment.newInstance(3));
        fragments.add(MarketRankingFragment.newInstance(4));
    }

    private static void onHelpIconClick(View item) {
    }

    /**
     * Logs the click and opens child 1 of main menu 93.
     */
    private static void onIndustryIconClick(View item) {
        AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_ClickIndstry");
        ModuleManager.changeMainMenuByChild(93, 1);
    }

    /**
     * Needs rootView to be inflated. With useNewLayout the trade button is hidden, though it still
     * gets its listener.
     */
    private void bindShortcuts() {
        LinearLayout tradeBtn = rootView.findViewById(ViewIds.tradeShortcut);
        if(AppHelper.useNewLayout){
            tradeBtn.setVisibility(View.GONE);
        }
        LinearLayout constituentBtn = rootView.findViewById(ViewIds.constituentShortcut);
        LinearLayout adrBtn = rootView.findViewById(ViewIds.adrShortcut);
        LinearLayout educationBtn = rootView.findViewById(ViewIds.educationShortcut);
        tradeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_Shortcut_ClickTrade");
                // Users who are not logged in get the menu controller initialised instead of the
                // switch to main menu 0.
                if(!MainHelper.isLoggedIn())
                    AppHelper.getMenuController().init(AppHelper.currentActivity);
                else
                    ModuleManager.changeMainMenu(0);
            }
        });
        constituentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_Shortcut_ClickConstituent");
                ModuleManager.changeMainMenuByChild(93, 5);
            }
        });
        adrBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_Shortcut_ClickADR");
                ModuleManager.changeMainMenuByChild(93, 3);
            }
        });
        educationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_Shortcut_ClickEducation");
                ModuleManager.changeMainMenuByChild(93, 4);
            }
        });
        AppHelper.resizeView(rootView.findViewById(ViewIds.firstShortcutIcon), 50, 50);
        AppHelper.resizeView(rootView.findViewById(ViewIds.secondShortcutIcon), 50, 50);
        AppHelper.resizeView(rootView.findViewById(ViewIds.thirdShortcutIcon), 50, 50);
        AppHelper.resizeView(rootView.findViewById(ViewIds.fourthShortcutIcon), 50, 50);
    }

    /**
     * Binds the index icon, pull-to-refresh, help and industry icons, then attaches the six child
     * fragments.
     */
    private void setupViews() {
        usIndexIcon = rootView.findViewById(ViewIds.usIndexIcon);
        AppHelper.resizeView(usIndexIcon, 17, 17);
        usIndexIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.sendAnalyticsEvent("Click", "Dashboard_USStock_ClickUSIndex");
                // Sets the pending menu index before switching, as the ranking card does before
                // opening its menu.
                AppHelper.pendingMenuIndex = 2;
                ModuleManager.changeMainMenuByChild(80, 0);
            }
        });


        refreshLayout =  rootView.findViewById(ViewIds.pullToRefreshLayout);
        scrollView =  rootView.findViewById(ViewIds.dashboardScrollView);


        // Pulling is disabled in mode two when SettingHelper.updateType is non-zero. Otherwise a
        // pull marks a refresh as pending and refreshes every child.
        if (AppStateFlags.isModeTwo() && (SettingHelper.updateType != 0)) {
            refreshLayout.setPullable(false);
        } else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshPending = true;
                    refreshAll();
                }
            });
        }
        // The scroll view is linked to the refresh layout only when pulling is allowed.
        if (refreshLayout.getPullable()) {
            scrollView.setSwipe(refreshLayout);
        }
        helpIcon =  rootView.findViewById(ViewIds.helpIcon);
        AppHelper.resizeView(helpIcon, 17, 17);
        helpIcon.setOnClickListener(item -> USStockDashboardFragment.onHelpIconClick(item));

        industryIcon =  rootView.findViewById(ViewIds.industryIcon);
        AppHelper.resizeView(industryIcon, 17, 17);
        industryIcon.setOnClickListener(item -> USStockDashboardFragment.onIndustryIconClick(item));

        View shortcutRow = rootView.findViewById(ViewIds.shortcutRow);
        AppHelper.resizeView(shortcutRow, 0, 100);
        // The constructor always adds six fragments, so every container gets its child.
        if(fragments.size() > 5) {
            AppHelper.replaceChildFragment(this, ViewIds.moversContainer, fragments.get(0));
            AppHelper.replaceChildFragment(this, ViewIds.allRankingContainer, fragments.get(1));
            AppHelper.replaceChildFragment(this, ViewIds.nasdaqRankingContainer, fragments.get(2));
            AppHelper.replaceChildFragment(this, ViewIds.nyseRankingContainer, fragments.get(3));
            AppHelper.replaceChildFragment(this, ViewIds.nyseMktRankingContainer, fragments.get(4));
            AppHelper.replaceChildFragment(this, ViewIds.arcaRankingContainer, fragments.get(5));
        }
    }

    private void prepareRequest() {
    }

    /**
     * prepareRequest has an empty body, so the refresh is just each non-null child's
     * performRequest.
     */
    public void refreshAll() {
        prepareRequest();
        for (RefreshContentFragment fragment : fragments) {
            if (fragment != null) {
                fragment.performRequest();
            }
        }

    }

    @Override
    public void _refresh(List<DataItem> data) {
        // Empty data is ignored entirely. A pending pull refresh is not finished until a non-empty
        // batch arrives.
        if (data.size() == 0)
            return;
        if(refreshPending)
            mHandler.sendEmptyMessage(102);
        for (RefreshContentFragment fragment : fragments) {
            if (fragment != null) {
                fragment._refresh(data);
            }
        }

    }

    @Override
    public void _refreshUI(Message message) {
        // Ends the pull animation only once per pending refresh, because the flag is cleared here.
        if(message.what == 102 && refreshPending){
            refreshPending = false;
            refreshLayout.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.usStockDashboard, null);

        // Shortcuts are bound before setupViews, and both read rootView set just above.
        bindShortcuts();
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void sendRequest() {
        // Sends nothing itself, because each child fragment issues its own requests.
        prepareRequest();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            AppHelper.sendScreenView("HomeUSStock");
            AppHelper.updateRefreshVisibility(!AppStateFlags.isModeTwo());
        }
        for (RefreshContentFragment fragment : fragments) {
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
