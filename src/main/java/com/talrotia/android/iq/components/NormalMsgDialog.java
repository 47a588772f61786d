/*
 * Modal dialog with three modes chosen at construction: a confirm-only message, a
 * confirm-and-cancel message, or a loading indicator. initViews inflates the matching layout and
 * wires the buttons, so each runs its optional listener and then dismisses. It also sizes the
 * window to three fifths of the screen width with wrapped height. Callers then use showMsg or
 * loading, which set the text and re-show the dialog. Neither the back key nor an outside touch
 * can cancel it.
 */
package com.talrotia.android.iq.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.log.AppFacade;
import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

@Keep
public class NormalMsgDialog extends Dialog {
    public static final int ONLY_CONFIRM_BTN = 0;
    public static final int BOTH_BTN = 1;
    public static final int LOADING = 2;
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;
    TextView title;
    TextView info;
    TransTextView confirm;
    TransTextView cancel;
    TransTextView loading;
    private Context mContext;
    private View mView;
    /**
     * Only LOADING selects the loading layout; any other value builds the message layout, and only
     * ONLY_CONFIRM_BTN hides the cancel button and its divider.
     */
    int type;

    public NormalMsgDialog(Context context, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        initViews(type);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    public void initViews(int type) {
        this.type = type;
        if (type == LOADING) {
            // In LOADING mode only the loading view is bound, so title, info and both buttons stay
            // null. setTitle and showMsg dereference them, while setBothBtnText checks for null.
            mView = LayoutInflater.from(mContext).inflate(R.layout.com_talrotia_login_loading_pop, null);
            loading = mView.findViewById(R.id.loading);
        } else {
            mView = LayoutInflater.from(mContext).inflate(R.layout.com_talrotia_trade_msgdialog, null);
            title = mView.findViewById(R.id.title);
            // The title stays hidden until setTitle sets its text.
            title.setVisibility(View.GONE);
            AppFacade.setTextSize(title, 18.0F);
            info = (TextView) mView.findViewById(R.id.info);
            AppFacade.setTextSize(info, 18.0F);
            confirm = mView.findViewById(R.id.confirm);
            confirm.setText(AppFacade.getFormattedString(R.string.com_talrotia_confirm));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.doConfirm();
                    }
                    // The listener runs before dismiss, so the dialog is still showing while the
                    // listener executes.
                    dismiss();
                }
            });

            cancel = mView.findViewById(R.id.cancel);
            cancel.setText(AppFacade.getFormattedString(R.string.com_talrotia_cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.doCancel();
                    }
                    dismiss();
                }
            });

            if (type == ONLY_CONFIRM_BTN) {
                cancel.setVisibility(View.GONE);
                mView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }
        setContentView(mView);

        // Division happens before multiplying, so a 1080-pixel screen gives 1080 / 5 * 3 = 648.
        int width = AppHelper.screenWidth / 5 * 3;

        Window win = getWindow();
        // A transparent window background lets only the inflated layout's own background show.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f; //设置黑暗度
        win.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void loading(String msg) {
        // Dismissing before show restarts the dialog, so the new text replaces a dialog already on
        // screen.
        loading.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        show();
    }

    public void setBothBtnText(String pos, String neg) {
        if (null != confirm)
            confirm.setText(pos);
        if (null != cancel)
            cancel.setText(neg);
    }

    public void setCancelListener(CancelListener l) {
        this.cancelListener = l;
    }

    public void setConfirmListener(ConfirmListener l) {
        this.confirmListener = l;
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        try {
            // Showing can throw, for example when the owning Activity's window is gone; the
            // failure is logged instead of propagating to the caller.
            super.show();
        } catch (Exception e) {
            Logger.log("NormalMsgDialog", "show() fail : " + e);
        }
    }

    public void showMsg(String msg) {
        // Like loading, this dismisses an open dialog first so the new message is shown fresh.
        info.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        show();
    }

    @Keep
    public interface ConfirmListener {
        void doConfirm();
    }

    @Keep
    public interface CancelListener {
        void doCancel();
    }
}
