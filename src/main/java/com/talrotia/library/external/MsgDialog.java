/*
 * Shows a fixed-width, undimmed message dialog that the back key cannot close. applyType inflates
 * either a plain layout (type 0) or one with a message and a confirm button (type 1).
 * showMessageWithConfirm stores a one-shot listener that the confirm click takes, clears and fires
 * after dismissing. Showing again while visible first dismisses, then re-shows.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.log.AppFacade;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

public class MsgDialog extends Dialog {

    /**
     * Set only by showMessageWithConfirm; cleared by showMessage and on each confirm click.
     */
    private OnConfirmClickListener confirmListener;
    int dialogType;
    TextView messageView;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Listener is cleared and the dialog dismissed before firing, so each confirm callback
            // runs at most once per showMessageWithConfirm and may show this dialog again.
            if(view.getId() == ViewIds.confirmButton){
                OnConfirmClickListener listener = confirmListener;
                confirmListener = null;
                dismiss();
                if(listener != null){
                    listener.onConfirmClick();
                }
            }
        }
    };
    /**
     * The constructor inflates and configures the window through applyType.
     */
    public MsgDialog(Context context, int type) {
        super(context);
        this.dialogType = type;
        applyType(type);
    }
    private View contentView;

    /**
     * Only type 1 assigns messageView and wires the confirm button, so showMessage and
     * showMessageWithConfirm need a type-1 dialog. A type other than 0 or 1 keeps the previous
     * content view.
     */
    public void applyType(int dialogType) {
        this.dialogType = dialogType;
        if(dialogType == 0){
            contentView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.msgDialogLayout, null);
        }else if (dialogType == 1){
            contentView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.msgDialogConfirmLayout, null);
            messageView = (TextView) contentView.findViewById(ViewIds.messageText);
            AppFacade.setTextSize(messageView, 18.0F);
            ((TransTextView) contentView.findViewById(ViewIds.confirmButton)).setOnClickListener(clickListener);
        }
        setContentView(contentView);
        // Integer division runs first: a 1080 px wide screen gives 1080 / 5 * 3 = 648, and 1081
        // also gives 648.
        int width = AppHelper.screenWidth / 5 * 3;
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = width; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A zero dim amount leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is consumed, so together with
                // setCanceledOnTouchOutside(false) the dialog closes only through the confirm
                // button or code.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    public void showMessage(String message){
        // Clearing the listener means a confirm click after this only dismisses.
        confirmListener = null;
        messageView.setText(message);
        if(isShowing()){
            dismiss();
        }
        show();
    }

    public void showMessageWithConfirm(String message, OnConfirmClickListener confirmListener){
        this.confirmListener = confirmListener;
        messageView.setText(message);
        if(isShowing()){
            dismiss();
        }
        show();
    }

    @Override
    public void show() {
        if(isShowing()){
            dismiss();
        }
        super.show();
    }

    @Keep
    public interface OnConfirmClickListener{
        void onConfirmClick();
    }
}
