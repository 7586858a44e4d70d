package com.valvalio.ec.unitdesk.net.asyncClient;

/**
 * The parameters (text and files) of a request sent through PortalClient.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
