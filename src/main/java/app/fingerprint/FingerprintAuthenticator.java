/*
 * Drives one fingerprint scan on Android 6.0 and later and reflects it in an icon and status text
 * supplied by the caller. startListening prepares an AES cipher backed by a keystore key that
 * requires user authentication, wraps it for the scan and starts it. The platform then calls back
 * into the overridden methods, which update the views and, after a short delay, tell the listener.
 * Error messages are reset to the default prompt by a shared runnable posted on the status view,
 * and stopListening marks the session cancelled so that late errors are ignored.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;

import com.talrotia.library.android.util.AppHelper;
import com.ettrade.ssplus.android.mib.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Class used for authenticate user with a fingerprint sensor
 */
@TargetApi(23)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

	/**
	 * Callback interface used to communicate the result with
	 * the class that use the fingerprint sensor
	 */
	public interface AuthListener {
		/**
		 * Called 1.6 s after an authentication error that was not caused by stopListening.
		 */
		void onCancel();
		/**
		 * Called 1.3 s after a successful scan.
		 */
		void onUsePassword();
		/**
		 * Called right away on each unrecognised finger, while the scan stays active.
		 */
		void onFailed();
	}

	private final FingerprintManager manager;
	private final ImageView icon;
	private final TextView statusView;
	private final AuthListener listener;
	/**
	 * Non-null only while a scan started by startListening has not been stopped.
	 */
	private CancellationSignal cancelSignal;
	private TextView clueView;
	private LinearLayout bottomGroup;
	/**
	 * Set before cancelling so that onAuthenticationError, which the platform also reports for a
	 * cancelled scan, neither shows an error nor calls onCancel.
	 */
	private boolean cancelled;

	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private Cipher cipher;


	/**
	 * Constructor (use {@link FingerprintAuthenticator.Builder})
	 */
	private FingerprintAuthenticator(FingerprintManager manager,
	                                 ImageView icon,
	                                 TextView statusView,
	                                 AuthListener listener) {
		this.manager = manager;
		this.icon = icon;
		this.statusView = statusView;
		this.listener = listener;
	}
	
	/**
	 * Builds the cipher for the crypto object: generates a fresh key under the same alias on every
	 * call, loads the keystore and initialises AES/CBC/PKCS7 encryption with that key. Returns
	 * false on any listed keystore or cipher exception, while failures inside createKey throw
	 * instead.
	 */
	private boolean initCipher() {
		try {
			if (keyStore == null) {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
			}
			createKey();
			// The Android keystore must be loaded before entries can be read from it.
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("my_key", null);
			cipher = Cipher.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES + "/"
					+ android.security.keystore.KeyProperties.BLOCK_MODE_CBC + "/"
					+ android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7);
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (NoSuchPaddingException | KeyStoreException
				| CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			return false;
		}
		return true;
	}

	/**
	 * Restores the default prompt, black text and plain icon; showError posts it and success
	 * removes it.
	 */
	Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			statusView.setTextColor(statusView.getResources().getColor(R.color.black, null));
			statusView.setText(statusView.getResources().getText(R.string.tfa_fingerprint_status_msg));
			icon.setBackgroundResource(R.drawable.tfa_fingerprint_icon);
		}
	};

	/**
	 * Shows the try-again message and schedules the reset 1.6 s later; removing any pending reset
	 * first means repeated errors push the reset back instead of stacking several.
	 */
	private void showError(CharSequence error) {
		icon.setBackgroundResource(R.drawable.tfa_fingerprint_icon);
		statusView.setText(statusView.getResources().getText(R.string.tfa_reg_touchId_tryAgain));
		statusView.removeCallbacks(resetRunnable);
		statusView.postDelayed(resetRunnable, 1600);
	}

	/**
	 * Optional views that are hidden on success; without them the success path leaves the layout
	 * unchanged.
	 */
	public void setViews(TextView clueMsg, LinearLayout bottomGroup) {
		this.clueView = clueMsg;
		this.bottomGroup = bottomGroup;
	}

	/**
	 * Generates the AES key under the "my_key" alias with CBC and PKCS7. Because user
	 * authentication is required, the key can only be used once the user authenticates, which is
	 * why the cipher goes through the fingerprint scan. Provider or parameter failures become an
	 * unchecked RuntimeException.
	 */
	public void createKey() {
		try {
			keyGenerator = KeyGenerator.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			// Set the alias of the entry in Android KeyStore where the key will appear
			// and the purposes in the constructor of the Builder
			keyGenerator.init(new KeyGenParameterSpec.Builder("my_key",
					android.security.keystore.KeyProperties.PURPOSE_ENCRYPT |
							android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		} catch (NoSuchProviderException
				| NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e);
		}
	}

	public Runnable getResetRunnable() {
		return resetRunnable;
	}
	
	/**
	 * Requires sensor hardware, at least one enrolled fingerprint and a secured lock screen; the
	 * keyguard service is read through the icon's context.
	 */
	public boolean isAvailable() {
		return manager.isHardwareDetected()
				&& manager.hasEnrolledFingerprints()
				&& ((KeyguardManager) icon.getContext().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
	}

	/**
	 * The key is generated before the availability check, so a failed check still leaves a new key
	 * in the keystore while no scan starts.
	 */
	public void startListening() {
		if (initCipher()) {
			FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

			if (!isAvailable()) {
				return;
			}

			// A fresh signal is made each time because a cancelled signal stays cancelled;
			// clearing the flag lets errors from this scan be shown.
			cancelSignal = new CancellationSignal();
			cancelled = false;
			// Passes this object as the callback, so results arrive in the overrides below.
			manager.authenticate(cryptoObject, cancelSignal, 0, this, null);

			// By default show the fingerprint image
			icon.setBackgroundResource(R.drawable.tfa_fingerprint_icon);
		}
	}

	/**
	 * Acts only while a scan is running; clearing the signal turns a second call into a no-op.
	 */
	public void stopListening() {
		if (cancelSignal != null) {
			cancelled = true;
			cancelSignal.cancel();
			cancelSignal = null;
		}
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		// Errors after stopListening are skipped; any other error shows the try-again message and
		// then, after the same 1.6 s as the reset, reports a cancel to the listener.
		if (!cancelled) {
			showError(errString);
			icon.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			}, 1600);
		}
	}

	@Override
	public void onAuthenticationFailed() {
		showError("Fingerprint not recognized. Try again");
		// The listener hears about every mismatch so it can change its buttons while the scan goes
		// on.
		listener.onFailed();
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		// Hints such as a partial touch get the same try-again feedback.
		showError(helpString);
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		// Removing a pending reset keeps it from overwriting the verified state.
		statusView.removeCallbacks(resetRunnable);
		icon.setBackgroundResource(R.drawable.tfa_fingerprint_verified);
		statusView.setTextColor(statusView.getResources().getColor(R.color.black, null));
		statusView.setText(statusView.getResources().getText(R.string.tfa_reg_touchId_verified));
		// With the optional views set, the icon grows to 80 dp and the hint and bottom row are
		// hidden, leaving only the verified state on screen.
		if(clueView !=null && bottomGroup !=null) {
			icon.getLayoutParams().width = (int) AppHelper.dpToPx(AppFacade.getAppContext(), 80.0F);
			icon.getLayoutParams().height = (int) AppHelper.dpToPx(AppFacade.getAppContext(), 80.0F);
			clueView.setVisibility(View.GONE);
			bottomGroup.setVisibility(View.GONE);
		}
		// The delay lets the verified icon show before the listener is told.
		icon.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onUsePassword();
			}
		}, 1300);
	}

	/**
	 * Builder class for {@link FingerprintAuthenticator} in which dependencies can be specified.
	 */
	public static class Builder {

		private final FingerprintManager manager;

		/**
		 * Constructs a new instance of {@link FingerprintAuthenticator.Builder}.
		 *
		 * @param manager used to access fingerprint manager
		 */
		public Builder(FingerprintManager manager) {
			this.manager = manager;
		}

		/**
		 * Create resulting {@link FingerprintAuthenticator} object.
		 *
		 * @param icon The image view for the fingerprint icon
		 * @param statusView The text view for instructions and error messages
		 * @param listener The callback listener to notify the class/component who use the fingerprint sensor
		 * @return an instance of FingerprintAuthenticator
		 */
		public FingerprintAuthenticator create(ImageView icon,
		                                       TextView statusView,
		                                       AuthListener listener) {
			return new FingerprintAuthenticator(manager, icon, statusView, listener);
		}
	}

}
