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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core2.LoginParams;
import app.fingerprint.FingerprintDialogTest;
import app.login.AppConfig;
import app.tfa.EmailRegistrationFragment;
import app.tfa.SetupCompleteFragment;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;
import app.trade2.TradeApi;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.mq.setting.SettingFragment;

import java.security.Security;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.StandInServer;
import stubserver.TfaRoutes;
import testsupport.MainScreen;
import testsupport.OnScreen;

/**
 * A user with no bound device logs in: 2FA registration (e-mail code, PIN, setup complete with fingerprint), approving another
 * device's login, and unregistering from the settings page; a refused send answered after the screen turned.
 */
// by name: the refused send first, while its login's session is the stand-in's only one
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TfaJobTest {

    /** The screen turned (recreated) while a send the server refuses (the session ended) is on its way: the old step's reply is dropped, nothing throws. */
    @Test
    public void aRefusedSendAnsweredAfterTheScreenTurnedIsDropped() throws Exception {
        MainActivity main = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "twofa", "twofa1234");
        ActivityController<TFARegistration> screen = Robolectric.buildActivity(TFARegistration.class, MainScreen.waitForStart(TFARegistration.class, 20000)).setup();
        TFARegistration reg = screen.get();
        reg.findViewById(R.id.tfa_activateNow).performClick();
        MainScreen.waitFor(() -> reg.currentFragment instanceof EmailRegistrationFragment && reg.currentFragment.getView() != null, 10000);
        String session = LoginParams.valueMap.get("sessionId");
        TradeApi.logout(session); // the session ends: the stand-in refuses the send (RTN00003)
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("logout.do") && l.contains(session)), 10000);
        View loading = reg.findViewById(R.id.tfa_fullScreenLoading);
        reg.findViewById(R.id.tfa_reg_email_sendNow).performClick();
        screen.recreate();
        MainScreen.waitFor(() -> loading.getVisibility() == View.GONE, 10000);
    }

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
        MainScreen.logIn(main, "twofa", "twofa1234"); // its login answers tfAuthStatus NR: the registration starts
        TFARegistration reg = Robolectric.buildActivity(TFARegistration.class, MainScreen.waitForStart(TFARegistration.class, 20000)).setup().get();
        assertTrue(OnScreen.laidOut(reg, reg.findViewById(R.id.tfa_register_msg1)) && OnScreen.laidOut(reg, reg.findViewById(R.id.tfa_activateNow)));
        reg.findViewById(R.id.tfa_activateNow).performClick();
        MainScreen.waitFor(() -> reg.currentFragment instanceof EmailRegistrationFragment && reg.currentFragment.getView() != null, 10000);
        reg.findViewById(R.id.tfa_reg_email_sendNow).performClick();
        MainScreen.waitFor(() -> ((TextView) reg.findViewById(R.id.tfa_otRegCodePrefix)).length() > 0, 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "sent": on to the code step
        String mail = TfaRoutes.mail("twofa"), prefix = ((TextView) reg.findViewById(R.id.tfa_otRegCodePrefix)).getText().toString();
        assertTrue(mail, mail.contains(prefix + "-"));
        MainScreen.idle(); // the code step, shown once the dialog is confirmed
        assertTrue(OnScreen.laidOut(reg, reg.findViewById(R.id.tfa_email_pinEditText)) && OnScreen.laidOut(reg, reg.findViewById(R.id.tfa_reg_go_reg)));
        ((EditText) reg.findViewById(R.id.tfa_email_pinEditText)).setText(mail.substring(mail.indexOf(prefix + "-") + prefix.length() + 1));
        reg.findViewById(R.id.tfa_reg_go_reg).performClick();
        MainScreen.waitFor(() -> reg.currentFragment instanceof SetupCompleteFragment && reg.currentFragment.getView() != null, 10000);
        assertTrue(TfaUtils.hasStoredCredentials(reg));
        assertTrue(OnScreen.laidOut(reg, reg.findViewById(R.id.tfa_setup_fingerprintGroup)));
        reg.findViewById(R.id.tfa_setup_fingerprintGroup).performClick(); // enable fingerprint: "now", then the finger
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tfa_setup_touchId_now).performClick();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(TfaUtils.fingerprintEnabled && reg.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE).getBoolean("isOpenFingerprintKey", false));
        MainScreen.waitFor(reg::isFinishing, 10000); // then on to login: the first TOTP, checked by the stand-in
        assertEquals("NR", shadowOf(reg).getResultIntent().getStringExtra("tfaStatus"));

        // another device logs in as twofa: it waits until this device approves with its TOTP
        AtomicReference<String> other = new AtomicReference<>();
        TfaRequests.tfaLogin(other::set, e -> other.set(e.toString()), "loginId=twofa&password=twofa1234&deviceId=other-device");
        MainScreen.waitFor(() -> other.get() != null, 10000);
        assertTrue(other.get(), other.get().contains("\"tfAuthStatus\":\"R\""));
        main.onResume2();
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tfa_auth_external_auth_button) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tfa_auth_external_auth_button).performClick();
        MainScreen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && reg.getString(R.string.tfa_auth_external_loginsuccess_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);

        // unregistered from the settings page: no device is bound, so a login is offered the registration again
        SettingFragment settings = (SettingFragment) MainScreen.open(main, 99);
        settings.getView().findViewById(R.id.setting_unregister_tfa_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> reg.getString(R.string.tfa_unreg_title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
        AtomicReference<String> again = new AtomicReference<>();
        TfaRequests.tfaLogin(again::set, e -> again.set(e.toString()), "loginId=twofa&password=twofa1234&deviceId=other-device");
        MainScreen.waitFor(() -> again.get() != null, 10000);
        assertTrue(again.get(), again.get().contains("\"tfAuthStatus\":\"NR\""));
    }
}
