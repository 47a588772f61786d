/*
 * Encrypts and decrypts strings with a DES key built from a caller-supplied string. encrypt turns
 * the plaintext into UTF-8 bytes, runs them through desEncrypt and Base64-encodes the result.
 * decrypt reverses this: it Base64-decodes, runs desDecrypt and builds a string from the bytes.
 * Each helper builds a new key and Cipher on every call, so calls share no state.
 */
package app.core2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	protected final static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f' };

	/**
	 * Null ciphertext returns null before any work, but a null key throws NullPointerException at
	 * getBytes. The decrypted bytes become a String with the platform default charset, not the
	 * explicit UTF-8 used by encrypt.
	 */
	public static String decrypt(String encryptedText, String key) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (encryptedText == null) {
			return null;
		}
		byte[] encryptBytes = Base64.decode(encryptedText, Base64.DEFAULT);
		byte[] decodeBytes = desDecrypt(encryptBytes, key.getBytes("utf-8"));

		return new String(decodeBytes);
	}

	private static byte[] desDecrypt(byte[] src, byte[] key) throws InvalidKeySpecException, NoSuchAlgorithmException,
			InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		// DESKeySpec reads only the first 8 key bytes and throws InvalidKeyException when fewer
		// are given. For example, "abcdefgh12" and "abcdefghXY" produce the same key.
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		// "DES" with no mode or padding uses the provider's default transformation, so encrypt and
		// decrypt match only because both request the same string.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

		// Input that is not a whole number of 8-byte blocks, or that was made with another key,
		// surfaces here as IllegalBlockSizeException or BadPaddingException.
		return cipher.doFinal(src);
	}

	public static String encrypt(String plainText, String encryptKey) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Unlike decrypt, there is no null guard, so a null plainText throws NullPointerException
		// here.
		byte[] plainBytes = plainText.getBytes("utf-8");
		byte[] encryptBytes = desEncrypt(plainBytes, encryptKey.getBytes("utf-8"));
		// Base64.DEFAULT inserts line breaks into long output and ends with a newline; decrypt's
		// DEFAULT decode accepts them.
		return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
	}

	private static byte[] desEncrypt(byte[] src, byte[] key) throws BadPaddingException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidKeySpecException, IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
		return cipher.doFinal(src);
	}

}
