/*
 * Base for quote list screens that adds list handling to QuoteIntegrate: it ends a pull-to-refresh
 * in the success state, detaches itself as the list's scroll listener when the view is destroyed,
 * and on a refresh-and-scroll-top request jumps the list to its first row.
 */
package app.trade2;

import com.talrotia.library.components.PullToRefreshLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.QuoteIntegrate;

public abstract class QuoteListFragment extends QuoteIntegrate implements AbsListView.OnScrollListener {
    protected MyListViewItemNoMove listView;

    @Override
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) listView.setOnScrollListener(null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The parent refresh always runs; true is returned only when a list exists to move to row 0.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (listView != null) {
            listView.setSelection(0);
            return true;
        }
        return false;
    }
}
