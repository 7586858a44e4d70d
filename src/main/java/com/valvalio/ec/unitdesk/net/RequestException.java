package com.valvalio.ec.unitdesk.net;

/**
 * A request that got no usable reply: the server's error text when it sent one, else a general
 * network message.
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;
	/** the handler code of a failed request */
	public static final int REQUEST_FAIL = -1;

	private final String msg;

	public RequestException(int statusCode, String body, Throwable cause) {
		super("HTTP " + statusCode, cause);
		this.msg = body != null && body.trim().length() > 0 ? body : "网络连接失败，请稍后再试！";
	}

	public String getMsg() {
		return msg;
	}
}
