/*
 * Checks the pending-login path, with the test itself playing the user's registered device through
 * TfaRequests and deviceId=other-device. That device registers with the mailed code, and its TOTP
 * secret is recovered. This device then logs in, and the other device approves it. call() turns
 * each callback request into a blocking one that returns the reply text, so the requests run
 * strictly in order. The waits read static state in TfaLoginHelper, TradeConnection and
 * TradeStorage, which the approval has to change.
 */
package com.talrotia.android.iq.tfa;

import static org.junit.Assert.assertTrue;


import app.core2.TfaLoginHelper;
import app.login.AppConfig;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.otp.TotpGenerator;
import app.tfa.AesCipher;
import app.tfa.TfaRequests;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.TfaRoutes;
import testsupport.MainScreen;

/**
 * This device's login waits (pending dialog) until the user's registered device approves it; the approval
 * comes as the trading socket's totpAuth message, which MainActivity hands to the waiting dialog. Its own JVM: TfaJobTest's
 * start leaves this device registered and its trading socket open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TfaPendingLoginJobTest {

    @Test
    public void aLoginWaitsUntilTheRegisteredDeviceApprovesAndTheSocketsTotpAuthLetsItGoOn() throws Exception {
        MainActivity main = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        // the user's registered device (requests as another device would send them): its login, then its registration
        String other = "deviceId=other-device";
        // The other device logs in first; its reply is only waited for, not checked.
        call(r -> TfaRequests.tfaLogin(r::set, e -> r.set(e.toString()), "loginId=demo&password=demo1234&" + other));
        call(r -> TfaRequests.totpStartRegistration(r::set, e -> r.set(e.toString()), ""));
        // The code is everything after the mail's last dash, so "Code AB-123456" gives 123456.
        String mail = TfaRoutes.mail("demo"), code = mail.substring(mail.lastIndexOf('-') + 1);
        String key = new JSONObject(call(r -> TfaRequests.totpRegister(r::set, e -> r.set(e.toString()), "otRegCode=" + code + "&" + other))).getString("mobileSecurityKey");
        // The first argument joins the device id and AppConfig.localeName with "|", and the second
        // is the registration's mobileSecurityKey; the result feeds TotpGenerator below.
        String secret = AesCipher.decrypt("other-device|" + AppConfig.localeName, key);

        MainScreen.logIn(main, "demo", "demo1234");
        MainScreen.waitFor(() -> TfaLoginHelper.tfaDialog != null && TfaLoginHelper.tfaDialog.isShowing() && TradeConnection.isConnected()
                && !TradeConnection.resumeAllowed.get(), 20000); // pending, its socket open and its session resumed on it

        // The other device's status request returns randomAuthKey, which ties its approval to this
        // pending login.
        String auth = new JSONObject(call(r -> TfaRequests.requestLoginStatus(r::set, e -> r.set(e.toString()), other))).getString("randomAuthKey");
        // The command name is AppConfig.currency followed by totpAuthByTokenDevice, and the TOTP
        // is generated at the moment of sending.
        String approved = call(r -> TfaRequests.sendCommand(r::set, e -> r.set(e.toString()), AppConfig.currency + "totpAuthByTokenDevice",
                other + "&randomAuthKey=" + auth + "&totp=" + TotpGenerator.generateTotp(secret)));
        assertTrue(approved, approved.contains("\"returnCode\":\"0\""));
        // The dialog must close and the client list must fill, which shows the login went on after
        // the approval.
        MainScreen.waitFor(() -> !TfaLoginHelper.tfaDialog.isShowing() && TradeStorage.getClients() != null && !TradeStorage.getClients().isEmpty(), 20000);
    }

    /**
     * Runs one request with a fresh reference and waits up to 10 s for its reply or error text. It
     * returns what was set, and MainScreen.waitFor handles any timeout.
     */
    private static String call(Consumer<AtomicReference<String>> request) throws InterruptedException {
        AtomicReference<String> reply = new AtomicReference<>();
        request.accept(reply);
        MainScreen.waitFor(() -> reply.get() != null, 10000);
        return reply.get();
    }
}
