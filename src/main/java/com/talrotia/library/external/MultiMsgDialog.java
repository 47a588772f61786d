/*
 * Shows a modal message dialog with an optional title and up to three buttons. Any button first
 * calls the matching method of the optional DialogCallback and then dismisses the dialog. The
 * dialog cannot be cancelled by back or an outside tap, so a button is the only way to close it.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;
import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class MultiMsgDialog extends Dialog {

	TextView titleView, messageView;
	TransTextView leftButton, middleButton, rightButton;
	private DialogCallback callback;
	private LinearLayout leftLayout, rightLayout;
	private int messageTextSize = 14;
	/**
	 * btnType 0 shows only the left button group, 1 shows both groups, and any other value leaves
	 * the layout's defaults.
	 */
	public MultiMsgDialog(int btnType) {
		super(AppHelper.currentActivity);
		initView(btnType);
	}

	private void initView(int btnType) {
		View contentView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.multiMsgDialogLayout, null);
		titleView = (TextView) contentView.findViewById(ViewIds.titleView);
		// The title starts hidden and only appears after setTitle.
		titleView.setVisibility(View.GONE);
		AppFacade.setTextSize(titleView, 18.0f);
		messageView = (TextView) contentView.findViewById(ViewIds.messageView);
		AppFacade.setTextSize(messageView,messageTextSize);
		leftLayout = (LinearLayout) contentView.findViewById(ViewIds.leftLayout);
		rightLayout = (LinearLayout) contentView.findViewById(ViewIds.rightLayout);
		if (btnType == 0) {
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
		} else if (btnType == 1) {
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);
		}
		
		leftButton = (TransTextView) contentView.findViewById(ViewIds.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onLeftClick();
				dismiss();
			}
		});
		middleButton = (TransTextView) contentView.findViewById(ViewIds.middleButton);
		middleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onMiddleClick();
				dismiss();
			}
		});
		rightButton = (TransTextView) contentView.findViewById(ViewIds.rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onRightClick();
				dismiss();
			}
		});

		setContentView(contentView);
		// Integer division runs first, so a 1082-pixel screen gives 1082 / 5 = 216, times 4 = 864
		// pixels.
		int width = AppHelper.screenWidth / 5 * 4;
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = width;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.dimAmount = 0.6f;
		window.setAttributes(wlp);
		// Both cancel paths are turned off, so only the three buttons close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	
	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	public void setMiddleButtonText(String text) {
		if (middleButton != null)
			middleButton.setText(text);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setRightButtonText(String text) {
		if (rightButton != null)
			rightButton.setText(text);
	}

	public void setLeftButtonText(String text) {
		if (leftButton != null)
			leftButton.setText(text);
	}
	public void setTitle(String title){
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
	/**
	 * An open dialog is dismissed and shown again with the new message.
	 */
	public void showMessage(CharSequence msg) {
		messageView.setText(msg);
		if (isShowing())
			this.dismiss();
		this.show();
	}
	
	@Override
	public void show() {
		// Any exception from super.show is logged instead of being thrown to the caller.
		try {
			super.show();
		} catch (Exception e) {
			Logger.log("TradeMultiMsgDialog", "show() fail : " + e);
		}
	}
	

	public static interface DialogCallback {
		public void onLeftClick();
		public void onMiddleClick();
		public void onRightClick();

	}
}
