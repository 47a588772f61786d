/*
 * Holds two integer resource ids, headerTextSize and header_text_size, which read separately named
 * R.integer entries rather than one shared value.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Integers of the app, by the names the code uses; each field is the R id it stands for. */
public final class IntegerIds {
    public static final int headerTextSize = R.integer.headerTextSize;
    public static final int header_text_size = R.integer.header_text_size;
}
