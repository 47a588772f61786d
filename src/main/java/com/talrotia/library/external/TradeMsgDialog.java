/*
 * Shows a modal dialog on the current activity in one of three forms: a loading text, a message
 * with only a confirm button, or a message with confirm and cancel buttons. Both constructors call
 * initViews, which inflates the layout, connects the buttons to optional listeners and sizes the
 * window. The error-code constructor uses the shared AppHelper.codeOrder list to suppress
 * duplicates: a code already in the list stops showMsg from showing, and a tracked code is removed
 * again on dismiss or when show fails. showExpiredMsg reuses one static dialog for the
 * session-expired message.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import app.log.AppFacade;
import app.log.Logger;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.TransTextView;

@Keep
public class TradeMsgDialog extends Dialog {

    private static TradeMsgDialog expiredDialog;

    public static final int BOTH_BTN=1;
    public static final int NOLY_CONFIRM_BTN=0;
    public static final int LOADING=2;
    int type;
    TextView title,info;
    TransTextView loading;
    String localErrorCode="";
    boolean canShow=true;
    TransTextView cancel;
    TransTextView confirm;
    private View mView;
    /**
     * Captured at construction. showExpiredMsg compares it with the current activity to decide
     * whether the cached dialog can be reused.
     */
    private final FragmentActivity hostActivity = AppHelper.currentActivity;
    public ConfirmListener confirmListener;
    public CancleListener cancleListener;

    public void initViews(int type){
        this.type=type;
        // In LOADING mode only loading is set, while title, info, confirm and cancel stay null. So
        // showMsg and setTitle need a non-loading type, and Loading needs LOADING.
        if (type == LOADING) {
            mView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.dialogLoading, null);
            loading = mView.findViewById(ViewIds.loadingText);
        } else {
            mView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.dialogTradeMsg, null);
            title = mView.findViewById(ViewIds.title);
            title.setVisibility(View.GONE);
            AppFacade.setTextSize(title, 18.0F);
            info = mView.findViewById(ViewIds.info);
            AppFacade.setTextSize(info, 18.0F);

            confirm = mView.findViewById(ViewIds.confirm);
            confirm.setText(AppFacade.getFormattedString(StringIds.confirm));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes. Either button closes the dialog
                    // even when no listener is set.
                    if (confirmListener != null)
                        confirmListener.doConfirm();
                    dismiss();
                }
            });

            cancel = mView.findViewById(ViewIds.cancel);
            cancel.setText(AppFacade.getFormattedString(StringIds.cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancleListener != null)
                        cancleListener.doCancle();
                    dismiss();
                }
            });

            // Any type other than NOLY_CONFIRM_BTN, such as BOTH_BTN, shows the cancel button and
            // the divider.
            if (type == NOLY_CONFIRM_BTN) {
                cancel.setVisibility(View.GONE);
                mView.findViewById(ViewIds.buttonDivider).setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                mView.findViewById(ViewIds.buttonDivider).setVisibility(View.VISIBLE);
            }
        }
        setContentView(mView);
        Window window = getWindow();
        // Integer division comes first. For example, a screenWidth of 1080 gives 1080/5 = 216, and
        // 216*3 = 648 px.
        int width=AppHelper.screenWidth/5*3;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.6f; //设置对话框的透明程度背景(非布局的透明度)
        window.setAttributes(layoutParams);
        // Neither the back key nor a touch outside closes the dialog. Only the buttons or code can
        // dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public TradeMsgDialog(int type) {
        super(AppHelper.currentActivity);
        this.type=type;
        initViews(type);
    }

    public TradeMsgDialog(int type,String errorCode){
        super(AppHelper.currentActivity);
        this.type=type;
        // A code already in codeOrder means another dialog is tracking it, so this dialog will not
        // appear through showMsg.
        if (AppHelper.codeOrder.contains(errorCode)){
            canShow=false;
        }
        else {
            canShow=true;
        }
        // Only codes that start with RTN, other than RTN00000, are tracked. For any other code
        // localErrorCode stays empty, so dismiss and a failed show remove nothing.
        if(!AppHelper.codeOrder.contains(errorCode)&&errorCode.startsWith("RTN") && !errorCode.equals("RTN00000")) {
            AppHelper.codeOrder.add(errorCode);
            this.localErrorCode=errorCode;
        }
        initViews(type);
    }

    public static void showExpiredMsg(){
        // If the cached dialog is already showing on an activity that is still alive, the call
        // does nothing.
        if(expiredDialog!=null&&expiredDialog.isShowing()&&!expiredDialog.hostActivity.isDestroyed()){
            return;
        }
        // A new dialog is built when none is cached or when the current activity has changed since
        // it was created.
        if(expiredDialog==null||expiredDialog.hostActivity!=AppHelper.currentActivity){
            expiredDialog=new TradeMsgDialog(NOLY_CONFIRM_BTN);
        }
        // The message shows only when useNewLayout is set. Confirming logs out and drops the
        // cached dialog, so the next call builds a new one.
        if(!expiredDialog.isShowing()&&AppHelper.useNewLayout){
            expiredDialog.showMsg(AppFacade.getFormattedString(StringIds.expiredMessage));
            expiredDialog.setConfirmListener(new ConfirmListener() {
                @Override
                public void doConfirm() {
                    LoginManager.logout();
                    expiredDialog = null;
                }
            });
        }
    }


    /**
     * If the dialog is already showing, it is dismissed and shown again with the new text.
     */
    public void Loading(String msg){
        loading.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        show();
    }

    public void showMsg(String msg){
        info.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        if (canShow) {
            show();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // A failed show, such as one on a window that is no longer usable, is only logged. The
            // tracked code is released so a later dialog with the same code can still appear.
            Logger.error("TradeMsgDialog", "show() fail : "+e);
            if(!TextUtils.isEmpty(localErrorCode)){
                AppHelper.codeOrder.remove(localErrorCode);
                localErrorCode="";
            }
        }
    }

    public void setTitle(String msg) {
        title.setText(msg);
        title.setVisibility(View.VISIBLE);
    }

    public void setBothBtnText(String confirmText,String cancelText){
        if(confirm!=null)
            confirm.setText(confirmText);
        if(cancel!=null)
            cancel.setText(cancelText);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancleListener(CancleListener cancleListener) {
        this.cancleListener = cancleListener;
    }

    @Keep
    public interface CancleListener {
        public void doCancle();
    }

    @Keep
    public interface ConfirmListener {
        public void doConfirm();
    }
    @Override
    public void dismiss() {
        // Releasing the tracked code lets a later dialog with the same code be shown.
        if(!TextUtils.isEmpty(localErrorCode)){
            AppHelper.codeOrder.remove(localErrorCode);
        }
        super.dismiss();
    }
}
