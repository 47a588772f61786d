/*
 * Produces a six-digit time-based code: the Base32 secret is decoded, converted to uppercase hex
 * and passed to HmacOtp.generateHotp with the hex count of 30-second steps since the epoch; any
 * failure is logged and yields an empty string.
 */
package app.otp;

import app.log.Logger;

public class TotpGenerator {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking keeps each byte non-negative, so -1 becomes 255 and prints as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String generateTotp(String secret) {
        try {
            secret = secret.replace(" ", "");
            String key = toHex(Base32.decode(secret.toUpperCase()));

            String challenge = Long.toHexString(System.currentTimeMillis() / 1000 / 30).toUpperCase();

            return HmacOtp.generateHotp(key, challenge, "6");
        } catch (Exception e ) {
            Logger.error("TFAUtils", "Fail to generate TOTP with the given key" + e );
        }
        return "";
    }

}
