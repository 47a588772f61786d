/*
 * Builds a centered toast from an inflated layout that holds a TransTextView message and an
 * optional icon, tied to AppHelper.currentActivity. The constructor fills both views, and
 * setTextSize later changes only the message.
 */
package com.talrotia.library.components;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class ToastPopup extends CustomToast {
    private View contentView;
    private TransTextView messageView;
    /**
     * @param message display text
     * @param img the icon, hidden when null
     */
    @Keep
    public ToastPopup(String message, Drawable img) {
        super(AppHelper.currentActivity);
        contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.toastPopup, null);
        // The cast requires the layout's tvMessage view to be a TransTextView, or construction
        // fails with a ClassCastException.
        messageView = (TransTextView) contentView.findViewById(ViewIds.tvMessage);
        ImageView imageView = (ImageView) contentView.findViewById(ViewIds.imgIcon);
        setView(contentView);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(0L);
        messageView.setText(message);
        if (img != null) {
            imageView.setImageDrawable(img);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon leaves no gap beside the message.
            imageView.setVisibility(View.GONE);
        }
    }

    @Keep
    public void setTextSize(float size) {
        if (messageView != null) {
            messageView.setTextSize(size);
        }
    }
}
