/*
 * A ScrollView with only the two-argument constructor, so it can be inflated from layout XML but
 * not built in code from a Context alone.
 */
package com.talrotia.android.iq.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling column of the order status popups (quantity and price pickers of OrderStatusFragment).
 */
public class TradeStatusPopScrollView extends ScrollView {
    public TradeStatusPopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
