/*
 * Hosts a screen whose spinner picks one of three or four child list fragments, swaps the chosen
 * one into the content container and, on the watchlist tab only, adds an index bar fragment above
 * it. onCreateView inflates the layout and calls initViews, which wires the buttons and then
 * setupSpinner; that ends in changeMenu, so the first child is attached while the view is being
 * built. Data passed to _refresh is forwarded to the active child and the index bar. The edit
 * button puts an edit fragment in the same content container and shows the detail container
 * instead of the list container. Re-selecting the current tab, or calling refreshBaseAndScrollTop,
 * leaves that edit state.
 */
package app.chart;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.quote7.DataItem;
import app.guide.GuideManager;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.HsiIndexFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;

public class MainPager extends BaseFragment {
    protected CustomSpinner menuSpinner;
    private ImageView editButton;
    private RelativeLayout listContainer;
    private RelativeLayout detailContainer;
    /**
     * Created on the first edit tap and reused after that; onCreateView resets it to null so each
     * new view gets a fresh instance.
     */
    private RefreshContentFragment editFragment;
    /**
     * Visible only while the watchlist tab is active, because changeMenu hides it for every other
     * tab.
     */
    private View indexBarContainer;
    public IconTextView infoIcon;
    /**
     * Set in onCreateView and cleared in onResume, which uses it to put the spinner selection back
     * to currentChildIndex after the view is rebuilt.
     */
    public boolean needsSelectionRestore = false;

    /**
     * The entry order must match the case numbers in changeMenu. Without the secondary quote tab
     * there are only three entries, and changeMenu moves position 2 to case 3. The last call shows
     * the child for currentChildIndex, so the screen has content before the user touches the
     * spinner.
     */
    private void setupSpinner() {
        String[] entries = LoginManager.isSecondaryQuoteEnabled()
                ? new String[]{
                AppHelper.getString2(StringIds.mainListTab),
                AppHelper.getString2(StringIds.watchlistTab),
                AppHelper.getString2(StringIds.secondaryQuoteTab),
                AppHelper.getString2(StringIds.manualRefreshTab)}
                : new String[]{
                AppHelper.getString2(StringIds.mainListTab),
                AppHelper.getString2(StringIds.watchlistTab),
                AppHelper.getString2(StringIds.manualRefreshTab)};
        menuSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppHelper.currentActivity, entries));
        menuSpinner.setPopupWidth(AppHelper.screenWidth / 2);
        menuSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });
        changeMenu(currentChildIndex);
    }

    /**
     * Keeps the list and detail containers mutually exclusive: exactly one of the two is visible
     * after each call.
     */
    public void setDetailVisible(boolean visible) {
        listContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        detailContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void _refresh(List<DataItem> dataItems) {
        // Empty updates are dropped. childFM may be null before the first tab is built, and
        // indexbar is null on every tab except the watchlist.
        if (dataItems.size() != 0) {
            if (childFM != null) {
                childFM._refresh(dataItems);
            }
            if (indexbar != null) {
                indexbar._refresh(dataItems);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Choosing the tab that is already shown does not rebuild it once a tab has been displayed
     * (lastChildIndex is not -1). If the edit view is open, it is closed and the existing childFM
     * is attached again. The child is then refreshed and scrolled to the top. Any other choice
     * creates a new child fragment.
     */
    @Override
    public void changeMenu(int tabIndex) {
        if (lastChildIndex != -1 && currentChildIndex == tabIndex) {
            if (detailContainer.getVisibility() == View.VISIBLE) {
                setDetailVisible(false);
                childFM.prepareForReWait108();
                AppHelper.replaceChildFragment(this, ViewIds.contentContainer, childFM);
            }
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        }
        // With a non-zero update type the refresh button is hidden on every tab switch. Only case
        // 3 shows it again.
        if (SettingHelper.updateType != 0) {
            refresh.setVisibility(View.GONE);
        }
        setDetailVisible(false);
        super.changeMenu(tabIndex);
        menuSpinner.setSelection(tabIndex);

        // Without the secondary quote tab, the third entry is the last fragment
        int adjustedIndex = (!LoginManager.isSecondaryQuoteEnabled() && tabIndex == 2) ? tabIndex + 1 : tabIndex;
        // Worked example with the secondary quote disabled: spinner positions 0, 1, 2 become cases
        // 0, 1, 3. The third entry therefore opens FuturesIntervalFragment, and case 2 is reached
        // only when four entries exist.
        switch (adjustedIndex) {
            case 0:
                editButton.setVisibility(View.GONE);
                childFM = new FuturesQuoteFragment2();
                break;
            case 1:
                editButton.setVisibility(View.VISIBLE);
                childFM = new IndexFuturesWatchlistFragment();
                break;
            case 2:
                editButton.setVisibility(View.GONE);
                childFM = new FuturesUnderlyingFragment();
                break;
            case 3:
                editButton.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                childFM = new FuturesIntervalFragment();
                break;
        }

        AppHelper.replaceChildFragment(this, ViewIds.contentContainer, childFM);
        // A new index bar fragment is created on every switch to the watchlist. Other tabs drop
        // the reference so that _refresh stops forwarding data to it.
        if (childFM instanceof IndexFuturesWatchlistFragment) {
            indexbar = new HsiIndexFragment();
            AppHelper.replaceChildFragment(this, ViewIds.indexBarContainer, indexbar);
            indexBarContainer.setVisibility(View.VISIBLE);
        } else if (childFM instanceof FuturesUnderlyingFragment) {
            indexBarContainer.setVisibility(View.GONE);
            indexbar = null;
        } else {
            indexBarContainer.setVisibility(View.GONE);
            indexbar = null;
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    /**
     * Needs the inflated view to be set first. The search, refresh and edit buttons share
     * clickListener and are sized to 28 by 28.
     */
    protected void initViews() {
        this.menuSpinner = view.findViewById(ViewIds.menuSpinner);
        this.refresh = view.findViewById(ViewIds.refreshButton);
        this.search = view.findViewById(ViewIds.searchButton);

        AppHelper.resizeView(search, 28, 28);
        AppHelper.resizeView(refresh, 28, 28);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);

        indexBarContainer = view.findViewById(ViewIds.indexBarContainer);
        listContainer = view.findViewById(ViewIds.listContainer);
        detailContainer = view.findViewById(ViewIds.detailContainer);
        editButton = view.findViewById(ViewIds.editButton);
        infoIcon = view.findViewById(ViewIds.infoIcon);

        refresh.setVisibility(SettingHelper.updateType == 0 ? View.VISIBLE : View.GONE);
        AppHelper.resizeView(editButton, 28, 28);
        editButton.setOnClickListener(clickListener);
        // Must run after the containers, edit button and refresh button are looked up, because
        // setupSpinner calls changeMenu, which changes their visibility.
        setupSpinner();

        // By pre-draw time the title has been laid out, so its window position and width are
        // known. For example, a title at x 100 with width 80 gives x 140, its horizontal centre,
        // which is passed to guide 6. The listener removes itself so the guide is requested only
        // once, and returning false skips that one draw pass.
        menuSpinner.titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] location = new int[2];
                menuSpinner.titleView.getLocationInWindow(location);
                location[0] += menuSpinner.titleView.getWidth() / 2;
                GuideManager.showGuide(6, location);
                menuSpinner.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsSelectionRestore = true;
        editFragment = null;
        view = inflater.inflate(ResourceIds.mainPager, null);
        initViews();
        return view;
    }

    /**
     * Both child fragments are removed so that they are not left attached when the view is
     * destroyed and later rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (indexbar != null) {
            AppHelper.removeChildFragment(this, indexbar);
        }
        if (childFM != null) {
            AppHelper.removeChildFragment(this, childFM);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the spinner after a fresh view, or when AppHelper.selectedTab is set (not -1).
        if (needsSelectionRestore || AppHelper.selectedTab != -1) {
            needsSelectionRestore = false;
            menuSpinner.setSelection(currentChildIndex);
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // While the edit view is shown, changeMenu is called with the current index, which takes
        // its same-tab path and closes the edit view instead of refreshing the hidden list.
        if (detailContainer.getVisibility() == View.VISIBLE) {
            changeMenu(currentChildIndex);
        } else {
            super.refreshBaseAndScrollTop();
        }
    }

    /**
     * Shared by the search, refresh and edit buttons and dispatched by view id. On edit, childFM
     * still points at the list fragment, which is what lets changeMenu reattach it later.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.searchButton) {
                showPopupBar(true);
            } else if (id == ViewIds.refreshButton) {
                refresh();
            } else if (id == ViewIds.editButton) {
                if (editFragment == null) {
                    editFragment = new EditWatchlistFragment();
                }
                setDetailVisible(true);
                AppHelper.replaceChildFragment(MainPager.this, ViewIds.contentContainer, editFragment);
            }
        }
    };
}
