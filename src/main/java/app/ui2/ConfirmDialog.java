/*
 * Builds a three-button dialog over AppHelper.currentActivity with an undimmed, bitmap-less
 * background. setContent fills the title, message and content views; any button click reports
 * through the optional ActionListener and then dismisses the dialog.
 */
package app.ui2;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class ConfirmDialog extends Dialog {
	private TransTextView titleView;
	private TransTextView messageView;
	private TransTextView contentView;
	private TransTextView firstButton;
	private TransTextView secondButton;
	private TransTextView thirdButton;
	private ActionListener actionListener;

	public ConfirmDialog() {
		super(AppHelper.currentActivity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.confirmDialog);
		// 设置窗口宽度为屏幕的百分之七十
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = (int) (AppHelper.screenWidth * 0.7);
        this.getWindow().setAttributes(params);
        // A BitmapDrawable made without a bitmap draws nothing, so only the layout's views show; a
        // dim amount of 0 leaves the activity behind undarkened.
        Drawable drawable = new BitmapDrawable(AppHelper.appResources);
        this.getWindow().setBackgroundDrawable(drawable);
        this.getWindow().setDimAmount(0f);
		titleView = (TransTextView) findViewById(ViewIds.dialogTitle);
		messageView = (TransTextView) findViewById(ViewIds.dialogMessage);
		contentView = (TransTextView) findViewById(ViewIds.dialogContent);
		firstButton = (TransTextView) findViewById(ViewIds.firstButton);
		secondButton = (TransTextView) findViewById(ViewIds.secondButton);
		thirdButton = (TransTextView) findViewById(ViewIds.thirdButton);
		// clickListener is already set here because Java runs field initializers right after
		// super(...) returns, before the rest of the constructor.
		firstButton.setOnClickListener(clickListener);
		secondButton.setOnClickListener(clickListener);
		thirdButton.setOnClickListener(clickListener);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Picks the title by count: below 6 it is the countTitle text, a space and the number, so 3
	 * ends in " 3"; 6 and 7 use their own strings, and larger counts keep the previous title.
	 */
	public void setContent(int count, String message, String content) {
		if (count < 6) {
			titleView.setText(AppHelper.getString(StringIds.countTitle) + " " + count);
		} else if (count == 6) {
			titleView.setText(AppHelper.getString(StringIds.sixthTitle));
		} else if (count == 7) {
			titleView.setText(AppHelper.getString(StringIds.seventhTitle));
		}
		messageView.setText(StockDisplayUtil.getCodeSuffix(message));
		contentView.setText(content);
	}

	/**
	 * Shared by all three buttons; it dispatches on the view id and dismisses even when no
	 * listener is set or no id matches.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == ViewIds.firstButton) {
				if (actionListener != null) {
					actionListener.onFirstClick();
				}
			} else if (id == ViewIds.secondButton) {
				if (actionListener != null) {
					actionListener.onSecondClick();
				}
			} else if (id == ViewIds.thirdButton) {
				if (actionListener != null) {
					actionListener.onThirdClick();
				}
			}
			dismiss();
		}
	};

	public interface ActionListener {
		void onFirstClick();

		void onSecondClick();

		void onThirdClick();
	}
}
