/*
 * Posts a subclass's form fields from appendMainBody to the URL the caller names; the reply goes
 * through BaseRequest's shared response handler.
 */
package com.valvalio.ec.unitdesk.net;

import android.os.Handler;

import com.valvalio.ec.unitdesk.utils.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form post to one of the login server's addresses.
 */
public abstract class LoginRequest extends BaseRequest {

	public LoginRequest(Handler handler, int what) {
		super(handler, what);
	}

	protected abstract RequestParam appendMainBody();

	protected void formRequest(boolean flag, String url) {
		HttpUtil.post(url, appendMainBody(), responseHandler());
	}

	public static class RequestParam {
		/**
		 * Fields go out in the order with() was called; a repeated key keeps its first place but
		 * takes the newer value.
		 */
		private final Map<String, String> param = new LinkedHashMap<String, String>();

		public RequestParam with(String key, String value) {
			param.put(key, value);
			return this;
		}

		public Map<String, String> getParam() {
			return param;
		}
	}
}
