/*
 * Builds the trade screen: a title bar with an account picker and action icons above a tab strip
 * and view pager of trading pages, plus a detail area that can take the pager's place.
 * onCreateView inflates the layout and calls initViews, which finds the views and wires the icons,
 * then runs initAccountSelector and then initPages. That order matters because the page-change
 * listener set up in initPages feeds the picker. Selecting a page updates the icons, rebuilds the
 * account list and moves childFM, the page that receives refresh requests and quote data.
 * showDetail and showDetailFullscreen swap the pager for a detail fragment, and closeDetailView
 * and closeFundIODetail swap it back.
 */
package app.trade2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

import app.bridge.web.EipoFragment;
import app.quote7.DataItem;
import app.history.HistoryFragment;
import app.log.AppFacade;
import app.login.AppConfig;
import app.msgtype.TradeConnection;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

public class TradeMainFragment extends BaseFragment {
    /**
     * Set to this fragment in onCreateView, so it points at the fragment whose view was created
     * most recently.
     */
    public static TradeMainFragment instance;
    private TransTextView detailTitle, itradeMenu;
    private FrameLayout detailContent;
    private LinearLayout mainContent;
    private RefreshContentFragment detailFragment;
    /**
     * Static, and reassigned in initViews, so they refer to the icons of the latest inflated view.
     */
    public static ImageView sortIcon, filterIcon;

    private LinearLayout accountSelectLayout;
    private TransTextView accountText;
    private AccountPicker accountSelector;
    /**
     * -2 means no account has been chosen yet; initAccountSelector then picks the login id, and
     * onDestroyView puts the value back to -2.
     */
    private int accountIndex = -2;
    /**
     * Picker position chosen while page 1 or 3 is showing; accountIndexSub holds the position
     * chosen while page 4 is showing.
     */
    private int pendingAccountIndex = 0;
    private int accountIndexSub = 0;
    private ArrayList<String> accountList = new ArrayList<>();
    /**
     * Set by usesAccountSelector on every page change and read by the picker callback and
     * restoreAccountSelection to decide which index field a choice belongs to.
     */
    private boolean selectingAccount = false, accountSubSelect = false;

    RelativeLayout titleBar;
    View indexbarContent;
    LinearLayout emptyLayout;

    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    private String[] tabTitles;
    private int pageIndex = 0;
    /**
     * Kept in the same order as tabTitleList, so a pager position indexes both lists.
     */
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    private ArrayList<String> tabTitleList = null;
    /**
     * Together with lastSwitchTime these mark the 50 ms after initPages in which onPageSelected
     * may jump back to pageIndex.
     */
    private boolean firstLoad = true;
    private long lastSwitchTime;

    IconTextView backButton;

    /**
     * Filled by initPages; the eipo, fund, eStatement and corporate fields stay null unless their
     * page is added.
     */
    PlaceOrderHKFragment placeOrderFragment;
    OrderTicketFragment marketFragment;
    OrderStatusFragment portfolioFragment;
    PortfolioFragment tradeHistoryFragment;
    TradeHistoryFragment filterFragment;
    HistoryFragment orderBookFragment;
    EipoFragment eipoFragment;
    com.talrotia.android.iq.hybrid.FundIO.FundInOutFragment fundIOFragment;
    com.talrotia.android.iq.hybrid.eStatement.EStatementFragment eStatementFragment;
    com.talrotia.android.iq.hybrid.Corporate.CorporateFragment corporateFragment;

    /**
     * Builds the picker over MainHelper.getCodeList() and restores the shown account. A choice
     * goes to pendingAccountIndex or accountIndexSub while a page that uses the selector is
     * showing. Otherwise it becomes accountIndex and AppConfig.userId. Either way the label is
     * updated and the current page is told through updateAccount.
     */
    private void initAccountSelector() {
        accountSelectLayout = (LinearLayout) view.findViewById(R.id.trade_bar_acc_select);
        accountText = (TransTextView) view.findViewById(R.id.trade_bar_acc);
        AppFacade.setTextSize(accountText, 18.0F);
        AppFacade.setViewSize(((ImageView) view.findViewById(R.id.trade_bar_acc_img)), 20, 24);
        ImageView selectImg = (ImageView) view.findViewById(R.id.img_select);
        AppFacade.setViewSize(selectImg, 16, 16);

        selectingAccount = false;
        accountSubSelect = false;

        accountSelector = new AccountPicker(MainHelper.getCodeList());
        accountSelector.setOnAccountSelectListener(new AccountPicker.AccountSelectListener() {
            @Override
            public void onAccountSelected(int position, String text) {
                if(selectingAccount) {
                    if(accountSubSelect){
                        accountIndexSub = position;
                    }else {
                        pendingAccountIndex = position;
                    }
                }else {
                    accountIndex = position;
                    AppConfig.userId = text;
                }
                accountText.setText(text);
                // childFM is still null until initPages assigns it, so an early callback only
                // updates the label.
                if (childFM == null) {
                    return;
                }
                childFM.updateAccount(text);
            }
        });
        // Any count other than one, zero included, shows the dropdown arrow and opens the picker
        // on tap. With exactly one code the arrow is hidden and that login id is used directly.
        if (MainHelper.getCodeList().size() != 1) {
            selectImg.setVisibility(View.VISIBLE);
            accountSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!accountSelector.isShowing()) {
                        accountSelector.show(titleBar, false);
                    }
                }
            });
            // On first setup the index comes from TradeUtil.selectLoginId. When the view is
            // rebuilt, the picker is matched against the stored AppConfig.userId instead.
            if (accountIndex == -2) {
                accountIndex = TradeUtil.selectLoginId(accountText);
                accountSelector.setSelectedIndex(accountIndex);
            } else {
                accountSelector.setSelectedAccount(AppConfig.userId);
            }
        } else {
            selectImg.setVisibility(View.GONE);
            accountIndex = TradeUtil.selectLoginId(accountText);
            AppConfig.userId = accountText.getText().toString();
        }
    }

    /**
     * Shared by the title-bar icons. Sort opens the popup of the page at currentChildIndex 1, 2 or
     * 3. Refresh calls refresh(). Search opens the popup bar. Filter and back act only when the
     * current child or detail fragment has one of the checked types.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sort) {
                if (currentChildIndex == 1) {
                    portfolioFragment.sortPopup.show();
                } else if (currentChildIndex == 2) {
                    tradeHistoryFragment.sortPopup.show();
                } else if (currentChildIndex == 3) {
                    filterFragment.sortPopup.show();
                }
            } else if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.filter) {
                // The drawer toggles only for an OrderStatusFragment page whose basic tab is
                // selected, or for a TradeHistoryFragment page.
                if (childFM instanceof OrderStatusFragment &&
                    portfolioFragment.basicTabSelected) {
                    portfolioFragment.toggleDrawer();
                }

                if (childFM instanceof TradeHistoryFragment) {
                    filterFragment.toggleDrawer();
                }
            }
            else if (id == R.id.trade_title_canBack) {
                // A detail fragment of any other type leaves the detail view open when back is
                // pressed.
                if (detailFragment instanceof OrderDetailFragment) {
                    closeDetailView();
                }

                if (detailFragment instanceof com.talrotia.android.iq.hybrid.FundIO.FundDetailFragment){
                    closeFundIODetail();
                }
            }
        }
    };

    /**
     * Views must be found before initAccountSelector and initPages run, since both use them.
     */
    private void initViews() {
        itradeMenu = (TransTextView) view.findViewById(R.id.menu_itrade);
        detailTitle = (TransTextView) view.findViewById(R.id.detail_title);
        detailContent = (FrameLayout) view.findViewById(R.id.detail_content);
        mainContent = (LinearLayout) view.findViewById(R.id.main_content);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_linearlayout);
        titleBar = (RelativeLayout) view.findViewById(R.id.tradetitle);
        indexbarContent = view.findViewById(R.id.indexbar_content);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);
        sortIcon = (ImageView) view.findViewById(R.id.sort);
        filterIcon = (ImageView) view.findViewById(R.id.filter);
        backButton = (IconTextView) view.findViewById(R.id.trade_title_canBack);

        AppFacade.setViewSize(sortIcon,28,-1);
        AppFacade.setViewSize(filterIcon,28,-1);
        AppFacade.setViewSize(refresh, 28, 28);
        AppFacade.setViewSize(search, 28, 28);
        refresh.setOnClickListener(tabClickListener);
        search.setOnClickListener(tabClickListener);
        sortIcon.setOnClickListener(tabClickListener);
        filterIcon.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);

        initAccountSelector();
        initPages();
    }

    /**
     * Rebuilds the page list and titles from scratch on each call. Four fixed titles come first,
     * then the history book, then optional pages in a fixed order, each added only when
     * AppConfig.favoriteSymbols holds its code. For example, a set with "10002" and "10003" only
     * gives pages 0 to 4, fund IO at 5 and corporate at 6, seven tabs in all.
     */
    private void initPages() {
        pageFragments = new ArrayList<>();
        if (tabTitleList != null && tabTitleList.size() > 0) {
            tabTitleList.clear();
        } else {
            tabTitleList = new ArrayList<>();
        }

        tabTitleList.add(AppFacade.getFormattedString(R.string.trade_place_order));
        tabTitleList.add(AppFacade.getFormattedString(R.string.trade_order_book));
        tabTitleList.add(AppFacade.getFormattedString(R.string.trade_trade_portfolio));
        tabTitleList.add(AppFacade.getFormattedString(R.string.trade_trade_history));
        portfolioFragment = new OrderStatusFragment();
        tradeHistoryFragment = new PortfolioFragment();
        filterFragment = new TradeHistoryFragment();
        placeOrderFragment = new PlaceOrderHKFragment();
        // Page 0 is either the market ticket switcher or the place-order page, never both. Each
        // gets this fragment as its host.
        if (TradeUtil.hasAccountFlag()) {
            marketFragment = new OrderTicketFragment();
            marketFragment.parentHost = this;
            pageFragments.add(marketFragment);
        } else {
            placeOrderFragment.setCallback(this);
            pageFragments.add(placeOrderFragment);

            updateRefreshVisibility(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));
        }
        pageFragments.add(portfolioFragment);
        pageFragments.add(tradeHistoryFragment);
        pageFragments.add(filterFragment);

        tabTitleList.add(AppFacade.getFormattedString(R.string.trade_history_book));
        orderBookFragment = new HistoryFragment();
        pageFragments.add(orderBookFragment);
        if(AppConfig.favoriteSymbols.contains("10001")) {
            tabTitleList.add(AppFacade.getFormattedString(R.string.trade_trade_eipo));
            eipoFragment = new EipoFragment();
            pageFragments.add(eipoFragment);
        }

        if(AppConfig.favoriteSymbols.contains("10002") ||
                AppConfig.favoriteSymbols.contains("10007")) {
            tabTitleList.add(AppFacade.getFormattedString(R.string.trade_fund_io));
            fundIOFragment = new com.talrotia.android.iq.hybrid.FundIO.FundInOutFragment();
            pageFragments.add(fundIOFragment);
        }
        if(AppConfig.favoriteSymbols.contains("10004")) {
            tabTitleList.add(AppFacade.getFormattedString(R.string.trade_eStatement));
            eStatementFragment = new com.talrotia.android.iq.hybrid.eStatement.EStatementFragment();
            pageFragments.add(eStatementFragment);
        }

        if(AppConfig.favoriteSymbols.contains("10003")) {
            tabTitleList.add(AppFacade.getFormattedString(R.string.trade_corporate));
            corporateFragment = new com.talrotia.android.iq.hybrid.Corporate.CorporateFragment();
            pageFragments.add(corporateFragment);
        }

        // An array of the right length, filled by toArray when the titles are handed to the tab
        // strip.
        tabTitles = new String[tabTitleList.size()];

        pagerAdapter = new MyFragmentPageAdapter(TradeMainFragment.this, getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            // The sort icon is hidden on every page. Refresh is hidden on pages 1 to 4 and shown
            // past 4. On page 0 it is decided by updateRefreshVisibility from the selected market,
            // or from the local market when the account flag is off.
            public void onPageSelected(int position) {
                if (position == 0) {
                    sortIcon.setVisibility(View.GONE);
                    if (TradeUtil.hasAccountFlag()) {
                        updateRefreshVisibility(marketFragment.selectedMarket);
                    } else {
                        updateRefreshVisibility(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));
                    }
                } else if (position == 4) {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                } else if (position > 4) {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                }

                // Filter always shows on page 3. On page 1 it is turned on only when the basic tab
                // is selected, and otherwise keeps its earlier visibility.
                if (position == 1 || position == 3) {
                    if(position == 1 && portfolioFragment.basicTabSelected)
                        filterIcon.setVisibility(View.VISIBLE);
                    if(position == 3) filterIcon.setVisibility(View.VISIBLE);
                }else{
                    filterIcon.setVisibility(View.GONE);
                }

                // usesAccountSelector also sets the selection flags. Pages 1, 3 and 4 get the
                // "all" entry when there is more than one account.
                if (usesAccountSelector(position)) {
                    refreshAccountList(true);
                } else {
                    refreshAccountList(false);
                }

                // a page change right after setup jumps back to the intended page
                if (firstLoad && (System.currentTimeMillis() - lastSwitchTime < 50)) {
                    if (position != pageIndex) {
                        firstLoad = false;
                        position = pageIndex;
                    }
                }

                // A pending position from MainHelper takes precedence over the page that was
                // swiped to.
                if (MainHelper.getPosition() != -1) {
                    changeMenu(MainHelper.getPosition());
                } else {
                    changeMenu(position);
                    // The picker index is restored only when the account bar is visible, since
                    // detail views hide it.
                    if(accountSelectLayout.getVisibility() == View.VISIBLE)restoreAccountSelection();
                }
            }
        });
        // If the main menu changed since the last visit, the screen starts on page 0; otherwise it
        // keeps currentChildIndex.
        if(ModuleManager.lastMenuId != -1 && ModuleManager.lastMenuId != ModuleManager.curMenuId){
            pageIndex = 0;
        }else{
            pageIndex = currentChildIndex;
        }

        // A pending position overrides that choice and is used up by resetting it to -1.
        if (MainHelper.getPosition() != -1) {
            pageIndex = MainHelper.getPosition();
            MainHelper.setPosition(-1);
        }

        // Demo mode goes back to currentChildIndex and clears itself; it is checked last, so it
        // wins over both earlier choices.
        if (MainHelper.isDemoMode()) {
            pageIndex = currentChildIndex;
            MainHelper.setDemoMode(false);
        }

        // The cast assumes every page is a RefreshContentFragment; childFM is set before the strip
        // moves so refreshes reach this page.
        childFM = (RefreshContentFragment) pageFragments.get(pageIndex);
        tabStrip.setTitles(viewPager, tabTitleList.toArray(tabTitles));
        tabStrip.setCurrentItem(pageIndex);
        tabStrip.setmTabItemWidthShouldWrap(true);
        // Starts the 50 ms window that onPageSelected checks against lastSwitchTime.
        firstLoad = true;
        lastSwitchTime = System.currentTimeMillis();
        ModuleManager.changeMainMenuByChild(0,0);
    }

    /**
     * Refills the picker from the code list. When needAll is true and there are two or more codes,
     * an "all" entry goes first. For example, codes A and B give all, A, B, so picker positions
     * are one more than code-list positions. A single code never gets the entry.
     */
    private void refreshAccountList(boolean needAll) {
        if (accountList.size() > 0) {
            accountList.clear();
        }
        accountList.addAll(MainHelper.getCodeList());
        if (needAll && accountList.size() > 1) {
            accountList.add(0, AppFacade.getFormattedString(R.string.acc_all));
        }

        accountSelector.setAccounts(accountList);
    }

    /**
     * Besides answering, it sets selectingAccount for pages 1, 3 and 4, and accountSubSelect only
     * for page 4. Every other index clears both flags.
     */
    public boolean usesAccountSelector(int index) {
        selectingAccount = true;
        accountSubSelect = false;
        if (index == 1) {  /*Order Book*/
            return true;
        } else if (index == 3) {  /*Trade History*/
            return true;
        } else if (index == 4) {  /*History Book*/
            accountSubSelect = true;
            return true;
        }
        selectingAccount = false;
        return false;
    }

    /**
     * Hides the title and index bars with the push-up animation and shows emptyLayout in their
     * place; showTitleBar reverses each step.
     */
    public void hideTitleBar() {
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppFacade.getCurrentActivity(), R.anim.title_push_up_out));
        titleBar.setVisibility(View.GONE);
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppFacade.getCurrentActivity(), R.anim.title_push_up_out));
        indexbarContent.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void showTitleBar() {
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppFacade.getCurrentActivity(), R.anim.title_push_up_in));
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppFacade.getCurrentActivity(), R.anim.title_push_up_in));
        indexbarContent.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public String getAccountName() {
        return accountText.getText().toString();
    }

    /**
     * Measured height, so it reads zero until the title bar has gone through a layout pass.
     */
    public int getTitleBarHeight() {
        return titleBar.getMeasuredHeight();
    }

    /**
     * An empty batch is ignored. Otherwise the connected flag stays true while the data goes to
     * the current page, the index bar and the quote store, and is set false afterwards.
     */
    @Override
    public void _refresh(List<DataItem> ds) {
        if (ds.size() == 0)
            return;

        MainHelper.setConnected(true);
        if (childFM != null) {
            childFM._refresh(ds);
        }

        if (indexbar != null) {
            indexbar._refresh(ds);
        }

        AppFacade.getQuoteStore().onDataLoaded(ds);
        MainHelper.setConnected(false);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Reads the pager directly rather than pageIndex.
     */
    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Unlike closeDetailView, this shows the refresh icon and hides the detail title, and it does
     * not touch the filter icon.
     */
    public void closeFundIODetail() {
        refresh.setVisibility(View.VISIBLE);
        accountSelectLayout.setVisibility(View.VISIBLE);

        detailContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        detailTitle.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);

        AppFacade.removeChildFragment(this, detailFragment);
        mainContent.startAnimation(AnimationUtils.loadAnimation(AppFacade.getAppContext(), R.anim.push_right_in));

    }

    /**
     * Restores the pager area, hides refresh and shows the filter, then removes the detail
     * fragment and slides the content back in from the left.
     */
    public void closeDetailView() {
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);

        detailContent.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        AppFacade.removeChildFragment(this, detailFragment);
        mainContent.startAnimation(AnimationUtils.loadAnimation(AppFacade.getAppContext(), R.anim.push_right_in));
    }

    /**
     * Positions past the last page are ignored after the superclass call. A valid one becomes
     * pageIndex and childFM, clears demo mode and moves the strip.
     */
    @Override
    public void changeMenu(int position) {
        super.changeMenu(position);
        if (position >= pageFragments.size()) return;
        pageIndex = position;
        if (MainHelper.isDemoMode())
            MainHelper.setDemoMode(false);
        childFM = (RefreshContentFragment) pageFragments.get(pageIndex);
        tabStrip.setCurrentItem(pageIndex);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    public void setFilterVisible(boolean isVisible) {
        filterIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares the market label with the localized resource strings. Local shows refresh under
     * status one or three. A-stock always shows it, global hides it, and US shows it in mode one
     * or two. An empty or unmatched label leaves the icon unchanged.
     */
    public void updateRefreshVisibility(String str) {
        if(TextUtils.isEmpty(str))return;
        if (str.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
            if (AppStateFlags.isStatusThree() || AppStateFlags.isStatusOne()) {
                refresh.setVisibility(View.VISIBLE);
            } else {
                refresh.setVisibility(View.GONE);
            }
        } else if (str.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
            refresh.setVisibility(View.VISIBLE);
        } else if (str.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global))) {
            refresh.setVisibility(View.GONE);
        } else if (str.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))) {
            if (AppStateFlags.isModeTwo() || AppStateFlags.isModeOne()) {
                refresh.setVisibility(View.VISIBLE);
            } else {
                refresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the fragment so the back button can close it, hides the pager content and title-bar
     * controls, and slides the detail in; the filter icon keeps its state.
     */
    public void showDetail(RefreshContentFragment fragment) {
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        detailFragment = fragment;
        detailContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        AppFacade.replaceFragment(this, R.id.detail_content, fragment);
        detailContent.startAnimation(AnimationUtils.loadAnimation(AppFacade.getAppContext(), R.anim.push_left_in));
    }

    /**
     * Same as showDetail except that it also hides the filter icon and hides the main content
     * before showing the detail area.
     */
    public void showDetailFullscreen(RefreshContentFragment fragment) {
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.GONE);
        filterIcon.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        detailFragment = fragment;
        mainContent.setVisibility(View.GONE);
        detailContent.setVisibility(View.VISIBLE);
        AppFacade.replaceFragment(this, R.id.detail_content, fragment);
        detailContent.startAnimation(AnimationUtils.loadAnimation(AppFacade.getAppContext(), R.anim.push_left_in));
    }

    /**
     * Does nothing without codes. Otherwise it picks the index kept for the current selector mode,
     * or matches AppConfig.userId when no page uses the selector.
     */
    public void restoreAccountSelection() {
        if (MainHelper.getCodeList().size() == 0)
            return;

        if (selectingAccount) {
            if(accountSubSelect)
                accountSelector.setSelectedIndex(accountIndexSub);
            else
                accountSelector.setSelectedIndex(pendingAccountIndex);
        } else {
            accountSelector.setSelectedAccount(AppConfig.userId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // Inflated without a parent, so the container's layout parameters do not apply to the
        // root.
        view = inflater.inflate(R.layout.com_talrotia_trade_main, null, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the refresh and search listeners and puts the account indices back to their starting
     * values, so the next initAccountSelector picks the login id again. It also removes the index
     * bar and marks the trade connection paused and inactive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refresh.setOnClickListener(null);
        search.setOnClickListener(null);
        AppFacade.prepareFragment(this);
        accountIndex = -2;
        pendingAccountIndex = 0;
        accountIndexSub = 0;

        if (indexbar != null) {
            AppFacade.removeChildFragment(this, indexbar);
        }

        TradeConnection.paused.set(true);
        TradeConnection.active.set(false);
    }

    /**
     * Page 0 either resets the market data or clears recentCode before asking for a new quote,
     * then hides the refresh handler if one is set. Pages past 4 are flagged as a click refresh
     * before the request.
     */
    @Override
    public void refresh() {
        // The index bar is requested unless logged in (new layout) with update type 1.
        if (indexbar != null && (!MainHelper.isLoggedIn() || (MainHelper.isLoggedIn() && SettingHelper.updateType != 1))) {
            indexbar.performRequest();
        }
        if (childFM != null) {
            if (currentChildIndex == 0) {
                if (TradeUtil.hasAccountFlag()) {
                    marketFragment.resetMarketData();
                } else {
                    placeOrderFragment.recentCode = "";
                    placeOrderFragment.requestQuote();
                }
                if (AppHelper.getRefreshHandler() != null) {
                    AppHelper.getRefreshHandler().onHide();
                }
            } else if (currentChildIndex > 4) {
                childFM.isClickRefresh = true;
                childFM.performRequest();
            } else {
                childFM.performRequest();
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }
}
