/*
 * Shows four numeric values of an A/D quote as coloured text cells whose widths follow the values,
 * and opens a detail dialog when tapped. The constructor inflates the row and picks the first two
 * cells' background colours from the theme, according to the up/down colour setting. It also
 * installs the click handler. setData then fills the texts and layout weights, and refreshes the
 * dialog if it is showing. The dialog is created on the first tap and dropped when the view leaves
 * its window.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.SettingHelper;

import app.model.ADQuoteData;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

/**
 * A/D bar control
 */
public class QuoteADUIBar extends LinearLayout {

    /**
     * Last code passed to setCode, compared there to detect a change of stock.
     */
    private String stockCode;

    public QuoteADUIBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives 3 density-scaled pixels, scaled again by the font scale; for example, font scale
        // 1.0 and density 2.0 give 6 px on each side.
        int paddingValue = (int)(AppHelper.getFontScale() * 3.0F * AppHelper.density);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        View view = LayoutInflater.from(context).inflate(ResourceIds.quote_ad_bar, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the inflated row spans the
        // whole bar.
        addView(view, -1, -2);
        firstText = (TransTextView) view.findViewById(ViewIds.ad_bar_first);
        secondText = (TransTextView) view.findViewById(ViewIds.ad_bar_second);
        thirdText = (TransTextView) view.findViewById(ViewIds.ad_bar_third);
        fourthText = (TransTextView) view.findViewById(ViewIds.ad_bar_fourth);
        AppHelper.resizeView(firstText, 0, 18);
        AppHelper.resizeView(secondText, 0, 18);
        AppHelper.resizeView(thirdText, 0, 18);
        AppHelper.resizeView(fourthText, 0, 18);
        int[] ADcolors = new int[]{AttrIds.ad_up_color,AttrIds.ad_up_color_alt,AttrIds.ad_down_color,AttrIds.ad_down_color_alt};
        int firstColor, secondColor;
        TypedArray styledAttributes = AppHelper.currentActivity.obtainStyledAttributes(ADcolors);
        // Setting 0 puts the down colour (index 2) on the first cell and the up colour (index 0)
        // on the second, and any other value swaps them; a missing attribute falls back to -1,
        // which is opaque white.
        if(SettingHelper.upDownColor == 0){
            firstColor = styledAttributes.getColor(2, -1);
            styledAttributes.getColor(1, -1);
            secondColor = styledAttributes.getColor(0, -1);
            styledAttributes.getColor(3, -1);
        }else {
            firstColor = styledAttributes.getColor(0, -1);
            styledAttributes.getColor(1, -1);
            secondColor = styledAttributes.getColor(2, -1);
            styledAttributes.getColor(3, -1);
        }
        // Recycled only after every read, because a recycled TypedArray must not be read again.
        styledAttributes.recycle();
        firstText.setBackgroundColor(firstColor);
        secondText.setBackgroundColor(secondColor);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap with the activity current at that moment;
                // onDetachedFromWindow clears it, so a later tap builds a new one.
                if (detailDialog == null) {
                    detailDialog = new ProportionBarDialog(AppHelper.currentActivity);
                }
                // Before the first non-null setData there is nothing to show, so a tap does
                // nothing.
                if(quoteData != null){
                    detailDialog.bindData(quoteData);
                    detailDialog.show();
                }
            }
        });
    }

    private ProportionBarDialog detailDialog;
    private TransTextView firstText;
    private TransTextView secondText;
    private TransTextView thirdText;
    private TransTextView fourthText;
    private ADQuoteData quoteData;
    /**
     * set A/D Bar data
     * @param data data of A/D Bar
     */
    public void setData(ADQuoteData data) {
        // A null argument leaves the previous data and display unchanged.
        if (data == null) {
            return;
        }
        quoteData = data;
        firstText.setText(quoteData.getFirstValue().toString());
        secondText.setText(quoteData.getSecondValue().toString());
        thirdText.setText(quoteData.getThirdValue().toString());
        fourthText.setText(quoteData.getFourthValue().toString());
        LayoutParams params = (LayoutParams) firstText.getLayoutParams();
        // Each value becomes its cell's layout weight, so the cells share the row in proportion to
        // the four values.
        params.weight = quoteData.getFirstValue();
        params = (LayoutParams) secondText.getLayoutParams();
        params.weight = quoteData.getSecondValue();
        params = (LayoutParams) thirdText.getLayoutParams();
        params.weight = quoteData.getThirdValue();
        params = (LayoutParams) fourthText.getLayoutParams();
        params.weight = quoteData.getFourthValue();
        // One layout request is enough: it propagates up the hierarchy, and the resulting pass
        // relays out all four cells with their new weights.
        fourthText.requestLayout();
        if(detailDialog != null && detailDialog.isShowing()){
            detailDialog.bindData(quoteData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the dialog from outliving the view's window.
        if (detailDialog != null) {
            if (detailDialog.isShowing()) {
                detailDialog.dismiss();
            }
            detailDialog = null;
        }
    }

    public void setCode(String code) {
        // Hides the bar when a different non-null code arrives, and setData does not restore
        // visibility; a null code never hides the bar but still clears stockCode.
        if(code != null && !code.equals(stockCode)){
            setVisibility(GONE);
        }
        stockCode = code;
    }
}
