/*
 * Shows a modal dialog with two action buttons and a cancel button, sized and styled the same way
 * as the two-button dialog. Every button dismisses the dialog. The first and second buttons then
 * call the matching DialogActionListener method if a listener is set, and cancel reports nothing.
 * Touches outside and the back key do not close it, so the user closes it only through a button.
 */
package com.talrotia.library.mq.watchlist;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.AppHelper;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class TripleButtonDialog extends Dialog {

    private DialogActionListener listener;

    public TripleButtonDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutIds.layoutTripleDialog);

        Window window = getWindow();
        if (window != null) {
            // Three fifths of the screen width, computed in integer pixels: a 720-pixel screen
            // gives 720/5*3 = 432.
            int width = AppHelper.screenWidth/5*3;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }

        View firstButton = findViewById(ViewIds.firstActionButton);
        View secondButton = findViewById(ViewIds.secondActionButton);
        View cancelButton = findViewById(ViewIds.cancelButton);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onFirstAction();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onSecondAction();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is only stored and is read when a button is tapped, so one set after show()
     * still receives later taps, and passing null silences both actions.
     */
    public void setActionListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public interface DialogActionListener {
        void onFirstAction();

        void onSecondAction();
    }
}
