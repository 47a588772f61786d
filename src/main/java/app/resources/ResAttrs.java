/*
 * Holds R.attr theme attribute ids; these are attribute ids, not values, so the colour or drawable
 * they name must still be resolved against the current theme.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Theme attributes of the app, by the names the code uses; each field is the R id it stands for. */
public final class ResAttrs {
    public static final int buy_background = R.attr.buy_background;
    public static final int sell_background = R.attr.sell_background;
    public static final int text_color_main = R.attr.text_color_main;
    public static final int text_color_secondary = R.attr.text_color_secondary;
}
