/*
 * Encrypts strings with Triple DES (DESede) in ECB mode with PKCS5 padding and returns the
 * ciphertext as lowercase hex. Keys are first right-padded with "0" to 24 characters by padKey24,
 * then converted to a DESede key spec, and toHex turns the cipher bytes into text.
 */
package com.talrotia.library.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Utility class for cryptographic services.
 */
public class CryptoUtils {
	
    /**
     * Characters for hex-encoding.
     */
    protected static final char[] hexChars = {
    	        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    	};

    /**
     * Hex-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param data  The data to convert.
     * @return  A string of hexadecimal characters, twice the length of data.
     */
    public static String toHex ( byte[] data ) {
        // Every byte becomes exactly two characters, so an empty array gives an empty string and a
        // null array throws.
        char[] out = new char[ data.length*2 ];
        for( int i=0; i<data.length; i++) {
            // The mask keeps negative bytes from sign-extending: byte -16 (0xF0) becomes 240,
            // giving "f0" and not an index out of range.
            int d = (int)data[i] & 0xFF;
            out[ 2*i + 0 ] = hexChars[( d >>> 4)];
            out[ 2*i + 1 ] = hexChars[( d & 0xF )];
        }
        return new String( out );
    }
    
    /**
     * Encrypt the specified string using the DesEDE algorithm which the specified key.
     * If the length of key is small than 24, then the key will be padded with zero until the length is 24
     * 
     * @param str the string to be encrypted
     * @param key the key for string encrypting with the desEde algorithm
     * @return the hex encoding form of the encrypted string
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptDesEde(String str, String key) 
    		throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, 
    				InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        
        // getBytes() uses the platform default charset; DESedeKeySpec reads the first 24 bytes, so
        // characters past 24 bytes are ignored, and multi-byte characters can fill 24 bytes with
        // fewer than 24 characters.
        KeySpec ks = new DESedeKeySpec(padKey24(key).getBytes());
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        SecretKey secretKey = skf.generateSecret(ks);
        // ECB takes no IV, so init needs only the key, and the same plaintext with the same key
        // always gives the same hex.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        
        // PKCS5 pads up to the next multiple of 8 bytes, so 5 UTF-8 bytes encrypt to 8 bytes (16
        // hex characters) and 8 bytes encrypt to 16 (32 hex characters).
        byte[] valueInByte = cipher.doFinal(str.getBytes("utf-8"));
        
        return toHex(valueInByte);
    }
    
    /**
     * Pad the key with zero until the length of key is 24
     * 
     * @param key the key to pad
     * @return the key after padding with zero
     */
    public static String padKey24(String key) {        
        // Pads by character count, so "abc" gains 21 zeros to reach 24 characters; keys of 24 or
        // more are returned unchanged, and a null key throws.
        while(key.length() < 24) {
            key += "0";
        }
        return key;
    }
    
    /**
     * Get the default key for crypto service
     * 
     * @return the default key
     */
    public static String getDefaultKey() {
        // Returns the same fixed string on every call.
        return "YOUR_DEFAULT_KEY";
    }
}
