/*
 * Encrypts text with Triple-DES in ECB mode with no cipher padding, and can return the result
 * URL-encoded. Because NoPadding accepts only whole 8-byte blocks, padToBlockSize first appends
 * spaces to the text. The Cipher and Key are static and shared, and encrypt is synchronized
 * because it re-initialises them on every call.
 */
package app.log;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesEncryptor {

    private static Cipher cipher;

    private static Key key;
    private static byte[] keyBytes = "PLACEHOLDER_DESEDE_KEY__".getBytes();

    static {
        // Setup failures are only printed; cipher is then left null for every later call.
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        } catch (NoSuchPaddingException e) {
            System.err.println("No such padding method");
            System.err.println(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            System.err.println("No such algorithm");
            System.err.println(e.getMessage());
        }
    }

    /**
     * Pads with spaces until the byte length, in the platform default charset, is a multiple of 8.
     * Example: a 10-byte string has tail 2, so 6 spaces are added, giving 16 bytes. Null input
     * returns null.
     */
    private static String padToBlockSize(String plainText) {
        int padLength;
        StringBuffer result = new StringBuffer();

        if (plainText == null) return null;

        result.append(plainText);

        int tail = plainText.getBytes().length % 8;
        if (tail != 0) padLength = 8 - tail;
        else padLength = 0;

        for (int i = 0; i < padLength; i++) {
            result.append(" ");
        }

        return result.toString();
    }

    public static String encryptForUrl(String plainText) {
        String result = null;
        try {
            byte[] data = encrypt(plainText, keyBytes);
            // ISO-8859-1 maps each ciphertext byte 0–255 to exactly one char, and URL encoding
            // then makes the result text that can travel in a URL. Any exception, including a null
            // from encrypt, gives a null result.
            result = URLEncoder.encode(
                    new String(data, "ISO-8859-1"),
                    "UTF-8"
            );
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds a DESede key from key1, pads and encrypts the text. On key, padding or block-size
     * errors, it prints the error and returns null instead of throwing.
     */
    public synchronized static byte[] encrypt(String plainText, byte[] key1) {
        try {
            key = new SecretKeySpec(key1, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            plainText = padToBlockSize(plainText);
            byte[] plainBytes = plainText.getBytes();
            return cipher.doFinal(plainBytes);
        } catch (InvalidKeyException e) {
            System.err.println("Error in performing password encryption");
            System.err.println("Invalid key is given to Cipher.init");
            System.err.println(e.getMessage());
        } catch (BadPaddingException e) {
            e.printStackTrace(System.err);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }
}
