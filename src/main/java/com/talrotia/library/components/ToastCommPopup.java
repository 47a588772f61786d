/*
 * Builds a centered toast from an inflated layout that holds a message TextView and an optional
 * icon, tied to AppHelper.currentActivity. The constructor fills both views, and setTextSize later
 * changes only the message.
 */
package com.talrotia.library.components;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class ToastCommPopup extends CustomToast {
    private View contentView;
    private TextView messageView;
    /**
     * @param message display text
     * @param img the icon, hidden when null
     */
    @Keep
    public ToastCommPopup(String message, Drawable img) {
        // AppHelper.currentActivity must refer to an activity at construction, because it is used
        // both for the toast and for inflating its layout.
        super(AppHelper.currentActivity);
        contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.toastCommPopup, null);
        messageView = (TextView) contentView.findViewById(ViewIds.tvMessage);
        ImageView imageView = (ImageView) contentView.findViewById(ViewIds.imgIcon);
        setView(contentView);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(0L);
        messageView.setText(message);
        if (img != null) {
            imageView.setImageDrawable(img);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space and the message is laid out
            // alone.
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
