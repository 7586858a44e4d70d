package com.valvalio.ecs.mutual.util.encode;

import java.util.Base64;

/**
 * Base64, as MutualAuth's ciphertext uses it; decoding skips characters outside the alphabet.
 */
public class BaseEncode {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
