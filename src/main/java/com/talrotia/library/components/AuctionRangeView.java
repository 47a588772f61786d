package com.talrotia.library.components;

import android.content.Context;

import com.talrotia.library.android.util.AppHelper;

import app.resources.StringIds;

/**
 * The quote detail's closing auction box (fields 526-530, shown while the auction flag is "1"):
 * like ReferenceRangeView, with a second pair of price limits (fields 530/529) under the first
 * (528/527).
 */
public class AuctionRangeView extends ReferenceRangeView {
    private final TransTextView secondBoundsText;

    public AuctionRangeView(Context context) {
        super(context);
        secondBoundsText = addRow();
        setBounds("", "", "", "");
    }

    public void setBounds(String lower, String upper, String secondLower, String secondUpper) {
        setBounds(lower, upper);
        secondBoundsText.setText(AppHelper.getString2(StringIds.range_price_limits) + " " + valueOf(secondLower) + " - " + valueOf(secondUpper));
    }

    @Override
    public void clear() {
        super.clear();
        if (secondBoundsText != null) setBounds("", "", "", "");
    }
}
