/*
 * Base for balance widgets. It inflates a layout chosen by the subclass into itself, then fills
 * three text views the subclass supplies: a reference price, a side label and an amount colored by
 * side. setBalance maps the side code to a label and a theme color, and it swaps the amount for
 * "--" when it cannot be shown. reset puts each of these fields back to its placeholder.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.talrotia.library.android.util.AppHelper;
import app.resources.ResIds;

public abstract class BalanceViewBase extends FrameLayout {

    public BalanceViewBase(Context context) {
        super(context);
        // Runs from the constructor, so subclass initView overrides execute before the subclass
        // constructor body; any field they assign must not carry its own initializer, which would
        // overwrite it afterwards.
        initView(context);
    }

    public void reset() {
        setReferencePrice("");
        setBalance("","");
    }

    @ColorInt private int colorForSide(String side) {
        // Reads the theme colors from AppHelper.currentActivity rather than from this view's
        // context; each missing attribute falls back to white.
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(
                new int[]{
                        ResIds.AttrIds.balance_default_color,
                        ResIds.AttrIds.balance_buy_color,
                        ResIds.AttrIds.balance_sell_color
                });
        int defaultColor = ta.getColor(0, Color.WHITE);
        int bColor = ta.getColor(1, Color.WHITE);
        int sColor = ta.getColor(2, Color.WHITE);
        ta.recycle();

        // Only "B" and "S" get their own color; "N", an empty side and any other code use the
        // default color.
        int color = defaultColor;
        if("B".equals(side))
            color = bColor;

        else if("S".equals(side))
            color = sColor;

        return color;
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(getView(), this, true);
    }

    protected abstract TransTextView getBalanceAmountTV();

    protected abstract TransTextView getBalanceInfoTV();

    protected abstract TransTextView getReferencePriceTV();

    @LayoutRes
    protected abstract int getView();

    public void setReferencePrice(String rp) {
        // An empty or null price shows the placeholder "- -".
        getReferencePriceTV().setText(TextUtils.isEmpty(rp)?"- -":rp);
    }

    public void setBalance(String side, String amt) {
        String infoText = "";
        {
            // Trimming lets " B " match case "B"; null becomes "" because a switch on a null
            // string throws.
            if (side != null)
                side = side.trim();
            else
                side = "";
        }

        // Unknown codes match no case and leave infoText empty.
        switch (side) {
            case "B": {
                infoText = AppHelper.getString2(ResIds.StringIds.balance_buy);
                break;
            }
            case "S": {
                infoText = AppHelper.getString2(ResIds.StringIds.balance_sell);
                break;
            }
            case "N": {
                infoText = AppHelper.getString2(ResIds.StringIds.balance_neutral);
                break;
            }
        }

        double tmp = 0.0d;

        // A null or non-numeric amount throws here and leaves tmp at 0, so only the checks below
        // decide what shows.
        try{
            tmp = Double.parseDouble(amt);
        }catch (Exception ignore){

        }

        // For example, ("S","-1") shows the sell label with "--", and ("X","100") shows no label,
        // "--" and the default color, because an unknown side blanks the amount too.
        if (TextUtils.isEmpty(infoText) || TextUtils.isEmpty(amt) || tmp == -1.0d)
            amt = "--";

        getBalanceInfoTV().setText(infoText);
        getBalanceAmountTV().setText(amt);
        getBalanceInfoTV().setTextColor(colorForSide(side));
        getBalanceAmountTV().setTextColor(colorForSide(side));
    }
}
