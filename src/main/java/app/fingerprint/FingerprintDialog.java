/*
 * Shows a non-cancellable fingerprint dialog and turns its outcome into integer results for a
 * Callback. show(flag) picks the mode: 1 and 3 create a new authenticator on the dialog's views
 * and start scanning, and 2 shows the buttons only. The mode stays in state and decides what
 * dismiss, failures and the password button do. Success maps to onResult(0), an error to
 * onResult(-2), and the password button in mode 3 closes with onClosed(-1).
 */
package app.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;

import com.talrotia.library.android.util.AppHelper;
import com.ettrade.ssplus.android.mib.R;

public class FingerprintDialog implements View.OnClickListener, FingerprintAuthenticator.AuthListener {

	public interface Callback {
		void onResult(int result);
		/**
		 * The defaults let callers implement only onResult; this class never calls onStatus.
		 */
		default void onClosed(int result) {}
		default void onStatus(int status) {}
	}

	private Context context;

	private View rootView;
	private Dialog dialog;
	private FingerprintAuthenticator authenticator;
	private LayoutInflater inflater;
	private LinearLayout contentLayout;

	private ImageView imageView;
	private Button cancelButton;
	private Button inputPwdButton;
	private TextView clueMsg;
	private TextView statusMsg;
	private LinearLayout bottomGroup;

	private Callback callback;

	private int state = 0; // 1 and 3: fingerprint authentication (3 also offers the password button); 2: retry buttons only

	/**
	 * Views and dialog are built once here; the callback must be set before any authentication
	 * event, because the listener methods call it without a null check.
	 */
	public FingerprintDialog(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		initViews();
		setListeners();
	}

	/**
	 * A new authenticator is made for each start, and the password button stays hidden until a
	 * failure in mode 3 reveals it.
	 */
	private void startAuthentication() {
		createAuthenticator();
		updateButtons(false);
	}

    private void createAuthenticator(){
        final FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        authenticator = (new FingerprintAuthenticator.Builder(manager))
                .create(imageView, statusMsg, this);

        authenticator.setViews(clueMsg, bottomGroup);
    }

	private void setListeners() {
		// Swallows back-key events that reach the root view, on top of the dialog itself being
		// non-cancellable.
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// consume the back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}

			}
		});

		cancelButton.setOnClickListener(this);
		inputPwdButton.setOnClickListener(this);
	}

	private void showRetry() {
		if(state == 3 && authenticator.getResetRunnable() != null)
			statusMsg.removeCallbacks(authenticator.getResetRunnable());
		updateButtons(true);
	}

	private void initViews() {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.tfa_fingerprint_popwindow, null);

			contentLayout = (LinearLayout) rootView.findViewById(R.id.fingerprint_content);
			// The content panel is 75% of the screen width, e.g. 810 for a width of 1080, and as
			// tall as its content.
			contentLayout.getLayoutParams().width = Double.valueOf(AppHelper.screenWidth * 0.75).intValue();
			contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			imageView = (ImageView) rootView.findViewById(R.id.fingerprint_imageView);
			clueMsg = (TextView) rootView.findViewById(R.id.fingerprint_clueMsg);
			statusMsg = (TextView) rootView.findViewById(R.id.fingerprint_statusMsg);
			bottomGroup = (LinearLayout) rootView.findViewById(R.id.tfa_touchId_bottomGroup);

			cancelButton = (Button) rootView.findViewById(R.id.fingerprint_cancel);
			inputPwdButton = (Button) rootView.findViewById(R.id.fingerprint_inputPwd);

			AppFacade.setViewSize(imageView,40,40);
			AppFacade.setTextSize(statusMsg,18.0F);
			AppFacade.setTextSize(clueMsg,14.0F);
			AppFacade.setTextSize(cancelButton,18.0F);
		}
		// The dialog is recreated on each call while the inflated views are reused.
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void updateButtons(boolean isShow){
		if(isShow) {
			inputPwdButton.setVisibility(View.VISIBLE);
			cancelButton.getLayoutParams().width = 0;
		} else  {
			inputPwdButton.setVisibility(View.GONE);
			cancelButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	public void onCancel() {
		callback.onResult(-2);
	}

	@Override
	public void onUsePassword() {
		callback.onResult(0);
	}


	@Override
	public void onFailed() {
		// Outside mode 3 a failed scan changes nothing here; in mode 3 it offers the password
		// button while the scan continues.
		if(state == 3) {
			updateButtons(true);
			return;
		}
	}

	/**
	 * Stops the scan first in the scanning modes, so its cancellation error is ignored instead of
	 * being reported as onCancel.
	 */
	public void dismiss(){
		if (dialog != null && dialog.isShowing()) {
			if(state == 1 || state == 3)
				authenticator.stopListening();
			dialog.dismiss();
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * @param flag 1 and 3: start fingerprint authentication; 2: show the retry buttons
	 */
	public void show(int flag) {
		// Ignored while the dialog is already showing, so the mode cannot change during a session.
		if (dialog != null && !dialog.isShowing()) {
			state = flag;
			switch (flag) {
				case 1:
				case 3:
					startAuthentication();
					authenticator.startListening();
					break;
				case 2:
					showRetry();
					break;
				default:
					break;
			}
			dialog.show();
			try {
				// getWindow() may return null, and this catch absorbs that after the dialog is
				// shown.
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The password button does nothing outside mode 3.
		if (id == R.id.fingerprint_inputPwd) {
			if(state == 3) {
				dismiss();
				callback.onClosed(-1);
			}
		} else if (id == R.id.fingerprint_cancel) {
			// Cancel closes the dialog without telling the callback.
			dismiss();
		}
	}
}
