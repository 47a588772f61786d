/*
 * Holds one R.color id, the same highlight id that ColorIds also exposes.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Colours of the app, by the names the code uses; each field is the R id it stands for. */
public final class ResColors {
    public static final int highlight = R.color.highlight;
}
