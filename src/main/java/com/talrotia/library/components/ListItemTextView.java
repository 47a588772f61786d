/*
 * A TextView preset as one tag of a label list: single line, ellipsised, centred, with a selected
 * state and a locked flag for its holder to read.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;

/**
 * One item of a flowing list of labels (ItemListAdapter): a single centred line with some padding,
 * cut with an ellipsis when too long.
 */
public class ListItemTextView extends TextView {

    public ListItemTextView(Context context) {
        this(context, null);
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        // Padding is 8 dp at the sides and half that at top and bottom, cut to whole px: at
        // density 1.5 this gives 12 and 6.
        int padding = (int) (8 * AppHelper.density);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    /** A locked tag (a market the user may not choose) is reported when tapped but never shown as checked. */
    public boolean locked;

    /** The checked tag of a WatchlistFlowLayout shows as selected. */
    public void setCheck(boolean checked) {
        // Uses the selected state, so a state-list background or text colour can show the check.
        setSelected(checked);
    }
}
