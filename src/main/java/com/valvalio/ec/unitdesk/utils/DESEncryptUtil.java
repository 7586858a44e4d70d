package com.valvalio.ec.unitdesk.utils;

import android.util.Base64;

/**
 * DES for the account handed to the agent app inside a URI: URL-safe Base64 without padding.
 */
public class DESEncryptUtil {

	/** The cipher text, or null when the text can't be encrypted. */
	public static String encrypt(String plainText, String key) {
		try {
			return Base64.encodeToString(Des3.encrypt("DES", 8, key, plainText),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			Log.e("DESEncryptUtil", "encrypt", e);
			return null;
		}
	}
}
