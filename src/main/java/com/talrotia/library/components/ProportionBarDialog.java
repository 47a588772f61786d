/*
 * Fixed-size dialog that shows four values as percentage texts and bars. The constructor builds
 * the window and colors the buy and sell rows from the theme, swapping the up and down colors
 * according to a setting. bindData then divides each of the four values by their sum and sizes
 * each bar from its whole-percent share. bindData depends on the views found in applyColors, so it
 * works only after construction.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import app.model.ADQuoteData;
import app.resources.ResIds;

public class ProportionBarDialog extends Dialog {
    private View barOne;
    private View barTwo;
    private View barThree;
    private View barFour;

    private TransTextView textOne;
    private TransTextView textTwo;
    private TransTextView textThree;
    private TransTextView textFour;

    private final float unit =  2 * AppHelper.getFontScale() * AppHelper.density;

    public ProportionBarDialog(Context context) {
        super(context);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIds.ResourceIds.dialog_proportion_bar);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog size is 290 by 210, scaled by font scale and density and truncated to ints.
        lp.width = (int) (290 * AppHelper.getFontScale() * AppHelper.density);
        lp.height = (int) (210 * AppHelper.getFontScale() * AppHelper.density);
        window.setAttributes(lp);
        // An empty BitmapDrawable draws nothing, leaving the layout's own background visible.
        window.setBackgroundDrawable(new BitmapDrawable());

        applyColors();
    }

    private void applyColors() {
        TransTextView buyLabel = (TransTextView) findViewById(ResIds.ViewIds.buy_label);
        TransTextView sellLabel = (TransTextView) findViewById(ResIds.ViewIds.sell_label);
        TransTextView totalLabel = (TransTextView) findViewById(ResIds.ViewIds.total_label);
        TransTextView mlOfferLabel = (TransTextView) findViewById(ResIds.ViewIds.ml_offer_label);

        textOne = (TransTextView) findViewById(ResIds.ViewIds.buy_percent);
        textTwo = (TransTextView) findViewById(ResIds.ViewIds.sell_percent);
        textThree = (TransTextView) findViewById(ResIds.ViewIds.total_percent);
        textFour = (TransTextView) findViewById(ResIds.ViewIds.ml_offer_percent);

        barOne = findViewById(ResIds.ViewIds.buy_bar);
        barTwo = findViewById(ResIds.ViewIds.sell_bar);
        barThree = findViewById(ResIds.ViewIds.total_bar);
        barFour = findViewById(ResIds.ViewIds.ml_offer_bar);

        ImageView close = (ImageView) findViewById(ResIds.ViewIds.close_button);

        // AppHelper.resizeView receives 25 and 25, and the close button's only action is to
        // dismiss the dialog.
        AppHelper.resizeView(close,25,25);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProportionBarDialog.this.dismiss();
            }
        });

        // The attribute order fixes the indexes read below: 0 is down, 1 is flat, 2 is up and 3 is
        // highlight.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{ResIds.AttrIds.down_color,ResIds.AttrIds.flat_color, ResIds.AttrIds.up_color, ResIds.AttrIds.highlight_color});

        int buyColor;
        int sellColor;

        // With upDownColor 0, buy takes the up color and sell the down color; any other value
        // swaps them. The setting is read once at construction, so a later change needs a new
        // dialog.
        if(SettingHelper.upDownColor == 0) {
            buyColor = typedArray.getColor(2, Color.WHITE);
            typedArray.getColor(1, Color.WHITE);
            sellColor = typedArray.getColor(0, Color.WHITE);
            typedArray.getColor(3, Color.WHITE);
        }else {
            buyColor = typedArray.getColor(0, Color.WHITE);
            typedArray.getColor(1, Color.WHITE);
            sellColor = typedArray.getColor(2, Color.WHITE);
            typedArray.getColor(3, Color.WHITE);
        }
        typedArray.recycle();

        // Only the buy and sell rows are recolored; the total and ml offer rows keep their layout
        // colors.
        buyLabel.setTextColor(buyColor);
        sellLabel.setTextColor(sellColor);

        textOne.setTextColor(buyColor);
        textTwo.setTextColor(sellColor);

        barOne.setBackgroundColor(buyColor);
        barTwo.setBackgroundColor(sellColor);
    }

    public void bindData(ADQuoteData data){
        // A null data object leaves the previous texts and bars unchanged.
        if(data == null) return;
        long a = data.getFirstValue();
        long b = data.getSecondValue();
        long c = data.getThirdValue();
        long d = data.getFourthValue();

        // The sum is a long, and the divisions below need it to be nonzero, which holds whenever a
        // branch with a nonzero value is reached and no value is negative.
        long total = a + b + c + d;

        // A zero share hides its bar and shows a fixed "0.0%" without dividing.
        if(a == 0){
            barOne.setVisibility(View.GONE);
            textOne.setText("0.0%");
        }else {
            barOne.setVisibility(View.VISIBLE);
            // The text uses the exact floating-point share, passed to formatFixed4 with 1, while
            // the bar below uses the truncated integer share.
            textOne.setText(StringUtil.formatFixed4(a * 100.0 / total, 1) + "%");
            // Long division truncates: with a=3, b=997 and c=d=0 the total is 1000, so a gives
            // 300/1000 = 0 and b gives 99700/1000 = 99.
            int tmp = (int) (a * 100/total);
            // A nonzero share that truncates to 0 still gets size 1, so its bar stays visible.
            if(tmp == 0){
                AppHelper.resizeView(barOne,0,1);
            }else {
                AppHelper.resizeView(barOne,0,tmp);
            }
        }

        // The second, third and fourth values repeat the same steps with their own bar and text.
        if(b == 0){
            barTwo.setVisibility(View.GONE);
            textTwo.setText("0.0%");
        }else {
            barTwo.setVisibility(View.VISIBLE);
            textTwo.setText(StringUtil.formatFixed4(b * 100.0 / total, 1) + "%");
            int tmp = (int) (b * 100/total);
            if(tmp == 0){
                AppHelper.resizeView(barTwo,0,1);
            }else {
                AppHelper.resizeView(barTwo,0,tmp);
            }
        }

        if(c == 0){
            barThree.setVisibility(View.GONE);
            textThree.setText("0.0%");
        }else {
            barThree.setVisibility(View.VISIBLE);
            textThree.setText(StringUtil.formatFixed4(c * 100.0 / total, 1) + "%");
            int tmp = (int) (c * 100/total);
            if(tmp == 0){
                AppHelper.resizeView(barThree,0,1);
            }else {
                AppHelper.resizeView(barThree,0,tmp);
            }
        }

        if(d == 0){
            barFour.setVisibility(View.GONE);
            textFour.setText("0.0%");
        }else {
            barFour.setVisibility(View.VISIBLE);
            textFour.setText(StringUtil.formatFixed4(d * 100.0 / total, 1) + "%");
            int tmp = (int) (d * 100/total);
            if(tmp == 0){
                AppHelper.resizeView(barFour,0,1);
            }else {
                AppHelper.resizeView(barFour,0,tmp);
            }
        }


    }
}
