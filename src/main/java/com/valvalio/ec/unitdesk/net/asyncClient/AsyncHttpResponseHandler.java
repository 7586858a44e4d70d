package com.valvalio.ec.unitdesk.net.asyncClient;

/**
 * Receives the raw reply of a request sent through PortalClient, on the calling thread's looper.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
