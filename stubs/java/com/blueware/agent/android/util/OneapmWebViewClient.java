/*
 * Stand-in for the APM agent's web view client (the agent is not served): the plain WebViewClient.
 */
package com.blueware.agent.android.util;

import android.webkit.WebViewClient;

public class OneapmWebViewClient extends WebViewClient {
}
