/*
 * Collects string resource ids under one class so other code refers to labels, texts and URLs
 * through these constants. Each field holds the matching R.string id, set once when the class
 * loads, with no methods or shared state.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** String resources of the app, by the names the code uses; each field is the R id it stands for. */
public final class ResStrings {
    /**
     * ask_label, bid_label, buy_label and sell_label are four separate strings, so relabelling one
     * side does not change the other.
     */
    public static final int ask_label = R.string.ask_label;
    public static final int bid_label = R.string.bid_label;
    public static final int buy_label = R.string.buy_label;
    /**
     * The four cbbc_*_label ids run parallel to the four warrant_*_label ids further down; each is
     * its own string resource, so the two sets can differ.
     */
    public static final int cbbc_first_label = R.string.cbbc_first_label;
    public static final int cbbc_fourth_label = R.string.cbbc_fourth_label;
    public static final int cbbc_second_label = R.string.cbbc_second_label;
    public static final int cbbc_third_label = R.string.cbbc_third_label;
    /**
     * dividend_url and multi_contract_url are ordinary string ids; the address each holds is
     * whatever its string resource contains.
     */
    public static final int dividend_url = R.string.dividend_url;
    /**
     * field227_active_prefix and field227_prefix are two distinct strings, so text built with one
     * is not affected by edits to the other.
     */
    public static final int field227_active_prefix = R.string.field227_active_prefix;
    public static final int field227_prefix = R.string.field227_prefix;
    public static final int field234_text = R.string.field234_text;
    public static final int field80_suffix = R.string.field80_suffix;
    public static final int multi_contract_url = R.string.multi_contract_url;
    /**
     * no_text and yes_text are separate resources rather than one shared pair value.
     */
    public static final int no_text = R.string.no_text;
    public static final int related_label = R.string.related_label;
    public static final int sell_label = R.string.sell_label;
    public static final int shanghai_prefix = R.string.shanghai_prefix;
    public static final int shenzhen_prefix = R.string.shenzhen_prefix;
    public static final int trade_hint = R.string.trade_hint;
    public static final int warrant_first_label = R.string.warrant_first_label;
    public static final int warrant_fourth_label = R.string.warrant_fourth_label;
    public static final int warrant_second_label = R.string.warrant_second_label;
    public static final int warrant_third_label = R.string.warrant_third_label;
    public static final int yes_text = R.string.yes_text;
}
