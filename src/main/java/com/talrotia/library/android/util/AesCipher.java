/*
 * Encrypts a string with AES and returns the ciphertext as lowercase hex. encryptToHex takes the
 * key from getKey, encryptBytes turns data and key into UTF-8 bytes, doCipher runs one
 * AES/ECB/PKCS7Padding doFinal, and toHex renders each byte as two characters.
 */
package com.talrotia.library.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher{

	public AesCipher() {

	}

	public static AesCipher INSTANCE = new AesCipher();

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	/**
	 * Masking with 0xff keeps negative bytes from sign-extending, so each byte maps to 0–255 and
	 * yields high then low nibble, e.g. byte -1 → 255 → "ff", 10 → "0a".
	 */
	private String toHex(byte[] bytesValue) {
		char[] resultCharArray =new char[bytesValue.length * 2];

		int index = 0;
		for (byte b : bytesValue) {
			int i = b & 0xff;
			resultCharArray[index++] = HEX_DIGITS[i >>> 4];
			resultCharArray[index++] = HEX_DIGITS[i & 0xf];
		}

		return new String(resultCharArray);
	}

	/**
	 * A new Cipher is built per call. init throws InvalidKeyException unless the key is 16, 24 or
	 * 32 bytes; with PKCS7 padding, output is a whole number of 16-byte blocks, e.g. 5 data bytes
	 * → 16.
	 */
	private byte[] doCipher(byte[] dataValue, byte[] keyValue, int mode)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] resultByteArray;
		SecretKeySpec key = new SecretKeySpec(keyValue, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		cipher.init(mode, key);
		resultByteArray = cipher.doFinal(dataValue);

		return resultByteArray;
	}

	private byte[] encryptBytes(String dataValue, String keyValue)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		return doCipher(dataValue.getBytes("UTF-8"), keyValue.getBytes("UTF-8"),
				Cipher.ENCRYPT_MODE);
	}


	private String getKey(){
		return "YOUR_AES_KEY_16B";
	}

	public String encryptToHex(String dataValue)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		return toHex(encryptBytes(dataValue, getKey()));
	}


}
