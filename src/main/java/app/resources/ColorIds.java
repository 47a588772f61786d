/*
 * Collects colour resource ids under one class so other code can refer to colours through these
 * constants instead of through R directly. Each field only holds the matching R.color id and is
 * set once when the class loads. There are no methods, no shared state and no order of use.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Colours of the app, by the names the code uses; each field is the R id it stands for. */
public final class ColorIds {
    public static final int askColor = R.color.askColor;
    public static final int askTitleColor = R.color.askTitleColor;
    public static final int bidColor = R.color.bidColor;
    public static final int bidTitleColor = R.color.bidTitleColor;
    public static final int com_talrotia_broker_grey = R.color.com_talrotia_broker_grey;
    public static final int com_talrotia_green = R.color.com_talrotia_green;
    public static final int defaultPrice = R.color.defaultPrice;
    public static final int defaultText = R.color.defaultText;
    /**
     * defaultText, defaultTextColor and default_text read three separately named R.color entries,
     * so changing one colour resource leaves the other two as they were.
     */
    public static final int defaultTextColor = R.color.defaultTextColor;
    public static final int default_text = R.color.default_text;
    /**
     * ResColors.highlight reads this same R.color.highlight id, so either constant resolves to the
     * same colour and a change to that resource affects both.
     */
    public static final int highlight = R.color.highlight;
    public static final int highlightText = R.color.highlightText;
    public static final int hintText = R.color.hintText;
    public static final int limitNeutral = R.color.limitNeutral;
    public static final int limitUp = R.color.limitUp;
    public static final int listSelector = R.color.listSelector;
    public static final int ls_11_b10 = R.color.ls_11_b10;
    public static final int popup_text_normal = R.color.popup_text_normal;
    public static final int popup_text_selected = R.color.popup_text_selected;
    public static final int priceChange = R.color.priceChange;
    /**
     * priceColors is a single R.color id like every other field here; nothing in this class picks
     * a colour by price.
     */
    public static final int priceColors = R.color.priceColors;
    public static final int rankDefault = R.color.rankDefault;
    public static final int rankTypeC = R.color.rankTypeC;
    public static final int rankTypeE = R.color.rankTypeE;
    public static final int sideAColor = R.color.sideAColor;
    public static final int sideBColor = R.color.sideBColor;
    public static final int text_color = R.color.text_color;
    public static final int typeAColor = R.color.typeAColor;
    public static final int typeBColor = R.color.typeBColor;
    public static final int warningText = R.color.warningText;
    public static final int windowBackground = R.color.windowBackground;
    public static final int windowBackgroundAlt = R.color.windowBackgroundAlt;
}
