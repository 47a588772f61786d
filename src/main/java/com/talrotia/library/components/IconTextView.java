/*
 * A horizontal row of an icon and a TransTextView, built in code from one set of XML attributes.
 * The icon and its side come from the custom attributes, and the same attributes are handed to the
 * text view. Setters pass text, color, size and icon through to the inner views.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.Styleable;

import com.talrotia.library.android.util.AppHelper;

public class IconTextView extends LinearLayout {
    private ImageView iconView;
    private TransTextView textView;
    private Drawable icon;
    private String iconPosition;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        // Gets this view's attrs too, so text attributes set in XML apply to the inner text.
        textView = new TransTextView(context, attrs);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gap of 5 units, scaled by the font scale and AppHelper.density, placed between icon and
        // text.
        int margin=(int) (5* AppHelper.getFontScale() * AppHelper.density);

        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.CustomView);
        icon = array.getDrawable(Styleable.CustomView_icon);
        iconPosition = array.getString(Styleable.CustomView_iconPosition);

        setOrientation(LinearLayout.HORIZONTAL);
        // Only the exact value "right" puts the icon after the text; any other or missing value
        // puts it first.
        if ("right".equals(iconPosition)) {
            addView(textView);
            lp.setMargins(margin, 0, 0, 0);
            iconView.setLayoutParams(lp);
            addView(iconView);
        } else {
            addView(iconView);
            lp.setMargins(0, 0, margin, 0);
            iconView.setLayoutParams(lp);
            addView(textView);
        }
        if(icon!=null){
            iconView.setImageDrawable(icon);
            // The 25 by 25 resize applies only to an icon from XML; setImage leaves the size as it
            // is.
            AppHelper.resizeView(iconView,25,25);
        }
        array.recycle();
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setImage(Drawable drawable) {
        icon = drawable;
        iconView.setImageDrawable(drawable);
    }

    public void setText(String input) {
        textView.setText(input);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The text view is set to match, so hiding and then showing this row also shows the text
        // again.
        textView.setVisibility(visibility);
    }
}
