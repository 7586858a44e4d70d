package com.valvalio.ec.unitdesk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES of the passwords the server decrypts: DESede/ECB/PKCS5Padding, the key's UTF-8 bytes
 * in a 24-byte key (zero-filled or cut), standard Base64 without line breaks.
 */
public class Des3 {

	public static String encode(String plainText, String key) throws Exception {
		return Base64.encodeToString(encrypt("DESede", 24, key, plainText), Base64.NO_WRAP);
	}

	/** ECB with PKCS5 padding, the key's UTF-8 bytes zero-filled or cut to keyLength. */
	static byte[] encrypt(String algorithm, int keyLength, String key, String plainText) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength);
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, algorithm));
		return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
	}
}
