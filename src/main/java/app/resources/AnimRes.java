/*
 * Gives animation resources fixed names by copying each R.anim id into a static field, so callers
 * refer to these names instead of R directly. Several fields share a resource under two spellings.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Animations of the app, by the names the code uses; each field is the R id it stands for. */
public final class AnimRes {
    public static final int detailHide = R.anim.detail_hide;
    /**
     * detailIn and detail_in both hold R.anim.detail_in, so either name gives the same id.
     */
    public static final int detailIn = R.anim.detail_in;
    /**
     * detailOut and detail_out likewise both hold R.anim.detail_out.
     */
    public static final int detailOut = R.anim.detail_out;
    public static final int detailShow = R.anim.detail_show;
    public static final int detail_in = R.anim.detail_in;
    public static final int detail_out = R.anim.detail_out;
    public static final int firstModeHint = R.anim.first_mode_hint;
    public static final int headerIn = R.anim.header_in;
    public static final int headerOut = R.anim.header_out;
    /**
     * listHide and listShow point at different resources from list_in and list_out, unlike the
     * detail pairs above.
     */
    public static final int listHide = R.anim.list_hide;
    public static final int listShow = R.anim.list_show;
    public static final int list_in = R.anim.list_in;
    public static final int list_out = R.anim.list_out;
    public static final int otherModeHint = R.anim.other_mode_hint;
    /**
     * The single rotate animation, used under the same name as its resource.
     */
    public static final int rotate = R.anim.rotate;
    public static final int showOverlayAnim = R.anim.show_overlay_anim;
    public static final int showPanelAnim = R.anim.show_panel_anim;
    public static final int slideInEnter = R.anim.slide_in_enter;
    public static final int slideInExit = R.anim.slide_in_exit;
    public static final int slideOutEnter = R.anim.slide_out_enter;
    public static final int slideOutExit = R.anim.slide_out_exit;
}
