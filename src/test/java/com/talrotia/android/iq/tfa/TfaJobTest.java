package com.talrotia.android.iq.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.core2.LoginParams;
import app.core2.TfaLoginHelper;
import app.fingerprint.FingerprintDialogTest;
import app.login.AppConfig;
import app.tfa.EmailRegistrationFragment;
import app.tfa.SetupCompleteFragment;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import java.security.Security;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.TfaRoutes;
import testsupport.MainScreen;

/** Issue 10, jobs 2 and 3: 2FA registration (e-mail code, PIN, setup complete with fingerprint), then approving another device's login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TfaJobTest {

    @Test
    public void registrationByMailCodeWithFingerprintThenAnotherDevicesLoginIsApprovedByTotp() throws Exception {
        Context device = RuntimeEnvironment.getApplication(); // a fingerprint sensor with a finger enrolled, a secure lock screen
        Security.addProvider(new FingerprintDialogTest.DeviceKeyStore());
        shadowOf(device.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(device.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(device.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        MainActivity main = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "demo", "demo1234");
        MainScreen.waitFor(() -> LoginParams.valueMap != null && "demo".equals(LoginParams.valueMap.get("loginId")), 20000);

        TfaLoginHelper.startTfaRegistration("NR");
        TFARegistration reg = Robolectric.buildActivity(TFARegistration.class, MainScreen.waitForStart(TFARegistration.class, 5000)).setup().get();
        reg.findViewById(R.id.tfa_activateNow).performClick();
        MainScreen.waitFor(() -> reg.currentFragment instanceof EmailRegistrationFragment && reg.currentFragment.getView() != null, 10000);
        reg.findViewById(R.id.tfa_reg_email_sendNow).performClick();
        MainScreen.waitFor(() -> ((TextView) reg.findViewById(R.id.tfa_otRegCodePrefix)).length() > 0, 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "sent": on to the code step
        String mail = TfaRoutes.mail("demo"), prefix = ((TextView) reg.findViewById(R.id.tfa_otRegCodePrefix)).getText().toString();
        assertTrue(mail, mail.contains(prefix + "-"));
        ((EditText) reg.findViewById(R.id.tfa_email_pinEditText)).setText(mail.substring(mail.indexOf(prefix + "-") + prefix.length() + 1));
        reg.findViewById(R.id.tfa_reg_go_reg).performClick();
        MainScreen.waitFor(() -> reg.currentFragment instanceof SetupCompleteFragment && reg.currentFragment.getView() != null, 10000);
        assertTrue(TfaUtils.hasStoredCredentials(reg));
        assertTrue(reg.findViewById(R.id.tfa_setup_fingerprintGroup).isShown());
        reg.findViewById(R.id.tfa_setup_fingerprintGroup).performClick(); // enable fingerprint: "now", then the finger
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tfa_setup_touchId_now).performClick();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(TfaUtils.fingerprintEnabled && reg.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE).getBoolean("isOpenFingerprintKey", false));
        MainScreen.waitFor(reg::isFinishing, 10000); // then on to login: the first TOTP, checked by the stand-in
        assertEquals("NR", shadowOf(reg).getResultIntent().getStringExtra("tfaStatus"));

        // another device logs in as demo: it waits until this device approves with its TOTP
        AtomicReference<String> other = new AtomicReference<>();
        TfaRequests.tfaLogin(other::set, e -> other.set(e.toString()), "loginId=demo&password=demo1234&deviceId=other-device");
        MainScreen.waitFor(() -> other.get() != null, 10000);
        assertTrue(other.get(), other.get().contains("\"tfAuthStatus\":\"R\""));
        main.onResume2();
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tfa_auth_external_auth_button) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tfa_auth_external_auth_button).performClick();
        MainScreen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && reg.getString(R.string.tfa_auth_external_loginsuccess_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
    }
}
