/*
 * Holds styleable data for two custom views, read from R.styleable. Each int[] field is the
 * attribute array passed when reading a view's attributes, and each int field is an index into the
 * TypedArray that array produces, so indexes must only be used with their own view's array.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Styleables of custom views of the app, by the names the code uses; each field is the R id it stands for. */
public final class Styleable {
    /**
     * CustomView_icon, CustomView_iconPosition, CustomView_text and CustomView_textSize are only
     * valid as indexes into a TypedArray obtained with this CustomView array.
     */
    public static final int[] CustomView = R.styleable.CustomView;
    public static final int CustomView_icon = R.styleable.CustomView_icon;
    public static final int CustomView_iconPosition = R.styleable.CustomView_iconPosition;
    public static final int CustomView_text = R.styleable.CustomView_text;
    public static final int CustomView_textSize = R.styleable.CustomView_textSize;
    /**
     * The TitleArrowTextView_ indexes that follow belong to this array alone; using them with the
     * CustomView array would read the wrong attributes.
     */
    public static final int[] TitleArrowTextView = R.styleable.TitleArrowTextView;
    public static final int TitleArrowTextView_gravity = R.styleable.TitleArrowTextView_gravity;
    public static final int TitleArrowTextView_text = R.styleable.TitleArrowTextView_text;
    public static final int TitleArrowTextView_textColor = R.styleable.TitleArrowTextView_textColor;
    public static final int TitleArrowTextView_textSize = R.styleable.TitleArrowTextView_textSize;
    public static final int TitleArrowTextView_textStyle = R.styleable.TitleArrowTextView_textStyle;
}
