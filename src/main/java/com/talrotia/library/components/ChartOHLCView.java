/*
 * Lays out a date field followed by four label and value pairs, in open, high, low, close order.
 * The constructor fills the labels once from the string resources and applies the dark theme.
 * After that, setTheme and setValues only recolour or refill the existing fields, and the arrays
 * share one index order with the values setValues takes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;

import app.resources.StringIds;

/**
 * The landscape full chart's one-line header: the highlighted bar's date, then its open, high, low
 * and close, coloured like the portrait fields (FullChartFragment.applyChartColors) for the "Light"
 * theme and the dark one.
 */
public class ChartOHLCView extends LinearLayout {
    private final TransTextView dateText;
    private final TransTextView[] labels = new TransTextView[4];
    private final TransTextView[] values = new TransTextView[4];

    public ChartOHLCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dateText = new TransTextView(context, null);
        addView(dateText);
        int[] names = {StringIds.label_open, StringIds.label_high, StringIds.label_low, StringIds.label_close};
        for (int i = 0; i < 4; i++) {
            labels[i] = new TransTextView(context, null);
            // The leading spaces separate each label from the value before it.
            labels[i].setText("  " + AppHelper.getString2(names[i]) + ":");
            addView(labels[i]);
            values[i] = new TransTextView(context, null);
            addView(values[i]);
        }
        // An empty key is not "Light", so the header starts dark.
        setTheme("");
    }

    public void setTheme(String themeKey) {
        // Any key other than exactly "Light", null included, gives the dark colours.
        boolean light = "Light".equals(themeKey);
        setBackgroundColor(light ? Color.rgb(242, 242, 242) : Color.rgb(51, 51, 51));
        dateText.setTextColor(light ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255));
        for (int i = 0; i < 4; i++) {
            labels[i].setTextColor(light ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255));
            values[i].setTextColor(light ? Color.rgb(0, 122, 255) : Color.rgb(0, 207, 235));
        }
    }

    /** Null values (no bar highlighted) leave the fields empty. */
    public void setValues(String open, String high, String low, String close, String date) {
        dateText.setText(date == null ? "" : date);
        // The same order as the labels, so texts[i] lands beside its own label.
        String[] texts = {open, high, low, close};
        for (int i = 0; i < 4; i++) {
            values[i].setText(texts[i] == null ? "" : texts[i]);
        }
    }
}
