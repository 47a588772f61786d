/*
 * Round-trips strings through AES. encrypt turns UTF-8 text into Base64 without line breaks, and
 * decrypt expects exactly that form back. The byte-level methods accept any key and IV from their
 * caller.
 */
package app.tfa;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a key derived from the SHA-256 hash
 * of the given key string and a zero IV.
 */
public final class AesCipher {
	/**
	 * Returns decrypted ciphertext
	 */
	public static String decrypt(String key, String ciphertext)
			throws GeneralSecurityException {
		// Only the UTF-8 lookup is caught here. A malformed Base64 string fails in Base64.decode
		// with IllegalArgumentException, and a wrong key or damaged data fails in the cipher with
		// a GeneralSecurityException subclass.
		try {
			SecretKeySpec sks = deriveKey(key);
			byte[] bytes = Base64.decode(ciphertext, Base64.NO_WRAP);
			bytes = decryptBytes(sks, zeroIv, bytes);
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * A new Cipher is created on each call, so calls share no cipher state. iv must be 16 bytes,
	 * and the input length must be a multiple of 16 or doFinal throws IllegalBlockSizeException; a
	 * wrong key usually surfaces as BadPaddingException.
	 */
	public static byte[] decryptBytes(SecretKeySpec key, byte[] iv, byte[] bytes)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		bytes = cipher.doFinal(bytes);
		return bytes;
	}

	/**
	 * Returns Base64 encrypted ciphertext
	 */
	public static String encrypt(String key, String cleartext)
			throws GeneralSecurityException {
		try {
			SecretKeySpec sks = deriveKey(key);
			byte[] encrypted = encryptBytes(sks, zeroIv, cleartext.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input gives 16 bytes of output and a
	 * 16-byte input gives 32.
	 */
	public static byte[] encryptBytes(SecretKeySpec key, byte[] iv, byte[] bytes)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(bytes);
	}

	/**
	 * SHA-256 always yields 32 bytes, so the result is a 256-bit AES key whatever the passphrase
	 * length, and the same passphrase always gives the same key.
	 */
	private static SecretKeySpec deriveKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = key.getBytes("UTF-8");
		digest.update(bytes, 0, bytes.length);
		bytes = digest.digest();
		return new SecretKeySpec(bytes, "AES");
	}

	private static final byte[] zeroBlock = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	private static final byte[] zeroIv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0 };
}
