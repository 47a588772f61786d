/*
 * Holds styleable arrays and attribute indexes: dashBoardGridLineColor is the index into
 * dashBoardGridAttrs and gridLineColor the index into gridAttrs, so each index must be used with a
 * TypedArray from its own array.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Styleables of custom views of the app, by the names the code uses; each field is the R id it stands for. */
public final class StyleableIds {
    public static final int[] dashBoardGridAttrs = R.styleable.dashBoardGridAttrs;
    public static final int dashBoardGridLineColor = R.styleable.dashBoardGridAttrs_dashBoardGridLineColor;
    public static final int[] gridAttrs = R.styleable.gridAttrs;
    public static final int gridLineColor = R.styleable.gridAttrs_gridLineColor;
    public static final int[] stopwatch = R.styleable.stopwatch;
}
