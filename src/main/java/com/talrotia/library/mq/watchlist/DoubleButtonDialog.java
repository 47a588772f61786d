/*
 * Shows a modal two-button confirmation dialog. Both buttons close it, and only the confirm button
 * then calls the registered DialogConfirmListener. The constructor builds the whole window, and
 * the listener field is read at click time, so setConfirmListener works any time before the tap.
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

public class DoubleButtonDialog extends Dialog {

    private DialogConfirmListener listener;

    public DoubleButtonDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The no-title feature has to be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutIds.layoutDoubleDialog);

        Window window = getWindow();
        if (window != null) {
            // Integer division runs first, so a 1080-pixel screen gives 1080/5*3 = 648 and any
            // remainder below 5 is dropped.
            int width = AppHelper.screenWidth/5*3;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }

        View confirmButton = findViewById(ViewIds.confirmButton);
        View cancelButton = findViewById(ViewIds.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog closes whether or not a listener was set.
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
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

    public void setConfirmListener(DialogConfirmListener listener) {
        this.listener = listener;
    }

    public interface DialogConfirmListener {

        void onConfirm();
    }
}
