package com.valvalio.ec.unitdesk.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Appends the user's Uname token to a page address, after "?" or "&" as the address needs.
	 */
	public static String makeUrl(String url, String uname) {
		if (isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "Uname=" + (uname == null ? "" : uname);
	}
}
