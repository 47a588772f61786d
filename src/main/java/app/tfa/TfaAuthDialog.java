/*
 * Shows a non-cancellable dialog while a login waits for approval, and routes every way out to one
 * AuthDialogListener: the register button, the logout button, the controller's handler message and
 * the end of the countdown. Callers build it through AuthDialogBuilder, set the listener, call
 * setTimeout and then startCountdown, because the timer reads the timeout only when it starts.
 * Each button and the handler cancel the timer before calling the listener, so the timed logout
 * does not follow them. dismiss also stops the timer, so a closed dialog does not fire the timed
 * logout.
 */
package app.tfa;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;

/**
 * Login-approval dialog shown while the login waits for the user's registered device: either the
 * number to match on that device (buildAuthDialog) or a plain pending notice (buildPendingDialog).
 * The controller's handler takes message 651 with the totpAuth return code ("0" approves); the
 * countdown ending logs out with autoLogout set.
 */
public class TfaAuthDialog extends Dialog {

	public interface AuthDialogListener {
		void onContinue();
		void onRegister();
		void onLogout(boolean autoLogout);
	}

	public static class AuthDialogBuilder {
		private final Activity activity;

		public AuthDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		/** Number matching: totp is the prefix to pick on the other device, authType its kind. */
		public TfaAuthDialog buildAuthDialog(String totp, String authType) {
			TfaAuthDialog dialog = new TfaAuthDialog(activity);
			dialog.numberView.setText(totp);
			// The number dialog hides the register button, so apart from the timer only logout or
			// the handler message can end it.
			dialog.registerButton.setVisibility(View.GONE);
			return dialog;
		}

		public TfaAuthDialog buildPendingDialog() {
			TfaAuthDialog dialog = new TfaAuthDialog(activity);
			dialog.numberView.setVisibility(View.GONE);
			return dialog;
		}
	}

	public class Controller {
		/**
		 * The handler runs on the main looper, so a message sent from another thread still touches
		 * the timer and the listener on the UI thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages with any other what, and any that arrive before setListener, are
				// dropped without stopping the timer.
				if (msg.what != 651 || listener == null) return;
				cancelCountdown();
				// Any other obj, including null, is treated as a refusal and logs out without the
				// auto flag.
				if ("0".equals(msg.obj)) listener.onContinue();
				else listener.onLogout(false);
			}
		};

		public Handler getHandler() {
			return handler;
		}
	}

	private final Controller controller = new Controller();
	private final TextView numberView, countdownView;
	private final View registerButton;
	private AuthDialogListener listener;
	private long timeout;
	private CountDownTimer timer;

	private TfaAuthDialog(Activity activity) {
		super(activity, R.style.MyDialog);
		setCancelable(false);
		View view = LayoutInflater.from(activity).inflate(R.layout.tfa_auth_dialog, null);
		setContentView(view);
		numberView = view.findViewById(R.id.tfa_auth_dialog_number);
		countdownView = view.findViewById(R.id.tfa_auth_dialog_countdown);
		registerButton = view.findViewById(R.id.tfa_auth_dialog_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelCountdown();
				if (listener != null) listener.onRegister();
			}
		});
		view.findViewById(R.id.tfa_auth_dialog_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelCountdown();
				if (listener != null) listener.onLogout(false);
			}
		});
	}

	public Controller getController() {
		return controller;
	}

	public void setListener(AuthDialogListener listener) {
		this.listener = listener;
	}

	/** Milliseconds left to approve; -1 (unparsable expiry) ends the wait at once. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void startCountdown() {
		cancelCountdown();
		// A zero or negative timeout starts a zero-length timer, which goes straight to onFinish.
		// Ticks come every second and show the whole seconds left, rounded down.
		timer = new CountDownTimer(Math.max(timeout, 0), 1000) {
			public void onTick(long millisUntilFinished) {
				countdownView.setText(String.valueOf(millisUntilFinished / 1000));
			}

			public void onFinish() {
				countdownView.setText("0");
				if (listener != null) listener.onLogout(true);
			}
		}.start();
	}

	private void cancelCountdown() {
		if (timer != null) timer.cancel();
		timer = null;
	}

	@Override
	public void dismiss() {
		cancelCountdown();
		super.dismiss();
	}
}
