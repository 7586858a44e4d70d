package com.valvalio.ec.unitdesk.net.portal;

import com.valvalio.ec.unitdesk.net.asyncClient.AsyncHttpResponseHandler;
import com.valvalio.ec.unitdesk.net.asyncClient.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The HTTP client of the web pages' plug-ins (e.g. the picture upload), apart from the app's own
 * requests.
 */
public class PortalClient {
	public static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
