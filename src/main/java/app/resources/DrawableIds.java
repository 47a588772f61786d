/*
 * Collects drawable resource ids under one class so callers refer to icons through these constants
 * instead of through R. Each field holds the matching R.drawable id and is set when the class
 * loads, with no methods or state.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Drawables of the app, by the names the code uses; each field is the R id it stands for. */
public final class DrawableIds {
    /**
     * Most arrow, collapse and expand icons come as separate Dark and Light drawables; this class
     * holds no theme logic, so the caller must choose which of the pair to use.
     */
    public static final int arrowAltUpDark = R.drawable.arrow_alt_up_dark;
    public static final int arrowAltUpLight = R.drawable.arrow_alt_up_light;
    public static final int arrowDownDark = R.drawable.arrow_down_dark;
    public static final int arrowDownLight = R.drawable.arrow_down_light;
    public static final int arrowNeutralDark = R.drawable.arrow_neutral_dark;
    public static final int arrowNeutralLight = R.drawable.arrow_neutral_light;
    public static final int arrowUpDark = R.drawable.arrow_up_dark;
    public static final int arrowUpLight = R.drawable.arrow_up_light;
    public static final int collapseIconDark = R.drawable.collapse_icon_dark;
    public static final int collapseIconLight = R.drawable.collapse_icon_light;
    public static final int expandIconDark = R.drawable.expand_icon_dark;
    public static final int expandIconLight = R.drawable.expand_icon_light;
    public static final int radioChecked = R.drawable.radio_checked;
    public static final int radioUnchecked = R.drawable.radio_unchecked;
    public static final int second_type_e = R.drawable.second_type_e;
    public static final int toastIcon = R.drawable.toast_icon;
    /**
     * toast_fail and toast_success are separate drawables from toastIcon; nothing here links the
     * three.
     */
    public static final int toast_fail = R.drawable.toast_fail;
    public static final int toast_success = R.drawable.toast_success;
    public static final int type_c = R.drawable.type_c;
    public static final int type_c_sz = R.drawable.type_c_sz;
    public static final int type_c_sz_p = R.drawable.type_c_sz_p;
    public static final int type_e = R.drawable.type_e;
    public static final int type_e_sh = R.drawable.type_e_sh;
    public static final int type_e_sz = R.drawable.type_e_sz;
}
