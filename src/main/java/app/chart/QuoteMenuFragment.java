/*
 * Hosts three child fragments, chosen from a spinner whose positions 0, 1 and 2 map to the cases
 * in changeMenu. Choosing a different position creates a new child and swaps it into contentFrame.
 * The watchlist child also gets an index summary bar and the chart icon. The chart icon puts an
 * edit fragment in contentFrame and shows the progress layout. That visible layout acts as the
 * marker that the child must be restored when the same menu is chosen again or
 * refreshBaseAndScrollTop runs. Data pushed through _refresh goes to the current child and the
 * index bar.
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
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexSummaryFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;

/**
 * Quote menu whose spinner switches between three child fragments.
 */
public class QuoteMenuFragment extends BaseFragment {

    public boolean pendingSelection = false;
    private ImageView chartIcon;

    private RelativeLayout contentLayout, progressLayout;
    private View indexbarContainer;

    private RefreshContentFragment detailFragment;
    public IconTextView titleIcon;
    protected CustomSpinner menuSpinner;
    private void setupSpinner() {
        // The order of these titles must match the switch cases in changeMenu.
        String[] items = {AppHelper.getString2(StringIds.futuresQuoteTitle), AppHelper.getString2(StringIds.watchlistTitle),
                AppHelper.getString2(StringIds.futuresIntervalTitle)};
        menuSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppHelper.currentActivity, items));
        menuSpinner.setPopupWidth(AppHelper.screenWidth / 2);
        menuSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });
        // Opens the child for currentChildIndex as soon as the spinner is set up.
        changeMenu(currentChildIndex);
    }

    /**
     * Content and progress layouts are shown exclusively; the progress layout being visible also
     * marks that the edit fragment occupies contentFrame.
     */
    public void showProgress(boolean show) {
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void _refresh(List<DataItem> items) {
        // An empty list is not forwarded; indexbar is null unless the watchlist child is shown.
        if (items.size() != 0) {
            if (childFM != null)
                childFM._refresh(items);
            if (indexbar != null)
                indexbar._refresh(items);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void changeMenu(int position) {
        // Choosing the current position again, once a child has been chosen, does not create a new
        // fragment. It puts the child back if the edit fragment was showing, then refreshes it and
        // scrolls it to the top.
        if (lastChildIndex != -1 && currentChildIndex == position) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                showProgress(false);
                childFM.prepareForReWait108();
                AppHelper.replaceChildFragment(this, ViewIds.contentFrame, childFM);
            }
            if (childFM != null)
                childFM.refreshChildAndScrollTop();
            return;
        }
        showProgress(false);
        super.changeMenu(position);
        // Any position other than 0 to 2 leaves childFM as it was.
        switch (position) {
        case 0:
            childFM = new FuturesQuoteFragment();
            chartIcon.setVisibility(View.GONE);
            break;
        case 1:
            childFM = new HkFuturesWatchlistFragment();
            chartIcon.setVisibility(View.VISIBLE);
            break;

        case 2:
            childFM = new FuturesIntervalFragment();
            chartIcon.setVisibility(View.GONE);
            break;
        }
        // The index bar exists only alongside the watchlist child; for the others it is set to
        // null so _refresh skips it.
        if (childFM instanceof HkFuturesWatchlistFragment) {
            indexbar = new IndexSummaryFragment();
            AppHelper.replaceChildFragment(this, ViewIds.indexbarContainer, (IndexSummaryFragment) indexbar);
            indexbarContainer.setVisibility(View.VISIBLE);
        } else {
            indexbar = null;
            indexbarContainer.setVisibility(View.GONE);
        }
        AppHelper.replaceChildFragment(this, ViewIds.contentFrame, childFM);
        // Keeps the spinner's shown selection in step when changeMenu is called from code.
        menuSpinner.setSelection(position);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The edit fragment is created once per view, since onCreateView resets it, and reused on
     * later chart icon clicks.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.searchButton) {// show search popup
                showPopupBar(true);
            } else if (id == ViewIds.refreshButton) {// manual refresh quote
                refresh();
            } else if (id == ViewIds.chartIcon) {// show watchlist editing fragment
                if (detailFragment == null) {
                    detailFragment = new EditWatchlistFragment();
                }
                showProgress(true);

                AppHelper.replaceChildFragment(QuoteMenuFragment.this, ViewIds.contentFrame, detailFragment);
            }
        }
    };

    /**
     * Must run after view is inflated; onCreateView calls it.
     */
    protected void initViews() {

        indexbarContainer = view.findViewById(ViewIds.indexbarContainer);

        contentLayout = (RelativeLayout) view.findViewById(ViewIds.contentLayout);
        progressLayout = (RelativeLayout) view.findViewById(ViewIds.progressLayout);

        chartIcon = (ImageView) view.findViewById(ViewIds.chartIcon);
        titleIcon = (IconTextView) view.findViewById(ViewIds.titleIcon);

        menuSpinner = (CustomSpinner) view.findViewById(ViewIds.menuSpinner);

        refresh = (ImageView) view.findViewById(ViewIds.refreshButton);
        search = (ImageView) view.findViewById(ViewIds.searchButton);

        AppHelper.resizeView(search, 28, 28);
        AppHelper.resizeView(refresh, 28, 28);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);

        AppHelper.resizeView(chartIcon, 28, 28);

        chartIcon.setOnClickListener(clickListener);
        setupSpinner();
        // One-shot listener: it takes the title's window position and shifts x to the horizontal
        // center, so left 100 and width 80 give 140. It shows the guide there and removes itself,
        // and returning false cancels that one drawing pass.
        menuSpinner.titleView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int[] dimention = new int[2];
                    menuSpinner.titleView.getLocationInWindow(dimention);
                    dimention[0] += menuSpinner.titleView.getWidth() / 2;
                    GuideManager.showGuide(6, dimention);
                    menuSpinner.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            }
        );
    }

    @Override
    public void refreshBaseAndScrollTop() {

        // While the edit fragment is showing, changeMenu with the current index restores the child
        // instead of refreshing the base.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            changeMenu(currentChildIndex);
        } else {
            super.refreshBaseAndScrollTop();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes onResume reselect the current menu once this new view is shown.
        pendingSelection = true;
        detailFragment = null;
        view = inflater.inflate(ResourceIds.quoteMenuLayout, null);
        super.addAd(view);

        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child fragments are removed when the view goes, so a new view starts without them.
        if (indexbar != null) {
            AppHelper.removeChildFragment(this, indexbar);
        }
        if (childFM != null) {
            AppHelper.removeChildFragment(this, childFM);
        }
    }

    /**
     * disables the orientation listener while paused
     */
    @Override
    public void onPause() {
        super.onPause();
        AppHelper.getOrientationListener().disable();
    }

    /**
     * reselects the current child menu after the view was created
     * or when a tab is selected
     */
    @Override
    public void onResume() {
        super.onResume();
        // The selection is reapplied after a new view or whenever AppHelper.selectedTab is not -1.
        if(pendingSelection || AppHelper.selectedTab != -1) {
            pendingSelection = false;
            menuSpinner.setSelection(currentChildIndex);
        }
    }
}
