package app.otp;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacOtp {

    /**
     * Powers of ten used to cut the OTP down to the requested number of digits.
     *                                0  1   2    3     4      5       6        7         8
     */
    private static final int[] DIGITS_POWER = {1,10,100,1000,10000,100000,1000000,10000000,100000000 };

/**
 * Produces an HOTP-style code from a hex key and a hex counter, truncated to the given number of
 * digits.
 */
private static String computeOtp( String secret, String challenge, String digits, String hmacAlgo ) {

    int codeDigits;    // number of digits in the OTP
    String result;
    byte[] challengeBA;
    byte[] keyBytes;

    // Digits must lie between 0 and 8, because DIGITS_POWER only has entries up to index 8.
    codeDigits = Integer.decode( digits );
    // Left-padding to 16 hex digits makes the counter exactly 8 bytes long.
    while ( challenge.length() < 16 )
        challenge = "0" + challenge;

    // Using the counter
    // First 8 bytes are for the movingFactor
    challengeBA = toKeyBytes( challenge );
    keyBytes = toKeyBytes( secret );
    // HMAC of the counter bytes with the key
    byte[] hash = hmac( hmacAlgo, keyBytes, challengeBA );

    // put selected bytes into result int
    int offset = hash[ hash.length - 1 ] & 0xf; // младшие 4 бита последнего байта задают смещение в хэше
    // The top bit is masked off so the 31-bit value stays non-negative before the modulo.
    int binary =
            ((hash[ offset] & 0x7f) << 24
                    | (hash[offset + 1] & 0xff) << 16
                    | (hash[offset + 2] & 0xff) << 8
                    | (hash[offset + 3] & 0xff));

    int otp = binary % DIGITS_POWER[ codeDigits];
    result = Integer.toString(otp);
    // Leading zeros are restored, so 4321 with 6 digits becomes "004321".
    while (result.length() < codeDigits) {
        result = "0" + result;
    }
    return result;
}

public static String generateHotp(String secret, String challenge, String digits ) {
    return computeOtp( secret, challenge, digits, "HmacSHA256");
}

private static byte[] toKeyBytes(String hex) {
    // A leading "10" keeps leading zero bytes of the hex value; the extra first byte is then
    // dropped, so "00ff" gives bytes 00 ff.
    BigInteger val = new BigInteger("10"+hex, 16);
    byte[] b = val.toByteArray();
    byte[] rv = new byte[b.length-1];
    for (int i =0;i< rv.length; i++) {
        rv[i] = b[i+1];
    }

    return rv;
}

private static byte[] hmac( String algo, byte[] key, byte[] data) {
    try {
        Mac mac = Mac.getInstance(algo);
        // Any byte array is accepted as the key; an empty key makes SecretKeySpec throw.
        mac.init(new SecretKeySpec(key, "RAW") );
        return mac.doFinal( data );
    } catch (GeneralSecurityException gse) {
        // Checked crypto errors are rethrown unchecked, so computeOtp declares no exceptions.
        throw new UndeclaredThrowableException(gse);
    }
}
}
