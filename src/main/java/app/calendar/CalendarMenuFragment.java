/*
 * Hosts a tabbed pager that switches, through a two-entry spinner, between an IPO group of pages
 * (menu index 0) and a dividend group (menu index 1), and lays extra panels over the tabs.
 * applyViewState decides which of the header, menu, detail, filter, expanded and bottom areas are
 * visible. showMenuView and showListView open and close a news article list in the menu panel.
 * showDetailFragment and closeDetailView swap a detail fragment in the filter panel for the index
 * bar. The saved fragment fields remember what was active so that closing an overlay restores it,
 * and the instance publishes itself through the static currentInstance so child pages can reach
 * its refresh control.
 */
package app.calendar;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.List;

import app.quote7.DataItem;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsContentManager;
import app.resources.AnimRes;
import app.resources.ArrayIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class CalendarMenuFragment extends TabPagerFragment {
    /**
     * Created in initViews but only attached to the menu panel by showMenuView; the bookmark,
     * share and font size actions all read it or drive it.
     */
    public NewsArticleFragment listFragment;
    public View menuPanel;
    public View detailPanel;
    public ImageView closeButton;
    public ImageView bookmarkButton;
    private IconTextView backButton;
    public View filterPanel;
    public View expandedPanel;
    public static ImageView filterButton;
    public TransTextView titleText;
    /**
     * The fragment placed in the filter panel by showDetailFragment; closeDetailView removes it
     * and sets this back to null.
     */
    private RefreshContentFragment pendingFragment;
    /**
     * Assigned only in addFragments for menu 0, when the extra trading page is added; the detail
     * open and close methods hide and show it through its visible hint.
     */
    private RefreshContentFragment savedFragment;
    /**
     * Holds the child that was active before showMenuView swapped in the list fragment, so
     * showListView can hand it back.
     */
    private RefreshContentFragment savedChildFragment;
    private RelativeLayout headerLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout bottomLayout;
    public static ImageView sortButton;
    private FontSizePopup sortPopup;
    /**
     * Assigned in onCreateView; dividend pages use it to hide this fragment's refresh control.
     */
    public static CalendarMenuFragment currentInstance = null;
    /**
     * Values accepted by applyViewState; any other value leaves all panels as they are.
     */
    public final int STATE_MENU = 0;
    public final int STATE_LIST = 1;
    public final int STATE_DETAIL = 2;
    public final int STATE_EXPANDED = 3;
    private final int MODE_DEFAULT = 0;
    private final int MODE_ALT = 1;
    /**
     * True between showDetailFragment and closeDetailView; changeMenu checks it so a detail is
     * closed before menus switch.
     */
    private Boolean detailOpen = false;

    /**
     * The entry order must match the parentIndex cases in addFragments: position 0 builds the IPO
     * pages and position 1 the dividend pages. The final call applies the current menu so the
     * pager is filled on first display.
     */
    private void setupSpinner() {
        String[] contents = {
                AppHelper.getString2(StringIds.ipoMenuTitle), AppHelper.getString2(StringIds.dividendMenuTitle)

        };
        filterSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppHelper.currentActivity, contents));
        filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
                // Picking a menu hides the second tab label and shows the refresh control, the
                // same as paging within a menu does.
                tabLabelTwo.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
            }
        });

        changeMenu(currentChildIndex);

    }

    @Override
    public void selectPage(int index) {
        super.selectPage(index);

        tabLabelTwo.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
    }

    /**
     * Fills pageFragments and tabTitles for one menu, so the title array needs one entry per page
     * added. That is why the IPO case takes the extended title array exactly when it adds the
     * extra page.
     */
    @Override
    protected void addFragments(int parentIndex) {
        switch (parentIndex) {
            case 0:
                pageFragments.add(new IpoListingFragment());
                // Example: with the feature enabled, the trading flag on and the new layout, menu
                // 0 gets four pages (listing, the navigator's refresh fragment, listed, news);
                // otherwise it gets three.
                if (!AppHelper.isFeatureDisabled() && AppStateFlags.isTradingFlag() && AppHelper.useNewLayout) {
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.ipoTabTitlesExtended);
                    RefreshContentFragment fragment = savedFragment = AppHelper.getNavigator().getRefreshFragment(0);
                    pageFragments.add(fragment);
                    // Registers this fragment as data provider; its _refresh passes loaded items
                    // on to the quote store.
                    AppHelper.setDataProvider(this);
                } else {
                    tabTitles = AppHelper.appResources.getStringArray(ArrayIds.ipoTabTitles);
                }
                // Under the new layout with status three, the quote-based listed page replaces the
                // plain one.
                if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
                    tabLabelTwo.setVisibility(View.GONE);
                    pageFragments.add(new IpoListedQuoteFragment());
                } else {
                    pageFragments.add(new IpoListedFragment());
                }
                pageFragments.add(new IpoNewsFragment());

                break;
            case 1:
                tabTitles = AppHelper.appResources.getStringArray(ArrayIds.dividendTabTitles);
                pageFragments.add(new DividendCalendarFragment());
                pageFragments.add(new DividendFragment());
                break;
            default:
                break;
        }

    }

    /**
     * Runs after inflation and ends with setupSpinner, because that call's changeMenu relies on
     * the spinner and panels found here.
     */
    @Override
    protected void initViews() {
        super.initViews();
        bottomLayout = (RelativeLayout) view.findViewById(ViewIds.bottomLayout);
        filterPanel = view.findViewById(ViewIds.filterPanel);
        expandedPanel = view.findViewById(ViewIds.expandedPanel);
        titleText = (TransTextView) view.findViewById(ViewIds.titleText);
        closeButton = (ImageView) view.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDetailView();
            }
        });

        tabLabelTwo = (TransTextView) view.findViewById(ViewIds.tabLabelTwo);
        // Same condition as the listed-page choice in addFragments: the new layout with status
        // three gets the HSI index bar.
        if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
            indexbar = new HsiIndexFragment();
        } else {
            indexbar = new IndexSummaryFragment();
        }
        // The index bar starts in the expanded panel; the detail methods remove it and put it back
        // there.
        AppHelper.replaceChildFragment(this, ViewIds.expandedPanel, indexbar);
        listFragment = new NewsArticleFragment();
        detailPanel = view.findViewById(ViewIds.detailPanel);

        menuPanel = view.findViewById(ViewIds.menuPanel);

        headerLayout = (RelativeLayout) view.findViewById(ViewIds.headerLayout);
        menuLayout = (RelativeLayout) view.findViewById(ViewIds.menuLayout);
        backButton = (IconTextView) view.findViewById(ViewIds.backButton);
        bookmarkButton = (ImageView) view.findViewById(ViewIds.bookmarkButton);
        sortButton = (ImageView) view.findViewById(ViewIds.sortButton);
        filterButton = (ImageView) view.findViewById(ViewIds.filterButton);
        search = (ImageView) view.findViewById(ViewIds.searchButton);
        // Gives the four header buttons the same 28 by 28 size through the helper.
        AppHelper.resizeView(bookmarkButton, 28, 28);
        AppHelper.resizeView(sortButton, 28, 28);
        AppHelper.resizeView(filterButton, 28, 28);
        AppHelper.resizeView(search, 28, 28);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendAnalyticsEvent("Back", "Back_button");
                showListView();
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the action when the list is null or has no row at the selected index. The
                // key is refid, underscore, language and a trailing bar; for example, refid 123
                // with language en gives "123_en|".
                if (listFragment.newsList != null&&listFragment.newsList.size()>listFragment.selectedIndex) {
                    String selectedCode = String.valueOf(listFragment.newsList.get(listFragment.selectedIndex).get("refid"))
                            + "_" + listFragment.newsList.get(listFragment.selectedIndex).get("language") + "|";
                    NewsContentManager.toggleBookmark(bookmarkButton, selectedCode);
                }
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizePopup();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the list fragment's share, passing the button and 1.
                listFragment.share(filterButton, 1);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);

            }
        });


        setupSpinner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before inflation so that anything created during initViews can already reach this
        // instance.
        currentInstance = this;
        int layout = ResourceIds.calendarMenuLayout;
        view = inflater.inflate(layout, null);
        initViews();

        // An ad is added only under the old layout.
        if (!AppHelper.useNewLayout) super.addAd(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is created lazily and may still be showing when the view is destroyed, so it
        // is dismissed here.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * Reverses showMenuView: removes the list fragment, shows the index bar again and restores the
     * child saved there.
     */
    public void showListView() {
        applyViewState(STATE_LIST);
        AppHelper.removeChildFragment(this, listFragment);
        indexbar.setUserVisibleHint(true);
        childFM = savedChildFragment;
    }

    /**
     * Reverses showDetailFragment: removes the pending fragment, puts the index bar back in the
     * expanded panel and shows the saved trading page again.
     */
    public void closeDetailView() {
        applyViewState(STATE_EXPANDED);
        AppHelper.removeChildFragment(this, pendingFragment);
        AppHelper.replaceChildFragment(this, ViewIds.expandedPanel, indexbar);
        detailOpen = false;
        savedFragment.setUserVisibleHint(true);
        pendingFragment = null;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Pair with showListView. childFM is saved first so the close can restore it, and making
     * listFragment the child lets changeMenu detect the open list.
     */
    public void showMenuView() {
        savedChildFragment = childFM;
        AppHelper.replaceChildFragment(this, ViewIds.menuPanel, listFragment);
        indexbar.setUserVisibleHint(false);

        childFM = listFragment;
        applyViewState(STATE_MENU);
    }

    /**
     * The given fragment goes into the filter panel while the index bar is removed and the saved
     * trading page is hidden.
     */
    public void showDetailFragment(RefreshContentFragment pendingFragment) {
        this.pendingFragment = pendingFragment;
        AppHelper.replaceChildFragment(this, ViewIds.filterPanel, this.pendingFragment);
        AppHelper.removeChildFragment(this, indexbar);
        detailOpen = true;
        savedFragment.setUserVisibleHint(false);
        applyViewState(STATE_DETAIL);
    }

    // Shows and hides the panels for one of the STATE_* values
    public void applyViewState(int state) {
        switch (state) {
            // The menu and list states are inverses: each hides what the other shows, and only the
            // panel coming into view is animated.
            case STATE_MENU:
                headerLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);

                menuPanel.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.showOverlayAnim));
                menuPanel.setVisibility(View.VISIBLE);

                detailPanel.setVisibility(View.GONE);
                break;

            case STATE_LIST:
                menuLayout.setVisibility(View.GONE);

                headerLayout.setVisibility(View.VISIBLE);
                detailPanel.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.showPanelAnim));
                detailPanel.setVisibility(View.VISIBLE);
                menuPanel.setVisibility(View.GONE);

                break;
            // The detail and expanded states are also inverses; closeDetailView uses the expanded
            // state to undo this one.
            case STATE_DETAIL:
                bottomLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                filterPanel.setVisibility(View.VISIBLE);
                filterPanel.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.showOverlayAnim));

                detailPanel.setVisibility(View.GONE);
                expandedPanel.setVisibility(View.GONE);
                break;
            case STATE_EXPANDED:
                bottomLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                expandedPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.VISIBLE);
                expandedPanel.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.showPanelAnim));
                detailPanel.startAnimation(AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.showPanelAnim));
                filterPanel.setVisibility(View.GONE);

                break;
            default:
                break;

        }
    }

    /**
     * The popup is built once and reused; each change passes its two size values to the list
     * fragment. It is shown centered over the whole view.
     */
    public void showFontSizePopup() {

        if (sortPopup == null) {
            sortPopup = new FontSizePopup(AppHelper.appContext);
            sortPopup.setChangeListener(new FontSizePopup.OnFontSizeChangedListener() {

                @Override
                public void onFontSizeChanged(int size1, int size2) {
                    listFragment.refreshTextSettings(size1, size2);
                }
            });
        }

        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * After the base handling, the loaded items are also handed to the shared quote store.
     */
    @Override
    public void _refresh(List<DataItem> dataItems) {
        super._refresh(dataItems);

        AppHelper.getQuoteStore().onDataLoaded(dataItems);
    }

    /**
     * Any open news list or detail is closed first, even when the same menu is chosen again. Only
     * then does the early return skip the rebuild, and lastChildIndex of -1 means no menu has been
     * shown yet, so the first call always builds. Example: menu 1 is loaded and 1 is chosen again,
     * so the overlays close but nothing reloads.
     */
    @Override
    public void changeMenu(int parentIndex) {
        if (childFM == listFragment) {
            showListView();
        }
        if (detailOpen) closeDetailView();
        if (lastChildIndex != -1 && currentChildIndex == parentIndex) return;

        super.changeMenu(parentIndex);
        reloadPages(parentIndex);
        // Keeps the spinner in step when the change comes from code rather than from a tap.
        filterSpinner.setSelection(parentIndex);
    }


    /**
     * Hides the loading indicator of the active child only; with no child nothing happens.
     */
    @Override
    public void dismissAllLoading() {
        RefreshContentFragment child = childFM;
        if (child != null) {
            child.setLoadingVisibility(false);
        }
    }
}
