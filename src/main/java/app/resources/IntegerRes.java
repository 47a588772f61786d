/*
 * Holds the single R.integer id for sortIconSize so callers can refer to it through this class.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Integers of the app, by the names the code uses; each field is the R id it stands for. */
public final class IntegerRes {
    public static final int sortIconSize = R.integer.sortIconSize;
}
