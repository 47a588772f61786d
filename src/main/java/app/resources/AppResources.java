/*
 * Groups a few layout, string and view ids into nested classes, each field copying its R id.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Resources of several kinds of the app, by the names the code uses; each field is the R id it stands for. */
public final class AppResources {

    /**
     * Reached as AppResources.LayoutIds; this nested class is a separate type from any top-level
     * app.resources.LayoutIds, so importing that class does not bring these fields.
     */
    public static final class LayoutIds {
        public static final int watchlistFragment = R.layout.watchlist_fragment;
        public static final int watchlistHeader = R.layout.watchlist_header;
    }

    /**
     * Three sort label strings and three URL strings; the URL values are read from string
     * resources at runtime.
     */
    public static final class StringIds {
        public static final int chartQuoteUrl = R.string.chartQuoteUrl;
        public static final int quoteUrl = R.string.quoteUrl;
        public static final int sortLabelPrimary = R.string.sortLabelPrimary;
        public static final int sortLabelSecondary = R.string.sortLabelSecondary;
        public static final int sortLabelTertiary = R.string.sortLabelTertiary;
        public static final int sortRequestUrl = R.string.sortRequestUrl;
    }

    /**
     * View ids for a recycler list and its swipe-refresh container.
     */
    public static final class ViewIds {
        public static final int recyclerView = R.id.recyclerView;
        public static final int swipeRefresh = R.id.swipeRefresh;
    }
}
