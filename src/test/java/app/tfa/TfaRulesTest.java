/*
 * Checks TotpGenerator against HmacOtp using the same seed and time step. Also checks that
 * AesCipher round-trips a stored secret under the key it was made with and throws
 * GeneralSecurityException under a different key.
 */
package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import app.otp.HmacOtp;
import app.otp.TotpGenerator;
import java.security.GeneralSecurityException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Robolectric for android.util.Log, which the failure path writes to
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TfaRulesTest {

    @Test
    public void totpIsTheSixDigitHmacSha256CodeOfTheCurrentThirtySecondStep() {
        // RFC 6238's SHA-256 seed "1234...9012" in Base32, typed in lower case with spaces
        String seedHex = "3132333435363738393031323334353637383930313233343536373839303132";
        long step;
        String code;
        // The step is read before and after generating; if a 30-second boundary passes in between,
        // the loop repeats, so the code and the step always belong together.
        do {
            step = System.currentTimeMillis() / 30000;
            code = TotpGenerator.generateTotp("gezd gnbv gy3t qojq gezd gnbv gy3t qojq gezd gnbv gy3t qojq geza");
        } while (step != System.currentTimeMillis() / 30000);
        // The step goes in as a hex string and the digit count as "6", the forms generateHotp
        // takes here, and the TOTP must equal that HOTP.
        assertEquals(HmacOtp.generateHotp(seedHex, Long.toHexString(step), "6"), code);
        // Input that is not Base32 gives an empty string instead of an exception.
        assertEquals("", TotpGenerator.generateTotp("not base32!"));
    }

    @Test
    public void storedSecretsRoundTripUnderTheirKeyAndFailUnderAnother() throws Exception {
        String key = "demo|device-1|TC|1234";
        String stored = AesCipher.encrypt(key, "JBSWY3DPEHPK3PXP");
        // The stored form must differ from the plain secret it holds.
        assertNotEquals("JBSWY3DPEHPK3PXP", stored);
        assertEquals("JBSWY3DPEHPK3PXP", AesCipher.decrypt(key, stored));
        try {
            // a changed device id or locale gives another key: TfaUtils answers DECRYPT_FAILED
            AesCipher.decrypt("demo|device-2|TC|1234", stored);
            fail("decrypted under the wrong key");
        } catch (GeneralSecurityException expected) {
        }
    }
}
