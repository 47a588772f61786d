package com.talrotia.library.components;

import android.content.Context;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;

import app.resources.StringIds;

/**
 * The quote detail's volatility control box (fields 424-428): the reference price, the lower and
 * upper price limits and the cooling-off period's start and end. A missing value shows as empty.
 */
public class ReferenceRangeView extends LinearLayout {
    protected final TransTextView priceText;
    protected final TransTextView boundsText;
    protected final TransTextView periodText;

    public ReferenceRangeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        priceText = addRow();
        boundsText = addRow();
        periodText = addRow();
        clear();
    }

    protected TransTextView addRow() {
        TransTextView row = new TransTextView(getContext(), null);
        AppHelper.applyTextSize(row, 13);
        addView(row);
        return row;
    }

    protected static String valueOf(String s) {
        return s == null ? "" : s;
    }

    public void setReferencePrice(String price) {
        priceText.setText(AppHelper.getString2(StringIds.range_reference_price) + " " + valueOf(price));
    }

    public void setBounds(String lower, String upper) {
        boundsText.setText(AppHelper.getString2(StringIds.range_price_limits) + " " + valueOf(lower) + " - " + valueOf(upper));
    }

    /** An empty end shows the start alone. */
    public void setPeriod(String start, String end) {
        String period = valueOf(start) + (valueOf(end).isEmpty() ? "" : " - " + end);
        periodText.setText(AppHelper.getString2(StringIds.range_period) + " " + period);
    }

    public void clear() {
        setReferencePrice("");
        setBounds("", "");
        setPeriod("", "");
    }
}
