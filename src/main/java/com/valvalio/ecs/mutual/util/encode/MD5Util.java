package com.valvalio.ecs.mutual.util.encode;

import java.security.MessageDigest;

/**
 * MD5 digests for MutualAuth's ciphertext.
 */
public class MD5Util {

	/**
	 * The hex MD5 digest of the text, taken times times over (each round digests the hex text of the
	 * round before).
	 */
	public String getMd5Auth(String text, int times) throws Exception {
		String result = text;
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (int i = 0; i < times; i++) {
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(result.getBytes("utf-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			result = sb.toString();
		}
		return result;
	}
}
