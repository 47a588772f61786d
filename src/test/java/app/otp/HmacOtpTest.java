/*
 * Checks HmacOtp.generateHotp against fixed six-digit codes, passing the hex seed, the time step
 * as a hex string and the digit count as a string.
 */
package app.otp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HmacOtpTest {
    // RFC 6238's SHA-256 seed, 32 bytes of "1234567890..." in hex
    private static final String SEED = "3132333435363738393031323334353637383930313233343536373839303132";

    /**
     * Integer division turns 59 s into step 1 and 1111111109 s into 37037036, and Long.toHexString
     * passes these unpadded as "1" and "23523ec".
     */
    @Test
    public void sixDigitCodesFollowTheRfcVectorsAtThirtySecondSteps() {
        // T = 59 s -> step 1; T = 1111111109 s -> step 0x23523EC (RFC 6238 appendix B, last six digits)
        assertEquals("119246", HmacOtp.generateHotp(SEED, Long.toHexString(59 / 30), "6"));
        assertEquals("084774", HmacOtp.generateHotp(SEED, Long.toHexString(1111111109L / 30), "6"));
    }
}
