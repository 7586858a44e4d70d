package com.valvalio.ec.unitdesk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of the parameters handed to other apps.
 */
public class EncodeUtil {

	public static String enURLcode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
