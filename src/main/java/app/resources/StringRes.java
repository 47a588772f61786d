/*
 * Holds the R.string ids of three menu titles, chartMenuTitle, dualMenuTitle and quoteMenuTitle,
 * each its own string resource.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** String resources of the app, by the names the code uses; each field is the R id it stands for. */
public final class StringRes {
    public static final int chartMenuTitle = R.string.chartMenuTitle;
    public static final int dualMenuTitle = R.string.dualMenuTitle;
    public static final int quoteMenuTitle = R.string.quoteMenuTitle;
}
